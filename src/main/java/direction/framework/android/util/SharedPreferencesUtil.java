/*
 * Reads and writes strings in the private app_preferences file, looking the preferences up again
 * on every call.
 */
package direction.framework.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "app_preferences";

    private static SharedPreferences getPreferences() {
        return AppUtil.getBaseContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        // apply changes the in-memory copy at once and writes to disk later, so a getString right
        // after already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }
}

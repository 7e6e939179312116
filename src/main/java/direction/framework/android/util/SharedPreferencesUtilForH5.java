/*
 * Reads booleans from the private h5_preferences file, which is kept apart from app_preferences;
 * nothing here writes to it.
 */
package direction.framework.android.util;

import android.content.Context;

/**
 * 网页端设置的键值存储
 */
public class SharedPreferencesUtilForH5 {
    private static final String FILE_NAME = "h5_preferences";

    public static boolean getBoolean(String key, boolean defaultValue) {
        return AppUtil.getBaseContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }
}

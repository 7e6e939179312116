/*
 * Wraps a string read from the app preferences in an immutable UserConfig that hands it back
 * either raw or as a boolean.
 */
package direction.pub.userconfig.util;

import direction.framework.android.util.SharedPreferencesUtil;

/**
 * 用户配置，保存在应用的键值存储中
 */
public class UserConfigUtil {

    public static UserConfig getUserConfig(String key, String defaultValue) {
        return new UserConfig(SharedPreferencesUtil.getString(key, defaultValue));
    }

    public static class UserConfig {
        private final String paramValue;

        UserConfig(String paramValue) {
            this.paramValue = paramValue;
        }

        public String getParamValue() {
            return paramValue;
        }

        public boolean getBooleanValue() {
            // Only the exact lowercase "true" gives true; "TRUE", "1" or a null value all give
            // false.
            return "true".equals(paramValue);
        }

        @Override
        public String toString() {
            return paramValue;
        }
    }
}

/*
 * Loads the config.properties asset into a Properties object once per instance and answers every
 * lookup from that copy.
 */
package direction.framework.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets中的config.properties配置
 */
public class PropertieUtils {
    private static final String CONFIG_FILE = "config.properties";
    private Properties properties = new Properties();

    public PropertieUtils() {
        try (InputStream in = AppUtil.getBaseContext().getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset is only printed, which leaves the properties empty so
            // every lookup returns its default.
            e.printStackTrace();
        }
    }

    public String getPropertie(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}

/*
 * Static holders for the base context and main activity, read by helpers such as TTSUtil and
 * EasyToast, plus a development flag read from the properties file.
 */
package direction.framework.android.util;

import android.app.Activity;
import android.content.Context;

/**
 * 应用全局信息：基础上下文、主界面及是否开发模式
 */
public class AppUtil {
    private static Context baseContext;
    private static Activity mainActivity;

    public static void setBaseContext(Context context) {
        baseContext = context;
    }

    public static Context getBaseContext() {
        return baseContext;
    }

    /**
     * 由主界面在创建时调用
     */
    public static void initUtil(Activity activity) {
        mainActivity = activity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * 配置文件中isdevelop为true时为开发模式
     */
    public static boolean isDevelop() {
        // The file is read on each call. Only trimmed text exactly equal to true counts, so TRUE
        // or a missing key gives false.
        return new PropertieUtils().getPropertie("isdevelop", "false").trim().equals("true");
    }
}

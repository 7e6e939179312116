/*
 * Tells whether the calling process runs under a given name by finding its own pid among the
 * running app processes and comparing that entry's name exactly.
 */
package direction.framework.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtil {
    /**
     * 当前进程名是否为processName
     */
    public static boolean isProcess(String processName) {
        ActivityManager am = (ActivityManager) AppUtil.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return processName.equals(info.processName);
            }
        }
        // No entry with this pid gives false.
        return false;
    }
}

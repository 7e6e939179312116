/*
 * Shows a short toast using AppUtil's base context, which must be set first.
 */
package direction.framework.android.util;

import android.widget.Toast;

public class EasyToast {
    public static void showMsgShort(String msg) {
        Toast.makeText(AppUtil.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

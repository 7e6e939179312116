/*
 * Shows a push as a system notification whose tap sends a broadcast carrying the message type and
 * id. It then tells the page in a matching web view about the same message through a JavaScript
 * call. One number derived from content, type and id serves as both the `PendingIntent` request
 * code and the notification id. The web view is searched for once and then cached in a static
 * field shared by all instances.
 */
package direction.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import direction.framework.android.util.SharedPreferencesUtilForH5;
import direction.vehicleroadcooperation.R;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;

public class SimpleNotification {
    private NotificationManager manager;
    /**
     * Static, so the web view found by one instance is reused by every later call for the life of
     * the process.
     */
    private static IWebview showShareHtmlView;

    /**
     * 发布一个通知
     */
    public void notify(final Context context, String title, String content, final String msgType, final String id) {
        Intent intent = new Intent("direction.push.BringToFrontReceiver");
        intent.putExtra("msgType", msgType);
        intent.putExtra("id", id);

        // The same content, type and id always give the same number. A repeat notification
        // therefore replaces the earlier one, and with `FLAG_UPDATE_CURRENT` its pending intent's
        // extras are updated instead of a second intent being made.
        int msgNum = getRequestCode(content, msgType, id);
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                msgNum, intent, PendingIntent.FLAG_UPDATE_CURRENT); //获取PendingIntent
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Android 8.0 and later require a channel. Creating a channel whose id already exists does
        // not add another, so repeating this on each call leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_01";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(context)
                    .setChannelId(channelId)
                    .setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.icon).setContentIntent(pIntent).build();
        } else {
            notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content)
                    .setSmallIcon(R.drawable.icon).setContentIntent(pIntent).build(); //创建一个通知
        }

        // The notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // `isVoiceOn` returns true, so sound, vibration and lights all use the system defaults.
        if (isVoiceOn()) {
            notification.defaults = Notification.DEFAULT_ALL;
        } else {
            notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        }
        manager.notify(msgNum, notification);
        Log.d("SimpleNotification", "msgNum:" + msgNum);
        notifyJs(context, msgType, id);
    }

    /**
     * 得到不同的requestCode
     */
    private int getRequestCode(String content, String msgType, String id) {
        // Sums the signed bytes of content in the platform default charset, then adds the hash
        // codes of `msgType` and `id`; e.g. content "ab" gives 97 + 98 = 195 before the hashes.
        // Overflow wraps silently, so the result may be negative, and different inputs can still
        // share a number.
        byte[] contents = content.getBytes();
        int num = 0;
        for (int i = 0; i < contents.length; i++) {
            num = num + contents[i];
        }
        num = num + msgType.hashCode() + id.hashCode();
        return num;
    }

    private Boolean isVoiceOn() {
        return true;
    }

    private Boolean isShowMsg() {
        return SharedPreferencesUtilForH5.getBoolean("pushMsgReciever", true);
    }

    private void notifyJs(final Context context, String msgType, String id) {
        // Searches only while nothing is cached: the first web view whose original URL contains
        // "screendisplay.html" is kept. If none exists, no script runs and the search repeats on
        // the next call.
        if (showShareHtmlView == null) {
            ArrayList<IWebview> iWebview = SDK.obtainAllIWebview();
            for (int i = 0; i < iWebview.size(); i++) {
                if (iWebview.get(i).getOriginalUrl().contains("screendisplay.html")) {
                    showShareHtmlView = iWebview.get(i);
                    break;
                }
            }
        }
        if (showShareHtmlView != null) {
            try {
                // Both arguments are escaped because they are placed inside single-quoted
                // JavaScript strings.
                showShareHtmlView.evalJS("javascript:markPersonByNotification('" + escapeJs(msgType) + "','" + escapeJs(id) + "')");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "打开通知失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 转义后放入单引号包围的JS字符串
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s, and a null value becomes the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}

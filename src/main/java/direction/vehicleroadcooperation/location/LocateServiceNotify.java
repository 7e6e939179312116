/*
 * Subclass of the location service that moves itself to the foreground on every start command,
 * with an ongoing low-importance notification, and then lets the parent class handle the command.
 * It also declares the interface a listener class must implement to be created by name.
 */
package direction.vehicleroadcooperation.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.location.BDLocation;

import direction.vehicleroadcooperation.R;

/**
 * 以前台服务运行的定位服务，定位期间显示常驻通知
 */
public class LocateServiceNotify extends LocateService {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "locate";

    /**
     * 定位结果监听器，由定位服务按类名创建
     */
    public interface ILocationListener {
        /**
         * LocateService passes the LocateInitData from the start Intent here before positioning
         * begins.
         */
        void setData(Object data);

        void insertData();

        void onLocateSuccess(BDLocation bdLocation);

        void onLocateFail(BDLocation bdLocation);

        /**
         * Called when the run is replaced by a new start or stopped.
         */
        void onStopLocate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not add a second one, so doing it on every start leaves a single channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "定位", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText("正在上报位置").setSmallIcon(R.drawable.icon).build();
        // The fixed id means repeated starts update the same notification. This also runs for
        // intents that the parent class then ignores.
        startForeground(NOTIFICATION_ID, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}

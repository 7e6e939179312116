/*
 * Process-wide singleton that drives background tracking through intents: the start methods pack
 * the init data into a Bundle and launch LocateService or LocateServiceNotify, naming
 * TransportationLocationListener as the listener class, while stopping sends a broadcast instead
 * of a service intent. All public methods are synchronized on the single instance.
 */
package direction.vehicleroadcooperation.location;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import direction.framework.android.util.AppUtil;

/**
 * 定位服务类
 */
public class TransportationLocater {
    private static TransportationLocater instance;

    private String locaterId = null;

    private TransportationLocater() {
    }

    public static synchronized TransportationLocater getInstance() {
        if (instance == null) {
            instance = new TransportationLocater();
        }
        return instance;
    }

    /**
     * 启动定位
     *
     * @param locateInitData 实时定位初始化数据
     */
    public synchronized void startLocate( LocateInitData locateInitData) {
        String oldLocateId = locaterId;
        // Only startLocate records the client id; startLocateNotify leaves it unchanged and
        // stopLocate clears it.
        locaterId = locateInitData.getClientId();

        Intent intent = new Intent(AppUtil.getBaseContext(), LocateService.class);
        intent.setAction(LtspIntent.ACTION_START_LOCATE);

        Bundle bundle = new Bundle();
        bundle.putSerializable(LtspIntent.EXTRA_LOCATEINIT, locateInitData);
        // The listener is passed by class name as a plain string extra, while the init data
        // travels in the nested bundle under EXTRA_DATA.
        intent.putExtra(LtspIntent.EXTRA_LOCATION_LISTENER, TransportationLocationListener.class.getName());
        intent.putExtra(LtspIntent.EXTRA_DATA, bundle);
        AppUtil.getBaseContext().startService(intent);

    }

    /**
     * 启动定位
     *
     * @param locateInitData 实时定位初始化数据
     */
    public synchronized void startLocateNotify( LocateInitData locateInitData) {
        Intent intent = new Intent(AppUtil.getBaseContext(), LocateServiceNotify.class);
        intent.setAction(LtspIntent.ACTION_START_LOCATE);

        Bundle bundle = new Bundle();
        bundle.putSerializable(LtspIntent.EXTRA_LOCATEINIT, locateInitData);
        intent.putExtra(LtspIntent.EXTRA_LOCATION_LISTENER, TransportationLocationListener.class.getName());
        intent.putExtra(LtspIntent.EXTRA_DATA, bundle);
        // From API 26 a background app must use startForegroundService, and the started service
        // must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {//8.0
            AppUtil.getBaseContext().startForegroundService(intent);
        } else {
            AppUtil.getBaseContext().startService(intent);
        }

    }

    /**
     * 停止定位
     */
    public synchronized void stopLocate() {
        locaterId = null;
        sendMessageToService("stop");
    }

    public synchronized void sendMessageToService(String command) {
        String action = LtspIntent.ACTION_STOP_LOCATE;
        Intent intent = new Intent(action);
        intent.putExtra("command", command);
        AppUtil.getBaseContext().sendBroadcast(intent);
    }


    public synchronized void restoreLocate() {
    }


}

/*
 * Runs periodic positioning with the location SDK for a listener class named in the start Intent.
 * onStartCommand reads the init data and the class name. startLocate then creates the listener by
 * reflection, hands it the data and starts a LocationClient, whose results bdLocationListener
 * sorts into success or failure. stopLocate tears both down before every new start, on the stop
 * broadcast and in onDestroy. At most one client and one listener therefore exist at any time.
 */
package direction.vehicleroadcooperation.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：按启动Intent中的初始化数据定时定位，并把每次定位结果交给Intent指定的监听器；
 * 收到命令为stop的ACTION_STOP_LOCATE广播时停止
 */
public class LocateService extends Service {
    private static final String TAG = "LocateService";

    private LocationClient locationClient;
    private LocateServiceNotify.ILocationListener locationListener;

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a command extra of exactly "stop" ends the run; any other command on this
            // action is ignored.
            if ("stop".equals(intent.getStringExtra("command"))) {
                stopLocate();
                stopSelf();
            }
        }
    };

    private BDAbstractLocationListener bdLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Results that arrive after stopLocate has cleared the listener are dropped.
            if (locationListener == null) {
                return;
            }
            // 与BaiduMapLocater相同，仅这几种定位结果类型为成功
            int locType = location.getLocType();
            if (locType == BDLocation.TypeGpsLocation || locType == 161 || locType == 68 || locType == 66) {
                locationListener.onLocateSuccess(location);
            } else {
                // Every other type code, including ones not listed, counts as a failure.
                locationListener.onLocateFail(location);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole life of the service and unregistered in onDestroy, so a stop
        // broadcast works even before the first start.
        registerReceiver(stopReceiver, new IntentFilter(LtspIntent.ACTION_STOP_LOCATE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && LtspIntent.ACTION_START_LOCATE.equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra(LtspIntent.EXTRA_DATA);
            LocateInitData initData = (LocateInitData) bundle.getSerializable(LtspIntent.EXTRA_LOCATEINIT);
            startLocate(intent.getStringExtra(LtspIntent.EXTRA_LOCATION_LISTENER), initData);
        }
        // Intents with another action, and a null intent, start nothing. With START_NOT_STICKY the
        // system does not recreate the service after killing it unless start requests are still
        // pending.
        return START_NOT_STICKY;
    }

    private void startLocate(String listenerClassName, LocateInitData initData) {
        // A second start replaces the running client and first calls onStopLocate on the old
        // listener.
        stopLocate();
        try {
            // The named class needs a public no-argument constructor. If it cannot be created,
            // nothing starts, and the previous run has already been stopped.
            locationListener = (LocateServiceNotify.ILocationListener) Class.forName(listenerClassName).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "无法创建定位监听器：" + listenerClassName, e);
            return;
        }
        // The data is set before the client starts, so the listener already has it when the first
        // result arrives.
        locationListener.setData(initData);
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(bdLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(initData.getTrackInterval());
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void stopLocate() {
        if (locationClient != null) {
            // The client is stopped and unregistered before the listener is told. Clearing the
            // field lets the null check in bdLocationListener drop late results.
            locationClient.stop();
            locationClient.unRegisterLocationListener(bdLocationListener);
            locationClient = null;
        }
        if (locationListener != null) {
            locationListener.onStopLocate();
            locationListener = null;
        }
    }

    @Override
    public void onDestroy() {
        stopLocate();
        // Pairs with the registration in onCreate; stopLocate runs first so the listener still
        // hears onStopLocate.
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

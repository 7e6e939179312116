/*
 * Wraps a Baidu LocationClient: startLocate builds and starts a client in device-sensor mode with
 * bd09ll coordinates, the inner listener filters each fix by result type and forwards it to the
 * registered ILocationListener, and stopLocate tears the client down. An interval of -1 makes it a
 * one-shot request that stops after the first callback. Fixes arriving while no listener is set
 * are dropped.
 */
package direction.vehicleroadcooperation.baidulocation;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * *百度地图定位辅助类
 */
public class BaiduMapLocater {

    private LocationClient mLocationClient;
    private MapLocationListener mapLocationListener = new MapLocationListener();
    private ILocationListener locationListener;
    private Context context;
    private int locateInterval;

    public BaiduMapLocater(Context context) {
        this.context = context;
    }

    /**
     * 启动定位
     *
     */
    public void startLocate(int locateInterval) {
        this.locateInterval = locateInterval;
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(mapLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The scan span never goes below 1000 ms, so 500 or -1 both become 1000.
        option.setScanSpan(locateInterval < 1000 ? 1000 : locateInterval);
        option.setIsNeedAddress(true);
        option.setTimeOut(30000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // Asks for an immediate fix instead of waiting for the first scan period.
        mLocationClient.requestLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocate() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mapLocationListener);
            mLocationClient = null;
        }
    }

    public void setLocationListener(ILocationListener locationListener) {
        this.locationListener = locationListener;
    }


    /**
     * 百度地图定位返回的发位置信息处理监听器
     */
    private class MapLocationListener extends BDAbstractLocationListener {

        public MapLocationListener() {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // One-shot mode: the client is stopped here, yet this fix is still delivered below.
            if (locateInterval == -1) {
                stopLocate();
            }

            // 仅接受这几种定位结果类型为成功
            int locType = location.getLocType();
            // Only the GPS type and the three listed codes count as success; any other type is
            // reported as a failure with -1 coordinates and an empty address.
            if (locType != BDLocation.TypeGpsLocation
                    && locType != 161
                    && locType != 68
                    && locType != 66) {
                if (locationListener != null) {
                    locationListener.onLocate(false, -1, -1, "");
                }
                return;
            }
            if (locationListener != null) {
                try {
                    locationListener.onLocate(true, location.getLongitude(), location.getLatitude(), location.getAddrStr());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

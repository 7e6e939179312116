/*
 * GPS updates and last-known fixes go out to the listeners as BDLocation values. Each delivery is
 * posted to the main looper and loops over a copy of the list, so a listener may unregister during
 * its callback.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (a device service): fixes come from Android's
 * LocationManager (GPS provider) at the scan span asked for, the address from Geocoder. A fix
 * that can't be had (no permission, GPS turned off) is reported as type 62. Like the SDK, it
 * calls its listeners back later on the main thread, never from inside start() or requestLocation().
 */
public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            deliverFail();
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            // With a minimum distance of 0, every fix the GPS provider reports is passed on,
            // however near the last.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                    gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliverFail();
        }
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
    }

    /**
     * Delivers the last known fix at once, if there is one.
     */
    public void requestLocation() {
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            deliverFail();
        }
    }

    private void deliver(Location location) {
        String address = option.needAddress ? address(location) : null;
        notifyListeners(new BDLocation(BDLocation.TypeGpsLocation, location.getLatitude(), location.getLongitude(), address));
    }

    private void deliverFail() {
        notifyListeners(new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null));
    }

    private void notifyListeners(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private String address(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no address for this fix
        }
        return null;
    }
}

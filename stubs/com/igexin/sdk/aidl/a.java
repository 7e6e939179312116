package com.igexin.sdk.aidl;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the GeTui push SDK's AIDL service interface: a(binder) gives the interface over a
 * bound service's binder.
 */
public interface a extends IInterface {

    static a a(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        return new a() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}

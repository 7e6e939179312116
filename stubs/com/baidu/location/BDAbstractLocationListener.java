/*
 * Callback base for fixes.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener base class.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}

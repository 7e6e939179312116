/*
 * initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initialiser: the location stand-in needs no set-up.
 */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}

/*
 * A mutable static flag that is false at start.
 */
package com.igexin.push.core;

/**
 * Stand-in for the GeTui push SDK's core flags: l is true while the network is connected.
 */
public class g {
    public static boolean l = false;
}

/*
 * A bare record with one mutable field.
 */
package com.igexin.push.d.c;

/**
 * Stand-in for the GeTui push SDK's request record: a is the request id.
 */
public class n {
    public long a;
}

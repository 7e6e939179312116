/*
 * Two-value state enum with no behaviour.
 */
package com.igexin.push.core;

/**
 * Stand-in for the GeTui push SDK's core state.
 */
public enum d_2 {
    active, inactive
}

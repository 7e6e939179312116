/*
 * A single-method test over T.
 */
package com.android.internal.util;

/**
 * Stand-in for an old Android class that ACRA 4.9.2 links to and android-all 15 no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}

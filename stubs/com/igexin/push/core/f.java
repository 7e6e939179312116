/*
 * A lazy singleton whose queue keeps the latest request per key and ignores resend.
 */
package com.igexin.push.core;

import com.igexin.push.d.c.n;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the GeTui push SDK's core: g() is its request queue, which takes back the requests
 * of a dropped connection under their keys.
 */
public class f {
    private static f instance;
    private final Requests requests = new Requests();

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public Requests g() {
        return requests;
    }

    public static class Requests {
        public final Map<String, n> pending = new LinkedHashMap<>();
        public synchronized void a(String key, n request, boolean resend) {
            pending.put(key, request);
        }
    }
}

package com.igexin.push.e;

import android.content.Context;
import android.content.Intent;

import com.igexin.push.core.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GeTui push SDK's ASNL connection manager: its state (b_3), the connections
 * that are up by key (g_3), and the request keys filed under each connection id (h_2). a(...)
 * binds a service the way the SDK does, through AsnlServiceConnection.
 */
public class c {
    public d_2 b_3 = d_2.active;
    public final Map<String, b> g_3 = new HashMap<>();
    public final Map<String, String> h_2 = new HashMap<>();

    public boolean a(Context context, Intent service, b connection, String key) {
        return context.bindService(service, new AsnlServiceConnection(this, connection, key), Context.BIND_AUTO_CREATE);
    }

    /**
     * The request keys filed under a connection id.
     */
    public List<String> h_2(String connectionId) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : h_2.entrySet()) {
            if (entry.getValue().equals(connectionId)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}

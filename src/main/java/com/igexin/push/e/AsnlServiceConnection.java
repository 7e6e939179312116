/*
 * Keeps the owner's g_3 registry in step with a remote service connection stored under one key. On
 * connect it wraps the binder, stores the connection and calls onASNLConnected, then removes the
 * entry again if that call returns -1 or anything throws. On disconnect it removes the entry, then
 * removes every key that owner.h_2 returns for the dropped connection from the owner's h_2
 * collection. Both callbacks do nothing unless owner.b_3 equals d_2.active.
 */
package com.igexin.push.e;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.igexin.push.core.d_2;
import com.igexin.push.d.c.n;

import java.util.List;

class AsnlServiceConnection implements ServiceConnection {
    final c owner;
    final b connection;
    final String key;

    AsnlServiceConnection(c owner, b connection, String key) {
        this.owner = owner;
        this.connection = connection;
        this.key = key;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (this.owner.b_3 == d_2.active) {
            try {
                this.connection.a(com.igexin.sdk.aidl.a.a(iBinder));
                // The connection is stored before the callback runs, so a -1 result or an
                // exception below must remove it again.
                this.owner.g_3.put(this.key, this.connection);
                if (this.connection.c().onASNLConnected(this.connection.a(), this.connection.b(), this.key, 0L) == -1) {
                    this.owner.g_3.remove(this.key);
                } else if (com.igexin.push.core.g.l) {
                    this.connection.c().onASNLNetworkConnected();
                }
            } catch (Exception e) {
                this.owner.g_3.remove(this.key);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (this.owner.b_3 == d_2.active) {
            b removed = (b) this.owner.g_3.get(this.key);
            this.owner.g_3.remove(this.key);
            // The connection may never have been registered or was already dropped
            if (removed == null) {
                return;
            }
            // Keys are looked up by the removed connection's e() value, and an empty list skips
            // the loop.
            List<String> keys = this.owner.h_2(removed.e());
            if (keys.size() != 0) {
                for (int i = 0; i < keys.size(); i++) {
                    String str = keys.get(i);
                    // Entries prefixed with "S-" carry an id that is passed back to the core
                    if (str.startsWith("S-")) {
                        n request = new n();
                        // substring(2) drops the prefix, so "S-42" gives 42. Long.valueOf throws
                        // on a non-numeric rest, and this method does not catch it.
                        request.a = Long.valueOf(str.substring(2));
                        com.igexin.push.core.f.a().g().a("S-" + request.a, request, true);
                    }
                    this.owner.h_2.remove(str);
                }
            }
        }
    }
}

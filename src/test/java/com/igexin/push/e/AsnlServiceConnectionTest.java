/*
 * Drives one bind, one disconnect and two refused binds against the Robolectric shadow
 * application. It checks the listener's call log and the maps the test reads from the owner
 * object.
 */
package com.igexin.push.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.igexin.push.core.f;
import com.igexin.push.core.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsnlServiceConnectionTest {

    /** A bind as the SDK does it registers the connection and tells its listener (-1 or a throw refuses); a drop hands back the "S-" requests. */
    @Test
    public void connectRegistersAndDisconnectHandsBackRequests() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName("other.app", "other.app.Asnl");
        // Without this mapping, the shadow bindService would not deliver the connection callbacks.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, new Binder());
        // Records every listener call in order, so the final size check catches any extra call.
        final List<String> told = new ArrayList<>();
        // A one-element array lets the anonymous listener read a value the loop changes; -2 makes
        // the listener throw instead of returning.
        final int[] answer = {0};
        b.ASNLListener listener = new b.ASNLListener() {
            public int onASNLConnected(String packageName, String serviceName, String key, long time) {
                told.add(packageName + "/" + serviceName + "/" + key);
                if (answer[0] == -2) {
                    throw new IllegalStateException();
                }
                return answer[0];
            }

            public void onASNLNetworkConnected() {
                told.add("network");
            }
        };
        c owner = new c();
        g.l = true;
        b conn = new b("other.app", "other.app.Asnl", "id1", listener);
        // Two keys belong to id1 and one to id2. After id1's connection drops, the test expects
        // only S-7 to stay, S-42 to turn up in pending with the number 42, and T-1 to appear
        // nowhere.
        owner.h_2.put("S-42", "id1");
        owner.h_2.put("T-1", "id1");
        owner.h_2.put("S-7", "id2");
        assertTrue(owner.a(app, new Intent().setComponent(cn), conn, "k1"));
        // Idling the main looper runs the posted connection callbacks before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(conn, owner.g_3.get("k1"));
        assertEquals(List.of("other.app/other.app.Asnl/k1", "network"), told);

        // Disconnects through the very connection Robolectric recorded for the bind.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(cn);
        assertFalse(owner.g_3.containsKey("k1"));
        assertEquals(Collections.singleton("S-7"), owner.h_2.keySet());
        assertEquals(42L, f.a().g().pending.get("S-42").a);
        assertFalse(f.a().g().pending.containsKey("T-1"));

        // Runs once returning -1 and once throwing. Each run adds one connect entry and no
        // "network" entry, and k2 is never registered.
        for (int refusal = -1; refusal >= -2; refusal--) {
            answer[0] = refusal;
            owner.a(app, new Intent().setComponent(cn), new b("other.app", "other.app.Asnl", "id2", listener), "k2");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("other.app/other.app.Asnl/k2", told.get(told.size() - 1));
            assertFalse(owner.g_3.containsKey("k2"));
        }
        // Four calls: two from the first bind and one from each refusal.
        assertEquals(4, told.size());
    }
}

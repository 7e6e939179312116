/*
 * Drives MainActivity's start-up chain against a local AppServer: storage permission, the GeTui
 * push service, location permission, the server's location config, and then the
 * LocateServiceNotify tracking service. launch, asked, answer, idle, net and started come from
 * AppRun. Each delay is checked one millisecond before its end and again at its end.
 */
package direction.vehicleroadcooperation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.igexin.sdk.PushManager;

import direction.framework.android.util.SharedPreferencesUtil;
import direction.push.GeTuiPushService;
import direction.vehicleroadcooperation.api.LtspContact;
import direction.vehicleroadcooperation.location.LocateInitData;
import direction.vehicleroadcooperation.location.LocateServiceNotify;
import direction.vehicleroadcooperation.location.LtspIntent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start-up chain and device registration. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends AppRun {

    /** Storage (asked again 2 s after a refusal), push, location, config (retried), tracking. */
    @Test
    public void chainStartsTrackingAtServerInterval() throws Exception {
        // The interval starts at 0 here. The test raises it to 4000 before the retry, and 4000 is
        // the value the started service must carry.
        server = TestServer.start(0); // refuses the location config at first
        MainActivity a = launch().get();
        ShadowActivity.PermissionsRequest storage = asked(a);
        answer(a, false);
        // A refused request is asked again after exactly 2000 ms. At 1999 ms the last request is
        // still the old object; one ms later a new one appears with the same request code.
        idle(1999);
        assertSame(storage, asked(a));
        idle(1);
        assertNotSame(storage, asked(a));
        assertEquals(storage.requestCode, asked(a).requestCode);

        answer(a, true);
        // Each granted step leads to the next after 2000 ms: here the push service starts and the
        // location permission is asked.
        idle(2000);
        assertNotNull(started(GeTuiPushService.class));
        assertTrue(Arrays.asList(asked(a).requestedPermissions).contains(android.Manifest.permission.ACCESS_FINE_LOCATION));

        answer(a, true);
        idle(2000);
        // The config fetch is refused, so there is no tracking yet, and the retry falls 2000 ms
        // after this.
        net();
        assertNull(started(LocateServiceNotify.class));
        server.setTrackInterval(4000);
        idle(1999);
        net();
        assertNull(started(LocateServiceNotify.class));
        idle(1);
        net();
        Intent intent = started(LocateServiceNotify.class);
        // A second lookup that finds nothing shows the service was started only once.
        assertNull(started(LocateServiceNotify.class));
        // The init data travels in a bundle extra as a Serializable. It carries the server's
        // interval, the activity's client id and the base URL that TestServer set.
        LocateInitData data = (LocateInitData) intent.getBundleExtra(LtspIntent.EXTRA_DATA).getSerializable(LtspIntent.EXTRA_LOCATEINIT);
        assertEquals(4000, data.getTrackInterval());
        assertEquals(a.getClientId(), data.getClientId());
        assertEquals(LtspContact.getInstance().getApiBaseUrl(), data.getServerUrl());

        // Running the service itself checks that it goes to the foreground and requests GPS
        // updates at the server's interval.
        LocateServiceNotify service = Robolectric.buildService(LocateServiceNotify.class, intent).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(4000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    /** Below Android 6 permissions come with the install: the chain runs on to tracking with no prompt. */
    @Test
    public void chainRunsWithoutPromptsBelowAndroid6() throws Exception {
        // With 1000 the config is accepted at the first fetch.
        server = TestServer.start(1000);
        // Set before launch so the chain sees API 22 from its first step.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        MainActivity a = launch().get();
        // No request was made, and push and tracking start with no answers or waits, only one
        // net().
        assertNull(asked(a));
        assertNotNull(started(GeTuiPushService.class));
        net();
        assertNotNull(started(LocateServiceNotify.class));
    }

    /** GPS off: the dialog leads to the location settings; 4 s after coming back GPS is checked again. */
    @Test
    public void gpsOffShowsDialogAndRechecksAfterSettings() throws Exception {
        server = TestServer.start(1000);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before launch, so after the storage grant the chain shows the dialog instead
        // of asking for location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity a = launch().get();
        answer(a, true);
        idle(2000);
        ShadowActivity.PermissionsRequest storage = asked(a);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请打开GPS", dialog.getContentView().getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Even a cancelled result from the settings screen starts the 4000 ms wait before the
        // recheck.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // At 3999 ms nothing new has been asked. One ms later GPS is found on and the location
        // permission is requested.
        idle(3999);
        assertSame(storage, asked(a));
        idle(1);
        assertTrue(Arrays.asList(asked(a).requestedPermissions).contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /** The install's entity id, push client id and phone number reach the server, the same id on every start. */
    @Test
    public void deviceRegistersWithStableEntityId() throws Exception {
        server = TestServer.start(1000);
        // Saved before launch so the first registration carries it.
        SharedPreferencesUtil.saveString("phoneNu", "13800000000");
        MainActivity a = launch().get();
        answer(a, true);
        idle(2000);
        net();
        assertEquals(1, server.getUserMarks().size());
        // Marks are keyed by the activity's getClientId(), while the mark's clientId field holds
        // the GeTui push client id.
        JsonNode mark = server.getUserMarks().get(a.getClientId());
        assertEquals(PushManager.getInstance().getClientid(a), mark.path("clientId").asText());
        assertEquals("13800000000", mark.path("phoneNumber").asText());

        SharedPreferencesUtil.saveString("phoneNu", "13900000000");
        // A second start registers again. One mark under the same key, now holding the new number,
        // shows the entity id is kept across starts.
        launch();
        net();
        assertEquals(1, server.getUserMarks().size());
        assertEquals("13900000000", server.getUserMarks().get(a.getClientId()).path("phoneNumber").asText());
    }
}

/*
 * Checks the path from a GPS fix to a track posted to the local AppServer. startTracking runs the
 * whole start-up chain with every prompt granted, then builds LocateServiceNotify from the intent
 * MainActivity started. fix() feeds one location into the shadow LocationManager. The tests cover
 * stopping when the activity is destroyed, skipping fixes while a track is in flight, immediate
 * replies, and restarts from onResume.
 */
package direction.vehicleroadcooperation.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;

import direction.vehicleroadcooperation.AppRun;
import direction.vehicleroadcooperation.MainActivity;
import direction.vehicleroadcooperation.TestServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** GPS fixes reach the server as tracks until tracking is stopped. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppRun {
    /**
     * The LocationManager the service requests GPS updates from. Its shadow injects fixes and
     * shows whether the listeners were removed.
     */
    private final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    private LocateServiceNotify service;

    /** Runs the chain with every permission granted and GPS on, and creates the service it starts. */
    private ActivityController<MainActivity> startTracking() throws Exception {
        server = TestServer.start(1000);
        ActivityController<MainActivity> main = launch();
        // The first grant is for storage and the second for location. Each is followed by the 2000
        // ms delay before the next step of the chain.
        answer(main.get(), true);
        idle(2000);
        answer(main.get(), true);
        idle(2000);
        net();
        // Built from the exact intent MainActivity started, so the service gets the server's init
        // data with interval 1000.
        service = Robolectric.buildService(LocateServiceNotify.class, started(LocateServiceNotify.class)).create().startCommand(0, 1).get();
        return main;
    }

    /** A GPS fix, one interval after the last. */
    private void fix(double latitude) {
        // Advancing 1000 ms first spaces the fixes by the 1000 ms interval the server set.
        idle(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(114.3);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        // Runs what the delivery posted to the main looper without moving time, so the fix reaches
        // the service's listener.
        idle(0);
    }

    @Test
    public void fixReachesServerAsTrackUntilStopped() throws Exception {
        ActivityController<MainActivity> main = startTracking();
        fix(30.5);
        net();
        assertEquals(1, server.getTracks().size());
        JsonNode track = server.getTracks().get(0);
        assertEquals(main.get().getClientId(), track.path("entityId").asText());
        assertEquals(30.5, track.path("latitude").asDouble(), 0);
        assertEquals(114.3, track.path("longitude").asDouble(), 0);

        // Destroying the activity must stop the service and remove the GPS listener. A fix after
        // that must add no track.
        main.pause().stop().destroy();
        idle(0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        fix(30.6);
        net();
        assertEquals(1, server.getTracks().size());
    }

    /** A fix while a track is still being sent sends none; the next one after it does. */
    @Test
    public void noSecondTrackWhileOneIsInFlight() throws Exception {
        startTracking();
        // The second fix arrives before net() answers the first track, so only one track is
        // recorded.
        fix(30.5);
        fix(30.6);
        net();
        assertEquals(1, server.getTracks().size());
        // Once the reply is in, the next fix sends again, and it is the new latitude that is
        // stored.
        fix(30.7);
        net();
        assertEquals(2, server.getTracks().size());
        assertEquals(30.7, server.getTracks().get(1).path("latitude").asDouble(), 0);
    }

    /** A track whose request ends before subscribe returns does not hold back the next one. */
    @Test
    public void trackAnsweredAtOnceDoesNotBlockTheNext() throws Exception {
        startTracking();
        // With a trampoline io scheduler the request completes inside subscribe. The next fix must
        // still send, and both tracks are recorded without net().
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        fix(30.5);
        fix(30.6);
        assertEquals(2, server.getTracks().size());
    }

    /** onResume starts tracking again only while LocateServiceNotify is not among the running services. */
    @Test
    public void resumeRestartsTrackingWhenServiceIsNotRunning() throws Exception {
        ActivityController<MainActivity> main = startTracking();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main.get(), LocateServiceNotify.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With LocateServiceNotify listed as running, onResume must not start it.
        shadowOf(am).setServices(Collections.singletonList(running));
        main.pause().resume();
        assertNull(started(LocateServiceNotify.class));
        // With no running services listed, the next resume starts it again.
        shadowOf(am).setServices(Collections.emptyList());
        main.pause().resume();
        assertNotNull(started(LocateServiceNotify.class));
    }
}

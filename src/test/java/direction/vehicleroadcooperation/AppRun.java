/*
 * Base for tests that run the app from its launcher entry. Before each test every RxJava io
 * scheduler is replaced by one TestScheduler. After each test the hooks are reset and the server
 * is stopped if a subclass set one. Helpers launch MainActivity with the launcher intent, read and
 * answer permission prompts, run the main looper, release held requests and drain the
 * started-service queue.
 */
package direction.vehicleroadcooperation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.AppServer;

/**
 * Runs the app as its user does, from the launcher activity on, against the server stand-in.
 * Requests put on RxJava's io scheduler wait until net() sends them, so each step is seen in order.
 */
public abstract class AppRun {
    /**
     * One scheduler shared by all io work in a test; nothing queued on it runs until
     * triggerActions.
     */
    private final TestScheduler io = new TestScheduler();
    protected AppServer server;

    @Before
    public void holdRequests() {
        // Every io scheduler RxJava asks for resolves to the same held scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
    }

    @After
    public void tearDown() {
        // Resets all RxJava hooks, so the held scheduler does not leak into later tests.
        RxJavaPlugins.reset();
        if (server != null) {
            server.stop();
        }
    }

    protected static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent the launcher would send, so MainActivity sees its real launch action and
        // category.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    protected static ShadowActivity.PermissionsRequest asked(Activity a) {
        return shadowOf(a).getLastRequestedPermission();
    }

    /** The user answers the last permission prompt; the system hands the answer back to the activity. */
    protected static void answer(Activity a, boolean grant) {
        // results start as zeros, which is PERMISSION_GRANTED. A refusal fills -1,
        // PERMISSION_DENIED.
        String[] perms = asked(a).requestedPermissions;
        int[] results = new int[perms.length];
        if (grant) {
            // Granting also updates the app's permission state, so later checks by the app agree
            // with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        } else {
            Arrays.fill(results, -1);
        }
        // These extras and the "@android:requestPermissions:" target are what Activity reads when
        // routing a permission result to onRequestPermissionsResult; -1 is RESULT_OK.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", asked(a).requestCode, -1, data);
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends the waiting requests and hands their answers to the main thread. */
    protected void net() {
        // Runs every held io action. idle(0) then runs the main-thread tasks those actions posted.
        io.triggerActions();
        idle(0);
    }

    /** The next started service of that class, or null. */
    protected static Intent started(Class<?> service) {
        // Services of other classes are taken off the queue while searching, so a later call
        // cannot see them.
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !i.getComponent().getClassName().equals(service.getName()));
        return i;
    }
}

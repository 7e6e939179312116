/*
 * Runs a whole driver session of the app under Robolectric against a local AppServer. It registers
 * the device, feeds a GPS fix, delivers a push message, answers the login page and files an
 * accident report with a picture. After each step it waits until the server or the pages show the
 * result. Every wait goes through until, which pumps the main looper so work posted from
 * background threads completes, and the server is stopped in a finally block whatever happens.
 */
package direction.vehicleroadcooperation.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import direction.framework.android.util.DateUtil;
import direction.framework.android.util.PropertieUtils;
import direction.push.GeTuiIntentService;
import direction.push.GeTuiPushService;
import direction.vehicleroadcooperation.Camera1Activity;
import direction.vehicleroadcooperation.EventReportActivity;
import direction.vehicleroadcooperation.MainActivity;
import direction.vehicleroadcooperation.R;
import direction.vehicleroadcooperation.location.LocateServiceNotify;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.AppServer;

/**
 * Starts the app under Robolectric, its host here, against the server stand-in on the port that
 * config.properties names, and runs a driver's session as the device, the push service and the
 * web pages would drive it, printing what reaches the server and the pages.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceGeocoder.class)
public class AppHost {
    /** The device's geocoder. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Robolectric uses this in place of Geocoder.getFromLocation. The coordinates and max are
         * ignored, so every reverse lookup yields the same one-address list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "中国浙江省杭州市西湖区文三路");
            return Arrays.asList(address);
        }
    }

    /**
     * The Robolectric application, used for permissions, system services and the started-service
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The port is the text after the first colon of host, so localhost:2011 gives 2011. A
        // value with no colon is parsed whole, and an empty one fails with NumberFormatException.
        String host = new PropertieUtils().getPropertie("host", "");
        AppServer server = new AppServer(Integer.parseInt(host.substring(host.indexOf(':') + 1)), 5000);
        try {
            session(server);
        } finally {
            server.stop();
        }
    }

    private void session(final AppServer server) throws Exception {
        // the driver allows what the app asks for; GPS is on; the device has a line number
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        // Robolectric's MediaPlayer needs media info for each data source; this gives every source
        // 100 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Creating, starting and resuming MainActivity leads to registration; the wait ends once
        // the server holds a user mark.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        until(() -> !server.getUserMarks().isEmpty());
        System.out.println("device registered: " + server.getUserMarks().values());

        // The app starts the location service itself. The session takes that intent and runs the
        // service with it as start id 1.
        Intent locate = startedService(LocateServiceNotify.class);
        Robolectric.buildService(LocateServiceNotify.class, locate).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        // The fix is stamped with the current elapsed-realtime clock rather than left at zero.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        until(() -> !server.getTracks().isEmpty());
        System.out.println("track stored: " + server.getTracks());

        // the push service hands a message to the registered intent service
        String payload = "{'type':'sendMessage','msg':'前方两公里发生事故','title':'路况','content':'前方两公里发生事故',"
                + "'msgId':'captureAction','createTime':'" + DateUtil.dateToStr(new Date(), DateUtil.DEFAULT_PATTERN)
                + "','expires':600,'data':{},'bundle':{'id':'1'}}";
        // The push service gets the payload as bytes, with createTime set to now in
        // DEFAULT_PATTERN and expires 600. The app then starts GeTuiIntentService, which is run
        // from the intent found for it.
        Robolectric.buildService(GeTuiPushService.class, new Intent().putExtra("payload", payload.getBytes()))
                .create().startCommand(0, 1);
        Robolectric.buildService(GeTuiIntentService.class, startedService(GeTuiIntentService.class)).create().startCommand(0, 1);
        // Advancing the main looper's clock by one second runs tasks delayed up to that point
        // before the page, notification and speech are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("main.html: " + lastJs("main.html"));
        // get(0) needs at least one notification; with none it throws IndexOutOfBoundsException.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getString(Notification.EXTRA_TEXT));
        System.out.println("spoken: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // the login page asks for the phone number
        new IWebview(main, "file:///android_asset/apps/www/login.html");
        // The login page is opened just above so lastJs can find it. The answer is posted to the
        // main looper, hence the idle.
        main.readPhoneNumber("login");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("login.html: " + lastJs("login.html"));

        // main.html opens the report screen; the driver picks up, accident, rear-end, takes a picture and reports
        main.startEventReportEvent("上行", "下行");
        // The report screen is started for a result; it is built from that request and its result
        // is fed back to main at the end.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        final EventReportActivity report = Robolectric.buildActivity(EventReportActivity.class, request).setup().get();
        // Waiting for the position text means the screen has looked up its address before the
        // clicks start.
        until(() -> ((TextView) report.findViewById(R.id.positionText)).length() > 0);
        System.out.println("address: " + ((TextView) report.findViewById(R.id.positionText)).getText());
        // The clicks follow the screen's order: direction, event type picker, accident, rear-end,
        // then the capture view and the picture choice that starts the camera screen.
        click(report, R.id.directionUpText);
        click(report, R.id.eventTypeSelectImg);
        click(report, R.id.accidentSelected);
        click(report, R.id.rearEndText);
        click(report, R.id.captureVideoOrPicView);
        click(report, R.id.recordPic);
        Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
        Camera1Activity camera1 = Robolectric.buildActivity(Camera1Activity.class, camera).setup().get();
        click(camera1, R.id.takePicBt);
        System.out.println("picture: " + shadowOf(camera1).getResultIntent().getStringExtra("path"));
        // The camera result goes back with the same request intent, so the report screen receives
        // the picture path.
        shadowOf(report).receiveResult(camera, shadowOf(camera1).getResultCode(), shadowOf(camera1).getResultIntent());
        click(report, R.id.reportBt);
        until(() -> !server.getEvents().isEmpty());
        // Each stored event maps part names to raw bytes, and the json part is decoded as UTF-8.
        System.out.println("report stored: parts " + server.getEvents().get(0).keySet() + ", json "
                + new String(server.getEvents().get(0).get("json"), "UTF-8"));
        // The report screen finishes after the upload; its result then goes to main, and the page
        // update is read after idling.
        until(report::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("main.html: " + lastJs("main.html"));
    }

    private static void click(Activity activity, int id) {
        // Throws NullPointerException if the id is not among the activity's views.
        activity.findViewById(id).performClick();
    }

    /** The last javascript: URL run in the open page whose URL holds name. */
    private static String lastJs(String name) {
        // The first page whose original URL contains name wins; null is returned when none
        // matches.
        for (IWebview page : SDK.obtainAllIWebview()) {
            if (page.getOriginalUrl().contains(name)) {
                return shadowOf(page.obtainWebview()).getLastLoadedUrl();
            }
        }
        return null;
    }

    /** Waits for the app to start a service of that class. */
    private Intent startedService(Class<?> service) throws InterruptedException {
        // One-element array so the lambda can record the match.
        final Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            // Each round drains the whole queue and keeps the last match; non-matching intents are
            // dropped, and later calls will not see them.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper, as the device does, until done, for at most 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 10 s deadline is wall-clock time. An idle looper sleeps 20 ms so background threads
        // can post; otherwise one task runs per round and the condition is checked again.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }
}

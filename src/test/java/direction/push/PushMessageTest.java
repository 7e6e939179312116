/*
 * Drives one push payload through the app. deliver() builds the push service with the payload
 * bytes, takes the service it starts next and runs it as the intent service. The test then checks
 * where the message goes: a JavaScript call on the first registered webview, another on a
 * screen-display webview the test creates, a notification whose content intent opens MainActivity,
 * and text-to-speech that is heard only after the main looper moves on one second. MainActivity is
 * set up first, so the push service and webviews exist before any payload arrives.
 */
package direction.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import direction.framework.android.util.DateUtil;
import direction.vehicleroadcooperation.MainActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A payload from the push service reaches main.html, a notification (whose tap brings the app up) and the voice, ping first. */
    @Test
    public void pushMessageReachesPageNotificationAndVoice() throws Exception {
        // Granted before setup, because start-up otherwise opens with a storage permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reading the next started service also removes it from the queue, so deliver() later sees
        // only the services it triggers itself.
        assertEquals(GeTuiPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second webview on the screen-display page; markPersonByNotification is expected here
        // and not on main.html.
        IWebview screen = new IWebview(activity, "file:///android_asset/apps/www/screendisplay.html");
        // Every media source reports a 100 ms duration and no preparation delay, so the ping can
        // finish when the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The engine created at app start; spoken text is read back from it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // A payload with only a type posts no notification.
        deliver("{'type':'sendMessage'}");
        assertEquals(0, nm.size());

        // The Java literal yields the JSON text 'it\'s a\\b\nc', which parses to: it's a, a
        // backslash, b, a newline, c. createTime is now and expires is 600, so the message is
        // live. bundle.id is 7 followed by a quote.
        deliver("{'type':'sendMessage','msg':'it\\'s a\\\\b\\nc','title':'T','content':'C','msgId':'x','createTime':'"
                + DateUtil.dateToStr(new Date(), DateUtil.DEFAULT_PATTERN) + "','expires':600,'data':{},'bundle':{'id':'7\\''}}");
        // Speech waits behind the ping: nothing is spoken until one second of looper time passes.
        assertNull(shadowOf(tts).getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("it's a\\b\nc", shadowOf(tts).getLastSpokenText());
        // For the single-quoted JavaScript string, msg is escaped again: quote becomes
        // backslash-quote, backslash is doubled, newline becomes backslash-n.
        assertEquals("javascript:notifyNotification('sendMessage','it\\'s a\\\\b\\nc')",
                shadowOf(SDK.obtainAllIWebview().get(0).obtainWebview()).getLastLoadedUrl());
        // bundle.id goes to the screen page, escaped the same way.
        assertEquals("javascript:markPersonByNotification('sendMessage','7\\'')", shadowOf(screen.obtainWebview()).getLastLoadedUrl());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent and idling shows that tapping the notification starts
        // MainActivity.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** As the push service does: it starts the registered intent service with the payload. */
    private void deliver(String payload) {
        // The payload travels as bytes under the extra "payload". startCommand runs
        // onStartCommand, which must start GeTuiIntentService for the next assertion to pass.
        Intent push = new Intent(app, GeTuiPushService.class).putExtra("payload", payload.getBytes());
        Robolectric.buildService(GeTuiPushService.class, push).create().startCommand(0, 1);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(GeTuiIntentService.class.getName(), next.getComponent().getClassName());
        Robolectric.buildService(GeTuiIntentService.class, next).create().startCommand(0, 1);
    }
}

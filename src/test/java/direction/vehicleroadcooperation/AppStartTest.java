/*
 * Checks start-up: UILApplication is built and registered with AppUtil and Utils, and
 * text-to-speech is created on the application context. MainActivity, launched as from the
 * launcher, keeps the screen on, registers on the default EventBus and asks first for external
 * storage write access.
 */
package direction.vehicleroadcooperation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;

import direction.framework.android.util.AppUtil;
import direction.vehicleroadcooperation.application.UILApplication;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The manifest's application and launcher activity start and reach resumed. */
    @Test
    public void appStartsAndMainActivityResumes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UILApplication);
        // Both helpers must hold the application itself, not some other context.
        assertSame(app, AppUtil.getBaseContext());
        assertSame(app, Utils.getApp());
        // the main process speaks
        assertSame(app, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getContext());

        MainActivity activity = AppRun.launch().get();

        assertSame(activity, AppUtil.getMainActivity());
        // The keep-screen-on flag is tested as one bit of the window flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // the start-up chain begins by asking for storage
        assertTrue(Arrays.asList(AppRun.asked(activity).requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}

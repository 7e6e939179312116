package direction.vehicleroadcooperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import direction.framework.android.util.AppUtil;
import direction.vehicleroadcooperation.application.UILApplication;

import io.dcloud.feature.internal.sdk.SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** J1: the manifest's application and launcher activity start and reach resumed. */
    @Test
    public void appStartsAndMainActivityResumes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UILApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppUtil.getBaseContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, AppUtil.getMainActivity());
        assertEquals(1, SDK.obtainAllIWebview().size());
        assertTrue(SDK.obtainAllIWebview().get(0).getOriginalUrl().endsWith("main.html"));
        // the start-up chain begins by asking for storage
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}

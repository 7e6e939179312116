/*
 * Checks Camera1Activity with the click, text, shown, toast and idle helpers from EventReportTest
 * and AppHost.until. Photo mode finishes on a single tap. Video mode saves a still first, discards
 * the recording when the activity pauses, and refuses to stop until the counter reads 3. Both
 * modes return result code 4097 with file paths, and all files go under cdrt/rc on external
 * storage.
 */
package direction.vehicleroadcooperation;

import static direction.vehicleroadcooperation.EventReportTest.*;
import static direction.vehicleroadcooperation.host.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Every saved file is expected directly in this directory.
     */
    private static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "cdrt/rc");
    }

    /**
     * The "type" extra chooses the mode and is the only input the activity gets.
     */
    private static ActivityController<Camera1Activity> camera(String type) {
        return Robolectric.buildActivity(Camera1Activity.class, new Intent().putExtra("type", type)).setup();
    }

    /** takePicBt, startVideoBt, endVideoBt: '1' where shown. */
    private static String buttons(Camera1Activity c) {
        return shown(c, R.id.takePicBt, R.id.startVideoBt, R.id.endVideoBt);
    }

    /** Photo mode saves the picture under cdrt/rc and returns 4097 with its path. */
    @Test
    public void photoModeReturnsSavedPicture() {
        Camera1Activity c = camera("image").get();
        // Photo mode shows only takePicBt.
        assertEquals("100", buttons(c));
        click(c, R.id.takePicBt);
        assertTrue(c.isFinishing());
        assertEquals(4097, shadowOf(c).getResultCode());
        File picture = new File(shadowOf(c).getResultIntent().getStringExtra("path"));
        assertTrue(picture.isFile());
        assertEquals(dir(), picture.getParentFile());
    }

    /** Video mode: still first; leaving mid-recording discards it; stop refused before the third tick. */
    @Test
    public void videoModeReturnsVideoAndStill() throws Exception {
        ActivityController<Camera1Activity> controller = camera("video");
        Camera1Activity c = controller.get();
        assertEquals("010", buttons(c));
        click(c, R.id.startVideoBt);
        // Starting a video first saves one still, so the directory holds exactly one file.
        assertEquals(1, dir().list().length);
        assertEquals("001", buttons(c));
        idle();
        // A pause while recording deletes the still and resets the buttons to start-only.
        controller.pause().resume();
        assertEquals(0, dir().list().length);
        assertEquals("010", buttons(c));

        click(c, R.id.startVideoBt);
        // until polls while the counter runs. A stop at "2" is refused with a toast; a stop at "3"
        // is accepted.
        until(() -> text(c, R.id.recordVideoTime).equals("2"));
        click(c, R.id.endVideoBt);
        assertEquals("请稍后结束", toast());
        until(() -> text(c, R.id.recordVideoTime).equals("3"));
        click(c, R.id.endVideoBt);
        assertEquals(4097, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        assertTrue(result.getStringExtra("path").endsWith(".mp4"));
        // The result also carries the still's path, and that file must exist.
        assertTrue(new File(result.getStringExtra("videoRelatedImagePath")).isFile());
    }
}

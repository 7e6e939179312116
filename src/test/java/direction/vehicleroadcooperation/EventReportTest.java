/*
 * Walks the event report from the web page's request to the server. screen() asks MainActivity for
 * the report screen and keeps the request intent; shoot() runs Camera1Activity and returns its
 * result; send() taps report and waits for the activity to finish; toMain() hands the result back
 * to MainActivity. Each report test starts TestServer and reads the stored multipart parts, with
 * json parsed by Jackson. The shared helpers are package-visible and reused by CameraTest.
 */
package direction.vehicleroadcooperation;

import static direction.vehicleroadcooperation.host.AppHost.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import direction.vehicleroadcooperation.host.AppHost;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.DeviceGeocoder.class)
public class EventReportTest {
    /**
     * open() sets main; screen() sets request, which toMain() needs to route the result back.
     */
    private MainActivity main;
    private Intent request;
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * One digit per id, 1 where the view is visible. For three ids where only the first shows, the
     * result is "100".
     */
    static String shown(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            s += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return s;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so a toast posted to the main looper is already shown.
     */
    static String toast() {
        idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The web page asks MainActivity for the report screen. */
    private EventReportActivity screen() {
        // The two labels become the up and down direction texts on the screen.
        main.startEventReportEvent("上行", "下行");
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EventReportActivity.class, request).setup().get();
    }

    private EventReportActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return screen();
    }

    /** Opens the camera from view id, takes a picture, hands the result back. */
    private static void shoot(Activity a, int id) {
        click(a, id);
        // The camera intent started for result is both run and used as the key for the returned
        // result.
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        Camera1Activity c = Robolectric.buildActivity(Camera1Activity.class, cam).setup().get();
        click(c, R.id.takePicBt);
        shadowOf(a).receiveResult(cam, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** The report screen's result goes back to MainActivity. */
    private void toMain(Activity a) {
        // Without this MainActivity never learns the outcome, and the page call is not made.
        shadowOf(main).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    /** Reports and returns the parts the server stored. */
    private Map<String, byte[]> send(EventReportActivity a) throws Exception {
        click(a, R.id.reportBt);
        // The activity finishes once the upload succeeds; the first stored event is this report.
        until(a::isFinishing);
        return server.getEvents().get(0);
    }

    private static JsonNode json(Map<String, byte[]> parts) throws Exception {
        return new ObjectMapper().readTree(parts.get("json"));
    }

    /** Back tells the page nothing; after a report main.html gets notifyAfterReportEvent(). */
    @Test
    public void reportResultReachesMainPage() throws Exception {
        server = TestServer.start(1000);
        EventReportActivity a = open();
        assertEquals("上行", text(a, R.id.directionUpText));
        assertEquals("下行", text(a, R.id.directionDownText));
        WebView page = SDK.obtainAllIWebview().get(0).obtainWebview();
        // Back sends a result too, but the page's last URL stays the launch page, so no JavaScript
        // ran.
        click(a, R.id.back_Button);
        toMain(a);
        assertEquals(PandoraEntryActivity.LAUNCH_PAGE, shadowOf(page).getLastLoadedUrl());

        a = screen();
        // Up is sent as direction "1"; down, chosen below, is sent as "2".
        click(a, R.id.directionUpText);
        assertEquals("1", json(send(a)).get("direction").asText());
        toMain(a);
        assertEquals("javascript:notifyAfterReportEvent()", shadowOf(page).getLastLoadedUrl());
    }

    /** Address, direction, type, details (untouched null, once 1, twice 0), two pictures, a voice note. */
    @Test
    public void reportArrivesWithPicturesAndVoice() throws Exception {
        server = TestServer.start(1000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A simulated GPS fix lets the screen resolve the address that positionText must show.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        EventReportActivity a = open();
        assertEquals("浙江省杭州市西湖区文三路", text(a, R.id.positionText));
        click(a, R.id.directionDownText);
        // Details: rearEnd tapped once is sent as "1", haveLeak tapped twice as "0", and untouched
        // details as null.
        click(a, R.id.eventTypeSelectImg);
        click(a, R.id.accidentSelected);
        click(a, R.id.rearEndText);
        click(a, R.id.haveLeakText);
        click(a, R.id.haveLeakText);
        click(a, R.id.captureVideoOrPicView);
        shoot(a, R.id.recordPic);

        click(a, R.id.recordVoiceImg);
        click(a, R.id.startRecordVoice);
        byte[] voice = {1, 2, 3}; // what the recorder writes on a device
        // The shadow recorder writes nothing, so the test puts bytes into the file at the
        // activity's voiceFilePath.
        Files.write(new File((String) ReflectionHelpers.getField(a, "voiceFilePath")).toPath(), voice);
        // Stopping at 58 is refused with a toast; stopping at 57 succeeds and shows a length of
        // 3'.
        until(() -> text(a, R.id.recordVoiceTime).equals("58"));
        click(a, R.id.recordVoiceStop);
        assertEquals("请稍后结束", toast());
        until(() -> text(a, R.id.recordVoiceTime).equals("57"));
        click(a, R.id.recordVoiceStop);
        assertEquals("3'", text(a, R.id.finishVoiceTime));
        shoot(a, R.id.takePic2View);

        Map<String, byte[]> parts = send(a);
        // Parts arrive in the order voice, pictures, json.
        assertEquals("[voice, image0, image1, json]", parts.keySet().toString());
        assertArrayEquals(voice, parts.get("voice"));
        // Single quotes are swapped for double quotes before parsing. JsonNode equality ignores
        // key order, so only the names and values must match, including the client id from main.
        assertEquals(new ObjectMapper().readTree(("{'description':'','direction':'2','locationText':'浙江省杭州市西湖区文三路',"
                + "'phoneNumber':null,'reportEntityId':'" + main.getClientId() + "','tafficAccident':'1','tafficJam':'0',"
                + "'multipleVehicleCollision':null,'rearEnd':'1','unilateralAccident':null,'rollover':null,'haveLeak':'0'}")
                .replace('\'', '"')), json(parts));
    }

    /** Reporting while the voice note still records finishes it first, as the stop button does, and sends it. */
    @Test
    public void voiceNoteStillRecordingIsFinishedBeforeReport() throws Exception {
        server = TestServer.start(1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EventReportActivity a = open();
        click(a, R.id.directionUpText);
        click(a, R.id.recordVoiceImg);
        click(a, R.id.startRecordVoice);
        byte[] voice = {4, 5, 6};
        Files.write(new File((String) ReflectionHelpers.getField(a, "voiceFilePath")).toPath(), voice);
        // The report is sent while recording; afterwards the timer panel is hidden and the
        // finished panel is shown.
        until(() -> text(a, R.id.recordVoiceTime).equals("57"));
        Map<String, byte[]> parts = send(a);
        assertEquals("01", shown(a, R.id.recordVoiceTimeView, R.id.finishVoiceView));
        assertArrayEquals(voice, parts.get("voice"));
    }

    /** A device recorder that cannot prepare its output file. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder {
        /**
         * Replaces MediaRecorder.prepare in tests configured with this shadow; every call throws.
         */
        @Implementation
        protected void prepare() throws IOException {
            throw new IOException("prepare failed");
        }
    }

    /** A recorder that fails to prepare leaves no voice note: the panel closes, a new one can start, the report has none. */
    @Test
    @Config(shadows = FailingRecorder.class)
    public void failedRecorderLeavesNoVoiceNote() throws Exception {
        server = TestServer.start(1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EventReportActivity a = open();
        click(a, R.id.recordVoiceImg);
        click(a, R.id.startRecordVoice);
        // The failure is reported, the recording panel closes, and a new recording can be opened.
        assertEquals("录制声音失败", toast());
        assertEquals("0", shown(a, R.id.recordVoiceTimeView));
        click(a, R.id.recordVoiceImg);
        assertEquals("1", shown(a, R.id.startRecordVoiceView));
        click(a, R.id.directionUpText);
        // With no voice note, json is the only part.
        assertEquals("[json]", send(a).keySet().toString());
    }

    /** A direction is required, up and down exclude each other, 201 characters are refused. */
    @Test
    public void reportRefusedWithoutDirectionOrOverlongDescription() {
        // No server is started: both refusals happen before any request.
        EventReportActivity a = open();
        click(a, R.id.reportBt);
        assertEquals("请选择方向！", toast());
        click(a, R.id.directionUpText);
        assertEquals("10", chosen(a));
        click(a, R.id.directionDownText);
        assertEquals("01", chosen(a));
        click(a, R.id.directionUpText);
        assertEquals("10", chosen(a));
        ((TextView) a.findViewById(R.id.eventDescriptionEditText)).setText("堵".repeat(201));
        click(a, R.id.reportBt);
        // 201 characters are refused before loading starts; the screen stays open.
        assertEquals("事件描述不能大于200字！", toast());
        assertEquals("0", shown(a, R.id.loadingView));
        assertFalse(a.isFinishing());
    }

    /** Up, down: '1' where selected. */
    private static String chosen(Activity a) {
        // A direction counts as chosen when its background was created from bg_item_selected_bt.
        String s = "";
        for (int id : new int[] {R.id.directionUpText, R.id.directionDownText}) {
            s += shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.bg_item_selected_bt ? 1 : 0;
        }
        return s;
    }

    /** Deleting picture 2 of 4 shifts the rest; a failed upload toasts and keeps all. */
    @Test
    public void deletedPictureShiftsAndFailedUploadKeepsData() throws Exception {
        // The server is started and stopped at once, so the first report gets no answer.
        TestServer.start(1000).stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EventReportActivity a = open();
        int[] adds = {R.id.recordPic, R.id.takePic2View, R.id.takePic3View, R.id.takePic4View};
        File[] pictures = new File[4];
        click(a, R.id.captureVideoOrPicView);
        // Each picture is a one-byte file holding its index. The result, 4097 with the path, is
        // handed back directly, without running the camera.
        for (int i = 0; i < 4; i++) {
            pictures[i] = new File(a.getCacheDir(), i + ".jpg");
            Files.write(pictures[i].toPath(), new byte[] {(byte) i});
            click(a, adds[i]);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 4097,
                    new Intent().putExtra("path", pictures[i].getPath()));
        }
        // After four pictures all four slots show and the fourth add button hides, giving "11110".
        // Deleting picture 2 leaves three slots and brings the add button back, giving "11101".
        int[] slots = {R.id.picture1View, R.id.picture2View, R.id.picture3View, R.id.picture4View, R.id.takePic4View};
        assertEquals("11110", shown(a, slots));
        click(a, R.id.deletePicture2);
        assertEquals("11101", shown(a, slots));
        assertFalse(pictures[1].exists());

        click(a, R.id.directionDownText);
        // Exactly 200 characters are accepted.
        String description = "堵".repeat(200);
        ((TextView) a.findViewById(R.id.eventDescriptionEditText)).setText(description);
        click(a, R.id.reportBt);
        // The loading view hides after the failed upload; the toast and the open screen show that
        // nothing was discarded.
        until(() -> shown(a, R.id.loadingView).equals("0"));
        assertEquals("网络连接失败", toast());
        assertFalse(a.isFinishing());

        server = TestServer.start(1000);
        Map<String, byte[]> parts = send(a);
        // Pictures 1, 3 and 4 (bytes 0, 2 and 3) are sent as image0 to image2, and the description
        // is kept.
        assertEquals("[image0, image1, image2, json]", parts.keySet().toString());
        assertArrayEquals(new byte[] {0}, parts.get("image0"));
        assertArrayEquals(new byte[] {2}, parts.get("image1"));
        assertArrayEquals(new byte[] {3}, parts.get("image2"));
        assertEquals(description, json(parts).get("description").asText());
    }
}

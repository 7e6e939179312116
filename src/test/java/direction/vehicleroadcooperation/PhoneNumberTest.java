/*
 * Checks MainActivity.readPhoneNumber, which asks for READ_PHONE_STATE when needed and answers the
 * page named by its argument by loading a notifyPhoneNumber JavaScript URL into that page's
 * WebView. One test covers a refusal, a grant, and a later read with the permission already held,
 * reading each page's last loaded URL through its shadow.
 */
package direction.vehicleroadcooperation;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static direction.vehicleroadcooperation.EventReportTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

    /** The line number goes to login.html ("login") or loginremind.html; a refusal sends null. */
    @Test
    public void phoneNumberReachesLoginPages() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow telephony manager reports this number, and the expected URL below carries the
        // same digits.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both pages are opened before the first read, so each answer can be checked on its own
        // WebView.
        WebView login = new IWebview(main, "file:///login.html").obtainWebview();
        WebView remind = new IWebview(main, "file:///loginremind.html").obtainWebview();
        String number = "javascript:notifyPhoneNumber('13800138000')";

        main.readPhoneNumber("login");
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_PHONE_STATE}, asked.requestedPermissions);
        // Answers with the request code the shadow recorded, as the system would. A refusal gives
        // the page the word null in quotes.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_DENIED});
        idle();
        assertEquals("javascript:notifyPhoneNumber('null')", shadowOf(login).getLastLoadedUrl());

        main.readPhoneNumber("loginremind");
        asked = shadowOf(main).getLastRequestedPermission();
        // The result code alone does not make later permission checks pass. Granting in the
        // application shadow is what lets the last read skip the request.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        idle();
        assertEquals(number, shadowOf(remind).getLastLoadedUrl());

        // granted: no new request
        main.readPhoneNumber("login");
        idle();
        assertEquals(number, shadowOf(login).getLastLoadedUrl());
        // The same request object as before shows that no new prompt was raised.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }
}

/*
 * Drives the Station example end to end under Robolectric. It starts a local AppServer and seeds
 * two Station rows, then asks the server whether station data exists. Next it confirms a sync
 * through the question dialog, and finally stops the server to reach the error dialog. serve must
 * run after the application has installed its default contact. await pumps the main looper so
 * results posted from background threads reach the views.
 */
package com.zalridex.basestone.example;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalridex.basestone.context.AppContact;
import com.zalridex.basestone.rest.ServiceFactory;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * The example run under Robolectric against the server stand-in:
 * mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /** Starts the server stand-in on a free port and points the default contact at it. */
    public static AppServer serve() throws IOException {
        // Port 0 lets AppServer choose the port, which is read back through getPort.
        AppServer server = new AppServer(0, 5000);
        // This is the contact object ExampleApplication installed, so changing it in place
        // redirects every later request.
        AppContact contact = AppContact.getDefaultContact();
        contact.setHost("localhost:" + server.getPort());
        contact.setApiBaseUrl(contact.getServerUrl() + "/api/");
        ServiceFactory.getDafault().setDefaultBaseUrl(null); // read again from the contact
        return server;
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, runs pending main-looper tasks and sleeps 20 ms. After
        // 500 rounds it returns without failing, so the caller's next step sees the state as it
        // is.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs tasks posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        final AppServer server = serve();
        server.putSyncRow("Station", "s1", "{\"id\":\"s1\",\"name\":\"东站\"}");
        server.putSyncRow("Station", "s2", "{\"id\":\"s2\",\"name\":\"西站\"}");
        final StationBinding binding = Robolectric.buildActivity(StationActivity.class).setup().get().getBinding();

        // The view model's text starts empty, so a non-empty TextView means the server's answer
        // arrived.
        binding.getPresenter().check();
        await(() -> binding.text.length() > 0);
        System.out.println("check: " + binding.text.getText());

        // Clicking the text calls presenter.sync, which shows the question dialog. NEGATIVE is the
        // button the presenter treats as confirm.
        binding.text.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        await(() -> binding.text.getText().toString().startsWith("同步成功"));
        System.out.println("sync: " + binding.text.getText() + DatabaseUtils.dumpCursorToString(
                FlowManager.getModelAdapter(Station.class).getDatabase().rawQuery("SELECT * FROM Station", null)));

        server.stop();
        // With the server stopped, check fails and the presenter shows the error in a message
        // dialog, which the last wait looks for.
        binding.getPresenter().check();
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        System.out.println("server gone: " + ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText());
    }
}

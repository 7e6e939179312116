/*
 * Runs the base library end to end through the example activity and presenter against a local test
 * server started before each test and stopped after it. The tests cover how presenters, view
 * models and bindings attach, the loading, question and message dialogs, REST results and errors,
 * crash report sending, and table sync. Waits for background work go through await, and
 * main-thread work is run by idling the Robolectric main looper.
 */
package com.zalridex.basestone;

import static com.afollestad.materialdialogs.DialogAction.NEGATIVE;
import static com.afollestad.materialdialogs.DialogAction.NEUTRAL;
import static com.afollestad.materialdialogs.DialogAction.POSITIVE;
import static com.zalridex.basestone.example.ExampleRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalridex.basestone.example.ExampleApplication;
import com.zalridex.basestone.example.ExampleRun;
import com.zalridex.basestone.example.Station;
import com.zalridex.basestone.example.StationActivity;
import com.zalridex.basestone.example.StationBinding;
import com.zalridex.basestone.example.StationPresenter;
import com.zalridex.basestone.example.StationViewModel;
import com.zalridex.basestone.pub.datasync.TableDataSynchronizer;
import com.zalridex.basestone.pub.datasync.task.DataSyncEvent;
import com.zalridex.basestone.pub.log.error.sender.ErrorReportSenderFactory;
import com.zalridex.basestone.pub.log.error.util.ErrorLogUtil;
import com.zalridex.basestone.rest.ResponseObserver;
import com.zalridex.basestone.rest.ResponseThrowable;
import com.zalridex.basestone.rest.ServerResult;
import com.zalridex.basestone.rest.ServiceFactory;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.SenderService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.http.GET;
import server.AppServer;

/** The base library, through the example caller against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BaseLibraryTest {
    /**
     * Some tests stop it early to make later calls fail with a network error.
     */
    private AppServer server;

    /**
     * A concrete subclass, so a presenter and view model can also be attached through a fragment.
     */
    public static class StationFragment extends BaseFragment<StationPresenter, StationViewModel> {
    }

    /**
     * Retrofit interface for one endpoint, so the test sees how a server-side error reaches a
     * ResponseObserver.
     */
    interface CallerApi {
        @GET("trackLocationConfig")
        Observable<ServerResult<Object>> config();
    }

    @Before
    public void setUp() throws Exception {
        server = ExampleRun.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The library's dialogs are MaterialDialogs, so the latest shadow dialog can be cast.
     */
    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Presenter and view model reach a binding set before or after them; destroy unsubscribes. */
    @Test
    public void presenterAndViewModelBindInEitherOrder() {
        // setup runs the activity through create, start and resume, which builds the binding and
        // the presenter.
        ActivityController<StationActivity> controller = Robolectric.buildActivity(StationActivity.class).setup();
        StationActivity activity = controller.get();
        StationBinding binding = activity.getBinding();
        StationPresenter presenter = binding.getPresenter();
        assertSame(activity.presenter, presenter);
        assertSame(presenter.getViewModel(), binding.getViewModel());
        presenter.getViewModel().setText("东站");
        // The text change reaches the view only after the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东站", text(binding.text));

        // A binding set after the presenter and view model already exist is attached to both at
        // once.
        StationBinding late = new StationBinding(new TextView(activity));
        activity.setBinding(late);
        assertSame(presenter, late.getPresenter());
        assertSame(presenter.getViewModel(), late.getViewModel());
        StationFragment fragment = new StationFragment();
        // Here the presenter comes first, then the binding, then the view model, and the binding
        // still ends up with both.
        fragment.setPresenter(presenter);
        late = new StationBinding(new TextView(activity));
        fragment.setBinding(late);
        fragment.setViewModel(presenter.getViewModel());
        assertSame(presenter, late.getPresenter());
        assertSame(presenter.getViewModel(), late.getViewModel());

        // The presenter holds one subscription while alive, and destroying the activity disposes
        // it.
        assertEquals(1, presenter.disposable.size());
        controller.destroy();
        assertEquals(0, presenter.disposable.size());
    }

    /** One loading dialog at a time, text swapped, hidden; question and message buttons. */
    @Test
    public void dialogs() {
        StationActivity activity = Robolectric.buildActivity(StationActivity.class).setup().get();
        activity.showLoading("正在检测数据");
        MaterialDialog first = latest();
        // A second showLoading closes the first dialog and shows a new one, so only one loading
        // dialog is ever open.
        activity.showLoading("正在同步数据");
        MaterialDialog second = latest();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("正在同步数据", text(second.getContentView()));
        activity.hideLoading();
        assertFalse(second.isShowing());

        final List<DialogAction> clicks = new ArrayList<>();
        MaterialDialog question = activity.showQuestionDialog("是否同步站点数据？", (d, which) -> clicks.add(which));
        // The looper must run so the dialog is laid out before its width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提示", text(question.getTitleView()));
        // The POSITIVE action is labelled cancel and NEGATIVE confirm, so callers treat NEGATIVE
        // as the yes answer; the sync test clicks NEGATIVE to proceed.
        assertEquals("取消", text(question.getActionButton(POSITIVE)));
        assertEquals("确定", text(question.getActionButton(NEGATIVE)));
        // Each button's maximum width is half the dialog view's width, and the width must be
        // non-zero for that check to mean anything.
        int half = question.getView().getWidth() / 2;
        assertTrue(half > 0);
        assertEquals(half, question.getActionButton(POSITIVE).getMaxWidth());
        assertEquals(half, question.getActionButton(NEGATIVE).getMaxWidth());
        question.getActionButton(NEGATIVE).performClick();

        MaterialDialog message = activity.showMessageDialog("网络错误", (d, which) -> clicks.add(which));
        assertEquals("确定", text(message.getActionButton(NEUTRAL)));
        message.getActionButton(NEUTRAL).performClick();
        // Clicks arrive in order: NEGATIVE from the question, then NEUTRAL from the message.
        assertEquals(List.of(NEGATIVE, NEUTRAL), clicks);
    }

    /** An ok result, a server error with its code, a network error, as a caller gets them. */
    @Test
    public void restResultsAndErrors() throws Exception {
        // One stored Station row makes check report that the server has station data.
        server.putSyncRow("Station", "s1", "{\"id\":\"s1\",\"name\":\"东站\"}");
        StationActivity activity = Robolectric.buildActivity(StationActivity.class).setup().get();
        StationBinding binding = activity.getBinding();
        binding.getPresenter().check();
        // check runs in the background, so the test waits until the text is filled in.
        await(() -> !text(binding.text).isEmpty());
        assertEquals("服务端有站点数据", text(binding.text));

        // With the interval set to 0, the test expects the config endpoint to answer with a server
        // error: code 404 and the message for missing location settings.
        server.setTrackInterval(0);
        final ResponseThrowable[] error = new ResponseThrowable[1];
        ServiceFactory.getDafault().create(CallerApi.class).config().subscribe(new ResponseObserver<Object>() {
            @Override
            protected void onResult(Object data) {
            }

            @Override
            protected void onError(ResponseThrowable e) {
                error[0] = e;
            }
        });
        // These assertions run right after subscribe, so they rely on this observable delivering
        // its result before subscribe returns.
        assertEquals(ResponseThrowable.SERVER_ERROR, error[0].type);
        assertEquals(404, error[0].code);
        assertEquals("未配置定位参数", error[0].getMessage());

        server.stop();
        // With the server stopped the connection fails, and the error dialog shows the message
        // that the rules test expects for a ConnectException.
        binding.getPresenter().check();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("网络连接失败", text(latest().getContentView()));
    }

    /** Crash reports, with and without custom data, go through ACRA's sender service to the server. */
    @Test
    public void crashReportsReachTheServer() throws Exception {
        // Robolectric keeps ACRA's statics from the run's first application: init it for this one
        Field field = ACRA.class.getDeclaredField("mApplication");
        field.setAccessible(true);
        // Clearing the field lets ACRA.init accept this test's application.
        field.set(null, null);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ACRA.init(app, app.getAcraConfigurationBuilder());
        // The key and value passed after the exception become the report's custom data; the call
        // without them gives an empty object.
        ErrorLogUtil.log(new IllegalStateException("崩溃一"), "station", "s1");
        ErrorLogUtil.log(new IllegalStateException("崩溃二"));
        // Builds ACRA's sender service from the intent the logging started and runs one start
        // command, which sends both reports.
        Robolectric.buildService(SenderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> server.getCrashReports().size() == 2);
        assertEquals(2, server.getCrashReports().size());
        for (JsonNode report : server.getCrashReports()) {
            boolean first = report.path("stackTrace").asText().contains("崩溃一");
            // The report with the first message carries the custom data, the other an empty
            // object, and both carry the app's package name.
            assertEquals(first ? "{\"station\":\"s1\"}" : "{}", report.path("customData").asText());
            assertEquals("direction.vehicleroadcooperation", report.path("packageName").asText());
        }
    }

    /** An ordinary (not silent) crash at 12:30 is on the server with its times once send returns; a failed upload throws. */
    @Test
    public void crashReportStoredWithItsTimesOrThrown() throws Exception {
        CrashReportData report = new CrashReportData();
        report.putString(ReportField.APP_VERSION_CODE, "1");
        report.putString(ReportField.TOTAL_MEM_SIZE, "2048");
        report.putString(ReportField.AVAILABLE_MEM_SIZE, "1024");
        report.putString(ReportField.USER_CRASH_DATE, "2026-12-15T12:30:05.000+08:00");
        report.putString(ReportField.USER_APP_START_DATE, "2026-12-15T12:10:00.000+08:00");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The sender comes from the library's factory, not from ACRA's service, so send runs on
        // the test thread.
        ReportSender sender = new ErrorReportSenderFactory().create(app, app.getAcraConfigurationBuilder().build());
        sender.send(app, report);
        // Storage is synchronous: the report is on the server as soon as send returns.
        assertEquals(1, server.getCrashReports().size());
        // The ISO crash and start times come back in yyyy-MM-dd HH:mm:ss form, with the same clock
        // fields and without milliseconds or offset.
        assertEquals("2026-12-15 12:30:05", server.getCrashReports().get(0).path("crashDate").asText());
        assertEquals("2026-12-15 12:10:00", server.getCrashReports().get(0).path("appStartDate").asText());

        server.stop();
        try {
            // With the server down, send must throw ReportSenderException, which is how the sender
            // signals to ACRA that a report was not delivered.
            sender.send(app, report);
            fail("a failed upload must keep the report");
        } catch (ReportSenderException expected) {
        }
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reads Station directly with SQL, joining id and name into one string per row. There is
        // no ORDER BY, so the expected lists follow the table's stored order.
        Cursor cursor = FlowManager.getModelAdapter(Station.class).getDatabase()
                .rawQuery("SELECT id, name FROM Station", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + cursor.getString(1));
        }
        cursor.close();
        return rows;
    }

    /** A sync stores the server's inserts, updates and deletes, then posts OK and "all". */
    @Test
    public void syncStoresServerChanges() throws Exception {
        server.putSyncRow("Station", "s1", "{\"id\":\"s1\",\"name\":\"东站\"}");
        server.putSyncRow("Station", "s2", "{\"id\":\"s2\",\"name\":\"西站\"}");
        server.putSyncRow("Station", "s3", "{\"id\":\"s3\",\"name\":\"南站\"}");
        // A copy-on-write list because events are added from sync threads while the test thread
        // reads them.
        final List<DataSyncEvent> events = new CopyOnWriteArrayList<>();
        // Subscribed before any sync starts, so no event is missed.
        Disposable listener = TableDataSynchronizer.getInstance().getObservable().subscribe(events::add);
        StationActivity activity = Robolectric.buildActivity(StationActivity.class).setup().get();
        activity.<StationBinding>getBinding().text.performClick();
        // NEGATIVE is the confirm button, so this click starts the sync.
        latest().getActionButton(NEGATIVE).performClick();
        // Waits for the last event to be the one for group "all", which closes a full sync.
        await(() -> !events.isEmpty() && events.get(events.size() - 1).getGroup().equals("all"));
        assertEquals(List.of("s1东站", "s2西站", "s3南站"), rows());

        // One update, one delete and one insert on the server before the second sync.
        server.putSyncRow("Station", "s2", "{\"id\":\"s2\",\"name\":\"西二站\"}");
        server.removeSyncRow("Station", "s3");
        server.putSyncRow("Station", "s4", "{\"id\":\"s4\",\"name\":\"北站\"}");
        events.clear();
        TableDataSynchronizer.getInstance().syncAll();
        await(() -> events.size() == 4);
        assertEquals(List.of("s1东站", "s2西二站", "s4北站"), rows());
        assertEquals("同步成功", events.get(2).getMsg());
        // One insert plus one update plus one delete gives a count of 3.
        assertEquals(3, events.get(2).getCount());
        assertEquals("all", events.get(3).getGroup());

        events.clear();
        // With nothing changed, this third sync ends after three events.
        TableDataSynchronizer.getInstance().syncAll();
        await(() -> events.size() == 3);
        assertEquals("数据与服务端一致", events.get(1).getMsg());
        // Disposing keeps the synchronizer singleton from feeding this list in later tests.
        listener.dispose();
    }
}

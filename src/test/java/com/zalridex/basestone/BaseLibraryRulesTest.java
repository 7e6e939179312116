/*
 * Checks library rules that need no server: how errors are mapped to ResponseThrowable, how a sync
 * payload is parsed into typed rows with their features, how a row feature digest is built, and
 * how sync tasks are keyed.
 */
package com.zalridex.basestone;

import static com.zalridex.basestone.rest.ResponseThrowable.HTTP_ERROR;
import static com.zalridex.basestone.rest.ResponseThrowable.NETWORD_ERROR;
import static com.zalridex.basestone.rest.ResponseThrowable.PARSE_ERROR;
import static com.zalridex.basestone.rest.ResponseThrowable.UNKNOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.zalridex.basestone.example.ExampleApplication;
import com.zalridex.basestone.example.Station;
import com.zalridex.basestone.pub.datasync.TableDataSynchronizer;
import com.zalridex.basestone.pub.datasync.data.DataFeature;
import com.zalridex.basestone.pub.datasync.data.DataSync;
import com.zalridex.basestone.pub.datasync.task.TableDataSyncConfig;
import com.zalridex.basestone.pub.datasync.task.TableDataSyncTask;
import com.zalridex.basestone.rest.ResponseThrowable;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;
import retrofit2.Response;

/** The rules the base library rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class BaseLibraryRulesTest {

    /**
     * Checks the type constant and the message shown to users, and that the original throwable is
     * kept as the cause.
     */
    private static void assertParsed(int type, String message, Throwable e) {
        ResponseThrowable parsed = ResponseThrowable.parse(e);
        assertEquals(type, parsed.type);
        assertEquals(message, parsed.getMessage());
        assertSame(e, parsed.getCause());
    }

    @Test
    public void parseMapsEachKindOfError() {
        // SocketTimeoutException and ConnectException are both IOExceptions, yet each gets its own
        // message, so the more specific classes must win over the plain IOException case.
        assertParsed(NETWORD_ERROR, "连接超时", new SocketTimeoutException());
        assertParsed(NETWORD_ERROR, "网络连接失败", new ConnectException());
        assertParsed(NETWORD_ERROR, "网络错误", new IOException());
        // An HTTP failure keeps its status code in the message, here 404.
        assertParsed(HTTP_ERROR, "网络错误 404", new HttpException(Response.error(404, ResponseBody.create(null, ""))));
        assertParsed(PARSE_ERROR, "数据解析错误", new JsonParseException(null, "bad"));
        assertParsed(UNKNOWN, "未知错误", new IllegalStateException());
    }

    /**
     * Swaps single quotes for double quotes so the JSON literals stay readable; any apostrophe
     * inside a value would be swapped too.
     */
    private static DataSync parse(String json) throws IOException {
        return new ObjectMapper().readValue(json.replace('\'', '"'), DataSync.class);
    }

    @Test
    public void dataSyncParsesRowsIntoTheGroupsClassWithTheirFeatures() throws Exception {
        // The group name picks Station as the row class. Features line up with rows by index, so
        // the second insert gets "fb".
        DataSync sync = parse("{'group':'Station','insertIds':['a','b'],'insertFeatures':['fa','fb'],"
                + "'updateIds':['c'],'updateFeatures':['fc'],'insertes':[{'id':'a','name':'A'},{'id':'b','name':'B'}],"
                + "'updates':[{'id':'c','name':'C'}],'deletes':['d']}");
        List<Station> inserts = sync.getInsertes();
        assertEquals("B", inserts.get(1).name);
        assertEquals("fb", inserts.get(1).getFeature());
        // The explicit type argument is needed because getUpdates is generic in the row type.
        assertEquals("fc", sync.<Station>getUpdates().get(0).getFeature());
        // Two inserts plus one update plus one delete gives 4.
        assertEquals(4, sync.count());
        try {
            // An unknown group has no row class, so parsing fails with a JsonMappingException that
            // names the group.
            parse("{'group':'Other','insertFeatures':['f'],'insertes':[{'id':'a'}]}");
            fail();
        } catch (JsonMappingException e) {
            assertTrue(e.getMessage().contains("未找到Other对应的数据解析类"));
        }
    }

    @Test
    public void genFeatureDigestsTheRowFeaturesInOrder() {
        DataFeature feature = new DataFeature();
        feature.genFeature();
        // With no features added, the feature is the empty string rather than a digest of empty
        // input.
        assertEquals("", feature.getFeature());
        feature.addItemFeature("a", "x");
        feature.addItemFeature("b", "y");
        feature.genFeature();
        assertEquals("3e44107170a520582ade522fa73c1d15", feature.getFeature()); // MD5 of "xy"
    }

    @Test
    public void tasksAreKeyedByTableName() {
        TableDataSynchronizer synchronizer = TableDataSynchronizer.getInstance();
        // The count taken first already includes the task for Station.
        int tasks = synchronizer.getTaskStatus().length;
        // The key column is taken from DBFlow's adapter property named ID.
        TableDataSyncTask again = new TableDataSyncTask(new TableDataSyncConfig(Station.class,
                FlowManager.getModelAdapter(Station.class).getProperty("ID")));
        assertEquals("Station", again.getTableName());
        synchronizer.addTask(again);
        // A task for a table that already has one leaves the task count unchanged.
        assertEquals(tasks, synchronizer.getTaskStatus().length);
        // Asking to sync a table without a task returns false.
        assertFalse(synchronizer.sync("Other"));
    }
}

/*
 * Syncs one table with the server in two phases, off the caller's thread. First it reads every
 * row's key and feature, hashes them, and sends only the hash to the server's check. If the server
 * answers that a sync is needed, it rereads the rows with per-row data, calls fetch, and applies
 * the returned deletes, inserts and updates. Each phase reports through postSyncEvent, which
 * updates the task's own fields before handing the event to the shared synchronizer. Only the
 * synchronizer's singleton may start a run.
 */
package com.zalridex.basestone.pub.datasync.task;

import com.blankj.utilcode.util.LogUtils;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.zalridex.basestone.api.service.ApiService;
import com.zalridex.basestone.pub.datasync.TableDataSynchronizer;
import com.zalridex.basestone.pub.datasync.data.DataFeature;
import com.zalridex.basestone.pub.datasync.data.DataSync;
import com.zalridex.basestone.rest.ServerResult;
import com.zalridex.basestone.rest.ServiceFactory;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class TableDataSyncTask {

    /**
     * Its table name serves as the group key for events, requests and the row-class registry.
     */
    private TableDataSyncConfig config;

    // whether sync running
    private boolean syncing;

    /**
     * Null until the first start. After that it holds the last status posted, or STATUS_OK while
     * the first database read runs.
     */
    private DataSyncStatus status;

    private Disposable disposable;

    public TableDataSyncTask(TableDataSyncConfig config) {
        this.config = config;
        // register the data class used to parse synced rows of this table
        DataSync.addType(config.tableName, config.dataClass);
    }

    /**
     * Run order: the table read on the io scheduler, then srartCheckDataFeature with the check
     * request, then doFetch and startFetchDataFeature, then storeData. A failure at any step posts
     * STATUS_FAIL with syncing false.
     */
    public void start(TableDataSynchronizer synchronizer) {
        if (synchronizer == null || !synchronizer.equals(TableDataSynchronizer.getInstance())) {
            throw new RuntimeException("you can only use TableDataSynchronizer.getInstance() to strat this task.");
        }
        // A rejected call or a call while already syncing leaves syncing and status as they are;
        // a new run is marked syncing at once, so a second call before it starts is refused.
        if (isSyncing()) {
            return;
        }
        this.syncing = true;
        this.status = DataSyncStatus.STATUS_OK;

        // fromCallable defers the database read until subscription, so it runs on the io scheduler
        // instead of the caller's thread.
        Observable.fromCallable(new Callable<DataFeature>() {
            @Override
            public DataFeature call() throws Exception {
                return getCheckDataFeature();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<DataFeature>() {
                    @Override
                    public void accept(DataFeature dataFeature) throws Exception {
                        srartCheckDataFeature(dataFeature);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("sync check error: " + config.tableName + " - " + throwable);
                        postSyncEvent(false, DataSyncStatus.STATUS_FAIL);
                    }
                });
    }

    /**
     * Posts CHECKING with syncing still true. A failed result or error posts FAIL; needSync false
     * posts OK with a count of 0; needSync true goes on to fetch.
     */
    private void srartCheckDataFeature(final DataFeature feature) {
        postSyncEvent(true, DataSyncStatus.STATUS_CHECKING);
        check(feature).subscribe(new Consumer<ServerResult<DataFeature>>() {
            @Override
            public void accept(ServerResult<DataFeature> result) throws Exception {
                if (result.isOk()) {
                    if (result.getData().isNeedSync()) {
                        doFetch();
                    } else {
                        postSyncEvent(false, DataSyncStatus.STATUS_OK, 0, "数据与服务端一致");
                    }
                } else {
                    LogUtils.e("sync check error: " + feature.getGroup() + " - " + result.getMsg());
                    postSyncEvent(false, DataSyncStatus.STATUS_FAIL);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e("sync check error: " + feature.getGroup() + " - " + throwable);
                postSyncEvent(false, DataSyncStatus.STATUS_FAIL);
            }
        });
    }

    /**
     * just takes an already computed value, so the full table read runs on the thread that
     * delivered the check result. Only the hand-off to startFetchDataFeature moves to the io
     * scheduler.
     */
    private void doFetch() {
        Observable.just(getFetchDataFeature())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<DataFeature>() {
                    @Override
                    public void accept(DataFeature feature) throws Exception {
                        startFetchDataFeature(feature);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("sync fetch error: " + config.tableName + " - " + throwable);
                        postSyncEvent(false, DataSyncStatus.STATUS_FAIL);
                    }
                });
    }

    /**
     * Posts FETCHING. On success it stores the data and then posts OK with the change count;
     * otherwise it posts FAIL.
     */
    private void startFetchDataFeature(final DataFeature feature) {
        postSyncEvent(true, DataSyncStatus.STATUS_FETCHING);
        fetch(feature).subscribe(new Consumer<ServerResult<DataSync>>() {
            @Override
            public void accept(ServerResult<DataSync> result) throws Exception {
                if (result.isOk()) {
                    DataSync sync = result.getData();
                    // Deletes finish before this returns, but inserts and updates go through
                    // asynchronous transactions, so they may still be running when the OK event is
                    // seen.
                    storeData(sync);
                    postSyncEvent(false, DataSyncStatus.STATUS_OK, sync.count(), null);
                } else {
                    LogUtils.e("sync fetch error: " + feature.getGroup() + " - " + result.getMsg());
                    postSyncEvent(false, DataSyncStatus.STATUS_FAIL);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e("sync fetch error: " + feature.getGroup() + " - " + throwable);
                postSyncEvent(false, DataSyncStatus.STATUS_FAIL);
            }
        });
    }

    /**
     * A service instance is created on each call, and the request is subscribed on the io
     * scheduler.
     */
    private Observable<ServerResult<DataFeature>> check(DataFeature feature) {
        return ServiceFactory.getDafault().create(ApiService.class).check(feature).subscribeOn(Schedulers.io());
    }

    private Observable<ServerResult<DataSync>> fetch(DataFeature feature) {
        return ServiceFactory.getDafault().create(ApiService.class).fetch(feature).subscribeOn(Schedulers.io());
    }

    /**
     * genFeature has already hashed every row, so dropping the per-row lists leaves a check
     * request with only the group and the aggregate hash.
     */
    protected DataFeature getCheckDataFeature() {
        DataFeature feature = getDataFeature();
        feature.removeItemInfo();
        return feature;
    }

    /**
     * Keeps the per-row ids and features in the request sent to fetch.
     */
    protected DataFeature getFetchDataFeature() {
        return getDataFeature();
    }

    /**
     * Reads the primary key and feature column of every row as strings, in cursor order, and that
     * order decides the hash. An empty table gives an empty feature string.
     */
    private DataFeature getDataFeature() {
        DataFeature feature = new DataFeature();
        feature.setGroup(config.tableName);

        FlowCursor cursor = SQLite.select(config.primary, config.feature).from(config.dataClass).query();
        while (cursor.moveToNext()) {
            feature.addItemFeature(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        feature.genFeature();
        return feature;
    }

    /**
     * Deletes run first as one IN statement over all delete ids and are skipped when the list is
     * empty. Inserts and then updates are queued as asynchronous transactions. Both row lists must
     * be non-null, as set when the response was parsed.
     */
    protected void storeData(DataSync sync) {
        if (!sync.getDeletes().isEmpty()) {
            SQLite.delete().from(config.dataClass).where(config.primary.in(sync.getDeletes())).execute();
        }

        ModelAdapter modelAdapter = FlowManager.getModelAdapter(config.dataClass);
        DatabaseDefinition database = FlowManager.getDatabaseForTable(config.dataClass);

        if (!sync.getInsertes().isEmpty()) {
            database.beginTransactionAsync(FastStoreModelTransaction.insertBuilder(modelAdapter).addAll(sync.getInsertes()).build()).build().execute();
        }

        if (!sync.getUpdates().isEmpty()) {
            database.beginTransactionAsync(FastStoreModelTransaction.updateBuilder(modelAdapter).addAll(sync.getUpdates()).build()).execute();
        }
    }

    public String getTableName() {
        return config.tableName;
    }

    /**
     * Uses a count of 0 and the default message for the status.
     */
    protected void postSyncEvent(boolean syncing, DataSyncStatus status) {
        postSyncEvent(syncing, status, 0, null);
    }

    /**
     * The fields are set before the event is posted. This way the synchronizer's idle check
     * already sees this task's new flag; for example, the last running task posting with syncing
     * false triggers the "all stopped" event right after its own.
     */
    protected void postSyncEvent(boolean syncing, DataSyncStatus status, int count, String msg) {
        this.syncing = syncing;
        this.status = status;
        DataSyncEvent event = new DataSyncEvent(config.tableName, status, count, msg);
        event.task = this;
        TableDataSynchronizer.getInstance().postSyncEvent(event);
    }

    public boolean isSyncing() {
        return syncing;
    }

    public DataSyncStatus getStatus() {
        return status;
    }

}

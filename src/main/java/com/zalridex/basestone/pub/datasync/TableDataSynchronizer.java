/*
 * Keeps one shared registry of table sync tasks, at most one per table name, and starts all of
 * them or one by name. Tasks report progress by calling postSyncEvent, which republishes each
 * event to subscribers. After every such event it emits a group-wide "all stopped" event if no
 * task is still syncing. Subscribers get only the events posted after they subscribe.
 */
package com.zalridex.basestone.pub.datasync;

import android.util.Log;

import com.zalridex.basestone.pub.datasync.task.DataSyncEvent;
import com.zalridex.basestone.pub.datasync.task.DataSyncStatus;
import com.zalridex.basestone.pub.datasync.task.TableDataSyncTask;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TableDataSynchronizer {

    private static TableDataSynchronizer instance;
    /**
     * Serialized so that events posted at the same time by tasks on background threads reach
     * subscribers one at a time.
     */
    private Subject<DataSyncEvent> observer;

    /**
     * Static and copy-on-write, so each loop below walks a snapshot and is not disturbed by a
     * concurrent add or remove.
     */
    private static CopyOnWriteArrayList<TableDataSyncTask> tasks = new CopyOnWriteArrayList<>();

    public static synchronized TableDataSynchronizer getInstance() {
        if (instance == null) {
            instance = new TableDataSynchronizer();
        }
        return instance;
    }

    private TableDataSynchronizer() {
        observer = PublishSubject.<DataSyncEvent>create().toSerialized();
    }

    /**
     * A task whose table name is already registered is logged and dropped, and the first
     * registered task for that name is kept.
     */
    public synchronized void addTask(TableDataSyncTask task) {
        for (TableDataSyncTask item : tasks) {
            if (item.getTableName().equals(task.getTableName())) {
                Log.d(TableDataSynchronizer.class.getSimpleName(), "the task is already existed: " + task.getTableName());
                return;
            }
        }
        tasks.add(task);
    }

    public synchronized void removeTask(TableDataSyncTask task) {
        // Matches with the task's equals, which the task class does not override, so only the same
        // task object is removed.
        tasks.remove(task);
    }

    /**
     * Tasks that are already syncing are skipped, so calling this during a run does not restart
     * them.
     */
    public synchronized void syncAll() {
        for (TableDataSyncTask task : tasks) {
            if (!task.isSyncing()) {
                task.start(this);
            }
        }
    }

    /**
     * Returns false only when no registered task has this table name. It returns true even when
     * the task was already running and so was not restarted.
     */
    public synchronized boolean sync(String group) {
        TableDataSyncTask item = null;
        for (TableDataSyncTask task : tasks) {
            if (task.getTableName().equals(group)) {
                item = task;
            }
        }
        if (item == null) {
            return false;
        }

        if (!item.isSyncing()) {
            item.start(this);
        }
        return true;
    }

    /**
     * Tasks call this from worker threads. The event is forwarded before the status check, so a
     * task's final event reaches subscribers ahead of any "all stopped" event it triggers.
     */
    public synchronized void postSyncEvent(DataSyncEvent event) {
        observer.onNext(event);
        checkTaskStatus();
    }

    /**
     * Relies on the task having cleared its syncing flag before posting. For example, with tasks A
     * and B running, A finishing gives a count of 1 and no extra event, and B finishing then gives
     * 0 and the event.
     */
    private synchronized void checkTaskStatus() {
        int syncCount = 0;
        for (TableDataSyncTask task : tasks) {
            if (task.isSyncing()) {
                syncCount++;
            }
        }
        if (syncCount == 0) {
            observer.onNext(new DataSyncEvent(DataSyncEvent.GROUP_ALL, DataSyncStatus.STATUS_ALL_STOPED, -1, "数据同步已全部停止"));
        }
    }

    /**
     * Entries follow registration order. An entry is null for a task that was never started,
     * because a task's status stays null until start.
     */
    public synchronized DataSyncStatus[] getTaskStatus() {
        DataSyncStatus[] status = new DataSyncStatus[tasks.size()];
        for (int i = 0, size = tasks.size(); i < size; i++) {
            status[i] = tasks.get(i).getStatus();
        }
        return status;
    }

    /**
     * Hands out the subject itself, typed as an Observable.
     */
    public Observable<DataSyncEvent> getObservable() {
        return observer;
    }

}

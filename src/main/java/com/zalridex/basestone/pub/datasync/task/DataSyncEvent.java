/*
 * Carries one progress report: the group, its status, a count of changed rows and a message. When
 * no message is given, a fixed text is chosen by status. STATUS_ALL_STOPED has no such text, so
 * its message stays null. The task reference is package-private and is filled in by the task after
 * construction.
 */
package com.zalridex.basestone.pub.datasync.task;

public class DataSyncEvent {

    /**
     * Group name used for events that concern every task instead of one table.
     */
    public static final String GROUP_ALL = "all";

    private String group;
    private DataSyncStatus status;
    private int count;
    private String msg;

    /**
     * Stays null on events not built by a task, such as the group-wide stop event.
     */
    TableDataSyncTask task;

    /**
     * Uses a count of 0 and the default message for the status.
     */
    public DataSyncEvent(String group, DataSyncStatus status) {
        this(group, status, 0, null);
    }

    public DataSyncEvent(String group, DataSyncStatus status, int count, String msg) {
        this.group = group;
        this.status = status;
        this.count = count;
        if (msg != null) {
            this.msg = msg;
        } else {
            switch (status) {
                case STATUS_OK:
                    this.msg = "同步成功";
                    break;
                case STATUS_CHECKING:
                    this.msg = "正在检测数据";
                    break;
                case STATUS_FETCHING:
                    this.msg = "正在同步数据";
                    break;
                case STATUS_FAIL:
                    this.msg = "同步失败";
                    break;
            }
        }
    }

    public String getGroup() {
        return group;
    }

    public DataSyncStatus getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public String getMsg() {
        return msg;
    }

    public TableDataSyncTask getTask() {
        return task;
    }
}

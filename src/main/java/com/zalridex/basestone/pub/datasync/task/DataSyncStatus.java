/*
 * Sync states, each carrying an int code in the public status field.
 */
package com.zalridex.basestone.pub.datasync.task;

public enum DataSyncStatus {

    STATUS_OK(0), STATUS_CHECKING(0x0010), STATUS_FETCHING(0x0011), STATUS_FAIL(-1), STATUS_ALL_STOPED(0x1111);

    public final int status;

    DataSyncStatus(int status) {
        this.status = status;
    }

}

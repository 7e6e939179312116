package com.raizlabs.android.dbflow.structure.database.transaction;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for DBFlow's transaction and its builder in one: execute() runs the work inside one
 * SQLite transaction, on the caller's thread (DBFlow queues it on a thread of its own).
 */
public class Transaction {
    private final SQLiteDatabase database;
    private final FastStoreModelTransaction transaction;

    public Transaction(SQLiteDatabase database, FastStoreModelTransaction transaction) {
        this.database = database;
        this.transaction = transaction;
    }

    public Transaction build() {
        return this;
    }

    public void execute() {
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}

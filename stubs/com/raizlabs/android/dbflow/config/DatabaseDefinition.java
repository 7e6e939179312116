/*
 * Runs transactions on one SQLiteDatabase; beginTransactionAsync returns a Transaction, not
 * DBFlow's Transaction.Builder.
 */
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

/**
 * Stand-in for DBFlow's database definition: runs transactions on the database.
 */
public class DatabaseDefinition {
    private final SQLiteDatabase database;

    DatabaseDefinition(SQLiteDatabase database) {
        this.database = database;
    }

    public Transaction beginTransactionAsync(FastStoreModelTransaction transaction) {
        return new Transaction(database, transaction);
    }
}

/*
 * Saves each model singly through the adapter and ignores execute's database argument, where
 * DBFlow batches them with insertAll or updateAll on that database.
 */
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for DBFlow's batch insert or update of models, builder and transaction in one.
 */
public class FastStoreModelTransaction {
    private final ModelAdapter adapter;
    private final boolean insert;
    private final List<Object> models = new ArrayList<>();

    private FastStoreModelTransaction(ModelAdapter adapter, boolean insert) {
        this.adapter = adapter;
        this.insert = insert;
    }

    public static FastStoreModelTransaction insertBuilder(ModelAdapter adapter) {
        return new FastStoreModelTransaction(adapter, true);
    }

    public static FastStoreModelTransaction updateBuilder(ModelAdapter adapter) {
        return new FastStoreModelTransaction(adapter, false);
    }

    public FastStoreModelTransaction addAll(Collection<?> models) {
        this.models.addAll(models);
        return this;
    }

    public FastStoreModelTransaction build() {
        return this;
    }

    void execute(SQLiteDatabase database) {
        for (Object model : models) {
            if (insert) {
                adapter.insert(model);
            } else {
                adapter.update(model);
            }
        }
    }
}

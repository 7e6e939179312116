package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.zalridex.basestone.context.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DBFlow's FlowManager (DBFlow is not served): one SQLite database, named as the
 * library's constants name it, holding a table for each model class asked for. A model's table
 * is made from its fields, the first being the primary key (see ModelAdapter).
 */
public class FlowManager {
    private static SQLiteDatabase database;
    private static final Map<Class, ModelAdapter> adapters = new HashMap<>();

    public static synchronized void init(Context context) {
        adapters.clear();
        // DBFlow's own helper creates every table in onCreate; here ModelAdapter makes each table
        // when its model is first asked for.
        database = new SQLiteOpenHelper(context, AppConstants.DB_FILE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized ModelAdapter getModelAdapter(Class modelClass) {
        ModelAdapter adapter = adapters.get(modelClass);
        if (adapter == null) {
            adapter = new ModelAdapter(modelClass, database);
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }

    public static DatabaseDefinition getDatabaseForTable(Class modelClass) {
        return new DatabaseDefinition(getModelAdapter(modelClass).getDatabase());
    }
}

/*
 * Unlike DBFlow, query() ignores any where() condition and returns every row, and execute() needs
 * where() first, while DBFlow's delete without a condition clears the table.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Stand-in for DBFlow's query language, for the two statements the library runs:
 * select(columns).from(model).query() and delete().from(model).where(condition).execute().
 */
public class SQLite {
    private final Property[] columns;
    private ModelAdapter adapter;
    private Operator condition;

    private SQLite(Property[] columns) {
        this.columns = columns;
    }

    public static SQLite select(Property... columns) {
        return new SQLite(columns);
    }

    public static SQLite delete() {
        return new SQLite(null);
    }

    public SQLite from(Class modelClass) {
        this.adapter = FlowManager.getModelAdapter(modelClass);
        return this;
    }

    public SQLite where(Operator condition) {
        this.condition = condition;
        return this;
    }

    public FlowCursor query() {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = "`" + columns[i].getName() + "`";
        }
        return new FlowCursor(adapter.getDatabase().query(adapter.getTableName(), names, null, null, null, null, null));
    }

    public void execute() {
        adapter.getDatabase().delete(adapter.getTableName(), condition.sql(), condition.args);
    }
}

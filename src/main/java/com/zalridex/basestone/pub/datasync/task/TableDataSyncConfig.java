/*
 * Immutable description of one syncable table: its name, model class, primary key property and
 * feature property. When no feature property is passed, the model adapter's property named
 * "FEATURE" is used.
 */
package com.zalridex.basestone.pub.datasync.task;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class TableDataSyncConfig {
    public final String tableName;
    public final Class dataClass;
    public final Property primary;
    public final Property feature;

    public TableDataSyncConfig(Class dataClass, Property primary) {
        this(dataClass, primary, null);
    }

    public TableDataSyncConfig(Class dataClass, Property primary, Property feature) {
        ModelAdapter modelAdapter = FlowManager.getModelAdapter(dataClass);
        String fullTableName = modelAdapter.getTableName();
        // Drops the first and last characters of the adapter's table name. The result is the group
        // key used for events, registration and requests.
        this.tableName = fullTableName.substring(1, fullTableName.length() - 1);
        this.dataClass = dataClass;
        this.primary = primary;
        this.feature = feature != null ? feature : modelAdapter.getProperty("FEATURE");
    }
}

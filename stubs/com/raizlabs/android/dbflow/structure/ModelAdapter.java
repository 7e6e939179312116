package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the model adapter DBFlow generates: the table is named after the model class and
 * has a column for each of its instance fields, the first one being the primary key. Values are
 * bound as parameters.
 */
public class ModelAdapter {
    private final SQLiteDatabase database;
    private final String tableName;
    private final List<Field> fields = new ArrayList<>();

    public ModelAdapter(Class modelClass, SQLiteDatabase database) {
        this.database = database;
        this.tableName = "`" + modelClass.getSimpleName() + "`";
        StringBuilder columns = new StringBuilder();
        for (Field field : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Class type = field.getType();
            String sqlType = type == int.class || type == long.class || type == boolean.class ? "INTEGER"
                    : type == float.class || type == double.class ? "REAL" : "TEXT";
            // DBFlow takes columns from annotated fields and the key from @PrimaryKey; here every
            // instance field is a column and the first one reflection gives is the key.
            columns.append(fields.isEmpty() ? "" : ", ").append('`').append(field.getName()).append("` ").append(sqlType)
                    .append(fields.isEmpty() ? " PRIMARY KEY" : "");
            fields.add(field);
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ")");
    }

    /**
     * The name DBFlow gives, quoted.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * The column of that name, in any letter case; null when there is none.
     */
    public Property getProperty(String columnName) {
        // DBFlow's generated adapter throws IllegalArgumentException for an unknown column instead
        // of returning null as here.
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase(columnName)) {
                return new Property(field.getName());
            }
        }
        return null;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void insert(Object model) {
        database.insertOrThrow(tableName, null, values(model));
    }

    public void update(Object model) {
        Field primary = fields.get(0);
        database.update(tableName, values(model), "`" + primary.getName() + "` = ?",
                new String[]{String.valueOf(read(primary, model))});
    }

    private ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = read(field, model);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    private Object read(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Builds only IN clauses, and each value is bound as its String.valueOf text.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;

/**
 * Stand-in for DBFlow's IN condition: the column and its values, bound as parameters.
 */
public class Operator {
    final String column;
    final String[] args;

    public Operator(String column, Collection<?> values) {
        this.column = column;
        this.args = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            args[i++] = String.valueOf(value);
        }
    }

    String sql() {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return "`" + column + "` IN (" + marks + ")";
    }
}

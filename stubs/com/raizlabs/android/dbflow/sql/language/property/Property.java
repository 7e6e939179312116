/*
 * Just a column name, with no table qualifier.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

/**
 * Stand-in for DBFlow's column property: a column name.
 */
public class Property {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Operator in(Collection<?> values) {
        return new Operator(name, values);
    }
}

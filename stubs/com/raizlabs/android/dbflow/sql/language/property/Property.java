// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.property.Property: a table column that builds
// conditions with its value as a '?' parameter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    private final String column;

    /**
     * The table argument is ignored here, unlike DBFlow, whose Property keeps it.
     */
    public Property(Class<?> table, String columnName) {
        column = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return column;
    }

    public Operator eq(T value) {
        return new Operator(column, "=", value);
    }

    public Operator lessThan(T value) {
        return new Operator(column, "<", value);
    }

    public Operator greaterThan(T value) {
        return new Operator(column, ">", value);
    }

    public Operator like(String pattern) {
        return new Operator(column, " LIKE ", pattern);
    }
}

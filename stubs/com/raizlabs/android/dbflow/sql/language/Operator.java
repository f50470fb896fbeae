// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Operator: `column` op ?, value bound as parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object value;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column).append(operation);
        if (value == null) {
            // A null value cannot be bound as query text; written as NULL it matches no row (and sets NULL in SET).
            sql.append("NULL");
        } else {
            sql.append('?');
            args.add(value);
        }
    }
}

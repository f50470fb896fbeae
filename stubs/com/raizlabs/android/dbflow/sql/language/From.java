// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.From/Where: one chain for SELECT, DELETE and
// UPDATE. Conditions are ANDed; every value goes in as a '?' parameter; ORDER BY is always written before LIMIT and OFFSET,
// whatever order the calls came in. Rows are loaded through the table adapter's loadFromCursor.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final ModelAdapter<T> adapter;
    private final String head;
    private final SQLOperator[] assignments;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    private int limit = -1;
    private int offset = 0;

    From(Class<T> table, String head, SQLOperator[] assignments) {
        this.adapter = FlowManager.getModelAdapter(table);
        this.head = head;
        this.assignments = assignments;
    }

    /**
     * DBFlow's From.where returns a separate Where object; here the same From carries on, so where
     * and and add to one condition list.
     */
    public From<T> where(SQLOperator... conditions) {
        for (SQLOperator condition : conditions) {
            this.conditions.add(condition);
        }
        return this;
    }

    public From<T> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    public From<T> orderBy(IProperty property, boolean ascending) {
        orders.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public From<T> limit(int count) {
        limit = count;
        return this;
    }

    public From<T> offset(int count) {
        offset = count;
        return this;
    }

    private String toSql(List<Object> args) {
        StringBuilder sql = new StringBuilder(head).append(adapter.getTableName());
        for (int i = 0; i < assignments.length; i++) {
            sql.append(i == 0 ? " SET " : ",");
            assignments[i].appendConditionToQuery(sql, args);
        }
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(sql, args);
        }
        for (int i = 0; i < orders.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ",").append(orders.get(i));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ?");
            args.add(limit);
        }
        if (offset > 0) {
            sql.append(" OFFSET ?");
            args.add(offset);
        }
        return sql.toString();
    }

    private FlowCursor cursor(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = toSql(args);
        return wrapper.rawQuery(sql, args.toArray());
    }

    /** Never null: no match gives an empty list. */
    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        FlowCursor cursor = cursor(adapter.getDatabaseDefinition().getWritableDatabase());
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        limit = 1;
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    /** For a selectCountOf() chain: true when the count is above 0. */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = cursor(wrapper);
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Runs a DELETE or UPDATE chain. */
    public void execute() {
        List<Object> args = new ArrayList<>();
        String sql = toSql(args);
        adapter.getDatabaseDefinition().getWritableDatabase().execSQL(sql, args.toArray());
    }

    /**
     * In DBFlow query() returns a FlowCursor; this stub returns nothing and runs the chain through
     * execute, as for a DELETE or UPDATE.
     */
    public void query() {
        execute();
    }
}

// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Insert: INSERT INTO `table` VALUES (?,...),
// one bound parameter per value, in column order.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class Insert<T> {
    private final Class<T> table;
    private Object[] values = new Object[0];

    Insert(Class<T> table) {
        this.table = table;
    }

    public Insert<T> values(Object... values) {
        this.values = values;
        return this;
    }

    public void execute() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(adapter.getTableName()).append(" VALUES (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        // Values are bound as parameters here, but DBFlow's Insert writes them into the SQL text
        // as escaped literals.
        adapter.getDatabaseDefinition().getWritableDatabase().execSQL(sql.append(')').toString(), values);
    }
}

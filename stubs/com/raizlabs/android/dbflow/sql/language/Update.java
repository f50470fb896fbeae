// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Update: UPDATE `table` SET `col`=?,...
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {
    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    public From<T> set(SQLOperator... assignments) {
        return new From<>(table, "UPDATE ", assignments);
    }
}

// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Delete.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, "DELETE FROM ", new SQLOperator[0]);
    }
}

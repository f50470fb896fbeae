// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.Select (SELECT * or SELECT COUNT(*)).
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    private final String head;

    Select(String head) {
        this.head = head;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, head, new SQLOperator[0]);
    }
}

// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.structure.database.DatabaseWrapper over an open SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public DatabaseStatement compileStatement(String sql) {
        return new DatabaseStatement(database.compileStatement(sql));
    }

    /** Runs a SELECT; each value is bound as a '?' parameter in its text form. */
    public FlowCursor rawQuery(String sql, Object[] args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return new FlowCursor(database.rawQuery(sql, selectionArgs));
    }

    /** Runs an UPDATE, DELETE or INSERT with the values bound as '?' parameters. */
    public void execSQL(String sql, Object[] args) {
        database.execSQL(sql, args);
    }
}

/*
 * Declares the DBFlow database, named by NAME, at schema VERSION, with backups enabled.
 */
package com.gz.lian.db;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION,backupEnabled = true)
public final class AppDatabase {

    public static final String NAME = "db_lian";

    public static final int VERSION = 1;
}

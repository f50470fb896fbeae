// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.config.FlowManager. No GeneratedDatabaseHolder exists in the
// tree, so init registers the checked-in AppDatabasedb_lian_Database itself and opens its SQLite database.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static DatabaseHolder holder = new DatabaseHolder();

    public static void init(FlowConfig config) {
        // A later init (a new Application) replaces the earlier registration.
        DatabaseHolder newHolder = new DatabaseHolder();
        new AppDatabasedb_lian_Database(newHolder).open(config.context);
        holder = newHolder;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) holder.modelAdapters.get(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No table for " + table.getName() + "; was FlowManager.init called?");
        }
        return adapter;
    }
}

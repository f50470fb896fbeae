/*
 * Static DBFlow access to stored users: fetch one by id, list all, and insert through the model
 * adapter.
 */
package com.gz.lian.db.impl;

import com.gz.lian.mode.User;
import com.gz.lian.mode.User_Table;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class UserImpl {

    public static User getUser(long id) {
        return SQLite.select().from(User.class).where(User_Table.id.eq(id)).querySingle();
    }

    public static List<User> queryUsers() {
        return SQLite.select().from(User.class).queryList();
    }

    public static void saveUser(User user) {
        // Calls the adapter's insert directly rather than save(), so it issues an INSERT.
        FlowManager.getModelAdapter(User.class).insert(user);
    }
}

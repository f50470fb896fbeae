/*
 * Static lookups on stored login accounts, either by phone or by latest time, plus a delete of
 * every row.
 */
package com.gz.lian.db.impl;

import com.gz.lian.mode.LoginAccount;
import com.gz.lian.mode.LoginAccount_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class LoginAccountImpl {

    public static LoginAccount getAccount(String phone) {
        return SQLite.select().from(LoginAccount.class).where(LoginAccount_Table.phone.eq(phone)).querySingle();
    }

    public static LoginAccount getLoginedAccount() {
        // Sorting by time, largest first, makes querySingle return the account with the largest
        // time.
        return SQLite.select().from(LoginAccount.class).orderBy(LoginAccount_Table.time, false).querySingle();
    }

    public static void clean() {
        SQLite.delete().from(LoginAccount.class).query();
    }
}

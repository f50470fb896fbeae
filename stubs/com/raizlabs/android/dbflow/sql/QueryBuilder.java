// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.QueryBuilder (only the quoting helper the adapters use).
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** Wraps a name in backticks unless it already is: rank and `rank` both give `rank`. */
    public static String quoteIfNeeded(String name) {
        if (name.startsWith("`") && name.endsWith("`") && name.length() > 1) {
            return name;
        }
        return "`" + name + "`";
    }
}

// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.SQLOperator: a condition (or SET assignment)
// that writes its SQL and collects its bound values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}

// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.sql.language.property.IProperty: a column usable in ORDER BY.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /** The quoted column name, e.g. `id`. */
    String getQuery();
}

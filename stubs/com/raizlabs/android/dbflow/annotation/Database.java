// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.annotation.Database (marker only; the checked-in
// AppDatabasedb_lian_Database carries the values that are used).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();

    boolean backupEnabled() default false;
}

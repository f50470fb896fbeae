// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.annotation.PrimaryKey (marker only; no processor runs).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface PrimaryKey {
    boolean autoincrement() default false;
}

// Stand-in for DBFlow 4.x com.raizlabs.android.dbflow.annotation.Table (marker only; tables come from the checked-in *_Table adapters).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();
}

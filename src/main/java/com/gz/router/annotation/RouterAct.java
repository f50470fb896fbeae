/*
 * Marks classes for which the processor generates a Router navigation method.
 */
package com.gz.router.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RouterAct {
}

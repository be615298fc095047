/*
 * Marker annotation for methods, with RUNTIME retention so reflection can detect it.
 */
package com.eltelor.core.api.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamicUrls {
}

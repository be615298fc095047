/*
 * Method annotation kept at run time and carrying one string, so it can be read by reflection.
 */
package com.eltelor.dynamicform.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiNameTarget {
    String value();
}

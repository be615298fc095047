/*
 * Runtime-retained method annotation carrying one required name string, so reflection can read it
 * while the app runs.
 */
package com.eltelor.products.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RepoGetter {
    public String name();
}

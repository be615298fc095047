/*
 * Method annotation kept at runtime, so reflection can read its required string value.
 */
package com.eltelor.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RepoGet
{
    String value();
}

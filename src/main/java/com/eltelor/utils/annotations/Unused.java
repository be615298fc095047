/*
 * Method annotation kept at runtime, carrying an optional reason string that callers may leave
 * out.
 */
package com.eltelor.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Unused
{
    String reason() default "";
}

package com.eltelor.contracts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the app's class that holds the API base URLs (baseUrl, votingBaseUrl, ...) and
 * REAUTH_RESTRICTED_URL; ApiCore reads them from it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IBaseAPIContract {
}

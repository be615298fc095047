/*
 * Constant key names for confirmation details and for the recursive and non-recursive field
 * groups.
 */
package com.eltelor.core.models.devents;

public class DEventsConfirm {

    public static final String CONFIRM_DETAILS_KEY = "confirmDetails";
    public static final String  NON_RECURRING_KEY = "nonRecursiveFields";
    public static final String RECURSIVE_FIELDS_KEY = "recursiveFields";
}

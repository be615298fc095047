/*
 * Shared string constants; readers must match the values exactly as spelled.
 */
package com.eltelor.utils;

public class ValueUtils {
    public static final String INTENT_MESSAGE = "INENT_MESSAGE";
    public static final String INTENT_BUNDLE = "INENT_BUNDLE";
    public static final String INTENT_SUCCESS = "INENT_SUCCESS";
}

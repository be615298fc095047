package com.eltelor.utils;

import java.util.HashMap;

/**
 * Predicate over one code/name entry of an asset list.
 */
public interface HashChecker {
    boolean check(HashMap<String, String> item);
}

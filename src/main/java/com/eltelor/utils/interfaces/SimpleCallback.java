package com.eltelor.utils.interfaces;

/**
 * Callback without arguments.
 */
public interface SimpleCallback {
    void call();
}

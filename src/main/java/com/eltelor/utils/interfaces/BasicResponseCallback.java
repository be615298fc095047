package com.eltelor.utils.interfaces;

/**
 * Yes/no outcome without a value (permission granted, password accepted, ...).
 */
public interface BasicResponseCallback {
    void onSuccess();

    void onFailure();
}

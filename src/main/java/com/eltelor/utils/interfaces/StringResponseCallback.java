package com.eltelor.utils.interfaces;

/**
 * Outcome carrying a text: the entered value on success, the reason on failure.
 */
public interface StringResponseCallback {
    void onSuccess(String response);

    void onFailure(String message);
}

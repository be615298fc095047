/*
 * Callback for marking a request, given by its id, as busy or free.
 */
package com.eltelor.utils.ui;

public interface ProgressTrigger {

    void setBusy(String requestId, boolean busy);
}

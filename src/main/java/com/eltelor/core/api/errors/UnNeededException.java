/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.eltelor.core.api.errors;

public class UnNeededException extends Exception {

    public UnNeededException(String message){
        super(message);
    }
}

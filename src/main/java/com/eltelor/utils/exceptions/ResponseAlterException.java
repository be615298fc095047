package com.eltelor.utils.exceptions;

/**
 * A response that arrived but says something other than the caller asked for (e.g. a changed
 * rate); code tells which case, message is the server's text.
 */
public class ResponseAlterException extends Exception {
    public final int code;

    public ResponseAlterException(int code, String message) {
        super(message);
        this.code = code;
    }
}

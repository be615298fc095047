package com.eltelor.products.fragments.internet.models;

/**
 * The envelope of an internet lookup answer as InternetRepository reads it: only status and
 * message decide success.
 */
public class ShikharNetPackage {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

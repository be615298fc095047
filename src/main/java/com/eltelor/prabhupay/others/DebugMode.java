/*
 * Offers logging-shaped methods taking a tag and message; each only swaps an empty tag for
 * "DebugMode" and writes nothing, and a null tag makes equals throw NullPointerException.
 */
package com.eltelor.prabhupay.others;

public class DebugMode {

    public DebugMode() {
    }

    public DebugMode(String tag, String msg, String msgType) {

        if (tag.equals("")) {
            tag = "DebugMode";
        }

    }

    public void showLog(String tag, String msg, String msgType) {
        if (tag.equals("")) {
            tag = "DebugMode";
        }
    }

    public void showLog(String tag, String msg) {
        if (tag.equals("")) {
            tag = "DebugMode";
        }
    }
    public static void log(String tag, String msg) {
        if (tag.equals("")) {
            tag = "DebugMode";
        }
    }

    public void print(String msg) {
    }

    public void print(int msg) {
    }
}

package com.eltelor.offline.constant;

/*
 *   This class is for product information intent
 */
public class OfflineConstant {
    /**
     * These are the intent extra keys that OfflineRecyclerAdapter writes for the request form.
     */
    public static final String SERVICE = "service";
    public static final String OP_CODE = "opCode";
}

/*
 * Status strings, a mutable static CODE, and a checked exception for an insufficient balance.
 */
package com.eltelor.utils;

public class Transaction {

    public static final String PENDING = "pending";
    public static final String INSUFFICIENT_BALANCE = "insufficient_balance";
    public static final String TIMEOUT = "timeout";
    public static String CODE = "";

    public static class BalanceInsufficientException extends Exception {}
}

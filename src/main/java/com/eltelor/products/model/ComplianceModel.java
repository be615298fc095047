/*
 * Plain data holder of five public strings: per-day, per-month and per-transaction values, remarks
 * and transaction type.
 */
package com.eltelor.products.model;

public class ComplianceModel {
    public String perDay;
    public String perMonth;
    public String perTxn;
    public String remarks;
    public String transactionType;
}

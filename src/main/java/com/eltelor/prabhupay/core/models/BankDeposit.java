/*
 * Holds the fields of a bank deposit request; every value, the amount and service charge included,
 * is kept as a String and is not checked.
 */
package com.eltelor.prabhupay.core.models;

public class BankDeposit {

    public static class InitiateTransactionRequest{
        public String  serviceCharge;
        public String  accountName;
        public String  customerId;
        public String  accountNumber;
        public String  amount;
        public String  message;
        public String  remarks;
        public String  bankCode;
        public String  bankName;

    }
}

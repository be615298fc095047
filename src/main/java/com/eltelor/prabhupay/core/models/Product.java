/*
 * Describes one service with its provider, operator code and bill payment type, all as Strings.
 */
package com.eltelor.prabhupay.core.models;

public class Product{
    public String  id;
    public String  serviceProvider;
    public String  serviceName;
    public String rewardMessage;
    public String operatorCode;
    public String billPaymentType;
    public String  remarks;
}

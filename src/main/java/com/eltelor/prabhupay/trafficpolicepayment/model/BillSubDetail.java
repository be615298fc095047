/*
 * Holds one detail row of a bill item; with no @SerializedName annotations, Gson matches JSON keys
 * to these exact field names.
 */
package com.eltelor.prabhupay.trafficpolicepayment.model;

public class BillSubDetail {
    private String property;
    private String taxRateCategory;
    private String fiscalYear;
    private String kittaNo;
    private String area;
    private double depreciation;
    private double ratePerUnit;
    private double value;
    private double rate;
    private double tax;
    private double rebate;
    private String totalDisplayLandArea;
}

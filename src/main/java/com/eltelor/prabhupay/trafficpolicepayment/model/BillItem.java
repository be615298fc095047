/*
 * Holds one bill line as a Gson-mapped object. Every field carries a @SerializedName key, so Gson
 * fills a JSON object with those keys through the no-argument constructor, and the
 * eighteen-argument constructor lets code build one directly. The nested taxDetailList holds the
 * BillSubDetail rows for the same item. The getters and setters read and write fields with no
 * checks or derived values. toString prints every field, including the list.
 */
package com.eltelor.prabhupay.trafficpolicepayment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BillItem {
    /**
     * The JSON key is billItemId while the Java field and its accessors use id, so renaming either
     * side changes what Gson reads and writes.
     */
    @SerializedName("billItemId")
    private String id;
    /**
     * Primitive numeric fields keep 0 or 0.0 when their key is absent from the JSON, so a missing
     * value cannot be told apart from a real zero.
     */
    @SerializedName("taxModuleId")
    private int taxModuleId;
    @SerializedName("taxModule")
    private String taxModule;
    @SerializedName("fiscalYear")
    private String fiscalYear;
    @SerializedName("month")
    private String month;
    @SerializedName("description")
    private String description;
    @SerializedName("subDescription")
    private String subDescription;
    /**
     * Values are held as double, so arithmetic on them follows binary floating point; 0.1 + 0.2,
     * for instance, yields 0.30000000000000004.
     */
    @SerializedName("totalLandValue")
    private double totalLandValue;
    @SerializedName("totalBuildingValue")
    private double totalBuildingValue;
    @SerializedName("propertyValue")
    private double propertyValue;
    @SerializedName("depreciation")
    private double depreciation;
    @SerializedName("tax")
    private double tax;
    @SerializedName("discount")
    private double discount;
    @SerializedName("fine")
    private double fine;
    @SerializedName("narration")
    private String narration;
    @SerializedName("taxPaidEarlier")
    private double taxPaidEarlier;
    @SerializedName("propertyId")
    private int propertyId;
    /**
     * Stays null when the JSON omits the key. The list is stored by reference, here and in the
     * setter, so changes made through the returned list show in this item.
     */
    @SerializedName("taxDetailList")
    private List<BillSubDetail> taxDetailList;

    /**
     * Gson uses this constructor before filling fields from JSON keys, so every field starts at
     * null, 0 or 0.0.
     */
    public BillItem() {
    }

    /**
     * Copies each argument into the field of the same name. Many parameters share the type double
     * or String, so swapped arguments still compile.
     */
    public BillItem(String id, int taxModuleId, String taxModule, String fiscalYear, String month, String description, String subDescription, double totalLandValue, double totalBuildingValue, double propertyValue, double depreciation, double tax, double discount, double fine, String narration, double taxPaidEarlier, int propertyId, List<BillSubDetail> taxDetailList) {
        this.id = id;
        this.taxModuleId = taxModuleId;
        this.taxModule = taxModule;
        this.fiscalYear = fiscalYear;
        this.month = month;
        this.description = description;
        this.subDescription = subDescription;
        this.totalLandValue = totalLandValue;
        this.totalBuildingValue = totalBuildingValue;
        this.propertyValue = propertyValue;
        this.depreciation = depreciation;
        this.tax = tax;
        this.discount = discount;
        this.fine = fine;
        this.narration = narration;
        this.taxPaidEarlier = taxPaidEarlier;
        this.propertyId = propertyId;
        this.taxDetailList = taxDetailList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTaxModuleId() {
        return taxModuleId;
    }

    public void setTaxModuleId(int taxModuleId) {
        this.taxModuleId = taxModuleId;
    }

    public String getTaxModule() {
        return taxModule;
    }

    public void setTaxModule(String taxModule) {
        this.taxModule = taxModule;
    }

    public String getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(String fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

    public double getTotalLandValue() {
        return totalLandValue;
    }

    public void setTotalLandValue(double totalLandValue) {
        this.totalLandValue = totalLandValue;
    }

    public double getTotalBuildingValue() {
        return totalBuildingValue;
    }

    public void setTotalBuildingValue(double totalBuildingValue) {
        this.totalBuildingValue = totalBuildingValue;
    }

    public double getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(double propertyValue) {
        this.propertyValue = propertyValue;
    }

    public double getDepreciation() {
        return depreciation;
    }

    public void setDepreciation(double depreciation) {
        this.depreciation = depreciation;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getFine() {
        return fine;
    }

    public void setFine(double fine) {
        this.fine = fine;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public double getTaxPaidEarlier() {
        return taxPaidEarlier;
    }

    public void setTaxPaidEarlier(double taxPaidEarlier) {
        this.taxPaidEarlier = taxPaidEarlier;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public List<BillSubDetail> getTaxDetailList() {
        return taxDetailList;
    }

    public void setTaxDetailList(List<BillSubDetail> taxDetailList) {
        this.taxDetailList = taxDetailList;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are printed bare, so a null string
        // prints as 'null'. The list prints through List.toString; BillSubDetail defines no
        // toString, so each row prints as its class name and hash code.
        return "BillItem{" +
                "id='" + id + '\'' +
                ", taxModuleId=" + taxModuleId +
                ", taxModule='" + taxModule + '\'' +
                ", fiscalYear='" + fiscalYear + '\'' +
                ", month='" + month + '\'' +
                ", description='" + description + '\'' +
                ", subDescription='" + subDescription + '\'' +
                ", totalLandValue=" + totalLandValue +
                ", totalBuildingValue=" + totalBuildingValue +
                ", propertyValue=" + propertyValue +
                ", depreciation=" + depreciation +
                ", tax=" + tax +
                ", discount=" + discount +
                ", fine=" + fine +
                ", narration='" + narration + '\'' +
                ", taxPaidEarlier=" + taxPaidEarlier +
                ", propertyId=" + propertyId +
                ", taxDetailList=" + taxDetailList +
                '}';
    }
}

/*
 * Holds the details of an offer plan: its type, the service medium, and activation and expiry
 * dates kept as text. It is a plain mutable value with getters, setters and a toString listing all
 * four fields.
 */
package com.eltelor.products.fragments.internet.subisu;

public class OfferPlanDetail {
    private String planType;
    private String serviceMedia;
    /**
     * Dates stay as unparsed strings; no format is checked or converted here.
     */
    private String activationDateString;
    private String expiryDateString;

    /**
     * All four parameters are strings, so passing them in the wrong order still compiles; callers
     * must keep the order plan type, medium, activation date, expiry date.
     */
    public OfferPlanDetail(String planType, String serviceMedia,
                           String activationDateString, String expiryDateString) {
        this.planType = planType;
        this.serviceMedia = serviceMedia;
        this.activationDateString = activationDateString;
        this.expiryDateString = expiryDateString;
    }

    public String getServiceMedia() {
        return serviceMedia;
    }

    public void setServiceMedia(String serviceMedia) {
        this.serviceMedia = serviceMedia;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getExpiryDateString() {
        return expiryDateString;
    }

    public void setExpiryDateString(String expiryDateString) {
        this.expiryDateString = expiryDateString;
    }

    public String getActivationDateString() {
        return activationDateString;
    }

    public void setActivationDateString(String activationDateString) {
        this.activationDateString = activationDateString;
    }

    @Override
    public String toString() {
        return "OfferPlanDetail{" +
                "planType='" + planType + '\'' +
                ", serviceMedia='" + serviceMedia + '\'' +
                ", activationDateString='" + activationDateString + '\'' +
                ", expiryDateString='" + expiryDateString + '\'' +
                '}';
    }
}

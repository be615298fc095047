/*
 * Holds one offer package: amount, validity, name and id as strings plus its plan details, all set
 * once in the constructor; only the id and the plan details are read back through getters.
 */
package com.eltelor.products.fragments.internet.subisu;

import java.util.List;

/**
 * One Subisu offer package (data.offerPackage[] of the account lookup) with its plan details.
 */
public class OfferPackage {
    private String amount;
    private String validity;
    private String offerName;
    private String offerId;
    /**
     * Kept as passed in, so getOfferPlanDetails returns the caller's own list.
     */
    private List<OfferPlanDetail> offerPlanDetails;

    public OfferPackage(String amount, String validity, String offerName, String offerId,
                        List<OfferPlanDetail> offerPlanDetails) {
        this.amount = amount;
        this.validity = validity;
        this.offerName = offerName;
        this.offerId = offerId;
        this.offerPlanDetails = offerPlanDetails;
    }

    public String getOfferId() {
        return offerId;
    }

    public List<OfferPlanDetail> getOfferPlanDetails() {
        return offerPlanDetails;
    }
}

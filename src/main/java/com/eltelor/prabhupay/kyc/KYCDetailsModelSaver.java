/*
 * Declares methods to store a KycDetails model and read it back.
 */
package com.eltelor.prabhupay.kyc;

import com.eltelor.prabhupay.kyc.models.KycDetails;

public interface KYCDetailsModelSaver {
    public void saveModel(KycDetails kycDetails);
    public KycDetails getModel();
}

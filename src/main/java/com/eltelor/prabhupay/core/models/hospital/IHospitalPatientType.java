/*
 * Holds one patient type and maps patient types to dropdown entries.
 */
package com.eltelor.prabhupay.core.models.hospital;

import com.eltelor.utils.customviews.DropdownSelectView;

import java.util.ArrayList;
import java.util.List;

public class IHospitalPatientType {
    public String intpatientTypeId;
    public String strPatientType;

    @Override
    public String toString() {
        return strPatientType;
    }

    /**
     * Each item becomes a NameValue of strPatientType and intpatientTypeId, in input order; an
     * item with null fields passes those nulls through unchanged.
     */
    public static List<DropdownSelectView.NameValue> mapModelToNameValue(List<IHospitalPatientType> data) {
        List<DropdownSelectView.NameValue> list = new ArrayList<>();
        for (IHospitalPatientType d : data) {
            list.add(new DropdownSelectView.NameValue(d.strPatientType, d.intpatientTypeId));
        }
        return list;
    }
}

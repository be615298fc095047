/*
 * Holds one billing mode option and turns a list of such options into dropdown entries.
 */
package com.eltelor.prabhupay.core.models.hospital;

import com.eltelor.utils.customviews.DropdownSelectView;

import java.util.ArrayList;
import java.util.List;

public class IHospitalBillingMode {
    public String intBillingModeId;
    public String strBillingMode;

    @Override
    public String toString() {
        return strBillingMode;
    }
    /**
     * Builds a new list in input order, pairing strBillingMode as the name with intBillingModeId
     * as the value; an empty input gives an empty result.
     */
    public static List<DropdownSelectView.NameValue> mapModelToNameValue(List<IHospitalBillingMode> data) {
        List<DropdownSelectView.NameValue> list = new ArrayList<>();
        for (IHospitalBillingMode d : data) {
            list.add(new DropdownSelectView.NameValue(d.strBillingMode, d.intBillingModeId));
        }
        return list;
    }
}

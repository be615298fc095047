/*
 * Holds one department and maps departments to dropdown entries.
 */
package com.eltelor.prabhupay.core.models.hospital;

import com.eltelor.utils.customviews.DropdownSelectView;

import java.util.ArrayList;
import java.util.List;

public class IHospitalDepartment{
    public String id;
    public String strDepartment;

    /**
     * Returning the name lets any view that renders items through toString show the department
     * directly.
     */
    @Override
    public String toString() {
        return strDepartment;
    }

    /**
     * Pairs strDepartment with id for each item, keeping input order; a null list throws
     * NullPointerException at the loop.
     */
    public static List<DropdownSelectView.NameValue> mapModelToNameValue(List<IHospitalDepartment> data) {
        List<DropdownSelectView.NameValue> list = new ArrayList<>();
        for (IHospitalDepartment d : data) {
            list.add(new DropdownSelectView.NameValue(d.strDepartment, d.id));
        }
        return list;
    }
}

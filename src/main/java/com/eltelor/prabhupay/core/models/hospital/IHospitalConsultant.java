/*
 * Holds one consultant with booking and registration quotas, days and end time, and maps
 * consultants to dropdown entries.
 */
package com.eltelor.prabhupay.core.models.hospital;

import com.eltelor.utils.customviews.DropdownSelectView;

import java.util.ArrayList;
import java.util.List;

public class IHospitalConsultant {
    public String id;
    public String consultantId;
    public String strDoctorName;
    public String bookingQuota;
    public String regQuota;
    public String bookingDays;
    public String regDay;
    public String regEndTime;
    public String planType;


    @Override
    public String toString() {
        return strDoctorName;
    }

    /**
     * The dropdown value is consultantId, not id; e.g. a consultant with id "7" and consultantId
     * "C12" maps to the name strDoctorName and the value "C12". The output keeps input order.
     */
    public static List<DropdownSelectView.NameValue> mapModelToNameValue(List<IHospitalConsultant> data) {
        List<DropdownSelectView.NameValue> list = new ArrayList<>();
        for (IHospitalConsultant d : data) {
            list.add(new DropdownSelectView.NameValue(d.strDoctorName, d.consultantId));
        }
        return list;
    }
}

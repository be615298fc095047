/*
 * Finds an item by its display name in arrays of local bodies, ticket types or districts, with one
 * overload for each type.
 */
package com.eltelor.prabhupay.hospital.newone;

import com.eltelor.prabhupay.hospital.newone.model.HospitalDistrict;
import com.eltelor.prabhupay.hospital.newone.model.HospitalLocalBody;
import com.eltelor.prabhupay.hospital.newone.model.HospitalTicketType;

public class HospitalUtils {

    /**
     * Scans in order and stops at the first exact, case-sensitive name match, returning a new
     * object built from its id and name. Null comes back when nothing matches, including for an
     * empty array. A null name throws NullPointerException at equals.
     */
    public HospitalLocalBody getSelectedObject(HospitalLocalBody[] localBodies, String name) {

        HospitalLocalBody nameCode = null;
        for (HospitalLocalBody nameCodeObject : localBodies) {
            if (name.equals(nameCodeObject.getName())) {
                nameCode = new HospitalLocalBody(nameCodeObject.getId(), nameCodeObject.getName());
                break;
            }
        }
        return nameCode;
    }

    public HospitalTicketType getSelectedObject(HospitalTicketType[] ticketTypes, String name) {

        HospitalTicketType nameCode = null;
        for (HospitalTicketType nameCodeObject : ticketTypes) {
            if (name.equals(nameCodeObject.getName())) {
                // Ticket types also copy both rates, so the result carries the new and old patient
                // rates of the match.
                nameCode = new HospitalTicketType(nameCodeObject.getId(), nameCodeObject.getName(),
                        nameCodeObject.getNewPatientRate(), nameCodeObject.getOldPatientRate());
                break;
            }
        }
        return nameCode;
    }

    public HospitalDistrict getSelectedObject(HospitalDistrict[] districts, String name) {

        HospitalDistrict nameCode = null;
        for (HospitalDistrict nameCodeObject : districts) {
            if (name.equals(nameCodeObject.getName())) {
                nameCode = new HospitalDistrict(nameCodeObject.getId(), nameCodeObject.getName());
                break;
            }
        }
        return nameCode;
    }
}

/*
 * Plain data holder for one payment entry: operator, bill type, label and its list of Fields, plus
 * a Reminder type.
 */
package com.eltelor.prabhupay.core.models.mypayment;

import java.util.List;

public class MyPaymentsM {
    public String id, operatorId, operatorName, billPaymentType;
    public List<Fields> fields;
    public String label;
    public class Reminder{
        public String reminderType, hasReminder, startingDate;
    }

}

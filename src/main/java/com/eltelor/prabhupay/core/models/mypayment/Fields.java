/*
 * Plain data holder for one field of a payment entry: id, name, value and icon.
 */
package com.eltelor.prabhupay.core.models.mypayment;

public class Fields {
    public String fieldId;
    public String fieldName;
    public String fieldValue;
    public String fieldIcon;

}

/*
 * Plain data holder for one extra input field: name, type, validation, required flag, length
 * limit, position and options.
 */
package com.eltelor.prabhupay.event.models;

import java.util.List;

public class IExtraField {
    public String FieldName;
    public String FieldType;
    public String validation;
    public boolean IsRequired;
    public int MaxLength;
    public int FieldIndex;
    public List<String> Options;
}

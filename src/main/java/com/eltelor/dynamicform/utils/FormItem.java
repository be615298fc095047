/*
 * Pairs a generated view with its field name, type string, validations and restrictions, and reads
 * or checks the user's input. Both value and validate switch on the type. Only TYPE_EDIT_TEXT
 * items read text from the view; other types give an empty string and count as valid.
 */
package com.eltelor.dynamicform.utils;

import android.view.View;
import android.widget.EditText;

public class FormItem {
    private final View form;
    private final String name;
    private final String type;

    private final ViewFormFactory.Validations restrictions;
    private final ViewFormFactory.Validations validations;


    public FormItem(String name, View form, String type, ViewFormFactory.Validations validations, ViewFormFactory.Validations restrictions) {
        this.name = name;
        this.form = form;
        this.type = type;
        this.validations = validations;
        this.restrictions = restrictions;
    }

    public String getName() {
        return name;
    }

    public View getView() {
        return form;
    }

    public String getType() {
        return type;
    }

    public ViewFormFactory.Validations getValidations() {
        return validations;
    }

    public ViewFormFactory.Validations getRestrictions() {
        return restrictions;
    }

    public String value() {
        String formValue = "";
        // type must be non-null, because a switch on a null String throws NullPointerException.
        switch (type) {
            case ViewFormFactory.TYPE_EDIT_TEXT:
                // ViewFormFactory.getView builds an EditText for this type, and this cast relies
                // on that.
                formValue = ((EditText) form).getText().toString();
                break;
        }
        return formValue;
    }

   /**
    * Only TYPE_EDIT_TEXT items pass their text to the validations, which must then be non-null.
    * Other types, and text without an R_EMAIL rule (the only rule checked), pass.
    */
   public boolean validate()
    {
        boolean valid = true;
        String formValue;
        switch (type) {
             case ViewFormFactory.TYPE_EDIT_TEXT:
                 formValue = ((EditText) form).getText().toString();
                    // Example: with an R_EMAIL rule and text that TextValidators.isEmail rejects,
                    // valid becomes false; with no R_EMAIL key it stays true and the check is
                    // never called.
                    valid = !validations.validations.containsKey(ViewFormFactory.Validations.R_EMAIL)
                            || validations.checkValidationAgainst(formValue);
                break;
        }

        return valid;
    }

}

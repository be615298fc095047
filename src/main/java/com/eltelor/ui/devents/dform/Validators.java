/*
 * Carries two public validation flags: isRequired, passed to newInstance, and isRecurring, which
 * starts false.
 */
package com.eltelor.ui.devents.dform;

public class Validators {
    public boolean isRequired;

    public boolean isRecurring = false;


    private Validators(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public static Validators newInstance(boolean isRequired) {
        return new Validators(isRequired);
    }
}

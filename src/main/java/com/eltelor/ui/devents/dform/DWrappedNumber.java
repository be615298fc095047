/*
 * Number field reporting NUMBER. The second constructor also records through the base whether the
 * field is hidden; the first leaves isHidden false.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedNumber extends DWrappedView {

    public DWrappedNumber(
            String name,
            String label,
            Validators validators
                         ) {
        super(name,label, validators);
    }

    public DWrappedNumber(
            String name,
            String label,
            Validators validators,
            boolean isHidden
                         ) {
        super(name, label, validators, isHidden);
    }

    @Override
    public Type getType() {
        return Type.NUMBER;
    }
}

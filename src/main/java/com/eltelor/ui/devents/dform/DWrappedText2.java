/*
 * Text field on the shared base that reports TEXT and can carry a minimum and a maximum length.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedText2 extends DWrappedView {

    /**
     * Both limits stay 0 when the three-argument constructor is used. They are only stored here
     * and not checked.
     */
    public int minLength=0;
    public int maxLength=0;

    public DWrappedText2(
            String name,
            String label,
            Validators validators
                        ) {
        super(name,label, validators);
    }

    public DWrappedText2(
            String name,
            String label,
            Validators validators,
            int minLength,
            int maxLength
                        ) {
        super(name, label, validators);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }
}

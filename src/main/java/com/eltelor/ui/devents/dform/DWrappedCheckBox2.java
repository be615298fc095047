/*
 * Checkbox field with no option list of its own; it holds only a name, label and validators, and
 * reports CHECKBOX.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedCheckBox2 extends DWrappedView
{

    public DWrappedCheckBox2(
            String name,
            String label,
            Validators validators)
    {
        super(name, label, validators);
    }

    @Override
    public Type getType()
    {
        return Type.CHECKBOX;
    }


}

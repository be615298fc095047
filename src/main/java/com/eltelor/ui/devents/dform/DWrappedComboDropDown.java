/*
 * Holds three name, label and validator sets through the three-part base constructor. getType
 * returns null rather than a Type constant.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedComboDropDown extends DWrappedView
{

    public DWrappedComboDropDown(
            String name,
            String label,
            Validators validators,
            String name2,
            String label2,
            Validators validators2,
            String name3,
            String label3,
            Validators validators3)
    {
        super(name, label, validators, name2, label2, validators2, name3, label3, validators3);
    }

    @Override
    public Type getType()
    {
        return null;
    }




}

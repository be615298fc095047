/*
 * Date field with optional minimum and maximum date strings. They stay empty when the
 * three-argument constructor is used. They are stored as given and are not parsed here.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedDate extends DWrappedView
{
    public String minDate ="", maxDate ="";

    public DWrappedDate(
            String name,
            String label,
            Validators validators)
    {
        super(name,label, validators);
    }

    public DWrappedDate(
            String name,
            String label,
            Validators validators,
            String minDate,
            String maxDate)
    {
        super(name, label, validators);
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    public Type getType()
    {
        return Type.DATE;
    }
}

/*
 * Radio group wrapper that implements DFormWrapper directly, with a title, its option list and
 * validators, and reports RADIO.
 */
package com.eltelor.ui.devents.dform;

import java.util.ArrayList;

public class DWrappedRadio implements DFormWrapper
{

    public String title;
    /**
     * The constructor does not set this, so getName returns null unless code assigns this public
     * field.
     */
    public String name;
    public Validators validators;
    public ArrayList<RadioMeta> radioMetas;
    /**
     * Nothing here assigns it, so getPairIndex returns 0, unlike the -1 default of the
     * DWrappedView subclasses.
     */
    private int pairIndex;

    public DWrappedRadio(String title, ArrayList<RadioMeta> radioMetas, Validators validators)
    {
        this.title = title;
        this.radioMetas = radioMetas;
        this.validators = validators;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Type getType()
    {
        return Type.RADIO;
    }

    @Override
    public Validators getValidators()
    {
        return validators;
    }

    @Override
    public int getPairIndex()
    {
        return pairIndex;
    }

    public static class RadioMeta
    {
        public String title;

        public RadioMeta(String title)
        {
            this.title = title;
        }
    }
}

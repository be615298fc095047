/*
 * Radio group field on the shared DWrappedView base, carrying a fixed list of option titles and
 * reporting RADIO.
 */
package com.eltelor.ui.devents.dform;

import java.util.ArrayList;

public class DWrappedRadio2 extends DWrappedView
{
    public final ArrayList<RadioMeta> radioMetas;


    public DWrappedRadio2(
            String name,
            String label,
            Validators validators,
            ArrayList<RadioMeta> radioMetas
    )
    {
        super(name, label, validators);
        this.radioMetas = radioMetas;
    }


    @Override
    public Type getType()
    {
        return Type.RADIO;
    }

    /**
     * A separate type from DWrappedRadio.RadioMeta despite the same shape, so the two cannot be
     * used in place of each other.
     */
    public static class RadioMeta
    {
        public String title;

        public RadioMeta(String title)
        {
            this.title = title;
        }
    }
}

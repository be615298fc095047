/*
 * Checkbox field that carries the options to show, each holding only a title, and reports itself
 * as CHECKBOX.
 */
package com.eltelor.ui.devents.dform;

import java.util.ArrayList;

public class DWrappedCheckBox extends DWrappedView
{

    public ArrayList<CheckBoxMeta> checkboxes;

    public DWrappedCheckBox(String name, String label, Validators validators,ArrayList<CheckBoxMeta> checkboxes)
    {
        super(name,label, validators);
        this.checkboxes = checkboxes;
    }

    @Override
    public Type getType()
    {
        return Type.CHECKBOX;
    }

    public static class CheckBoxMeta
    {
        public String title;

        public CheckBoxMeta(String title)
        {
            this.title = title;
        }
    }
}

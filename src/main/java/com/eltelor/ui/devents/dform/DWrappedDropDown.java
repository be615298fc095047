/*
 * Dropdown field that carries the selectable states and a disabled flag. It also holds lists for
 * selected districts and local bodies, which start empty, and two flags that default to true. It
 * reports DROPDOWN.
 */
package com.eltelor.ui.devents.dform;

import com.eltelor.utils.customviews.DropdownSelectView;

import java.util.ArrayList;
import java.util.List;

public class DWrappedDropDown extends DWrappedView
{
    /**
     * Set to the same name that is passed to the base, so this field and getName hold the same
     * value.
     */
    public final String name;
    public List<DropdownSelectView.NameValue> states;
    public List<DropdownSelectView.NameValue> selectedDistrictList= new ArrayList<>();
    public List<DropdownSelectView.NameValue> selectedLocalList= new ArrayList<>();
    public boolean Disabled;
    public  boolean Disticts = true;
    public  boolean LocalBody = true;


    public DWrappedDropDown(
            String name,
            String label,
            Validators validators,
            List<DropdownSelectView.NameValue> states,
            boolean Disabled)
    {
        super(name, label, validators);
        this.name = name;
        this.states = states;
        this.Disabled = Disabled;
    }


    @Override
    public Type getType()
    {
        return Type.DROPDOWN;
    }

}

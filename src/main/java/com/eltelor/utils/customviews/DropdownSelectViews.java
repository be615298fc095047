package com.eltelor.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same dropdown as DropdownSelectView (its NameValue is DropdownSelectView.NameValue).
 */
public class DropdownSelectViews extends DropdownSelectView {

    public DropdownSelectViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

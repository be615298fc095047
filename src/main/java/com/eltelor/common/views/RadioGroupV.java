/*
 * Compound view that inflates a title, a radio group and an error line into itself, lets callers
 * fill the group with string labels and reads back the checked label. The default title comes from
 * the first styleable attribute at construction. onFinishInflate applies that title and hides the
 * error. Because it only runs when the view is inflated from XML, a view built in code keeps the
 * layout's initial title and error state until setTitle or setError is called.
 */
package com.eltelor.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eltelor.R;

import java.util.List;

public class RadioGroupV extends LinearLayout {

    // REFS
    private TextView title, error;
    private RadioGroup radioGroup;
    private String _defaultTitle;

    public RadioGroupV(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RadioGroupV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RadioGroupV(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads the default title before inflating; index 0 is the first attribute in the RadioGroupV
     * styleable. Each constructor passes 0 for defStyleRes.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RadioGroupV, defStyleAttr, defStyleRes);
        _defaultTitle = typedArray.getString(0);
        typedArray.recycle();

        // Inflating with this as root attaches the layout to this LinearLayout, so rootView is
        // this view.
        View rootView = View.inflate(context, R.layout.radio_group_v, this);
        title = rootView.findViewById(R.id.title);
        error = rootView.findViewById(R.id.error);
        radioGroup = rootView.findViewById(R.id.radio_group);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setTitle(_defaultTitle);
        setError(null);
    }

    /**
     * Null hides the title with INVISIBLE, which keeps its space so the layout does not shift.
     */
    public void setTitle(String msg) {
        if (msg == null)
            title.setVisibility(INVISIBLE);
        else {
            title.setVisibility(VISIBLE);
            title.setText(msg);
        }
    }

    /**
     * Same rule as setTitle: null hides the error line but keeps its space.
     */
    public void setError(String msg) {
        if (msg == null)
            error.setVisibility(INVISIBLE);
        else {
            error.setVisibility(VISIBLE);
            error.setText(msg);
        }
    }

    public void setRadios(List<String> radios) {
        // Buttons from an earlier call are removed first, so only these radios are shown.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        for (String item :
                radios) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(item);
            // The label's hashCode becomes the button id, so two equal labels get the same id.
            radioButton.setId(item.hashCode());
            radioGroup.addView(radioButton);
        }

        // Two or fewer options sit in a row; three or more stack vertically.
        if (radios.size() <= 2)
            radioGroup.setOrientation(HORIZONTAL);
        else
            radioGroup.setOrientation(VERTICAL);
    }

    /**
     * Returns the checked button's label, or an empty string when nothing is checked (-1). The
     * lookup goes by the hashCode id from setRadios, so with equal labels it finds the first
     * matching button, whose text equals the checked label anyway.
     */
    public String getSelectedValue() {
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == -1)
            return "";
        else {
            RadioButton radioButton = radioGroup.findViewById(checkedId);
            return radioButton.getText().toString();
        }
    }
}

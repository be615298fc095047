/*
 * Binds a radio group in a dynamic form to its DWrappedRadio2 wrapper. assignMeta must run first:
 * it stores the wrapper, sets the group's title from the wrapper label and fills the options from
 * the RadioMeta titles. isValid and getValue then read the current choice back from the group, and
 * isValid also checks the wrapper's required flag.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.eltelor.R;
import com.eltelor.common.views.RadioGroupV;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedRadio2;

import java.util.ArrayList;
import java.util.List;

public class DFormRadioViewHolder extends DFormViewHolder<String, DWrappedRadio2> {

    public static final String TAG = "DFormRadioViewHolder";
    public static final int LAYOUT = R.layout.event_radio_layout;

    private DWrappedRadio2 formWrapper;
    private RadioGroupV radioHolder;

    public DFormRadioViewHolder(View itemView) {
        super(itemView);
        radioHolder = itemView.findViewById(R.id.radio_holder);
    }

    @Override
    public void assignMeta(Context context, DFormWrapper formWrapper) {
        this.formWrapper = (DWrappedRadio2) formWrapper;

        ArrayList<DWrappedRadio2.RadioMeta> meta = this.formWrapper.radioMetas;

        // An empty list sets the title and clears the options before returning, so the group
        // shows no choices from this wrapper.
        if (meta.size() == 0) {
            Log.w(TAG, "assignMeta: radioMetas is null");
            radioHolder.setTitle(this.formWrapper.label);
            radioHolder.setRadios(new ArrayList<String>());
            return;
        }
        // Only each RadioMeta's title is handed to the group, in list order.
        List<String> titles = new ArrayList<>();
        for (DWrappedRadio2.RadioMeta i : meta) {
            titles.add(i.title);
        }

        radioHolder.setTitle(this.formWrapper.label);
        radioHolder.setRadios(titles);

    }

    @Override
    public DWrappedRadio2 getWrapper() {
        return formWrapper;
    }

    /**
     * A radio selection needs no activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        return;
    }

    /**
     * A required field fails when the selection is null or empty. Otherwise the error is cleared
     * and the field passes, so an optional group with nothing chosen is valid.
     */
    @Override
    public boolean isValid() {

        String checked = radioHolder.getSelectedValue();

        if (formWrapper.validators.isRequired) {
            if (checked == null || checked.isEmpty()) {
                radioHolder.setError("Please select option(s)");
                return false;
            }
        }

        radioHolder.setError(null);
        return true;
    }

    @Override
    public String getValue() {
        // Can be null or empty when nothing is chosen, which is why isValid treats both as no
        // selection.
        return radioHolder.getSelectedValue();
    }

}

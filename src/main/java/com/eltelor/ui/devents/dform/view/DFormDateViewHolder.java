/*
 * Sets up a date field whose item view is itself a DateView and gives it a title and a selectable
 * range. When the wrapper has both maxDate and minDate empty, the range comes from year offsets
 * chosen by the field name. Otherwise the wrapper's two date strings are parsed. Validation and
 * the final value come straight from the DateView.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.eltelor.R;
import com.eltelor.common.views.DateView;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedDate;

import java.text.ParseException;
import java.util.Calendar;

public final class DFormDateViewHolder extends DFormViewHolder<String, DWrappedDate> {
	public static final int LAYOUT = R.layout.event_date;
	public  DWrappedDate formWrapper;
    public static final String TAG = "DFormDateViewHolder";

    public DFormDateViewHolder(View containerView) {
		super(containerView);
	}
	
	@Override
	public void assignMeta(Context context, DFormWrapper formWrapper) {
		this.formWrapper = (DWrappedDate) formWrapper;
		// The holder's root view must be a DateView, because both this cast and the casts in
		// isValid and getValue depend on it.
		final DateView dateView = (DateView) itemView;
		dateView.setTitle(this.formWrapper.label);
        Log.e(TAG, "assignMeta: "+this.formWrapper.getName() );

        // Default ranges apply only when both bounds are empty. If either one is set, both are
        // handed to the parse branch.
        if(this.formWrapper.maxDate.equals("") && this.formWrapper.minDate.equals("")) {
                // Names are compared lowercased, so "Date of Birth" and "DOBAdult" both take this
                // branch. That branch gives a maximum 16 years back and a minimum 100 years back.
                if(this.formWrapper.getName().toLowerCase().equals("date of birth") ||
                  this.formWrapper.getName().toLowerCase().equals("dobadult")
                ) {
                dateView.setMaxDate(Calendar.YEAR, -16);
                dateView.setMinDate(Calendar.YEAR, -100);
            } else if(this.formWrapper.getName().toLowerCase().equals("date") ||
                    this.formWrapper.getName().toLowerCase().equals("dob")){
                dateView.setMaxDate(Calendar.YEAR, 0);
                dateView.setMinDate(Calendar.YEAR, -100);
            } else if(this.formWrapper.getName().toLowerCase().equals("releasedate") ||
                    this.formWrapper.getName().toLowerCase().equals("publishdate")){
                // "ReleaseDate" or "PublishDate" gets a window running from 2 years back to 2
                // years ahead.
                dateView.setMaxDate(Calendar.YEAR, 2);
                dateView.setMinDate(Calendar.YEAR, -2);
            } else {
                // Any other name gets a wide window, from 100 years back to 10 years ahead.
                dateView.setMaxDate(Calendar.YEAR, 10);
                dateView.setMinDate(Calendar.YEAR, -100);
            }
        } else {
            // The maximum is applied first. If it fails to parse, the minimum is never applied and
            // only a log line records the failure.
            try {
                dateView.setMaxDateFormat(this.formWrapper.maxDate);
                dateView.setMinDateFormat(this.formWrapper.minDate);
            } catch (ParseException e) {
                Log.e(TAG, "assignMeta: Error on max date "+e.getMessage() );
            }

        }



	}
	
	@Override
	public boolean isValid() {
		return ((DateView) itemView).isValidManual();
	}
	
	@Override
	public String getValue() {
		return ((DateView) itemView).getFinalDate();
	}
	
	@Override
	public DWrappedDate getWrapper() {
		return formWrapper;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}

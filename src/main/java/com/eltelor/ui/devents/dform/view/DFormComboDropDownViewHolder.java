/*
 * Finds three DropdownSelectView rows in the layout: states, district and local. The remaining
 * callbacks keep no state and do no work: isValid returns false, and getValue and getWrapper
 * return null.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltelor.R;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedComboDropDown;
import com.eltelor.ui.devents.dform.DWrappedDropDown;
import com.eltelor.utils.customviews.DropdownSelectView;

public class DFormComboDropDownViewHolder extends DFormViewHolder<String, DWrappedComboDropDown> {
	public static final int LAYOUT = R.layout.event_dropdrown_sdl_layout;
	public Context context;
	/**
	 * These three views are looked up once in the constructor and are not read by any method shown
	 * here.
	 */
	private DropdownSelectView states;
	private DropdownSelectView district;
	private DropdownSelectView local;
	
	private DWrappedDropDown formWrapper;
	
	public DFormComboDropDownViewHolder(View containerView) {
		super(containerView);
		states = (DropdownSelectView) containerView.findViewById(R.id.drop_down_states);
		district = (DropdownSelectView) containerView.findViewById(R.id.drop_down_district);
		local = (DropdownSelectView) containerView.findViewById(R.id.drop_down_local);
	}
	
	@Override
	public void assignMeta(Context context, DFormWrapper wrapper) {
	
	}
	
	@Override
	public boolean isValid() {
		return false;
	}
	
	@Override
	public String getValue() {
		return null;
	}
	
	@Override
	public DWrappedComboDropDown getWrapper() {
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
	}
}

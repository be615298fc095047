/*
 * Connects a checkbox field of the form to the CheckboxGroup in the layout. assignMeta stores the
 * wrapper and fills the group with one label per CheckBoxMeta, in list order. isValid and getValue
 * read the checked indexes back from the group. getValue maps those indexes onto the same metas,
 * so the group order and the wrapper's checkboxes list have to stay aligned.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.eltelor.R;
import com.eltelor.common.views.CheckboxGroup;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedCheckBox;
import com.eltelor.ui.devents.dform.DWrappedCheckBox.CheckBoxMeta;

import java.util.ArrayList;
import java.util.List;

public class DFormCheckboxViewHolder extends DFormViewHolder<String, DWrappedCheckBox> {
	public static final int LAYOUT = R.layout.event_check_layout;
	
	/**
	 * Set by assignMeta. isValid and getValue read it, so both need assignMeta to have run first.
	 */
	private DWrappedCheckBox formWrapper;
	private CheckboxGroup checkBoxList;
	public static final String TAG = DFormCheckboxViewHolder.class.getSimpleName();
	
	public DFormCheckboxViewHolder(View containerView) {
		super(containerView);
		checkBoxList = containerView.findViewById(R.id.checkbox_holder);
	}
	
	@Override
	public void assignMeta(Context context, DFormWrapper formWrapper) {
		// The wrapper passed in must be a DWrappedCheckBox, or this cast throws
		// ClassCastException.
		this.formWrapper = (DWrappedCheckBox) formWrapper;

		final ArrayList<CheckBoxMeta> checkBoxMetas = this.formWrapper.checkboxes;
		// With no entries, the title is set and the boxes are cleared before returning, so the
		// group shows no boxes from this wrapper.
		if(checkBoxMetas.size() == 0) {
			Log.w(TAG, "assignMeta: checkBoxMetas is null");
			this.checkBoxList.setTitle(this.formWrapper.label);
			this.checkBoxList.setCheckBoxList(new ArrayList<String>());
			return;
		}

		// Labels are added in meta order, so checkbox position i in the group stands for
		// checkBoxMetas.get(i), which getValue relies on.
		final List<String> labelList = new ArrayList<>();
		for(CheckBoxMeta meta: checkBoxMetas) {
			labelList.add(meta.title);
		}
		this.checkBoxList.setTitle(this.formWrapper.label);
		this.checkBoxList.setCheckBoxList(labelList);
	}
	
	@Override
	public DWrappedCheckBox getWrapper() {
		return formWrapper;
	}
	
	@Override
	public boolean isValid() {
		if(this.checkBoxList == null) {
			return false;
		}
		if(this.checkBoxList != null) {
			try {
				final List<Integer> indices = checkBoxList.getCheckedIndexes();
				// A box is needed only when the field is required; a non-required field passes
				// with nothing checked. Passing clears any earlier error message.
				if(this.formWrapper.validators.isRequired && indices.size() == 0) {
					checkBoxList.setError("Please select option(s)");
					return false;
				} else {
					checkBoxList.setError(null);
				}
				return true;
			} catch (Exception e) {
				Log.e(TAG, "isValid: " + e.getMessage());
				return false;
			}
		}
		return false;
	}
	
	@Override
	public String getValue() {
		List<String> selectedList = new ArrayList<>();
		final List<Integer> checked = checkBoxList.getCheckedIndexes();
		final ArrayList<CheckBoxMeta> checkBoxMetas = this.formWrapper.checkboxes;
		// Walks meta positions rather than the checked list, so titles come out in checkbox order
		// and not click order. For example, titles A, B, C with checked indexes [2, 0] give "[A,
		// C]", and nothing checked gives "[]".
		for(int index = 0; index < checkBoxMetas.size(); index++) {
			if(checked.contains(index)) {
				selectedList.add(checkBoxMetas.get(index).title);
			}
		}
		return selectedList.toString();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
	}
}

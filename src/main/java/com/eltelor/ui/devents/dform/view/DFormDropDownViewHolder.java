/*
 * Drives a single-choice dropdown field and links the State, District and LocalBody rows into a
 * cascade. The link is a DEventViewModel scoped to the hosting activity. Picking a state stores
 * its value and marks the district list stale, and the District row rebuilds its options on its
 * next click from the districts in the district.json asset. The LocalBody row does the same from
 * the municipalities list, keyed on the stored district. isValid reloads the asset and checks that
 * the selected name belongs to the current state or district.
 */
package com.eltelor.ui.devents.dform.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.eltelor.R;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedDropDown;
import com.eltelor.utils.HashChecker;
import com.eltelor.utils.JsonAsset;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.DropdownSelectView.NameValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DFormDropDownViewHolder extends DFormViewHolder<String, DWrappedDropDown> {
	public static final int LAYOUT = R.layout.event_dropdown_layout;
	public Context context;
	/**
	 * Taken from the activity's ViewModelProviders scope, so every dropdown holder in the same
	 * activity shares this instance and its state, district and list-built flags.
	 */
	public DEventViewModel eventViewModel;

	private DWrappedDropDown formWrapper;
	private DropdownSelectView states;
	public boolean district = false,local = false;
	/**
	 * Written only by selected(), using item names rather than values.
	 */
	public String state1 = "", district1 = "";

	int count, check = 0;
	public static final String TAG = DFormDropDownViewHolder.class.getSimpleName();
	private List<NameValue> statesList = new ArrayList<>();
	/**
	 * Holds the most recent filtered list from a click handler; the District and LocalBody
	 * handlers both write to it.
	 */
	private List<NameValue> selectedDistrictList = new ArrayList<>();

	private List<NameValue> selectedLocalList = new ArrayList<>();

	public DFormDropDownViewHolder(View containerView) {
		super(containerView);
		states = (DropdownSelectView) containerView.findViewById(R.id.drop_down);
	}
	
	@Override
	public void assignMeta(Context context, DFormWrapper wrapper) {
		String json = null;
		json = JsonAsset.loadJSONFromAsset(context, "district.json");
		// Both lists come from the same asset, and each entry is a map read through its "code" and
		// "name" keys.
		ArrayList<HashMap<String, String>> districtList = JsonAsset.getJSON(json, "districts", "code", "name");
		ArrayList<HashMap<String, String>> localbodyList = JsonAsset.getJSON(json, "municipalities", "code", "name");
		List<NameValue> selectedLocalList = new ArrayList<>();
		// The context must be a FragmentActivity, or this cast throws ClassCastException.
		eventViewModel = ViewModelProviders.of((FragmentActivity)context).get(DEventViewModel.class);
		this.formWrapper = (DWrappedDropDown) wrapper;
		this.context = context;
		this.states.setupHint(this.formWrapper.label);

        // String.matches needs the whole name to match, so the name must be exactly "State";
        // "state" or "State1" falls through to the next branch.
        if(this.formWrapper.getName().matches("State")) {
            // A districtListBuilt value of 0 marks the District row's list as stale, so its next click
            // rebuilds the list.
            eventViewModel.setDistrictListBuilt(0);
            this.states.setData(this.formWrapper.states);
			states.setOnItemSelectedListener(item -> {
				// The state's Value, not its Name, is stored; the District filter compares it with
				// district codes.
				eventViewModel.setState(item.Value);
				eventViewModel.setDistrictListBuilt(0);
			});
        }
        else if(this.formWrapper.getName().matches("District")) {
            // Building the District row also marks the local-body list stale.
            eventViewModel.setLocalBodyListBuilt(0);
            states.setOnClickListener(v ->{
                Log.e(TAG, "assignMeta: "+eventViewModel.getDistrictListBuilt());
                // The list is rebuilt only when it is stale and a state is chosen. Setting districtListBuilt
                // to 1 keeps the list across further clicks until the state changes. For example,
                // state "3" keeps districts whose code starts with "3".
                if(eventViewModel.getDistrictListBuilt()==0 && eventViewModel.getState()!=null){
                    selectedDistrictList = getNameValueListFrom(districtList, new HashChecker() {
                        @Override
                        public boolean check(HashMap<String, String> map) {
                            return eventViewModel.getState().equals(map.get("code").substring(0,1));
                        }
                    });
                    states.clear();
                    states.setData(selectedDistrictList);
                    // Throws NumberFormatException when the stored state value is not a plain
                    // integer.
                    count = Integer.parseInt(eventViewModel.getState());
                    eventViewModel.setDistrictListBuilt(1);
                }
            });

            // Until the first qualifying click, the row shows the wrapper's own option list.
            this.states.clear();
            this.states.setData(this.formWrapper.states);
			states.setOnItemSelectedListener(item -> {
				// Choosing a district stores its Value and makes the LocalBody row rebuild on its
				// next click.
				eventViewModel.setDistrict(item.Value);
				eventViewModel.setLocalBodyListBuilt(0);
			});
        } else if(this.formWrapper.getName().matches("LocalBody")) {
            this.states.setData(this.formWrapper.states);
            states.setOnClickListener(v ->{
                Log.e(TAG, "assignMeta: "+eventViewModel.getDistrictListBuilt()+" "+eventViewModel.getDistrict());

                // Same scheme keyed on localBodyListBuilt: municipalities are kept when the first three characters
                // of their code equal the district value. For example, district "301" keeps codes
                // starting "301".
                if(eventViewModel.getLocalBodyListBuilt()==0 && eventViewModel.getDistrict()!=null){
                    selectedDistrictList = getNameValueListFrom(localbodyList, new HashChecker() {
                        @Override
                        public boolean check(HashMap<String, String> map) {
                            return eventViewModel.getDistrict().equals(map.get("code").substring(0,3));
                        }
                    });
                    states.clear();
                    states.setData(selectedDistrictList);
                    // Unlike the District handler, this guards the parse against a missing state.
                    if (eventViewModel.getState() != null) {
                        count = Integer.parseInt(eventViewModel.getState());
                    }
                    eventViewModel.setLocalBodyListBuilt(1);
                }
            });
        } else {
			// Rows with any other name just show the wrapper's options and get no cascade
			// listeners.
			this.states.setData(this.formWrapper.states);
		}
		// Runs for every field name. The error first shows the selected name and, on the District
		// row, is then replaced when a state is set and the selection is not among that state's districts.
		this.states.setonFocus((v, hasFocus) -> {
			this.states.setErrorText(this.states.getSelectedItem().Name);

			if(this.formWrapper.getName().matches("District") && eventViewModel.getState()!=null&& !getNameValueListFrom(districtList, new HashChecker() {
				@Override
				public boolean check(HashMap<String, String> map) {
					return eventViewModel.getState().equals(map.get("code").substring(0,1));
				}
			}).contains(this.states.getSelectedItem())){
				this.states.setErrorText("District Does not match to State");
			}

		});
	}
	
	@Override
	public boolean isValid() {
		// The selected item's Name is read before the required check, so an empty selection has to
		// appear as a null or empty Name.
		String stateselected = states.getSelectedItem().Name;
		if (this.formWrapper.validators.isRequired) {
			if (stateselected == null || stateselected.isEmpty()) {
				states.setErrorText("Please Select options");
				return false;
			}
		}

		// matchedDistrict starts as " ", so unless a district of the chosen state matches the selected name, the
		// check fails.
		if(this.formWrapper.getName().matches("District") && eventViewModel.getState()!=null) {
			String json = null;
			json = JsonAsset.loadJSONFromAsset(context, "district.json");
			ArrayList<HashMap<String, String>> districtList = JsonAsset.getJSON(json, "districts", "code", "name");
			List<NameValue> selectedDistrictList1 = new ArrayList<>();
			selectedDistrictList1 = getNameValueListFrom(districtList, new HashChecker() {
				@Override
				public boolean check(HashMap<String, String> map) {
					return eventViewModel.getState().equals(map.get("code").substring(0,1));
				}
			});
			String matchedDistrict = " ";
			for(int i = 0;i< selectedDistrictList1.size();i++){
				if(selectedDistrictList1.get(i).Name.equals(states.getSelectedItem().Name)){
					matchedDistrict = states.getSelectedItem().Name;
				}
			}
			if(!matchedDistrict.equals(states.getSelectedItem().Name)) {
				states.setErrorText("District Does not match to State");
				return false;
			}
		}
		// Municipalities are filtered by the first three characters of their code against the
		// stored district Value, and then matched by Name as above.
		if(this.formWrapper.getName().matches("LocalBody") && eventViewModel.getDistrict()!=null) {
			String json = null;
			json = JsonAsset.loadJSONFromAsset(context, "district.json");
			ArrayList<HashMap<String, String>> locallist = JsonAsset.getJSON(json, "municipalities", "code", "name");
			List<NameValue> selectedLOcalList = new ArrayList<>();
			selectedLOcalList = getNameValueListFrom(locallist, new HashChecker() {
				@Override
				public boolean check(HashMap<String, String> map) {
					return eventViewModel.getDistrict().equals(map.get("code").substring(0, 3));
				}
			});
				String matchedLocalBody = " ";
				for (int i = 0; i < selectedLOcalList.size(); i++) {
					if (selectedLOcalList.get(i).Name.equals(states.getSelectedItem().Name)) {
						matchedLocalBody = states.getSelectedItem().Name;
					}
				}
				if(!matchedLocalBody.equals(states.getSelectedItem().Name)) {
					states.setErrorText("LocalBody Does not match to District");
					return false;
				}
			}

			// Reached only when every check passes, and it clears any earlier error text.
			states.setErrorText("");
		return true;
	}
	
	@Override
	public DWrappedDropDown getWrapper() {
		return formWrapper;
	}
	
	@Override
	public String getValue() {
		// Returns the display Name, not the code Value that the view model stores.
		return this.states.getSelectedItem().Name;
	}

	/**
	 * Keeps each map the checker accepts, in input order, and makes NameValue(name, code) from it.
	 * For example, with the State filter set to "3", entries with codes "301" and "302" are kept
	 * and "401" is dropped.
	 */
	public static List<NameValue> getNameValueListFrom(ArrayList<HashMap<String, String>> arr, HashChecker checker) {
		List<NameValue> nvlist = new ArrayList<>();
		for (HashMap<String, String> map: arr) {
			if(checker.check(map)) {
				nvlist.add(new NameValue(map.get("name"), map.get("code")));
			}
		}
		return nvlist;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Installs an item listener through the same setter that assignMeta uses, and records the
	 * chosen Name into state1 or district1 depending on the field name.
	 */
	public void selected(){
		states.setOnItemSelectedListener(item -> {
			if(this.formWrapper.getName().matches("State")) {
				state1 = item.Name;
			} else if(this.formWrapper.getName().matches("District")){
				district1 = item.Name;
			}
		});
	}
}

/*
 * Runs the second page of the KYC form. This page collects a permanent and a temporary address and
 * writes them into the host activity's KycDetails model. Nepali users pick state, district and
 * municipality from cascading dropdowns, fed by district.json and the activity's state list.
 * Indian users pick a state through SearchActivity and type the district and municipality. Each
 * field is filled from the live model first and from the activity's saved model when empty.
 * Dropdown choices are written to the model as they are made, and text fields on pause and on
 * submit.
 */
package com.eltelor.prabhupay.kyc.form_fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltelor.common.activities.SearchActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.HashChecker;
import com.eltelor.utils.JsonAsset;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.FormInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every call to the host casts the attached context to KYCDetailsRegistrationActivity, so this
 * fragment works only inside that activity; any other host makes the cast throw
 * ClassCastException.
 */
public class Page2KYCFragment extends Fragment {
    public final static String TAG = "Page2KYCFragment";
    LinearLayout tempLayout;
    TextView page1, page3;
    private Context context;
    /**
     * The activity's live model, fetched in onStart; the dropdown listeners, saveModel and the
     * validity checks all read or write it, so it stays null until onStart has run.
     */
    private KycDetails model;
    private ArrayList<HashMap<String, String>> districts, municipalities, states, statesIN;
    private ScrollView scroll_kyc2;

    private DropdownSelectView tempDistrict, permDistrict, permState, tempState, permMunicipality, tempMunicipality;
    private FormInputView addressPerm, wardNoPerm, addressTemp, wardNoTemp, districtInputPerm,districtInputTemp,municipalityInputPerm,municipalityInputTemp, permStateSelectIN, tempStateSelectIN;

    private Button next;

    private RadioButton copyDataRB;
    /**
     * Fallback copy taken from KYCDetailsRegistrationActivity.savedModels; fillUpForm uses it only
     * where the live model leaves a field empty.
     */
    private KycDetails savedModel;
    private List<DropdownSelectView.NameValue> statesListIN = new ArrayList<>();
    private List<DropdownSelectView.NameValue> statesList = new ArrayList<>();
    /**
     * Current filter results for each cascade; a list is rebuilt whenever its parent selection
     * changes and then handed to the child dropdown.
     */
    private List<DropdownSelectView.NameValue> selectedPermDistrictList = new ArrayList<>();
    private List<DropdownSelectView.NameValue> selectedPermMunicipalitiesList = new ArrayList<>();
    private List<DropdownSelectView.NameValue> selectedTempDistrictList = new ArrayList<>();
    private List<DropdownSelectView.NameValue> selectedTempMunicipalitiesList = new ArrayList<>();


    public static Page2KYCFragment newInstance() {
        return new Page2KYCFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page2_kyc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scroll_kyc2 = view.findViewById(R.id.scrollview_kyc2);
        tempLayout = view.findViewById(R.id.temp_layout);

        page1 = view.findViewById(R.id.c1);
        addressPerm = view.findViewById(R.id.p_address);
        wardNoPerm = view.findViewById(R.id.p_ward_no);
        addressTemp = view.findViewById(R.id.t_address);
        wardNoTemp = view.findViewById(R.id.t_ward_til);
        districtInputPerm = view.findViewById(R.id.perm_district_input);
        municipalityInputPerm = view.findViewById(R.id.perm_municipality_input);
        districtInputTemp = view.findViewById(R.id.temp_district_input);
        municipalityInputTemp = view.findViewById(R.id.temp_municipality_input);
        permStateSelectIN = view.findViewById(R.id.perm_state_in);
        tempStateSelectIN = view.findViewById(R.id.temp_state_in);

        permState = view.findViewById(R.id.perm_state);
        permDistrict = view.findViewById(R.id.perm_district);
        permMunicipality = view.findViewById(R.id.perm_municipality);
        tempState = view.findViewById(R.id.temp_state);
        tempDistrict = view.findViewById(R.id.temp_district);
        tempMunicipality = view.findViewById(R.id.temp_municipality);

        next = view.findViewById(R.id.next_page_3);

        // Permanent district and municipality start disabled; the state listener enables the
        // district and the district listener enables the municipality.
        permDistrict.setEnabled(false);
        permMunicipality.setEnabled(false);

        copyDataRB = view.findViewById(R.id.copyData_rb);

        next.setOnClickListener(v -> submit());

        initViews();

        // Read here and again in onStart, so each start sees the activity's current static value.
        savedModel = KYCDetailsRegistrationActivity.savedModels;

        // The link stays disabled for 500 ms after a tap so a quick double tap cannot go back
        // twice; onStart also re-enables it in case the fragment stops before the delayed call
        // runs.
        page1.setOnClickListener(v -> {
            page1.setEnabled(false);
            ((KYCDetailsRegistrationActivity) context).onBackFragmentAction();
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page1.setEnabled(true);
                    }
                }, 500);

            } catch (Exception e) {
                DebugMode.log(TAG, "Exceptions " + e.getMessage());
            }

        });
        page3 = view.findViewById(R.id.c3);
        // Same 500 ms guard as the back link, but this link runs the full submit, which moves to
        // page 3 only when validation passes.
        page3.setOnClickListener(v -> {
            page3.setEnabled(false);
            submit();
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page3.setEnabled(true);
                    }
                }, 500);

            } catch (Exception e) {
                DebugMode.log(TAG, "Exceptions " + e.getMessage());
            }

        });

        // Nationality is read from the activity's model directly because this fragment's own model
        // field is only assigned later, in onStart.
        setupForm(((KYCDetailsRegistrationActivity) context).getModel().Nationality);

    }


    /**
     * Loads districts and municipalities from district.json as lists of code/name maps and takes
     * both state lists from the activity. It then wires the dropdown cascades, the Indian state
     * pickers and the copy toggle.
     */
    private void initViews() {

        String localeFileName = "district.json";

        String json = JsonAsset.loadJSONFromAsset(context, localeFileName);
        districts = JsonAsset.getJSON(json, "districts", "code", "name");
        municipalities = JsonAsset.getJSON(json, "municipalities", "code", "name");

        statesList = ((KYCDetailsRegistrationActivity) context).stateListNP;
        statesListIN = ((KYCDetailsRegistrationActivity) context).stateListIN;

        permState.setData(statesList);
        tempState.setData(statesList);


        // Both Indian state pickers use request code 100 and pass "perm" or "temp" as
        // EXTRA_ASSIST_CONTEXT, which onActivityResult reads back to know which field to fill.
        permStateSelectIN.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(Intent.EXTRA_TITLE, "Select State");
            intent.putExtra("search_location", DropdownSelectView.NameValue.getNamesFromList(statesListIN));
            intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "perm");
            startActivityForResult(intent, 100);
        });

        tempStateSelectIN.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(Intent.EXTRA_TITLE, "Select State");
            intent.putExtra("search_location", DropdownSelectView.NameValue.getNamesFromList(statesListIN));
            intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "temp");
            startActivityForResult(intent, 100);
        });


        // District codes start with the state code; municipality codes start with the district code
        permState.setOnItemSelectedListener(selValue -> {
            permDistrict.setEnabled(true);
            permDistrict.clear();
            permMunicipality.clear();
            // Keeps districts whose code's first character equals the state value: a state value
            // "3" keeps district "301" and drops "401". A state value longer than one character
            // matches nothing, so the district list comes out empty.
            selectedPermDistrictList = getNameValueListFrom(districts, hashMap -> selValue.Value.equals(((String) hashMap.get("code")).substring(0, 1)));
            permDistrict.setData(selectedPermDistrictList);
            model.PContactState = selValue.Value;
        });


        permDistrict.setOnItemSelectedListener(selValue -> {
            permMunicipality.setEnabled(true);
            permMunicipality.clear();
            // Same filter one level down with a three-character prefix, so district value "301"
            // keeps municipality "30105". Clearing the municipality first stops a choice from the
            // previous district from surviving.
            selectedPermMunicipalitiesList = getNameValueListFrom(municipalities, hashMap -> selValue.Value.equals(((String) hashMap.get("code")).substring(0, 3)));
            permMunicipality.setData(selectedPermMunicipalitiesList);
            model.PContactDistrict = selValue.Value;
        });

        permMunicipality.setOnItemSelectedListener(selValue -> {
            model.PLocalBody = selValue.Value;
        });


        // Temporary cascade mirrors the permanent one and writes the T-prefixed model fields
        // instead.
        tempState.setOnItemSelectedListener(selValue -> {
            tempDistrict.setEnabled(true);
            tempDistrict.clear();
            tempMunicipality.clear();
            selectedTempDistrictList = getNameValueListFrom(districts, hashMap -> selValue.Value.equals(((String) hashMap.get("code")).substring(0, 1)));
            tempDistrict.setData(selectedTempDistrictList);
            model.TContactState = selValue.Value;
        });

        tempDistrict.setOnItemSelectedListener(selValue -> {
            tempMunicipality.setEnabled(true);
            tempMunicipality.clear();
            selectedTempMunicipalitiesList = getNameValueListFrom(municipalities, hashMap -> selValue.Value.equals(((String) hashMap.get("code")).substring(0, 3)));
            tempMunicipality.setData(selectedTempMunicipalitiesList);
            model.TContactDistrict = selValue.Value;
        });

        tempMunicipality.setOnItemSelectedListener(selValue -> {
            model.TLocalBody = selValue.Value;
        });

        // Tapping a checked RadioButton does not uncheck it, so the activated flag records the
        // toggle state and setChecked(false) clears the button by hand. Turning the option on
        // needs a valid permanent section; it then copies the data and locks both the permanent
        // and temporary fields. Turning it off unlocks both.
        copyDataRB.setOnClickListener(v -> {
            if (copyDataRB.isActivated()) {
                setEnabledPerm(true);
                copyDataRB.setActivated(false);
                copyDataRB.setChecked(false);
                setTempFormEnabled(true);
                model.isTempSameAsPerm = false;
            } else {
                if (isValidPermForm()) {
                    copyFromPermanent();
                    setEnabledPerm(false);
                    copyDataRB.setActivated(true);
                    setTempFormEnabled(false);
                    model.isTempSameAsPerm = true;
                } else {

                    // With incomplete permanent data, the page scrolls to the top where those
                    // fields are, and the button the tap just checked is reset.
                    scroll_kyc2.smoothScrollTo(0, 0);
                    Toast.makeText(context, "Please fill all missing fields", Toast.LENGTH_SHORT).show();
                    copyDataRB.setActivated(false);
                    copyDataRB.setChecked(false);
                    model.isTempSameAsPerm = false;
                }

            }
        });
    }


    /**
     * Locks or unlocks the permanent dropdowns and the municipality, address and ward inputs; the
     * toast appears only when locking, which happens right after a copy.
     */
    private void setEnabledPerm(Boolean aBoolean) {
        permDistrict.setEnabled(aBoolean);
        permState.setEnabled(aBoolean);
        permMunicipality.setEnabled(aBoolean);

        municipalityInputPerm.setEnabled(aBoolean);
        addressPerm.setEnabled(aBoolean);
        wardNoPerm.setEnabled(aBoolean);

        if (!aBoolean)
            com.eltelor.utils.ui.Toast.show(getContext(), "Your permanent address details has been copied. Please continue");
    }

    private void setFormEnabled(Boolean aBoolean) {
        addressPerm.setEnabled(aBoolean);
        addressTemp.setEnabled(aBoolean);

        wardNoTemp.setEnabled(aBoolean);
        wardNoPerm.setEnabled(aBoolean);

        copyDataRB.setEnabled(aBoolean);

    }

    /**
     * Switches every temporary-address view, dropdown and text versions alike, inside a callback
     * passed to TimerUtils.setTimeout with 300 as its delay argument.
     */
    private void setTempFormEnabled(boolean b) {
        TimerUtils.setTimeout(() -> {
            tempState.setEnabled(b);
            tempDistrict.setEnabled(b);
            tempMunicipality.setEnabled(b);
            addressTemp.setEnabled(b);
            wardNoTemp.setEnabled(b);
            tempStateSelectIN.setEnabled(b);
            districtInputTemp.setEnabled(b);
            municipalityInputTemp.setEnabled(b);
        }, 300);


    }

    /**
     * Saving on pause keeps typed text in the activity's model when the user leaves through the
     * page links or the app goes to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        KeyboardUtils.hideKeyboard(getActivity());
        Log.e(TAG, "onStart: ");
        // fillUpForm runs here and again in onResume, so a normal start fills the form twice from
        // the same sources.
        model = ((KYCDetailsRegistrationActivity) context).getModel();
        savedModel = KYCDetailsRegistrationActivity.savedModels;
        fillUpForm();
        page3.setEnabled(true);
        page1.setEnabled(true);
    }

    /**
     * Hides the address fields that do not apply to the given nationality.
     */
    private void setupForm(String nationality) {
        // Nepali keeps the dropdown cascade and hides the Indian picker and text inputs. Indian
        // hides the permanent dropdowns, the temporary state picker and the temporary text inputs,
        // forces the temporary section visible and removes the copy option. Any other nationality
        // leaves every view as laid out.
        switch (nationality) {
            case "Nepali":
                permStateSelectIN.setVisibility(View.GONE);
                tempStateSelectIN.setVisibility(View.GONE);

                districtInputPerm.setVisibility(View.GONE);
                municipalityInputPerm.setVisibility(View.GONE);

                districtInputTemp.setVisibility(View.GONE);
                municipalityInputTemp.setVisibility(View.GONE);

                permStateSelectIN.setVisibility(View.GONE);
                tempStateSelectIN.setVisibility(View.GONE);
                break;
            case "Indian":
                permState.setVisibility(View.GONE);
                permDistrict.setVisibility(View.GONE);
                permMunicipality.setVisibility(View.GONE);

                tempStateSelectIN.setVisibility(View.GONE);

                districtInputTemp.setVisibility(View.GONE);
                municipalityInputTemp.setVisibility(View.GONE);

                tempLayout.setVisibility(View.VISIBLE);

                copyDataRB.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        fillUpForm();
    }


    /**
     * Each text field takes the live model's value and falls back to the saved model only when
     * that leaves it empty. For dropdowns, the live model is used as a whole whenever its state is
     * set. District and municipality are restored only when a district is present too.
     */
    private void fillUpForm() {

        addressPerm.setText(model.PAddress);
        if (addressPerm.isEmpty()) addressPerm.setText(savedModel.PAddress);

        wardNoPerm.setText(model.PWardNo);
        if (wardNoPerm.isEmpty()) wardNoPerm.setText(savedModel.PWardNo);

        addressTemp.setText(model.TAddress);
        if (addressTemp.isEmpty()) addressTemp.setText(savedModel.TAddress);

        wardNoTemp.setText(model.TWardNo);
        if (wardNoTemp.isEmpty()) wardNoTemp.setText(savedModel.TWardNo);

        switch (model.Nationality) {

            case "Nepali":
                if (!TextUtils.isEmpty(model.PContactState)) {
                    permState.setSelection(model.PContactState);
                    if (!TextUtils.isEmpty(model.PContactDistrict)) {
                        permDistrict.setSelection(model.PContactDistrict);
                        permMunicipality.setSelection(model.PLocalBody);
                    }
                } else if (!TextUtils.isEmpty(savedModel.PContactState)) {
                    permState.setSelection(savedModel.PContactState);
                    if (!TextUtils.isEmpty(savedModel.PContactDistrict)) {
                        permDistrict.setSelection(savedModel.PContactDistrict);
                        permMunicipality.setSelection(savedModel.PLocalBody);
                    }
                }

                if (!TextUtils.isEmpty(model.TContactState)) {
                    tempState.setSelection(model.TContactState);
                    if (!TextUtils.isEmpty(model.TContactDistrict)) {
                        tempDistrict.setSelection(model.TContactDistrict);
                        tempMunicipality.setSelection(model.TLocalBody);
                    }
                } else if (!TextUtils.isEmpty(savedModel.TContactState)) {
                    tempState.setSelection(savedModel.TContactState);
                    if (!TextUtils.isEmpty(savedModel.TContactDistrict)) {
                        tempDistrict.setSelection(savedModel.TContactDistrict);
                        tempMunicipality.setSelection(savedModel.TLocalBody);
                    }
                }

                // Both the live flag and the saved flag set the same views, and the saved flag is
                // applied second, so its value is what remains on screen.
                if (model.isTempSameAsPerm) {
                    copyDataRB.setActivated(true);
                    copyDataRB.setChecked(true);
                    setTempFormEnabled(false);
                } else {
                    copyDataRB.setActivated(false);
                    copyDataRB.setChecked(false);
                    setTempFormEnabled(true);
                }

                if (savedModel.isTempSameAsPerm) {
                    copyDataRB.setActivated(true);
                    copyDataRB.setChecked(true);
                    setTempFormEnabled(false);
                } else {
                    copyDataRB.setActivated(false);
                    copyDataRB.setChecked(false);
                    setTempFormEnabled(true);
                }
                break;


            // The Indian permanent state is shown by mapping the stored code back to its name in
            // statesListIN, while the temporary section still restores through the dropdowns. The
            // copy option is forced off because setupForm hides it for this nationality.
            case "Indian":
                if (!TextUtils.isEmpty(model.PContactState)) {
                    permStateSelectIN.setText(DropdownSelectView.NameValue.getNameOfValue(model.PContactState, statesListIN));
                } else if (!TextUtils.isEmpty(savedModel.PContactState)) {
                    permStateSelectIN.setText(DropdownSelectView.NameValue.getNameOfValue(savedModel.PContactState, statesListIN));
                }

                if (!TextUtils.isEmpty(model.TContactState)) {
                    tempState.setSelection(model.TContactState);
                    if (!TextUtils.isEmpty(model.TContactDistrict)) {
                        tempDistrict.setSelection(model.TContactDistrict);
                        tempMunicipality.setSelection(model.TLocalBody);
                    }
                } else if (!TextUtils.isEmpty(savedModel.TContactState)) {
                    tempState.setSelection(savedModel.TContactState);
                    if (!TextUtils.isEmpty(savedModel.TContactDistrict)) {
                        tempDistrict.setSelection(savedModel.TContactDistrict);
                        tempMunicipality.setSelection(savedModel.TLocalBody);
                    }
                }

                copyDataRB.setActivated(false);
                copyDataRB.setChecked(false);
                setTempFormEnabled(true);

                // Free-text district and municipality are restored from the live model, each
                // falling back to the saved model on its own.
                districtInputPerm.setText(model.PContactDistrict);
                municipalityInputPerm.setText(model.PLocalBody);

                if (districtInputPerm.isEmpty())
                    districtInputPerm.setText(savedModel.PContactDistrict);

                if (municipalityInputPerm.isEmpty())
                    municipalityInputPerm.setText(savedModel.PLocalBody);

                break;
        }

    }

    /**
     * The toggle calls this only after isValidPermForm passes, so the Nepali branch can read a
     * selected item from each permanent dropdown. The Indian branch copies the displayed texts and
     * the state code. Address and ward number are copied for both nationalities. Scrolling to 9999
     * brings the temporary section at the bottom into view, since ScrollView clamps to its
     * maximum.
     */
    private synchronized void copyFromPermanent() {

        switch (model.Nationality) {
            case "Indian":
                tempStateSelectIN.setText(permStateSelectIN.getText());
                districtInputTemp.setText(districtInputPerm.getText());
                municipalityInputTemp.setText(municipalityInputPerm.getText());
                model.TContactState = model.PContactState;

                break;

            case "Nepali":
                tempState.setSelection(permState.getSelectedItem().Value);
                tempDistrict.setSelection(permDistrict.getSelectedItem().Value);
                tempMunicipality.setSelection(permMunicipality.getSelectedItem().Value);
                break;
        }

        addressTemp.setText(addressPerm.getText());
        wardNoTemp.setText(wardNoPerm.getText());

        scroll_kyc2.smoothScrollTo(0, 9999);

    }

    /**
     * Handles results from the two Indian state pickers. The chosen name is displayed, and its
     * code from statesListIN goes to PContactState for "perm" and to TContactState for any other
     * context. A result with no data intent changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data == null) return;
            String stateName = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String assistContext = data.getStringExtra(Intent.EXTRA_ASSIST_CONTEXT);

            if (assistContext.equals("perm")) {
                permStateSelectIN.setText(stateName);
                model.PContactState = DropdownSelectView.NameValue.getValueOfName(stateName, statesListIN);
            } else {
                tempStateSelectIN.setText(stateName);
                model.TContactState = DropdownSelectView.NameValue.getValueOfName(stateName, statesListIN);
            }
        }

    }

    /**
     * get matched key from value
     *
     * @param value       to search for key
     * @param hashMapList list of hashmaps
     * @return key
     */
    public static String getKeyOfMatchedValue(String value, ArrayList<HashMap<String, String>> hashMapList) {
        // Linear scan returning the "code" of the first map whose "name" equals value, or null
        // when none matches; value must be non-null because equals is called on it.
        for (HashMap<String, String> hashMap : hashMapList) {
            if (value.equals(hashMap.get("name")))
                return hashMap.get("code");

        }
        return null;
    }

    /**
     * get array of values from search in hashmap arrays with the callback
     *
     * @param array      input
     * @param keyToFetch key of hashmap item
     * @param callback   function to check with value
     * @return values of keyToFetch from the items that pass the callback
     */
    public static ArrayList<String> getArrayFrom(ArrayList<HashMap<String, String>> array, String keyToFetch, HashChecker callback) {
        // Collects the keyToFetch entry of each map the callback accepts, in list order; a map
        // without that key adds null.
        ArrayList<String> filteredList = new ArrayList<>();
        for (HashMap<String, String> item : array) {
            if (callback.check(item))
                filteredList.add(item.get(keyToFetch));
        }
        return filteredList;
    }

    public static List<DropdownSelectView.NameValue> getNameValueListFrom(ArrayList<HashMap<String, String>> array, HashChecker callback) {
        // Builds dropdown entries, with the display name from "name" and the value from "code",
        // for the maps the callback accepts, in source order. When none pass, the list is empty
        // and the dropdown gets no options.
        List<DropdownSelectView.NameValue> filteredList = new ArrayList<>();
        for (HashMap<String, String> item : array) {
            if (callback.check(item))
                filteredList.add(new DropdownSelectView.NameValue(item.get("name"), item.get("code")));
        }
        return filteredList;
    }


    /**
     * Validation comes first so an incomplete form never leaves the page. Saving before the swap
     * lets page 3 see current values. The scroll view's descendants are then hidden from
     * accessibility so screen readers skip this page's fields after the swap.
     */
    private void submit() {
        if (!isValidForm()) {
            scroll_kyc2.smoothScrollTo(0, 0);
            Toast.makeText(context, "Please fill in missing fields", Toast.LENGTH_SHORT).show();
            return;
        }
        ((KYCDetailsRegistrationActivity) context).setBusy(true);

        saveModel();

        scroll_kyc2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        ((KYCDetailsRegistrationActivity) context).swapFragment(3);

        ((KYCDetailsRegistrationActivity) context).setBusy(false);
    }

    /**
     * Indian district and municipality come from the text inputs because their dropdowns are
     * hidden. The Nepali cascade values and the Indian state codes were already written by the
     * listeners and onActivityResult. Address and ward texts are copied for both nationalities
     * before the model goes back to the activity.
     */
    private void saveModel() {
        switch (model.Nationality) {
            case "Indian":
                model.PContactDistrict = districtInputPerm.getText();
                model.PLocalBody = municipalityInputPerm.getText();

                break;
        }


        model.PAddress = addressPerm.getText();
        model.PWardNo = wardNoPerm.getText();

        model.TAddress = addressTemp.getText();
        model.TWardNo = wardNoTemp.getText();

        ((KYCDetailsRegistrationActivity) context).saveModel(model);
    }


    private boolean isValidPermForm() {
        // Short-circuit checks return false at the first invalid field; any nationality other than
        // the two listed passes.
        switch (model.Nationality) {
            case "Nepali":
                if (!permState.isValid() || !permDistrict.isValid() || !permMunicipality.isValid() || !addressPerm.isValid() || !wardNoPerm.isValid()) {
                    return false;
                }
                break;
            case "Indian":
                if (!permStateSelectIN.isValid() || !districtInputPerm.isValid() || !municipalityInputPerm.isValid() || !addressPerm.isValid() || !wardNoPerm.isValid()) {
                    return false;
                }
                break;
        }
        return true;


    }

    private boolean isValidForm() {

        // The permanent section is checked first and the temporary one only after it passes; both
        // nationality branches test the temporary dropdown views.
        if (!isValidPermForm()) {
            return false;
        }
        switch (model.Nationality) {

            case "Nepali":
                if (!tempState.isValid() || !tempDistrict.isValid() || !tempMunicipality.isValid() || !addressTemp.isValid() || !wardNoTemp.isValid()) {
                    return false;
                }
                break;
            case "Indian":
                if (!tempState.isValid() || !tempDistrict.isValid() || !tempMunicipality.isValid() || !addressTemp.isValid() || !wardNoTemp.isValid()) {
                    return false;
                }
                break;
        }

        return true;
    }

    private static int getIndexOfMatchedCode(ArrayList<HashMap<String, String>> arrayToSearch, List<String> targetArray, String filterValue) {
        if (TextUtils.isEmpty(filterValue)) return 0;
        for (HashMap<String, String> item : arrayToSearch) {
            if (filterValue.equals(item.get("code"))) {
                return targetArray.indexOf(item.get("name"));
            }

        }
        return 0;
    }

}

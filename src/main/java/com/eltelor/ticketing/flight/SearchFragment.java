/*
 * Drives the flight search form. It fills the passenger spinners, loads nationality options and
 * flight sectors from repositories, and lets the user pick a departure date and sector addresses.
 * It then validates the form and hands off to the next screen. Form state lives in an
 * IFlightSearch object shared by reference with the hosting FlightActivity, which also holds the
 * sector list and selected date that other methods read back. Sectors chosen in SearchActivity
 * come back through onActivityResult, and onStart and onResume redraw the fields from the model.
 */
package com.eltelor.ticketing.flight;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.repo.FlightRepo;
import com.eltelor.ticketing.flight.models.IFlightSearch;
import com.eltelor.ticketing.flight.models.ISector;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.DropdownViews.NameValue;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchFragment extends Fragment  {
    private static final String TAG = "SearchFragment";
    private Spinner adultCount;
    private Spinner childCount;
    public EditText dateSelect;
    public EditText departureAddress;
    public EditText arrivalAddress;
    private AnimButton submit;
    /**
     * Set in onCreateView; the cast requires the host to be a FlightActivity, otherwise a
     * ClassCastException is thrown there.
     */
    private FlightActivity parentActivity;
    private DropdownViews nationality;
    /**
     * Same object as the activity's searchFlightModel, so writes to its fields here are visible to
     * the activity and to fragments shown after this one.
     */
    private IFlightSearch searchFlightModel;
    private ProgressBar progressBar;
    private String selectedNationality = "";
    DatePickerDialog datePickerDialog;
    FrameLayout rootLayout;
    /**
     * Rebuilt as a new list on every nationality response and handed to the dropdown.
     */
    ArrayList<NameValue> nationalityData;
    /**
     * Holds the nationality and sector subscriptions so onDestroyView can cancel both at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    public static SearchFragment newInstance(){
        return new SearchFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentActivity = (FlightActivity) getActivity();
        return inflater.inflate(R.layout.fragment_flight_search, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before updateDate runs further down, because updateDate writes the
        // departure date into this model.
        searchFlightModel = parentActivity.searchFlightModel;
        progressBar = view.findViewById(R.id.progress_bar_search);
        adultCount = view.findViewById(R.id.adult_count);
        childCount = view.findViewById(R.id.child_count);
        dateSelect = view.findViewById(R.id.date_select);
        departureAddress = view.findViewById(R.id.address_from);
        arrivalAddress = view.findViewById(R.id.address_to);
        submit = view.findViewById(R.id.search);
        nationality = view.findViewById(R.id.nationality_drop_down);
        rootLayout = view.findViewById(R.id.search_flight_root_layout);

        // One adapter backs both count spinners, so adult and child offer identical choices at
        // identical positions, which isValid and updateViewsWithModel rely on.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(parentActivity,
                R.array.pax, android.R.layout.simple_spinner_dropdown_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        setNationalityData();
        setAccessibility(departureAddress);
        setAccessibility(arrivalAddress);
        setAccessibility(dateSelect);
        adultCount.setAdapter(adapter);
        childCount.setAdapter(adapter);
        Calendar calendar = Calendar.getInstance();
        // Opens on today; the picker reports zero-based months, which updateDate passes straight
        // to Calendar.
        datePickerDialog = new DatePickerDialog(parentActivity, (datePicker, year, month, day) -> updateDate(year, month, day), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.setTitle(null);
        // Seeds the model, the activity and the field with today so a search has a date even if
        // the picker is never opened.
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dateSelect.setOnClickListener(v -> {
            datePickerDialog.show();
        });
        submit.setOnClickListener(v->{
            submitSearch();

        });

        arrivalAddress.setOnClickListener((v)->{
            selectArrivalAddress();
        });

        departureAddress.setOnClickListener((v)->{
            selectDepartureAddress();
        });

        // Until this request stores sectors on the activity, tapping either address field does
        // nothing.
        requestFlightSectors();
    }

    private void setNationalityData(){
        setBusy(true);
        DisposableObserver<JsonObject> observer = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy(false);
                nationalityData = new ArrayList<>();
                JsonArray dataArray = jsonObject.getAsJsonArray("data");
                // An empty data array leaves the dropdown without data and only shows a toast;
                // otherwise the first entry's key becomes the default selection.
                if(dataArray.size() > 0){
                    String defaultNationality = JsonUtils.<String>safeString(dataArray.get(0).getAsJsonObject().get("key"),"");
                    for (JsonElement nationalityElement:dataArray){
                        JsonObject nationalityObj = nationalityElement.getAsJsonObject();
                        nationalityData.add(new NameValue(
                                JsonUtils.<String>safeString(nationalityObj.get("key"),""),
                                JsonUtils.<String>safeString(nationalityObj.get("value"),"")
                        ));
                    }

                    nationality.setData(nationalityData);
                    // A failure to preselect the default is swallowed, so the list stays usable
                    // without a preselected entry.
                    try {
                        nationality.setRechargeSelection(defaultNationality);
                    }catch (Exception ex){
                    }
                }else{
                    QuickUI.showToast(getContext(),"Sorry, Cannot get nationality");
                }
            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                // Retry re-issues the whole request, cancel does nothing, and any other result
                // shows the error message.
                ExceptionHandler.handleException(getActivity(), e, result -> {
                    if (result == ExceptionHandler.RETRY) {
                        setNationalityData();
                    } else if (result != ExceptionHandler.CANCEL) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onComplete() {
                setBusy(false);
            }
        };
        // The observer itself is added to disposables so the request is cancelled together with
        // the view.
        FlightRepo.GetDomesticNationality(getContext()).safeSubscribe(observer);
        disposables.add(observer);
    }
    /**
     * Makes screen readers treat the tap-to-pick fields as read-out values. The class name is
     * removed from the node, and the description becomes the field's current text followed by the
     * selected_CD string. The description is rebuilt each time the node is initialised, so it
     * follows text changes.
     */
    private void setAccessibility(EditText view){
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(null);
                info.setContentDescription(info.getText().toString()+getResources().getString(R.string.selected_CD));

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViewsWithModel();
    }

    /**
     * Runs after onActivityResult when returning from SearchActivity, so the sector just stored in
     * the model is what gets redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViewsWithModel();
    }

    @Override
    public void onDestroyView() {
        // clear() disposes pending requests but keeps the container usable if the view is created
        // again, stopping callbacks from reaching views that no longer exist.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Does nothing until requestFlightSectors has stored a non-empty sector list on the activity.
     * Both pickers use request code 100; the EXTRA_ASSIST_CONTEXT value tells their results apart.
     */
    private void selectDepartureAddress(){
        List<ISector> sectorList = parentActivity.sectorList;
        if(sectorList != null && !sectorList.isEmpty()){
            Intent intent = new Intent(parentActivity, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(Intent.EXTRA_TITLE,"Departure Address");
            intent.putExtra("search_location", ISector.getAddressList(sectorList));
            intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Departure");
            startActivityForResult(intent, 100);
        }
    }

    private void selectArrivalAddress(){
        List<ISector> sectorList = parentActivity.sectorList;
        if(sectorList != null && !sectorList.isEmpty()){
            Intent intent = new Intent(parentActivity, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(Intent.EXTRA_TITLE,"Arrival Address");
            intent.putExtra("search_location", ISector.getAddressList(sectorList));
            intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Arrival");
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 covers both address pickers; a null result Intent changes nothing.
        if(requestCode == 100){
            if(data == null){
                return;
            }
            String returnResult = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String assistContext = data.getStringExtra(Intent.EXTRA_ASSIST_CONTEXT);

            // Only the exact value Departure updates the origin; any other value, including null,
            // is handled as the arrival pick. The returned address is mapped back to its sector
            // code before being shown and stored.
            if(assistContext != null && assistContext.equals("Departure")){
                String sectorCode = ISector.getSectorCodeFromAddress(parentActivity.sectorList,returnResult);
                departureAddress.setText(sectorCode);
                searchFlightModel.SectorFrom = sectorCode;

            }else{
                String sectorCode = ISector.getSectorCodeFromAddress(parentActivity.sectorList,returnResult);
                arrivalAddress.setText(sectorCode);
                searchFlightModel.SectorTo = sectorCode;
            }
        }
    }
    /**
     * Writes the chosen day twice. The model and the activity's selectedDate get yyyy-MM-dd, which
     * saveModelData later reads. The field gets a readable weekday and month form. For example,
     * month 0 and day 5 give a stored value ending in -01-05.
     */
    private void updateDate(int year, int month, int day){
        Calendar c  = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        searchFlightModel.DepartureDate = dateFormat.format(c.getTime());
        parentActivity.selectedDate = searchFlightModel.DepartureDate;
        dateSelect.setText(new SimpleDateFormat("EEE, dd MMMM").format(c.getTime()));
    }

    /**
     * Returns early while no model is bound; otherwise it fills empty sectors with fixed default
     * codes before showing them.
     */
    private void updateViewsWithModel(){
        if(searchFlightModel == null){
            return;
        }

        if(TextUtils.isEmpty(searchFlightModel.SectorFrom)){
            searchFlightModel.SectorFrom = "KTM";
        }
        departureAddress.setText(searchFlightModel.SectorFrom);
        if(TextUtils.isEmpty((searchFlightModel.SectorTo))){
            searchFlightModel.SectorTo = "PKR";
        }
        arrivalAddress.setText(searchFlightModel.SectorTo);
        // The count string is used directly as the spinner position, so Adult "2" selects position
        // 2. A null or "0" value falls back to position 1, so at least that position is
        // preselected.
        if(searchFlightModel.Adult != null && !searchFlightModel.Adult.equals("0")){
            adultCount.setSelection(Integer.parseInt(searchFlightModel.Adult));
        }else{
            adultCount.setSelection(1);
        }
        // A null child count leaves the spinner at its current position.
        if(searchFlightModel.Child != null){
            childCount.setSelection(Integer.parseInt(searchFlightModel.Child));
        }

    }

    /**
     * Copies the views into the model, with FlightMode fixed to "0". The date comes from the
     * activity's selectedDate rather than the text field, because the field holds the display
     * format.
     */
    private void saveModelData(){
        searchFlightModel.FlightMode = "0";
        searchFlightModel.Adult = adultCount.getSelectedItem().toString();
        searchFlightModel.Child = childCount.getSelectedItem().toString();
        searchFlightModel.Nationality = nationality.getSelectedItem().Value;
        searchFlightModel.SectorFrom = departureAddress.getText().toString();
        searchFlightModel.SectorTo = arrivalAddress.getText().toString();
        searchFlightModel.DepartureDate = parentActivity.selectedDate;

        parentActivity.searchFlightModel = searchFlightModel;
        // Ends the busy state that submitSearch set just before calling this.
        submit.setBusy(false);
    }

    /**
     * Fetches sectors through a reflective repository call cast to an Observable of sector lists.
     * The submit button stays busy until the stream completes or fails.
     */
    private void requestFlightSectors(){
        setBusy(true);
        submit.setBusy(true);
        disposables.add(((Observable<List<ISector>>)Reflect.repoGet(UriContracts.URI_FLIGHT_REPO,
                "getFlightSector", getContext()))
                .subscribeWith(new DisposableObserver<List<ISector>>() {
                    @Override
                    public void onNext(List<ISector> iSectors) {
                        // Stored on the activity, where both address pickers and onActivityResult
                        // read it.
                        parentActivity.sectorList = iSectors;
                        Log.d(TAG, "onNext: Flight Sector Fetched. Size "+iSectors.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        setBusy(false);
                        submit.setBusy(false);
                        // Retry repeats the request, which sets both busy states again.
                        ExceptionHandler.handleException(getActivity(), e, result -> {
                            if (result == ExceptionHandler.RETRY) {
                                requestFlightSectors();
                            } else if (result != ExceptionHandler.CANCEL) {
                                Toast.makeText(parentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        submit.setBusy(false);
                    }
                }));
    }

    private void submitSearch(){

        if(!isValid()){
            return;
        }
        submit.setBusy(true);
        saveModelData();
        // Hides this form and its children from accessibility services before the swap, so they
        // are not read behind the next fragment.
        rootLayout.setImportantForAccessibility(ViewGroup.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // Switches the activity to the fragment at index 2.
        parentActivity.swapFragment(2);
    }

    private boolean isValid(){
        int adult = adultCount.getSelectedItemPosition();
        int child = childCount.getSelectedItemPosition();
        // Checks stop at the first failure. Because this identical-text check comes first, two
        // empty fields report that the addresses cannot be the same rather than asking for both.
        if(TextUtils.equals(departureAddress.getText(),arrivalAddress.getText())){
            Toast.makeText(parentActivity, "From and To Address cannot be same", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(departureAddress.getText())
        || TextUtils.isEmpty(arrivalAddress.getText())){
            Toast.makeText(parentActivity, "Please select both arrival and departure address", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(searchFlightModel.SectorFrom.equals(searchFlightModel.SectorTo)){
            Toast.makeText(parentActivity, "Arrival and Departure address cannot be same", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Compares spinner positions, not parsed counts, so position 0 in both spinners is what
        // counts as no passengers.
        if((adult == 0)&&(child == 0)){
            Toast.makeText(parentActivity, "Please select at least one passenger", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Also toggles the activity's busy state. Returns early before onViewCreated has found the
     * progress bar. Showing animates at once, while hiding waits one second.
     */
    private void setBusy(boolean busy) {
        if(progressBar == null)
            return;
        parentActivity.setBusy(busy);
        if(busy){
            progressBar.startAnimation(Balloon.up(parentActivity));
        }else {
            TimerUtils.setTimeout(()->{
                progressBar.startAnimation(Balloon.down(parentActivity));
            }, 1000L);
        }
    }
}

/*
 * Collects adult and child passenger titles and names, plus contact details, for a flight the user
 * has already picked, then hands over to the next booking step. onViewCreated takes the search,
 * selected-flight and confirmation models from the hosting FlightActivity. It then builds one form
 * row per adult and per child, using counts parsed from the selected flight. onStart fills the
 * flight summary and restores any passengers stored earlier. onPause and a valid submit write the
 * form back into the confirmation model, which is the state this screen shares with the activity.
 */
package com.eltelor.ticketing.flight;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.ticketing.flight.models.IConfirmPayment;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.ticketing.flight.models.IFlightSearch;
import com.eltelor.ticketing.flight.models.IPassenger;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.EmailInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;

import java.util.ArrayList;
import java.util.List;

public class PassengerInfoFragment extends Fragment {

    public static PassengerInfoFragment newInstance() {
        return new PassengerInfoFragment();
    }

    private static final String TAG = "PassengerInfoFragment";
    /**
     * Set in onCreateView by casting the host activity, so this fragment only works inside a
     * FlightActivity. onViewCreated, which runs afterwards, relies on it being set.
     */
    private FlightActivity parentActivity;
    /**
     * Loaded once from the person_title resource array and passed as the dropdown data to every
     * adult and child title row.
     */
    private String[] titles;
    private IFlightSearch searchFlightModel;
    private IFlight selectedFlightModel;
    /**
     * Holds the same object as the activity's field, so writes made in saveModelData change the
     * activity's model directly.
     */
    private IConfirmPayment confirmFlightModel;

    // Flight Details
    private ImageView logo;
    private TextView airline, amount, cashback, refundable;
    private TextView departureTime, arrivalTime, duration, flightClass, sectorFrom, sectorTo;

    // Contact Person
    private NameInputView contactName;
    private PhoneInputView contactPhone;
    private EmailInputView contactEmail;

    private Button submit;
    private ScrollView scrollView;

    private LayoutInflater layoutInflater;
    private LinearLayout adultContainer;
    private LinearLayout childContainer;

    //Adult
    private DropdownSelectView[] adultTitle;
    private NameInputView[] adultFNames;
    private NameInputView[] adultLNames;

    //Child
    private DropdownSelectView[] childTitle;
    private NameInputView[] childFNames;
    private NameInputView[] childLNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        parentActivity = (FlightActivity) getActivity();
        return inflater.inflate(R.layout.fragment_flight_passenger_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchFlightModel = parentActivity.searchFlightModel;
        selectedFlightModel = parentActivity.selectedFlightModel;
        confirmFlightModel = parentActivity.confirmFlightModel;
        // The inflator from the activity's system service is kept in a field so the form
        // generators can inflate one row per passenger.
        layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titles = parentActivity.getResources().getStringArray(R.array.person_title);

        scrollView = view.findViewById(R.id.scrollview);
        logo = view.findViewById(R.id.logo);
        airline = view.findViewById(R.id.airline);
        amount = view.findViewById(R.id.total);
        cashback = view.findViewById(R.id.cashback);
        refundable = view.findViewById(R.id.refundable);
        departureTime = view.findViewById(R.id.departure_time);
        arrivalTime = view.findViewById(R.id.arrival_time);
        duration = view.findViewById(R.id.duration);
        flightClass = view.findViewById(R.id.flight_class);
        sectorFrom = view.findViewById(R.id.sector_from);
        sectorTo = view.findViewById(R.id.sector_to);

        contactName = view.findViewById(R.id.contact_name);
        contactPhone = view.findViewById(R.id.contact_phone);
        contactEmail = view.findViewById(R.id.contact_email);

        submit = view.findViewById(R.id.submit_passenger_info);

        adultContainer = view.findViewById(R.id.adult_form);
        childContainer = view.findViewById(R.id.child_form);

        // Both counts arrive as strings on the selected flight, and parseInt throws
        // NumberFormatException for any non-numeric value. A count of zero gives empty arrays, so
        // that group shows no rows and passes validation.
        int adultCount = Integer.parseInt(selectedFlightModel.Adult);
        int childCount = Integer.parseInt(selectedFlightModel.Child);

        generateAdultForm(adultCount);
        // The adult count is passed in so child headings carry on numbering after the adults.
        generateChildForm(adultCount, childCount);

        submit.setOnClickListener(v -> submitPassengerDetails());
    }

    private void generateAdultForm(int adultCount){
        adultTitle = new DropdownSelectView[adultCount];
        adultFNames = new NameInputView[adultCount];
        adultLNames = new NameInputView[adultCount];

        for(int i = 0; i < adultCount;i++){
            // The row is inflated with no parent, so the root's layout attributes are ignored.
            // addView then places it using the container's defaults.
            View adultInputContainer = layoutInflater.inflate(R.layout.flight_passenger_info,null);
            // A lone adult gets an unnumbered heading. Otherwise headings are 1-based: with two
            // adults the rows read Passenger 1 and Passenger 2.
            if (adultCount == 1){
                TextView index = adultInputContainer.findViewById(R.id.index_passenger);
                index.setText("Passenger Information");
            }else{
                TextView index = adultInputContainer.findViewById(R.id.index_passenger);
                index.setText(String.format("Passenger %d Information", (i + 1)));
            }
            adultTitle[i] = adultInputContainer.findViewById(R.id.title_select);
            adultFNames[i] = adultInputContainer.findViewById(R.id.first_name);
            adultLNames[i] = adultInputContainer.findViewById(R.id.last_name);

            adultTitle[i].setData(titles);
            adultContainer.addView(adultInputContainer);
        }
    }

    private void generateChildForm(int adultCount, int childCount){
        childTitle = new DropdownSelectView[childCount];
        childFNames = new NameInputView[childCount];
        childLNames = new NameInputView[childCount];

        for(int i = 0; i < childCount;i++){
            View childInputContainer = layoutInflater.inflate(R.layout.flight_passenger_info,null);
            if (childCount == 1){
                TextView index = childInputContainer.findViewById(R.id.index_passenger);
                index.setText("Passenger Information (Child)");
            }else{
                TextView index = childInputContainer.findViewById(R.id.index_passenger);
                // Numbering continues after the adults: with 2 adults and 2 children, the child
                // rows are headed Passenger 3 and Passenger 4. When there is exactly one child,
                // its heading has no number, even if adults come before it.
                index.setText(String.format("Passenger %d Information (Child)", (adultCount + i + 1)));
            }
            childTitle[i] = childInputContainer.findViewById(R.id.title_select);
            childFNames[i] = childInputContainer.findViewById(R.id.first_name);
            childLNames[i] = childInputContainer.findViewById(R.id.last_name);

            childTitle[i].setData(titles);
            childContainer.addView(childInputContainer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViewWithModel();
        scrollView.scrollTo(0,0);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveModelData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the filter action that the activity's menu may contain. The null check covers
        // menus that have no such item.
        MenuItem filterItem = menu.findItem(R.id.filter);
        if (filterItem != null){
            filterItem.setVisible(false);
        }
    }

    private void updateViewWithModel(){
        Glide.with(requireContext()).load(selectedFlightModel.ImageUrl).into(logo);
        airline.setText(selectedFlightModel.AirlineName);
        // Shows the currency and the total amount joined by one space.
        amount.setText(String.format("%s %s", selectedFlightModel.Currency, selectedFlightModel.TotalAmount));
        cashback.setText(DashProductViewModel.flightCashBack);
        refundable.setText(selectedFlightModel.Refundable);
        departureTime.setText(selectedFlightModel.DepartureTime);
        arrivalTime.setText(selectedFlightModel.ArrivalTime);
        // The duration label is computed from the departure and arrival time strings, not read
        // from the model.
        duration.setText(TimeUtils.calculateTravelDuration(selectedFlightModel.DepartureTime, selectedFlightModel.ArrivalTime));
        flightClass.setText(String.format("Class %s", selectedFlightModel.FlightClassCode));
        sectorFrom.setText(searchFlightModel.SectorFrom);
        sectorTo.setText(searchFlightModel.SectorTo);

        contactName.setText(confirmFlightModel.ContactPerson);
        contactEmail.setText(confirmFlightModel.ContactEmail);
        contactPhone.setText(confirmFlightModel.ContactNo);

        parentActivity.getResources().getStringArray(R.array.person_title);


        // Restores saved adults row by row. The loop stops at whichever is shorter, the row count
        // or the saved list. For example, one saved passenger and two rows fills only row 0.
        List<IPassenger> adultPassengerList = confirmFlightModel.AdultPassengers;
        if (adultPassengerList != null && !adultPassengerList.isEmpty()){
            for (int i = 0; i < adultTitle.length; i++) {
                if (adultPassengerList.size() - 1 < i) break;
                IPassenger passenger = adultPassengerList.get(i);
                adultTitle[i].setSelection(passenger.Title);
                adultFNames[i].setText(passenger.FirstName);
                adultLNames[i].setText(passenger.LastName);
            }
        }else {
            Log.d(TAG, "No Adult Passenger " + adultTitle.length);
        }

        List<IPassenger> childPassengerList = confirmFlightModel.ChildPassengers;
        // Same restore rule for children. A null or empty list leaves the child rows as inflated.
        if (childPassengerList != null && !childPassengerList.isEmpty()){
            for (int i = 0; i < childTitle.length; i++) {
                if (childPassengerList.size() - 1 < i) break;
                IPassenger passenger = childPassengerList.get(i);
                childTitle[i].setSelection(passenger.Title);
                childFNames[i].setText(passenger.FirstName);
                childLNames[i].setText(passenger.LastName);
            }
        }else {
            Log.d(TAG, "No Child Passenger");
        }
    }

    /**
     * Copies the flight identity, counts, nationality, currency and amount from the selected
     * flight, and clears InboundFlightId. The passenger lists are rebuilt from scratch every time,
     * so their size always equals the number of form rows.
     */
    private void saveModelData(){
        confirmFlightModel.Child = selectedFlightModel.Child;
        confirmFlightModel.OutboundFlightId = selectedFlightModel.FlightId;
        confirmFlightModel.InboundFlightId = "";
        confirmFlightModel.ContactPerson = contactName.getText();
        confirmFlightModel.ContactEmail = contactEmail.getText();
        confirmFlightModel.ContactNo = contactPhone.getText();
        confirmFlightModel.Adult = selectedFlightModel.Adult;
        confirmFlightModel.Child = selectedFlightModel.Child;
        confirmFlightModel.Nationality = selectedFlightModel.Nationality;
        confirmFlightModel.Currency = selectedFlightModel.Currency;
        confirmFlightModel.Amount = selectedFlightModel.TotalAmount;

        List<IPassenger> adultPassengerList  = new ArrayList<>();
        for (int i = 0; i < adultTitle.length; i++) {
            IPassenger passenger = new IPassenger();
            // Stores the selected item's Value, and the restore step later passes that same field
            // to setSelection.
            passenger.Title = adultTitle[i].getSelectedItem().Value;
            passenger.FirstName = adultFNames[i].getText();
            passenger.LastName = adultLNames[i].getText();
            adultPassengerList.add(passenger);
        }
        confirmFlightModel.AdultPassengers = adultPassengerList;

        List<IPassenger> childPassengerList = new ArrayList<>();
        for (int i = 0; i < childTitle.length; i++) {
            IPassenger passenger = new IPassenger();
            passenger.Title = childTitle[i].getSelectedItem().Value;
            passenger.FirstName = childFNames[i].getText();
            passenger.LastName = childLNames[i].getText();
            childPassengerList.add(passenger);
        }
        confirmFlightModel.ChildPassengers = childPassengerList;

        // Assigns the model back onto the activity, which already holds this same object.
        parentActivity.confirmFlightModel = confirmFlightModel;
    }

    /**
     * Nothing is saved when validation fails: the view scrolls to the top and the method returns.
     * On success, the busy state wraps the save and the switch to fragment 4.
     */
    private void submitPassengerDetails() {
        if (!isValidForm()){
            scrollView.smoothScrollTo(0,0);
            return;
        }

        setBusy(true);
        saveModelData();
        // Marks the scroll view and its descendants as not important for accessibility services.
        scrollView.setImportantForAccessibility(ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        parentActivity.swapFragment(4);
        setBusy(false);

    }

    /**
     * Checks fields in a fixed order: adult titles, first names and last names, then the same for
     * children, then contact name, phone and email. It returns at the first isValid that is false,
     * so fields after it are not checked in that call. Empty arrays add no checks.
     */
    private boolean isValidForm(){
        for (DropdownSelectView dropdownSelectView : adultTitle)
            if (!dropdownSelectView.isValid()) return false;
        for (NameInputView nameInputView : adultFNames)
            if (!nameInputView.isValid()) return false;
        for (NameInputView nameInputView : adultLNames)
            if (!nameInputView.isValid()) return false;

        for (DropdownSelectView dropdownSelectView : childTitle)
            if (!dropdownSelectView.isValid()) return false;
        for (NameInputView nameInputView : childFNames)
            if (!nameInputView.isValid()) return false;
        for (NameInputView nameInputView : childLNames)
            if (!nameInputView.isValid()) return false;

        return contactName.isValid() && contactPhone.isValid() && contactEmail.isValid();
    }

    /**
     * Linear search that returns the first matching index. A missing key also returns 0, so a miss
     * looks the same as a match at position 0. For example, "b" in {"a","b"} gives 1, while "z"
     * gives 0.
     */
    public static int indexOfValue(String key, String[] values) {
        for (int i = 0; i < values.length; i++)
            if (values[i].equals(key)) return i;
        return 0;
    }

    /**
     * Passes the busy flag to the host activity.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

}

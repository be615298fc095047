/*
 * Collects the passenger's name, phone, email and boarding and dropping points for a bus booking,
 * working on shared state held by the host BusActivity. onStart fills the form from the activity's
 * search, selected bus, passenger and booking-response models and calls the activity's startTimer.
 * onPause and a successful submit write the form back into passengerModel. Submit runs isValid
 * first, and only then saves and asks the activity to show fragment 5. The activity can push
 * countdown text back in through setTimeoutLeft.
 */
package com.eltelor.ticketing.bus;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.ticketing.bus.models.IPassenger;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.EmailInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;

public class PassengerInfoFragment extends Fragment {
    private TextView addressFromTo;
    private TextView date;
    private TextView ticketPrice;

    private NameInputView fullName;
    private PhoneInputView phone;
    private EmailInputView email;
    private DropdownViews boardingPoint;
    private DropdownViews droppingPoint;
    private AnimButton submit;
    private TextView timeout;

    private ScrollView scrollView;
    LinearLayout formPopup;
    TextView myself,others;

    /**
     * Set in onCreateView by casting getActivity(), so the host must be a BusActivity or the cast
     * throws ClassCastException.
     */
    BusActivity parentActivity;

    /**
     * Hold the Value of the item chosen in each dropdown. They start empty and change only through
     * the selection listeners, and isValid treats empty as nothing chosen.
     */
    private String selectedBoardingPoint = "";
    private String selectDroppingPoint = "";

    String TAG = "PasengerInfoFragment";
    /**
     * Set in updateViewsFromModel from whether the booking response lists any dropping points;
     * isValid and saveDataToModel skip the dropping point when it is false.
     */
    Boolean hasDroppingPoints = false;

    public static PassengerInfoFragment newInstance() {
        return new PassengerInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        parentActivity = (BusActivity) getActivity();
        return inflater.inflate(R.layout.fragment_bus_passenger_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.scrollview);
        addressFromTo = view.findViewById(R.id.address_from_to);
        date = view.findViewById(R.id.trip_date);
        ticketPrice = view.findViewById(R.id.ticket_price);

        fullName = view.findViewById(R.id.full_name_input);
        phone = view.findViewById(R.id.phone_input);
        email = view.findViewById(R.id.email_input);
        submit = view.findViewById(R.id.submit_info);
        boardingPoint = view.findViewById(R.id.boarding_point_select);
        droppingPoint = view.findViewById(R.id.dropping_point_select);
        timeout = view.findViewById(R.id.timeout_left);
        formPopup = view.findViewById(R.id.formPopUp);
        myself = view.findViewById(R.id.myself);
        others = view.findViewById(R.id.others);
        // The myself/others choice is offered only to KYC-verified users.
        if (UserCore.isKycVerified){
            formPopup.setVisibility(View.VISIBLE);

        }

        // Fills the form from the signed-in user's profile. replace turns each pair of spaces into
        // one, so three spaces in a row become two. The two buttons swap backgrounds and text
        // colors to show which one is selected.
        myself.setOnClickListener(view1 ->
        {
            setDatas( UserCore.fullName.replace("  "," "),UserCore.mobileNumber,UserCore.email);
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });
        others.setOnClickListener(view1 ->
        {
            // Clears the three fields so another person's details can be typed in.
            setDatas("","","");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });

        submit.setOnClickListener(view1 -> submitPassengerInfo());
    }

    public void setDatas(String fullname, String mob, String emails)
    {
        fullName.setText(fullname);
        phone.setText(mob);
        email.setText(emails);
    }

    /**
     * Runs on every start, so the form is refilled from the models and startTimer is called again
     * each time the fragment comes back. TimeOut is read as seconds: null gives the default of
     * 300000 ms (five minutes), and "120" gives 120000 ms. A non-numeric string makes parseLong
     * throw.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateViewsFromModel();

        ITicketBookResponse response = parentActivity.ticketBookResponseModel;
        long timeOut = response.TimeOut == null ? 5 * 60 * 1000 : Long.parseLong(response.TimeOut) * 1000;
        parentActivity.startTimer(response.TransactionId, timeOut);
    }

    /**
     * Saving here keeps typed values in passengerModel when the fragment leaves the screen, so
     * that onStart can put them back.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveDataToModel();
    }

    private void updateViewsFromModel() {
        // Views from searchModel
        IBusSearch searchModel = parentActivity.searchModel;
        this.date.setText(searchModel.Date);
        this.addressFromTo.setText(String.format("%s to %s", searchModel.From, searchModel.To));
        this.ticketPrice.setText(String.format("NPR %s", parentActivity.selectedBusModel.TicketPrice));

        // Views from passengerModel
        IPassenger passengerModel = parentActivity.passengerModel;
        this.fullName.setText(passengerModel.FullName);
        this.phone.setText(passengerModel.MobileNo);
        this.email.setText(passengerModel.Email);
        this.boardingPoint.setSelection(passengerModel.BoardingPoint);
        this.droppingPoint.setSelection(passengerModel.DroppingPoint);

        // Create boarding & dropping points data
        ITicketBookResponse ticketBookResponseModel = parentActivity.ticketBookResponseModel;
        this.boardingPoint.setData(ticketBookResponseModel.BoardingPoints);
        this.droppingPoint.setData(ticketBookResponseModel.DroppingPoints);
        // An empty dropping point list hides that dropdown and clears hasDroppingPoints, which
        // makes the field optional.
        if(ticketBookResponseModel.DroppingPoints.isEmpty()){
            droppingPoint.setVisibility(View.GONE);
            hasDroppingPoints = false;
        }else {
            droppingPoint.setVisibility(View.VISIBLE);
            hasDroppingPoints = true;
        }
        this.boardingPoint.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue item) {
                selectedBoardingPoint = item.Value;
                boardingPoint.setErrorText("");
            }
        });
        this.droppingPoint.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue item) {
                selectDroppingPoint = item.Value;
                droppingPoint.setErrorText("");
            }
        });
    }

    /**
     * Copies the form fields and the Value and Name of each selected dropdown item into
     * passengerModel. Without dropping points, both dropping fields are stored as empty strings.
     */
    private void saveDataToModel() {
        IPassenger passengerModel = parentActivity.passengerModel;

        passengerModel.FullName = this.fullName.getText();
        passengerModel.MobileNo = this.phone.getText();
        passengerModel.Email = this.email.getText();
        passengerModel.BoardingPoint = this.boardingPoint.getSelectedItem().Value;
        passengerModel.BoardingPointName = this.boardingPoint.getSelectedItem().Name;
        if(hasDroppingPoints){
            passengerModel.DroppingPointName = this.droppingPoint.getSelectedItem().Name;
            passengerModel.DroppingPoint = this.droppingPoint.getSelectedItem().Value;
        }else {
            passengerModel.DroppingPoint ="";
            passengerModel.DroppingPointName = "";
        }

        parentActivity.passengerModel = passengerModel;
    }

    /**
     * On failure it only scrolls to the top and leaves the model unchanged. On success it saves
     * first so the next fragment reads the current values, then shows the busy state for 500 ms
     * through a Handler. It calls swapFragment(5) at once rather than after the delay.
     */
    private void submitPassengerInfo() {

        if (!isValid()) {
            // Smooth scroll to top
            scrollView.smoothScrollTo(0, 0);
            return;
        }

        saveDataToModel();

        submit.setBusy(true);
        setBusy(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                submit.setBusy(false);
                setBusy(false);
            }
        }, 500);
        parentActivity.swapFragment(5);
    }

    /**
     * Checks run in order and stop at the first failure: name, phone, email, then the boarding
     * point, then the dropping point only when the response offered any. The dropdown checks set
     * an error text, which the selection listeners clear.
     */
    private boolean isValid() {

        if (!fullName.isValid()) return false;
        if (!phone.isValid()) return false;
        if (!email.isValid()) return false;

        if (selectedBoardingPoint.isEmpty()) {
            boardingPoint.setErrorText("Please select boarding point");
            return false;
        }

        if (hasDroppingPoints) {
            if (selectDroppingPoint.isEmpty()) {
                droppingPoint.setErrorText("Please select dropping point");
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the given text unchanged into the timeout label; any formatting is up to the caller.
     */
    public void setTimeoutLeft(String time) {
        this.timeout.setText(time);
    }

    /**
     * Forwards the busy flag to the host activity.
     */
    private void setBusy(boolean v) {
        if (v == true) {
            parentActivity.setBusy(true);
        } else {
            parentActivity.setBusy(false);
        }
    }
}

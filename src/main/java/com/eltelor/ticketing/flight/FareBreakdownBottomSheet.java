/*
 * Shows a bottom sheet with the fare breakdown of the flight selected in FlightActivity. The
 * models are read from the activity when the dialog is built, the views are found then, and
 * onStart fills them and expands the sheet. Per-passenger-type totals are computed here from count
 * and fare strings, while tax, surcharge and total are shown as given.
 */
package com.eltelor.ticketing.flight;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eltelor.R;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.ticketing.flight.models.IConfirmPayment;
import com.eltelor.ticketing.flight.models.IFlight;

public class FareBreakdownBottomSheet extends BottomSheetDialogFragment {

    private FlightActivity parentActivity;
    private BottomSheetBehavior behavior;
    private ImageButton close;

    private IFlight selectedFlightModel ;
    private IConfirmPayment confirmFlightModel;

    private TextView flightNumber;
    private TextView baggage ;
    private TextView passenger;
    private TextView adultInfo;
    private TextView adultTotal;
    private TextView childInfo;
    private TextView childTotal;
    private TextView fuelSurcharge;
    private TextView tax;
    private TextView totalFare;
    private TextView cashback;
    private TextView payingAmount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because onCreateDialog runs afterwards and reads the models through it.
        parentActivity = (FlightActivity) getActivity();
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        selectedFlightModel = parentActivity.selectedFlightModel;
        confirmFlightModel = parentActivity.confirmFlightModel;

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.bottomsheet_flight_farebreakdown, null);
        FrameLayout bottomSheet = (FrameLayout) contentView.findViewById(R.id.bottomsheet_root);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomSheet.getLayoutParams();
        // The sheet root is forced to full screen height so the breakdown fills the display.
        bottomSheet.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getScreenHeight()));
        dialog.setContentView(contentView);
        // The behavior belongs to the container that setContentView places the view in, so it can
        // be looked up only after that call.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        close = contentView.findViewById(R.id.close);

        flightNumber = contentView.findViewById(R.id.flight_number);
        baggage = contentView.findViewById(R.id.baggage);
        passenger = contentView.findViewById(R.id.passenger_count);
        adultInfo = contentView.findViewById(R.id.adult_info);
        adultTotal = contentView.findViewById(R.id.adult_total);
        childInfo = contentView.findViewById(R.id.child_info);
        childTotal = contentView.findViewById(R.id.child_total);
        fuelSurcharge = contentView.findViewById(R.id.fuel_charge);
        tax = contentView.findViewById(R.id.tax);
        totalFare = contentView.findViewById(R.id.total_fare);
        cashback = contentView.findViewById(R.id.cashback);
        payingAmount = contentView.findViewById(R.id.paying_amount);

        close.setOnClickListener(v -> dismiss());

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViewsFromModel();
        // Expanding in onStart shows the full-height sheet at once instead of its collapsed peek
        // height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("SetTextI18n")
    private void updateViewsFromModel(){
        flightNumber.setText(selectedFlightModel.FlightNo);
        baggage.setText(selectedFlightModel.FreeBaggage);
        // Adult and Child are numeric strings, so "2" and "1" show 3 passengers; a non-numeric
        // value throws NumberFormatException.
        passenger.setText(""+(Integer.parseInt(selectedFlightModel.Adult)
                +Integer.parseInt(selectedFlightModel.Child)));
        adultInfo.setText(String.format("%s Adult @ Rs.%s", selectedFlightModel.Adult
                , selectedFlightModel.AdultFare));
        // Count times fare, formatted to two decimals, so "2" at "4500" shows "9000.00".
        float adultTotalValue = Float.parseFloat(selectedFlightModel.Adult)
                * Float.parseFloat(selectedFlightModel.AdultFare);
        adultTotal.setText(String.format("%.2f", adultTotalValue));

        // The child rows are hidden only when Child is exactly the string "0".
        if (selectedFlightModel.Child.equals("0")) {
            childInfo.setVisibility(View.GONE);
            childTotal.setVisibility(View.GONE);
        } else {
            childInfo.setText(String.format("%s Children @ Rs.%s", selectedFlightModel.Child,
                    selectedFlightModel.ChildFare));
            float childTotalValue = Float.parseFloat(selectedFlightModel.Child)
                    * Float.parseFloat(selectedFlightModel.ChildFare);
            childTotal.setText(String.format("%.2f", childTotalValue));
        }

        tax.setText(selectedFlightModel.Tax);
        fuelSurcharge.setText(selectedFlightModel.FuelSurcharge);
        totalFare.setText(selectedFlightModel.TotalAmount);
        cashback.setText(DashProductViewModel.flightCashBack);
        payingAmount.setText(String.format("%s %s" ,selectedFlightModel.Currency
                , selectedFlightModel.TotalAmount));
    }

    private static int getScreenHeight() {
        // System resources report the full display height in pixels rather than the app window's
        // height.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

}

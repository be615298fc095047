/*
 * Shows the booking summary for a chosen flight and then runs the payment and confirmation flow.
 * The search, selected-flight and confirm-payment models are taken from the hosting FlightActivity
 * in onViewCreated, and onStart copies them into the views each time it runs. Pressing submit
 * opens the payment wall. Its success starts the reflective confirm call, whose emission triggers
 * a history-detail lookup, which finally opens TransactionFinalActivity. Busy state is kept on
 * both the activity and the submit button along this path, and every pending subscription lives in
 * one CompositeDisposable that is cleared when the view is destroyed.
 */
package com.eltelor.ticketing.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.ticketing.flight.models.IConfirmPayment;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.ticketing.flight.models.IFlightSearch;
import com.eltelor.ticketing.flight.models.IPassenger;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.Transaction;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class ConfirmFragment extends Fragment {
    private static final String TAG = "ConfirmFragment";
    LayoutInflater layoutInflater;
    private FlightActivity parentActivity;
    private IFlightSearch searchFlightModel;
    private IFlight selectedFlightModel;
    private IConfirmPayment confirmFlightModel;

    private ImageView logo;
    private TextView airline;
    private TextView amount;
    private TextView cashback;
    private TextView refundable;
    private TextView departureTime;
    private TextView arrivalTime;
    private TextView duration;
    private TextView flightClass;
    private TextView sectorFrom;
    private TextView sectorTo;
    LinearLayout passengerList;
    private TextView contactName;
    private TextView contactPhone;
    private TextView contactEmail;

    private AnimButton submit;
    private Button fareBreakdown;
    CountDownTimer timer;
    private TextView totalAmount;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ConfirmFragment() {
    }

    public static ConfirmFragment newInstance() {
        return new ConfirmFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The fragment must be hosted by FlightActivity, otherwise this cast throws
        // ClassCastException; it is set here because onViewCreated already reads models from it.
        parentActivity = (FlightActivity) getActivity();
        return inflater.inflate(R.layout.fragment_flight_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /*
        Instantiate view variables
         */
        logo = view.findViewById(R.id.logo);
        airline = view.findViewById(R.id.airline);
        amount = view.findViewById(R.id.total);
        cashback =view.findViewById(R.id.cashback);
        refundable = view.findViewById(R.id.refundable);
        departureTime = view.findViewById(R.id.departure_time);
        arrivalTime = view.findViewById(R.id.arrival_time);
        duration = view.findViewById(R.id.duration);
        flightClass = view.findViewById(R.id.flight_class);
        sectorFrom = view.findViewById(R.id.sector_from);
        sectorTo = view.findViewById(R.id.sector_to);

        passengerList = view.findViewById(R.id.passenger_list);

        fareBreakdown = view.findViewById(R.id.fare_breakdown);

        contactName = view.findViewById(R.id.contact_name);
        contactPhone = view.findViewById(R.id.contact_phone);
        contactEmail = view.findViewById(R.id.contact_email);

        totalAmount = view.findViewById(R.id.total_amount);
        submit = view.findViewById(R.id.submit_pay);

        /*
        instantiating models
         */
        searchFlightModel = parentActivity.searchFlightModel;
        selectedFlightModel = parentActivity.selectedFlightModel;
        confirmFlightModel = parentActivity.confirmFlightModel;

        submit.setOnClickListener(v -> showPaymentWall());

        fareBreakdown.setOnClickListener(v -> showFareBreakdownDialog());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart rather than onViewCreated refreshes the summary every time the
        // fragment comes back to the foreground.
        updateViewsFromModel();
        MiscUtils.hideKeyboard(parentActivity);
        // Clears the button spinner so it is not left spinning when the user returns after a
        // payment attempt.
        submit.setBusy(false);
    }

    @Override
    public void onDestroyView() {
        // Disposes pending repo subscriptions so their callbacks cannot touch views that no longer
        // exist; clear keeps the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The filter item belongs to the activity menu and may be absent, hence the null check
        // before hiding it.
        MenuItem filter = menu.findItem(R.id.filter);
        if (filter != null)
            filter.setVisible(false);
    }

    private void updateViewsFromModel() {
        Glide.with(requireContext())
                .load(selectedFlightModel.ImageUrl)
                .into(logo);
        airline.setText(selectedFlightModel.AirlineName);
        // Currency and total are joined with a space, so "NPR" and "5400" give "NPR 5400".
        amount.setText(String.format("%s %s", selectedFlightModel.Currency,
                selectedFlightModel.TotalAmount));
        // Cashback text comes from a static field on DashProductViewModel rather than from the
        // flight models.
        cashback.setText(DashProductViewModel.flightCashBack);
        refundable.setText(selectedFlightModel.Refundable);
        departureTime.setText(selectedFlightModel.DepartureTime);
        arrivalTime.setText(selectedFlightModel.ArrivalTime);
        duration.setText(TimeUtils.calculateTravelDuration(selectedFlightModel.DepartureTime,
                selectedFlightModel.ArrivalTime));

        flightClass.setText(String.format("Class %s", selectedFlightModel.FlightClassCode));
        sectorFrom.setText(searchFlightModel.SectorFrom);
        sectorTo.setText(searchFlightModel.SectorTo);

        contactName.setText(confirmFlightModel.ContactPerson);
        contactPhone.setText(confirmFlightModel.ContactNo);
        contactEmail.setText(confirmFlightModel.ContactEmail);

        // The footer total is the confirm model's Amount, the same value charged by the payment
        // wall, while the header shows the selected flight's TotalAmount.
        totalAmount.setText(confirmFlightModel.Amount);

        // onStart can run many times, so old rows are removed first; without this, passengers
        // would be appended again on every restart.
        passengerList.removeAllViews();
        // Adults are listed before children, each row tagged with its passenger type.
        for (IPassenger passenger : confirmFlightModel.AdultPassengers) {
            passengerList.addView(passengerView(
                    passenger.Title,
                    passenger.FirstName,
                    passenger.LastName,
                    "Adult"
            ));
        }
        for (IPassenger passenger : confirmFlightModel.ChildPassengers) {
            passengerList.addView(passengerView(
                    passenger.Title,
                    passenger.FirstName,
                    passenger.LastName,
                    "Child"
            ));
        }

    }

    /**
     * The bottom sheet reads its models from FlightActivity itself, so nothing is passed to it
     * here.
     */
    private void showFareBreakdownDialog() {
        FragmentManager fareBreakdownFragmentManager = parentActivity.getSupportFragmentManager();
        FareBreakdownBottomSheet fareBreakdownBottomSheet = new FareBreakdownBottomSheet();
        fareBreakdownBottomSheet.show(fareBreakdownFragmentManager, "FareBreakdown");
    }

    @SuppressLint("SetTextI18n")
    private void showPaymentWall() {
        // Busy is raised on the activity and the button before the wall opens. onComplete lowers
        // both, and submitPayment raises them again itself.
        setBusy(true);
        submit.setBusy(true);

        new PaymentWall.Builder(parentActivity)
                .setAmount(confirmFlightModel.Amount)
                .setDescription(String.format("Pay %s %s for the flight",
                        confirmFlightModel.Currency, confirmFlightModel.Amount))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        submitPayment();
                    }

                    @Override
                    public void onComplete() {
                        ConfirmFragment.this.setBusy(false);
                        submit.setBusy(false);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void submitPayment() {
        setBusy(true);
        submit.setBusy(true);
        showTimer();

        // The repo is reached reflectively by URI and method name, passing the context and confirm
        // model. A result that is not an Observable fails at this cast.
        Observable<String> observable = (Observable<String>) Reflect.repoGet(UriContracts.URI_FLIGHT_REPO,
                "confirmFlightPayment", getContext(), confirmFlightModel);

        disposables.add(observable.subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String res) {
                // The response body is only logged. Any emission counts as success, and the
                // follow-up uses the TransactionId already on the model.
                Log.d(TAG, "onNext: " + res);
                stopTimer();
                // Busy state stays on here; it is lowered only when the history lookup finishes or
                // fails.
                getTransactionDetails(confirmFlightModel.TransactionId);
            }

            @Override
            public void onError(Throwable e) {
                // A failure lowers both busy flags and stops the timer before the shared handler
                // runs. Only when the handler reports NOT_HANDLED is a failure screen opened.
                e.printStackTrace();
                submit.setBusy(false);
                ConfirmFragment.this.setBusy(false);
                stopTimer();
                ExceptionHandler.handleException(getActivity(), e, res -> {
                    if (res == ExceptionHandler.NOT_HANDLED) {

                        Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
                        intent.putExtra("INTENT_IS_SUCCESS", false);

                        // Insufficient balance is flagged by error_type alone, while any other
                        // error passes its message for display.
                        if (e instanceof Transaction.BalanceInsufficientException)
                            intent.putExtra("error_type", "insufficient_balance");
                        else {
                            intent.putExtra("error_type", "");
                            intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        }
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {
                // Only the timer stops here, because busy is cleared later by
                // getTransactionDetails.
                stopTimer();
            }
        }));
    }

    @SuppressLint("SetTextI18n")
    private void getTransactionDetails(String transactionId) {

        // The lookup body carries the transaction id and requestFromFlag set to 0.
        JsonObject request = new JsonObject();
        request.addProperty("transactionId", transactionId);
        request.addProperty("requestFromFlag", 0);

        disposables.add(UserRepo.getHistoryDetail(getActivity(), request).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject data) {
                String transactionType = data.get("transactionType").getAsString();
                // Only a "FLI" transaction type is shown in detail; any other type falls back to
                // the generic message screen.
                if (transactionType.equals("FLI"))
                    setupTransactionDetails(data);
                else {
                    Log.w(TAG, "onNext: Invalid transaction type " + transactionType);
                    setupTransactionInvalidDetails();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ExceptionHandler.handleException(getActivity(), e, res -> {
                    if (res == ExceptionHandler.NOT_HANDLED) {
                        setupTransactionInvalidDetails();
                    }
                });
                // Busy is lowered after the handler whether or not it handled the error.
                setBusy(false);
                submit.setBusy(false);
            }

            @Override
            public void onComplete() {
                setBusy(false);
                submit.setBusy(false);
            }
        }));
    }

    private void setupTransactionDetails(JsonObject data) {
        List<Pair<String, String>> model = new ArrayList<>();
        try {

            // Only the first entry of the flightModel array is used. A missing key throws
            // NullPointerException and a non-array or non-object throws IllegalStateException, and
            // both are caught below.
            JsonObject flightModel = data.get("flightModel").getAsJsonArray().get(0).getAsJsonObject();
            // Each row falls back to an empty string for a missing field, and the passenger row
            // uses firstName alone.
            model.add(new Pair<>("Passenger Name", JsonUtils.safeString(flightModel.get("firstName"), "")));
            model.add(new Pair<>("Airline Code", JsonUtils.safeString(flightModel.get("airlineCode"), "")));
            model.add(new Pair<>("Airline Name", JsonUtils.safeString(flightModel.get("airlineName"), "")));
            model.add(new Pair<>("Arrival", JsonUtils.safeString(flightModel.get("arrival"), "")));
            model.add(new Pair<>("Departure", JsonUtils.safeString(flightModel.get("departure"), "")));
            model.add(new Pair<>("Arrival Time", JsonUtils.safeString(flightModel.get("arrivalTime"), "")));
            model.add(new Pair<>("Departure Time", JsonUtils.safeString(flightModel.get("flightTime"), "")));
            model.add(new Pair<>("Flight Date", JsonUtils.safeString(flightModel.get("flightDate"), "")));
            model.add(new Pair<>("Flight No.", JsonUtils.safeString(flightModel.get("flightNo"), "")));
            model.add(new Pair<>("Ticket No.", JsonUtils.safeString(flightModel.get("ticketNo"), "")));
            model.add(new Pair<>("Refundable", JsonUtils.safeString(flightModel.get("refundable"), "")));
            model.add(new Pair<>("Reporting Time", JsonUtils.safeString(flightModel.get("reportingTime"), "")));

            // showPdf is true only on this path, where flight details were parsed.
            showTransactionDetails(model, JsonUtils.safeString(data.get("message"), ""), true);
        } catch (NullPointerException | IllegalStateException e) {
            setupTransactionInvalidDetails();
        }

    }

    /**
     * Reached only after the confirm call emitted, so the screen is still marked successful but
     * has no detail rows, a fixed message and no PDF.
     */
    private void setupTransactionInvalidDetails() {
        List<Pair<String, String>> result = new ArrayList<>();
        String message = "Could not get transaction details." +
                "\nPlease refer to history section.";
        showTransactionDetails(result, message, false);
    }

    private void showTransactionDetails(List<Pair<String, String>> model, String message, boolean showPdf) {
        Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
        intent.putExtra("INTENT_MESSAGE", message);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("show_pdf", showPdf);
        // Labels and values travel as two parallel lists, so the pair at index i is split across
        // the same index of each.
        intent.putStringArrayListExtra("detail_labels", MiscUtils.getFirstsList(model));
        intent.putStringArrayListExtra("detail_values", MiscUtils.getSecondsList(model));
        intent.putExtra("INTENT_TRANSACTION_ID", confirmFlightModel.TransactionId);
        startActivity(intent);
        // Finishing FlightActivity keeps Back from returning to a booking that is already paid.
        parentActivity.finish();
    }

    private ViewGroup passengerView(String title, String firstName, String lastName, String type) {

        LinearLayout layout = new LinearLayout(parentActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, giving 16 px above each row and 8 px below it.
        params.setMargins(0, 16, 0, 8);
        layout.setLayoutParams(params);

        TextView passengerName = new TextView(parentActivity);
        TextView passengerType = new TextView(parentActivity);

        // Title, first and last name are joined with spaces, so "Mr", "John" and "Smith" give "Mr
        // John Smith".
        passengerName.setText(String.format("%s %s %s", title, firstName, lastName));
        passengerName.setTextSize(16f);
        passengerName.setTextColor(getResources().getColor(R.color.colorBlack));

        passengerType.setText(type);
        layout.addView(passengerName);
        layout.addView(passengerType);

        return layout;
    }

    public void showTimer() {
        // A 10000 ms countdown ticking every 1000 ms gives about ten ticks, each putting the
        // button back into busy state if something cleared it.
        long actualTime = 10000;
        long timerInternal = 1000;

        timer = new CountDownTimer(actualTime, timerInternal) {
            public void onTick(long millisUntilFinished) {
                try {
                    // Any exception raised while touching the button inside a tick is ignored.
                    if (!submit.isBusy())
                        submit.setBusy(true);
                } catch (Exception ignored) {

                }
            }

            public void onFinish() {
            }
        }.start();
    }

    public void stopTimer() {
        // timer is null until submitPayment has started one.
        if (timer != null)
            timer.cancel();
    }

    /**
     * This is the activity-wide busy state, separate from the submit button's own spinner.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }
}

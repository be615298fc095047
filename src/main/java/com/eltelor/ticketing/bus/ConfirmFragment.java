/*
 * Final booking page: shows the passenger's name, phone and email, takes payment through
 * PaymentWall, then submits the booking with BusRepo. All booking data comes from the host
 * BusActivity's public models, so the fragment works only inside that activity. A successful
 * submission opens TransactionFinalActivity with the ticket details and finishes the booking
 * activity; a failure opens the same screen with an error type. Cancelling goes through
 * BusActivity.cancelQueue and then steps back to the results page. A short local CountDownTimer
 * keeps the submit button busy while the submission runs.
 */
package com.eltelor.ticketing.bus;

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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.core.repo.BusRepo;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IPassenger;
import com.eltelor.ticketing.bus.models.ISeat;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Transaction;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class ConfirmFragment extends Fragment {
    private static final String TAG = "ConfirmFragment";
    private TextView name, phone, email;
    private Button cancel;
    private AnimButton submit;

    private BusActivity parentActivity;
    /**
     * Local 10-second timer started by showTimer, separate from the activity's booking countdown.
     */
    CountDownTimer timer;
    public static ConfirmFragment newInstance() {
        return new ConfirmFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The cast requires a BusActivity host; onStart and every click handler read the shared
        // models through this field.
        parentActivity = ((BusActivity) getActivity());
        return inflater.inflate(R.layout.fragment_bus_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        name = view.findViewById(R.id.full_name);
        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        submit = view.findViewById(R.id.submit_confirm);
        cancel = view.findViewById(R.id.cancel);

        submit.setOnClickListener(view1 -> showPaymentWall());
        cancel.setOnClickListener(view1 -> cancelPayment());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start, so edits made on the passenger page show when the user comes
        // forward to this page again.
        updateViewsFromModel();
        MiscUtils.hideKeyboard(parentActivity);
        // Clears busy state left from an earlier attempt each time the page becomes visible.
        submit.setBusy(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the filter and refresh items, which do not apply to this page; the null checks
        // cover menus that lack them.
        MenuItem filter = menu.findItem(R.id.filter);
        if (filter != null)
            filter.setVisible(false);

        MenuItem refresh = menu.findItem(R.id.menu_item_refresh);
        if (refresh != null)
            refresh.setVisible(false);
    }

    private void updateViewsFromModel() {
        IPassenger passengerModel = parentActivity.passengerModel;
        name.setText(passengerModel.FullName);
        phone.setText(passengerModel.MobileNo);
        email.setText(passengerModel.Email);
    }

    /**
     * Only PaymentWall's success path goes on to submit the booking, and its onComplete clears
     * both busy indicators.
     */
    private void showPaymentWall() {
        IBus selectedBusModel = parentActivity.selectedBusModel;
        List<ISeat> selectedSeat = parentActivity.selectedSeat;

        setBusy(true);
        submit.setBusy(true);
        // The total is TicketPrice parsed as a float times the seat count: price "850" with two
        // seats gives 1700.0 and the text "Pay Rs. 1700.00 for the bus ticket". A null or
        // non-numeric TicketPrice makes parseFloat throw before the wall is built.
        new PaymentWall.Builder(parentActivity)
                .setAmount(((Float.parseFloat(selectedBusModel.TicketPrice)) * selectedSeat.size()))
                .setDescription(String.format("Pay %s %.2f for the bus ticket", "Rs.", (Float.parseFloat(selectedBusModel.TicketPrice)) * selectedSeat.size()))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        submitPaymentConfirmation();
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        submit.setBusy(false);
                    }
                });
    }


    /**
     * Runs after payment succeeds. showTimer starts first, so the submit button is forced busy for
     * up to 10 s while BusRepo sends the bus, booking and passenger models.
     */
    private void submitPaymentConfirmation() {
        setBusy(true);
        submit.setBusy(true);
        showTimer();
        BusRepo.submitBusPassengerInfo(getContext(), parentActivity.selectedBusModel, parentActivity.ticketBookResponseModel, parentActivity.passengerModel)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {

                        // Success leaves the booking flow: setupTransactionDetails opens the
                        // result screen and finishes BusActivity.
                        setupTransactionDetails(jsonObject);
                        stopTimer();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        setBusy(false);
                        submit.setBusy(false);
                        stopTimer();
                        // ExceptionHandler gets the first chance. Only when it reports NOT_HANDLED
                        // does this fragment pick a page: insufficient balance gets its own error
                        // type, and any other error shows its message.
                        ExceptionHandler.handleException(getActivity(), e, i -> {
                            if (i == ExceptionHandler.NOT_HANDLED) {
                                if (e instanceof Transaction.BalanceInsufficientException) {
                                    showBalanceInsufficientPage();
                                } else {
                                    showErrorPage(e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        submit.setBusy(false);
                        stopTimer();
                    }
                });
    }

    /**
     * Builds six label/value rows in display order from the response's transactionId and the
     * shared bus, passenger and seat models; ISeat.mapSeatNames turns the selected seats into one
     * string.
     */
    private void setupTransactionDetails(JsonObject res) {
        IBus selectedBusModel = parentActivity.selectedBusModel;
        ITicketBookResponse ticketBookResponseModel = parentActivity.ticketBookResponseModel;
        IPassenger passengerModel = parentActivity.passengerModel;
        String seatNames = ISeat.mapSeatNames(parentActivity.selectedSeat);
        Log.e("The Success ", "" +res.toString());

        List<Pair<String, String>> dataPairs = new ArrayList<>();
        dataPairs.add(new Pair<>("Transaction Id", JsonUtils.safeString(res.get("transactionId"), "")));
        dataPairs.add(new Pair<>("Bus Info", String.format(" %s", selectedBusModel.BusType)));
        dataPairs.add(new Pair<>("Date", String.format("%s", selectedBusModel.Date)));
        dataPairs.add(new Pair<>("Departure Time", selectedBusModel.DepartureTime));
        dataPairs.add(new Pair<>("Boarding Point", passengerModel.BoardingPointName));
        dataPairs.add(new Pair<>("Selected Seats", seatNames));
        showTransactionDetails(dataPairs, "Bus ticket payment successful", true);
    }

    private void setupTransactionInvalidDetails() {
        List<Pair<String, String>> dataPairs = new ArrayList<>();
        showTransactionDetails(dataPairs, "Could not get transaction details.\nPlease refer to history section.", false);
    }

    /**
     * Labels and values go out as two parallel string lists in pair order, so detail_labels[i]
     * matches detail_values[i]. INTENT_IS_SUCCESS is always true here, and isSuccess only sets
     * show_pdf. Stopping the parent's timer and finishing the parent after starting the result
     * screen removes the booking flow, so back does not return to it.
     */
    private void showTransactionDetails(List<Pair<String, String>> dataPairs, String message, boolean isSuccess) {
        Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
        intent.putExtra("INTENT_MESSAGE", message);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("show_pdf", isSuccess);
        intent.putStringArrayListExtra("detail_labels", MiscUtils.getFirstsList(dataPairs));
        intent.putStringArrayListExtra("detail_values", MiscUtils.getSecondsList(dataPairs));
        // This id comes from the booking response model, not from the submission result used in
        // the rows.
        intent.putExtra("INTENT_TRANSACTION_ID", parentActivity.ticketBookResponseModel.TransactionId);
        startActivity(intent);
        parentActivity.stopTimer();
        parentActivity.finish();
    }

    /**
     * Each error page starts TransactionFinalActivity with an error_type but leaves BusActivity
     * open, so back returns to this page.
     */
    private void showBalanceInsufficientPage() {
        Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
        intent.putExtra("error_type", "insufficient_balance");
        startActivity(intent);
    }

    private void showTimeOutPage() {
        Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
        intent.putExtra("error_type", "timeout");
        startActivity(intent);
    }

    private void showErrorPage(String message) {
        Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
        intent.putExtra("error_type", "");
        intent.putExtra("INTENT_MESSAGE", message);
        startActivity(intent);
    }

    /**
     * Ok releases the booking with cancelQueue, then pops back to the results page. When the bus
     * id and ticket serial number are both set, cancelQueue has already started a new BusActivity
     * and finished this one.
     */
    private void cancelPayment() {
        new AlertDialog.Builder(parentActivity)
                .setTitle("Cancel Ticket")
                .setMessage("Are you sure you want to cancel the ticket")
                .setPositiveButton("Ok", (di, i) -> {
                    parentActivity.cancelQueue();
                    parentActivity.switchToPage(2);
                })
                .setNegativeButton("Cancel", (di, i) -> {
                    di.dismiss();
                })
                .show();
    }

    /**
     * Delegates to the activity's shared progress overlay, so the busy state is the same for all
     * pages.
     */
    private void setBusy(boolean busy) {
        if (busy) {
            parentActivity.setBusy(true);
        } else {
            parentActivity.setBusy(false);
        }
    }
    /**
     * Sets the submit button busy again each second for 10 s, overriding any reset in that window,
     * such as the one in PaymentWall's onComplete. Any exception thrown inside a tick is ignored.
     */
    public void showTimer() {

        timer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                try {
                    if (!submit.isBusy()) {
                        submit.setBusy(true);
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }

    /**
     * Called on every submission outcome; does nothing when showTimer never ran and timer is still
     * null.
     */
    public void stopTimer() {
        if (timer != null)
            timer.cancel();
    }

}

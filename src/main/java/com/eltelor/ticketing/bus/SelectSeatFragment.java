/*
 * Lets the user pick seats on a bus chosen earlier in the booking flow, then books them. On view
 * creation it takes the search, bus, selected-seat list and passenger objects from the hosting
 * BusActivity and builds a grid of seats from the bus's seat layout. Each tap on a seat flips its
 * BookingStatus between available and selected. It keeps the shared selectedSeatList in step and
 * recomputes the seat names, total price and cashback shown in the footer. Submitting checks the
 * balance through PaymentWall, calls BusRepo to book, and hands the response to the activity
 * before moving on to the next page.
 */
package com.eltelor.ticketing.bus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.prabhupay.core.repo.BusRepo;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.ticketing.bus.models.IPassenger;
import com.eltelor.ticketing.bus.models.ISeat;
import com.eltelor.ticketing.bus.models.ISeatLayout;
import com.eltelor.ticketing.bus.models.ITicketBookResponse;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectSeatFragment extends Fragment {

    private static final String TAG = "SelectSeatFragment";

    private Context context;
    private SeatLayoutAdapter adapter;
    private TextView addressFrom, addressTo, sectorFrom, sectorTo,
            date, selectedSeats, price, cashback;
    private RecyclerView seatLayoutRV;
    private ConstraintLayout footer, bus_body;
    private AnimButton submit;
    private BusActivity parentActivity;

    /*MODELS*/
    private int maxSeatSelection = 6;

    private IBusSearch searchModel;
    private IBus selectedBusModel;
    /**
     * Static, so every instance of this fragment shares it; onViewCreated points it at the list
     * the activity holds as selectedSeat.
     */
    public static List<ISeat> selectedSeatList;        // Selected seats
    /**
     * Seat objects from the bus's layout in grid order; their BookingStatus is changed in place to
     * mark selection, and adapter positions index into this list.
     */
    private List<ISeat> seats = new ArrayList<>();      // All seats

    private IPassenger passenger;               // Passenger Model

    /**
     * Subscription to the running booking request, disposed in onDestroyView.
     */
    private Disposable bookDisposable;


    public static SelectSeatFragment newInstance() {
        return new SelectSeatFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onPrepareOptionsMenu is called and can hide the filter item.
        setHasOptionsMenu(true);
        // The cast requires the host to be a BusActivity, otherwise it throws ClassCastException.
        parentActivity = (BusActivity) getActivity();
        return inflater.inflate(R.layout.fragment_bus_select_seat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore data from BusActivity
        if (parentActivity.searchModel == null) {
            parentActivity.switchToPage(1);
        }
        searchModel = parentActivity.searchModel;
        selectedBusModel = parentActivity.selectedBusModel;
        selectedSeatList = parentActivity.selectedSeat;
        passenger = parentActivity.passengerModel;

        // Requested resources missing. Go back to the previous page
        if (searchModel == null || selectedBusModel == null) {
            parentActivity.switchToPage(1);
            return;
        }
        // The bus must carry a seat layout; its seat list becomes the adapter's data.
        ISeatLayout seatLayout = selectedBusModel.SeatLayout;
        seats = seatLayout.SeatLayout;

        addressFrom = (TextView) view.findViewById(R.id.address_from);
        addressTo = (TextView) view.findViewById(R.id.address_to);
        sectorFrom = (TextView) view.findViewById(R.id.address_from_code);
        sectorTo = (TextView) view.findViewById(R.id.address_to_code);
        date = (TextView) view.findViewById(R.id.departure_date);
        footer = (ConstraintLayout) view.findViewById(R.id.footer);
        seatLayoutRV = (RecyclerView) view.findViewById(R.id.seat_layout);
        selectedSeats = (TextView) view.findViewById(R.id.bus_seat_selected);
        price = (TextView) view.findViewById(R.id.bus_seat_total);
        cashback = (TextView) view.findViewById(R.id.bus_seat_cashback);
        submit = view.findViewById(R.id.submit);

        // The footer starts hidden and appears only when seats from an earlier visit are still in
        // the shared list.
        footer.setVisibility(View.GONE);
        if (!selectedSeatList.isEmpty()) {
            selectedSeats.setText(ISeat.mapSeatNames(selectedSeatList));
            price.setText(String.format("Rs. %s", calculateSeatCosts(selectedSeatList)));
            updateCashback();
            footer.setVisibility(View.VISIBLE);
        }

        // Seat layout and Adapter init
        adapter = new SeatLayoutAdapter(parentActivity, seats, (position, v) -> handleSeatItemClick(position));
        // The column count arrives as a string; Integer.parseInt throws NumberFormatException if
        // it is not a plain integer.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), Integer.parseInt(seatLayout.NoOfColumn));
        seatLayoutRV.setLayoutManager(gridLayoutManager);
        seatLayoutRV.setAdapter(adapter);
        adapter.notifyItemChanged(0);

        submit.setOnClickListener(v -> {
            proceedBooking();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skip this when onViewCreated returned early, since the views were never looked up.
        if (searchModel == null || selectedBusModel == null) return;
        updateViewWithModel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the selection back to the activity so it is kept when this page is left.
        saveModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After disposal the observer gets neither onComplete nor onError, so the activity's busy
        // state is cleared here instead.
        if (bookDisposable != null && !bookDisposable.isDisposed()) {
            bookDisposable.dispose();
            setBusy(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.filter);
        if (filterItem != null) {
            filterItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void updateViewWithModel() {
        addressFrom.setText(searchModel.From);
        addressTo.setText(searchModel.To);
        // Shows the first three characters of each place as its code; a name shorter than three
        // characters throws StringIndexOutOfBoundsException, which the catch below does not cover.
        sectorFrom.setText(searchModel.From.substring(0, 3));
        sectorTo.setText(searchModel.To.substring(0, 3));

        // Make the date presentable
        try {
            String inputDate = searchModel.Date;
            Calendar calendarDate = Calendar.getInstance();
            // Reparses the yyyy-MM-dd search date into a weekday, month, day, year label; a
            // malformed or null date only prints the trace and leaves the date text unchanged.
            calendarDate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(inputDate));
            String outputDate = new SimpleDateFormat("EEE, MMM dd, yyyy").format(calendarDate.getTime());

            date.setText(outputDate);

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void handleSeatItemClick(int pos) {
        // The status string decides the action: an available seat is selected, a reserved one
        // raises a toast, a selected one is released, and any other status does nothing.
        switch (seats.get(pos).BookingStatus) {

            case ISeat.BOOKED_NO:
                selectSeat(pos);
                break;

            case ISeat.BOOKED_YES:
                Toast.makeText(parentActivity, "Seat already reserved", Toast.LENGTH_SHORT).show();
                break;

            case ISeat.SEAT_STATUS_SELECTED:
                deselectSeat(pos);
                break;
        }

        // The footer is shown only while at least one seat is selected.
        if (selectedSeatList.isEmpty()) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
        }
    }

    private void selectSeat(int pos) {
        // With the cap of 6, a seventh tap shows the alert and leaves both the list and the seat
        // unchanged.
        if (maxSeatSelection == selectedSeatList.size()) {

            // Seat selection limited to maxSeatSelection seats
            QuickUI.showBasicAlertDialog(parentActivity, "",
                    "Seat selection is limited to " + maxSeatSelection + " seats");
            return;
        }
        ISeat seat = seats.get(pos);
        Log.d(TAG, "selectSeat: " + seat.DisplayName + " selected");
        selectedSeatList.add(seat);

        selectedSeats.setText(ISeat.mapSeatNames(selectedSeatList));
        price.setText(String.format("Rs. %s", calculateSeatCosts(selectedSeatList)));

        // Marking the seat Selected is what sends the next tap on it to deselectSeat.
        seat.BookingStatus = ISeat.SEAT_STATUS_SELECTED;
        adapter.notifyItemChanged(pos);
        updateCashback();

    }

    private void deselectSeat(int pos) {
        ISeat seat = seats.get(pos);
        Log.d(TAG, "deselectSeat: " + seat.DisplayName + " released");
        // remove relies on ISeat.equals, so the first listed seat with the same DisplayName is
        // removed.
        selectedSeatList.remove(seat);

        selectedSeats.setText(ISeat.mapSeatNames(selectedSeatList));
        price.setText(String.format("Rs. %s", calculateSeatCosts(selectedSeatList)));

        seat.BookingStatus = ISeat.BOOKED_NO;
        adapter.notifyItemChanged(pos);
        updateCashback();
    }

    private void updateCashback() {
        String busCashBack = "";
        try {
            // Drops the last character of the shared cashback value; if that value is null or
            // empty the exception is swallowed, and the cashback text is left as it was.
            busCashBack = DashProductViewModel.busCashBack.substring(0, DashProductViewModel.busCashBack.length() - 1);
        } catch (Exception ignore) {}
        if(!busCashBack.equals("")){
            float cashbackAmount = Float.parseFloat(busCashBack);
            // The remainder must parse as a float and is read as a percent of the total; for
            // example, 5 with a total of 1700.0 gives 0.05 × 1700 = 85.0.
            cashbackAmount = (cashbackAmount / 100.00f) * (Float.parseFloat(calculateSeatCosts(selectedSeatList)));
            cashback.setText(String.format("%.1f", cashbackAmount));
        }
    }

    /**
     * Resets each selected seat to available, empties the shared list and zeroes the footer text;
     * indexOf finds each seat by DisplayName through ISeat.equals.
     */
    public void deselectAllSeats() {

        for (ISeat seat : selectedSeatList) {
            int pos = seats.indexOf(seat);
            seats.get(pos).BookingStatus = ISeat.BOOKED_NO;
        }
        selectedSeatList.clear();
        adapter.notifyDataSetChanged();

        price.setText("Rs. 0.0");
        cashback.setText("0.0");
        selectedSeats.setText("");
    }

    /**
     * Adds the bus's single TicketPrice once per seat, so three seats at 850 give 2550.0. It also
     * stores that total on the passenger as Amount, so every call updates the booking amount as a
     * side effect.
     */
    private String calculateSeatCosts(List<ISeat> mSelectedSeats) {
        float mPrice = 0.0f;
        for (ISeat seat : mSelectedSeats) {
            mPrice += Float.valueOf(selectedBusModel.TicketPrice);
        }
        passenger.Amount = String.valueOf(mPrice);
        return String.valueOf(mPrice);
    }

    /** Checks that the user has sufficient balance to proceed booking.
     * If true, saves the model and books the ticket.
     */
    private void proceedBooking() {

        if (selectedSeatList.isEmpty()) {
            QuickUI.showToast(parentActivity, "Please select a seat first");
            return;
        }
        // The balance check receives the total as a string, and the booking starts only from its
        // onSuccess callback.
        new PaymentWall().checkForSufficientBalance(getContext(), calculateSeatCosts(selectedSeatList), new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                // The seat list is saved to the activity before the request is sent.
                saveModel();
                setBusy(true);
                submit.setBusy(true);
                bookDisposable = BusRepo.bookBusTicket(getActivity(), searchModel, selectedBusModel, selectedSeatList)
                        .subscribeWith(new DisposableObserver<ITicketBookResponse>() {
                            @Override
                            public void onNext(ITicketBookResponse res) {
                                // The response is stored on the activity before swapping to
                                // fragment 4, so the next page can read it from there.
                                parentActivity.ticketBookResponseModel = res;
                                parentActivity.swapFragment(4);
                                Log.d(TAG, "onNext:\nTicket Response\nTicket No: " + res.TicketSrlNo + "\nTransaction Id: " + res.TransactionId);
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                setBusy(false);
                                submit.setBusy(false);
                                // The raw error message is shown only when ExceptionHandler
                                // reports that it did not handle the error.
                                ExceptionHandler.handleException(getActivity(), e, exceptionStatusCode -> {
                                    if (exceptionStatusCode == ExceptionHandler.NOT_HANDLED)
                                        QuickUI.showToast(getContext(), e.getMessage());
                                });
                            }

                            @Override
                            public void onComplete() {
                                setBusy(false);
                                submit.setBusy(false);
                            }
                        });
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void saveModel() {
        // Save the trip model
        parentActivity.selectedSeat = selectedSeatList;
    }

    /**
     * The busy flag set here is cleared in onComplete or onError; on success all selections are
     * dropped before the adapter gets the fresh seat list.
     */
    private void refreshSeatLayout() {
        setBusy(true);
        BusRepo.refreshBusTrip(getActivity(), selectedBusModel)
                .subscribe(new DisposableObserver<ISeatLayout>() {
                    @Override
                    public void onNext(ISeatLayout res) {
                        // Update Model
                        deselectAllSeats();

                        // Update adapter
                        adapter.updateData(res.SeatLayout);
                        QuickUI.showToast(parentActivity, "Seats Refreshed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        setBusy(false);
                        QuickUI.showToast(parentActivity, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                    }
                });
    }

    /**
     * The busy state belongs to the activity, so this only delegates to it.
     */
    private void setBusy(boolean isBusy){
        this.parentActivity.setBusy(isBusy);
    }
}

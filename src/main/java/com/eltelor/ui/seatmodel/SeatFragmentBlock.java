/*
 * Shows the seats of one block of an event and lets the user hold seats or pick ticket counts,
 * then passes the choice on for reservation. The static fields blockID, blockName, layoutArea,
 * imageUrl and seatRows are only read by onViewCreated and initSeats, so they must be filled
 * before the fragment starts. initSeats runs from onStart and chooses a mode: a "ground" area gets
 * a list of ticket rates with counts, and any other area gets a seat grid. In the grid, a tap
 * holds or releases the seat on the server through EventTicketRepo, and the static selection lists
 * are updated only after the server answers. Submitting fetches the user's balance and, if it
 * covers the cost, stores per-rate counts in the shared DEventViewModel and calls reserveTicket on
 * the host activity.
 */
package com.eltelor.ui.seatmodel;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.repo.EventTicketRepo;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.prabhupay.others.CustomSnackBar;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.movies.SeatsAdapter;
import com.eltelor.ticketing.movies.models.ISeat;
import com.eltelor.ticketing.movies.models.ISeatRow;
import com.eltelor.ui.StadiumSeatLayoutAdapter;
import com.eltelor.ui.VipSeatLayoutAdapter;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.EventDetailsActivity;
import com.eltelor.ui.devents.EventSeatLayoutFragment;
import com.eltelor.ui.devents.ITicketingControls;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeatFragmentBlock extends Fragment {
    /**
     * Rows of the current block, shared by every instance because the field is static; the seat
     * adapter gets this same list, and getSeatLayoutEvent clears and refills it.
     */
    public static List<ISeatRow> seatRows = new ArrayList<>();
    public static List<ISeatRow> limitedRows = new ArrayList<>();
    /**
     * Seats that the server has confirmed as held for this user; selectSeat adds to it and
     * deselectSeat removes from it, and its size is checked against mMaxSeatSelection.
     */
    public static ArrayList<ISeat> mSelectedSeats = new ArrayList<>();
    /**
     * Grid position of each selected seat, kept in the same order as mSelectedSeats so that
     * deselectAllSeats can pair the two lists by index.
     */
    public static List<RowColumn> rowIndex = new ArrayList<>();
    public static String blockName = "";
    /**
     * A value of "ground", in any letter case, switches initSeats to ticket-count mode instead of
     * the seat grid.
     */
    public static String layoutArea = "";
    public String TAG = "SeatFragmentBlock";
    /**
     * Matched against SeatTabList.blockId in initSeats, sent as blockId when the layout is
     * reloaded, and stored as the VIP ticket id in ground mode.
     */
    public static String blockID = "";
    public static String imageUrl = "";
    /**
     * Empty until the first successful hold returns a processId; later hold and release requests
     * send it so that all holds belong to one process.
     */
    public static String processID = "";
    StadiumSeatLayoutAdapter adapter;
    TextView tabName;
    TextView textViewTicketPrice;
    RecyclerView seatLayout;
    private LinearLayout seatDetails;
    TextView selectedSeats;
    TextView finalCost;
    Button submitSeat;
    CardView mainContainerCard;
    DEvent dEvent;
    ImageView imageView;
    ProgressDialog dialog;
    View loadView;
    LinearLayout vipButton;
    LinearLayout seatNumberLayout,blockLay;
    TextView seatLays;
    ConstraintLayout avaliableSeatConstraint;

    RecyclerView availableSeatRecycler;
    VacantSeatAdapter vacantSeatAdapter;
    TextView availableSeatTextView;

    /**
     * Set to the seat count of the widest row of the block in initSeats.
     */
    public static int maxColns = 0;
    VipSeatLayoutAdapter vipAdapter;
    /**
     * Per-rate ticket counts, one entry for each element of the event's ticketRates and in the
     * same order; goEventConfirm clears and rebuilds it every time.
     */
    List<Integer> amountList = new ArrayList<>();
    List<ISeat> iSeatList = new ArrayList<>();
    /**
     * Running total of seats whose status is "active"; it is only ever incremented, so every
     * recount must first set it back to 0.
     */
    int availableSeat = 0;
    EventDetailsActivity parentActivity;
    /**
     * Starts at 1 and is replaced by the ticketLimit of a matching rate in initSeats.
     */
    private int mMaxSeatSelection = 1;
    DEventViewModel eventViewModel;
    /**
     * Ticket rates whose rateId matches the rate of the first seat of the first row; they feed the
     * ground-mode adapter.
     */
    List<DEvent.Ticket> vipTickets = new ArrayList<>();

    private Animator currentAnimator;
    private int shortAnimationDuration;

    boolean isLoading = false;
    boolean isLastPage = false;

    int currentPage = 1;

    int TOTAL_PAGES = 10;

    public static SeatFragmentBlock newInstance() {
        return new SeatFragmentBlock();
    }

    int jks = 0;
    ConstraintLayout viewMore;
    int handler = 0;
    Toast toast;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to the activity, so the selected event and the reservation
        // model are shared with the activity and its other fragments; the cast needs a
        // UIFragmentActivity host.
        eventViewModel = ViewModelProviders.of((UIFragmentActivity) requireContext()).get(DEventViewModel.class);
        return LayoutInflater.from(requireContext()).inflate(R.layout.seat_planings_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadView = view;

        // The cast needs an EventDetailsActivity host; any other host throws ClassCastException
        // here.
        parentActivity = ((EventDetailsActivity) getActivity());
        parentActivity.updateToolbarTitle("Select Seat");


        tabName = view.findViewById(R.id.text_view_tab_name);
        tabName.setText(blockName);
        mainContainerCard = view.findViewById(R.id.mainContainerCard);
        dialog = new ProgressDialog(requireContext());


        viewMore = view.findViewById(R.id.view_more_layout);
        seatLayout = view.findViewById(R.id.seat_layout_recycler);
        // The event must already be selected in the view model, because dEvent.eventId is read
        // just below and in every request.
        dEvent = eventViewModel.getSelectedEvent();
        seatDetails = view.findViewById(R.id.event_seat_details);
        selectedSeats = view.findViewById(R.id.selected_seats);
        finalCost = view.findViewById(R.id.final_cost);
        submitSeat = view.findViewById(R.id.submit);
        imageView = view.findViewById(R.id.event_image_banner);
        textViewTicketPrice = view.findViewById(R.id.text_view_ticket_price);
        vipButton = view.findViewById(R.id.proceed);
        blockLay = view.findViewById(R.id.bottom_layout_linear);
        seatNumberLayout = view.findViewById(R.id.seatNumberLayout);
        seatLays = view.findViewById(R.id.seat_layout_hint);

        availableSeatTextView = view.findViewById(R.id.availableSeatText);
        availableSeatRecycler = view.findViewById(R.id.availableSeatRecycler);
        avaliableSeatConstraint = view.findViewById(R.id.availableSeatConstraint);

        availableSeatRecycler.hasFixedSize();
        // The vacant seat list scrolls sideways.
        availableSeatRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));


        DebugMode.log(TAG, "SELECTED EVENTS " + dEvent.eventId);
        Glide.with(requireContext()).load(imageUrl).into(imageView);
        textViewTicketPrice.setVisibility(View.GONE);

        // Three seconds after the view is built, the static page counter of
        // EventSeatLayoutFragment is set back to 0. The Runnable goes to the looper of the main
        // thread, where onViewCreated runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventSeatLayoutFragment.pageCounter = 0;
            }
        }, 3000);

        DebugMode.log(TAG, imageUrl + " image url ");
        // Closes the loading dialog kept in a static field of EventSeatLayoutFragment, so that
        // field must be set before this fragment is shown.
        EventSeatLayoutFragment.dialog.dismiss();


    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, and initSeats adds to
        // availableSeat, so without this reset the count would grow with every return to the
        // screen.
        availableSeat = 0;
        initSeats();


    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Builds the screen for the current block. It counts the widest row and the active seats from
     * the cached tabLists, finds the seat limit, and then sets up either the ground ticket list or
     * the seat grid with its submit button. Every step runs inside one try, so the first exception
     * stops the setup and is only logged.
     */
    public void initSeats() {
        try {

            // widest row of the current block
            int cols = 0;
            // Only the tab whose blockId equals blockID counts. For rows of 10, 12 and 8 seats
            // cols ends at 12, and every seat with status "active", in any letter case, adds 1 to
            // availableSeat; a null Status throws and stops the setup.
            for (SeatTabList tabList : EventSeatLayoutFragment.tabLists) {

                if (tabList.blockId.equals(blockID)
                ) {
                    for (ISeatRow seatRow : tabList.seatRows) {
                        int maxCol = seatRow.Seats.size();
                        if (cols < maxCol) {
                            cols = seatRow.Seats.size();
                        }
                        seatRow.Seats.size();

                        for (ISeat seat : seatRow.Seats) {
                            if (seat.Status.toLowerCase().equals("active")) {
                                availableSeat++;
                            }
                        }
                    }

                }

            }
            availableSeatTextView.setText(String.valueOf(availableSeat));
            // A tap on the card shows or hides the event banner.
            mainContainerCard.setOnClickListener(v -> {
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            });


            // For every row, the rate that matches the RateId of the row's first seat sets the
            // limit, and the last match wins: rows priced at rate A with limit "4" and then rate B
            // with limit "6" leave a limit of 6. A row with no seats or a non-numeric limit
            // throws.
            for (ISeatRow row : seatRows) {
                for (DEvent.Ticket ticket : eventViewModel.getSelectedEvent().ticketRates) {
                    if (ticket.rateId.equals(row.Seats.get(0).RateId)) {
                        mMaxSeatSelection = Integer.parseInt(ticket.ticketLimit);
                    }
                }
            }


            // get(0) needs at least one row; with an empty seatRows it throws, and the catch ends
            // setup before any adapter is set.
            ISeatRow sizeRow = seatRows.get(0);
            int seatCount = sizeRow.Seats.size();
            maxColns = cols;


            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    requireContext(),
                    RecyclerView.VERTICAL,
                    false
            );


            seatLayout.setLayoutManager(layoutManager);

            if (layoutArea.toLowerCase().equals("ground")) {
                // Copies the event's rates into the reservation model, so the model does not hold
                // the array itself.
                ArrayList<DEvent.Ticket> tickets = new ArrayList<>(Arrays.asList(eventViewModel.getSelectedEvent().ticketRates));
                eventViewModel.reservingModel().tickets = tickets;

                vipTickets.clear();
                for (DEvent.Ticket ticket : tickets) {
                    if (ticket.rateId.equals(seatRows.get(0).Seats.get(0).RateId)) {
                        vipTickets.add(ticket);
                    }
                }


                DebugMode.log(TAG, "size " + tickets.size());
                // Each row of the ground list is bound by passing its holder views together with
                // the rate's category, rates, group discount fields and ticket limit to
                // setRateQuantityAmount. The position is passed as a string and the limit is
                // parsed with Integer.valueOf.
                vipAdapter = new VipSeatLayoutAdapter(requireContext(), vipTickets,
                        (holder, currentItem, position) -> vipAdapter.setRateQuantityAmount(
                                holder.category,
                                holder.ticketPrice,
                                holder.ticketDiscount,
                                holder.count,
                                holder.ticketTotal,
                                holder.totalAmountLayout,
                                holder.freeTicketLayout,
                                currentItem.category,
                                currentItem.discountedRate,
                                currentItem.rate,
                                String.valueOf(position),
                                currentItem.groupDiscountAvailable,
                                currentItem.minimumGroup,
                                currentItem.groupDiscountRate,
                                Integer.valueOf(currentItem.ticketLimit)
                        )
                );

                seatLayout.setAdapter(vipAdapter);
                // The VIP flag tells goEventConfirm to take the ticket-count branch and to total
                // the amounts from the adapter rows.
                eventViewModel.setVIP(true);
                eventViewModel.setVIPTicketID(blockID);
                vipButton.setVisibility(View.VISIBLE);
                seatNumberLayout.setVisibility(View.GONE);
                avaliableSeatConstraint.setVisibility(View.GONE);
                seatLays.setVisibility(View.GONE);
                blockLay.setVisibility(View.GONE);

                // The button is disabled before goEventConfirm so a second tap cannot start
                // another confirm; goEventConfirm turns it back on, after a delay on success and
                // at once on a balance problem.
                vipButton.setOnClickListener(c -> {
                    if (vipAdapter.totalTicketCounts() == 0) {
                        CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), getString(R.string.msg_pls_invalid_ticket_selection), 100);
                    } else {
                        vipButton.setEnabled(false);
                        goEventConfirm();

                    }
                });


            } else {
                // The view model is shared, so the VIP flags left by an earlier ground block are
                // cleared here before the grid is shown.
                eventViewModel.setVIP(false);
                eventViewModel.setVIPTicketID("");
                // The adapter gets the same static lists, so a Status changed on a seat shows once
                // the adapter is told that the item changed.
                adapter = new StadiumSeatLayoutAdapter(requireContext(), seatRows, mSelectedSeats);
                seatLayout.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.onSeatClick(seatClickListener);
                vipButton.setVisibility(View.GONE);
                seatNumberLayout.setVisibility(View.VISIBLE);
                seatLays.setVisibility(View.VISIBLE);
                blockLay.setVisibility(View.VISIBLE);
                avaliableSeatConstraint.setVisibility(View.VISIBLE);

                // The button stays disabled while goEventConfirm runs; every path of its balance
                // check enables it again.
                submitSeat.setOnClickListener(v -> {
                    if (mSelectedSeats.size() != 0) {
                        submitSeat.setEnabled(false);
                        goEventConfirm();
                    } else {
                        CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "Please select seat first", 100);
                    }

                });

                vacantSeatAdapter = new VacantSeatAdapter(requireContext(), seatRows);
                availableSeatRecycler.setVisibility(View.VISIBLE);
                availableSeatRecycler.setAdapter(vacantSeatAdapter);
            }
        } catch (Exception e) {
            DebugMode.log(TAG, e.getMessage());
        }
    }


    /**
     * Adds up the total shown in each row of the ground list. findViewHolderForAdapterPosition
     * returns null for rows that are not laid out; the NullPointerException then makes the method
     * return 0.0 when zero is allowed, and otherwise stop and return the sum so far. Rows showing
     * "200" and "350" give 550.0, and an empty list with zero not allowed throws.
     */
    private Double getFinalTotalAmountForTickets(boolean isZeroAcceptable) {
        int count = seatLayout.getAdapter().getItemCount();
        double finalTotal = 0.0;
        if (!isZeroAcceptable && count == 0) {
            throw new RuntimeException("Ticket count is 0. Something went wrong");
        }

        for (int i = 0; i < count; i++) {
            try {

                VipSeatLayoutAdapter.VIPSeatHolder holder = (VipSeatLayoutAdapter.VIPSeatHolder) seatLayout.findViewHolderForAdapterPosition(i);
                finalTotal += Double.parseDouble(holder.ticketTotal.getText().toString());

            } catch (NullPointerException e) {
                if (isZeroAcceptable) {
                    return 0.0;
                } else {
                    e.printStackTrace();
                    break;
                }
            }
        }

        return finalTotal;
    }

    /**
     * Holds a row and column of the seat grid for rowIndex.
     */
    public class RowColumn {
        int row;
        int cols;
    }

    /**
     * Returns true and shows an alert only when the number of selected seats equals the limit
     * exactly; the callers then skip the hold.
     */
    private boolean showOnMaxSeatSelection() {

        if (mMaxSeatSelection == mSelectedSeats.size()) {
            if (requireContext() != null) {
                new AlertDialog.Builder(requireContext())
                        .setTitle("Max Seat Selection")
                        .setMessage("Max seat selection reached. Sorry no more seats can be booked.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * For each selected seat, marks the first seat with the same SeatId in any row as "selected".
     * The breakOut flag carries the inner break out of the row loop, so the search ends at the
     * first match. The changed rows are then passed to the seat adapter.
     */
    private void modifySeatCapturedBasedOnCurrentSelection(List<ISeatRow> seatRowList, List<ISeat> mSelectedSeatList) {
        if (mSelectedSeatList.size() == 0 || seatRowList.size() == 0) return;
        boolean breakOut = false;
        for (ISeat seat : mSelectedSeatList) {
            breakOut = false;
            for (ISeatRow row : seatRowList) {
                for (ISeat iSeat : row.Seats) {
                    if (iSeat.SeatId != null && iSeat.SeatId.equals(seat.SeatId)) {
                        iSeat.Status = "selected";
                        breakOut = true;
                        break;
                    }
                }
                if (breakOut) {
                    break;
                }
            }
        }

        if (adapter != null) {
            adapter.updateSeatLayout(seatRowList);
        }
    }

    /**
     * The adapter reports the seat id and its row i and column j. Seats that are booked, reserved,
     * sold or unavailable only show a message. Any other status is a choice: a seat that is
     * already "selected" gets released, and any other seat gets held, unless the limit is reached.
     * The status check is case sensitive here.
     */
    StadiumSeatLayoutAdapter.NewSeatClickListener seatClickListener = (seatId, i, j) -> {
        try {
            ISeat seat = seatRows.get(i).Seats.get(j);
            if (seat.Status == null) return;
            switch (seat.Status) {
                case "booked":
                    CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "It's already booked", 100);
                    break;

                case "reserved":
                    CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "It's already reserved", 100);
                    break;

                case "sold":
                    CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "It's already sold out", 100);
                    break;

                case "unavailable":
                    CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "It's unavailable", 100);
                    break;

                default:
                    // setCanceledOnTouchOutside(true) also makes the dialog cancelable again, so
                    // the dialog for a release can be dismissed even after an earlier hold made it
                    // non-cancelable.
                    dialog.setCanceledOnTouchOutside(true);
                    if (seatRows.get(i).Seats.get(j).Status.equals("selected")) {
                        dialog.setTitle("Loading");
                        dialog.setMessage("Releasing Seat ... ");

                        dialog.show();
                        releaseSeat(i, j, dialog, seatId);
                    } else {
                        if (showOnMaxSeatSelection()) {
                            break;
                        } else {
                            dialog.setTitle("Loading");
                            dialog.setMessage("Holding Seat ... ");
                            dialog.setCancelable(false);
                            dialog.show();
                            holdSeat(seatRows.get(i), i, j, dialog, seatId);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            DebugMode.log(TAG, "Blank page selected " + e.getMessage());
        }

    };

    SeatsAdapter.SeatClickListener seatSelectionListener = (i, j, position) -> {
        ISeat seat = seatRows.get(i).Seats.get(j);
        if (seat.Status == null) return;
        switch (seat.Status) {
            case "booked":
                Toast.makeText(requireContext(), "It's already booked", Toast.LENGTH_SHORT).show();
                break;

            case "unavailable":
                Toast.makeText(requireContext(), "It's unavailable", Toast.LENGTH_SHORT).show();
                break;

            case "reserved":
                Toast.makeText(requireContext(), "It's already reserved", Toast.LENGTH_SHORT).show();
                break;

            case "sold":
                Toast.makeText(requireContext(), "It's already sold out", Toast.LENGTH_SHORT).show();
                break;

            default:
                ProgressDialog progressDialog = new ProgressDialog(requireContext());
                progressDialog.setCanceledOnTouchOutside(true);
                if (seatRows.get(i).Seats.get(j).Status.equals("selected")) {
                    progressDialog.setTitle("Loading");
                    progressDialog.setMessage("Releasing Seat ... ");
                    progressDialog.dismiss();
                    progressDialog.show();
                } else {
                    if (showOnMaxSeatSelection()) {
                        break;
                    }
                    progressDialog.setTitle("Loading");
                    progressDialog.setMessage("Holding Seat ... ");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                break;
        }
    };

    /**
     * Asks the server to hold one seat for the event, sending an empty subEventId and the current
     * processID. On success, selectSeat records the seat locally and closes the dialog, and the
     * first processId returned is kept for later calls. On failure the dialog closes and the
     * server's message is shown.
     */
    public void holdSeat(ISeatRow seatRow, int index, int seatIndex, ProgressDialog dialog, String seatId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", dEvent.eventId);
        jsonObject.addProperty("subEventId", "");
        if (processID.equals("")) {
            jsonObject.addProperty("processId", "");
        } else {
            jsonObject.addProperty("processId", processID);
        }
        jsonObject.addProperty("seatId", seatId);

        EventTicketRepo.HoldSeat(requireContext(), jsonObject).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                String message = JsonUtils.safeString(jsonObject.get("message"), "");
                CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), message, 0);
                selectSeat(index, dialog, seatIndex);
                DebugMode.log(TAG, "HOld Seat " + jsonObject);
                if (processID.equals("")) {
                    processID = JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("processId"), "");
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {

                dialog.dismiss();
                CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), e.getMessage(), 100);
                // A message of exactly "Seat already sold" marks the seat as sold at once and
                // starts a release of every seat this user holds. The block is reloaded from the
                // server two seconds later.
                if (e.getMessage().equals("Seat already sold")) {
                    seatRows.get(index).Seats.get(seatIndex).Status = "sold";
                    deselectAllSeats();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSeatLayoutEvent();
                        }
                    }, 2000);

                    adapter.notifyItemChangedDefault(index, seatIndex);
                }
                DebugMode.log(TAG, "onError " + e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Asks the server to release one seat under the current processID. On success, deselectSeat
     * updates the local lists before the message is shown, so the message going wrong cannot leave
     * the seat marked as selected. On error only the dialog and the message are handled, and the
     * seat stays selected locally.
     */
    public void releaseSeat(int i, int j, ProgressDialog dialog, String seatId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", dEvent.eventId);
        jsonObject.addProperty("subEventId", "");
        jsonObject.addProperty("processId", processID);
        jsonObject.addProperty("seatId", seatId);

        EventTicketRepo.ReleaseSeat(requireContext(), jsonObject).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                deselectSeat(i, dialog, j);
                try {
                    DebugMode.log(TAG, "Release Seat " + jsonObject);
                    String message = JsonUtils.safeString(jsonObject.get("message"), "");
                    CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), message, 0);


                } catch (Exception e) {
                    DebugMode.log(TAG, " Release catch " + e.getMessage());
                }
                DebugMode.log(TAG, " Release message " + jsonObject);

            }

            @Override
            public void onError(@NonNull Throwable e) {
                try {

                    DebugMode.log(TAG, "error loadings " + e.getMessage());
                    dialog.dismiss();
                    CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), e.getMessage(), 100);

                } catch (Exception exception) {
                    DebugMode.log(TAG, "error loadings " + exception.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Refreshes the seat names and the total from mSelectedSeats.
     */
    public void onSelected() {

        selectedSeats.setText(ISeat.mapSeatNames(mSelectedSeats));
        finalCost.setText(calculateSeatCosts(mSelectedSeats));
    }

    /**
     * Runs after the server has confirmed the hold. If the limit is already reached it returns
     * early, leaving the lists and the seat's status unchanged.
     */
    private void selectSeat(int i, ProgressDialog dialog, int j) {
        // Check Max Seat Selection
        if (mMaxSeatSelection == mSelectedSeats.size()) {
            CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "Max Selection Reached", 100);
            return;
        }


        ISeat seat = seatRows.get(i).Seats.get(j);
        // The seat and its position are added together so that rowIndex stays aligned with
        // mSelectedSeats by index.
        mSelectedSeats.add(seat);
        RowColumn rowColumn = new RowColumn();
        rowColumn.cols = j;
        rowColumn.row = i;
        rowIndex.add(rowColumn);
        DebugMode.log(TAG, "cols ADDED " + rowIndex.size());

        selectedSeats.setText(ISeat.mapSeatNames(mSelectedSeats));
        finalCost.setText(calculateSeatCosts(mSelectedSeats));

        try {
            String cashBack = DashProductViewModel.movieCashBack;
        }catch (Exception ignored){}
        // With the status set to "selected", the next tap on this seat takes the release branch of
        // seatClickListener.
        seat.Status = "selected";
        adapter.notifyItemChangedDefault(i, j);
        if (mSelectedSeats.size() > 0) {
            seatDetails.setVisibility(View.VISIBLE);
        }
        dialog.dismiss();

    }

    /**
     * Adds up the Price of each seat as a float and returns it as text: "150" and "200.5" give
     * "350.5", and an empty list gives "0.0". A Price that is not a number, such as the empty
     * default from the parser, throws NumberFormatException.
     */
    private String calculateSeatCosts(List<ISeat> mSelectedSeats) {

        float amt = 0.f;
        for (ISeat s : mSelectedSeats) {
            amt += Float.valueOf(s.Price);
        }
        return String.valueOf(amt);
    }

    /**
     * Removes the seat and its first matching position, then marks the seat "active" again so it
     * counts as vacant and the next tap holds it. The details panel is hidden once nothing is
     * selected.
     */
    private void deselectSeat(int i, ProgressDialog dialog, int j) {

        ISeat seat = seatRows.get(i).Seats.get(j);
        mSelectedSeats.remove(seat);
        try {
            for (RowColumn rowColumn : rowIndex) {
                if (rowColumn.cols == j && rowColumn.row == i) {
                    // Leaving the loop right after the removal avoids the
                    // ConcurrentModificationException that would come from going on with the same
                    // iterator.
                    rowIndex.remove(rowColumn);
                    break;
                }
            }
        } catch (Exception e) {
            DebugMode.log(TAG, "rowindex catch " + rowIndex.size());
        }


        selectedSeats.setText(ISeat.mapSeatNames(mSelectedSeats));
        finalCost.setText(calculateSeatCosts(mSelectedSeats));

        try {
            String Cashback = DashProductViewModel.movieCashBack;
        }catch (Exception e){}
        seat.Status = "active";
        adapter.notifyItemChangedDefault(i, j);
        if (mSelectedSeats.size() < 1) {
            seatDetails.setVisibility(View.GONE);
        }
        dialog.dismiss();

    }

    /**
     * Releases every selected seat on the server and does nothing when no seat is selected. One
     * dialog is shared by all the calls, and each releaseSeat closes it when it finishes.
     */
    public void deselectAllSeats() {
        if (mSelectedSeats.size() == 0) {
            return;
        }
        List<JsonObject> resetSeats = new ArrayList<>();
        ProgressDialog dialogs = new ProgressDialog(requireContext());
        dialogs.setCanceledOnTouchOutside(true);
        dialogs.setTitle("Loading");
        dialogs.setMessage("Releasing Seat ... ");


        try {


            int index = 0;

            for (ISeat seat : mSelectedSeats) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("processId", processID);
                jsonObject.addProperty("eventId", dEvent.eventId);
                jsonObject.addProperty("subEventId", "");
                jsonObject.addProperty("SeatId", seat.SeatId);

                resetSeats.add(jsonObject);
                // rowIndex.get(index) gives the position of the seat at the same index only while
                // both lists are in step, so no seat is released when their sizes differ.
                if (mSelectedSeats.size() == rowIndex.size()) {
                    releaseSeat(rowIndex.get(index).row, rowIndex.get(index).cols, dialogs, seat.SeatId);
                }
                index = index + 1;
            }

        } catch (Exception e) {
            DebugMode.log(TAG, "release crash " + e.getMessage());
        }

    }


    /**
     * Gets the user's balance as the first value of the observable returned by Reflect.repoGet and
     * compares it, as floats, with the cost shown in finalCost. If the balance covers the cost, it
     * builds amountList in the order of ticketRates, stores tickets, counts, input fields, block
     * name, seat names and total in the view model, and calls reserveTicket on the host. For
     * example, a cost of 500.0 against a balance of "450" opens TransactionFinalActivity with
     * error_type insufficient_balance instead.
     */
    private void goEventConfirm() {

        Observable<String> balanceObservable = (Observable<String>) Reflect.repoGet(UriContracts.URI_USER_REPO, "getBalance", requireContext());
        balanceObservable.firstElement().subscribe(new DisposableMaybeObserver<String>() {
            @Override
            public void onSuccess(@NonNull String currentBalance) {

                // In ground mode the cost comes from the totals in the list rows; with no rows
                // getFinalTotalAmountForTickets(false) throws.
                if (eventViewModel.isVIP) {
                    finalCost.setText(String.valueOf(getFinalTotalAmountForTickets(false)));
                }

                if (Float.parseFloat(finalCost.getText().toString()) <= Float.parseFloat(currentBalance)) {
                    ArrayList<DEvent.Ticket> ticketItems = new ArrayList<>(Arrays.asList(eventViewModel.getSelectedEvent().ticketRates));
                    ArrayList eventInputFields = new ArrayList<>(Arrays.asList(eventViewModel.getSelectedEvent().inputFields));
                    amountList.clear();
                    dialog.dismiss();

                    if (eventViewModel.isVIP()) {
                        // For each rate in ticketRates, the count is the first count from the
                        // adapter if that rate is in vipTickets, and 0 otherwise. With rates [A,
                        // B, C], vipTickets [B] and adapter counts [3], amountList becomes [0, 3,
                        // 0].
                        for (int l = 0; l < ticketItems.size(); l++) {
                            amountList.add(0);

                            int count = 0;
                            for (DEvent.Ticket ticket : vipTickets) {
                                if (ticket.rateId.equals(ticketItems.get(l).rateId)) {
                                    count = vipAdapter.getTicketCounts().get(0);
                                    DebugMode.log(TAG, "value of count " + count + " rateID" + ticket.rateId);
                                }
                            }
                            amountList.set(l, count);
                        }
                        DebugMode.log(TAG, vipAdapter.getTicketCounts() + " ticketCount");
                        DebugMode.log(TAG, amountList.size() + " tickCount ");
                        eventViewModel.reservingModel().tickets = ticketItems;
                        eventViewModel.reservingModel().ticketCounts = amountList;
                        eventViewModel.reservingModel().inputFields = eventInputFields;
                        eventViewModel.setBlockName(blockName);
                        eventViewModel.setSelectedSeat("");
                        eventViewModel.setGrandTotal(String.valueOf(getFinalTotalAmountForTickets(false)));

                        ((ITicketingControls) requireContext()).reserveTicket(ticketItems, amountList, getFinalTotalAmountForTickets(false), eventInputFields);
                        // The proceed button comes back two seconds after the reservation starts.
                        new Handler().postDelayed(() -> {
                            vipButton.setEnabled(true);
                        }, 2000);
                    } else {
                        // Counts the selected seats of each rate. Seats with RateIds A, A and B
                        // against rates [A, B, C] give [2, 1, 0].
                        for (int l = 0; l < ticketItems.size(); l++) {
                            amountList.add(0);
                            int count = 0;

                            for (ISeat seat : mSelectedSeats) {
                                if (seat.RateId.equals(ticketItems.get(l).rateId)) {
                                    count = count + 1;
                                }
                            }

                            amountList.set(l, count);
                        }

                        DebugMode.log(TAG, amountList.size() + " ticketCount");
                        eventViewModel.reservingModel().tickets = ticketItems;
                        eventViewModel.reservingModel().ticketCounts = amountList;
                        eventViewModel.reservingModel().inputFields = eventInputFields;
                        eventViewModel.setBlockName(blockName);
                        eventViewModel.setSelectedSeat(ISeat.mapSeatNames(mSelectedSeats));
                        eventViewModel.setGrandTotal(calculateSeatCosts(mSelectedSeats));
                        ((ITicketingControls) requireContext()).reserveTicket(ticketItems, amountList, Double.parseDouble(calculateSeatCosts(mSelectedSeats)), eventInputFields);
                        submitSeat.setEnabled(true);
                    }
                } else {
                    // Not enough balance: both buttons are enabled again before the error screen
                    // opens.
                    submitSeat.setEnabled(true);
                    vipButton.setEnabled(true);
                    Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
                    intent.putExtra("error_type", "insufficient_balance");
                    startActivity(intent);

                }


            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                // The buttons are enabled again so the user can retry once the balance can be
                // fetched.
                submitSeat.setEnabled(true);
                vipButton.setEnabled(true);
                CustomSnackBar.show(loadView.findViewById(R.id.horizontal_scroll_view), "Cannot get your balance right now.", 100);
            }

            @Override
            public void onComplete() {

            }
        });


    }

    private void showTickets() {
        ((ITicketingControls) requireContext()).openTicketingBottomSheet();
    }


    @Override
    public void onPause() {
        super.onPause();
        DebugMode.log(TAG, "onPause Seat FragmentLayout ");
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Reloads the seat layout of this block from the server and replaces seatRows with the rows of
     * every block in data.blocks, turning each seat into an ISeat whose missing fields default to
     * an empty string. The local selection and its labels are then cleared, and the vacant count
     * is taken again from the new rows; processID is kept.
     */
    public void getSeatLayoutEvent() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", dEvent.eventId);
        jsonObject.addProperty("subEventId", "");
        jsonObject.addProperty("blockId", blockID);

        EventTicketRepo.GetEventSeat(requireContext(), jsonObject).safeSubscribe(new DisposableObserver<JsonObject>() {

            @Override
            public void onNext(@NonNull JsonObject response) {

                // Clearing first makes the response replace the rows instead of being added after
                // them.
                seatRows.clear();
                DebugMode.log(TAG, "new Response " + response.toString());

                JsonObject eventObject = response.getAsJsonObject("data");

                JsonArray blocks = eventObject.getAsJsonArray("blocks");


                for (JsonElement blockElement : blocks) {
                    JsonObject block = blockElement.getAsJsonObject();

                    SeatTabList seatTabList = new SeatTabList();
                    seatTabList.blockId = JsonUtils.safeString(block.get("blockId"), "");
                    seatTabList.blockName = JsonUtils.safeString(block.get("blockName"), "");
                    seatTabList.blockImage = JsonUtils.safeString(block.get("blockImage"), "");
                    seatTabList.seatRows = new ArrayList<>();

                    JsonArray jsonArray = block.get("seatRows").getAsJsonArray();
                    for (JsonElement jsonElement : jsonArray) {
                        ISeatRow iSeatRow = new ISeatRow();
                        JsonObject object = jsonElement.getAsJsonObject();
                        iSeatRow.RowName = JsonUtils.safeString(object.get("seatRowName"), "");
                        iSeatRow.Category = "";
                        iSeatRow.Seats = new ArrayList<>();
                        JsonArray seatArray = object.get("seats").getAsJsonArray();
                        for (JsonElement iSeat : seatArray) {
                            JsonObject jso = iSeat.getAsJsonObject();
                            ISeat seat = new ISeat(
                                    JsonUtils.safeString(jso.get("price"), ""),
                                    JsonUtils.safeString(jso.get("seatId"), ""),
                                    JsonUtils.safeString(jso.get("seatName"), ""),
                                    JsonUtils.safeString(jso.get("status"), ""),
                                    JsonUtils.safeString(jso.get("rateId"), "")
                            );
                            iSeatRow.Seats.add(seat);
                        }

                        seatRows.add(iSeatRow);
                        // The seat adapter must exist, which holds only in grid mode; it is
                        // notified after each row is added.
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChangeDefault();

                        seatTabList.seatRows.add(iSeatRow);

                    }

                }


                // After the reload the old selection no longer matches the server, so both
                // parallel lists and the labels are cleared together.
                mSelectedSeats.clear();
                rowIndex.clear();
                selectedSeats.setText("");
                finalCost.setText("");

                // Reset because availableData only adds to the count.
                availableSeat = 0;
                availableData();

            }

            @Override
            public void onError(@NonNull Throwable e) {
                DebugMode.log(TAG, "onError " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Counts the seats in seatRows whose status is "active", in any letter case, and shows the
     * count. Unlike initSeats, it reads seatRows rather than the cached tabLists.
     */
    public void availableData() {

        for (ISeatRow seatRow : seatRows) {
            seatRow.Seats.size();

            for (ISeat seat : seatRow.Seats) {
                if (seat.Status.toLowerCase().equals("active")) {
                    availableSeat++;
                }
            }

        }

        availableSeatTextView.setText(String.valueOf(availableSeat));
    }
}

/*
 * Loads the event list from DEventsRepo, stores the chosen event and optional sub-event from the
 * intent extras in a shared DEventViewModel, and shows a four-page fragment flow starting at the
 * details page. Ticket booking runs in this order: openTicketingBottomSheet collects counts,
 * reserveTicket posts a reservation and builds the view model's finalEvents, then the form page
 * opens or confirmTicket asks for payment through PaymentWall. After that, sendFinalDetails
 * confirms the booking and opens TransactionFinalActivity. Prediction events go through
 * confirmWall, predictScore and countDialog instead. Static seat state in SeatFragmentBlock and
 * EventServiceActivity.pathPrefix is shared with other screens and is cleared on back navigation,
 * on cancel and on timeout.
 */
package com.eltelor.ui.devents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.ui.devents.dform.DynamicFormFragment2;
import com.eltelor.ui.seatmodel.SeatFragmentBlock;
import com.eltelor.utils.Converter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.Toast;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts the event pages and implements ITicketingControls, so the bottom sheets and fragments call
 * back into it for validation, reservation and confirmation.
 */
public class EventDetailsActivity extends UIFragmentActivity implements ITicketingControls {

    public static final String TAG = "EventDetailsActivity";
    public static final String INTENT_EVENT = "INTENT_EVENT";
    public static final String INTENT_EVENT_TYPE_EVENT = "event";
    public static final String INTENT_EVENT_TYPE_SUB_EVENT = "subEvent";
    /**
     * Only the value of INTENT_EVENT_TYPE_EVENT turns off sub-event mode. A missing extra or any
     * other value is treated as a sub-event.
     */
    public static final String INTENT_KEY_EVENT_TYPE = "type";
    public static final String INTENT_EVENT_INDEX = "INTENT_EVENT_INDEX";
    public static final String INTENT_SUB_EVENT_INDEX = "INTENT_SUB_EVENT_INDEX";
    /**
     * Stays null until setupEvents succeeds. openTicketingBottomSheet unboxes it, so that method
     * must only run after the event list has loaded.
     */
    Boolean hasSubEvent;
    /**
     * progressDialog covers the prediction submission: predictScore shows it and the countDialog
     * timer dismisses it.
     */
    ProgressDialog progressDialog, progressDialogConfirm;
    /**
     * Holds the reservation countdown from startTimer, so stopTimer and cancelQueue can cancel it.
     */
    CountDownTimer timer;
    /**
     * Covers event loading and ticket confirmation. It is shown in onCreate before the first
     * request and dismissed in every repository callback.
     */
    ProgressDialog customProgressDialog;
    /**
     * When this extra equals "predictAndWin", setupEvents loads the prediction list instead of the
     * normal events.
     */
    public static final String PATH_PREFIX = "PATH_PREFIX";

    @Deprecated
    DEvent dEventSaver = new DEvent();
    @Deprecated
    DEvent.DSubEvent dSubEventSaver = new DEvent.DSubEvent();

    @Deprecated
    JsonObject finalRequest = new JsonObject();
    /**
     * Scoped to this activity through ViewModelProviders.of(this), so every page fragment hosted
     * here reads the same selection, reservingModel and finalEvents.
     */
    private DEventViewModel eventViewModel;
    /**
     * Kept as a field because the asynchronous callbacks read the event indices from it after the
     * load completes.
     */
    private Bundle bundle;


    /**
     * Static, so it outlives this instance. startTimer writes the process id of the running
     * reservation here.
     */
    public static String eventProcessId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        superOnCreate(TAG);

        //       setup view model.
        eventViewModel = ViewModelProviders.of(this).get(DEventViewModel.class);

        //setup dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading!!");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);

        //setup dialog
        customProgressDialog = new ProgressDialog(this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setMessage("Please Wait...");
        // Shown before the request starts, so the screen is blocked until onSuccess or onError
        // dismisses it.
        customProgressDialog.show();

        // Resets the shared static prefix. The list choice in setupEvents reads the intent extra
        // instead of this static.
        EventServiceActivity.pathPrefix = "";

        setupEvents();
    }

    /**
     * Picks the repository list from the PATH_PREFIX extra, applies the intent indices to the view
     * model, builds the pages and opens page 0. On a retry it calls itself again and re-reads the
     * same extras.
     */
    private void setupEvents() {
        bundle = getIntent().getExtras();
        // An empty bundle lets every getString and getInt below fall back to its default instead
        // of failing on a null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        String type = bundle.getString(INTENT_KEY_EVENT_TYPE, INTENT_EVENT_TYPE_SUB_EVENT);

        String pathPrefix = bundle.getString(PATH_PREFIX);
        Log.e(TAG, "setupEvents: "+pathPrefix );

        // "predictAndWin".equals is null-tolerant, so a missing prefix takes the normal events
        // branch.
        if ("predictAndWin".equals(pathPrefix)) {
            // firstOrError takes only the first list the repository emits and turns an empty
            // stream into onError.
            DEventsRepo.getEventsPrediction(this, false).firstOrError().subscribe(new DisposableSingleObserver<List<DEvent>>() {
                @Override
                public void onSuccess(List<DEvent> dEvents) {
                    customProgressDialog.dismiss();
                    Log.e("from prediction", dEvents.toString());
                    // -1 is the sentinel for a missing index. It is checked before the view model
                    // is touched.
                    int eventIndex = bundle.getInt(INTENT_EVENT_INDEX, -1);
                    if (eventIndex == -1) {
                        throw new Error("Why is the event index -1?");
                    }
                    //            accept the list of events obtained from the database
                    eventViewModel.getEvents().setValue(dEvents);
                    //           set the selected index to one given by the user
                    eventViewModel.selectedEventIndex().setValue(eventIndex);
                    hasSubEvent = !type.equals(INTENT_EVENT_TYPE_EVENT);
                    if (hasSubEvent) {
                        // When the sub-event index extra is absent, the default is 1, not 0.
                        int subEventIndex = bundle.getInt(INTENT_SUB_EVENT_INDEX, 1);
                        eventViewModel.selectedSubEventIndex().setValue(subEventIndex);
                    }
                    // Page positions matter: 0 is the details page, 1 the dynamic form, 2 the seat
                    // layout and 3 the seat block. reserveTicket relies on these positions through
                    // transactTo(1) and activePage = 3.
                    pages = new Fragment[]{FragmentDEventsDetails.newInstanceWithSubEvents(hasSubEvent), new DynamicFormFragment2(), EventSeatLayoutFragment.newInstance(), SeatFragmentBlock.newInstance()};
                    transactTo(0);
                    updateToolbarTitle(eventViewModel.getSelectedEvent().name);
                }

                @Override
                public void onError(Throwable e) {
                    customProgressDialog.dismiss();
                    e.printStackTrace();
                    // RETRY re-shows the loader and reloads, CANCEL backs out through
                    // onBackPressed, and any other result only shows a toast.
                    ExceptionHandler.handleException(EventDetailsActivity.this, e, (result) -> {
                        if (result == ExceptionHandler.RETRY) {
                            customProgressDialog.show();
                            // retry
                            setupEvents();
                        } else if (result == ExceptionHandler.CANCEL) {
                            try {
                                onBackPressed();
                            } catch (Exception exception) {
                                Log.e(TAG, "onError: " + exception.getMessage());
                            }
                        } else {
                            com.eltelor.utils.ui.Toast.show(EventDetailsActivity.this, "Error getting agents");
                        }
                    });

                }
            });


        } else {
            // Same flow as the prediction branch, but it loads the regular event list.
            DEventsRepo.getEvents(this, false).firstOrError().subscribe(new DisposableSingleObserver<List<DEvent>>() {
                @Override
                public void onSuccess(List<DEvent> dEvents) {
                    customProgressDialog.dismiss();
                    Log.e("The Devent in edA", dEvents.toString());
                    int eventIndex = bundle.getInt(INTENT_EVENT_INDEX, -1);
                    if (eventIndex == -1) {
                        throw new Error("Why is the event index -1?");
                    }
                    //            accept the list of events obtained from the database
                    eventViewModel.getEvents().setValue(dEvents);
                    //           set the selected index to one given by the user
                    eventViewModel.selectedEventIndex().setValue(eventIndex);
                    // Recomputed from the captured type on each successful load. Ticketing uses
                    // this flag to choose sub-event or event data.
                    hasSubEvent = !type.equals(INTENT_EVENT_TYPE_EVENT);
                    if (hasSubEvent) {
                        int subEventIndex = bundle.getInt(INTENT_SUB_EVENT_INDEX, 1);
                        eventViewModel.selectedSubEventIndex().setValue(subEventIndex);
                    }
                    pages = new Fragment[]{FragmentDEventsDetails.newInstanceWithSubEvents(hasSubEvent), new DynamicFormFragment2(), EventSeatLayoutFragment.newInstance(), SeatFragmentBlock.newInstance()};

                    transactTo(0);
                    updateToolbarTitle(eventViewModel.getSelectedEvent().name);
                }

                @Override
                public void onError(Throwable e) {
                    customProgressDialog.dismiss();
                    e.printStackTrace();
                    ExceptionHandler.handleException(EventDetailsActivity.this, e, (result) -> {
                        if (result == ExceptionHandler.RETRY) {
                            customProgressDialog.show();
                            // retry
                            setupEvents();
                        } else if (result == ExceptionHandler.CANCEL) {
                            try {
                                onBackPressed();
                            } catch (Exception exception) {
                                Log.e(TAG, "onError: " + exception.getMessage());
                            }
                        } else {
                            com.eltelor.utils.ui.Toast.show(EventDetailsActivity.this, "Error getting agents");
                        }
                    });

                }
            });
        }

    }


    @Override
    public void openTicketingBottomSheet() {
        // Copies the sub-event's rates when hasSubEvent is set and the event's rates otherwise.
        // The mutable ArrayList is then handed to the sheet and stored in reservingModel.
        var ticketList = new ArrayList<>(Arrays.asList(hasSubEvent ? eventViewModel.getSelectedSubEvent().ticketRates : eventViewModel.getSelectedEvent().ticketRates));
        var inputFieldsList = new ArrayList<>(Arrays.asList(hasSubEvent ? eventViewModel.getSelectedSubEvent().inputFields : eventViewModel.getSelectedEvent().inputFields));

        // A genre of exactly "Prediction" opens the score sheet. Every other genre opens the
        // ticket-count sheet.
        if (eventViewModel.getSelectedEvent().genre.equals("Prediction")) {
//            code for prediction landing page
            var teamsList = new ArrayList<>(Arrays.asList(hasSubEvent ? eventViewModel.getSelectedSubEvent().teams : eventViewModel.getSelectedSubEvent().teams));
            // The sheet reports two team names and their scores, and these go straight to the
            // confirmation wall.
            BottomSheetPrediction.TicketProcessListener2 processListener = (team1, team1Score, team2, team2Score) -> confirmWall(team1, team1Score, team2, team2Score);
            BottomSheetPrediction ticketingBottomSheet = new BottomSheetPrediction(this, processListener);
            ticketingBottomSheet.setTickets(teamsList);
            ticketingBottomSheet.show(getSupportFragmentManager(), "");
        } else {
//            code for booking events

            TicketProcessListener processListener = (count, amount) -> {
                eventViewModel.reservingModel().tickets = ticketList;
                eventViewModel.reservingModel().ticketCounts = count;
                eventViewModel.reservingModel().inputFields = inputFieldsList;
                reserveTicket(ticketList, count, amount, inputFieldsList);
            };

            BottomSheetTicketing ticketingBottomSheet = new BottomSheetTicketing(this, processListener);
            ticketingBottomSheet.setTickets(ticketList);
            ticketingBottomSheet.show(getSupportFragmentManager(), "");

        }
    }


    /**
     * Validates one ticket row's quantity and then writes its labels and total. It returns false,
     * leaving the quantity view unchanged, when the quantity exceeds _ticketLimit or is negative;
     * zero passes. Example without a group discount: original 500, discount 400, quantity 3 gives
     * a struck-through 500 and a total of 1200.0.
     */
    @Override
    public boolean setRateQuantityAmount(TextView _ticketCategoryTextView, final TextView _ticketOriginalRateTextView, TextView _ticketDiscountTextView, TextView _ticketQuantityTextView, TextView _ticketTotalTextView, LinearLayout _totalLayout, LinearLayout _freeLayout, String _ticketCategory, String _ticketDiscountRate, String _ticketOriginalRate, String _ticketQuantity,
                                          Boolean _ticketHasGroupDiscount, String _ticketMinimumGroup,
                                          String _ticketGroupDiscountRate, int _ticketLimit) {

        _ticketCategoryTextView.setText(_ticketCategory);

        Double _quantity;
        Double _original;
        Double _discount;
        Double _total;
        Double _grouptotal;

        // Double.parseDouble throws NumberFormatException for a non-numeric quantity, rate or
        // group field.
        _quantity = Double.parseDouble(_ticketQuantity);
        if (_quantity > _ticketLimit) {
            Toast.show(this, "Maximum " + _ticketLimit + " Tickets For " + _ticketCategory);
            return false;
        }

        if (_quantity < 0) {
            Toast.show(this, "Minimum 1 Ticket");
            return false;
        }

        _ticketQuantityTextView.setText(_ticketQuantity);
        _original = Double.parseDouble(_ticketOriginalRate);
        _discount = Double.parseDouble(_ticketDiscountRate);
        _total = 0.00;
        _grouptotal = 0.0;

        _ticketOriginalRateTextView.setVisibility(View.VISIBLE);
        // Clears any strike-through from an earlier call before the branches decide whether to set
        // it again.
        _ticketOriginalRateTextView.setPaintFlags(_ticketOriginalRateTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Example with a group discount: original 500, quantity 10, minimum 5, rate 10 gives a
        // group total of 5000, a discount of 500 and a total of 4500.0.
        if (_ticketHasGroupDiscount) {
            _grouptotal = _original * _quantity;
            Double _min = Double.parseDouble(_ticketMinimumGroup);
            Double _rate = Double.parseDouble(_ticketGroupDiscountRate);
            if (_quantity >= _min) {
                _ticketOriginalRateTextView.setText(_ticketOriginalRate);
                // Passing 0 clears every paint flag on the view, not only the strike-through.
                _ticketOriginalRateTextView.setPaintFlags(0);
                _ticketDiscountTextView.setText("");
                // _rate is reused here: the percentage becomes an amount, for example 10 percent
                // of 5000 is 500.
                _rate = _grouptotal * (_rate * 0.01);
                _total = _grouptotal - _rate;
            } else {
                _ticketOriginalRateTextView.setText(_ticketOriginalRate);
                _ticketDiscountTextView.setText(_ticketDiscountRate);
                // The rates are compared as strings, so "500" and "500.0" count as different and
                // the strike-through is drawn.
                if (!_ticketOriginalRate.equals(_ticketDiscountRate)) {
                    _ticketOriginalRateTextView.setPaintFlags(_ticketOriginalRateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Below the group minimum, each ticket is charged at the discount rate. For
                // example, 3 tickets at 400 gives 1200.0.
                _total = (_discount * _quantity);
            }
        } else {
            _ticketOriginalRateTextView.setText(_ticketOriginalRate);
            _ticketDiscountTextView.setText(_ticketDiscountRate);
            if (_discount < _original) {
                _ticketOriginalRateTextView.setPaintFlags(_ticketOriginalRateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                _total = _discount * _quantity;
            } else {
                // When the discount rate is higher than the original, the original rate is
                // charged. When the two are equal, the original label is hidden because it would
                // repeat the price.
                if (_discount.equals(_original)) {
                    _ticketOriginalRateTextView.setVisibility(View.GONE);
                }
                _total = _original * _quantity;
            }
        }
        // An original rate of zero or less marks the ticket as free. The free layout replaces the
        // totals, but the total text is still written.
        if (_original <= 0) {
            _ticketDiscountTextView.setVisibility(View.GONE);
            _ticketOriginalRateTextView.setVisibility(View.GONE);
            _totalLayout.setVisibility(View.GONE);
            _freeLayout.setVisibility(View.VISIBLE);
            _ticketTotalTextView.setText(_total.toString());
        } else {
            _ticketDiscountTextView.setVisibility(View.VISIBLE);
            _ticketOriginalRateTextView.setVisibility(View.VISIBLE);
            _totalLayout.setVisibility(View.VISIBLE);
            _freeLayout.setVisibility(View.GONE);
            _ticketTotalTextView.setText(_total.toString());
        }
        // Runs last, so equal rates hide the discount label even though the block above made it
        // visible.
        if (_original.equals(_discount)) {
            _ticketDiscountTextView.setVisibility(View.GONE);
        } else {
            _ticketDiscountTextView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean setScoreCheck(TextView _ticketCategoryTextView, TextView _ticketScoreTextView, String _ticketCategory, String _ticketQuantity) {
        Double _score;
        _ticketCategoryTextView.setText(_ticketCategory);
        _score = 0.0;
        _score = Double.parseDouble(_ticketQuantity);
        if (_score < 0) {
            Toast.show(this, "Minimum 0 Score");
            return false;
        }
        _ticketScoreTextView.setText(_ticketQuantity);
        return true;
    }


    @Override
    public void reserveTicket(ArrayList<DEvent.Ticket> tickets, List<Integer> ticketCount, Double price, ArrayList<DEvent.InputField> inputFields) {
        int ticketTotal = 0;
        // Only positive counts are added, so counts [2, 0, 1] give 3. A total below 1 stops here
        // with a toast.
        for (Integer count : ticketCount) {
            if (count > 0) {
                ticketTotal += count;
            }
        }
        if (ticketTotal < 1) {
            Toast.show(this, "Please select a ticket");
            return;
        }
        var event = eventViewModel.getSelectedEvent();
        // This local reads the event's haveSubEvents and shadows the field set from the intent
        // type, so the two can disagree.
        boolean hasSubEvent = eventViewModel.getSelectedEvent().haveSubEvents;
        String subEventId;
        String subEventName;
        if (hasSubEvent) {
            var subEvent = eventViewModel.getSelectedSubEvent();
            subEventId = subEvent.subEventId;
            subEventName = subEvent.name;
        } else {
            // With no sub-event, the request sends the id "0" and the name "".
            subEventId = "0";
            subEventName = "";
        }
        JsonObject request = new JsonObject();
        int finalTicketTotal = ticketTotal;
        // The seat total is stored in the view model as a string, for example "3".
        eventViewModel.setTotalSeat(String.valueOf(finalTicketTotal));
        request.addProperty("eventId", event.eventId);
        request.addProperty("totalAmount", price);
        request.addProperty("noofTicket", ticketTotal);
        request.addProperty("subEventId", subEventId);

// create a object for reserveDetails
        JsonArray reserveDetails = new JsonArray();
        // ticketCount is indexed in step with tickets, so it must be at least as long as tickets.
        // With rates A, B, C and counts [2, 0, 1], only A and C are sent.
        for (int i = 0; i < tickets.size(); i++) {
            if (ticketCount.get(i) > 0) {
                JsonObject reserveDetail = new JsonObject();
                reserveDetail.addProperty("rateId", tickets.get(i).rateId);
                reserveDetail.addProperty("rate", tickets.get(i).rate);
                reserveDetail.addProperty("quantity", ticketCount.get(i));
                reserveDetails.add(reserveDetail);
            }
        }
        request.add("reserveDetails", reserveDetails);
        // Sends the process id held in SeatFragmentBlock's static field.
        request.addProperty("processId", SeatFragmentBlock.processID);
        // Clears the flag that a failed confirmation sets in sendFinalDetails.
        eventViewModel.setFailed(false);

        String finalSubEventName = subEventName;
        String finalSubEventId = subEventId;
        DEventsRepo.reserveTicket(this, request).subscribe(new DisposableSingleObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject reserve) {
                DebugMode.log(TAG, " onSuccess Reserved " + reserve);
                // The process id returned by the reservation, not the one sent, goes into
                // finalEvents.
                String processId = reserve.get("processId").getAsString();
                JsonObject nonRecursiveFields = new JsonObject();
                // finalEvents is rebuilt on every successful reservation. confirmTicket and
                // sendFinalDetails read it later.
                eventViewModel.finalEvents = new JsonObject();
                // create a jsonobject forfinalevents
                eventViewModel.finalEvents.addProperty("eventId", event.eventId);
                eventViewModel.finalEvents.addProperty("customerId", UserCore.customerId);
                eventViewModel.finalEvents.addProperty("eventName", event.name);
                eventViewModel.finalEvents.addProperty("subEventName", finalSubEventName);
                eventViewModel.finalEvents.addProperty("subEventId", finalSubEventId);
                eventViewModel.finalEvents.addProperty("totalAmount", price);
                eventViewModel.finalEvents.addProperty("noofTicket", finalTicketTotal);
                eventViewModel.finalEvents.addProperty("processId", processId);
                eventViewModel.finalEvents.addProperty("partnerTxnId", "");
                eventViewModel.finalEvents.addProperty("platformUserId", "");
                eventViewModel.finalEvents.add("nonRecursiveFields", nonRecursiveFields);
                // confirmDetails starts empty here. Only the branch with no seat layout, no event
                // input fields and no sub-event fills it before confirming.
                eventViewModel.finalEvents.add("confirmDetails", new JsonArray());
                eventViewModel.finalEvents.addProperty("requestFromFlag", "0");

                // Events with a seat layout open the form page and set activePage to the seat
                // block's position, 3.
                if (event.hasSeatLayout) {
                    transactTo(1);
                    activePage = 3;
                } else if (event.inputFields.length > 0 || hasSubEvent) {
                    transactTo(1);
                    if (event.hasSeatLayout) {

                        activePage = 3;
                    }
                } else {
                    // Gson's add replaces the empty confirmDetails member with the reserved rows
                    // before payment is requested.
                    eventViewModel.finalEvents.add("confirmDetails", reserveDetails);
                    confirmTicket();
                }


            }

            @Override
            public void onError(Throwable e) {
                DebugMode.log(TAG, "Error reserve " + e.getMessage());
                // Only errors that ExceptionHandler does not handle itself show the raw message.
                ExceptionHandler.handleException(EventDetailsActivity.this, e, (result) -> {
                    if (result == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(EventDetailsActivity.this, e.getMessage());
                    }
                });
            }
        });


    }


    /**
     * Shows a zero-amount PaymentWall. Its onSuccess submits the prediction, and onComplete does
     * nothing.
     */
    public void confirmWall(String team1, String team1_score, String team2, String team2_score) {

        new PaymentWall.Builder(this)
                .setAmount(0f)
                .setDescription("Your Predictions has been reserved. \n Do you want to confirm?")
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        predictScore(team1, team1_score, team2, team2_score);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void predictScore(String team1, String team1_score, String team2, String team2_score) {
        progressDialog.show();
        JsonObject request = new JsonObject();
        request.addProperty("eventId", eventViewModel.getSelectedEvent().eventId);
        request.addProperty("eventName", eventViewModel.getSelectedEvent().name);
        request.addProperty("subEventId", eventViewModel.getSelectedSubEvent().subEventId);
        request.addProperty("subEventName", eventViewModel.getSelectedSubEvent().name);
        request.addProperty("homeTeam", team1);
        request.addProperty("homeTeamScore", team1_score);
        request.addProperty("awayTeam", team2);
        request.addProperty("awayTeamScore", team2_score);
        request.addProperty("requestFromFlag", 0);

        Log.e(TAG, "predictScore: " + request);

        // The observer may emit a string before completing. resultShown makes sure at most one
        // success countdown starts.
        DEventsRepo.ConfirmPrediction(getApplicationContext(), request).subscribe(new DisposableObserver<String>() {
            private boolean resultShown;

            @Override
            public void onNext(String jsonObject) {
                Log.e(TAG, "onNext: " + jsonObject);
                // onNext shows the server's string. onComplete uses a fixed success text only
                // when nothing was emitted.
                resultShown = true;
                countDialog(jsonObject, "00");
            }

            @Override
            public void onError(Throwable e) {
                // A code other than "00" only dismisses the progress dialog after the delay, so
                // the user stays on this screen.
                countDialog("", "027");
                Log.e(TAG, "onError: " + e.getMessage());
                // The error dialog is built from the application context, not from this activity.
                QuickUI.errDialog(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onComplete() {
                if (!resultShown) {
                    countDialog("Your Prediction has been submitted successfully.", "00");
                }

            }
        });

    }

    /**
     * Starts a 2-second countdown; onTick is ignored. When it finishes, it dismisses
     * progressDialog and, only for code "00", opens the final screen with the given message and
     * finishes this activity.
     */
    public void countDialog(final String jsonObject, String code) {
        Log.e(TAG, "countDialog: " + jsonObject);
        new CountDownTimer(2000L, 1000L) {

            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                if (code.equals("00")) {
                    Intent with = new Intent(EventDetailsActivity.this, TransactionFinalActivity.class);
                    with.putExtra("INTENT_IS_SUCCESS", true);
                    with.putExtra("INTENT_MESSAGE", jsonObject);
                    with.putExtra("error_type", "");
                    with.putExtra("INTENT_TYPE", "prediction");
                    startActivity(with);
                    finish();
                }
            }
        }.start();
    }


    @Override
    public void confirmTicket() {
        // we asume this has been cached by now
        String amount = eventViewModel.finalEvents.get("totalAmount").getAsString();
        new PaymentWall.Builder(this)
                .setDescription("Do you want to pay Rs." + amount + " for tickets?")
                .setAmount(amount)
                .build()
                .submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                sendFinalDetails(eventViewModel.finalEvents);
            }


            @Override
            public void onComplete() {

            }
        });

    }


    private void sendFinalDetails(JsonObject req) {
        // Blocks the screen until onNext, onError or onComplete dismisses it.
        customProgressDialog.show();
        DEventsRepo.confirmTickets(this, req).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                customProgressDialog.dismiss();
                // Clears the shared process id after a confirmed booking, so the next reservation
                // does not reuse it.
                SeatFragmentBlock.processID = "";
                eventViewModel.setFailed(false);
                Intent with = new Intent(EventDetailsActivity.this, TransactionFinalActivity.class);
                with.putExtra("INTENT_IS_SUCCESS", true);
                with.putExtra("INTENT_MESSAGE", "Successfully Confirmed");
                with.putExtra("error_type", "");
                with.putExtra("INTENT_TYPE", "events");
                // safeString supplies "" when the response has no ticket URL or event name.
                with.putExtra("pdf_url", JsonUtils.safeString(jsonObject.get("ticketURL"), ""));
                with.putExtra("event_name", JsonUtils.safeString(jsonObject.get("eventName"), ""));
                startActivity(with);
                finish();

            }

            @Override
            public void onError(Throwable e) {
                customProgressDialog.dismiss();
                ExceptionHandler.handleException(EventDetailsActivity.this, e, (result) -> {
                    if (result == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(EventDetailsActivity.this, e.getMessage());
                       Log.e("Valid", e.getMessage());

                        // A failed confirmation sets the view model's FAILED flag to true.
                        // reserveTicket sets it back to false.
                        eventViewModel.setFailed(Boolean.valueOf(true).booleanValue());
                    }
                });
            }

            @Override
            public void onComplete() {
                // Dismisses again in case the stream completes without emitting.
                customProgressDialog.dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // These two checks leave pathPrefix empty, whatever value it held before.
        if (EventServiceActivity.pathPrefix.equals("/link/ebusinesspolicy")) {
            EventServiceActivity.pathPrefix = "";
        }

        if (!EventServiceActivity.pathPrefix.equals("")) {
            EventServiceActivity.pathPrefix = "";

        }
        // The page shown in the R.id.fragment container decides what Back does.
        Fragment active = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (active instanceof SeatFragmentBlock) {
            SeatFragmentBlock mSeatFragment = (SeatFragmentBlock) active;
            // With no seats selected there is nothing to discard, so Back clears the process id
            // and leaves at once. Otherwise the user must confirm first.
            if (mSeatFragment.mSelectedSeats.size() == 0) {
                // processID is static, so clearing it through the instance also clears the value
                // that reserveTicket sends.
                mSeatFragment.processID = "";
                onBackPressedAction();
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle("Cancel Stadium Booking?")
                    .setMessage("Are you sure you want to dismiss your changes?")
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        ((SeatFragmentBlock) active).deselectAllSeats();
                        mSeatFragment.processID = "";
                        mSeatFragment.mSelectedSeats.clear();
                        mSeatFragment.rowIndex.clear();
                        onBackPressedAction();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        } else if (active instanceof DynamicFormFragment2) {
            // With a seat layout, leaving the form cancels the checkout. It clears every static
            // seat list and returns to LandingActivity instead of the previous page.
            if (eventViewModel.getSelectedEvent().hasSeatLayout) {
                new AlertDialog.Builder(this)
                        .setTitle("Cancel Stadium Booking?")
                        .setMessage("Are you sure you want to cancel the ticket checkout?")
                        .setPositiveButton(R.string.yes, (dialog, which) -> {

                            SeatFragmentBlock.processID = "";
                            SeatFragmentBlock.seatRows.clear();
                            SeatFragmentBlock.mSelectedSeats.clear();
                            SeatFragmentBlock.rowIndex.clear();
                            startActivity(new Intent(EventDetailsActivity.this, LandingActivity.class));
                            finish();
                        })
                        .setNegativeButton(R.string.no, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            } else {
                // Without a seat layout, the seat statics are still cleared before a normal back
                // step, so a later booking starts empty.
                SeatFragmentBlock.seatRows.clear();
                SeatFragmentBlock.rowIndex.clear();
                SeatFragmentBlock.processID = "";
                SeatFragmentBlock.mSelectedSeats.clear();
                onBackPressedAction();
            }
        } else {
            onBackPressedAction();
        }
    }

    /**
     * Saves the process id in the static eventProcessId and counts down time milliseconds, logging
     * each second. For example, 300000 runs for five minutes. At the end, a non-cancellable alert
     * leads to cancelQueue.
     */
    public void startTimer(String processId, long time) {
        eventProcessId = processId;
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick: " + Converter.beautifyTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                new com.eltelor.utils.ui.AlertDialog.Builder(EventDetailsActivity.this)
                        .setTitle("TIMEOUT")
                        .setCancellable(false)
                        .setMessage("You have exceeded your maximum time limit.")
                        .setPositiveButton("Ok", (dialog, which) -> {
                            // The reference is cleared before cancelQueue, so cancelQueue does not
                            // cancel a timer that has already finished.
                            timer = null;
                            cancelQueue();
                        }).show();

            }
        }.start();
    }

    /**
     * Cancels the countdown but keeps the reference, so the log line still prints the timer
     * object.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        Log.e(TAG, "stopTimer: " + timer);
    }

    /**
     * Clears the shared seat selection and process id, then restarts this activity with an intent
     * that carries no extras and finishes the current instance.
     */
    public void cancelQueue() {
        if (timer != null) {
            timer.cancel();
        }
        SeatFragmentBlock.mSelectedSeats.clear();
        SeatFragmentBlock.rowIndex.clear();
        SeatFragmentBlock.processID = "";
        Intent cancel = new Intent(EventDetailsActivity.this, EventDetailsActivity.class);
        startActivity(cancel);
        finish();
    }

}

/*
 * Collects a name and phone number for each ticket, takes payment, then requests the tickets. On
 * creation it reads the host EventTicketingActivity's eventsModel and ticketsModel, fills a
 * summary card and inflates one audience form per ticket into adult_form. Confirming validates
 * every row, gathers the rows into Audience objects in order and opens a PaymentWall for the
 * total. After a successful payment it fills a ConfirmTicket from both models and the audiences,
 * then submits it through Reflect.repoGet. A successful response or an unhandled error opens
 * TransactionFinalActivity.
 */
package com.eltelor.prabhupay.eventticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.eventticket.models.Audience;
import com.eltelor.prabhupay.eventticket.models.ConfirmTicket;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class EventAudienceInfo extends Fragment {
    private AnimButton confirm;
    private ScrollView scrollView;
    /**
     * Parallel arrays indexed by form row: entry i of each belongs to audience i.
     */
    private PhoneInputView[] adultPhones;
    private NameInputView[] adultFnames;
    private LinearLayout adultContainer;
    private LayoutInflater layoutInflater;
    /**
     * Number of tickets, parsed from ticketsModel.quantity. It sets how many form rows are built
     * and later read.
     */
    private int quantity;
    private TextView cardEventTitle;
    private TextView cardEventTime;
    private TextView cardEventCashBack;
    private TextView cardEventTotal;
    /**
     * Created once per view and refilled on each attempt to issue tickets.
     */
    private ConfirmTicket confirmTicketModel;
    private EventTicketingActivity parentActivity;

    public static EventAudienceInfo newInstance() {
        return new EventAudienceInfo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_audience_info, container, false);
        initUIComponents(view);
        confirmTicketModel = new ConfirmTicket();
        // The host must be an EventTicketingActivity whose eventsModel and ticketsModel are
        // already set, because the following lines and generateDetailCard read them.
        parentActivity = (EventTicketingActivity) getActivity();
        layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adultContainer = view.findViewById(R.id.adult_form);
        // quantity is a String, so "3" gives three form rows and a non-numeric value throws
        // NumberFormatException here. Zero builds no rows and empty arrays, so the form then
        // passes validation with no audiences.
        quantity = Integer.parseInt(parentActivity.ticketsModel.quantity);

        // Both calls come after layoutInflater, adultContainer and quantity are assigned, which
        // generateAudienceForm depends on.
        generateDetailCard();
        generateAudienceForm(quantity);

        confirm.setOnClickListener(handleConfirmation);
        return view;
    }



    private void initUIComponents(View view) {
        confirm = view.findViewById(R.id.submit_passenger_info);
        scrollView = view.findViewById(R.id.scrollview);
        cardEventTitle = view.findViewById(R.id.eventName);
        cardEventTime = view.findViewById(R.id.eventTime);
        cardEventCashBack = view.findViewById(R.id.eventCashback);
        cardEventTotal = view.findViewById(R.id.eventTotal);
    }

    private void generateAudienceForm(int num) {
        adultFnames = new NameInputView[num];
        adultPhones = new PhoneInputView[num];
        for (int i = 0; i < num; i++) {
            View view = layoutInflater.inflate(R.layout.event_audience_info, null);
            // A single ticket gets an unnumbered heading. Otherwise headings count from 1, so two
            // tickets give "Audience 1 Information" and "Audience 2 Information".
            if (num == 1)
                ((TextView) view.findViewById(R.id.index_passenger)).setText("Audience Information");
            else
                ((TextView) view.findViewById(R.id.index_passenger)).setText(String.format("Audience %d Information", (i + 1)));

            adultFnames[i] = view.findViewById(R.id.first_name);
            adultPhones[i] = view.findViewById(R.id.phones);

            adultContainer.addView(view);
        }
    }

    private void generateDetailCard() {
        cardEventTitle.setText(parentActivity.eventsModel.eventName);
        // Shows the start time of the first entry in dates, so dates must hold at least one entry.
        cardEventTime.setText(parentActivity.eventsModel.dates.get(0).timeFrom);
        cardEventCashBack.setText("xxx");
        cardEventTotal.setText(parentActivity.ticketsModel.total);
    }

    private boolean isValidForm() {
        // Every name field is checked before any phone field, and checking stops at the first
        // invalid one.
        for (NameInputView inputView : adultFnames) {
            if (!inputView.isValid()) return false;
        }

        for (PhoneInputView inputView : adultPhones) {
            if (!inputView.isValid()) return false;
        }
        return true;
    }

    private View.OnClickListener handleConfirmation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is marked busy before validation and cleared again on the early return,
            // so a failed check leaves it usable.
            confirm.setBusy(true);
            if (!isValidForm()) {
                scrollView.smoothScrollTo(0, 0);
                confirm.setBusy(false);
                return;
            }
            List<Audience> audiences = new ArrayList<>();
            // Rows are read in index order, so audiences.get(i) pairs name i with phone i.
            for (int i = 0; i < quantity; i++) {
                Audience audience = new Audience();
                audience.name = adultFnames[i].getText();
                audience.mobileNumber = adultPhones[i].getText();
                audiences.add(audience);
            }

            // The payment prompt uses total both as the amount and in the message text. Tickets
            // are requested only from onSuccess, and onComplete re-enables the button.
            new PaymentWall.Builder(getContext())
                    .setAmount(parentActivity.ticketsModel.total)
                    .setDescription(String.format("Do you want to confirm Rs.%s for Ticket?", parentActivity.ticketsModel.total))
                    .build()
                    .submit(new PaymentWall.Callback() {
                        @Override
                        public void onSuccess() {
                            handleFinalPaymentForTicket(audiences);
                        }

                        @Override
                        public void onComplete() {
                            confirm.setBusy(false);
                        }
                    });
        }
    };

    private void handleFinalPaymentForTicket(List<Audience> audiences) {
        // Busy is set again for the ticket request. It is cleared in onError and when the response
        // reports success.
        confirm.setBusy(true);

        // Ticket fields come from ticketsModel, event fields from eventsModel and the customer id
        // from UserCore. The amount takes ticketsModel.total as given.
        confirmTicketModel.ticketId = parentActivity.ticketsModel.ticketId;
        confirmTicketModel.transactionRefId = parentActivity.ticketsModel.transactionRefId;
        confirmTicketModel.customerId = UserCore.customerId;
        confirmTicketModel.eventId = parentActivity.eventsModel.eventId;
        confirmTicketModel.eventTypeId = parentActivity.eventsModel.eventTypeId;
        confirmTicketModel.eventName = parentActivity.eventsModel.eventName;
        confirmTicketModel.eventType = parentActivity.eventsModel.eventType;
        confirmTicketModel.ticketDetailId = parentActivity.ticketsModel.ticketDetailId;
        confirmTicketModel.ticketCategoryId = parentActivity.ticketsModel.ticketCategoryId;
        confirmTicketModel.rate = parentActivity.ticketsModel.rate;
        confirmTicketModel.quantity = parentActivity.ticketsModel.quantity;
        confirmTicketModel.amount = parentActivity.ticketsModel.total;
        confirmTicketModel.audiences = audiences;

        ((Observable<JsonObject>)Reflect.repoGet(UriContracts.URI_EVENT_TICKETING, "issueTicket", getContext(), confirmTicketModel)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject result) {
                // The response is read for a boolean "success" key. When it is true, the "message"
                // value is passed to TransactionFinalActivity as a success, with an empty
                // error_type.
                if (result.get("success").getAsBoolean()) {
                    Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                    intent.putExtra("INTENT_MESSAGE", result.get("message").getAsString());
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("error_type", "");
                    startActivity(intent);
                    confirm.setBusy(false);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                confirm.setBusy(false);
                // ExceptionHandler gets the error first. Only when it reports NOT_HANDLED does the
                // fragment open TransactionFinalActivity as a failure carrying the throwable's
                // message.
                ExceptionHandler.handleException(getActivity(), e, status -> {
                    if (status == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }
}

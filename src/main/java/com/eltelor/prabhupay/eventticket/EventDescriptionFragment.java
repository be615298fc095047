/*
 * Shows one event's details and lets the user pick a ticket category and quantity, reserve the
 * tickets, and go on to payment. The event comes from parentActivity.eventsModel, which the list
 * screen sets before switching here. onCreateView binds that event, then getCategoryTypeTicket
 * fetches the event's ticket categories and wires the dropdown listeners. selectTicket holds the
 * chosen category's ids, rate and computed amount, and both the purchase click and
 * reserveSelectedTickets read it. A successful reservation fills ticketsSaver, stores it on the
 * activity, opens a PaymentWall popup and, on payment success, switches the activity to page 3.
 */
package com.eltelor.prabhupay.eventticket;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.eventticket.models.EventTicketList;
import com.eltelor.prabhupay.eventticket.models.Tickets;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.exceptions.ResponseAlterException;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class EventDescriptionFragment extends Fragment {

    Context context;
    ImageView imageBanner;
    DropdownSelectView ticketCategory;
    DropdownSelectView ticketQuantity;
    LinearLayout totalLayout;
    TextView totalCost, titleName, locationName, event_date, event_time, price, eventDetail, eventTerms;
    AnimButton confirmTicket;
    EventTicketingActivity parentActivity;
    /**
     * Replaced by the server's list in onNext; the category listener searches it by category name
     * to fill selectTicket.
     */
    List<EventTicketList> eventTicketData = new ArrayList<>();
    /**
     * Dropdown entries built from the fetched tickets: created empty in onCreateView, appended to
     * in onNext, and handed to ticketCategory in onComplete.
     */
    List<DropdownSelectView.NameValue> array;
    /**
     * Collects the purchase in two steps: category, quantity, rate and total on the purchase
     * click, then ticket and reference ids from the reservation reply.
     */
    Tickets ticketsSaver = new Tickets();
    TicketDetails selectTicket = new TicketDetails();
    String reserveTicketId, transactionRefId;
    /**
     * Kept so onDestroyView can dispose a pending reservation request; the category request's
     * observer is not kept.
     */
    private DisposableObserver<JsonObject> reserveObserver;

    public static EventDescriptionFragment newInstance() {
        return new EventDescriptionFragment();
    }

    /**
     * All values are strings as received; rate and amount are parsed to double for the total and
     * written back with Double.toString.
     */
    public class TicketDetails{
        public String ticketCategory;
        public String rate;
        public String amount;
        public String ticketDetailId;
        public String ticketCategoryId;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the purchase button's busy state whenever the fragment returns to the foreground,
        // so it can be tapped again.
        confirmTicket.setBusy(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored for Glide's image load in onCreateView.
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the reservation callbacks from touching views and parentActivity after
        // the view is gone.
        if (reserveObserver != null) {
            reserveObserver.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_event_ticket_details, null);
        // The cast requires that this fragment is hosted only by EventTicketingActivity, whose
        // eventsModel must already hold the chosen event.
        parentActivity = (EventTicketingActivity) getActivity();
        array = new ArrayList<>();

        imageBanner = view.findViewById(R.id.image_voice);
        ticketCategory = view.findViewById(R.id.ticketCategory);
        ticketCategory.setupHint("Ticket Category");
        ticketQuantity = view.findViewById(R.id.ticketQuantity);
        ticketQuantity.setupHint("Ticket Quantity");
        totalLayout = view.findViewById(R.id.totalLayout);
        totalLayout.setVisibility(View.GONE);
        totalCost = view.findViewById(R.id.totalTicketCost);
        titleName = view.findViewById(R.id.title_name);
        locationName = view.findViewById(R.id.location_name);
        event_date = view.findViewById(R.id.event_date);
        event_time = view.findViewById(R.id.event_time);
        price = view.findViewById(R.id.price_tag);
        eventDetail = view.findViewById(R.id.event_details);
        eventTerms = view.findViewById(R.id.event_terms);
        confirmTicket = view.findViewById(R.id.btn_purchase);

        Glide.with(context).load(parentActivity.eventsModel.banner).into(imageBanner);
        titleName.setText(parentActivity.eventsModel.eventName);
        locationName.setText(parentActivity.eventsModel.location);
        price.setText(parentActivity.eventsModel.ticketPriceRange);

        // Only the first date entry is shown; an event with no dates shows blank date and time.
        if (!parentActivity.eventsModel.dates.isEmpty()) {
            event_date.setText(parentActivity.eventsModel.dates.get(0).date);
            event_time.setText(parentActivity.eventsModel.dates.get(0).timeFrom);
        }

        eventDetail.setText(parentActivity.eventsModel.description);
        eventTerms.setText(parentActivity.eventsModel.termsAndCondition);

        // Starts the category request and registers the dropdown listeners; the category options
        // appear only when the request completes.
        getCategoryTypeTicket();

        confirmTicket.setOnClickListener(handleButtonOnClick);

        return view;
    }

    private void getCategoryTypeTicket(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", parentActivity.eventsModel.eventId);
        jsonObject.addProperty("eventTypeId", parentActivity.eventsModel.eventTypeId);
        ((Observable) Reflect.repoGet(
                UriContracts.URI_EVENT_TICKETING,
                "getEventTicket",
                getContext(),
                jsonObject
        )).subscribe(new DisposableObserver<List<EventTicketList>>() {
        @Override
            public void onNext(List<EventTicketList> evenTticketList) {
                // Each entry becomes a label and a value, e.g. ticketRate "500" and ticketCategory
                // "VIP" give Name "NPR 500 (VIP)" and Value "VIP"; the Value is what the category
                // listener matches on.
                int size = evenTticketList.size();
                eventTicketData = evenTticketList;
                for (int i = 0; i < size; i++){
                    array.add(new DropdownSelectView.NameValue("NPR " +evenTticketList.get(i).ticketRate + " ("+ evenTticketList.get(i).ticketCategory +")", evenTticketList.get(i).ticketCategory));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors the shared handler does not deal with itself are shown as a toast of the
                // exception message; the category dropdown then stays without options.
                ExceptionHandler.handleException(getActivity(), e, code -> {
                    if (code == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {
                // Called only after every onNext has appended its entries, so the dropdown gets
                // the full list at once.
                ticketCategory.setData(array);
            }
        });

        ticketCategory.setOnItemSelectedListener((nameValue)->{
            String category = nameValue.Value;
            // Copies ids and rate of the matching category into selectTicket; if two entries share
            // a category name, the last one wins.
            for (EventTicketList ticketList: eventTicketData) {

                if (category.equals(ticketList.ticketCategory)){
                    selectTicket.ticketCategory = ticketList.ticketCategory;
                    selectTicket.ticketDetailId = ticketList.ticketDetailId;
                    selectTicket.rate = ticketList.ticketRate;
                    selectTicket.ticketCategoryId = ticketList.ticketCategoryId;
                }
            }

            // Recomputes the total when a quantity is already chosen, so changing the category
            // updates the amount shown.
            if (! selectTicket.rate.isEmpty() && !(ticketQuantity.getSelectedItem().Name.trim().isEmpty())){
                calculate(Double.parseDouble(selectTicket.rate), Double.parseDouble(ticketQuantity.getSelectedItem().Name.trim()));
            }
        });

        ticketQuantity.setOnLayoutClickListener((click)->{
            // Tapping the quantity box before a category is chosen shows an error instead of
            // options.
            if (ticketCategory.getSelectedItem().Name.isEmpty()){
                ticketCategory.setErrorText("Please select category first");
                return;
            }
            // The options carry trailing spaces, so every read of the quantity trims it before
            // parsing or sending.
            ticketQuantity.setData(new String[]{"1  ","2  ","3  ","4  ", "5  "});

            if (! selectTicket.rate.isEmpty() && !(ticketQuantity.getSelectedItem().Name.trim().isEmpty())){
                calculate(Double.parseDouble(selectTicket.rate), Double.parseDouble(ticketQuantity.getSelectedItem().Name.trim()));
            }
        });

        ticketQuantity.setOnItemSelectedListener(nameValue -> {
           String quantity = nameValue.Name.trim();
           // E.g. rate "500" and quantity "3  " give total 1500.0, stored in selectTicket.amount
           // and shown as "1500.0".
           Double rate = Double.parseDouble(selectTicket.rate),
                   quant = Double.parseDouble(quantity), total = rate * quant;

           totalLayout.setVisibility(View.VISIBLE);

           selectTicket.amount = Double.toString(total);
           totalCost.setText(Double.toString(total));
        });
    }

    /**
     * Blocks the purchase until both dropdowns have a selection, then copies the choice into
     * ticketsSaver and starts the reservation.
     */
    private View.OnClickListener handleButtonOnClick = view -> {

        if (ticketCategory.getSelectedItem().Name.equals("")){
            ticketCategory.setErrorText("Please select a category");
            return;
        }


        if (ticketQuantity.getSelectedItem().Name.equals("")){
            ticketQuantity.setErrorText("Please select a quantity");
            return;
        }

        ticketsSaver.category = selectTicket.ticketCategory;
        ticketsSaver.quantity = ticketQuantity.getSelectedItem().Name.trim();
        ticketsSaver.rate = selectTicket.rate;
        ticketsSaver.total = selectTicket.amount;

        reserveSelectedTickets();
    };

    private void reserveSelectedTickets() {

        // The amount sent is the string last produced by calculate or the quantity listener, not
        // recomputed here.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("customerId", UserCore.customerId);
        jsonObject.addProperty("eventId", parentActivity.eventsModel.eventId);
        jsonObject.addProperty("eventTypeId", parentActivity.eventsModel.eventTypeId);
        jsonObject.addProperty("eventName", parentActivity.eventsModel.eventName);
        jsonObject.addProperty("eventType", parentActivity.eventsModel.eventType);
        jsonObject.addProperty("ticketDetailId",  selectTicket.ticketDetailId);
        jsonObject.addProperty("ticketCategoryId",  selectTicket.ticketCategoryId);
        jsonObject.addProperty("rate", selectTicket.rate);
        jsonObject.addProperty("quantity", ticketQuantity.getSelectedItem().Name.trim());
        jsonObject.addProperty("amount", selectTicket.amount);

        // Set before the request; cleared on error, when the payment popup completes, or in
        // onResume.
        confirmTicket.setBusy(true);

        ((Observable) Reflect.repoGet(
                UriContracts.URI_EVENT_TICKETING,
                "reserveTicket",
                getContext(),
                jsonObject
        )).subscribe(reserveObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject1) {
                // The reply's ticketId and transactionRefId identify the reservation for the later
                // steps.
                reserveTicketId = jsonObject1.get("ticketId").getAsString();
                transactionRefId = jsonObject1.get("transactionRefId").getAsString();

                ticketsSaver.ticketId = reserveTicketId;
                ticketsSaver.transactionRefId = transactionRefId;
                ticketsSaver.ticketDetailId = selectTicket.ticketDetailId;
                ticketsSaver.ticketCategoryId = selectTicket.ticketCategoryId;

                // Stored on the activity because this fragment is replaced when the page changes.
                parentActivity.ticketsModel = ticketsSaver;

                // The confirmation text embeds the amount string, e.g. "Ticket is reserved for
                // Rs.1500.0,".
                PaymentWall.Builder builder = new PaymentWall.Builder(getContext())
                        .setAmount(selectTicket.amount)
                        .setDescription(String.format("Ticket is reserved for Rs.%s,\n Do you want to confirm?",
                                selectTicket.amount));

                PaymentWall popup = builder.build();

                popup.submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        // Page 3 is the audience information page in the activity's page list.
                        parentActivity.swapFragment(3);
                    }

                    @Override
                    public void onComplete() {
                        confirmTicket.setBusy(false);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // Cleared before error handling so the user can retry the purchase.
                confirmTicket.setBusy(false);

                ExceptionHandler.handleException(getActivity(), e, code -> {
                    if (code == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), e.getMessage());

                        if (e instanceof ResponseAlterException) {
                        }
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same arithmetic as the quantity listener, e.g. 250.0 × 2.0 = 500.0, stored in
     * selectTicket.amount and shown as "500.0".
     */
    public void calculate(Double rate, Double quant){
        Double total = rate * quant;
        totalLayout.setVisibility(View.VISIBLE);

        selectTicket.amount = Double.toString(total);
        totalCost.setText(Double.toString(total));
    }

}

/*
 * Shows a purchase review screen with the tickets already chosen, one shared form for the whole
 * booking and one repeated form per purchased ticket. It then writes the entered values into the
 * request JSON of the activity-scoped view model and asks the host to confirm. Tickets and counts
 * come from eventViewModel.reservingModel(), and the same counts decide which tickets the
 * read-only list shows and how many repeated form groups are built, so both lists follow the order
 * of reservingModel.tickets. On the next button, validation runs first, then
 * implementRecursiveModel and implementNonRecursiveModel fill reservingModel, and only then does
 * writeFinalRequestParams turn those maps into finalEvents entries and call confirmTicket on the
 * host.
 */
package com.eltelor.ui.devents.dform;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.EventDetailsActivity;
import com.eltelor.ui.devents.ITicketingControls;
import com.eltelor.utils.DateFormatterUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host must be a FragmentActivity, an EventDetailsActivity and an ITicketingControls, because
 * the context and the activity are cast to each of these; any other host throws
 * ClassCastException.
 */
public class DynamicFormFragment2 extends CoordinatedFragment {

    /**
     * Set in onAttach before onCreateView uses it; it is the host activity, cast later for the
     * view model lookup, for filling ticket rows and for confirmation.
     */
    private Context context;
    /**
     * Taken from the activity's ViewModelProvider, so reservingModel and finalEvents are the same
     * objects seen by anything else that asks the same activity for DEventViewModel.
     */
    private DEventViewModel eventViewModel;

    /**
     * Holds at most one group, the booking-wide fields; it is hidden and left without an adapter
     * when there are none, which the validation and collection methods treat as nothing to read.
     */
    private RecyclerView nonRecursiveFormRV;
    /**
     * Holds one form group per purchased ticket instance, in ticket order; its adapter positions
     * become the numeric suffix of the recursiveValues keys.
     */
    private RecyclerView recursiveFormList;
    /**
     * Seat summary card, shown only when the selected event has a seat layout.
     */
    private CardView confirmModel;
    TextView eventNames;
    TextView blockName;
    TextView seatSelecteds;
    TextView totalSeats;
    TextView grandTotal;
    TextView timerView;
    /**
     * Set only when the selected event has a seat layout, otherwise it stays null.
     */
    DEvent dEvent;
    EventDetailsActivity parentActivity;
    ConstraintLayout timerLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept because onCreateView and the click handler need the host as FragmentActivity and
        // ITicketingControls.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_d_form, container, false);
        // Scoped to the activity, not the fragment, so this fragment shares one DEventViewModel
        // with anything else that asks the same activity for it.
        eventViewModel = ViewModelProviders.of((FragmentActivity) context).get(DEventViewModel.class);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmModel = view.findViewById(R.id.confirmModel);
        eventNames = view.findViewById(R.id.eventNameValue);
        blockName = view.findViewById(R.id.blockIdValue);
        seatSelecteds = view.findViewById(R.id.seatSelectedValue);
        totalSeats = view.findViewById(R.id.totalSeatValue);
        grandTotal = view.findViewById(R.id.grandTotalValue);
        timerLayout = view.findViewById(R.id.timerLayouts);
        timerView = view.findViewById(R.id.timeout_left);

        parentActivity = (EventDetailsActivity) getActivity();
        // The timer row is hidden in both branches; only the seat summary card depends on
        // hasSeatLayout, with the grand total shown after an NPR. prefix using moneyFormat.
        if (eventViewModel.getSelectedEvent().hasSeatLayout) {
            dEvent = eventViewModel.getSelectedEvent();
            confirmModel.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.GONE);
            eventNames.setText(dEvent.name);
            blockName.setText(eventViewModel.getBlockName());
            seatSelecteds.setText(eventViewModel.getSelectedSeat());
            totalSeats.setText(eventViewModel.getTotalSeat());
            grandTotal.setText("NPR. "+ DateFormatterUtils.moneyFormat(eventViewModel.getGrandTotal()));
        } else {
            confirmModel.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
        }

        // The listener's third argument is the ticket count passed by onBindViewHolder, not an
        // adapter position, so String.valueOf(position) hands that count to setRateQuantityAmount
        // together with the row's views and the ticket's rate, discount and limit data.
        ImmutableTicketFormAdapter adapter = new ImmutableTicketFormAdapter(context, eventViewModel.reservingModel(),
                (holder, ticket, position) -> ((ITicketingControls) context).setRateQuantityAmount(holder.category, holder.ticketPrice, holder.ticketDiscount, holder.count, holder.ticketTotal, holder.totalAmountLayout, holder.freeTicketLayout, ticket.category, ticket.discountedRate, ticket.rate, String.valueOf(position), ticket.groupDiscountAvailable, ticket.minimumGroup, ticket.groupDiscountRate, Integer.valueOf(ticket.ticketLimit)));
        RecyclerView ticketList = view.findViewById(R.id.ticket_list);
        ticketList.setLayoutManager(new LinearLayoutManager(context));
        ticketList.setAdapter(adapter);

        // Null when reservingModel.inputFields has no non-recursive field; the list is then hidden
        // instead of being given an empty adapter.
        DFormGroup nonRecursiveWrappedGroup = createNonRecursiveWrappedGroup(eventViewModel.reservingModel());
        nonRecursiveFormRV = view.findViewById(R.id.form_container_non_recursive);
        if (nonRecursiveWrappedGroup == null || nonRecursiveWrappedGroup.formWrappers.size() == 0) {
            nonRecursiveFormRV.setVisibility(View.GONE);
        } else {
            nonRecursiveFormRV.setLayoutManager(new LinearLayoutManager(context));
            nonRecursiveFormRV.setAdapter(new DynamicFormRecyclerAdapter(context, nonRecursiveWrappedGroup));
        }

        recursiveFormList = view.findViewById(R.id.form_container_recursive);
        recursiveFormList.setLayoutManager(new LinearLayoutManager(context));
        // Example: counts 2 and 1 for tickets A and B give three groups, A, A and B, at positions
        // 0, 1 and 2.
        recursiveFormList.setAdapter(new DynamicFormRecyclerAdapter(context, createRecursiveWrappedGroup(eventViewModel.reservingModel())));

        AnimButton next = view.findViewById(R.id.next);
        // A totalAmount of zero or less shows Confirm instead of a payment amount; finalEvents
        // must already contain totalAmount, or get returns null and this throws.
        next.setText((eventViewModel.finalEvents.get("totalAmount").getAsDouble() <= 0) ? "Confirm" : "Pay Rs." + eventViewModel.finalEvents.get("totalAmount").getAsString());

        // Order matters: both maps in reservingModel are filled before writeFinalRequestParams
        // reads them, and the busy state is cleared after 1000 ms whatever confirmTicket does.
        next.setOnClickListener(view1 -> {
            if (isFormValid()) {
                implementRecursiveModel();
                implementNonRecursiveModel();
                next.setBusy(true);
                writeFinalRequestParams();
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        next.setBusy(false);
                    }
                }, 1000);
            } else {
                // Invalid input leaves finalEvents untouched and confirmTicket is not called.
                next.setBusy(false);
            }
        });
    }

    /**
     * Uses &= instead of && so the non-recursive check still runs after a recursive failure, and
     * both lists check every required field.
     */
    private boolean isFormValid() {
        boolean valid;
        valid = isRecursiveFormValid();
        valid &= isNonRecursiveFormValid();
        return valid;
    }

    /**
     * A ticket counts as purchased when its parallel entry in ticketCounts is above zero. Every
     * required field in each group of a purchased ticket is checked, and one failure makes the
     * result false without stopping the loop. As a side effect it resets
     * reservingModel.recursiveValues to an empty map, which implementRecursiveModel refills.
     */
    private boolean isRecursiveFormValid() {
        DEventViewModel.ReservingModel reservingModel = eventViewModel.reservingModel();
        reservingModel.recursiveValues = new LinkedHashMap<>();

        List<String> purchasedRateIds = new ArrayList<>();

        //1 identify purchased ticket ids
        for (int i1 = 0; i1 < reservingModel.tickets.size(); i1++)
            if (reservingModel.ticketCounts.get(i1) > 0)
                purchasedRateIds.add(reservingModel.tickets.get(i1).rateId);

        //2 do for each ticket
        int size = recursiveFormList.getAdapter().getItemCount();

        boolean valid = true;
        // Groups are matched to tickets by rateId, not by position, so each ticket scans the whole
        // recursive list.
        for (DEvent.Ticket ticket : eventViewModel.reservingModel().tickets) {
            if (!purchasedRateIds.contains(ticket.rateId)) continue;

            for (int i1 = 0; i1 < size; i1++) {
                //getting recycler view of this ticket
                DynamicFormRecyclerAdapter.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapter.DynamicFormViewHolder) recursiveFormList.findViewHolderForAdapterPosition(i1);

                //checking required form fields of this ticket
                int itemCount = holder.dForm.getAdapter().getItemCount();
                if (holder.ticket.rateId.equals(ticket.rateId)) {
                    for (int i = 0; i < itemCount; i++) {
                        DFormViewHolder formViewHolder = (DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(i);
                        // Optional fields are skipped even when their isValid would return false.
                        if (formViewHolder.getWrapper().getValidators().isRequired) {
                            if (!formViewHolder.isValid())
                                valid = false;
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Mirrors implementNonRecursiveModel: with no adapter or no items there is nothing to check;
     * otherwise only position 0 is read, since createNonRecursiveWrappedGroup builds a single
     * group.
     */
    private boolean isNonRecursiveFormValid() {
        if (nonRecursiveFormRV.getAdapter() == null) {
            return true;
        }
        if (nonRecursiveFormRV.getAdapter().getItemCount() < 1) {
            return true;
        }
        DynamicFormRecyclerAdapter.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapter.DynamicFormViewHolder) nonRecursiveFormRV.findViewHolderForAdapterPosition(0);
        int itemCount = holder.dForm.getAdapter().getItemCount();
        boolean valid = true;
        for (int i = 0; i < itemCount; i++)
            if (((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(i)).getWrapper().getValidators().isRequired)
                if (!((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(i)).isValid())
                    valid = false;
        return valid;
    }

    /**
     * Rebuilds reservingModel.recursiveValues with one entry per group of a purchased ticket,
     * keyed rateId--adapterPosition and mapping field name to value in form order. Example: groups
     * A, A and B give A--0, A--1 and B--2, in that order, because tickets are walked in list
     * order. Each wrapper's getValue must return a String or null for the cast to succeed.
     */
    private void implementRecursiveModel() {
        DEventViewModel.ReservingModel reservingModel = eventViewModel.reservingModel();
        reservingModel.recursiveValues = new LinkedHashMap<>();

        List<String> purchasedRateIds = new ArrayList<>();

        //1 identify purchased ticket ids
        Log.e("Reserving Ticket", reservingModel.tickets.size() + " list " + reservingModel.tickets.toString());
        for (int i1 = 0; i1 < reservingModel.tickets.size(); i1++)
            if (reservingModel.ticketCounts.get(i1) > 0)
                purchasedRateIds.add(reservingModel.tickets.get(i1).rateId);

        //2 do for each ticket
        int size = recursiveFormList.getAdapter().getItemCount();

        for (DEvent.Ticket ticket : eventViewModel.reservingModel().tickets) {
            if (!purchasedRateIds.contains(ticket.rateId)) continue;
            for (int i1 = 0; i1 < size; i1++) {

                //getting recycler view of this ticket
                DynamicFormRecyclerAdapter.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapter.DynamicFormViewHolder) recursiveFormList.findViewHolderForAdapterPosition(i1);

                //adding form values recursively to a map
                int itemCount = holder.dForm.getAdapter().getItemCount();
                if (holder.ticket.rateId.equals(ticket.rateId)) {
                    //2 for each instance of the ticket
                    //declaring LinkedMap to store fields
                    LinkedHashMap<String, String> fields = new LinkedHashMap<>();
                    for (int i = 0; i < itemCount; i++) {
                        DFormViewHolder formViewHolder = (DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(i);
                        fields.put(formViewHolder.getWrapper().getName(), (String) formViewHolder.getValue());
                    }

                    // The position suffix keeps two instances of the same rate apart;
                    // writeFinalRequestParams splits on -- and uses only the rate part.
                    String ticketTag = ticket.rateId + "--" + i1;
                    reservingModel.recursiveValues.put(ticketTag, fields);
                }
            }
        }
    }

    /**
     * Resets nonRecursiveValues first, so an absent or empty form leaves an empty map and no
     * earlier values.
     */
    private void implementNonRecursiveModel() {
        DEventViewModel.ReservingModel reservingModel = eventViewModel.reservingModel();
        reservingModel.nonRecursiveValues = new LinkedHashMap<>();

        if (nonRecursiveFormRV.getAdapter() == null) {
            reservingModel.nonRecursiveValues = new LinkedHashMap<>();
            return;
        }
        if (nonRecursiveFormRV.getAdapter().getItemCount() < 1) {
            return;
        }

        DynamicFormRecyclerAdapter.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapter.DynamicFormViewHolder) nonRecursiveFormRV.findViewHolderForAdapterPosition(0);
        int itemCount = holder.dForm.getAdapter().getItemCount();
        //in non recursive forms there is only one form group

        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        // Field names are the map keys, so two fields with the same name keep only the later
        // value.
        for (int i = 0; i < itemCount; i++)
            fields.put(((DFormViewHolder) (holder.dForm.findViewHolderForAdapterPosition(i))).getWrapper().getName(),
                    (String) ((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(i)).getValue());

        reservingModel.nonRecursiveValues = fields;
    }

    /**
     * Turns the two maps into JSON on finalEvents: nonRecursiveFields becomes a fresh object of
     * name/value pairs, and each recursive entry is grouped by rate into confirmDetails, which
     * must already exist as an array. It ends by calling confirmTicket on the host, so the request
     * is complete before confirmation starts.
     */
    private void writeFinalRequestParams() {
        //1 Create nonrecursive values
        LinkedHashMap<String, String> nonRecursiveValues = eventViewModel.reservingModel().nonRecursiveValues;
        // JsonObject.add replaces any earlier nonRecursiveFields member, so repeated presses do
        // not merge old values.
        eventViewModel.finalEvents.add("nonRecursiveFields", new JsonObject());
        for (String key : nonRecursiveValues.keySet()) {
            eventViewModel.finalEvents.get("nonRecursiveFields").getAsJsonObject().addProperty(key, nonRecursiveValues.get(key));
        }

        //2 Create recursive values
        LinkedHashMap<String, LinkedHashMap<String, String>> recursiveValues = eventViewModel.reservingModel().recursiveValues;
        JsonArray confirmDetails = eventViewModel.finalEvents.get("confirmDetails").getAsJsonArray();
        // Maps each rate to the counter value it received the first time it appeared; counter
        // counts distinct rates in first-seen order.
        Map<String, Integer> rateCounters = new HashMap<>();
        Integer counter = 0;

        for (String key : recursiveValues.keySet()) {
            LinkedHashMap<String, String> fields = recursiveValues.get(key);
            String[] parts = key.split("--");
            String rate = parts[0];
            String jsonIndex = parts[1];

            DEvent.Ticket ticket = eventViewModel.reservingModel().findTicketByRateId(rate);
            JsonObject ticketDetails;
            // Example: keys A--0, A--1 and B--2 give an A entry with quantity 1, which rises to 2
            // and holds two recursiveFields objects, then a B entry with quantity 1 at counter 1.
            if (rateCounters.containsKey(rate)) {
                //aggregate if ticket rate is already included in ticket details
                int index = rateCounters.get(rate);
                ticketDetails = confirmDetails.get(index).getAsJsonObject();
                int quantity = ticketDetails.get("quantity").getAsInt();
                ticketDetails.addProperty("quantity", quantity + 1);
            } else {
                //register new Jsonobject if the rate is not yet included
                ticketDetails = new JsonObject();
                //initialize JSON object
                ticketDetails.addProperty("rateId", ticket.rateId);
                ticketDetails.addProperty("rate", ticket.rate);
                ticketDetails.add("recursiveFields", new JsonArray());
                //start the quantity at one
                ticketDetails.addProperty("quantity", 1);

                // When eventViewModel.FAILED is set, the new entry replaces the element at this
                // rate's counter index, so confirmDetails must already hold that many entries.
                // Otherwise it is appended.
                if (eventViewModel.FAILED) {
                    confirmDetails.set(counter, ticketDetails);
                } else {
                    confirmDetails.add(ticketDetails);
                }

                //remember the position to aggregate later
                rateCounters.put(rate, counter);
                counter++;
            }

            //add the fields
            JsonObject fieldsJsonObject = new JsonObject();
            for (String fieldKey : fields.keySet()) {
                fieldsJsonObject.addProperty(fieldKey, fields.get(fieldKey));
            }
            // Each ticket instance adds exactly one object, so the length of recursiveFields
            // matches quantity.
            ticketDetails.get("recursiveFields").getAsJsonArray().add(fieldsJsonObject);
        }

        ((ITicketingControls) context).confirmTicket();
    }

    /**
     * The title Details labels the single booking-wide group; a null result tells onViewCreated to
     * hide the list.
     */
    private DFormGroup createNonRecursiveWrappedGroup(DEventViewModel.ReservingModel reservingModel) {
        List<DFormWrapper> wrappers = createNonRecursiveWrappers(reservingModel.inputFields);
        if (wrappers.size() == 0) {
            return null;
        }
        return new DFormGroup("Details", wrappers);
    }

    /**
     * Ticket i with count n yields n consecutive groups, each with wrappers from a fresh
     * createRecursiveWrappers call, so no two groups share wrapper objects.
     */
    private List<DFormGroup> createRecursiveWrappedGroup(DEventViewModel.ReservingModel reservingModel) {
        List<DFormGroup> formGroups = new ArrayList<>();
        for (int i = 0; i < reservingModel.tickets.size(); i++)
            if (reservingModel.ticketCounts.get(i) > 0)
                for (int i1 = 0; i1 < reservingModel.ticketCounts.get(i); i1++)
                    formGroups.add(new DFormGroup(reservingModel.tickets.get(i), createRecursiveWrappers(reservingModel.inputFields)));
        return formGroups;
    }

    /**
     * Boolean.parseBoolean is true only for a case-insensitive "true", so a missing or other
     * isRecursive value puts the field in this list; the log line fires for every input field,
     * recursive or not.
     */
    private List<DFormWrapper> createNonRecursiveWrappers(List<DEvent.InputField> inputFields) {
        List<DFormWrapper> formWrappers = new ArrayList<>();
        for (DEvent.InputField iF : inputFields) {
            Log.e("EventDynamicForm", "createNonRecursiveWrappers: " + iF.fieldType);

            if (Boolean.parseBoolean(iF.isRecursive)) continue;
            formWrappers.add(identifyWrappers(iF));
        }
        return formWrappers;
    }

    /**
     * Takes exactly the fields that createNonRecursiveWrappers skips, so each input field lands in
     * one of the two lists.
     */
    private List<DFormWrapper> createRecursiveWrappers(List<DEvent.InputField> inputFields) {
        List<DFormWrapper> formWrappers = new ArrayList<>();
        for (DEvent.InputField iF : inputFields) {
            if (!Boolean.parseBoolean(iF.isRecursive)) continue;
            formWrappers.add(identifyWrappers(iF));
        }
        return formWrappers;
    }

    /**
     * Maps a field type to its wrapper: text and full name share DWrappedText2, number and mobile
     * share DWrappedNumber, radio and checkbox get one option per fieldValues entry, and any
     * unmatched type falls back to a text field. isMandatory is parsed like isRecursive, so only
     * "true" makes a field required.
     */
    private DFormWrapper identifyWrappers(DEvent.InputField iF) {
        if (iF.fieldType.equals(DFormWrapper.Type.TEXT.paramName))
            return new DWrappedText2(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)));
        if (iF.fieldType.equals(DFormWrapper.Type.FULLNAME.paramName))
            return new DWrappedText2(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)));
        if (iF.fieldType.equals(DFormWrapper.Type.NUMBER.paramName))
            return new DWrappedNumber(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)));
        if (iF.fieldType.equals(DFormWrapper.Type.MOBILE.paramName))
            return new DWrappedNumber(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)));
        if (iF.fieldType.equals(DFormWrapper.Type.RADIO.paramName)) {
            ArrayList<DWrappedRadio2.RadioMeta> radioMetas = new ArrayList<>();
            if (iF.fieldValues.length != 0)
                for (String fv : iF.fieldValues)
                    radioMetas.add(new DWrappedRadio2.RadioMeta(fv));
            return new DWrappedRadio2(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)), radioMetas);
        }
        if (iF.fieldType.equals(DFormWrapper.Type.DATE.paramName))
            return new DWrappedDate(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)));
        if (iF.fieldType.equals(DFormWrapper.Type.CHECKBOX.paramName)) {
            ArrayList<DWrappedCheckBox.CheckBoxMeta> checkBoxMetas = new ArrayList<>();
            if (iF.fieldValues.length != 0)
                for (String fv : iF.fieldValues)
                    checkBoxMetas.add(new DWrappedCheckBox.CheckBoxMeta(fv));
            return new DWrappedCheckBox(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)), checkBoxMetas);
        }
        return new DWrappedText2(iF.fieldName, iF.fieldLabel, Validators.newInstance(Boolean.parseBoolean(iF.isMandatory)));
    }

    @Override
    public String getTitle() {
        // Overrides getTitle from CoordinatedFragment with a fixed string.
        return "Demo Wallet";
    }

    /**
     * Read-only list of the purchased tickets; it keeps its own filtered copies of tickets and
     * counts and leaves all row filling to the TicketChangeListener.
     */
    static class ImmutableTicketFormAdapter extends RecyclerView.Adapter<ImmutableTicketFormAdapter.ViewHolder> {
        private final String TAG = ImmutableTicketFormAdapter.class.getSimpleName();

        private final TicketChangeListener ticketChangeListener;
        private Context context;
        private DEventViewModel.ReservingModel reservingModel;
        private List<DEvent.Ticket> tickets;
        private List<Integer> ticketCounts;


        ImmutableTicketFormAdapter(Context context, DEventViewModel.ReservingModel reservingModel, TicketChangeListener ticketChangeListener) {
            this.context = context;
            this.reservingModel = reservingModel;

            this.tickets = new ArrayList<>();
            this.ticketCounts = new ArrayList<>();
            // reservingModel.ticketCounts must run parallel to tickets, index for index, for the
            // filter to pair each ticket with its count.
            getValidTicketsOnly(this.reservingModel.tickets, this.reservingModel.ticketCounts);

            this.ticketChangeListener = ticketChangeListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_ticket_selector, parent, false);
            ViewHolder vh = new ViewHolder(itemView, context);
            // Every row hides its increase and decrease buttons as it is created, so the shown
            // counts cannot be changed from this list.
            vh.setImmutableCounter();
            return vh;
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            DEvent.Ticket ticket = tickets.get(position);
            Integer count = ticketCounts.get(position);
            // The listener's boolean result is ignored.
            ticketChangeListener.change(holder, ticket, count);
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }

        // keeps only the tickets that have a positive count
        private void getValidTicketsOnly(List<DEvent.Ticket> tickets, List<Integer> ticketCounts) {
            // Example: tickets A, B and C with counts 2, 0 and 1 give rows A and C with counts 2
            // and 1, so row i here no longer matches index i in reservingModel.
            for (int i = 0; i < tickets.size(); i++)
                if (ticketCounts.get(i) > 0) {
                    this.tickets.add(tickets.get(i));
                    this.ticketCounts.add(ticketCounts.get(i));
                }
        }


        static class ViewHolder extends RecyclerView.ViewHolder {
            // provide access to views

            public final TextView count;
            public final TextView category;
            final Button increaseCount;
            final Button decreaseCount;
            public final TextView ticketPrice;
            public final TextView ticketTotal;
            public final TextView ticketDiscount;
            public final LinearLayout totalAmountLayout;
            public final LinearLayout freeTicketLayout;


            public ViewHolder(View itemView, Context context) {
                super(itemView);
                itemView.findViewById(R.id.count);
                category = itemView.findViewById(R.id.ticket_category);
                decreaseCount = itemView.findViewById(R.id.decrease_count);
                increaseCount = itemView.findViewById(R.id.increase_count);
                this.count = itemView.findViewById(R.id.count);
                // Starts at 0 until the listener fills in the real count.
                count.setText("0");
                ticketPrice = itemView.findViewById(R.id.ticket_price);
                ticketTotal = itemView.findViewById(R.id.ticket_total);
                ticketDiscount = itemView.findViewById(R.id.ticket_discount);
                totalAmountLayout = itemView.findViewById(R.id.total_amount_layout);
                freeTicketLayout = (LinearLayout) itemView.findViewById(R.id.free_ticket);
            }

            /**
             * Called from onCreateViewHolder after the constructor has found both buttons and the
             * count view; it hides both buttons and enlarges the count to 34sp.
             */
            public void setImmutableCounter() {
                increaseCount.setVisibility(View.GONE);
                decreaseCount.setVisibility(View.GONE);
                count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34.0f);
            }
        }
    }

    /**
     * Called once per bind with the row's views, its ticket and that ticket's purchased count.
     */
    interface TicketChangeListener {
        boolean change(ImmutableTicketFormAdapter.ViewHolder holder, DEvent.Ticket ticket, int count);
    }
}

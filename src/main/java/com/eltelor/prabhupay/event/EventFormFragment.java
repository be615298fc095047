/*
 * Ticket selection page: it shows the chosen event's title, location and time, lists its ticket
 * types in a RecyclerView and keeps a running total. TicketAdapter works directly on the ITicket
 * objects of eventModel.amountFormat, changing UserTicketCount through the plus and minus buttons
 * and DonationAmount through a text box. After each change it passes the whole list to a callback
 * that recomputes the total. The buy button opens TransactionFinalActivity marked as a success.
 */
package com.eltelor.prabhupay.event;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.event.models.IEvent;
import com.eltelor.prabhupay.event.models.ITicket;
import com.eltelor.utils.customviews.AnimButton;

import java.util.List;

public class EventFormFragment extends Fragment{

    TextView title,location,time_date;

    AnimButton buyTickets;
    RecyclerView ticketsRecyclerView;
    RecyclerView extraFieldRecycler;
    TicketAdapter ticketAdapter;

    TextView totalPrice;
    TextView cashback;

    public static EventFormFragment newInstance(){
        return new EventFormFragment();
    }

    public EventFormFragment(){

    }

    /**
     * Set in onAttach; onViewCreated casts it to EventActivity to read the shared event model.
     */
    private Context context;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_event_form,null);

        title=view.findViewById(R.id.event_title);
        location=view.findViewById(R.id.location_name);
        time_date=view.findViewById(R.id.time_date);

        ticketsRecyclerView=view.findViewById(R.id.eventform_recycler);
        extraFieldRecycler=view.findViewById(R.id.extrafield_recycler);

        buyTickets=view.findViewById(R.id.btn_buy_tickets);

        totalPrice=view.findViewById(R.id.total_price);
        cashback=view.findViewById(R.id.cashback);

        // Buying does not depend on any ticket being selected; the click goes straight to
        // submitBuyTicket.
        buyTickets.setOnClickListener((v)-> submitBuyTicket());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventActivity eventActivity=(EventActivity)context;
        IEvent iEvent=eventActivity.eventModel;

        // The adapter gets eventModel.amountFormat itself, not a copy, so counts and donations
        // entered here are written into the shared event model; the callback rewrites the total
        // label after every change.
        ticketAdapter = new TicketAdapter(context, iEvent.amountFormat,
                ticketList -> totalPrice.setText(String.format("Rs. %s", calculateTotalPrice(ticketList))));
        ticketsRecyclerView.setAdapter(ticketAdapter);
        ticketsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Without an item animator, the notifyItemChanged calls made on every count change rebind
        // rows in place, without the default change animation.
        ticketsRecyclerView.setItemAnimator(null);

        fillEventDetails(iEvent);

    }

    /**
     * Fill up event Details.
     */
    private void fillEventDetails(IEvent iEvent){
        title.setText(iEvent.title);
        location.setText(iEvent.location);
        // Time first, then the start date, separated by two spaces, a bar and two spaces.
        time_date.setText(String.format("%s  |  %s", iEvent.eventTime,iEvent.startDate));
    }

    /**
     * Sums price times selected count plus any donation for each row. Example: a row with Amount
     * 500 and 2 selected adds 1000, and a donation row with 150 typed and no count adds 150,
     * giving 1150, which the caller shows as "Rs. 1150.0" because %s prints the float. An empty
     * list gives 0.
     */
    private float calculateTotalPrice(List<ITicket> list){
        float total = 0;
        for (ITicket ticket: list){
            total = total + ticket.Amount*ticket.UserTicketCount+ticket.DonationAmount;
        }

        return total;
    }

    /**
     * Only the success flag goes into the intent; no ticket counts or total are passed on.
     */
    private void submitBuyTicket(){
        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        startActivity(intent);
    }

    /**
     * Called with the full ticket list, not just the row that changed, so the listener can
     * recompute totals from scratch.
     */
    private interface OnTicketSelectionChange{
        void onChange(List<ITicket> ticketList);
    }

    /**
     * Two row kinds share one list: rows with Quantity 0 are donation inputs, and all others are
     * ticket counters. A Quantity of -1 means no upper limit on the count.
     */
    public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> {

        private final List<ITicket> ticketList;
        private OnTicketSelectionChange onTicketSelectionChange;

        /**
         * Common base so onCreateViewHolder can return either row holder; onBindViewHolder casts
         * by view type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        public class TicketViewHolder extends ViewHolder {
            TextView ticketType;
            TextView ticketRate;
            TextView count;
            ImageButton increase;
            ImageButton decrease;

            public TicketViewHolder(View itemView) {
                super(itemView);

                ticketType = itemView.findViewById(R.id.ticket_category);
                ticketRate = itemView.findViewById(R.id.ticket_rate);
                count = itemView.findViewById(R.id.ticket_count);
                increase = itemView.findViewById(R.id.btn_add);
                decrease = itemView.findViewById(R.id.btn_sub);
            }
        }

        public class DonationViewHolder extends ViewHolder{

            EditText donationAmount;

            /**
             * Kept on the holder so a recycled row can remove the watcher of the ticket it showed
             * before.
             */
            TextWatcher donationWatcher;

            public DonationViewHolder(View itemView) {
                super(itemView);

                donationAmount = itemView.findViewById(R.id.donation_input);
            }
        }

        private Context context;
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder and
         * onBindViewHolder.
         */
        private int TYPE_DONATION=0;
        private int TYPE_TICKET=1;

        public TicketAdapter(Context context, List<ITicket> ticketList, OnTicketSelectionChange ticketChange) {
            this.context = context;
            this.ticketList = ticketList;
            onTicketSelectionChange = ticketChange;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if(viewType == TYPE_DONATION){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_ticket_donation, parent, false);
                return new DonationViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_ticket_select, parent, false);
                return new TicketViewHolder(view);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // A Quantity of exactly 0 selects the donation layout; any other value, including -1,
            // selects the ticket counter.
            if(ticketList.get(position).Quantity==0){
                return TYPE_DONATION;
            }else{
                return TYPE_TICKET;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ITicket ticket = ticketList.get(position);
            if(holder.getItemViewType() == TYPE_DONATION){
                DonationViewHolder donationHolder = (DonationViewHolder) holder;
                // Without this removal, a recycled holder would keep the old watcher, and typing
                // would also change the donation of the ticket it showed before.
                if(donationHolder.donationWatcher != null){
                    donationHolder.donationAmount.removeTextChangedListener(donationHolder.donationWatcher);
                }
                donationHolder.donationWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty input counts as a donation of 0. Text that is not a number, such
                        // as a lone ".", also counts as 0.
                        if(!TextUtils.isEmpty(s)){
                            try {
                                ticket.DonationAmount = Float.parseFloat(s.toString());
                            } catch (NumberFormatException e) {
                                ticket.DonationAmount = 0;
                            }
                        } else {
                            ticket.DonationAmount = 0;
                        }
                        // Runs on every edit, so the total updates per keystroke; position and
                        // ticket are captured at bind time, which stays correct because this
                        // adapter never adds or removes rows.
                        notifyItemChanged(position);
                        onTicketSelectionChange.onChange(ticketList);
                    }
                };
                donationHolder.donationAmount.addTextChangedListener(donationHolder.donationWatcher);
            } else {
                TicketViewHolder ticketHolder = (TicketViewHolder) holder;
                ticketHolder.ticketRate.setText(String.format("Rs. %s", ticket.Amount));
                ticketHolder.ticketType.setText(String.valueOf(ticket.Name));
                ticketHolder.count.setText(String.valueOf(ticket.UserTicketCount));
                // Minus is disabled at 0, and plus is disabled once the count reaches Quantity;
                // with Quantity -1 the count can never equal it, so plus stays enabled.
                if(ticket.UserTicketCount==0){
                    disableButton(context, ticketHolder.decrease);
                }else {
                    enableButton(context, ticketHolder.decrease);
                }

                if(ticket.UserTicketCount==ticket.Quantity){
                    disableButton(context, ticketHolder.increase);
                }else {
                    enableButton(context, ticketHolder.increase);
                }
                // Listeners are set on each bind so the captured position matches the row now
                // shown.
                ticketHolder.increase.setOnClickListener((view)->{
                    increaseTicketCount(position);
                });

                ticketHolder.decrease.setOnClickListener((view)->{
                    decreaseTicketCount(position);
                });
            }
        }

        @Override
        public int getItemCount()
        {
            return ticketList.size();
        }

        private void increaseTicketCount(int position)
        {
            ITicket bookedTicket = ticketList.get(position);
            // -1 means unlimited; otherwise the count may grow only while below Quantity, and at
            // the cap a toast such as "Max ticket selection: 5" is shown instead.
            if(bookedTicket.Quantity == -1)
            {
                bookedTicket.UserTicketCount = bookedTicket.UserTicketCount + 1;
            }
            else if(bookedTicket.UserTicketCount < bookedTicket.Quantity)
            {
                bookedTicket.UserTicketCount = bookedTicket.UserTicketCount + 1;
            }
            else
            {
                Toast.makeText(context, "Max ticket selection: "+bookedTicket.Quantity, Toast.LENGTH_SHORT).show();
            }
            // The callback and rebind run even when the cap blocks the increase, leaving the total
            // unchanged.
            onTicketSelectionChange.onChange(ticketList);
            notifyItemChanged(position);
        }


        private void decreaseTicketCount(int position)
        {
            ITicket bookedTicket = ticketList.get(position);
            // Counts never go below 0; a press at 0 returns without notifying.
            if(bookedTicket.UserTicketCount == 0)
            {
                return;
            }
            bookedTicket.UserTicketCount = bookedTicket.UserTicketCount - 1;
            notifyItemChanged(position);
            onTicketSelectionChange.onChange(ticketList);
        }


        /**
         * Background tint needs API 21 (Lollipop); on older versions only the enabled state
         * changes.
         */
        public void disableButton(Context context, ImageButton btn)
        {
            btn.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorLightGray)));
            }
        }

        /**
         * Mirror of disableButton, tinting with the primary colour instead of light gray.
         */
        public void enableButton(Context context, ImageButton btn)
        {
            btn.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            }
        }


    }

}

/*
 * Lists ticket categories, each with plus and minus buttons around a count, and keeps the accepted
 * count per category in ticketCounts, a list parallel to tickets. Each tap reads the count shown
 * on screen, adjusts it by one and asks the TicketChangeListener whether to accept it; only an
 * accepted value is stored. setRateQuantityAmount is a helper a listener can call to check a
 * quantity and fill a row's price, discount and total views, and totalTicketCounts sums the stored
 * counts.
 */
package com.eltelor.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;

import java.util.ArrayList;
import java.util.List;

public class VipSeatLayoutAdapter extends RecyclerView.Adapter {
    Context context;
    List<DEvent.Ticket> tickets;
    public String TAG = "VipSeatLayoutAdapter";
    public TicketChangeListener ticketChangeListener;
    /**
     * Holds one entry per ticket, all starting at zero, indexed by adapter position.
     */
    private List<Integer> ticketCounts;

    public void onTicketChange(TicketChangeListener listener) {
        this.ticketChangeListener = listener;
    }

    public VipSeatLayoutAdapter(Context context, List<DEvent.Ticket> tickets, TicketChangeListener change) {
        this.context = context;
        this.tickets = tickets;
        this.ticketChangeListener = change;
        ticketCounts = new ArrayList<>();
        for (int i = 0; i < tickets.size(); i++) {
            ticketCounts.add(0);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // getItemViewType always returns 1, so this branch runs, and both branches inflate the
        // same layout anyway.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_selector, parent, false);
            holder = new VIPSeatHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_selector, parent, false);
            holder = new VIPSeatHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            VIPSeatHolder seatHolder = (VIPSeatHolder) holder;
            // The click handlers below use this bind-time position as their index into
            // ticketCounts.
            final DEvent.Ticket ticket = tickets.get(position);


            // Increment
            seatHolder.increaseCount.setOnClickListener(view -> {

                // The next value starts from the text in count rather than from ticketCounts. A
                // step only carries forward if something writes it back to that view, and
                // setRateQuantityAmount does so only when it accepts the quantity.
                Integer ticketCount = Integer.valueOf(seatHolder.count.getText().toString());
                ticketCount++;
                // The listener returns true to accept the new count; on false the stored count
                // stays as it was.
                if (ticketChangeListener.change(seatHolder, ticket, ticketCount)) {
                    ticketCounts.set(position, ticketCount);
                }

            });

            // Decrement
            seatHolder.decreaseCount.setOnClickListener(view -> {

                Integer ticketCount = Integer.valueOf(seatHolder.count.getText().toString());
                // From 0 this becomes -1, which setRateQuantityAmount rejects as negative.
                ticketCount--;

                if (ticketChangeListener.change(seatHolder, ticket, ticketCount)) {
                    ticketCounts.set(position, ticketCount);
                }

            });

            // Replays the stored count on every bind, so a recycled holder shows this category's
            // quantity and prices instead of those of the row it last held.
            ticketChangeListener.change(seatHolder, ticket, ticketCounts.get(position));

        }
    }

    public List<Integer> getTicketCounts() {
        return ticketCounts;
    }

    public boolean setRateQuantityAmount(TextView _ticketCategory, TextView _ticketOriginalRate, TextView _ticketDiscountRate,
                                         TextView _ticketCount, TextView _ticketTotal, LinearLayout _ticketAmountLinearLayout,
                                         LinearLayout _freeTicketLinearLayout,
                                         String category, String discountRate,String originalRate,
                                         String quantity, Boolean hasGroupDiscount,
                                         String minimumForDiscount, String groupDiscountRate, int remainingTickets) {

        _ticketCategory.setText(category);
        // Throws NumberFormatException for non-numeric text, as do the rate parses below.
        Double ticketCount = Double.parseDouble(quantity);
        // Rejects the quantity before the count view is touched, so the screen keeps the last
        // accepted value.
        if (ticketCount > remainingTickets) {
            Toast.makeText(context, "Maximum " + remainingTickets + " Tickets" + " For " + category , Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ticketCount < 0) {
            Toast.makeText(context, "Minimum 1 quantity", Toast.LENGTH_SHORT).show();
            return false;
        }
        _ticketCount.setText(quantity);
        Double ticketOriginalRate =Double.parseDouble(originalRate);
        Double ticketDiscountRate = Double.parseDouble(discountRate);
        Double totalValue = 0.0;
        Double total = 0.0;
        _ticketOriginalRate.setVisibility(View.VISIBLE);

        // Group Discount Condition
        if (hasGroupDiscount) {
            // If Group Discount
            totalValue = ticketOriginalRate * ticketCount;
            Double minForDiscount = Double.parseDouble(minimumForDiscount);
            Double percentageDecimal = Double.parseDouble(groupDiscountRate) * 0.01;

            if (ticketCount >= minForDiscount) {
                _ticketOriginalRate.setText(originalRate);
                // Clearing all paint flags removes any strikethrough left by an earlier
                // below-minimum call.
                _ticketOriginalRate.setPaintFlags(0);
                _ticketDiscountRate.setText("");
                total = totalValue - (totalValue * percentageDecimal);
            } else {
                _ticketOriginalRate.setText(originalRate);
                _ticketDiscountRate.setText(discountRate);
                // Compares the raw strings, so "500" and "500.0" count as different and the
                // original rate gets struck through.
                if (!originalRate.equals(discountRate)) {
                    _ticketOriginalRate.setPaintFlags(_ticketOriginalRate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    _ticketOriginalRate.setPaintFlags(_ticketOriginalRate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Below the minimum, the per-ticket discount rate is used instead: discount 450
                // and count 2 give 900.
                total = ticketDiscountRate * ticketCount;
            }

        } else {
            // not a Group
            _ticketOriginalRate.setText(originalRate);
            _ticketDiscountRate.setText(discountRate);
            _ticketOriginalRate.setPaintFlags(_ticketOriginalRate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // A lower discount rate strikes through the original and prices at the discount:
            // discount 400, original 500 and count 3 give 1200.
            if (ticketDiscountRate < ticketOriginalRate) {
                _ticketOriginalRate.setPaintFlags(_ticketOriginalRate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                total = ticketDiscountRate * ticketCount;
            } else if (ticketDiscountRate.equals(ticketOriginalRate)) {
                // This GONE is overridden by the free-ticket block below, which sets the original
                // rate's visibility in both of its branches.
                _ticketOriginalRate.setVisibility(View.GONE);
                total = ticketOriginalRate * ticketCount;
            } else {
                total = ticketOriginalRate * ticketCount;
            }

        }

        // Free Ticket
        // If original rate is zero or less
        if (ticketOriginalRate <= 0) {
            _ticketDiscountRate.setVisibility(View.GONE);
            _ticketOriginalRate.setVisibility(View.GONE);
            _ticketAmountLinearLayout.setVisibility(View.GONE);
            _freeTicketLinearLayout.setVisibility(View.VISIBLE);
            // Double.toString keeps the decimal part, so a total of 1800 shows as 1800.0.
            _ticketTotal.setText(total.toString());
        } else {
            _ticketDiscountRate.setVisibility(View.VISIBLE);
            _ticketOriginalRate.setVisibility(View.VISIBLE);
            _ticketAmountLinearLayout.setVisibility(View.VISIBLE);
            _freeTicketLinearLayout.setVisibility(View.GONE);
            _ticketTotal.setText(total.toString());

        }
        // This decides the discount view last: it is hidden whenever the two parsed rates are
        // equal, whatever the branches above set.
        if (ticketOriginalRate.equals(ticketDiscountRate)) {
            _ticketDiscountRate.setVisibility(View.GONE);
        }else{
            _ticketDiscountRate.setVisibility(View.VISIBLE);

        }


        return true;
    }

    /**
     * Sums only the counts the listener accepted, so it is 0 until one is accepted.
     */
    public Integer totalTicketCounts() {
        Integer totalCount = 0;

        // Overall Tickets
        for (Integer item : ticketCounts) {
            totalCount += item;
        }

        return totalCount;
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public class VIPSeatHolder extends RecyclerView.ViewHolder {
        public final TextView category;
        final Button increaseCount, decreaseCount;
        public final TextView count;
        public final TextView ticketPrice;
        public final TextView ticketDiscount;
        public final TextView ticketTotal;

        public final LinearLayout totalAmountLayout, freeTicketLayout;

        public VIPSeatHolder(@NonNull View itemView) {
            super(itemView);

            category = itemView.findViewById(R.id.ticket_category);
            decreaseCount = itemView.findViewById(R.id.decrease_count);
            increaseCount = itemView.findViewById(R.id.increase_count);
            count = itemView.findViewById(R.id.count);
            // Starts at "0", so the first increment parses 0 and proposes 1.
            count.setText("0");
            ticketPrice = itemView.findViewById(R.id.ticket_price);
            ticketTotal = itemView.findViewById(R.id.ticket_total);
            ticketDiscount = itemView.findViewById(R.id.ticket_discount);

            totalAmountLayout = itemView.findViewById(R.id.total_amount_layout);
            freeTicketLayout = itemView.findViewById(R.id.free_ticket);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public interface TicketChangeListener {
        /**
         * count is the proposed new quantity; returning true makes the adapter store it.
         */
        public boolean change(VIPSeatHolder holder, DEvent.Ticket item, int count);
    }
}

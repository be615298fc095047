/*
 * Lets the user pick how many tickets of each category to buy, shows the running total on the Next
 * button, and passes the per-category counts and total amount to a listener. Each plus or minus
 * tap goes through the TicketChangeListener lambda to the host's setRateQuantityAmount, which
 * receives the row's views and the ticket's rate, discount, group-discount and limit data. The
 * adapter stores a count only when that call returns true. The total is the sum of every visible
 * row's total text. The button's first state comes from the selected event's status in the
 * activity-scoped DEventViewModel.
 */
package com.eltelor.ui.devents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetTicketing extends BottomSheetDialogFragment {

    /**
     * The adapter keeps this reference when the view is created, so setTickets must be called
     * before that.
     */
    private ArrayList<DEvent.Ticket> tickets = new ArrayList<>();
    private Context context;
    private DEventViewModel eventViewModel;

    private TicketProcessListener ticketProcessListener;
    private RecyclerView ticketsList;
    private Button next;

    /**
     * For the fragment framework. The context and listener are not set, so a sheet re-created this
     * way closes itself, and the user opens it again from the event.
     */
    public BottomSheetTicketing() {
    }

    public BottomSheetTicketing(Context context, TicketProcessListener ticketProcessListener) {
        this.context = context;
        this.ticketProcessListener = ticketProcessListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning null means no view exists, so onViewCreated is not called.
        if (context == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.bottomsheet_ticketing, container, false);
        // Activity-scoped, so getSelectedEvent returns the event chosen elsewhere in the same
        // activity.
        eventViewModel = ViewModelProviders.of(((FragmentActivity)context)).get(DEventViewModel.class);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ticketsList = view.findViewById(R.id.tickets);
        next = view.findViewById(R.id.next);

        ticketsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // After each change or bind, the button shows the summed row totals. Example: rows showing
        // "100" and "50" give "Buy with 150.0", while a total of zero or less gives "Book".
        TicketsAdapter adapter = new TicketsAdapter(context, tickets, (holder, ticket, count) -> {
            boolean setRateQuantityAmount = ((ITicketingControls)context).setRateQuantityAmount(holder.category, holder.ticketPrice, holder.ticketDiscount,
                    holder.count, holder.ticketTotal, holder.totalAmountLayout, holder.freeTicketLayout,
                    ticket.category, ticket.discountedRate, ticket.rate, String.valueOf(count),
                    ticket.groupDiscountAvailable,ticket.minimumGroup,ticket.groupDiscountRate,Integer.valueOf(ticket.ticketLimit));
            if (getFinalTotalAmountForTickets(true) <= 0.0) {
                next.setText("Book");
            } else {
                next.setText(String.format("Buy with %s", getFinalTotalAmountForTickets(true)));
            }
            return setRateQuantityAmount;
        });
        // The patterns have no special characters, so each matches only that exact status. Any
        // other status leaves the button as laid out. Rows bound later run the lambda, which
        // rewrites the text but not the enabled state.
        if(eventViewModel.getSelectedEvent().status.matches("Active"))
        {
            next.setText("Book");
            next.setEnabled(true);
        }else if(eventViewModel.getSelectedEvent().status.matches("SoldOut"))
        {
            next.setText("Sold Out");
            next.setEnabled(false);
            next.setBackgroundColor(getResources().getColor(R.color.grey));
        }
        ticketsList.setAdapter(adapter);

        next.setOnClickListener(v ->
        {
            // Uses the stored counts. When they sum to zero, a message is shown and the sheet
            // stays open.
            if (adapter.totalTicketCounts() == 0) {
                Toast.makeText(context, getString(R.string.msg_pls_invalid_ticket_selection), Toast.LENGTH_SHORT).show();
            } else {
                dismiss();
                // Runs after dismiss and reads the row views, so the rows must still be findable
                // at that point.
                Double amount = getFinalTotalAmountForTickets(false);
                // Passes the adapter's live count list, in the same order as the tickets.
                ticketProcessListener.processTickets(adapter.getTicketCounts(), amount);
            }
        });

    }

    public void setTickets(ArrayList<DEvent.Ticket> tickets) {
        this.tickets = tickets;
    }

    /**
     * With isForActionButtonText false, an empty list throws. A missing holder prints a stack
     * trace and returns the sum of the rows read before it.
     */
    private Double getFinalTotalAmountForTickets(boolean isForActionButtonText) {
        int count = ticketsList.getAdapter().getItemCount();

        if (!isForActionButtonText && count == 0) {
            throw new RuntimeException("Ticket count is 0. Something went wrong");
        }

        double result = 0.0;
        try {
            for (int i = 0; i < count; i++) {
                // Each row's total text must be a plain number. findViewHolderForAdapterPosition
                // returns null for a row that is not laid out, which leads to the catch below.
                double finalAmount = Double.parseDouble(((TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(i)).ticketTotal.getText().toString());

                result += finalAmount;
            }
        } catch (NullPointerException e) {
            if (isForActionButtonText)
                return 0.0;
            else
                e.printStackTrace();

        }

        return result;
    }


    /**
     * Keeps one stored count per ticket category in ticketCounts, set to zero when the adapter is
     * built.
     */
    class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.ViewHolder> {

        private List<DEvent.Ticket> tickets;
        private Context context;
        private List<Integer> ticketCounts;
        private TicketChangeListener ticketChangeListener;

        public TicketsAdapter(Context context, ArrayList<DEvent.Ticket> tickets, TicketChangeListener ticketChangeListener) {

            this.context = context;
            this.tickets = tickets;
            this.ticketChangeListener = ticketChangeListener;

            ticketCounts = new ArrayList<>();
            for (int i = 0; i < tickets.size(); i++) {
                ticketCounts.add(0);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ticket_selector, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DEvent.Ticket ticket = tickets.get(position);
            holder.category.setText(ticket.category);

            holder.increaseCount.setOnClickListener(view ->
            {
                // Builds on the displayed text, for example "2" becomes 3. The count is stored
                // only if the host accepts it, so it is up to the host to reject values past the
                // limit or below zero.
                int count = Integer.valueOf(holder.count.getText().toString()) + 1;

                if (ticketChangeListener.change(holder, ticket, count)) {
                    ticketCounts.set(position, count);
                }
            });

            holder.decreaseCount.setOnClickListener(view ->
            {
                int count = Integer.valueOf(holder.count.getText().toString()) - 1;

                if (ticketChangeListener.change(holder, ticket, count)) {
                    ticketCounts.set(position, count);
                }
            });

            // Restores the stored count on bind so that recycled rows do not keep another
            // category's values.
            ticketChangeListener.change(holder, ticket, ticketCounts.get(position));
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }

        public List<Integer> getTicketCounts() {
            return ticketCounts;
        }

        /**
         * Sum of the stored counts, and zero when no tickets are listed.
         */
        public Integer totalTicketCounts() {

            Integer count = 0;
            for (Integer i : ticketCounts) {
                count += i;
            }

            return count;
        }


        /**
         * Holds the row views that the host fills in: price, discount, count, total, and the two
         * layouts it shows or hides.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView category;
            public final TextView count;
            public final TextView ticketPrice;
            public final TextView ticketTotal;
            public final TextView ticketDiscount;
            public final LinearLayout totalAmountLayout;
            public final LinearLayout freeTicketLayout;

            final Button decreaseCount;
            final Button increaseCount;

            public ViewHolder(View view) {
                super(view);

                category = view.findViewById(R.id.ticket_category);
                decreaseCount = view.findViewById(R.id.decrease_count);
                increaseCount = view.findViewById(R.id.increase_count);
                count = view.findViewById(R.id.count);

                count.setText("0");

                ticketPrice = view.findViewById(R.id.ticket_price);
                ticketTotal = view.findViewById(R.id.ticket_total);
                ticketDiscount = view.findViewById(R.id.ticket_discount);
                totalAmountLayout = view.findViewById(R.id.total_amount_layout);
                freeTicketLayout = view.findViewById(R.id.free_ticket);
            }
        }
    }

    /**
     * The host returns true to accept a count, and only then does the adapter store it.
     */
    interface TicketChangeListener {
        boolean change(TicketsAdapter.ViewHolder view, DEvent.Ticket ticket, int count);
    }

}

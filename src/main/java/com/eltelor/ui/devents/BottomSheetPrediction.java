/*
 * Lets the user predict a two-team match score by stepping a count up or down for each team, shows
 * the predicted winner as the counts change, and passes the team names and scores to a listener
 * when Next is pressed. The caller builds the sheet with a context that is both a FragmentActivity
 * and an ITicketingControls, calls setTickets, and then shows it. Each tap goes from the adapter's
 * buttons to the TicketChangeListener lambda, which hands the row's count view and new value to
 * the host's setScoreCheck. The adapter stores the value only when that call returns true. The
 * winner text is worked out by reading the visible count views back, which also fills the team and
 * score fields that the Next handler sends.
 */
package com.eltelor.ui.devents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetPrediction extends BottomSheetDialogFragment {

    public  String TAG = "BottomSheetPrediction";
    /**
     * The adapter built in onViewCreated keeps this list reference, so setTickets has to run
     * before the view is created for its teams to appear.
     */
    private ArrayList<DEvent.Teams> tickets = new ArrayList<>();
    /**
     * Cast both to FragmentActivity, for the ViewModel, and to ITicketingControls, for score
     * checks.
     */
    private Context context;
    private DEventViewModel eventViewModel;

    private TicketProcessListener2 ticketProcessListener;
    private RecyclerView ticketsList;
    private Button next;
    TextView winnerText;
    /**
     * Written by getPredictedWinner and the Next handler, and sent to the listener on Next; they
     * stay null until one of them sets them.
     */
    String score1,score2,team1,team2;

    /**
     * For the fragment framework. The context and listener are not set, so a sheet re-created this
     * way closes itself, and the user opens it again from the match.
     */
    public BottomSheetPrediction() {
    }

    public BottomSheetPrediction(Context context, TicketProcessListener2 ticketProcessListener) {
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
        // Returning null means no view exists, so onViewCreated is not called for this instance.
        if (context == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.bottomsheet_predict_and_win, container, false);
        // The ViewModel is scoped to the activity, so it is the same instance that other fragments
        // of that activity get.
        eventViewModel = ViewModelProviders.of(((FragmentActivity)context)).get(DEventViewModel.class);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ticketsList = view.findViewById(R.id.tickets);
        next = view.findViewById(R.id.next);
       winnerText = view.findViewById(R.id.winnerText);
        // Blank until the first count change or row bind produces a result.
        winnerText.setText("");

        ticketsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // Runs on every plus or minus tap and on every row bind. An empty winner becomes "Draw",
        // which covers lists that do not have exactly two teams and rows whose holders cannot be
        // found yet. Example: counts 2 and 1 give "<first team> Wins" in green, and counts 1 and 1
        // give "Draw" in black.
        TicketsAdapter adapter = new TicketsAdapter(context, tickets, (holder, ticket, count) -> {
            boolean setScoreCheck = ((ITicketingControls)context).setScoreCheck(holder.category,holder.count,ticket.name,String.valueOf(count));
            // Each call re-reads the row views and rewrites the team and score fields.
            if (getPredictedWinner(true).equals("")) {
                winnerText.setText("Draw");
            } else
            {
                winnerText.setText(getPredictedWinner(true));

                if(!getPredictedWinner(true).equals("Draw"))
                {
                    winnerText.setTextColor(context.getResources().getColor(R.color.colorGreen));
                }else {
                    winnerText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }

            }
            return setScoreCheck;
        });
        ticketsList.setAdapter(adapter);

        next.setOnClickListener(v ->
        {
            // Dismissing first is safe because the adapter is captured by this lambda and stays
            // readable.
            dismiss();
            // team1, score1, team2 and score2 are taken from the adapter's teams and stored
            // counts, so they are set even if no score was changed.
            if (adapter.getItemCount() == 2) {
                team1 = adapter.tickets.get(0).name;
                score1 = String.valueOf(adapter.getTicketCounts().get(0));
                team2 = adapter.tickets.get(1).name;
                score2 = String.valueOf(adapter.getTicketCounts().get(1));
            }
            // With a team count other than two, the values are whatever getPredictedWinner last
            // stored, or null.
            ticketProcessListener.processTickets(team1,score1,team2,score2);
        });


    }

    /**
     * Keeps the given list itself, not a copy, after logging each team name.
     */
    public void setTickets(ArrayList<DEvent.Teams> tickets) {
        for(DEvent.Teams t : tickets){
            Log.e("BottomSHeetPrediction", "setTickets: " + t.name );
        }

        this.tickets = tickets;
    }

    /**
     * Reads the displayed count texts, not the adapter's stored counts. With isForActionButtonText
     * true, both an empty list and missing holders yield "" instead of an exception or a printed
     * stack trace.
     */
    private String getPredictedWinner(boolean isForActionButtonText) {
        int count = ticketsList.getAdapter().getItemCount();

        if (!isForActionButtonText && count == 0) {
            throw new RuntimeException("Ticket count is 0. Something went wrong");
        }
        // A winner is only decided between exactly two teams
        if (count != 2) {
            return "";
        }
        try {
            int result1 = Integer.parseInt(((TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(0))
                    .count.getText().toString());
            int result2 = Integer.parseInt(((TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(1))
                    .count.getText().toString());

            Log.e(TAG, "getPredictedWinner: "+result1+" Score "+result2);
            // Side effect that the Next handler depends on: the current scores and team names are
            // stored here.
            score1 = String.valueOf(result1);
            score2 = String.valueOf(result2);
            {
                TicketsAdapter.ViewHolder holder =(TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(0);
                team1 = holder.category.getText().toString();
            }
            {
                TicketsAdapter.ViewHolder holder =(TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(1);
                team2 = holder.category.getText().toString();
            }

            // Example: 3 against 1 returns the first row's name plus " Wins", and 2 against 2
            // returns "Draw".
            if(result1 > result2)
            {
                TicketsAdapter.ViewHolder holder =(TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(0);
                return holder.category.getText().toString()+ " Wins";

            } else if (result2 > result1)
            {
                TicketsAdapter.ViewHolder holder =(TicketsAdapter.ViewHolder) ticketsList.findViewHolderForAdapterPosition(1);
                return holder.category.getText().toString()+ " Wins";
            }else
            {
                return "Draw";
            }
        } catch (NullPointerException e) {
            if (isForActionButtonText)
                return "";
            else
                e.printStackTrace();

        }
        return "";
    }

    /**
     * Receives both team names and their scores as strings, in list order.
     */
    public interface TicketProcessListener2 {
        void processTickets(String team1,String score1,String team2,String score2);
    }


     /**
      * A non-static inner class, so it uses the sheet's TAG. ticketCounts runs parallel to
      * tickets, one stored count per position.
      */
     class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.ViewHolder> {

        private List<DEvent.Teams> tickets;
        private Context context;
        private List<Integer> ticketCounts;
        private TicketChangeListener ticketChangeListener;

        public TicketsAdapter(Context context, ArrayList<DEvent.Teams> tickets, TicketChangeListener ticketChangeListener) {

            this.context = context;
            this.tickets = tickets;
            this.ticketChangeListener = ticketChangeListener;
            // Sized once here, so the team list must not change size afterwards, since positions
            // index into both lists.
            ticketCounts = new ArrayList<>();
            for (int i = 0; i < tickets.size(); i++) {
                ticketCounts.add(0);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.bottomsheet_predict_teams, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Log.e(TAG, "onBindViewHolder: "+tickets.size() );
            DEvent.Teams ticket = tickets.get(position);
            holder.category.setText(ticket.name);
            Glide.with(context).load(ticket.logoImg).into(holder.imageView);


            holder.increaseCount.setOnClickListener(view ->
            {
                // The next value is based on the displayed text, not the stored count. For
                // example, "3" becomes 4 and is passed to the listener. No lower bound is applied
                // here, so a value of -1 also reaches the listener.
                int count = Integer.valueOf(holder.count.getText().toString()) + 1;

                if (ticketChangeListener.change(holder, ticket, count)) {
                    // position is the one captured when the row was bound.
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

            // Re-applies the stored count on each bind. Otherwise a recycled holder would keep the
            // previous row's text, because "0" is only set when the holder is created.
            ticketChangeListener.change(holder, ticket, ticketCounts.get(position));
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }

        /**
         * Returns the live list, so later taps change what the caller holds.
         */
        public List<Integer> getTicketCounts() {
            return ticketCounts;
        }

        /**
         * Zero for an empty list.
         */
        public Integer totalTicketCounts() {

            Integer count = 0;
            for (Integer i : ticketCounts) {
                count += i;
            }

            return count;
        }


        class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView category;
            public final TextView count;

            final Button decreaseCount;
            final Button increaseCount;
            public final ImageView imageView;

            public ViewHolder(View view) {
                super(view);

                category = view.findViewById(R.id.ticket_category);
                decreaseCount = view.findViewById(R.id.decrease_count);
                increaseCount = view.findViewById(R.id.increase_count);
                count = view.findViewById(R.id.count);

                // Every new holder starts at "0". Bind then replaces it with the stored count
                // through the listener.
                count.setText("0");
                imageView = view.findViewById(R.id.imgLogo);
            }
        }
    }

    /**
     * Returns whether the host accepted the count. Only accepted counts are stored.
     */
    interface TicketChangeListener {
        boolean change(TicketsAdapter.ViewHolder view, DEvent.Teams ticket, int count);
    }

}

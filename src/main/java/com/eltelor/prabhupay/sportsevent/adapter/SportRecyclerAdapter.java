/*
 * Binds a list of match wrappers into a RecyclerView with two row kinds: wrappers whose getType
 * returns 0 become date header rows, and all others become match cards. getItemViewType reads each
 * wrapper's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches
 * on the holder class. Match card text is filled only when the adapter is built with type "today",
 * and in that mode a match not flagged today has its card collapsed.
 */
package com.eltelor.prabhupay.sportsevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sportsevent.model.Match;
import com.eltelor.prabhupay.sportsevent.model.MatchItemWrapper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class  SportRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SportRecyclerAdapter";
    /**
     * Stored by reference from the caller; its size and the type of each element drive every
     * layout decision.
     */
    ArrayList<MatchItemWrapper> matches;
    Context context;
    /**
     * Compared against "today" and "all" when binding match rows, so it must be non-null whenever
     * a match row is bound.
     */
    String type;


    public SportRecyclerAdapter(ArrayList<MatchItemWrapper> matches, Context applicationContext, String type) {
        this.matches = matches;
        this.context = applicationContext;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes from a wrapper whose getType returns 0; any other value falls through
        // to the match card layout.
        if (viewType == 0) {
            return new HeaderItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_date_header, parent, false));
        }

        return new MatchItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sports_card_view, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder class keeps each bind method paired with the holder that
        // onCreateViewHolder built for that row kind.
        if (holder instanceof HeaderItemViewHolder) {
            onBindHeaderItemViewHolder((HeaderItemViewHolder) holder, position);
        } else {
            onBindMatchItemViewHolder((MatchItemViewHolder) holder, position);

        }

    }

    private void onBindHeaderItemViewHolder(HeaderItemViewHolder holder, int position) {
        holder.date.setText("Hello");
    }


    private void onBindMatchItemViewHolder(MatchItemViewHolder holder, int position) {
        // The cast assumes every non-header position holds a Match; a wrapper of any other kind
        // here throws ClassCastException.
        Match match = (Match) matches.get(position);
        if (type.equals("today")) {
            if (match.today) {
                holder.firstTeamName.setText(match.homeTeam);
                holder.secondTeamName.setText(match.awayTeam);
                holder.location.setText(match.venue);
                holder.time.setText(match.time);
            } else {
                // GONE removes the card from layout, so matches not played today take no space in
                // the today list.
                holder.cardLayout.setVisibility(View.GONE);
            }

        } else if (type.equals("all")) {

        }

    }


    @Override
    public int getItemCount() {
        return matches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapper decides the row kind; 0 maps to the header layout in onCreateViewHolder.
        return matches.get(position).getType();
    }


    public class MatchItemViewHolder extends RecyclerView.ViewHolder {
        CircleImageView firstTeamLogo;
        CircleImageView secondTeamLogo;
        TextView firstTeamName;
        TextView secondTeamName;
        TextView time;
        TextView location;
        CardView cardLayout;
        Button buyTicket;

        MatchItemViewHolder(View view) {
            super(view );
        }
    }

    public class HeaderItemViewHolder extends  RecyclerView.ViewHolder  {
        TextView date;


        HeaderItemViewHolder(View view){
            super(view);

            // The date view is looked up once per holder, so binding does not search the view tree
            // on every recycle.
            date = view.findViewById(R.id.date);

        }
    }
}

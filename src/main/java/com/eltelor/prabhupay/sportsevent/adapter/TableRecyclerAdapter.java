/*
 * Shows a league points table in a RecyclerView, one row per PointTable entry. Every row is
 * inflated from one layout. The holder caches its eleven child views once. Binding copies the
 * entry's rank, abbreviated name and point statistics into those views and loads the team logo
 * through Glide with the stored context. The list is held by reference, and its size is the item
 * count.
 */
package com.eltelor.prabhupay.sportsevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.ui.devents.FragmentDEventsTable;

import java.util.List;

public class TableRecyclerAdapter extends RecyclerView.Adapter<TableRecyclerAdapter.ViewHolder> {
    /**
     * Used only by Glide in onBindViewHolder to load team logos.
     */
    Context context;
    private List<FragmentDEventsTable.PointTable> tables;
    public TableRecyclerAdapter(List<FragmentDEventsTable.PointTable> tables, Context applicationContext) {
        this.tables = tables;
        this.context = applicationContext;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView teamRank;
        ImageView teamLogo;
        TextView teamName;
        TextView teamGamePlayed;
        TextView teamGoalDifference;
        TextView teamWins;
        TextView teamDraws;
        TextView teamLoss;
        TextView teamGoalFor;
        TextView teamGoalAgainst;
        TextView teamPoints;
        /**
         * Every child view is found once here, so onBindViewHolder can set them directly each time
         * the holder is recycled.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            teamLogo = itemView.findViewById(R.id.teamLogo);
            teamRank = itemView.findViewById(R.id.teamRank);
            // The name column is the teamAbb view, which is why binding fills it from teamAbbName
            // rather than teamName.
            teamName = itemView.findViewById(R.id.teamAbb);
            teamGamePlayed = itemView.findViewById(R.id.teamPlayed);
            teamGoalDifference = itemView.findViewById(R.id.teamGoalDifference);
            teamWins = itemView.findViewById(R.id.teamWins);
            teamDraws = itemView.findViewById(R.id.teamDraws);
            teamLoss = itemView.findViewById(R.id.teamLoss);
            teamGoalFor = itemView.findViewById(R.id.teamGoalFor);
            teamGoalAgainst = itemView.findViewById(R.id.teamGoalAgainst);
            teamPoints = itemView.findViewById(R.id.teamPoints);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sports_table_item_view,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Every column comes from the entry at this position, with the statistics held in its
        // nested points object, which must be non-null or these lines throw NullPointerException.
        holder.teamRank.setText(tables.get(position).rank);
        // Glide loads the logo asynchronously into the ImageView, with the request tied to the
        // stored context.
        Glide.with(context).load(tables.get(position).teamLogo).into(holder.teamLogo);
        holder.teamName.setText(tables.get(position).teamAbbName);
        holder.teamGamePlayed.setText(tables.get(position).points.Pl);
        holder.teamGoalDifference.setText(tables.get(position).points.GD);
        holder.teamWins.setText(tables.get(position).points.W);
        holder.teamDraws.setText(tables.get(position).points.D);
        holder.teamLoss.setText(tables.get(position).points.L);
        holder.teamGoalFor.setText(tables.get(position).points.GF);
        holder.teamGoalAgainst.setText(tables.get(position).points.GA);
        holder.teamPoints.setText(tables.get(position).points.Pts);


    }

    @Override
    public int getItemCount() {
        return tables.size();
    }
}

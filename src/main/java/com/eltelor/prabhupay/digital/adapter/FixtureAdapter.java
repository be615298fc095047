/*
 * Holds the view lookups for one fixture row: the ViewHolder finds the date header, both team
 * names and logos, the time, the venue, the ticket-availability label and the clickable container
 * by id in the row layout. The adapter itself creates no holders, binds nothing and reports a
 * count of zero, so a RecyclerView given this adapter shows no rows.
 */
package com.eltelor.prabhupay.digital.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;

public class FixtureAdapter extends RecyclerView.Adapter<FixtureAdapter.ViewHolder> {

    @Override
    public FixtureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(final FixtureAdapter.ViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateView,firstTeamName,secondTeamName,timeView,venueView,available;
        ImageView firstTeamLogo,secondTeamLogo;
        ConstraintLayout constraintEvent;
        /**
         * Looks up each child once per row view so binding can set text and images without
         * repeated findViewById calls; an id missing from the inflated layout leaves that field
         * null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_fixtures);
            firstTeamName = itemView.findViewById(R.id.first_team_name);
            secondTeamName = itemView.findViewById(R.id.second_team_name);
            timeView = itemView.findViewById(R.id.d_event_timeview);
            venueView = itemView.findViewById(R.id.d_event_venueview);
            firstTeamLogo = itemView.findViewById(R.id.first_team_logo);
            secondTeamLogo  = itemView.findViewById(R.id.second_team_logo);
            constraintEvent = itemView.findViewById(R.id.constraint_tie_sheet);
            available = itemView.findViewById(R.id.tickets_available);
        }

    }
}

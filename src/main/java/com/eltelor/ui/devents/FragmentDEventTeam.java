/*
 * Shows the teams of the host activity's current sub-event as a two-column grid of cards, each
 * with a logo and a name. onCreateView inflates the layout and wires the grid adapter. It then
 * copies each team's logo URL and name into two parallel lists, which the adapter reads by
 * position. Nothing is fetched here: the data comes from fields of the hosting
 * EventDetailsActivity.
 */
package com.eltelor.ui.devents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;

/**
 * A simple {@link CoordinatedFragment} subclass.
 */
public class FragmentDEventTeam extends CoordinatedFragment {
    /**
     * Runs parallel to teamName: entry i here is the logo URL of the team whose name is entry i
     * there, and the adapter reads both lists at the same position.
     */
    ArrayList<String> logo = new ArrayList<>();
    ArrayList<String> teamName = new ArrayList<>();
    RecyclerView recyclerView;
    EventTeamRecyclerAdapter adapter;
    DEvent dEvent;
    DEvent.DSubEvent dSubEvent;
    boolean hasSubEvent;

    public static FragmentDEventTeam newInstance() {
        return new FragmentDEventTeam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_teams, container, false);
        initView(view);
        // The cast requires the host to be EventDetailsActivity, and its hasSubEvent flag decides
        // whether any teams are loaded.
        hasSubEvent = ((EventDetailsActivity) getActivity()).hasSubEvent;
        // The lists are fields that outlive the view, so without clearing them a recreated view
        // would append every team a second time.
        logo.clear();
        teamName.clear();
        // Without a sub-event both lists stay empty and the grid shows no items.
        if (hasSubEvent) {
            dSubEvent = ((EventDetailsActivity) getActivity()).dSubEventSaver;
            dEvent = ((EventDetailsActivity) getActivity()).dEventSaver;
            // The adapter was already attached in initView, but it reads these same list fields,
            // so the teams added here appear once the RecyclerView lays out.
            for (DEvent.Teams teams : dSubEvent.teams) {
                logo.add(teams.logoImg);
                teamName.add(teams.name);
            }
        }
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.teams_recycler_view);
        adapter = new EventTeamRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        // Two columns, so for example five teams fill three rows, with one card in the last row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    @Override
    public String getTitle() {
        return "Teams";
    }

    public class EventTeamRecyclerAdapter extends RecyclerView.Adapter<EventTeamRecyclerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Glide.with(getContext()).load(logo.get(position)).into(holder.logo);
            holder.teamName.setText(teamName.get(position));
        }

        @Override
        public int getItemCount() {
            // The item count comes from teamName alone, so logo must hold at least as many entries
            // for onBindViewHolder to find a logo at each position.
            return teamName.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
           ImageView logo;
           TextView teamName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                logo = itemView.findViewById(R.id.team_logo);
                teamName = itemView.findViewById(R.id.team_name);
            }
        }
    }
}

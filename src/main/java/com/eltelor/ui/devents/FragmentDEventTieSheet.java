/*
 * Fetches the fixtures of the selected event from DEventsRepo and lists them, one row per match.
 * onCreateView takes the DEventViewModel shared through the host activity, and onViewCreated sends
 * the request. onNext parses the reply, installs a FixtureAdapter and then builds the list of
 * sub-events that have fixtures. onDestroyView disposes the request. Each row shows two teams with
 * their logos, the time, the venue and, on the first fixture of a day, a date header. Tapping a
 * row whose tickets are enabled opens EventDetailsActivity with that sub-event list and the
 * matching indices.
 */
package com.eltelor.ui.devents;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.utils.DateFormatterUtils;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FragmentDEventTieSheet extends CoordinatedFragment {

    private FixtureAdapter adapter;
    private RecyclerView recyclerView;
    private DEventViewModel eventViewModel;
    /**
     * Stays null until the first onNext, which is also when the adapter that reads this list is
     * created.
     */
    private List<FixturesData> fixturesData;
    private ConstraintLayout noTieSheet;
    private DEvent.DSubEvent[] subEvents;
    /**
     * Holds the selected event's sub-events that have at least one fixture. It is handed whole to
     * EventDetailsActivity when a row is tapped.
     */
    private List<DEvent.DSubEvent> subEventsList = new ArrayList<>();
    /**
     * Held so that onDestroyView can dispose it; otherwise a late reply would run onNext against
     * views that no longer exist.
     */
    private Disposable tieSheetRequest;

    public static FragmentDEventTieSheet newInstance() {
        return new FragmentDEventTieSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_tiesheet, container, false);
        // Scoped to the activity, so this fragment sees the same selected event and indices as the
        // rest of the activity's screens.
        eventViewModel = ViewModelProviders.of((UIFragmentActivity) getContext()).get(DEventViewModel.class);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTieSheet();
    }

    @Override
    public void onDestroyView() {
        if (tieSheetRequest != null) {
            // After dispose the observer receives no further calls. The field is set to null so a
            // repeated onDestroyView does nothing.
            tieSheetRequest.dispose();
            tieSheetRequest = null;
        }
        super.onDestroyView();
    }

    // Collects the sub-events of the selected event that have fixtures.
    private void getSubEventList(DEvent.DSubEvent[] newSubEvents) {
        // The source is always the view model's selected event. The argument is not read, so
        // callers pass null.
        subEvents = eventViewModel.getSelectedEvent().subEvents;
        List<DEvent.DSubEvent> subEventList = Arrays.asList(subEvents);
        subEventsList.clear();
        // The kept sub-events follow the selected event's own order, not the fixture order. The
        // break stops after the first match, so a sub-event with several fixtures is added once;
        // for example, three fixtures of one sub-event still add one entry.
        for (DEvent.DSubEvent subEvent : subEventList) {
            for (int i = 0; i < fixturesData.size(); i++) {
                // The fixture's subEventId is an int, which is boxed when passed to equals.
                if (subEvent.subEventId.equals(fixturesData.get(i).subEventId)) {
                    Log.e("The Tie Sheet", fixturesData.get(i).teams.toString());
                    subEventsList.add(subEvent);
                    break;
                }
            }
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.tiesheet_recycler);
        noTieSheet = view.findViewById(R.id.no_fixture_layout);
    }

    private void getTieSheet() {
        JsonObject object = new JsonObject();
        // The request body is a JSON object whose only property is eventId, taken from the
        // selected event.
        object.addProperty("eventId", eventViewModel.getSelectedEvent().eventId);
        tieSheetRequest = DEventsRepo.GetTieSheet(getContext(), object).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonElements) {
                JsonArray data = jsonElements.getAsJsonArray("data");
                // The TypeToken keeps the generic element type, so Gson builds FixturesData
                // objects rather than untyped maps.
                List<FixturesData> addData = new Gson().fromJson(data, new TypeToken<List<FixturesData>>() {
                }.getType());
                fixturesData = addData;
                // A fresh adapter is attached on each reply because fixturesData is replaced.
                adapter = new FixtureAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                if (fixturesData.isEmpty()) {
                    noTieSheet.setVisibility(View.VISIBLE);
                }
                // This must run after fixturesData is assigned, because getSubEventList iterates
                // it.
                getSubEventList(null);
            }

            @Override
            public void onError(Throwable e) {
                // Any failure of the request shows the empty-fixtures layout.
                noTieSheet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public class FixtureAdapter extends RecyclerView.Adapter<FixtureAdapter.ViewHolder> {

        @NonNull
        @Override
        public FixtureAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fixtures_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final FixtureAdapter.ViewHolder holder, final int position) {
            // Reads teams at index 0 and 1, so each fixture must list at least two teams.
            Glide.with(getContext()).load(fixturesData.get(position).teams.get(0).logoImg).into(holder.firstTeamLogo);
            Glide.with(getContext()).load(fixturesData.get(position).teams.get(1).logoImg).into(holder.secondTeamLogo);
            holder.firstTeamName.setText(fixturesData.get(position).teams.get(0).abbName);
            holder.secondTeamName.setText(fixturesData.get(position).teams.get(1).abbName);
            // DateFormatterUtils.getTime receives the full date string.
            holder.timeView.setText(DateFormatterUtils.getTime(fixturesData.get(position).date));
            holder.venueView.setText(fixturesData.get(position).venue);

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd yyyy");
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            String output;
            try {
                // The first 11 characters hold the ten-character day plus one following character.
                // Parsing with yyyy-MM-dd reads the leading day and ignores what follows, and the
                // result is reformatted as the weekday, month, day and year. If parsing fails, the
                // raw 11-character prefix is shown instead.
                output = sdf.format(Objects.requireNonNull(input.parse(fixturesData.get(position).date.substring(0, 11))));
            } catch (ParseException e) {
                output = fixturesData.get(position).date.substring(0, 11);
            }
            // The date header is shown only on the first fixture of each day.
            if (position == 0) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(output);
            } else {
                // The day is compared only with the previous row, so the header logic relies on
                // fixtures arriving grouped by day. Two same-day fixtures with another day between
                // them each get a header.
                if (fixturesData.get(position).date.substring(0, 11).equals(fixturesData.get(position - 1).date.substring(0, 11))) {
                    holder.dateView.setVisibility(View.GONE);
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(output);
                }
            }
            // Both branches set the visibility because view holders are reused, and a recycled row
            // could otherwise keep the badge from an earlier fixture.
            if (fixturesData.get(position).isTicketEnabled) {
                holder.available.setVisibility(View.VISIBLE);
            }else {
                holder.available.setVisibility(View.INVISIBLE);
            }
            holder.constraintEvent.setOnClickListener((View v) -> {
                        if (fixturesData.get(position).isTicketEnabled) {
                            Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("obj", (Serializable) subEventsList);

                            // The selected sub-event index is reset to 0 before the lookup. The
                            // fixture's subEventId is converted to a String to find its position,
                            // and that position is passed as INTENT_SUB_EVENT_INDEX alongside the
                            // current event index.
                            eventViewModel.selectedSubEventIndex().setValue(0);
                            int index = eventViewModel.findSubEventIndexWhenId(String.valueOf(fixturesData.get(position).subEventId));
                            bundle.putInt("INTENT_EVENT_INDEX", eventViewModel.selectedEventIndex().getValue());
                            bundle.putInt("INTENT_SUB_EVENT_INDEX", index);
                            bundle.putString("PATH_PREFIX", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            com.eltelor.utils.ui.Toast.show(getActivity(), "Tickets not available");
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            // Safe from null only because the adapter is created after fixturesData is assigned.
            return fixturesData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView dateView;
            TextView firstTeamName, secondTeamName;
            TextView timeView, venueView;
            ImageView firstTeamLogo, secondTeamLogo;
            ConstraintLayout constraintEvent;
            TextView available;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.date_fixtures);
                firstTeamName = itemView.findViewById(R.id.first_team_name);
                secondTeamName = itemView.findViewById(R.id.second_team_name);
                timeView = itemView.findViewById(R.id.d_event_timeview);
                venueView = itemView.findViewById(R.id.d_event_venueview);
                firstTeamLogo = itemView.findViewById(R.id.first_team_logo);
                secondTeamLogo = itemView.findViewById(R.id.second_team_logo);
                constraintEvent = itemView.findViewById(R.id.constraint_tie_sheet);
                available = itemView.findViewById(R.id.tickets_available);

            }
        }
    }

    /**
     * This is the element type Gson fills from each entry of the reply's data array. The field
     * names must match the JSON keys.
     */
    public class FixturesData {
        public String date;
        public String venue;
        public boolean isTicketEnabled;
        public int subEventId;
        public List<Team> teams;
        public class Team {
            public String name;
            public String abbName;
            public String logoImg;
            public int teamId;
            public String description;
            public String fb;
            public String ig;
            public String yt;
            public String twitter;
            public String web;
            public String contactNo;
            public String email;
        }

        /**
         * The subEvent argument is stored as subEventId.
         */
        public FixturesData(String date, String venue, boolean isTicketEnabled, int subEvent, List<Team> teams) {
            this.date = date;
            this.venue = venue;
            this.isTicketEnabled = isTicketEnabled;
            this.subEventId = subEvent;
            this.teams = teams;
        }
    }
    @Override
    public String getTitle() {
        // The fixed label this fragment reports as its title.
        return "Fixtures";
    }
}

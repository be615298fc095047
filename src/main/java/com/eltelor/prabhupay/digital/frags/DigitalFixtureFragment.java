/*
 * Loads the fixture list for one event and shows it as a list of matches grouped by date. When the
 * view is created, getTieSheet sends the static worldCupFixtureId as the eventId. The observer
 * parses the reply's data array into fixturesData and attaches the inner FixtureAdapter, which
 * reads that same list on each bind. Tapping a row stores its sub-event id in the static evtId and
 * asks the parent activity to move to screen 4. The static fields carry values between screens, so
 * worldCupFixtureId must be set before this fragment's view is created.
 */
package com.eltelor.prabhupay.digital.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.FragmentDEventTieSheet;
import com.eltelor.utils.DateFormatterUtils;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DigitalFixtureFragment extends CoordinatedFragment {

    private DEventViewModel eventViewModel;
    private DigitalApplicationActivity parentActivity;
    private ConfirmApplication form1SaverModel=new ConfirmApplication();
    private List<FragmentDEventTieSheet.FixturesData> fixturesData;
    private RecyclerView recyclerView;
    private FixtureAdapter adapter;
    private DEvent.DSubEvent[] subEvents;
    private List<DEvent.DSubEvent> subEventsList;
    /**
     * Read by getTieSheet as the request's eventId; other screens, and a row tap here, write it
     * before navigating.
     */
    public static String worldCupFixtureId;
    /**
     * Sub-event id of the last tapped fixture row, left here for the next screen to read.
     */
    public static int evtId;
    private ConstraintLayout noTieSheet;
    /**
     * Kept so onDestroyView can dispose the subscription.
     */
    private DisposableObserver<JsonObject> tieSheetObserver;

    public static DigitalFixtureFragment newInstance() {
        return new DigitalFixtureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_digital_fixture, container, false);
        // The ViewModel is scoped to the host activity, so other fragments of that activity share
        // it; getContext must return a UIFragmentActivity or the cast throws.
        this.eventViewModel = ViewModelProviders.of((UIFragmentActivity) getContext()).get(DEventViewModel.class);
        parentActivity = (DigitalApplicationActivity) getActivity();
        initView(view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so recyclerView and noTieSheet are already set by initView when
        // any callback uses them.
        getTieSheet();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops onNext and onError from touching recyclerView or noTieSheet after the
        // view is gone; the null check covers the case where no subscription was made.
        if (tieSheetObserver != null) {
            tieSheetObserver.dispose();
        }
        super.onDestroyView();
    }

        private void initView(View view){
        recyclerView = view.findViewById(R.id.tiesheet_recycler);
            noTieSheet = view.findViewById(R.id.no_fixture_layout);
    }

    private void getTieSheet(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId",worldCupFixtureId);
        // The observer is assigned inside the subscribe argument, so the field holds the same
        // instance that receives the callbacks.
        DEventsRepo.GetTieSheet(getContext(),jsonObject).subscribe(
                tieSheetObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject value) {

                        // Each emission replaces the list and attaches a new adapter. An empty
                        // "data" array gives zero rows, and the no-fixture layout is shown.
                        JsonArray jsonArray = value.getAsJsonArray("data");
                        // Gson maps each element of data to a FixturesData. The adapter reads this
                        // field directly, so it is assigned before the adapter is attached.
                        fixturesData = new Gson().fromJson(jsonArray,
                                new TypeToken<List<FragmentDEventTieSheet.FixturesData>>() {}.getType());
                        adapter = new FixtureAdapter();
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        if (fixturesData.isEmpty()) {
                            noTieSheet.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The no-fixture layout is also shown on error.
                        noTieSheet.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }

    @Override
    public String getTitle() {
        return "Fixtures";
    }

    /**
     * Binds rows from the outer fixturesData list, so its count and contents follow whatever the
     * latest reply stored there.
     */
    public class FixtureAdapter extends RecyclerView.Adapter<FixtureAdapter.ViewHolder> {


        @Override
        public FixtureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fixtures_item_layout, parent, false);
            return new FixtureAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FixtureAdapter.ViewHolder holder, final int position) {

            // Each fixture needs at least two entries in teams: index 0 fills the left side and
            // index 1 the right.
            Glide.with(getContext()).load(fixturesData.get(position).teams.get(0).logoImg).into(holder.firstTeamLogo);
            Glide.with(getContext()).load(fixturesData.get(position).teams.get(1).logoImg).into(holder.secondTeamLogo);
            holder.firstTeamName.setText(fixturesData.get(position).teams.get(0).abbName);
            holder.secondTeamName.setText(fixturesData.get(position).teams.get(1).abbName);
            holder.timeView.setText(DateFormatterUtils.getTime(fixturesData.get(position).date));
            holder.venueView.setText(fixturesData.get(position).venue);

            // Only the first 11 characters of date are parsed, so date must be at least that long.
            // SimpleDateFormat.parse ignores anything after the yyyy-MM-dd part, and the output is
            // US English: day name, month abbreviation, day and year.
            String inputPattern = "yyyy-MM-dd";
            String outputPattern = "EEE, MMM dd yyyy";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);

            String date = fixturesData.get(position).date;
            String parsedDate = null;
            try {
                parsedDate = outputFormat.format(Objects.requireNonNull(inputFormat.parse(date.substring(0, 11))));
            } catch (ParseException e) {
                // If the prefix does not parse, the raw 11-character prefix is shown as the header
                // instead.
                parsedDate = fixturesData.get(position).date.substring(0, 11);
            }
            // The date header appears on the first row and on any row whose 11-character date
            // prefix differs from the previous row's. Fixtures from the same day therefore share
            // one header only when the list is ordered by date. For example, rows with prefixes A,
            // A, B show the header on rows 0 and 2 and hide it on row 1.
            if(position==0){
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(parsedDate);
            }
            else {
                if (fixturesData.get(position).date.substring(0, 11).equals(fixturesData.get(position - 1).date.substring(0, 11))) {
                    // GONE, unlike INVISIBLE, removes the header's space. Visibility is set on
                    // every bind because holders are recycled and may still carry the previous
                    // row's state.
                    holder.dateView.setVisibility(View.GONE);

                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(parsedDate);

                }
            }
            if(fixturesData.get(position).isTicketEnabled){
                holder.available.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the label's space, so rows with and without tickets keep the
                // same layout.
                holder.available.setVisibility(View.INVISIBLE);
            }

            // The listener captures the position at bind time. It writes the static evtId and
            // worldCupFixtureId before transactTo(4) so the next screen can read them.
            holder.constraintEvent.setOnClickListener(v -> {
                evtId = fixturesData.get(position).subEventId;
                worldCupFixtureId="56";
                parentActivity.transactTo(4);
            });
        }

        @Override
        public int getItemCount() {
            return fixturesData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView dateView,firstTeamName,secondTeamName,timeView,venueView,available;
            ImageView firstTeamLogo,secondTeamLogo;
            ConstraintLayout constraintEvent;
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

}

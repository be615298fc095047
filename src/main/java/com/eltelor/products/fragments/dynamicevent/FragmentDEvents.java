/*
 * Lists the dynamic events held by an activity-scoped DEventViewModel and routes the user from
 * that list. onViewCreated starts getEventList, which re-registers setUpEventRecycler as the
 * observer and requests events. Each emission either jumps to the event named by the static
 * eventTrigger, opens event "9" under the "/link/ebusinesspolicy" prefix, or fills the
 * RecyclerView. The static EventServiceActivity.pathPrefix steers the request genre, these routes
 * and the automatic opening of a row during binding, and checkPageCount clears it after
 * navigating. The host must be a UIFragmentActivity, and the back button needs it to be an
 * EventServiceActivity.
 */
package com.eltelor.products.fragments.dynamicevent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.EventDetailsActivity;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentDEvents extends CoordinatedFragment {

    public String TAG = "FragmentDEvents";
    private EventServiceActivity parentActivity;

    private Context context;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DEventViewModel eventViewModel;
    private List<DEvent> dEventsList;
    /**
     * Static, so showEmptyEvents can reach it without an instance; it holds the view from the most
     * recent onCreateView of any instance.
     */
    static LinearLayout noEventsFound;
    private AnimButton buttonBack;
    /**
     * Static, so it is shared by every instance. The last newInstance call wins and stays set
     * until it has been used for a jump or newInstance runs again.
     */
    static String eventTrigger;
    private EventListProductAdapter adapter;
    private EventServiceActivity.SelectedEvents selectedEvents;
    /**
     * Holds either "predictAndWin" or an empty string. It is set in setUpEventRecycler and
     * forwarded as the PATH_PREFIX extra when checkPageCount opens EventDetailsActivity.
     */
    String predictions = "";

    public FragmentDEvents() {
        selectedEvents = new EventServiceActivity.SelectedEvents();
    }

    /**
     * Stores the event id to open directly once the list loads. Every call overwrites the trigger,
     * so passing null clears an earlier one.
     */
    public static FragmentDEvents newInstance(String eventSwitch) {
        eventTrigger = eventSwitch;
        return new FragmentDEvents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the casts to UIFragmentActivity below, so the host must be of that type or
        // those casts throw ClassCastException.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_dy_event_list, container, false);

        // Scoped to the activity, so the event list, selected index and selected event are shared
        // with other fragments of the same host, such as FragmentDSubEventSelector.
        eventViewModel = ViewModelProviders.of(((UIFragmentActivity) context)).get(DEventViewModel.class);

        /* View injections */
        noEventsFound = view.findViewById(R.id.no_events_holder);
        buttonBack = view.findViewById(R.id.no_event_back_btn);
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // A pull-to-refresh reruns the whole fetch and the routing through getEventList.
        swipeRefreshLayout.setOnRefreshListener(onSwipeRefreshListener);

        /* Return the view */
        return view;
    }

    /**
     * Works only after some instance has run onCreateView; before that the static field is null
     * and this call throws NullPointerException.
     */
    static public void showEmptyEvents() {
        noEventsFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dEventsList = new ArrayList<>();

        // The host is cast to EventServiceActivity only when the button is clicked, so a different
        // host fails here rather than at creation.
        buttonBack.setOnClickListener(x -> {
            parentActivity = ((EventServiceActivity) getActivity());
            parentActivity.onBackPressed();
        });

        getEventList();
    }

    private void getEventList() {
        // The observer is bound to the fragment view's lifecycle and replaced on every fetch.
        eventViewModel.getEvents().removeObservers(getViewLifecycleOwner());
        eventViewModel.getEvents().observe(getViewLifecycleOwner(), this::setUpEventRecycler);
        // The spinner is switched on before the request, and the callback passed to requestDEvents
        // switches it off.
        swipeRefreshLayout.setRefreshing(true);
        // The "predictAndWin" path asks for events of genre "Prediction"; every other path sends
        // an empty genre.
        if (EventServiceActivity.pathPrefix.equals("predictAndWin")) {
            eventViewModel.requestDEvents((UIFragmentActivity) context, true, () -> swipeRefreshLayout.setRefreshing(false), "Prediction");
        } else {
            eventViewModel.requestDEvents((UIFragmentActivity) context, true, () -> swipeRefreshLayout.setRefreshing(false), "");
        }
    }

    /**
     * Runs on each emission of the events LiveData, including after every refresh, and picks one
     * route. A pending trigger takes precedence over the path prefix checks below.
     */
    private void setUpEventRecycler(List<DEvent> events) {

        /* If there is a trigger to go directly to an event */

        for (DEvent event : events) {
            // Example: with eventTrigger "12" and event ids ["5", "12"], index 1 becomes the
            // selected index. The trigger is cleared so a later refresh does not jump again, and
            // page 1 of the host is shown without building the list. A null trigger never matches,
            // because equals(null) is false.
            if (event.eventId.equals(eventTrigger)) {
                eventViewModel.selectedEventIndex().setValue(events.indexOf(event));
                eventTrigger = null;
                ((UIFragmentActivity) context).transactTo(1);
                return;
            }
        }
        
        // Under this prefix the event with id "9" is opened in EventDetailsActivity at once. The
        // list is still built, either after the delay below or directly when no such event exists.
        if (EventServiceActivity.pathPrefix.equals("/link/ebusinesspolicy")) {
            Boolean eventFound = false;
            for (DEvent event : events) {
                if (event.eventId.equals("9")) {
                    eventFound = true;
                    Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The index is the event's position in the emitted list, which
                    // EventDetailsActivity receives under INTENT_EVENT_INDEX.
                    bundle.putInt("INTENT_EVENT_INDEX", events.indexOf(event));
                    bundle.putString("type", "event");
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // Set up the list shortly after the details screen has been launched
                    new Handler().postDelayed(() -> {
                        adapter = new EventListProductAdapter(getActivity(), events);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    }, 500);
                }

            }
            if (!eventFound) {
                adapter = new EventListProductAdapter(getActivity(), events);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        } else if (EventServiceActivity.pathPrefix.equals("predictAndWin")) {
            // Copied here so checkPageCount can still forward "predictAndWin" after it has cleared
            // EventServiceActivity.pathPrefix.
            predictions = EventServiceActivity.pathPrefix;
            Log.e(TAG, "setUpEventRecycler: " + predictions);
            adapter = new EventListProductAdapter(getActivity(), events);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        } else {
            // Reset so that a value from an earlier "predictAndWin" load is not forwarded on other
            // paths.
            predictions = "";
            Log.e(TAG, "setUpEventRecycler: Null: " + predictions);
            adapter = new EventListProductAdapter(getActivity(), events);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    /**
     * Initialised with the instance, so it already exists when onCreateView registers it; it
     * points back at getEventList.
     */
    private SwipeRefreshLayout.OnRefreshListener onSwipeRefreshListener = this::getEventList;

    @Override
    public String getTitle() {
        return "Events";
    }

    /**
     * Binds each event's banner and name to a row. It opens an event when its row is tapped, or
     * when the path prefix selects it during binding.
     */
    public class EventListProductAdapter extends RecyclerView.Adapter<EventListProductAdapter.ViewHolder> {
        Context context;
        List<DEvent> dEvents;

        EventListProductAdapter(Context context, List<DEvent> dEvents) {
            this.dEvents = dEvents;
            this.context = context;
        }

        @Override
        public EventListProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.event_list_item, parent, false);
            // Return a new holder instance
            return new ViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(EventListProductAdapter.ViewHolder holder, int position) {

            // Glide loads the banner URL asynchronously into the row image.
            Glide.with(context).load(dEvents.get(position).bannerImg).into(holder.eventImage);
            holder.eventName.setText(dEvents.get(position).name);

            // Automatic opening during binding works two ways. With prefix "epl", the row whose
            // name equals that exact title opens; otherwise, a row whose eventId equals the prefix
            // opens. Example: prefix "7" opens the row with id "7", and because checkPageCount
            // then clears pathPrefix, later binds compare against an empty string.
            if (EventServiceActivity.pathPrefix.equals("epl")) {
                if (dEvents.get(holder.getAdapterPosition()).name.equals("Bajaj Pulsar Everest Premier League")) {
                    checkPageCount(position);
                }
            } else if (EventServiceActivity.pathPrefix.equals(dEvents.get(position).eventId)) {
                checkPageCount(position);
            }

            // Tapping runs the same routing as automatic opening, for the position captured at
            // bind time.
            holder.eventContainer.setOnClickListener(x -> checkPageCount(position));
        }

        /**
         * Records the position as the shared selected index. Events with sub-events then show page
         * 1 of the host, and plain events open EventDetailsActivity. Both sub-event branches call
         * transactTo(1), so an empty subEvents array still leads to page 1.
         */
        private void checkPageCount(int position) {

            eventViewModel.selectedEventIndex().setValue(position);

            if (dEvents.get(position).haveSubEvents) {

                if (dEvents.get(position).subEvents.length > 0) {
                    ((UIFragmentActivity) context).transactTo(1);
                } else {
                    ((UIFragmentActivity) context).transactTo(1);
                }

                // Clearing the prefix makes the automatic opening in onBindViewHolder one-shot,
                // and later loads send the empty-genre request.
                EventServiceActivity.pathPrefix = "";

            } else {
                Log.e(TAG, "onBindViewHolder: " + eventViewModel.selectedEventIndex().getValue());
                Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                Bundle bundle = new Bundle();
                // setValue above runs synchronously, so this reads back the position just stored.
                bundle.putInt("INTENT_EVENT_INDEX", eventViewModel.selectedEventIndex().getValue());
                bundle.putString("PATH_PREFIX", predictions);
                bundle.putString("type", "event");
                intent.putExtras(bundle);
                startActivity(intent);
                EventServiceActivity.pathPrefix = "";

            }

        }

        @Override
        public int getItemCount() {
            return dEvents.size();
        }

        /**
         * Caches the row's views so binding does not repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView eventImage;
            TextView eventName;
            ConstraintLayout eventContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                eventImage = (ImageView) itemView.findViewById(R.id.event_list_image);
                eventName = (TextView) itemView.findViewById(R.id.event_list_name);
                eventContainer = itemView.findViewById(R.id.event_constraint);
            }
        }
    }

}

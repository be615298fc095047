/*
 * Loads the event list from EventTicketRepo and shows it in a RecyclerView, or a no-events panel
 * when the list is empty or the request fails. getEventTicketList runs once per view creation and,
 * on a non-empty result, stores the list and builds a fresh adapter through setupRecycler. Pulling
 * to refresh only rebuilds the adapter over the list already stored, without a new request.
 * Tapping a row copies that event's fields into eventsModelSaver, stores it on the activity as
 * eventsModel, and asks the activity to show page 2, the event detail screen.
 */
package com.eltelor.prabhupay.eventticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.EventTicketRepo;
import com.eltelor.prabhupay.eventticket.models.EventTicketList;
import com.eltelor.prabhupay.eventticket.models.Events;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.customviews.AnimButton;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends Fragment {

    Context context;
    RecyclerView recyclerView;
    EventTicketListRecyclerAdapter adapter;
    EventTicketingActivity parentActivity;
    /**
     * Starts empty and is replaced, not filled, by the fetched list; each adapter keeps a
     * reference to the list it was built with.
     */
    List<Events> eventsList;
    SwipeRefreshLayout refreshLayout;
    ConstraintLayout noEvent;
    AnimButton noeventbtnback;

    /**
     * One shared instance, overwritten on every row tap and then handed to the activity.
     */
    Events eventsModelSaver = new Events();
    EventTicketList eventTicketModelSaver = new EventTicketList();
    /**
     * Kept so onDestroyView can dispose the request and stop callbacks from touching views that no
     * longer exist.
     */
    private DisposableObserver<List<Events>> eventsObserver;

    public static EventListFragment newInstance() {
        return new EventListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventlist, null);

        recyclerView = view.findViewById(R.id.eventlist_recycler);
        refreshLayout = view.findViewById(R.id.event_swipe);
        noEvent = view.findViewById(R.id.no_event);
        noeventbtnback = view.findViewById(R.id.no_event_back_btn);

        noeventbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the landing screen and finishes this activity, leaving the ticketing
                // flow.
                Intent intent = new Intent(getContext(), LandingActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // The spinner stops in setupRecycler; on an empty or failed result the whole refresh
        // layout is hidden instead.
        refreshLayout.setRefreshing(true);
        parentActivity = (EventTicketingActivity) getActivity();
        eventsList = new ArrayList<>();
        getEventTicketList();

        // Refreshing re-creates the adapter over eventsList as it stands; it does not fetch again.
        refreshLayout.setOnRefreshListener(this::setupRecycler);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (eventsObserver != null) {
            eventsObserver.dispose();
        }
        super.onDestroyView();
    }

    private void setupRecycler() {
        // Each call sets a new layout manager and adapter, so the list is redrawn from position
        // zero.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EventTicketListRecyclerAdapter(context, eventsList);
        refreshLayout.setRefreshing(false);
        recyclerView.setAdapter(adapter);
    }

    private void getEventTicketList() {

        // subscribeWith returns the observer passed in, which is what makes it available for
        // disposal.
        eventsObserver = EventTicketRepo.getEvents(getContext()).subscribeWith(new DisposableObserver<List<Events>>() {
            @Override
            public void onNext(List<Events> objects) {
                int objSize = objects.size();
                // An empty result shows the no-events panel in place of the list.
                if (objSize == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noEvent.setVisibility(View.VISIBLE);
                } else {
                    noEvent.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    eventsList = objects;
                    setupRecycler();
                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the same panel as an empty list, with no error message.
                refreshLayout.setVisibility(View.GONE);
                noEvent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void updateTicketList(List<Events> list) {
        eventsList.clear();
        eventsList = list;
    }

    /**
     * An inner class, so row clicks can reach the fragment's eventsModelSaver and parentActivity.
     */
    public class EventTicketListRecyclerAdapter extends RecyclerView.Adapter<EventTicketListRecyclerAdapter.ViewHolder> {

        List<Events> eventsList;
        Context context;

        public EventTicketListRecyclerAdapter(Context context, List<Events> eventsList) {
            this.context = context;
            this.eventsList = eventsList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sub_event_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // Only the first date is bound; an event with no dates shows blank date and time.
            Events events = eventsList.get(position);
            List<Events.Dates> dates = eventsList.get(position).dates;
            holder.eventTitle.setText(events.eventName);
            Glide.with(context).load(events.banner).into(holder.eventImage);
            holder.eventLocation.setText(events.location);
            holder.price.setText(events.ticketPriceRange);
            if (!dates.isEmpty()) {
                holder.eventDate.setText(dates.get(0).date);
                holder.eventTime.setText(dates.get(0).timeFrom);
            } else {
                holder.eventDate.setText("");
                holder.eventTime.setText("");
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the fields the detail screen uses are copied into the shared model.
                    eventsModelSaver.eventName = events.eventName;
                    eventsModelSaver.banner = events.banner;
                    eventsModelSaver.location = events.location;
                    eventsModelSaver.eventId = events.eventId;
                    eventsModelSaver.eventType = events.eventType;
                    eventsModelSaver.eventTypeId = events.eventTypeId;
                    // The same list object as the event's dates, not a copy.
                    eventsModelSaver.dates = dates;
                    eventsModelSaver.ticketPriceRange = events.ticketPriceRange;
                    eventsModelSaver.termsAndCondition = events.termsAndCondition;
                    eventsModelSaver.description = events.description;

                    parentActivity.eventsModel = eventsModelSaver;

                    ((EventTicketingActivity) getActivity()).swapFragment(2);
                }
            });
        }


        @Override
        public int getItemCount() {
            return eventsList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView eventTitle, eventLocation, price, eventTime, eventDate;
            ImageView eventImage;
            ConstraintLayout layout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                eventTitle = itemView.findViewById(R.id.event_title);
                eventLocation = itemView.findViewById(R.id.event_location);
                eventImage = itemView.findViewById(R.id.event_image);
                price = itemView.findViewById(R.id.event_price);
                eventTime = itemView.findViewById(R.id.endTime);
                eventDate = itemView.findViewById(R.id.event_date);
                layout = itemView.findViewById(R.id.event_constraint);
            }
        }
    }
}

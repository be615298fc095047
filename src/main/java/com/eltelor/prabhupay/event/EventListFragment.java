/*
 * Shows a swipe-to-refresh list of events fetched from EventRepo, keeping only entries whose
 * eventType is "Event". onViewCreated builds the adapter over an empty list and starts the first
 * fetch, and each pull-to-refresh repeats it. A non-empty result is filtered and handed to the
 * adapter. An empty result hides the list and shows the no-event panel with its back button.
 * Tapping a row stores the chosen IEvent on the host EventActivity and asks it to swap fragments,
 * while the row's voting button opens VoteActivity. Every fetch goes into one CompositeDisposable,
 * which is cleared when the view is destroyed.
 */
package com.eltelor.prabhupay.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.EventRepo;
import com.eltelor.prabhupay.event.models.IEvent;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.voice.VoteActivity;
import com.eltelor.utils.callbacks.IndexCallback;
import com.eltelor.utils.customviews.AnimButton;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends Fragment {
    private static final String TAG = "EventListFragment";
    AnimButton noeventbtnback;
    /**
     * Current rows. After each update the fragment and the adapter hold the same list object, so
     * an adapter position indexes the displayed event here.
     */
    List<IEvent> eventList;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    EventListRecyclerAdapter adapter;
    ConstraintLayout noEvent;
    /**
     * Host context captured in onAttach. It is used for the adapter, Glide and toasts, and is cast
     * to EventActivity on row taps.
     */
    Context context;
    /**
     * Holds each fetch subscription so onDestroyView can drop them before their callbacks touch
     * views that no longer exist.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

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
        View view = inflater.inflate(R.layout.fragment_eventlist,null);
        recyclerView = view.findViewById(R.id.eventlist_recycler);
        refreshLayout = view.findViewById(R.id.event_swipe);
        noEvent = view.findViewById(R.id.no_event);
        noeventbtnback = view.findViewById(R.id.no_event_back_btn);

        // Leaving the empty state starts LandingActivity and finishes the host activity, so
        // pressing back does not return to this screen.
        noeventbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventListFragment.this.getContext(), LandingActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row taps require the host to be an EventActivity. The tapped index is resolved against
        // this fragment's eventList, which updateEventList keeps identical to the adapter's list.
        adapter = new EventListRecyclerAdapter(context, eventList, i -> {
            ((EventActivity) context).eventModel = eventList.get(i);
            ((EventActivity) context).swapFragment(2);
        });
        recyclerView.setAdapter(adapter);
        // The first load runs only after the adapter is attached, so updateEventList always has an
        // adapter to notify.
        getEventListData();
        refreshLayout.setOnRefreshListener(() -> getEventListData());
    }

    private void getEventListData() {
        // The spinner is switched on for every load, including the first one. It is switched off
        // only in onError or onComplete.
        refreshLayout.setRefreshing(true);
        disposables.add(EventRepo.getEvents(getContext())
                .subscribeWith(new DisposableObserver<List<IEvent>>() {
                    @Override
                    public void onNext(@NonNull List<IEvent> iEvents) {
                        // An empty response swaps the list for the no-event panel and leaves the
                        // rows shown so far untouched.
                        if (iEvents.size() == 0){
                            refreshLayout.setVisibility(View.GONE);
                            noEvent.setVisibility(View.VISIBLE);
                        }else{
                            noEvent.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            // Only exact, case-sensitive matches on "Event" are kept; for example,
                            // types Event, Banner, Event give two rows. A non-empty response with
                            // no matches still shows the list, now empty, and keeps the no-event
                            // panel hidden.
                            List<IEvent> filteredList = new ArrayList<>();
                            for (IEvent event : iEvents) {
                                if (event.eventType.equals(IEvent.EVENT))
                                    filteredList.add(event);
                            }
                            updateEventList(filteredList);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        // Errors only report their message. The panels and the rows shown so far
                        // stay as they were.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }
                }));

    }

    @Override
    public void onDestroyView() {
        // clear() disposes pending fetches but, unlike dispose(), lets the same container take new
        // subscriptions if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    private void updateEventList(List<IEvent> eventList) {
        // The field and the adapter are pointed at the same new list, which keeps row-tap lookups
        // in step with what is displayed.
        this.eventList = eventList;
        this.adapter.updateData(eventList);
    }

    /**
     * Binds each IEvent to a sub_event_list_item row and reports row taps as positions through the
     * IndexCallback.
     */
    public class EventListRecyclerAdapter extends RecyclerView.Adapter<EventListRecyclerAdapter.ViewHolder> {
        List<IEvent> eventList;
        Context context;
        IndexCallback callback;

        public EventListRecyclerAdapter(Context context, List<IEvent> eventList, IndexCallback callback) {
            this.context = context;
            this.eventList = eventList;
            this.callback = callback;
        }

        @NonNull
        @Override
        public EventListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_event_list_item, parent, false);
            return new EventListRecyclerAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EventListRecyclerAdapter.ViewHolder holder, final int position) {
            IEvent event = eventList.get(position);
            holder.eventTitle.setText(event.title);
            Glide.with(context).load(event.eventBanner).into(holder.eventImage);
            // The row opens the event (buyTicket is never looked up, so it stays null).
            holder.layout.setOnClickListener((view) -> callback.call(position));

            // Voting opens VoteActivity with no extras, so that screen is not told which row was
            // pressed.
            holder.voting.setOnClickListener((view) -> {
                Intent intent = new Intent(EventListFragment.this.getContext(), VoteActivity.class);
                startActivity(intent);
            });
            // Only the background colour depends on isActive: the available colour when true, the
            // sold-out colour when false.
            if (event.isActive){
                holder.availability.setText("Coming Soon");
                holder.availability.setBackgroundColor(context.getResources().getColor(R.color.colorEventAvailable));
            }else {
                holder.availability.setText("Coming Soon");
                holder.availability.setBackgroundColor(context.getResources().getColor(R.color.colorEventSoldOut));
            }

        }

        @Override
        public int getItemCount() {
            return eventList.size();
        }


        /**
         * Empties the list held so far, then adopts the caller's list and redraws every row.
         * Because updateEventList has already moved the fragment's field to the new list, the
         * emptied list is no longer referenced by either side.
         */
        public void updateData(List<IEvent> eventList){
            this.eventList.clear();
            this.eventList = eventList;
            notifyDataSetChanged();
        }
        /**
         * Looks up the row views once per inflated row, so onBindViewHolder only assigns values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView eventTitle;
            TextView eventLocation;
            ImageView eventImage;
            TextView price;
            TextView eventTime;
            TextView eventDate;
            ConstraintLayout layout;
            TextView availability;
            Button voting;
            Button buyTicket;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                eventTitle = itemView.findViewById(R.id.event_title);
                eventLocation = itemView.findViewById(R.id.event_location);
                eventImage = itemView.findViewById(R.id.event_image);
                price = itemView.findViewById(R.id.event_price);
                eventTime = itemView.findViewById(R.id.endTime);
                eventDate = itemView.findViewById(R.id.event_date);
                layout = itemView.findViewById(R.id.event_constraint);
                availability = itemView.findViewById(R.id.event_availability);
                voting = itemView.findViewById(R.id.eventVoting);
            }
        }
    }





}

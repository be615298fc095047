/*
 * Builds the sub-event list for the event selected in the activity-scoped DEventViewModel and runs
 * per-row countdowns. onCreateView calls getSubEventList(null), which reads the selected event's
 * subEvents, toggles the empty placeholder and installs a new adapter. For prediction rows,
 * binding calls handleCountdown, which compares the parsed start and end with now and asks
 * startTimer for a one-second CountDownTimer. Each timer is tracked in the static countDownTimer
 * (latest only), in rowTimers (all) and as a tag on its TextView. onPause and onStop cancel the
 * latest timer, while onDestroy cancels them all.
 */
package com.eltelor.products.fragments.dynamicevent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.EventDetailsActivity;
import com.eltelor.utils.Converter;
import com.eltelor.utils.DateFormatterUtils;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.UIFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the sub-events of the selected event. For the "Prediction" genre, each row shows a
 * countdown, or once closed its end time, in place of its date and venue.
 */
public class FragmentDSubEventSelector extends CoordinatedFragment implements ProgressTrigger {

    public static final String TAG = "FragmentDSubEventSelect";
    private Context context;
    private DEventViewModel eventViewModel;
    /**
     * Kept in a field so the lambda can remove itself after its first call.
     */
    private Observer newEventObserver;
    EventSubListsAdapter adapter;

    /* View injections */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConstraintLayout noSubevents;
    /**
     * Static, so it is shared by every instance. It always refers to the most recently started row
     * timer; earlier ones remain reachable only through rowTimers and the view tags.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Collects every timer started by startTimer, so onDestroy can cancel all of them, not just
     * the latest.
     */
    private final List<CountDownTimer> rowTimers = new ArrayList<>();

    public static FragmentDSubEventSelector newInstance() {
        return new FragmentDSubEventSelector();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_dy_sub_event_list, container, false);
        // Shared with FragmentDEvents, which stores the selected index before navigating here, so
        // getSelectedEvent returns the event chosen on that list.
        eventViewModel = ViewModelProviders.of(((UIFragmentActivity) context)).get(DEventViewModel.class);

        /* View injections */
        recyclerView = view.findViewById(R.id.recycler);
        // The layout manager is set once here; getSubEventList only swaps adapters.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        noSubevents = view.findViewById(R.id.no_sub_event);

        // Null means "use the selected event's own sub-events", which is also the only path that
        // updates the empty placeholder.
        getSubEventList(null);
        /* Return the view */
        return view;
    }

    /**
     * Refetches all events and rebuilds the list from the fresh copy of the currently selected
     * event. The event is captured before the request, so the lookup by eventId targets the event
     * selected at call time. The observer is one-shot: it removes itself after the first emission.
     */
    private void getNewSubEventList() {
        setBusy("new event", true);
        DEvent event = eventViewModel.getSelectedEvent();
        newEventObserver = newEventListObj -> {
            getSubEventList(eventViewModel.getSubEventFrom(event.eventId));
            Log.d(TAG, "getNewSubEventList: removing newEventObserver (if you see this line multiple times there is a bug)");
            eventViewModel.getEvents().removeObserver(newEventObserver);
        };
        // Observing with the activity as lifecycle owner keeps the observer registered beyond this
        // fragment's view until it fires.
        eventViewModel.getEvents().observe(((UIFragmentActivity) context), newEventObserver);
        eventViewModel.requestDEvents((UIFragmentActivity) context, true, () -> setBusy("new event", false), "");
    }

    /**
     * When a list is passed in, the placeholder is left as it was; Arrays.asList wraps the array
     * as a fixed-size list.
     */
    private void getSubEventList(DEvent.DSubEvent[] list) {
        if (list == null) {
            list = eventViewModel.getSelectedEvent().subEvents;
            if (list.length == 0) {
                noSubevents.setVisibility(View.VISIBLE);
            } else {
                noSubevents.setVisibility(View.GONE);
            }
        }
        adapter = new EventSubListsAdapter(getActivity(), Arrays.asList(list));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setBusy(String requestCode, boolean shouldShow) {
        // The request code is ignored; any busy request maps to the refresh spinner.
        swipeRefreshLayout.setRefreshing(shouldShow);
    }

    @Override
    public void onPause() {
        super.onPause();

        // stopTimer cancels and clears only the latest static timer. Timers of other rows keep
        // ticking until onDestroy or until their TextView is rebound.
        if (adapter != null) {
            adapter.stopTimer();
            Log.e(TAG, "onPause: adapter stopped");
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every row timer so none keeps updating views after the fragment is gone.
        for (CountDownTimer rowTimer : rowTimers) {
            rowTimer.cancel();
        }
        rowTimers.clear();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment cancels only the latest timer, as onPause does.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public String getTitle() {
        return "Event Details";
    }

    /**
     * Binds one sub-event per row. For prediction events it hides the date and venue and drives a
     * countdown in their place.
     */
    public class EventSubListsAdapter extends RecyclerView.Adapter<EventSubListsAdapter.ViewHolder> {


        Context context;
        List<DEvent.DSubEvent> subEventList;

        EventSubListsAdapter(Context context, List<DEvent.DSubEvent> subEventList) {
            this.context = context;
            this.subEventList = subEventList;
        }

        @Override
        public EventSubListsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sub_event_list_item, parent, false);
            // Return a new holder instance
            EventSubListsAdapter.ViewHolder viewHolder = new EventSubListsAdapter.ViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(EventSubListsAdapter.ViewHolder holder, int position) {

            Glide.with(context).load(subEventList.get(position).bannerImg).into(holder.eventImage);

            holder.eventTitle.setText(subEventList.get(position).name);
            // Non-prediction rows show the date range and venue name.
            holder.eventDate.setText(DateFormatterUtils.setDateFormat(subEventList.get(position).startDate, subEventList.get(position).endDate));
            holder.eventLocation.setText(subEventList.get(position).venues.name);

            // The click stops the latest timer, then passes the sub-event as a Serializable under
            // "obj", together with the parent index, the current path prefix and the sub-event's
            // position.
            holder.layout.setOnClickListener(x -> {
                Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                Bundle bundle = new Bundle();
                stopTimer();
                bundle.putSerializable("obj", subEventList.get(position));
                bundle.putInt("INTENT_EVENT_INDEX", eventViewModel.selectedEventIndex().getValue());
                Log.e(TAG, "FRAGEMTDSUB: " + EventServiceActivity.pathPrefix);
                bundle.putString("PATH_PREFIX", EventServiceActivity.pathPrefix);
                bundle.putString("type", "subEvent");
                bundle.putInt("INTENT_SUB_EVENT_INDEX", position);
                intent.putExtras(bundle);
                startActivity(intent);

            });
            // The genre comes from the parent event, so every row of one adapter takes the same
            // branch. The width of 350 is in pixels, as setMaxWidth takes.
            if (eventViewModel.getSelectedEvent().genre.equals("Prediction")) {
                holder.eventTitle.setMaxWidth(350);
                holder.predictionTime.setVisibility(View.VISIBLE);
                holder.eventDate.setVisibility(View.GONE);
                holder.eventLocation.setVisibility(View.GONE);

                // A parse failure or a missing date is only logged; the prediction view then keeps
                // whatever text it already had.
                try {
                    handleCountdown(subEventList.get(position).startDate, subEventList.get(position).endDate, holder.predictionTime);
                } catch (Exception ex) {
                    Log.e(TAG, "onBindViewHolder: " + ex.getMessage());

                }

            }



        }

        /**
         * Parses start and end as 12-hour times with an AM/PM marker at a fixed GMT+5:45 offset,
         * converts them with TimeUtils, then compares them with TimeUtils' current time. Example:
         * if the converted start is 30 minutes after now, the row counts down "Prediction opens in
         * " over 30 minutes. Now equal to the start falls into the running branch, since neither
         * strict comparison holds.
         */
        private void handleCountdown(String from, String to, TextView predTextView) throws ParseException, NullPointerException {

            final String ISO_FORMAT = "yyyy-MM-dd hh:mm aa";
            SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_FORMAT, Locale.ENGLISH);
            TimeZone tz = TimeZone.getTimeZone("GMT+5:45");
            dateFormat.setTimeZone(tz);

            long from2 = dateFormat.parse(from).getTime();
            long to2 = dateFormat.parse(to).getTime();

            final long fromInNepal = TimeUtils.toNepaliTimestamp(from2);
            final long toInNepal = TimeUtils.toNepaliTimestamp(to2);
            final long now = TimeUtils.getLocalToNepalTimeZone();

            new DebugMode().print("from is 1 " + fromInNepal);
            new DebugMode().print("to is 1 " + toInNepal);
            new DebugMode().print("now " + now);


            // Before opening, count down to the start; after closing, show the end time; otherwise
            // count down to the close.
            if (now < fromInNepal) {
                startTimer(now, fromInNepal, predTextView, "Prediction opens in ");
                new DebugMode().print("Before starting " + (fromInNepal - now));
            } else if (now > toInNepal) {
                new DebugMode().print("Finished " + (now - toInNepal));
                // After close, the row shows the end time, e.g. "Prediction ended at 2026-01-01
                // 11:00 AM". The zero-length timer only stops a countdown the recycled row still runs.
                startTimer(now, now, predTextView, "Prediction ended at ");
                predTextView.setText("Prediction ended at " + to);
            } else {
                new DebugMode().print("Running is " + (toInNepal - now));
                startTimer(now, toInNepal, predTextView, "Prediction closes in ");

            }
        }

        /**
         * Gives each TextView at most one live countdown. A timer already stored in the view's
         * tag, for example from a recycled row, is cancelled and dropped from rowTimers before the
         * new one starts. The new timer runs for to minus from milliseconds and ticks every 1000
         * ms.
         */
        private void startTimer(long from, long to, TextView predTextView, String info) {
            // R.id.predictionTime is used as the tag key, so the tag cannot clash with other tags
            // set on the same view.
            Object previous = predTextView.getTag(R.id.predictionTime);
            if (previous instanceof CountDownTimer) {
                ((CountDownTimer) previous).cancel();
                rowTimers.remove(previous);
            }
            countDownTimer = new CountDownTimer((to - from), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    String countdownText = Converter.beautifyLongTimePrediction(millisUntilFinished);
                    SpannableString span = new SpannableString(countdownText);
                    timers = String.valueOf(span);
                    timers = info + timers;
                    predTextView.setText(timers);
                }

                @Override
                public void onFinish() {

                }
            }.start();
            // Stored in the tag, in the static field and in rowTimers, so each of the three cancel
            // paths can find it.
            predTextView.setTag(R.id.predictionTime, countDownTimer);
            rowTimers.add(countDownTimer);
        }

        /**
         * Affects only the latest timer. The tags of other rows may still hold it, and cancelling
         * it again later has no further effect.
         */
        public void stopTimer() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                Log.e(TAG, "stopTimer: " + countDownTimer);
                countDownTimer = null;
                Log.e(TAG, "stopTimer: " + countDownTimer);

            }
        }

        @Override
        public int getItemCount() {
            return subEventList.size();
        }

        /**
         * Holds the row's views. Binding here sets only the title, date, location, image,
         * prediction text and click target.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView eventTitle;
            TextView eventLocation;
            ImageView eventImage;
            TextView price;
            TextView eventTime;
            TextView predictionTime;
            TextView eventDate;
            ConstraintLayout layout;

            public ViewHolder(View itemView) {
                super(itemView);

                eventTitle = (TextView) itemView.findViewById(R.id.event_title);
                eventLocation = (TextView) itemView.findViewById(R.id.event_location);
                eventImage = (ImageView) itemView.findViewById(R.id.event_image_curved);
                price = (TextView) itemView.findViewById(R.id.event_price);
                eventTime = (TextView) itemView.findViewById(R.id.endTime);
                eventDate = itemView.findViewById(R.id.event_date);
                layout = itemView.findViewById(R.id.event_constraint);
                predictionTime = itemView.findViewById(R.id.predictionTime);

            }
        }
    }

    /**
     * Scratch text for onTick, shared by all timers. Each tick overwrites it and then uses it at
     * once.
     */
    String timers = "";

}

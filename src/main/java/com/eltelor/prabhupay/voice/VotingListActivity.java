/*
 * Shows the voting programs fetched through VotingRepo in a pull-to-refresh RecyclerView, with a
 * fallback panel when the list is empty or the fetch fails. The activity and its inner adapter
 * share one JsonArray: fetch callbacks append into it and notify the adapter, and a refresh
 * replaces it in both places before fetching again. Each row shows a logo, name and description,
 * plus either a live countdown, a status text or nothing. Tapping a row opens VoteActivity with
 * the row converted to a VoteProgram. A programId passed in the launch extras makes the matching
 * row open VoteActivity as soon as it is bound, and this list then closes.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.history.HistoryVotingList;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.voice.model.VoteProgram;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.customviews.AnimButton;

import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class VotingListActivity extends AppCompatActivity {

    //PROGRAM STATUS
    public static final String PROGRAM_STATUS_INACTIVE = "In Active";

    //INTENT KEYS
    public static String VOTING_PROGRAM = "VOTINGPROGRAM";

    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter. Fetch results are appended here, so it must stay the
     * same object as the adapter's votingList.
     */
    JsonArray data = new JsonArray();
    /**
     * Last array read from a fetch response, before it is appended to data.
     */
    JsonArray votingEventList = new JsonArray();
    VotingListAdapter votingListAdapter;
    AnimButton noeventbtnback;
    ConstraintLayout noEvent;
    /**
     * Parsed launch parameters, static so the inner adapter can read them while binding rows; an
     * empty object when the extra can't be read as a JSON object.
     */
    public static JsonObject bannerData = new JsonObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting_list);
        refreshLayout = findViewById(R.id.voting_swipe);
        recyclerView = findViewById(R.id.votinglist_recycler);
        noEvent = findViewById(R.id.no_voting_event);
        toolbar = findViewById(R.id.voting_list_toolbar);
        noeventbtnback = findViewById(R.id.no_voting_event_back_btn);

        setUpToolbar();


        // The back button on the empty-state panel starts LandingActivity and finishes this
        // screen.
        noeventbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VotingListActivity.this, LandingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The adapter is built around this exact array, so later appends to data show up after
        // notifyDataSetChanged.
        data = new JsonArray();
        votingListAdapter = new VotingListAdapter(this, data);
        recyclerView.setAdapter(votingListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts the first fetch; the spinner stays on until onComplete or onError.
        getVotingList();

        try {
            // intent params
            Intent intent = getIntent();
            // Reads the INTENT_PARAMS string extra as JSON. Any exception while parsing it or
            // converting it to an object (for example, JSON that is an array) leaves bannerData as
            // an empty object, which the adapter treats as having no programId.
            String params = intent.getStringExtra("INTENT_PARAMS");
            JsonElement element = new JsonParser().parse(params);

            bannerData = element.getAsJsonObject();

        } catch (Exception ex) {
            bannerData = new JsonObject();
        }
        // On pull, a new empty array is assigned to both data and the adapter before fetching.
        // Results are appended with addAll, so without the reset a refresh would list every
        // program twice. Replacing only one of the two references would leave the adapter showing
        // the stale list.
        refreshLayout.setOnRefreshListener(() -> {
            data = new JsonArray();
            votingListAdapter.votingList = data;
            votingListAdapter.notifyDataSetChanged();
            getVotingList();
        });
    }

    /**
     * Uses the toolbar as the action bar with the voting events title; the navigation arrow runs
     * onBackPressed.
     */
    private void setUpToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.voting_events));

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the list before the activity is torn down.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_voting, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the history item is handled here; every item still goes on to the superclass.
        if (id == R.id.voting_history) {
            startActivity(new Intent(this, HistoryVotingList.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches from VotingRepo.getProgram and appends the response's Programs array to data. The
     * empty-state panel is decided from the total size of data after the append, not from the
     * response alone. onError shows the empty-state panel and stops the spinner even if earlier
     * rows are still listed; onComplete only stops the spinner.
     */
    private void getVotingList() {
        refreshLayout.setRefreshing(true);

        VotingRepo.getProgram(this)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject json) {

                        votingEventList = json.getAsJsonArray("Programs");
                        Log.e("VotingListActivity", "onNext: " + votingEventList);
                        data.addAll(votingEventList);

                        if (data.size() == 0) {
                            noEvent.setVisibility(View.VISIBLE);
                        } else {
                            noEvent.setVisibility(View.GONE);

                        }
                        votingListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        noEvent.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);

                    }
                });

    }

    /**
     * Same flow as getVotingList, but it calls VotingRepo.getProgramStage, reads the response's
     * data array and also logs the whole response. It appends to the same shared list.
     */
    private void getVotingListStage() {
        refreshLayout.setRefreshing(true);

        VotingRepo.getProgramStage(this)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject json) {

                        votingEventList = json.getAsJsonArray("data");
                        Log.e("VotingListActivity", "onNext: " + json);
                        Log.e("VotingListActivity", "onNext: " + votingEventList);
                        data.addAll(votingEventList);

                        if (data.size() == 0) {
                            noEvent.setVisibility(View.VISIBLE);
                        } else {
                            noEvent.setVisibility(View.GONE);

                        }
                        votingListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        noEvent.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);

                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);

                    }
                });

    }


    /**
     * Binds the shared JsonArray of program objects to rows. Fields are read by key with
     * JsonUtils.safeString, so a missing field becomes an empty string. Each row may own one
     * CountDownTimer, held in its ViewHolder.
     */
    public class VotingListAdapter extends RecyclerView.Adapter<VotingListAdapter.ViewHolder> {

        Context context;
        /**
         * Same object as the activity's data field; replace both together.
         */
        JsonArray votingList;

        public VotingListAdapter(Context context, JsonArray votingList) {
            this.context = context;
            this.votingList = votingList;
        }

        @NonNull
        @Override
        public VotingListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.available_voting_list_layout, parent, false);
            return new ViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            // The date view is hidden on every bind; only votingAvailableDate carries time or
            // status text.
            holder.votingDate.setVisibility(View.GONE);
            // Cancels any timer left from the row this holder showed before, so two timers never
            // write to the same label after a holder is reused.
            onViewRecycled(holder);
            // Like the other fields, LogoImg is read with JsonUtils.safeString. A row with no
            // LogoImg loads an empty path.
            Glide.with(context).load(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("LogoImg"), "")).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.votingImage);
            holder.votingTitle.setText(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("Name"), ""));
            holder.votingDescription.setText(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("Description"), ""));


            // Row state is chosen in this order. If VotingFrom and VotingTo are both non-empty,
            // the row gets a countdown or a closed message, with a 57/40 width split. Otherwise, a
            // VotingStatus equal to PROGRAM_STATUS_INACTIVE hides the label and gives the title
            // 92% of the screen. Any other status, including an empty one, is shown as the label
            // text.
            if (!(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("VotingFrom"), "").isEmpty()) &&
                    !(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("VotingTo"), "").isEmpty())) {

                checkTime(votingList.get(position).getAsJsonObject().get("VotingFrom").getAsString(),
                        votingList.get(position).getAsJsonObject().get("VotingTo").getAsString(),
                        holder);
                setWidth(holder, true);
            } else if (JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("VotingStatus"), "").equals(PROGRAM_STATUS_INACTIVE)) {
                holder.votingAvailableDate.setVisibility(View.GONE);
                setWidth(holder, false);
            } else {
                holder.votingAvailableDate.setVisibility(View.VISIBLE);
                holder.votingAvailableDate.setText(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("VotingStatus"), ""));
                setWidth(holder, true);
            }

            JsonObject votingObject = new JsonObject();
            votingObject.addProperty("LogoImg", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("logoImg"), ""));
            votingObject.addProperty("Name", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("name"), ""));
            votingObject.addProperty("Description", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("description"), ""));
            votingObject.addProperty("VotingFrom", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("votingFrom"), ""));
            votingObject.addProperty("VotingTo", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("votingTo"), ""));
            votingObject.addProperty("VotingStatus", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("votingStatus"), ""));
            votingObject.addProperty("ProgramId", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("programId"), ""));
            votingObject.addProperty("Season", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("season"), ""));
            votingObject.addProperty("FreeVoteType", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("freeVoteType"), ""));
            votingObject.addProperty("FreeVoteLimit", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("freeVoteLimit"), ""));

            // Tapping a row converts that row's JSON with Gson into a VoteProgram and passes it as
            // a Parcelable under VOTING_PROGRAM; this activity stays open underneath.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, VoteActivity.class);

                    VoteProgram program = JsonUtils.gson.fromJson(votingList.get(position).getAsJsonObject(), VoteProgram.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(VOTING_PROGRAM, program);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // When the launch parameters carry a non-empty programId, binding the row whose
            // ProgramId equals it starts VoteActivity with that row's program and finishes this
            // list. Because this runs at bind time, it fires only when the matching row actually
            // gets bound.
            if (!bannerData.isJsonNull()) {

                String programID = JsonUtils.safeString(bannerData.get("programId"), "");
                if (!programID.isEmpty()) {
                    JsonObject programObject = new JsonObject();
                    programObject.addProperty("LogoImg", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("logoImg"), ""));
                    programObject.addProperty("Name", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("name"), ""));
                    programObject.addProperty("Description", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("description"), ""));
                    programObject.addProperty("VotingFrom", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("votingFrom"), ""));
                    programObject.addProperty("VotingTo", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("votingTo"), ""));
                    programObject.addProperty("VotingStatus", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("votingStatus"), ""));
                    programObject.addProperty("ProgramId", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("programId"), ""));
                    programObject.addProperty("Season", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("season"), ""));
                    programObject.addProperty("FreeVoteType", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("freeVoteType"), ""));
                    programObject.addProperty("FreeVoteLimit", JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("freeVoteLimit"), ""));

                    if (programID.equals(JsonUtils.safeString(votingList.get(position).getAsJsonObject().get("ProgramId"), ""))) {
                        Intent intent = new Intent(context, VoteActivity.class);

                        VoteProgram program = JsonUtils.gson.fromJson(votingList.get(position).getAsJsonObject(), VoteProgram.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(VOTING_PROGRAM, program);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();

                    }
                }
            }


        }

        /**
         * Sizes the title and status label as fractions of the display width in pixels. On a 1080
         * px wide screen with times available, the title gets (int)(0.57*1080)=615 px and the
         * label (int)(0.4*1080)=432 px. Without times, the title gets (int)(0.92*1080)=993 px and
         * the label keeps whatever width it had.
         */
        private void setWidth(ViewHolder holder, boolean isTimeAvailable) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowmanager.getDefaultDisplay();

            defaultDisplay.getMetrics(metrics);
            int width = metrics.widthPixels;

            if (isTimeAvailable) {
                holder.votingTitle.setWidth((int) (0.57 * width));
                holder.votingAvailableDate.setWidth((int) (0.4 * width));
            } else {
                holder.votingTitle.setWidth((int) (0.92 * width));
            }
        }

        /**
         * Parses both times as yyyy-MM-dd HH:mm in a fixed GMT+5:45 zone and passes them through
         * TimeUtils.toNepaliTimestamp. It then compares them with
         * TimeUtils.getLocalToNepalTimeZone. Before the start it counts down to the start; after
         * the end it shows a fixed message; otherwise it counts down to the end.
         */
        private void checkTime(@NonNull String votingFrom, @NonNull String votingTo, ViewHolder holder) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));


            // A time that fails to parse stays 0. A bad VotingTo, once the start has passed, makes
            // the row read Voting is not available. A bad VotingFrom alone falls through to the
            // closing countdown.
            long fromTime = 0, toTime = 0;
            try {
                fromTime = TimeUtils.toNepaliTimestamp(simpleDateFormat.parse(votingFrom).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                toTime = TimeUtils.toNepaliTimestamp(simpleDateFormat.parse(votingTo).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long currentTime = TimeUtils.getLocalToNepalTimeZone();

            if (currentTime < fromTime) {
                //show start time
                showTime(currentTime, fromTime, holder, "Voting Starts in");

            } else if (currentTime > toTime) {
                //show msg
                holder.votingAvailableDate.setVisibility(View.VISIBLE);
                holder.votingAvailableDate.setText("Voting is not available");

            } else {
                //show timer and remaining time
                showTime(currentTime, toTime, holder, "Voting closes in");
            }

        }

        /**
         * Counts down from to minus now, ticking each second and showing only the largest non-zero
         * unit. For 90,061,000 ms left it shows msg 1 days; for 3,700,000 ms, 1 hours; for 125,000
         * ms, 2 mins; for 45,000 ms, 45 secs. onFinish leaves the last text in place. The timer is
         * stored on the holder so onViewRecycled can cancel it.
         */
        private void showTime(long now, long to, ViewHolder holder, String msg) {
            holder.votingAvailableDate.setVisibility(View.VISIBLE);
            CountDownTimer countDownTimer = new CountDownTimer(to - now, 1000) {
                @Override
                public void onTick(long l) {

                    long days = TimeUnit.MILLISECONDS.toDays(l);

                    if (days > 0) {
                        holder.votingAvailableDate.setText(msg + " " + days + " days");
                    } else {
                        long hours = TimeUnit.MILLISECONDS.toHours(l) % 24;

                        if (hours > 0) {
                            holder.votingAvailableDate.setText(msg + " " + hours + " hours");
                        } else {
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(l) % 60;

                            if (minutes > 0) {
                                holder.votingAvailableDate.setText(msg + " " + minutes + " mins");
                            } else {
                                long second = l / 1000 % 60;

                                holder.votingAvailableDate.setText(msg + " " + second + " secs");
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
            holder.countDownTimer = countDownTimer;
        }

        /**
         * Called by RecyclerView when a row is recycled and by onBindViewHolder itself; nulling
         * the field means a later bind starts with no timer.
         */
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                holder.countDownTimer = null;
            }
        }


        @Override
        public int getItemCount() {
            // Counts the shared array, so it reflects appends and the refresh reset once the
            // adapter is notified.
            return votingList.size();
        }

        /**
         * Holds a row's views and the timer, if any, that is updating votingAvailableDate.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView votingImage;
            TextView votingTitle, votingAvailableDate, votingDate, votingDescription;
            ConstraintLayout layout;
            /**
             * Set by showTime and cleared by onViewRecycled; null while the row shows no
             * countdown.
             */
            CountDownTimer countDownTimer;

            public ViewHolder(View itemView) {
                super(itemView);
                votingImage = itemView.findViewById(R.id.voting_event_image_curved);
                votingTitle = itemView.findViewById(R.id.voting_event_title);
                votingDescription = itemView.findViewById(R.id.voting_event_description);
                layout = itemView.findViewById(R.id.voting_event_constraint);
                votingDate = itemView.findViewById(R.id.voting_event_date);
                votingAvailableDate = itemView.findViewById(R.id.voting_event_adate);
            }
        }
    }
}

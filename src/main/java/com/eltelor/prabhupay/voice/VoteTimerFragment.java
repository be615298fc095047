/*
 * Shows a voting program's detail screen: banner, name and description, a countdown to the start
 * or close of voting, stage members, a preview of program videos and, when the program allows it,
 * a card for buying voting coupons. The program, the contestant list and data fetching come from
 * the host activity, which every cast of the stored context requires to be a VoteActivity.
 * onViewCreated binds views and starts the member and video loads, and onResume renders the
 * program through updateView, fetching it first if the host had none. updateView decides
 * visibility from VotingStatus, GenerateCoupon and the voting period, and handleCountdown starts a
 * timer whose finish refetches the program and renders again. A coupon purchase runs from the
 * button to PaymentWall, then a POST to Voting/VotingCouponGenerator, then
 * TransactionFinalActivity.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepoDynamic;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.adapter.MemberListAdapter;
import com.eltelor.prabhupay.voice.adapter.ProgramVideoAdapter;
import com.eltelor.prabhupay.voice.model.VoteProgram;
import com.eltelor.utils.Converter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class VoteTimerFragment extends Fragment {

    /**
     * Compared with program.VotingStatus when no voting period is set; the match is exact,
     * including the space and the letter case.
     */
    public static final String PROGRAM_STATUS_INACTIVE = "In Active";

    public static final String TAG = "VoteTimerFragment";
    /**
     * Static, so it holds the title from the most recent updateView, in the form "Name (Season)",
     * and is shared by every instance.
     */
    public static String toolbarTitle = "";

    /**
     * Counts down to the start or close of voting and is created by startTimer. onPause cancels it
     * and the next updateView creates a new one.
     */
    CountDownTimer countDownTimer;
    LinearLayout countDownLayout;
    /**
     * The view bound from R.id.view; it is shown only while voting is open and hidden in every
     * other state.
     */
    View emptyView;

    /**
     * Denomination picker; its selected item's Value is the payment amount, the "amount" in the
     * coupon request and the "Face Value" detail row.
     */
    private DropdownViews selectAmount;

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept for the whole lifetime of the fragment and cast to VoteActivity wherever host data
        // or navigation is needed.
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Horizontal preview of at most six program videos, filled by initRecycler.
     */
    RecyclerView programVideoRecycler;
    RecyclerView stageMemberRecyclerView;
    /**
     * Wraps the video preview and is hidden when the video list is empty.
     */
    LinearLayout programVideoLayout;
    /**
     * Separate from countDownTimer: it keeps the coupon button busy for up to 10 seconds while the
     * coupon request is running.
     */
    private CountDownTimer timer;

    /**
     * Takes no arguments; all program data is read from the host activity.
     */
    public static VoteTimerFragment newInstance() {
        return new VoteTimerFragment();
    }

    //UI
    private TextView name;
    private TextView description;
    private TextView countdownLabel;
    private TextView countdown;
    private ImageView banner;
    /**
     * Labelled with R.string.vote_now and shown only while voting is open.
     */
    private AnimButton showContestant;

    private AnimButton showStageMember;
    /**
     * Purchase button whose busy state is changed by the payment callbacks, the coupon timer, the
     * request callbacks and onStart.
     */
    private AnimButton getVotingCoupons;
    /**
     * Shown once denominations load, with the server's "note" as HTML; hidden if that load fails.
     */
    private CardView votingCouponNoteCard;
    private TextView votingCouponNote;


    //classes
    private VoteProgram program;
    private Context context;

    private Button watchEpisodes;
    /**
     * "View all" link that opens VoteVideoActivity.
     */
    private TextView watchAllProgramVideo;

    /**
     * Shown only when the program's GenerateCoupon field is the string "true".
     */
    private CardView votingCouponCardView;
    /**
     * Card that holds the countdown; shown after a valid voting period is parsed and hidden for an
     * inactive or closed program.
     */
    private CardView votingTimerCardView;

    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated has already bound the button by this point, so this clears any busy state
        // left over when the fragment becomes visible again.
        getVotingCoupons.setBusy(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks from writing to the view while paused; onResume builds a fresh countdown
        // through updateView.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The program is null when the host had not loaded it by onViewCreated; then the host
        // fetches it and rendering waits for the callback.
        if (program == null) {
            ((VoteActivity) context).getVoteProgramDetails(new BasicResponseCallback() {
                @Override
                public void onSuccess() {
                    // The callback has no argument, so the refreshed program is read from the
                    // host's field.
                    program = ((VoteActivity) context).program;
                    updateView(program);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(context, "Error getting program details.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Runs on every resume, so the countdown is rebuilt from the current time rather than
            // continued from where it was paused.
            updateView(program);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_voice_timer, container, false);
    }

    private CardView contestantCardView;
    private MemberListAdapter judgeAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null here; onResume fetches it in that case, so nothing below reads program
        // fields.
        program = ((VoteActivity) context).program;
        emptyView = view.findViewById(R.id.view);
        banner = view.findViewById(R.id.banner);
        name = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        showContestant = view.findViewById(R.id.show_contestants);
        showStageMember = view.findViewById(R.id.show_stage_member);
        countdownLabel = view.findViewById(R.id.countdown_label);
        countdown = view.findViewById(R.id.countdown);
        countDownLayout = view.findViewById(R.id.countdown_);
        watchEpisodes = view.findViewById(R.id.watch_episodes);
        programVideoRecycler = view.findViewById(R.id.recycler_view_program_videos);
        watchAllProgramVideo = view.findViewById(R.id.program_video_view_all);
        programVideoLayout = view.findViewById(R.id.program_videos_layout);
        contestantCardView = view.findViewById(R.id.contestant_card_view);
        stageMemberRecyclerView = view.findViewById(R.id.stage_member_recycler_view);
        votingTimerCardView = view.findViewById(R.id.countdown_cardview);

        votingCouponCardView = view.findViewById(R.id.votingcoupon_cardview);
        selectAmount = view.findViewById(R.id.denos);
        getVotingCoupons = view.findViewById(R.id.btn_recharge);
        votingCouponNoteCard = view.findViewById(R.id.votingcoupon_cardview_note);
        votingCouponNote = view.findViewById(R.id.text_note);
        // The contestant card depends only on the host's contestant list as it is at this moment;
        // nothing here refreshes it later.
        updateContestantCard();
        // Stage members and videos load independently of the program and of each other.
        requestProgramVideos();
        requestStageMember();

        // The card and the button both open the contestant list.
        contestantCardView.setOnClickListener(v-> showContestantList());
        showContestant.setOnClickListener(view1 -> showContestantList());
        showStageMember.setOnClickListener(view1 -> showStageMemberList());
        watchAllProgramVideo.setOnClickListener(v -> showEpisodeList());
        if(((VoteActivity) context).contestantList.isEmpty()){
            contestantCardView.setVisibility(View.GONE);
        }
    }

    private void updateContestantCard() {
        // Visible for one or more contestants, gone for an empty list.
        if(VoteActivity.contestantList.size() > 0){
            contestantCardView.setVisibility(View.VISIBLE);
        }else{
            contestantCardView.setVisibility(View.GONE);
        }
    }

    public  void setGetVotingCoupons() {
        // Installed only when updateView finds coupons enabled. A click with no denomination
        // chosen shows "Required" on the picker instead of starting payment.
        getVotingCoupons.setOnClickListener(v -> {
            if (selectAmount.isEmpty()) {
                selectAmount.setErrorText("Required");
            } else {
                handlePayment();
            }
        });
    }

    public  void handlePayment(){
        // Marks the button busy before the payment prompt appears. onSuccess marks it busy again
        // and moves on to coupon generation, and onComplete clears it.
        getVotingCoupons.setBusy(true);
        new PaymentWall.Builder(getContext())
                .setAmount(selectAmount.getSelectedItem().Value)
                .setDescription("Pay " + selectAmount.getSelectedItem().Value + " for Voting Voucher?")
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        getVotingCoupons.setBusy(true);
                        handleCoupons();
                    }

                    @Override
                    public void onComplete() {
                        getVotingCoupons.setBusy(false);
                    }
                });
    }



    public void showTimer() {
         // Runs for 10 seconds with 1-second ticks. Each tick puts the busy state back if
         // something cleared it, so the button stays busy until stopTimer or until the 10 seconds
         // pass. Any exception in a tick is only logged.
         timer=  new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if(!getVotingCoupons.isBusy()){
                        getVotingCoupons.setBusy(true);
                    }


                } catch (Exception e) {
                    Log.e(TAG, "onTick: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    public void stopTimer() {
        // Guards the case where showTimer never ran.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void handleCoupons() {
        // Started before the request is sent, so the button stays busy while the request is in
        // flight.
        showTimer();
        JsonObject data = new JsonObject();
        // Request body: the program id, the chosen amount, a quantity of 1, and blank product,
        // package and mobile fields.
        data.addProperty("programId", program.ProgramId);
        data.addProperty("amount", selectAmount.getSelectedItem().Value);
        data.addProperty("quantity", 1);
        data.addProperty("productId", "");
        data.addProperty("packageId", "");
        data.addProperty("packageName", "");
        data.addProperty("mobileNumber", "");
        CallRepoDynamic.sendRequestPost(requireContext(), "Voting/VotingCouponGenerator", data, true, true)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject response) {
                        // Every outcome (onNext, onError, onComplete) stops the busy timer first.
                        stopTimer();
                        DebugMode.log("VoteTimerFragment", "onNext: " + response);
                        // The "data" object is read before "success" is checked.
                        JsonObject rechargeDetails = response.get("data").getAsJsonObject();
                        Bundle intentBundle = new Bundle();
                        // If the fragment has been detached, nothing is launched; the timer has
                        // already been stopped.
                        if (getContext() == null) {
                            return;
                        }
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        if (response.get("success").getAsBoolean()) {
                            String transId = JsonUtils.safeString(response.get("transactionId"), "");
                            String message = JsonUtils.safeString(rechargeDetails.get("message"), "");
                            String votingCoupons = "";


                            // Each pass overwrites votingCoupons, so only the last coupon's code
                            // reaches the next screen. With three coupons it is the third; with an
                            // empty array it stays "".
                            JsonArray votingCouponArray = rechargeDetails.getAsJsonArray("votingCoupons");
                            for (JsonElement votingCoupon : votingCouponArray) {
                                votingCoupons = JsonUtils.safeString(votingCoupon.getAsJsonObject().get("votingCoupon"), "");
                            }

                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<String> values = new ArrayList<>();

                            // The id row is added only when an id is present, and labels and
                            // values are always added in pairs so they stay index-aligned. With id
                            // "T1": labels [Transaction Id, Processed By, Face Value] and values
                            // [T1, mobile number, amount]. Without it, both lists have two
                            // entries.
                            if (!transId.equals("")) {
                                labels.add("Transaction Id");
                                values.add(transId);
                            }

                            labels.add("Processed By");
                            labels.add("Face Value");
                            values.add(UserCore.mobileNumber);
                            values.add(selectAmount.getSelectedItem().Value);

                            // TransactionFinalActivity reads these keys: the message, a success
                            // flag, the type "Rc Pin", the coupon code as rc_pin, and the two
                            // parallel detail lists.
                            intent.putExtra("INTENT_MESSAGE", message);
                            intent.putExtra("INTENT_IS_SUCCESS", true);
                            intent.putExtra("INTENT_TYPE", "Rc Pin");
                            intent.putExtra("rc_pin", votingCoupons);
                            intent.putStringArrayListExtra("detail_labels", labels);
                            intent.putStringArrayListExtra("detail_values", values);
                            intent.putExtras(intentBundle);

                            // After a success the host activity is finished, so going back from
                            // the result screen does not return to this one.
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // A response whose success flag is false opens the result screen
                            // without the message or success extras, and the host activity stays
                            // open.
                            intent.putExtras(intentBundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the busy state and hands the error to ExceptionHandler. The
                        // failure screen, with the exception message and success false, opens only
                        // when the handler reports NOT_HANDLED.
                        stopTimer();
                        getVotingCoupons.setBusy(false);
                        DebugMode.log("VoteTimerFragment", e.getMessage());
                        ExceptionHandler.handleException(getActivity(), e, type -> {
                            if (type == ExceptionHandler.NOT_HANDLED) {
                                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                                intent.putExtra("INTENT_MESSAGE", e.getMessage());
                                intent.putExtra("INTENT_IS_SUCCESS", false);
                                intent.putExtra("error_type", "");
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Clears the busy state once the stream ends.
                        stopTimer();
                        getVotingCoupons.setBusy(false);
                    }
                });
    }

    /**
     * Loads coupon denominations through Reflect.repoGet on the products repo, sending the program
     * id as operatorCode with flag VOTINGCOUPON. The result is cast to Observable<JsonObject>
     * without a check.
     */
    private void requestDenos() {
        JsonObject data = new JsonObject();
        data.addProperty("operatorCode", program.ProgramId);
        data.addProperty("flag", "VOTINGCOUPON");
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetProductDenomination", getContext(), data))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject response) {
                        // Each element of "data" is expected to be an object with "name" and
                        // "amount"; a missing field becomes "" through JsonUtils.safeString.
                        JsonArray denominations = response.get("data").getAsJsonArray();
                        DebugMode.log("VoteTimerFragment", "" + response.toString());
                        ArrayList<DropdownViews.NameValue> items = new ArrayList<>();
                        if (denominations.size() > 0) {
                            for (JsonElement denomination : denominations) {
                                JsonObject object = denomination.getAsJsonObject();
                                // The name is the label the user sees and the amount becomes the
                                // Value used for payment. For example, name "Rs 100" with amount
                                // "100" pays 100.
                                items.add(new DropdownViews.NameValue(
                                        JsonUtils.safeString(object.get("name"), ""),
                                        JsonUtils.safeString(object.get("amount"), "")
                                ));
                            }
                            selectAmount.setData(items);
                        } else {
                            // An empty denomination list hides the picker.
                            selectAmount.setVisibility(View.GONE);
                        }


                        
                        // The note card is shown whether or not denominations came back, and its
                        // text is the HTML from "note".
                        votingCouponNoteCard.setVisibility(View.VISIBLE);
                        String note = response.get("note").getAsString();
                        votingCouponNote.setText(Html.fromHtml(note));
                        // LinkMovementMethod makes the anchors in the HTML note respond to taps.
                        votingCouponNote.setMovementMethod(LinkMovementMethod.getInstance());

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        // A failed denomination load hides the note card and leaves the picker as
                        // it was.
                        votingCouponNoteCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //request stage members
    private  void requestStageMember(){
        // A non-empty member array gets an adapter and a vertical LinearLayoutManager. An empty
        // array or an error hides the list.
        fetchMemberList().subscribe(new DisposableSingleObserver<JsonArray>() {
            @Override
            public void onSuccess(@NonNull JsonArray memberLists) {
                if(memberLists.size()>0){
                    judgeAdapter = new MemberListAdapter(getContext(), memberLists);
                    stageMemberRecyclerView.setAdapter(judgeAdapter);
                    stageMemberRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    stageMemberRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    stageMemberRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                stageMemberRecyclerView.setVisibility(View.GONE);
                QuickUI.showToast(context, "Critical error: getting contestants");
            }
        });
    }

    private Single<JsonArray> fetchMemberList(){
        JsonObject data = new JsonObject();
        data.addProperty("ProgramId", VoteActivity.PROGRAM_ID);
        // firstOrError turns the repo's Observable into a Single: it takes the first emission, or
        // fails if the stream completes with none.
        return VotingRepo.stageMemberList(context).firstOrError();
    }

    //fetch Videos
    private ArrayList<VotingVideos.Video> videoList;
    /**
     * Adapter for the preview, holding the shortened list built in initRecycler.
     */
    private  ProgramVideoAdapter programVideoAdapter;
    /**
     * Marks the host busy and fetches "GetProgramVideos" for VoteActivity.PROGRAM_ID. Both
     * onComplete and onError clear the busy state. initRecycler reads videoList, so it runs from
     * onComplete, after onNext has stored the list.
     */
    private  void requestProgramVideos() {
        ((VoteActivity) context).setBusy(true);
        JsonObject data = new JsonObject();
        data.addProperty("programId", VoteActivity.PROGRAM_ID);
        ((Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_VOTING_REPO, "GetProgramVideos", context, data))
                .subscribe(new DisposableObserver<JsonArray>() {
                    @Override
                    public void onNext(JsonArray response) {
                       // The TypeToken keeps the generic element type, so Gson builds
                       // VotingVideos.Video objects rather than plain maps.
                       videoList = JsonUtils.gson.fromJson(response.getAsJsonArray(), new TypeToken<List<VotingVideos.Video>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Throwable e) {
                        QuickUI.showToast(context, e.getMessage());
                        ((VoteActivity) context).setBusy(false);
                    }

                    @Override
                    public void onComplete() {
                        initRecycler();
                        ((VoteActivity) context).setBusy(false);
                    }
                });
    }

    //recycler view for program videos
    private void initRecycler() {
        // A list of more than six videos is cut to its first five; six or fewer are shown in full.
        // For example: 10 videos show 5, 7 show 5, 6 show 6.
        if(videoList.size()>0){
            programVideoLayout.setVisibility(View.VISIBLE);
            ArrayList<VotingVideos.Video> items = new ArrayList<>();
            if (videoList.size() > 6) {
                for (int i = 0; i < 5; i++) {
                    items.add(videoList.get(i));
                }
            } else {
                // Uses videoList itself, not a copy.
                items = videoList;
            }
            programVideoAdapter = new ProgramVideoAdapter(getContext(), items);
            programVideoRecycler.setAdapter(programVideoAdapter);
            programVideoRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }else{
            programVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the stage member list through the host's transitionFragment.
     */
    private void showStageMemberList(){
        ((VoteActivity) context).transitionFragment(VoteStageMemberListFragment.newInstance(), true, "VoteContestantListFragment");
    }
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides the search action on this screen when the menu contains it.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Sets the action bar title and toolbarTitle to "Name (Season)"; for example, Name "X" and
     * Season "3" give "X (3)". It then makes three separate decisions: how to show a status other
     * than Active, whether to offer coupons, and whether to show a countdown or a status message.
     */
    private void updateView(VoteProgram program) {
        // requireNonNull throws if the host has no action bar.
        Objects.requireNonNull(((VoteActivity) context).getSupportActionBar()).setTitle(program.Name + " (" + program.Season + ")");
        toolbarTitle = program.Name + " (" + program.Season + ")";
        name.setText(program.Name);
        description.setText(program.Description);

        Glide.with(getContext()).load(program.LogoImg).into(banner);

        // Hidden by default; handleCountdown shows it again when a period parses.
        countdown.setVisibility(View.GONE);

        // Any status other than exactly "Active" is shown in the label, with bottom padding of 30
        // px. The countdown, the contestant button, the timer card and the R.id.view view are
        // hidden.
        if (!program.VotingStatus.equals("Active")) {
            countdownLabel.setText(program.VotingStatus);
            countdownLabel.setPadding(0, 0, 0, 30);
            countDownLayout.setVisibility(View.GONE);
            countdown.setVisibility(View.GONE);
            showContestant.setVisibility(View.GONE);
            votingTimerCardView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        // The try also covers GenerateCoupon being null: any exception hides the coupon card. Only
        // the string "true" enables coupons.
        try {
            if (program.GenerateCoupon.equals("true")) {
                votingCouponCardView.setVisibility(View.VISIBLE);
                requestDenos();
                setGetVotingCoupons();
            } else {
                votingCouponCardView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateView: " + e.getMessage());
            votingCouponCardView.setVisibility(View.GONE);
        }

        //handle show timer or message
        if (TextUtils.isEmpty(program.VotingFrom) && TextUtils.isEmpty(program.VotingTo)) {
            //if voting time period not assigned
            if (program.VotingStatus.equals(PROGRAM_STATUS_INACTIVE)) {
                votingTimerCardView.setVisibility(View.GONE);
            } else {
                countdownLabel.setText(program.VotingStatus);
                countDownLayout.setVisibility(View.GONE);
                countdown.setVisibility(View.GONE);
                showContestant.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                countdownLabel.setPadding(0, 0, 0, 30);
            }
        } else {
            // At least one end of the period is set. If parsing fails or a missing end is parsed
            // as null, the exception is caught here and the timer card visibility is left
            // unchanged.
            try {
                handleCountdown(program.VotingFrom, program.VotingTo);
                votingTimerCardView.setVisibility(View.VISIBLE);
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
                DebugMode.log(TAG, "updateView: Invalid time format");
            }
        }
    }

    /**
     * Parses both ends as "yyyy-MM-dd HH:mm" in GMT+5:45, converts them with
     * TimeUtils.toNepaliTimestamp and compares them with the current time from TimeUtils. It sets
     * the static VoteActivity.isVotingActive to true only inside the window. For example, from
     * 10:00 to 18:00: at 09:30 it shows "Voting starts in" with 30 minutes left; at 12:00 it shows
     * "Voting closes in" with 21,600,000 ms; at 19:00 it shows the status text.
     */
    private void handleCountdown(String from, String to) throws ParseException, NullPointerException {
        countdown.setVisibility(View.VISIBLE);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));

        long fromTs = formatter.parse(from).getTime();
        fromTs = TimeUtils.toNepaliTimestamp(fromTs);

        long toTs = formatter.parse(to).getTime();
        toTs = TimeUtils.toNepaliTimestamp(toTs);

        long currentTs = TimeUtils.getLocalToNepalTimeZone();

        new DebugMode().print("from is " + fromTs);
        new DebugMode().print("to is " + toTs);
        // Only a time strictly before the start counts as not yet started, so a time equal to
        // fromTs falls into the open window.
        if (currentTs < fromTs) {
            VoteActivity.isVotingActive = false;
            countDownLayout.setVisibility(View.VISIBLE);
            countdownLabel.setText("Voting starts in");
            showContestant.setText(getResources().getString(R.string.vote_now));
            showContestant.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            startTimer(currentTs, fromTs);
        } else if (currentTs > toTs) {
            VoteActivity.isVotingActive = false;
            countdownLabel.setText(program.VotingStatus);
            countDownLayout.setVisibility(View.GONE);
            countdown.setVisibility(View.GONE);
            showContestant.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            countdownLabel.setPadding(0, 0, 0, 30);
            showContestant.setText(getResources().getString(R.string.vote_now));
        } else {
            countdownLabel.setText("Voting closes in");
            showContestant.setText(getResources().getString(R.string.vote_now));
            showContestant.setVisibility(View.VISIBLE);
            countDownLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);

            new DebugMode().print("diff is " + (toTs - currentTs));
            VoteActivity.isVotingActive = true;
            startTimer(currentTs, toTs);
        }
    }

    private void startTimer(long start, long end) {
        // Runs for end minus start milliseconds with 1-second ticks; each tick formats the
        // remaining milliseconds with Converter.beautifyLongTime.
        countDownTimer = new CountDownTimer(end - start, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String stringified = Converter.beautifyLongTime(millisUntilFinished);
                SpannableString countdownText = new SpannableString(stringified);
                countdown.setText(countdownText);

            }

            @Override
            public void onFinish() {
                ((VoteActivity) context).getVoteProgramDetails(new BasicResponseCallback() {
                    @Override
                    public void onSuccess() {
                        program = ((VoteActivity) context).program;
                        updateView(program);
                    }

                    @Override
                    public void onFailure() {
                        // A failed refetch shows a dialog and leaves the screen in its last
                        // rendered state.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Could not get program details")
                                .setMessage("Please try again later")
                                .setPositiveButton("Ok", null)
                                .setButtonHighlight(Color.WHITE)
                                .show();
                    }
                });
            }
        }.start();
    }

    /**
     * Opens the contestant list through the host's transitionFragment.
     */
    private void showContestantList() {
        ((VoteActivity) context).transitionFragment(
                VoteContestantListFragment.newInstance(),
                true,
                "VoteContestantListFragment");
    }

    private void showEpisodeList() {
        // Opens the full video list; no extras are passed.
        startActivity(new Intent(getContext(), VoteVideoActivity.class));
    }
}

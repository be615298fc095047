/*
 * Loads one vote program's data when opened, then shows a timer fragment. onCreate reads the
 * program from the launching Intent and publishes its id in the static PROGRAM_ID. It then starts
 * a chain that fetches contestants, stage members, coupons and the remaining free-vote count in
 * that order, and each later request starts only after the earlier one emits. Every step stores
 * its result in a field or static as it passes through. onDestroy clears the disposables, and
 * setBusy shows the progress bar for the whole chain.
 */
package com.eltelor.prabhupay.voice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.Coupon;
import com.eltelor.prabhupay.voice.model.VoteProgram;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class VoteActivity
        extends UIFragmentActivity {
    public static final String VOTING_STATUS_ACTIVE = "Active";
    public static final String VOTING_STATUS_NOT_ACTIVE = "Not Active";
    public static final String VOTING_STATUS_ELEMINATED = "Eleminated";
    public static final String VOTING_STATUS_ELIMINATED = "Eliminated";
    public static final String PROGRAM_STATUS_ACTIVE = "Active";
    public static final String PROGRAM_STATUS_INACTIVE = "In Active";
    /**
     * Static, so it is shared by every instance; getContestantList replaces the whole list, and
     * anyone still holding the old list keeps the earlier contents.
     */
    public static List<Contestant> contestantList = new ArrayList<>();
    public static boolean isVotingActive = false;
    /**
     * Set in onCreate and read by getVoteProgramDetails, so a retry reloads whichever program was
     * opened most recently.
     */
    public static String PROGRAM_ID = "";
    public static boolean ISKYCVERIED = false;

    public static final String COUPON_LIST = "COUPON_LIST";
    public static final String PROGRAM = "PROGRAM";
    public static final String FREE_VOTE = "FREE_VOTE";
    public static final String CONTESTANT = "CONTESTANT";

    private static String TAG = "VoteActivity";
    JsonArray memberList = new JsonArray();
    List<Coupon> couponList = new ArrayList<>();
    /**
     * -1 until checkFreeVoteLimit stores a value; 0 is returned, but not stored, for a program
     * whose voting is not Active.
     */
    int remFreeVote = -1;
    ProgressBar progressBar;
    VoteProgram program;
    /**
     * Holds each running chain so onDestroy can dispose all of them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        // Clearing before super.onDestroy disposes the observer, so no later result calls setBusy
        // or initFragment on a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        superOnCreate(TAG);
        progressBar = findViewById(R.id.progress_bar);
        // getExtras returns null when the Intent carries no extras, and getParcelable then throws.
        // The program must arrive under VotingListActivity.VOTING_PROGRAM.
        Bundle bundle = getIntent().getExtras();
        program = bundle.getParcelable(VotingListActivity.VOTING_PROGRAM);
        Log.e(TAG, "onCreate: " + bundle);
        // Must run before getVoteProgramDetails, which reads PROGRAM_ID instead of taking the id
        // as an argument.
        PROGRAM_ID = program.ProgramId;
        // A null callback selects the first-load path, where both success and failure end in
        // initFragment.
        getVoteProgramDetails(null);
    }

    // getting the votin program details for vote program
    public void getVoteProgramDetails(BasicResponseCallback callback) {
        // Each flatMap discards its input and starts the next request, so the observer sees only
        // the final Integer. A failure at any step skips the later steps and goes straight to
        // onError.
        setBusy(true);
        disposables.add(getContestantList(PROGRAM_ID)
                .flatMap(list -> getMemberList(PROGRAM_ID))
                .flatMap(array -> getCouponList(PROGRAM_ID))
                .flatMap(list -> checkFreeVoteLimit(PROGRAM_ID).toObservable())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer s) {
                        // When a callback is given, initFragment is not called again and the
                        // caller handles the outcome.
                        if (callback == null)
                            initFragment();
                        else
                            callback.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On first load the fragment is shown before the error dialog. RETRY
                        // reruns the whole chain from contestants onward.
                        if (callback == null) {
                            initFragment();
                            ExceptionHandler.handleException(VoteActivity.this, e, event -> {
                                if (event == ExceptionHandler.RETRY)
                                    getVoteProgramDetails(null);
                                else if (event == ExceptionHandler.CANCEL)
                                    setBusy(false);
                                else {
                                    setBusy(false);
                                    QuickUI.showToast(VoteActivity.this, e.getMessage());
                                }
                            });
                        } else {
                            // This path hides the progress bar itself, since RxJava never calls
                            // onComplete after onError.
                            setBusy(false);
                            callback.onFailure();
                        }

                    }

                    @Override
                    public void onComplete() {
                        // The progress bar is hidden here and on every error outcome except RETRY,
                        // which reruns the chain.
                        setBusy(false);
                    }
                }));

    }

    /**
     * Stores the fetched array in memberList as a side effect of map, then passes it on unchanged.
     */
    private Observable<JsonArray> getMemberList(String programId) {
        return VotingRepo.stageMemberList(this)
                .map(memberList -> {
                    this.memberList = memberList;
                    return memberList;
                });
    }

    /**
     * Sends {"ProgramId": id} with a capital P, unlike the coupon and free-vote requests, and
     * replaces the static contestantList with the result.
     */
    private Observable<List<Contestant>> getContestantList(String programId) {
        JsonObject params = new JsonObject();
        params.addProperty("ProgramId", programId);
        return VotingRepo.getContestants(this, params)
                .map(list -> {
                    contestantList = list;
                    return list;
                });
    }

    private Observable<List<Coupon>> getCouponList(String programId) {

        // The match is exact and case-sensitive, so "active" counts as inactive, and a null
        // VotingStatus throws. An inactive program emits an empty list, which lets the chain go
        // on, and couponList keeps its earlier value.
        if (! program.VotingStatus.equals("Active")) {
            return Observable.just(new ArrayList<>());

        } else {
            JsonObject params = new JsonObject();
            params.addProperty("programId", programId);
            return VotingRepo.getCoupons(this, params)
                    .map(list -> {
                        couponList = list;
                        return list;
                    });

        }

    }

    public Single<Integer> checkFreeVoteLimit(String programId) {

        // Returns 0 for an inactive program without touching remFreeVote, which stays -1 if it was
        // never fetched.
        if (! program.VotingStatus.equals("Active")) {

            return Single.just(0);

        } else {
            JsonObject params = new JsonObject();
            params.addProperty("programId", programId);
            return VotingRepo.checkFreeVoteLimit(this, params)
                    .map(integer -> {
                        this.remFreeVote = integer;
                        return integer;
                    });
        }
    }

    /**
     * A result can arrive after the activity has stopped; an IllegalStateException from the
     * transition is then printed and ignored instead of crashing the screen.
     */
    private void initFragment() {
        try {
            transitionFragment(VoteTimerFragment.newInstance(), false, "VoteTimerFragment");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Pops fragments one at a time and leaves the activity only when the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            super.onBackPressed();
        else
            getSupportFragmentManager().popBackStack();
    }

    /**
     * Hands off to the shared result screen with a success flag and the message, then finishes so
     * Back does not return here.
     */
    public void showSuccessPage(String message) {
        Intent intent = new Intent(this, TransactionFinalActivity.class);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("INTENT_MESSAGE", message);

        startActivity(intent);
        finish();
    }

    public void setBusy(boolean active) {
        // Returns quietly when no progress_bar view was found, so callers need no null check.
        if (progressBar == null) return;
        if (active) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setAnimation(Balloon.up(this));
        } else {
            progressBar.setAnimation(Balloon.down(this));
            progressBar.setVisibility(View.GONE);
        }
    }

}

/*
 * Lets the user pick a voting option for one contestant and submit paid or free votes, returning a
 * confirmation message to the caller. onCreate reads the contestant, program, coupon list and
 * remaining free votes from the intent. It fills the option list from those coupons or, when none
 * were passed, from the voting repository. A row tap stores the chosen coupon. The vote button
 * passes that coupon through a payment confirmation, then sends the vote request. A success sets a
 * result with a message and closes the screen.
 */
package com.eltelor.prabhupay.voice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.Coupon;
import com.eltelor.prabhupay.voice.model.VoteProgram;
import com.eltelor.utils.Converter;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class VotingByWalletActivity extends AppCompatActivity implements ProgressTrigger {

    public static final String TAG = "VotingByWalletActivity";
    /**
     * Result code set only after the server accepts the vote; the message travels under the
     * SUCCESS_MESSAGE extra key.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final String SUCCESS_MESSAGE = "SUCCESS_MESSAGE";
    public static final int REQUEST_CODE = 100;

    ImageButton closeDialog;
    TextView name;
    RecyclerView recyclerView;
    ImageView photo;
    TextView contestantInfo;
    AnimButton voteNow;

    private List<Coupon> couponList;

    /**
     * Set only by row taps in the adapter and read by voteConfirm, vote and isFreeVote; it stays
     * null until a row is tapped.
     */
    private Coupon selectedVotingOption;
    private Contestant contestant;
    private VoteProgram program;
    /**
     * -1 means unknown and the free row is disabled with "try again later", 0 means none left, and
     * a positive value enables the free row. It is reset to -1 after a successful vote.
     */
    private int remFreeVote = -1;

    VotingOptionsAdapter adapter;

    CountDownTimer timer;

    /**
     * Holds the coupon and vote subscriptions so onDestroy can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting_by_wallet);

        closeDialog = findViewById(R.id.close);
        recyclerView = findViewById(R.id.recycler_view);
        voteNow = findViewById(R.id.vote_now);
        photo = findViewById(R.id.contestant_image);
        name = findViewById(R.id.contestant_name);
        contestantInfo = findViewById(R.id.contestant_info);

        Intent i = getIntent();
        contestant = i.getParcelableExtra("CONTESTANT");
        program = i.getParcelableExtra("PROGRAM");
        couponList = i.getParcelableArrayListExtra("COUPON_LIST");
        remFreeVote = i.getIntExtra("FREE_VOTE", -1);

        // The adapter shares this list object, so later updates mutate the intent's list in place.
        adapter = new VotingOptionsAdapter(couponList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        voteNow.setOnClickListener(v -> voteConfirm());

        Glide.with(this)
                .load(contestant.PhotoImg)
                .into(photo)
                .clearOnDetach();

        name.setText(contestant.Name);
        int age = Converter.calculateAge(contestant.Dob);
        // When the computed age is not positive, the age part is left out; for example 24 gives
        // "District | 24 yrs".
        if (age > 0) {
            contestantInfo.setText(String.format("%s | %d yrs", contestant.District, age));
        } else {
            contestantInfo.setText(String.format("%s", contestant.District));
        }

        closeDialog.setOnClickListener(v -> finish());

        // Replaces the adapter's rows with the loaded options; a failure leaves the existing rows
        // and shows a toast.
        disposables.add(getVotingOptions().subscribeWith(new DisposableSingleObserver<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> coupons) {
                adapter.updateData(coupons);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                QuickUI.showToast(VotingByWalletActivity.this, "Critical error: getting coupons");
            }
        }));
    }

    /**
     * Returns the passed coupons when there are any, otherwise asks the repository by program id.
     * firstOrError takes only the first emission and errors if the stream ends without one.
     */
    private Single<List<Coupon>> getVotingOptions() {
        // A copy is needed because updateData clears the adapter's list, which is couponList
        // itself; emitting couponList directly would clear it before re-adding it and leave it
        // empty.
        List<Coupon> items = new ArrayList<>(couponList);

        if (items.size() != 0)
            return Single.just(items);

        JsonObject req = new JsonObject();
        req.addProperty("programId", program.ProgramId);

        return VotingRepo.getCoupons(this, req).firstOrError();
    }

    private void selectVotingOption(Coupon votingOption) {
        selectedVotingOption = votingOption;
    }


    /**
     * Without a selection it only shows a toast. Otherwise the payment confirmation is shown, and
     * its success callback triggers the actual vote.
     */
    private void voteConfirm() {
        Coupon option = selectedVotingOption;
        if (option == null) {
            QuickUI.showToast(this, "Please select a voting option");
            return;
        }

        // A discounted amount of exactly "0" marks the free option, which skips the wallet balance
        // check.
        boolean isFreeVote = option.DiscountedAmount.equals("0");
        String amount = selectedVotingOption.DiscountedAmount;

        String numVote = (selectedVotingOption.NoOfVotes);

        voteNow.setBusy(true);

        PaymentWall.Builder builder = new PaymentWall.Builder(this)
                .setAmount(isFreeVote ? "0" : amount)
                .setDescription(isFreeVote ? "Confirm Free Voting?" : String.format("Submit %s vote for Rs.%s?", selectedVotingOption.NoOfVotes, amount));

        if (isFreeVote)
            builder = builder.shouldCheckBalance(false);


        PaymentWall paymentWall = builder.build();

        // The success callback sends the vote; the complete callback resets both busy states.
        paymentWall.submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                VotingByWalletActivity.this.setBusy("finalizing", true);
                VotingByWalletActivity.this.voteNow.setBusy(false);
                vote();
            }

            @Override
            public void onComplete() {
                VotingByWalletActivity.this.setBusy("finalizing", false);
                VotingByWalletActivity.this.voteNow.setBusy(false);
            }
        });
    }

    /**
     * Sends program, contestant, vote count and amount as strings taken from the selected coupon.
     */
    private void vote() {
        String programId = program.ProgramId;
        String contestantId = contestant.ContestantId;
        String numVotes = selectedVotingOption.NoOfVotes;
        String amount = selectedVotingOption.DiscountedAmount;

        String programName = program.Name;
        String contestantName = contestant.Name;


        // Started before the request so the button stays busy even if something resets it while
        // waiting.
        showTimer();


        JsonObject req = new JsonObject();
        req.addProperty("programId", programId);
        req.addProperty("contestantId", contestantId);
        req.addProperty("noOfVotes", numVotes);
        req.addProperty("amount", amount);

        voteNow.setBusy(true);

        Observable<String> observable = VotingRepo.voteByWallet(VotingByWalletActivity.this, req);

        disposables.add(observable.subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {

                // The free vote count is no longer known after voting, so the free row would show
                // "try again later" if rebuilt.
                remFreeVote = -1;
                stopTimer();

                // A free coupon says "free", otherwise the vote count; for example "Your 5 vote
                // for <name> has been registered."
                String text = String.format("Thank you for voting.\nYour %s vote for %s has been registered.",
                        isFreeVote() ? "free" : selectedVotingOption.NoOfVotes,
                        contestant.Name);

                Intent intent = new Intent();
                intent.putExtra(SUCCESS_MESSAGE, text);
                setResult(RESULT_SUCCESS, intent);
                finish();

            }

            @Override
            public void onError(Throwable e) {
                // The request failed: the timer stops, the server's message is shown in a dialog
                // and the button is re-enabled so the user can retry.
                e.printStackTrace();
                stopTimer();
                QuickUI.showDialog(VotingByWalletActivity.this, e.getMessage());
                voteNow.setBusy(false);
            }

            @Override
            public void onComplete() {
                voteNow.setBusy(false);
                stopTimer();
            }
        }));
    }

    /**
     * Same free test as voteConfirm; needs a selected coupon.
     */
    private boolean isFreeVote() {
        return selectedVotingOption.DiscountedAmount.equals("0");
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {

    }


    /**
     * Shows one row per coupon with a radio mark for the selected one. Row 0 is always the
     * free-vote row, whatever coupon it holds.
     */
    private class VotingOptionsAdapter extends RecyclerView.Adapter<VotingOptionsAdapter.ViewHolder> {

        private List<Coupon> couponData;
        /**
         * -1 means no row is checked.
         */
        private int selectedPosition = -1;

        public VotingOptionsAdapter(List<Coupon> couponData) {
            this.couponData = couponData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.voice_voting_direct_item,
                    parent,
                    false);

            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Selection happens through the row click, not the radio button itself.
            holder.radioButton.setClickable(false);

            Coupon item = couponData.get(holder.getAdapterPosition());

            // "Free Vote" is 9 characters, so the bold span covers the whole title.
            if (position == 0) {
                SpannableString name = new SpannableString("Free Vote");
                name.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                holder.title.setText(name);

                if (remFreeVote == -1) {
                    holder.sn.setText("0");
                    holder.description.setText("Please try again later");
                    holder.radioButton.setEnabled(false);
                    holder.itemView.setClickable(false);
                } else if (remFreeVote == 0) {
                    holder.sn.setText("0");
                    holder.description.setText("No free votes available");
                    holder.radioButton.setEnabled(false);
                    holder.itemView.setClickable(false);
                    holder.itemView.setOnClickListener(v -> QuickUI.showToast(VotingByWalletActivity.this, "No free votes available"));
                } else {
                    holder.sn.setText("1");
                    holder.description.setText("Submit your weekly free vote");
                    holder.radioButton.setEnabled(true);
                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener(v -> {
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                        selectVotingOption(item);
                    });
                }
            } else {
                holder.sn.setText(String.valueOf(item.NoOfVotes));
                holder.radioButton.setEnabled(true);
                holder.itemView.setClickable(true);


                // Equal prices show one bold price; otherwise the original price is struck through
                // next to the discount.
                if (item.DiscountedAmount != null && item.DiscountedAmount.equals(item.Amount)) {
                    String amt = String.format("Rs. %s", item.Amount);
                    SpannableString name = new SpannableString(amt);
                    name.setSpan(new StyleSpan(Typeface.BOLD), 0, amt.length(), 0);

                    holder.title.setText(name);
                } else {
                    String amt = String.format("Rs. %s  Rs. %s", item.Amount, item.DiscountedAmount);

                    SpannableStringBuilder s = new SpannableStringBuilder(amt);
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

                    // The struck part is "Rs. " (4 characters) plus the amount. With Amount "100"
                    // and discount "80", the text "Rs. 100  Rs. 80" has 15 characters:
                    // strikethrough covers 0–7 and bold covers 15−4−2=9 to 15, which is "Rs. 80".
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultTextColor)), 0, item.Amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(strikethroughSpan, 0, item.Amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), amt.length() - 4 - item.DiscountedAmount.length(), amt.length(), 0);

                    holder.title.setText(s);
                }

                holder.description.setText(String.format("Submit %s votes for Rs. %s", couponData.get(position).NoOfVotes, item.DiscountedAmount));
                // Records the row, rebinds every row so only this radio is checked, then stores
                // the coupon for voteConfirm.
                holder.itemView.setOnClickListener(v -> {
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    selectVotingOption(item);
                });
            }
            holder.radioButton.setChecked(selectedPosition == holder.getAdapterPosition());
        }

        @Override
        public int getItemCount() {
            return couponData.size();
        }

        /**
         * Clears and refills the shared list, then redraws all rows; the caller must pass a list
         * other than couponData.
         */
        public void updateData(List<Coupon> data) {
            couponData.clear();
            couponData.addAll(data);
            adapter.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView sn;
            TextView title;
            TextView description;
            RadioButton radioButton;


            public ViewHolder(View itemView) {
                super(itemView);

                sn = itemView.findViewById(R.id.sn);
                title = itemView.findViewById(R.id.vote_title);
                description = itemView.findViewById(R.id.vote_info);
                radioButton = itemView.findViewById(R.id.vote_rb);
            }
        }
    }

    /**
     * For 10 seconds, once a second, sets the vote button busy again if anything cleared it.
     */
    public void showTimer() {

        // keeps the vote button busy while the vote request is running
        timer = new CountDownTimer(10 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    if (!voteNow.isBusy())
                        voteNow.setBusy(true);
                } catch (Exception ignored) {

                }

            }

            public void onFinish() {

            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugMode.log(TAG, "onStart");
        // Clears any busy state left from before the activity was stopped.
        voteNow.setBusy(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their callbacks don't touch a destroyed screen, and stops
        // the timer so its ticks end too.
        disposables.dispose();
        stopTimer();
        super.onDestroy();
    }

    public void stopTimer() {
        // The null check lets this run before any timer was started.
        if (timer != null) {
            timer.cancel();
        }
    }
}

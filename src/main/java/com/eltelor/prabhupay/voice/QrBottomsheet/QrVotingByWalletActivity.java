/*
 * Lets the user pick a vote package for one contestant, pay for it from the wallet, and then
 * report the result to the caller through the activity result. The contestant, program id,
 * preselected amount, coupon list and free-vote count all arrive as intent extras. The coupons
 * appear in a radio-style list, and a tap or an automatic price match stores the chosen coupon in
 * selectedVotingOption. Pressing vote sends that choice through PaymentWall, and only its success
 * starts the vote request; the voting flag keeps the button busy across both steps. A successful
 * vote puts a thank-you message under SUCCESS_MESSAGE and finishes with RESULT_SUCCESS.
 */
package com.eltelor.prabhupay.voice.QrBottomsheet;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.Coupon;
import com.eltelor.utils.Converter;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class QrVotingByWalletActivity extends AppCompatActivity implements ProgressTrigger {
    public static final String TAG = "VotingByWalletActivity";
    public static final String SUCCESS_MESSAGE = "SUCCESS_MESSAGE";
    /**
     * Equal to Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller must compare the
     * result code with this constant.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int REQUEST_CODE = 100;

    private Coupon selectedVotingOption;
    private String programId;
    private Contestant contestant;
    /**
     * Free votes left, read from the FREE_VOTE extra: -1 means unknown and disables the free row,
     * 0 shows it as used up, and any positive value makes it selectable.
     */
    private int remFreeVote = -1;
    TextView name, contestantInfo;
    ImageView photo;
    VotingOptionsAdapter adapter;
    private List<Coupon> couponList;
    ImageButton closeDialog;
    AnimButton voteNow;
    RecyclerView recyclerView;

    /**
     * Preselected price from the Votingamount extra; it must parse as a number, because onCreate
     * and every row bind pass it to Double.parseDouble.
     */
    private String amount = "";
    /**
     * True while the list should still select the coupon whose discounted price equals amount; the
     * first tap on any row turns it off for good.
     */
    private boolean shouldAutoSelect = false;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set while the vote request runs, so that PaymentWall's onComplete leaves the vote button
     * busy.
     */
    private boolean voting = false;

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
        Intent intent = getIntent();

        //fetch contestant details
        contestant = (Contestant) intent.getParcelableExtra("CONTESTANT");
        programId = intent.getStringExtra("PROGRAM");
        amount = intent.getStringExtra("Votingamount");
        couponList = intent.getParcelableArrayListExtra("COUPON_LIST");
        remFreeVote = intent.getIntExtra("FREE_VOTE", -1);
        //recycler view
        adapter = new VotingOptionsAdapter(couponList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        voteNow.setOnClickListener(v -> voteConfirm());
        // A zero amount such as "0" or "0.00" means nothing is preselected; any other value, e.g.
        // "50", lets onBindViewHolder select the row whose DiscountedAmount parses to 50.0.
        if (Double.parseDouble(amount) != 0) {
            shouldAutoSelect = true;
        } else shouldAutoSelect = false;


        // clearOnDetach makes Glide clear the request when the image view is detached from the
        // window.
        Glide.with(this)
                .load(contestant.PhotoImg)
                .into(photo)
                .clearOnDetach();

        name.setText(contestant.Name);
        // An age that is not positive drops the age part, so "District | 25 yrs" becomes just the
        // district.
        int age = Converter.calculateAge(contestant.Dob);
        if (age > 0)
            contestantInfo.setText(String.format("%s | %d yrs", contestant.District, age));
        else
            contestantInfo.setText(String.format("%s", contestant.District));


        closeDialog.setOnClickListener(v -> finish());

        // Whatever list arrives replaces the adapter's rows; on failure the rows from the intent
        // stay as they were.
        disposables.add(getVotingOptions()
                .subscribeWith(new DisposableSingleObserver<List<Coupon>>() {
                    @Override
                    public void onSuccess(List<Coupon> coupons) {
                        adapter.updateData(coupons);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        QuickUI.showToast(QrVotingByWalletActivity.this, "Critical error: getting coupons");
                    }
                }));
    }

    /**
     * Uses the coupons passed in the intent when there are any, and asks VotingRepo for the
     * program's coupons only when that list is empty, taking its first emission or its error. The
     * copy matters: updateData clears couponList, which is the adapter's own list, before adding
     * these items, so handing back the same object would leave the adapter empty.
     */
    private Single<List<Coupon>> getVotingOptions() {
        List<Coupon> list = new ArrayList<>(couponList);
        if (list.size() != 0)
            return Single.just(list);
        JsonObject data = new JsonObject();
        data.addProperty("programId", programId);
        return VotingRepo.getCoupons(this, data)
                .firstOrError();
    }

    private void selectVotingOption(Coupon votingOption) {
        selectedVotingOption = votingOption;
    }

    /**
     * Needs a selected coupon. A DiscountedAmount of exactly "0" counts as free: it is described
     * as a free vote, charged "0" and skips the balance check, while any other string, even
     * "0.00", goes through as a paid vote.
     */
    private void voteConfirm() {
        if (selectedVotingOption == null) {
            QuickUI.showToast(this, "Please select a voting option");
            return;

        }

        boolean isFree = selectedVotingOption.DiscountedAmount.equals("0");
        String amount = selectedVotingOption.DiscountedAmount;
        String vote = selectedVotingOption.NoOfVotes;

        // Busy stays on until PaymentWall's onComplete, or until the vote request ends if vote()
        // has started by then.
        voteNow.setBusy(true);

        PaymentWall.Builder builder = new PaymentWall.Builder(this)
                .setAmount(isFree ? "0" : amount)
                .setDescription(isFree ? "Confirm Free Voting?" : String.format("Submit %s vote for Rs.%s?", this.selectedVotingOption.NoOfVotes, amount));

        if (isFree) builder = builder.shouldCheckBalance(false);

        builder
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        // The vote request is sent only after PaymentWall reports success.
                        // onComplete resets the busy states unless the vote request is running.
                        setBusy("finalizing", true);
                        vote();
                    }

                    @Override
                    public void onComplete() {
                        setBusy("finalizing", false);
                        if (!voting) voteNow.setBusy(false);
                    }
                });
    }

    /**
     * Sends the program, contestant, vote count and discounted amount to VotingRepo. On the first
     * response it builds the thank-you text, sets the result and finishes. For example, NoOfVotes
     * "5" gives "Your 5 vote for <name> has been registered", and a free coupon gives "Your free
     * vote ...".
     */
    private void vote() {
        String contestantId = this.contestant.ContestantId;
        String noOfVotes = selectedVotingOption.NoOfVotes;
        String amount = selectedVotingOption.DiscountedAmount;
        JsonObject data = new JsonObject();
        data.addProperty("programId", programId);
        data.addProperty("contestantId", contestantId);
        data.addProperty("noOfVotes", noOfVotes);
        data.addProperty("amount", amount);

        voteNow.setBusy(true);
        // Set before subscribing, so a PaymentWall onComplete that follows onSuccess does not
        // clear the busy button in the middle of the request.
        voting = true;
        disposables.add(VotingRepo.voteByWallet(this, data)
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        // Marks the free-vote count as unknown again once a vote has gone through.
                        remFreeVote = -1;
                        boolean isFree = isFreeVote();
                        String votes = isFree ? "free" : selectedVotingOption.NoOfVotes;
                        String msg = String.format("Thank you for voting.\nYour %s vote for %s has been registered.", votes, QrVotingByWalletActivity.this.contestant.Name);
                        Intent result = new Intent();
                        result.putExtra(SUCCESS_MESSAGE, msg);
                        setResult(RESULT_SUCCESS, result);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        QuickUI.showDialog(QrVotingByWalletActivity.this, "Something went wrong. Please try again later.");
                        // Clears both busy states so the user can retry with the same selection.
                        voting = false;
                        voteNow.setBusy(false);
                    }

                    @Override
                    public void onComplete() {
                        voting = false;
                        voteNow.setBusy(false);
                    }
                }));
    }

    /**
     * Same rule as in voteConfirm: only the exact string "0" is free.
     */
    private boolean isFreeVote() {
        return selectedVotingOption.DiscountedAmount.equals("0");
    }

    @Override
    public void setBusy(String message, boolean b) {
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending coupon and vote callbacks from updating views or finishing an
        // activity that is already destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Shows the coupons as rows with a radio button. Row 0 is always drawn as the free-vote row
     * whatever its coupon holds, and the other rows as priced packages. selectedPosition holds the
     * single checked row, or -1 for none.
     */
    private class VotingOptionsAdapter extends RecyclerView.Adapter<VotingOptionsAdapter.ViewHolder> {

        private List<Coupon> couponData;
        private int selectedPosition = -1;

        public VotingOptionsAdapter(List<Coupon> couponData) {
            this.couponData = couponData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_voting_direct_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The radio button ignores taps, so the row's click listener is the only place where a
            // selection is made.
            holder.radioButton.setClickable(false);
            Coupon coupon = couponData.get(position);
            if (position == 0) {
                String title = "Free Vote";
                SpannableString spannableString = new SpannableString(title);
                // Bolds all 9 characters of "Free Vote".
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                holder.title.setText(spannableString);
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
                    // setOnClickListener makes the view clickable again, so tapping this row still
                    // shows the toast without selecting anything.
                    holder.itemView.setOnClickListener(v -> QuickUI.showToast(QrVotingByWalletActivity.this, "No free votes available"));
                } else {
                    holder.sn.setText("1");
                    holder.description.setText("Submit your weekly free vote");
                    holder.radioButton.setEnabled(true);
                    holder.itemView.setClickable(true);
                    // Turning off auto-select and rebinding every row leaves only this position
                    // checked.
                    holder.itemView.setOnClickListener(v -> {
                        shouldAutoSelect = false;
                        this.selectedPosition = position;
                        notifyDataSetChanged();
                        selectVotingOption(coupon);
                    });
                }
            } else {
                holder.sn.setText(String.valueOf(coupon.NoOfVotes));
                holder.radioButton.setEnabled(true);
                holder.itemView.setClickable(true);
                // With no discount the title is just the bold price; otherwise the full price is
                // struck out and recoloured, and the discounted price is bold.
                if (coupon.DiscountedAmount != null && coupon.DiscountedAmount.equals(coupon.Amount)) {
                    String title = String.format("Rs. %s", coupon.Amount);
                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                    holder.title.setText(spannableString);
                } else {
                    String title = String.format("Rs. %s  Rs. %s", coupon.Amount, coupon.DiscountedAmount);
                    final SpannableStringBuilder sb = new SpannableStringBuilder(title);
                    final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    // The spans cover "Rs. " plus the amount. For Amount "100" and
                    // DiscountedAmount "80", the title "Rs. 100  Rs. 80" has 15 characters: strike
                    // and colour cover 0 to 7 ("Rs. 100"), and bold covers 15 - 4 - 2 = 9 to 15
                    // ("Rs. 80").
                    sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultTextColor)), 0, coupon.Amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(strikethroughSpan, 0, coupon.Amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new StyleSpan(Typeface.BOLD), title.length() - 4 - coupon.DiscountedAmount.length(), title.length(), 0);
                    holder.title.setText(sb);
                }
                String noOfVotes = couponData.get(position).NoOfVotes;
                holder.description.setText(String.format("Submit %s votes for Rs. %s", noOfVotes, coupon.DiscountedAmount));
                holder.itemView.setOnClickListener(v -> {
                    shouldAutoSelect = false;
                    this.selectedPosition = position;
                    notifyDataSetChanged();
                    selectVotingOption(coupon);
                });

            }

            // Auto-select acts only on rows as they are bound, so a matching coupon is picked once
            // its row is bound; if several coupons match, the last one bound wins.
            if (shouldAutoSelect && Double.parseDouble(amount) != 0)
                if (Double.parseDouble(amount)
                        == Double.parseDouble(coupon.DiscountedAmount)) {
                    this.selectedPosition = position;
                    selectVotingOption(coupon);
                }
            // The checked state is set on every bind because view holders are reused across
            // positions.
            holder.radioButton.setChecked(selectedPosition == position);

        }

        @Override
        public int getItemCount() {
            return couponData.size();
        }

        /**
         * couponData is the activity's couponList, so this empties and refills that list.
         */
        public void updateData(List<Coupon> data) {
            couponData.clear();
            couponData.addAll(data);
            adapter.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView sn, title, description;
            RadioButton radioButton;

            public ViewHolder(View itemView) {
                super(itemView);
                sn = (TextView) itemView.findViewById(R.id.sn);
                title = (TextView) itemView.findViewById(R.id.vote_title);
                description = (TextView) itemView.findViewById(R.id.vote_info);
                radioButton = (RadioButton) itemView.findViewById(R.id.vote_rb);
            }
        }
    }
}

/*
 * Shows a bottom sheet where the user picks a vote package for one contestant and either pays for
 * it from the wallet or uses a weekly free vote. The dialog is built in onCreateDialog, which
 * fills a coupon list from the hosting VoteActivity's cached list or from VotingRepo. Tapping a
 * row stores the chosen Coupon in selectedVotingOption. The vote button then runs voteConfirm,
 * which asks PaymentWall for confirmation; on success, vote sends the request to
 * VotingRepo.voteByWallet. The host context is cast to VoteActivity throughout, so the sheet only
 * works when attached to that activity.
 */
package com.eltelor.prabhupay.voice;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.Coupon;
import com.eltelor.utils.Converter;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Single;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class VotingByWalletBottomSheet extends BottomSheetDialogFragment implements ProgressTrigger {
    public static final String TAG = "VotingByWalletBottomSheet";

    private Context context;
    /**
     * Backing list shared with the adapter, which holds this same instance, so updateData changes
     * it in place. It is created in onCreate, which the fragment framework runs before
     * onCreateDialog builds the adapter.
     */
    List<Coupon> votingOptions;
    /**
     * Set by row taps through selectVotingOption. It stays null until the user taps an enabled
     * row, which voteConfirm checks before asking for payment.
     */
    private Coupon selectedVotingOption;
    RecyclerView recyclerView;
    VotingOptionsAdapter adapter;
    /**
     * Obtained from the dialog content's parent in onCreateDialog and used in onStart to open the
     * sheet fully.
     */
    private BottomSheetBehavior behavior;
    AnimButton voteNow;
    private Contestant contestant;
    ImageView photo;
    TextView name;
    TextView contestantInfo;
    ImageButton closeDialog;
    /**
     * Countdown started by showTimer while a vote request is in flight, kept so stopTimer can
     * cancel it.
     */
    CountDownTimer timer;

    public VotingByWalletBottomSheet(Contestant contestant) {
        this.contestant = contestant;
    }

    /**
     * For the fragment framework. The contestant is not set, so a sheet re-created this way closes
     * itself, and the user opens it again from the contestant.
     */
    public VotingByWalletBottomSheet() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        votingOptions = new ArrayList<>();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A sheet created without a contestant, such as through the no-argument constructor, has
        // nothing to show. It closes and returns the default dialog without building any views.
        if (contestant == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_voting_direct, null);

        closeDialog = contentView.findViewById(R.id.close);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        voteNow = contentView.findViewById(R.id.vote_now);
        photo = contentView.findViewById(R.id.contestant_image);
        name = contentView.findViewById(R.id.contestant_name);
        contestantInfo = contentView.findViewById(R.id.contestant_info);

        // The adapter receives the fragment's own list, so it starts empty and is filled when
        // getVotingOptions emits.
        adapter = new VotingOptionsAdapter(this.votingOptions);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        voteNow.setOnClickListener(view -> {
            voteConfirm();
        });
        // clearOnDetach lets Glide release the image request when the view is detached from its
        // window.
        Glide.with(context).load(contestant.PhotoImg).into(photo).clearOnDetach();
        name.setText(contestant.Name);
        // For example, a district "Eastern" and a computed age of 25 give "Eastern | 25 yrs".
        contestantInfo.setText(String.format("%s | %d yrs", contestant.District, Converter.calculateAge(contestant.Dob)));

        closeDialog.setOnClickListener(view -> dismiss());

        // The coupon load starts while the dialog is being built. On success the rows appear; on
        // failure only a toast is shown and the list stays empty.
        getVotingOptions()
                .subscribe(new DisposableSingleObserver<List<Coupon>>() {
                    @Override
                    public void onSuccess(List<Coupon> votingOptions) {
                        adapter.updateData(votingOptions);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        QuickUI.showToast(context, "Critical error: getting coupons");
                    }
                });

        // behavior must be read after setContentView, because only then does contentView have the
        // sheet container as its parent.
        dialog.setContentView(contentView);
        behavior = BottomSheetBehavior.from(((View) contentView.getParent()));

        return dialog;
    }

    private Single<List<Coupon>> getVotingOptions() {
        // Reuses the coupons the activity already holds. Only when that list is null or empty are
        // they requested from the server for the current program.
        List<Coupon> couponList = ((VoteActivity) context).couponList;
        if (couponList == null || couponList.size() == 0) {
            JsonObject param = new JsonObject();
            param.addProperty("programId", ((VoteActivity) context).program.ProgramId);
            // firstOrError turns the repo's stream into a Single holding its first emission, or an
            // error if the stream ends without one.
            return VotingRepo.getCoupons(context, param).firstOrError();
        }
        return Single.just(couponList);
    }

    private class VotingOptionsAdapter extends RecyclerView.Adapter<VotingOptionsAdapter.ViewHolder> {
        /**
         * Index of the checked row; -1 means nothing is checked yet.
         */
        private int selectedPosition = -1;
        private List<Coupon> votingOptions;

        public VotingOptionsAdapter(List<Coupon> votingOptions) {
            this.votingOptions = votingOptions;
        }

        @NonNull
        @Override
        public VotingOptionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.voice_voting_direct_item, parent, false);
            return new VotingOptionsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VotingOptionsAdapter.ViewHolder holder, int position) {
            // The radio button ignores taps itself. The row's click listener handles selection,
            // and the button only reflects selectedPosition.
            holder.radioButton.setClickable(false);
            Coupon thisItem = votingOptions.get(holder.getAdapterPosition());
            // The first row is always shown as the free vote, whatever that coupon's amounts are.
            // Its state comes from the activity's remFreeVote counter.
            if (holder.getAdapterPosition() == 0) {
                SpannableString title = new SpannableString("Free Vote");
                // 9 is the length of "Free Vote", so the whole title is bold.
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                holder.title.setText(title);

                int remFreeVote = ((VoteActivity) context).remFreeVote;

                // -1 is also the value vote() stores after a successful vote, and it disables the
                // free row with a retry message. 0 means none are left, and tapping the row only
                // shows a toast. Any other value enables the row.
                if(remFreeVote == -1){
                    holder.sn.setText("0");
                    holder.description.setText("Please try again later");
                    holder.radioButton.setEnabled(false);
                    holder.itemView.setClickable(false);
                }else if(remFreeVote == 0){
                    holder.sn.setText("0");
                    holder.description.setText("No free votes available");
                    holder.radioButton.setEnabled(false);
                    holder.itemView.setClickable(false);
                    holder.itemView.setOnClickListener(view -> QuickUI.showToast(context, "No free votes available"));
                }else {
                    holder.sn.setText("1");
                    holder.description.setText("Submit your weekly free vote");
                    holder.radioButton.setEnabled(true);
                    holder.itemView.setClickable(true);
                    // Selecting a row redraws every row, so only the tapped row's radio button
                    // ends up checked.
                    holder.itemView.setOnClickListener(view -> {
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                        selectVotingOption(thisItem);
                    });
                }
            } else {
                holder.sn.setText(String.valueOf(thisItem.NoOfVotes));
                holder.radioButton.setEnabled(true);
                holder.itemView.setClickable(true);
                // With no discount, or a discount equal to the price, the title is just the bold
                // price, e.g. "Rs. 50".
                if(thisItem.DiscountedAmount == null || thisItem.DiscountedAmount.equals(thisItem.Amount)){
                    String str = String.format("Rs. %s", thisItem.Amount);

                    SpannableString title = new SpannableString(str);
                    title.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
                    holder.title.setText(title);
                }else {
                    // Example: Amount "100" and DiscountedAmount "80" give "Rs. 100  Rs. 80",
                    // which is 15 chars. "Rs. 100" (0 to 7) is greyed and struck through, and "Rs.
                    // 80" (9 to 15) is bold.
                    String str = String.format("Rs. %s  Rs. %s", thisItem.Amount, thisItem.DiscountedAmount);

                    SpannableStringBuilder src = new SpannableStringBuilder(str);
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    // The +4 covers the "Rs. " prefix in front of the original amount.
                    src.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultTextColor)), 0, thisItem.Amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// target the string you want to color
                    src.setSpan(strikethroughSpan, 0, thisItem.Amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Counting back 4 plus the discounted amount's length from the end lands on
                    // the start of the second "Rs. ".
                    src.setSpan(new StyleSpan(Typeface.BOLD), str.length() - 4 - thisItem.DiscountedAmount.length(), str.length(), 0);
                    holder.title.setText(src);
                }

                holder.description.setText(String.format("Submit %s votes for Rs. %s", votingOptions.get(holder.getAdapterPosition()).NoOfVotes, thisItem.DiscountedAmount));
                holder.itemView.setOnClickListener(view -> {
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    selectVotingOption(thisItem);
                });
            }

            // Runs for every row on each rebind, so after notifyDataSetChanged only the row at
            // selectedPosition stays checked.
            holder.radioButton.setChecked(selectedPosition == holder.getAdapterPosition());
        }


        @Override
        public int getItemCount() {
            return this.votingOptions.size();
        }

        /**
         * Replaces the contents of the shared list rather than the reference, so the fragment's
         * votingOptions holds the same coupons.
         */
        public void updateData(List<Coupon> votingOptions) {
            this.votingOptions.clear();
            this.votingOptions.addAll(votingOptions);
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView sn;
            TextView description;
            RadioButton radioButton;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                sn = itemView.findViewById(R.id.sn);
                title = itemView.findViewById(R.id.vote_title);
                description = itemView.findViewById(R.id.vote_info);
                radioButton = itemView.findViewById(R.id.vote_rb);
            }
        }
    }

    private void selectVotingOption(Coupon option) {
        selectedVotingOption = option;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the sheet at full height each time it starts. behavior is set in onCreateDialog.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Clears any busy state left on the vote button from an earlier attempt.
        voteNow.setBusy(false);
        DebugMode.log(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugMode.log(TAG, "OnResume");
        // Cleared again on resume, so the button is usable whenever the sheet returns to the
        // foreground.
        voteNow.setBusy(false);
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {

    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

// ###################################################### direct vote related #############################################################

    private void voteConfirm() {
        // Without a tapped row there is nothing to pay for, so only a prompt is shown.
        if (selectedVotingOption == null) {
            QuickUI.showToast(context, "Please select a voting option");
        } else {
            VoteActivity voteActivity = (VoteActivity) context;
            // A coupon counts as free when its discounted amount is the string "0". The payment is
            // then confirmed at zero and skips the wallet balance check.
            boolean isFreeVote = isFreeVote();
            // The discounted amount, not Amount, is what is charged and later sent to the server.
            String amount = selectedVotingOption.DiscountedAmount;
            String noOfVotes = selectedVotingOption.NoOfVotes;

            // The button stays busy until PaymentWall calls back.
            voteNow.setBusy(true);

            PaymentWall.Builder builder = new PaymentWall.Builder(getContext())
                    .setAmount(isFreeVote ? "0" : amount)
                    .setDescription(isFreeVote ? "Confirm Free Voting?" : String.format("Pay Rs.%s for voting?", amount));

            if (isFreeVote) {
                builder = builder.shouldCheckBalance(false);
            }
            // onSuccess means the user confirmed: the button is released and the vote request is
            // sent. onComplete only resets the button.
            builder.build().submit(new PaymentWall.Callback() {
                        @Override
                        public void onSuccess() {
                            setBusy("finalizing", true);
                            voteNow.setBusy(false);
                            vote();
                        }

                        @Override
                        public void onComplete() {
                            setBusy("finalizing", false);
                            voteNow.setBusy(false);
                        }
                    });
        }
    }

    /**
     * Sends the vote for the chosen coupon, using ids from the activity's program and this
     * contestant. The timer keeps the button busy until the server answers.
     */
    private void vote() {
        VoteActivity voteActivity = (VoteActivity) getContext();
        String programId = voteActivity.program.ProgramId;
        String contestantId = contestant.ContestantId;
        String noOfVotes = selectedVotingOption.NoOfVotes;
        String amount = selectedVotingOption.DiscountedAmount;

        String programName = voteActivity.program.Name;
        String contestantName = contestant.Name;

        // Started before the request, so the button is held busy while the request runs.
        showTimer();

        JsonObject param = new JsonObject();
        param.addProperty("programId", programId);
        param.addProperty("contestantId", contestantId);
        param.addProperty("noOfVotes", noOfVotes);
        param.addProperty("amount", amount);

        // onNext marks the free vote as used by setting remFreeVote to -1, so the free row shows
        // as unavailable, then opens the activity's success page. Every terminal callback cancels
        // the timer.
        VotingRepo.voteByWallet(context, param)
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        stopTimer();
                        ((VoteActivity) context).remFreeVote = -1;
                        ((VoteActivity) context).showSuccessPage("Thank you for voting");
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopTimer();
                        // On failure the button is released so the user can try again, and the
                        // error message is shown as a toast.
                        voteNow.setBusy(false);
                        e.printStackTrace();
                        QuickUI.showToast(context, "Something went wrong: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        stopTimer();
                    }
                });
    }

    private boolean isFreeVote() {
        // The amount is compared as a string, so only exactly "0" counts as free.
        return selectedVotingOption.DiscountedAmount.equals("0");
    }

    public void showTimer() {
        // Runs for 10 seconds and ticks once a second. Each tick sets the button busy again if
        // something cleared it, and any exception there is ignored. Nothing happens when it
        // finishes.
        timer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                try {
                    if(!voteNow.isBusy()) {
                        voteNow.setBusy(true);
                    }
                } catch (Exception ignore) {
                }
            }

            public void onFinish() {

            }
        }.start();
    }

    public void stopTimer() {
        // Does nothing if showTimer was never called.
        if (timer != null) {
            timer.cancel();
        }
    }
}

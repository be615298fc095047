/*
 * Lets the user redeem a coupon code as votes for one contestant from a bottom sheet. A tap on the
 * vote button checks that the field is not empty and asks VotingRepo.checkCoupon how many votes
 * the code gives. That count is shown in a zero-amount PaymentWall confirmation, and after
 * confirmation the vote is sent with VotingRepo.voteByCoupon. The host context is cast to
 * VoteActivity for the program id and the success page, and setBusy drives the vote button's busy
 * state through each step.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.Converter;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

public class VotingCouponBottomSheet extends BottomSheetDialogFragment implements ProgressTrigger {
    public final static String TAG = "VotingCouponBottomSheet";

    private Context context;

    private Contestant contestant;
    private TextView contestantName;
    private TextView contestantInfo;
    private ImageView contestantImage;
    private EditText couponCode;
    private TextView errorText;
    private AnimButton voteNow;

    /**
     * Used when the framework re-creates the fragment. With no contestant, the sheet closes itself
     * in onViewCreated.
     */
    public VotingCouponBottomSheet(){

    }

    public VotingCouponBottomSheet(Contestant contestant) {
        this.contestant = contestant;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bottom_sheet_fragment_voting_coupon, container, false);
        contestantName = root.findViewById(R.id.contestant_name);
        contestantInfo = root.findViewById(R.id.contestant_info);
        contestantImage = root.findViewById(R.id.contestant_image);
        couponCode = root.findViewById(R.id.coupon_code);
        voteNow = root.findViewById(R.id.vote_now);
        errorText = root.findViewById(R.id.error_text);

        errorText.setText("");

        // Any edit to the code clears the error shown under it.
        couponCode.addTextChangedListener(removeErrorWhileTyping);

        voteNow.setOnClickListener(vw -> viewCouponData());

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(view==null){
            return;
        }
        // Without a contestant there is nothing to show or vote for, so the sheet closes.
        if (contestant == null) {
            dismiss();
            return;
        }

        new KeyboardUtils((VoteActivity) context, view);

        contestantName.setText(contestant.Name);
        int age = Converter.calculateAge(contestant.Dob);
        // Age is shown only when positive; otherwise the line holds just the district, e.g.
        // "Eastern | 25 yrs" versus "Eastern".
        if (age > 0) {
            contestantInfo.setText(String.format("%s | %d yrs", contestant.District, age));
        } else {
            contestantInfo.setText(String.format("%s", contestant.District));
        }
        Glide.with(context).load(contestant.PhotoImg).into(contestantImage).clearOnDetach();
    }

    /**
     * Runs on each tap of the vote button. An empty code stops here with a message and no server
     * call.
     */
    private void viewCouponData(){
        String coupon = couponCode.getText().toString();

        if(!validatedCoupon(coupon)){
            return;
        }

        errorText.setText("");

        setBusy("checking_coupon", true);

        VoteActivity voteActivity = (VoteActivity) context;

        JsonObject param = new JsonObject();
        param.addProperty("programId",voteActivity.program.ProgramId);
        param.addProperty("couponCode",coupon);

        // A failed check puts the server's error message under the field. On success the reply's
        // noOfVotes goes into the confirmation text, e.g. "5 votes will be given to " followed by
        // the contestant's name.
        VotingRepo.checkCoupon(context, param).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject res) {
                String noOfVotes = res.get("noOfVotes").getAsString();
                String amount = res.get("amount").getAsString();
                String message = String.format("%s votes will be given to %s.",noOfVotes, contestant.Name);
                // the payment wall is used here only as a confirmation, with a zero amount
                voteConfirm(message, noOfVotes);
                errorText.setText("");

                setBusy("checking_coupon", false);
            }

            @Override
            public void onError(Throwable e) {
                errorText.setText(e.getMessage());

                setBusy("checking_coupon", false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The confirmation uses amount "0" and skips the balance check, so the user only approves and
     * is not charged. vote runs only from onSuccess.
     */
    private void voteConfirm(String message, String noOfVotes) {
        setBusy("init_paywall", true);
        new PaymentWall.Builder(getContext())
                .setAmount("0")
                .shouldCheckBalance(false)
                .setDescription(message)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        // payment is not done here. this module is for only confirmation dialog
                        setBusy("paywall_finalizing", false);

                        vote(noOfVotes);
                    }

                    @Override
                    public void onComplete() {
                        setBusy("paywall_finalizing", false);
                    }
                });
    }

    private void vote(String noOfVotes) {

        // The code is read again from the field at this point, not carried over from the check.
        String coupon = couponCode.getText().toString();

        VoteActivity voteActivity = (VoteActivity) context;

        // Clears the button's busy state before the request is sent.
        setBusy("finalizing", false);

        JsonObject param = new JsonObject();
        param.addProperty("programId",voteActivity.program.ProgramId);
        param.addProperty("contestantId",contestant.ContestantId);
        param.addProperty("couponCode",coupon);
        param.addProperty("noOfVotes",noOfVotes);
        param.addProperty("contestantName",contestant.Name);
        param.addProperty("programName",voteActivity.program.Name);

        // On completion the activity's success page shows the vote count and the contestant's
        // name. On error the message is shown as a toast.
        VotingRepo.voteByCoupon(context, param).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                ((VoteActivity) context).showSuccessPage(String.format("Thank you for voting.\nYour %s vote for %s has been registered.", noOfVotes, contestant.Name));

                setBusy("finalizing", false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                setBusy("finalizing", false);
                QuickUI.showToast(context, e.getMessage());
            }
        });
    }

    /**
     * Only emptiness is checked here; whether the code is valid is left to the server check.
     */
    private boolean validatedCoupon(String coupon){
        if(coupon.isEmpty()){
            errorText.setText("Please Enter Your Coupon");
            return false;
        }
        return true;
    }

    /**
     * Only afterTextChanged acts. The other two callbacks are required by TextWatcher and do
     * nothing.
     */
    private TextWatcher removeErrorWhileTyping = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            errorText.setText("");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Resets the button each time the sheet starts.
        setBusy("onStart", false);
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {
        voteNow.setBusy(isBusy);
    }
}

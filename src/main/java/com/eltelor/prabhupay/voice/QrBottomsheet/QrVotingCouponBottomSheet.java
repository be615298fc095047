/*
 * A bottom sheet that redeems a voting coupon for one contestant: the user types a code, the
 * server checks it, a payment wall confirms the vote and a second call records it. A tap on the
 * vote button runs viewCouponData, which rejects an empty code and posts the program id and code
 * to VotingRepo.checkCoupon. Its response gives the vote count, which voteConfirm shows through a
 * PaymentWall built with amount "0". On that wall's success, vote posts the full vote to
 * VotingRepo.voteByCoupon and, on completion, hands a thank-you text to the host activity. The
 * sheet casts its context to VoteContestantDetailActivity, so it has to be shown from that
 * activity.
 */
package com.eltelor.prabhupay.voice.QrBottomsheet;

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

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.voice.VoteContestantDetailActivity;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.Converter;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

public class QrVotingCouponBottomSheet extends BottomSheetDialogFragment implements ProgressTrigger {
    /**
     * Used as the fragment tag when VotingPackageQrBottomsheet shows this sheet.
     */
    public static final String TAG = "VotingCouponBottomSheet";
    /**
     * Stored in onAttach and later cast to VoteContestantDetailActivity for the keyboard helper
     * and the success page.
     */
    private Context context;
    private String programId = "";
    private String programName = "";
    private TextView contestantName;
    private TextView contestantInfo;
    private ImageView contestantImage;
    private EditText couponCode;
    private TextView errorText;
    private AnimButton voteNow;
    /**
     * Clears the error line after any edit, so a message from validation or the server does not
     * stay up while the code is retyped.
     */
    private TextWatcher removeErrorWhileTyping = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            errorText.setText("");
        }
    };
    /**
     * Null when the sheet is built through the no-argument constructor, and onViewCreated then
     * dismisses the sheet at once.
     */
    private Contestant contestant;


    /**
     * The framework uses this public no-argument constructor to recreate fragments; the fields
     * then keep their defaults, and the null contestant closes the sheet.
     */
    public QrVotingCouponBottomSheet() {

    }

    /**
     * These values are held only in fields; each is read later by the coupon check, the vote post
     * or the label setup.
     */
    public QrVotingCouponBottomSheet(Contestant contestant, String programId, String programName) {
        this.contestant = contestant;
        this.programId = programId;
        this.programName = programName;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up here rather than in onViewCreated because the text watcher and
        // the click listener are attached right away.
        View view = inflater.inflate(R.layout.bottom_sheet_fragment_voting_coupon, container, false);
        contestantName = (TextView) view.findViewById(R.id.contestant_name);
        contestantInfo = (TextView) view.findViewById(R.id.contestant_info);
        contestantImage = (ImageView) view.findViewById(R.id.contestant_image);
        couponCode = (EditText) view.findViewById(R.id.coupon_code);
        voteNow = (AnimButton) view.findViewById(R.id.vote_now);
        errorText = (TextView) view.findViewById(R.id.error_text);

        errorText.setText("");
        couponCode.addTextChangedListener(removeErrorWhileTyping);
        voteNow.setOnClickListener(view1 -> {
            viewCouponData();

        });
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a contestant there is nothing to label or vote for, so the sheet closes before
        // any view is filled.
        if (contestant == null) {
            dismiss();
            return;
        }
        KeyboardUtils keyboardUtils = new KeyboardUtils((VoteContestantDetailActivity) context, view);
        contestantName.setText(contestant.Name);
        // For a district of Kaski and an age of 24 this shows "Kaski | 24 yrs"; an age of 0 or
        // less shows the district alone.
        int age = Converter.calculateAge(contestant.Dob);
        if (age > 0)
            contestantInfo.setText(String.format("%s | %d yrs", contestant.District, age));
        else
            contestantInfo.setText(String.format("%s", contestant.District));

        // clearOnDetach makes Glide clear the image request when the view is detached, so a late
        // load does not reach a closed sheet.
        Glide.with(context).load(contestant.PhotoImg).into(contestantImage).clearOnDetach();
    }

    private void viewCouponData() {
        String couponcode = couponCode.getText().toString();

        // An empty code stops here with the error text set and no request made.
        if (!validatedCoupon(couponcode))
            return;

        errorText.setText("");
        // The reason string is ignored by setBusy; only the vote button's busy state changes.
        setBusy("checking_coupon", true);
        JsonObject postObject = new JsonObject();
        postObject.addProperty("programId", programId);
        postObject.addProperty("couponCode", couponcode);

        VotingRepo.checkCoupon(context, postObject).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject res) {

                // Both values are read as strings; with "5" votes the message reads "5 votes will
                // be given to " followed by the contestant's name.
                String noOfVotes = res.get("noOfVotes").getAsString();
                String cost = res.get("amount").getAsString();
                String msg = String.format("%s votes will be given to %s.", noOfVotes, contestant.Name);

                voteConfirm(msg, noOfVotes);
                errorText.setText("");
                setBusy("checking_coupon", false);
            }

            @Override
            public void onError(Throwable e) {
                // The throwable's message is shown in the error line under the code field.
                errorText.setText(e.getMessage());
                setBusy("checking_coupon", false);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * The wall gets amount "0" and balance checking turned off, so it serves as a confirmation
     * step that shows the vote message.
     */
    private void voteConfirm(String msg, String noOfVotes) {

        setBusy("init_paywall", true);
        PaymentWall paymentWall = new PaymentWall.Builder(getContext())
                .setAmount("0")
                .shouldCheckBalance(false)
                .setDescription(msg)
                .build();

        // onSuccess clears the busy state and then records the vote; onComplete only clears the
        // busy state.
        paymentWall.submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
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

        // The code is read again from the field, so whatever the field holds at this moment is
        // what gets posted.
        String couponcode = couponCode.getText().toString();
        setBusy("finalizing", false);

        JsonObject postObject = new JsonObject();
        postObject.addProperty("programId", programId);
        postObject.addProperty("contestantId", contestant.ContestantId);
        postObject.addProperty("couponCode", couponcode);
        postObject.addProperty("noOfVotes", noOfVotes);
        postObject.addProperty("contestantName", contestant.Name);
        postObject.addProperty("programName", programName);


        // On completion the host shows, for example, "Your 5 vote for <name> has been
        // registered."; on error the message appears as a toast.
        VotingRepo.voteByCoupon(context, postObject).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {

                ((VoteContestantDetailActivity) context).showSuccessPage(String.format("Thank you for voting.\nYour %s vote for %s has been registered.", noOfVotes, contestant.Name));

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

    private boolean validatedCoupon(String couponcode) {
        // Only emptiness is checked, so a code made only of spaces passes and is left for the
        // server to judge.
        if (couponcode.isEmpty()) {
            errorText.setText("Please Enter Your Coupon");
            return false;
        }

        return true;
    }

    /**
     * Every busy change in this sheet goes through here, and it only drives the vote button's
     * animation.
     */
    @Override
    public void setBusy(String reason, boolean busy) {
        voteNow.setBusy(busy);
    }
}

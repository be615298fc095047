/*
 * Bottom sheet for one contestant inside VoteActivity: it shows the contestant's photo, name,
 * district and age, and offers a wallet vote or a coupon vote. The wallet choice starts
 * VotingByWalletActivity from this fragment with the contestant and the host's program, coupon
 * list and remaining free votes. A success result is forwarded to the host's showSuccessPage. The
 * coupon choice swaps this sheet for VotingCouponBottomSheet. Both vote actions and the result
 * handler cast the attached context to VoteActivity, so the sheet must be shown from that
 * activity.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.Converter;

import java.util.ArrayList;

public class VotingPackagesBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "VotingPackagesBottomSheet";

    ImageView contestantImage;
    TextView contestantName, contestantInfo;
    private Contestant contestant;

    LinearLayout directVote, couponVote;
    private Context context;

    /**
     * The no-argument form leaves contestant null, so the sheet dismisses itself once its view is
     * created.
     */
    public VotingPackagesBottomSheet() {
    }

    public VotingPackagesBottomSheet(Contestant contestant) {
        this.contestant = contestant;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept for Glide and for the casts to VoteActivity.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_voting_packages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contestantImage = view.findViewById(R.id.contestant_image);
        contestantName = view.findViewById(R.id.contestant_name);
        contestantInfo = view.findViewById(R.id.contestant_info);

        directVote = view.findViewById(R.id.direct_vote);
        couponVote = view.findViewById(R.id.coupon_vote);

        ButtonUtils.clickListener(directVote, v -> voteDirect());
        ButtonUtils.clickListener(couponVote, v -> voteWithCoupon());

        fillContestantDetail();
    }

    /**
     * Dismisses when no contestant was given. Shows the age only when Converter.calculateAge
     * returns more than 0: an age of 25 gives District | 25 yrs, while 0 or less shows the
     * district alone.
     */
    private void fillContestantDetail() {
        if (contestant == null) {
            dismiss();
            return;
        }
        Glide.with(context).load(contestant.PhotoImg).into(contestantImage);
        contestantName.setText(contestant.Name);

        int age = Converter.calculateAge(contestant.Dob);
        if (age > 0) {
            contestantInfo.setText(String.format("%s | %d yrs", contestant.District, age));
        } else {
            contestantInfo.setText(String.format("%s", contestant.District));

        }
    }

    private void voteDirect() {
        Intent intent = new Intent(((VoteActivity) context), VotingByWalletActivity.class);
        intent.putExtra("CONTESTANT", contestant);
        intent.putExtra("PROGRAM", ((VoteActivity) context).program);
        intent.putParcelableArrayListExtra("COUPON_LIST", (ArrayList<? extends Parcelable>) ((VoteActivity) context).couponList);
        intent.putExtra("FREE_VOTE", ((VoteActivity) context).remFreeVote);
        // Started from the fragment, so the result comes back to this sheet's onActivityResult.
        startActivityForResult(intent, VotingByWalletActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a matching request code with RESULT_SUCCESS is handled; the message comes from the
        // SUCCESS_MESSAGE extra.
        if (requestCode == VotingByWalletActivity.REQUEST_CODE && resultCode == VotingByWalletActivity.RESULT_SUCCESS) {
            String successMessage = data.getStringExtra("SUCCESS_MESSAGE");
            ((VoteActivity) context).showSuccessPage(successMessage);
        }
    }

    private void voteWithCoupon() {
        // Shown on the activity's fragment manager, so the coupon sheet stays up after this sheet
        // is dismissed.
        new VotingCouponBottomSheet(contestant).show(((VoteActivity) context).getSupportFragmentManager(), "VotingCouponBottomSheet");
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMode.log(TAG, "onStart");
    }
}

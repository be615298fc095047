/*
 * A bottom sheet that offers two ways to vote for one contestant: by wallet through
 * QrVotingByWalletActivity, or by coupon through QrVotingCouponBottomSheet. When the amount it
 * gets is not zero, the wallet activity opens as soon as the view is created, without waiting for
 * a tap. A success result from that activity is passed on to the host's showSuccessPage. The host
 * has to be VoteContestantDetailActivity, which supplies the coupon list and the remaining free
 * votes.
 */
package com.eltelor.prabhupay.voice.QrBottomsheet;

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

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.voice.VoteContestantDetailActivity;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.Converter;

import java.util.ArrayList;

public class VotingPackageQrBottomsheet extends BottomSheetDialogFragment {
    public static final String TAG = "VotingPackagesBottomSheet";

    private Contestant contestant;
    ImageView contestantImage;
    TextView contestantName;
    TextView contestantInfo;
    LinearLayout directVote;
    LinearLayout couponVote;
    private Context context;
    /**
     * The program id is passed on to both the wallet activity and the coupon sheet.
     */
    String programdId = "";
    String programName = "";
    /**
     * The amount is kept as text and parsed as a double; the empty default is never parsed,
     * because the null-contestant guard returns first.
     */
    String amount = "";
    /**
     * Extra key under which the amount reaches the wallet activity.
     */
    public static final String VOTEAMOUNT="Votingamount";

    public VotingPackageQrBottomsheet() {

    }

    /**
     * The fields are not stored in the arguments bundle, so a sheet recreated through the
     * no-argument constructor has a null contestant and dismisses.
     */
    public VotingPackageQrBottomsheet(Contestant contestant, String programId, String programName,String amount) {
        this.contestant = contestant;
        this.programdId = programId;
        this.programName = programName;
        this.amount=amount;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_voting_packages, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contestant == null) {
            dismiss();
            return;
        }

        contestantImage = (ImageView) view.findViewById(R.id.contestant_image);
        contestantName = (TextView) view.findViewById(R.id.contestant_name);
        contestantInfo = (TextView) view.findViewById(R.id.contestant_info);
        directVote = (LinearLayout) view.findViewById(R.id.direct_vote);
        couponVote = (LinearLayout) view.findViewById(R.id.coupon_vote);

        ButtonUtils.clickListener(directVote, view1 -> {

            voteDirect();

        });
        ButtonUtils.clickListener(couponVote, view1 -> {
            voteWithCoupon();
        });
        // An amount of "50" opens the wallet activity at once; "0" or "0.00" leaves the sheet open
        // for the user to pick a path.
        if (Double.parseDouble(amount) != 0)
            voteDirect();

        fillContestantDetail();
    }

    private void fillContestantDetail() {
        Glide.with(context).load(contestant.PhotoImg).into(contestantImage);
        contestantName.setText(contestant.Name);
        int age = Converter.calculateAge(contestant.Dob);
        if (age > 0)
            contestantInfo.setText(String.format("%s | %d yrs", contestant.District, age));
        else
            contestantInfo.setText(String.format("%s", contestant.District));
    }

    private void voteDirect() {

        // The extras carry the contestant, the program id, the amount and the host's coupon list
        // and free-vote count.
        Intent i = new Intent(((VoteContestantDetailActivity) context), QrVotingByWalletActivity.class);
        i.putExtra("CONTESTANT", contestant);
        i.putExtra("PROGRAM", programdId);
        i.putExtra(VOTEAMOUNT,amount);
        i.putParcelableArrayListExtra("COUPON_LIST", (ArrayList<? extends Parcelable>) ((VoteContestantDetailActivity) context).couponList);
        i.putExtra("FREE_VOTE", ((VoteContestantDetailActivity) context).remFreeVote);

        // The activity is started from the fragment, so its result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(i, QrVotingByWalletActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success result with the matching request code forwards the message; any other
        // result is ignored.
        if (requestCode == QrVotingByWalletActivity.REQUEST_CODE && resultCode== QrVotingByWalletActivity.RESULT_SUCCESS){
            String votedMsg = data.getStringExtra("SUCCESS_MESSAGE");
            ((VoteContestantDetailActivity) context).showSuccessPage(votedMsg);

        }
    }

    /**
     * Shows the coupon sheet and then closes this one; the amount is not passed on.
     */
    private void voteWithCoupon() {
        QrVotingCouponBottomSheet bottomSheet = new QrVotingCouponBottomSheet(contestant, programdId, programName);
        bottomSheet.show(((VoteContestantDetailActivity) context).getSupportFragmentManager(), QrVotingCouponBottomSheet.TAG);
        dismiss();
    }
}

/*
 * Shows one stage member's photo, name, title and profile text from a MemberList passed as a
 * parcelable argument, with the role taken from a static field. Each social link icon is hidden
 * when its link is empty and otherwise opens the link in an external app. The member must be
 * supplied through newInstance, and the screen hides the search action that the contestant list
 * adds to the options menu.
 */
package com.eltelor.prabhupay.voice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.MemberList;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoteStageMemberDetail extends Fragment {
    public static final String TAG = "VoteContestantDetailFragment";
    private static final String STAGEMEMBER = "stageMember";
    /**
     * The role is kept in a static field, not in the arguments Bundle. Every instance shows the
     * role from the latest newInstance call, and the role is not restored when the fragment is recreated.
     */
    private static String memeberRole="";
    Button voteContestant;
    ImageView youtubeLink, facebookLink, twitterLink, instagramLink;
    private CircleImageView photo;
    private TextView name, info, contestantNumber, team, votingCode, detail;
    private MemberList memberList;
    private Context context;

    /**
     * The member goes into the arguments Bundle and survives recreation. The role is written to
     * the shared static field.
     */
    public static VoteStageMemberDetail newInstance(MemberList memberList,String role) {
        VoteStageMemberDetail fragment = new VoteStageMemberDetail();
        memeberRole=role;
        Bundle args = new Bundle();
        args.putParcelable(STAGEMEMBER, memberList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so onPrepareOptionsMenu is called and the search item can be hidden while this
        // screen is shown.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_vote_stage_member_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        voteContestant = view.findViewById(R.id.vote);
        photo = view.findViewById(R.id.photo);

        name = view.findViewById(R.id.name);
        info = view.findViewById(R.id.info);
        contestantNumber = view.findViewById(R.id.contestant_number);
        team = view.findViewById(R.id.team);
        votingCode = view.findViewById(R.id.voting_code);
        detail = view.findViewById(R.id.detail);

        youtubeLink = view.findViewById(R.id.youtube);
        facebookLink = view.findViewById(R.id.facebook);
        twitterLink = view.findViewById(R.id.twitter);
        instagramLink = view.findViewById(R.id.instagram);

        // requireArguments throws IllegalStateException if the fragment was created without newInstance.
        Bundle args = requireArguments();
        //noinspection ConstantConditions
        this.memberList = args.getParcelable(STAGEMEMBER);

        // Stops with an Error rather than showing an empty screen when the member is missing.
        if (memberList == null) {
            throw new Error("Stage Member cannot be null");
        }

        name.setText(memberList.Name);
        Glide.with(context)
                .load(memberList.PhotoImg)
                .into(photo)
                .clearOnDetach();

        detail.setText(memberList.Profile);
        contestantNumber.setText(String.format("Member No. %s", memberList.MemberId));
        // The role text is filled in, but the next line hides it. info is likewise filled and then
        // hidden.
        team.setText(String.format("Role: %s", memeberRole));
        team.setVisibility(View.GONE);
        votingCode.setText(String.format("%s", memberList.Title));
        info.setText(String.format("%s", memberList.Profile));
        info.setVisibility(View.GONE);
        // An empty or null link hides its icon. Otherwise a tap passes the stored string to
        // showProfile.
        if (TextUtils.isEmpty(memberList.YtProfile)) youtubeLink.setVisibility(View.GONE);
        else youtubeLink.setOnClickListener(v -> {
            showProfile(memberList.YtProfile);
        });
        if (TextUtils.isEmpty(memberList.FbProfile)) facebookLink.setVisibility(View.GONE);
        else facebookLink.setOnClickListener(v -> {
            showProfile(memberList.FbProfile);
        });
        if (TextUtils.isEmpty(memberList.IgProfile)) instagramLink.setVisibility(View.GONE);
        else instagramLink.setOnClickListener(v -> {
            showProfile(memberList.IgProfile);
        });
        if (TextUtils.isEmpty(memberList.TwitterProfile)) twitterLink.setVisibility(View.GONE);
        else twitterLink.setOnClickListener(v -> {
            showProfile(memberList.TwitterProfile);
        });

    }

    /**
     * Hides the search action from the shared options menu. The null check covers a menu where the
     * search item was never inflated.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(false);
        }
    }

    private void voteContestant(Contestant contestant) {
        VotingPackagesBottomSheet bottomSheet = new VotingPackagesBottomSheet(contestant);

        bottomSheet.show(((VoteActivity) context).getSupportFragmentManager(), "VotingPackagesBottomSheet");
    }

    private void showProfile(String uri) {
        // Leading and trailing whitespace is trimmed before parsing. If no app can handle the URI,
        // the tap is logged and ignored.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.trim()));
        try {
            ((VoteActivity) context).startActivity(i);
        } catch (ActivityNotFoundException e) {
            DebugMode.log(TAG, "No app can open profile link");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMode.log(TAG, "onStart");
    }
}

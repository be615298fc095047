/*
 * Shows one voting contestant's profile, taken from a Contestant stored in the fragment arguments,
 * and sets up a vote button. Build it through newInstance; onViewCreated reads the contestant
 * back, fills the text, photo and social-link icons, then sets the button. The button's look and
 * click action depend on the static VoteActivity.isVotingActive flag and on the contestant's
 * VotingStatus string. The context saved in onAttach is used for Glide, for dialogs, and for casts
 * to VoteActivity when the vote sheet or a profile link opens. So those clicks need a VoteActivity
 * host.
 */
package com.eltelor.prabhupay.voice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.Converter;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoteContestantDetailFragment extends Fragment {
    public static final String TAG = "VoteContestantDetailFragment";
    /**
     * Bundle key shared by newInstance and onViewCreated; both must use this same key or the
     * contestant is lost.
     */
    private static final String CONTESTANT = "contestant";
    /**
     * Set in onAttach, so it is the host the fragment is attached to when views and click handlers
     * use it.
     */
    private Context context;
    private CircleImageView photo;
    private TextView name;
    private TextView info;
    private TextView contestantNumber;
    private TextView team;
    private TextView votingCode;
    private TextView detail;
    private Contestant contestant;
    Button voteContestant;
    ImageView instagramLink, facebookLink, youtubeLink, twitterLink;

    public VoteContestantDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The contestant goes into the arguments Bundle as a Parcelable. The system recreates
     * fragments through the empty constructor and restores their arguments, so the contestant
     * survives that.
     */
    public static VoteContestantDetailFragment newInstance(Contestant contestant) {
        VoteContestantDetailFragment fragment = new VoteContestantDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTESTANT, contestant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onPrepareOptionsMenu is not called for this fragment, and the search
        // item would stay visible.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_voice_contestant_detail, container, false);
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

        // requireArguments throws IllegalStateException when the fragment was made without
        // arguments, for example through the bare constructor instead of newInstance.
        Bundle args = requireArguments();
        contestant = args.getParcelable(CONTESTANT);

        // Error is not a subclass of Exception, so a catch (Exception) block around fragment
        // creation will not catch this.
        if (contestant == null) {
            throw new Error("Contestant cannot be null");
        }

        name.setText(contestant.Name);
        // clearOnDetach makes Glide clear the request when the ImageView is detached from its
        // window, so a late load does not land on a dead view.
        Glide.with(context)
                .load(contestant.PhotoImg)
                .into(photo)
                .clearOnDetach();
        detail.setText(contestant.Profile);
        contestantNumber.setText(String.format("Contestant No. %s", contestant.ContestantId));
        // Only null hides the team line. An empty string still shows the bare "Team: " label.
        if (contestant.Team == null) {
            team.setVisibility(View.GONE);
        } else {
            team.setText(String.format("Team: %s", contestant.Team));
            team.setVisibility(View.VISIBLE);
        }
        votingCode.setText(String.format("Voting Code: %s", contestant.VotingCode));
        // The age is shown only when the result is positive, so a zero or negative result shows
        // just the district. For example, district "Kaski" and age 23 gives "Kaski | 23 yrs".
        int age = Converter.calculateAge(contestant.Dob);
        if (age > 0) {
            info.setText(String.format("%s | %d yrs", contestant.District, age));
        } else {
            info.setText(String.format("%s", contestant.District));
        }

        // The static flag is read once here. If it changes later, the button only updates when
        // this view is created again.
        setVotingStatusFor(VoteActivity.isVotingActive, contestant);


        // TextUtils.isEmpty treats null and "" alike. Either one hides the icon; any other value
        // makes the icon open that link. The same applies to the next three networks.
        if (TextUtils.isEmpty(contestant.YtProfile)) {
            youtubeLink.setVisibility(View.GONE);
        } else {
            youtubeLink.setOnClickListener(v -> showProfile(contestant.YtProfile));

        }
        if (TextUtils.isEmpty(contestant.FbProfile)) {
            facebookLink.setVisibility(View.GONE);
        } else {
            facebookLink.setOnClickListener(v -> showProfile(contestant.FbProfile));

        }
        if (TextUtils.isEmpty(contestant.IgProfile)) {
            instagramLink.setVisibility(View.GONE);
        } else {
            instagramLink.setOnClickListener(v -> showProfile(contestant.IgProfile));
        }
        if (TextUtils.isEmpty(contestant.TwitterProfile)) {
            twitterLink.setVisibility(View.GONE);
        } else {
            twitterLink.setOnClickListener(v -> showProfile(contestant.TwitterProfile));
        }
    }

    /**
     * Sets the vote button for every combination of voting state and status. While voting is open,
     * "Active" gets a working, visible button; "Eliminated" in either spelling gets a visible grey
     * label; "Not Active" and any unknown status hide the button. While voting is closed, the
     * button is always grey with no listener, and only "Vote Now" or "Eliminated" stay visible.
     */
    private void setVotingStatusFor(boolean isVotingActive, Contestant contestant) {
        if (isVotingActive) {
            // A switch on a String throws NullPointerException when the value is null, so
            // VotingStatus must be set.
            switch (contestant.VotingStatus) {
                case "Active":
                    voteContestant.setOnClickListener(view -> {
                        // When the preferences say KYC is not required, the vote sheet opens at
                        // once. Otherwise a verified user goes straight to voting. For an
                        // unverified user, a kycStatus equal to the text "null" shows the
                        // fetch-failed dialog, and any other status shows the KYC-not-filled
                        // alert.
                        if (UserPref.isKycRequired(context)) {
                            if (UserCore.isKycVerified) {
                                Log.e("VoteContestantList", "setVotingStatusFor: Verified ");
                                voteContestant(contestant);
                            } else {
                                if (UserCore.kycStatus.equals("null")) {
                                    // This cast needs the attached context to be an Activity,
                                    // which holds under a VoteActivity host.
                                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                                    builder.setCancellable(false);
                                    builder.setTitle("Oops");
                                    builder.setMessage("Unable to fetch KYC data. Please try again later");
                                    // The handler is empty, so Ok does nothing beyond what the
                                    // dialog itself does when a button is pressed.
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    builder.show();


                                } else {
                                    QuickUI.showKycNotFilledAlertVoting((Activity) context);
                                }
                            }
                        } else voteContestant(contestant);
                    });
                    voteContestant.setVisibility(View.VISIBLE);
                    break;

                case "Not Active":
                    // View.setBackgroundTintList exists only from API 21. Older devices keep the
                    // default button colours and get only the text change below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                        voteContestant.setTextColor(getResources().getColor(R.color.white));
                    }
                    voteContestant.setText("Not Active");
                    voteContestant.setVisibility(View.GONE);
                    break;

                case "Eliminated":
                // Both spellings of the status are matched, and both show the same Eliminated
                // label.
                case "Eleminated":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                        voteContestant.setTextColor(getResources().getColor(R.color.white));
                    }
                    voteContestant.setText("Eliminated");
                    voteContestant.setVisibility(View.VISIBLE);
                    break;

                default:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                        voteContestant.setTextColor(getResources().getColor(R.color.white));
                    }
                    voteContestant.setText("Not Active");
                    voteContestant.setVisibility(View.GONE);
            }
        } else {
            // When voting is closed, the grey tint applies whatever the status is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                voteContestant.setTextColor(getResources().getColor(R.color.white));
            }
            // Removing the listener means tapping the button does nothing, even when it reads
            // "Vote Now".
            voteContestant.setOnClickListener(null);
            switch (contestant.VotingStatus) {
                case "Active":
                    voteContestant.setText("Vote Now");
                    voteContestant.setVisibility(View.VISIBLE);
                    break;

                case "Eliminated":
                case "Eleminated":
                    voteContestant.setText("Eliminated");
                    voteContestant.setVisibility(View.VISIBLE);
                    break;

                default:
                    voteContestant.setText("Not Active");
                    voteContestant.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The host menu may not contain a search item, so a null result is skipped.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) item.setVisible(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMode.log(TAG, "onStart");
    }

    /**
     * The cast throws ClassCastException if the host is not a VoteActivity. The sheet is added
     * under the host's fragment manager with the tag "VotingPackagesBottomSheet".
     */
    private void voteContestant(Contestant contestant) {
        VotingPackagesBottomSheet sheet = new VotingPackagesBottomSheet(contestant);
        sheet.show(((VoteActivity)context).getSupportFragmentManager(), "VotingPackagesBottomSheet");
    }

    private void showProfile(String link) {
        // Spaces around the stored link are trimmed before parsing. ACTION_VIEW then hands the
        // link to whatever installed app handles its scheme, such as a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
        try {
            ((VoteActivity)context).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugMode.log(TAG, "No app can open profile link");
        }
    }

}

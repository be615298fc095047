/*
 * Shows one contestant's profile and, when voting is open, lets the user vote through a package
 * bottom sheet. onCreate parses the merchantInfo JSON extra for the amount, program id, program
 * name and program voting status. It then reads the contestant Parcelable, fills the views, and
 * sets the vote button from both the program status and the contestant's own status. Meanwhile
 * getVoteProgramDetails fetches coupons and then the remaining free-vote count into static fields,
 * without a progress indicator. Social icons open their links in whatever app handles them.
 */
package com.eltelor.prabhupay.voice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.voice.QrBottomsheet.VotingPackageQrBottomsheet;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.Coupon;
import com.eltelor.utils.Converter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.BasicResponseCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class VoteContestantDetailActivity extends AppCompatActivity {
    Toolbar toolbar;
    private CircleImageView photo;
    private TextView name;
    private TextView info;
    private TextView contestantNumber;
    private TextView team;
    private TextView votingCode;
    private TextView detail;
    ImageView youtubeLink;
    ImageView facebookLink;
    ImageView twitterLink;
    ImageView instagramLink;

    Button voteContestant;
    /**
     * Static, so the latest fetch is shared across instances and outlives this activity; onError
     * resets it to an empty list.
     */
    public static List<Coupon> couponList = new ArrayList<>();
    String programId="";
    String contestandId="";
    String programName="";
    String pvotingStatus="";
    /**
     * Derived from pvotingStatus in merchantInfo, not from the contestant; it is set in onCreate
     * before setVotingStatusFor reads it.
     */
    Boolean isVotingActive=false;

    String amount="";
    /**
     * -1 means not fetched or failed; for a contestant who is not Active, 0 is returned and this
     * field is left unchanged.
     */
    public static int remFreeVote = -1;

    private Contestant contestant;
    JsonObject merchantInfo;
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_contestant_detail);
        toolbar = findViewById(R.id.toolbar);
        voteContestant = findViewById(R.id.vote);
        photo = findViewById(R.id.photo);
        name = findViewById(R.id.name);
        info = findViewById(R.id.info);
        contestantNumber = findViewById(R.id.contestant_number);
        team = findViewById(R.id.team);
        votingCode = findViewById(R.id.voting_code);
        detail = findViewById(R.id.detail);
        youtubeLink = findViewById(R.id.youtube);
        facebookLink = findViewById(R.id.facebook);
        twitterLink = findViewById(R.id.twitter);
        instagramLink = findViewById(R.id.instagram);
        JsonParser parser = new JsonParser();
        // The extra must be a string holding a JSON object; if it is missing or holds something
        // else, parsing or getAsJsonObject throws.
        merchantInfo = parser.parse(getIntent().getStringExtra("merchantInfo")).getAsJsonObject();

        // An empty object skips all reads and leaves the fields as empty strings, so the title is
        // blank and voting stays inactive. A non-empty one must contain "additional":
        // getAsJsonObject returns null for a missing key, and the next get then throws.
        if(merchantInfo.size()>0) {
            amount=JsonUtils.safeString(merchantInfo.get("amount"),"");
            programId=JsonUtils.safeString(merchantInfo.getAsJsonObject("additional").get("pId"),"");
            programName=JsonUtils.safeString(merchantInfo.getAsJsonObject("additional").get("pName"),"");
            contestandId=JsonUtils.safeString(merchantInfo.getAsJsonObject("additional").get("cId"),"");
            pvotingStatus=JsonUtils.safeString(merchantInfo.getAsJsonObject("additional").get("pVotingStatus"),"");

            // Lower-casing first means "Active", "ACTIVE" and "active" all count as active;
            // anything else, including an empty string, means inactive.
            if(pvotingStatus.toLowerCase().equals("active")){
                isVotingActive = true;
            }
            else{

                isVotingActive = false;
            }

        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(v -> {
                onBackPressed();
            });
        }
        // getSupportActionBar is non-null only if setSupportActionBar ran or the theme supplies an
        // action bar. Without a toolbar view, this line depends on the theme.
        getSupportActionBar().setTitle(programName);

        // getExtras must be non-null. A missing contestant raises an Error, not an Exception, so
        // ordinary catch (Exception) blocks do not stop it.
        contestant = getIntent().getExtras().getParcelable("contestant");
        if (contestant == null) {
            throw new Error("Contestant cannot be null");
        }
        // Must follow the null check, because getCouponList and checkFreeVoteLimit read
        // contestant.VotingStatus.
        getVoteProgramDetails(null);
        name.setText(contestant.Name);
        // clearOnDetach lets Glide release the load when the image view is detached from the
        // window.
        Glide.with(this).load(contestant.PhotoImg)
                .into(photo)
                .clearOnDetach();

        detail.setText(contestant.Profile);
        contestantNumber.setText(String.format("Contestant No. %s", contestant.ContestantId));
        // Only a null team hides the row; an empty string still shows "Team: ".
        if (contestant.Team == null) {
            team.setVisibility(View.GONE);
        } else {
            team.setText(String.format("Team: %s", contestant.Team));
            team.setVisibility(View.VISIBLE);
        }
        votingCode.setText(String.format("Voting Code: %s", contestant.VotingCode));

        // An age above zero is appended: with District "X" and age 24 the text is "X | 24 yrs".
        // Zero or less shows the district alone.
        int age = Converter.calculateAge(contestant.Dob);
        if (age > 0) {
            info.setText(String.format("%s | %d yrs", contestant.District, age));
        } else {
            info.setText(String.format("%s", contestant.District));
        }
        // Must come after the merchantInfo parsing above, which sets isVotingActive.
        setVotingStatusFor(isVotingActive, contestant);

        // A null or empty link hides its icon; any other link opens through showProfile on tap.
        if (TextUtils.isEmpty(contestant.YtProfile)) {
            youtubeLink.setVisibility(View.GONE);
        } else {
            youtubeLink.setOnClickListener(view -> {
                showProfile(contestant.YtProfile);
            });
        }
        if (TextUtils.isEmpty(contestant.FbProfile)) {
            facebookLink.setVisibility(View.GONE);
        } else {
            facebookLink.setOnClickListener(view -> {
                showProfile(contestant.FbProfile);
            });
        }
        if (TextUtils.isEmpty(contestant.IgProfile)) {
            instagramLink.setVisibility(View.GONE);
        } else {
            instagramLink.setOnClickListener(view -> {
                showProfile(contestant.IgProfile);
            });
        }
        if (TextUtils.isEmpty(contestant.TwitterProfile)) {
            twitterLink.setVisibility(View.GONE);
        } else {
            twitterLink.setOnClickListener(view -> {
                showProfile(contestant.TwitterProfile);
            });
        }
    }

    /**
     * Coupons load before the free-vote check, and an error in either ends the chain. The callback
     * argument does not change what happens.
     */
    public void getVoteProgramDetails(BasicResponseCallback callback) {
        // Results reach couponList and remFreeVote through the map steps. A failure clears both
        // fields.
        disposables.add(getCouponList(programId)
                .flatMap(list -> checkFreeVoteLimit(programId).toObservable())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        couponList = new ArrayList<>();
                        remFreeVote = -1;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops the map steps from writing the static fields after this
        // screen closes.
        disposables.clear();
        super.onDestroy();
    }
    private Observable<List<Coupon>> getCouponList(String programId) {
        // Gated on the contestant's status, not the program's. Only the exact, case-sensitive
        // "Active" fetches coupons, and a null status throws.
        if (!contestant.VotingStatus.equals("Active")) {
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
    /**
     * Returns 0 for a contestant who is not Active, without changing remFreeVote.
     */
    public Single<Integer> checkFreeVoteLimit(String programId) {

        if (! contestant.VotingStatus.equals("Active")) {

            return Single.just(0);

        } else {
            JsonObject params = new JsonObject();
            params.addProperty("programId", programId);
            return VotingRepo.checkFreeVoteLimit(this, params)
                    .map(integer -> {
                        // Writes the static field, so the value is visible to any code reading
                        // VoteContestantDetailActivity.remFreeVote.
                        remFreeVote = integer;
                        return integer;
                    });
        }
    }

    /**
     * While voting is open, an Active contestant's button opens the package sheet, an eliminated
     * one shows a greyed "Eliminated" button, and any other status hides it. While voting is
     * closed, the button is greyed and loses its click handler for every status. A null
     * VotingStatus makes the switch throw.
     */
    private void setVotingStatusFor(boolean isVotingActive, Contestant contestant) {
        if (isVotingActive) {
            // Both spellings of the eliminated status share one case, and the button always shows
            // the "Eliminated" spelling.
            switch (contestant.VotingStatus) {
                case VoteActivity.VOTING_STATUS_ACTIVE:
                    voteContestant.setOnClickListener(view -> voteContestant(contestant));
                    voteContestant.setVisibility(View.VISIBLE);
                    // Because of this call, the sheet opens as soon as the screen loads for an
                    // Active contestant in an open program.
                    voteContestant(contestant);
                    break;
                case VoteActivity.VOTING_STATUS_ELIMINATED:
                case VoteActivity.VOTING_STATUS_ELEMINATED:
                    // setBackgroundTintList needs API 21. On older devices only the text changes
                    // and the button keeps its default look.
                    if (Build.VERSION.SDK_INT >= 21) {
                        voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                        voteContestant.setTextColor(getResources().getColor(R.color.white));
                    }
                    voteContestant.setText(VoteActivity.VOTING_STATUS_ELIMINATED);
                    voteContestant.setVisibility(View.VISIBLE);
                    break;
                case VoteActivity.VOTING_STATUS_NOT_ACTIVE:
                default:
                    if (Build.VERSION.SDK_INT >= 21) {
                        voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                        voteContestant.setTextColor(getResources().getColor(R.color.white));
                    }
                    voteContestant.setText(VoteActivity.VOTING_STATUS_NOT_ACTIVE);
                    voteContestant.setVisibility(View.GONE);
                    break;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                voteContestant.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                voteContestant.setTextColor(getResources().getColor(R.color.white));
            }

            // Clearing the listener keeps a "Vote Now" button from responding while program voting
            // is closed.
            voteContestant.setOnClickListener(null);
            switch (contestant.VotingStatus) {
                case VoteActivity.VOTING_STATUS_ACTIVE:
                    voteContestant.setText("Vote Now");
                    voteContestant.setVisibility(View.VISIBLE);
                    break;

                case VoteActivity.VOTING_STATUS_ELIMINATED:
                case VoteActivity.VOTING_STATUS_ELEMINATED:
                    voteContestant.setText(VoteActivity.VOTING_STATUS_ELIMINATED);
                    voteContestant.setVisibility(View.VISIBLE);
                    break;
                case VoteActivity.VOTING_STATUS_NOT_ACTIVE:
                default:
                    voteContestant.setText(VoteActivity.VOTING_STATUS_NOT_ACTIVE);
                    voteContestant.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Passes the program id, name and amount parsed from merchantInfo; these are empty strings
     * when that JSON was an empty object.
     */
    private void voteContestant(Contestant contestant) {
        new VotingPackageQrBottomsheet(contestant,programId,programName,amount).show(getSupportFragmentManager(), "VotingPackagesBottomSheet");
    }

    private void showProfile(String profileLink) {
        // Surrounding spaces are trimmed before parsing. If no app handles the link, the tap
        // does nothing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(profileLink.trim())));
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Passes a success flag and the message to the result screen, then finishes so Back skips this
     * activity.
     */
    public void showSuccessPage(String message) {
        Intent intent = new Intent(this, TransactionFinalActivity.class);
        intent.putExtra("INTENT_IS_SUCCESS", true);
        intent.putExtra("INTENT_MESSAGE", message);

        startActivity(intent);
        finish();
    }
}

/*
 * Shows the details page for the event or sub-event currently selected in the activity-scoped
 * DEventViewModel. The page has a banner, a name, venue and time card, a team list, organizer
 * contacts and social links, terms and a note, plus a bottom button. That button either moves the
 * host activity to its seat page or opens a ticketing bottom sheet. onViewCreated binds the views,
 * reads the selection, picks the sub-event or event values and fills the page through getTeams,
 * setMisc and setNote. In prediction mode the page stays hidden behind a progress dialog while
 * checkPrediction asks the server; handleCountdown and a CountDownTimer then set the button to
 * Coming Soon, Predict Now or Prediction Closed. Lifecycle methods pause and restart that timer
 * and release the observer, the dialog and the static button reference.
 */
package com.eltelor.ui.devents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.utils.Converter;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.customviews.SportsCardView;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class FragmentDEventsDetails extends CoordinatedFragment {

    public String TAG = "FragmentDEventsDetails";
    /**
     * Key under which newInstanceWithSubEvents stores its flag; onViewCreated reads it back with a
     * default of false.
     */
    private static final String ARG_HAS_SUB_EVENTS = "ARG_HAS_SUB_EVENTS";
    private DEvent dEvent;
    private DEvent.DSubEvent dSubEvent;

    private boolean hasSubEvent;

    private ImageView eventImageView;
    private TextView note;

    private SportsCardView sportsCardView;
    private TextView phoneNumberView;
    private TextView emailView;
    private TextView tacView;
    private ImageView instagram;
    private ImageView facebook;
    private ImageView web;
    private ImageView twitter;
    private ImageView youtube;
    private TextView tacHeaderView;
    private TextView organizerHeaderView;

    private Context context;

    private DEventViewModel eventViewModel;

    private TextView eventNoteTitleView;

    private String contactNumber;
    private String email;
    private String tac;
    private String facebookLink;
    private String youtubeLink;
    private String webLink;
    private String twitterLink;
    private String instaLink;

    private RecyclerView recyclerView;

    private boolean showTeamLogo;
    /**
     * logo receives only non-null logo URLs while teamName receives every name, so the two lists
     * can differ in length.
     */
    private ArrayList<String> logo = new ArrayList<>();
    private ArrayList<String> teamName = new ArrayList<>();
    private LinearLayout logoLayout;

    /**
     * Because the field is static, it holds the button from the most recently created view of any
     * instance, until that view is destroyed.
     */
    public static View showTickets;
    private TextView nextText;
    CountDownTimer countDownTimer;
    /**
     * Set only when onPause cancels a live timer; onResume uses it to know a restart is due.
     */
    private boolean timerPaused;
    /**
     * End timestamp of the running countdown, on the same scale as
     * TimeUtils.getLocalToNepalTimeZone, kept so onResume can restart the timer for the time left.
     */
    private long timerEnd;
    /**
     * True from a seat-page tap until the 500 ms re-enable runs; while it is set, onStart and
     * onResume re-enable the button.
     */
    private boolean seatDelayPending;
    /**
     * Kept so onDestroyView can dispose the prediction subscription.
     */
    private DisposableObserver<String> predictionObserver;

    private CoordinatorLayout eventDetails;
    ProgressDialog progressDialog;

    private String fragmentTitle = "Details";
    private String status;
    private String eventName;
    private String eventStartTime;
    private String eventEndTime;
    private String eventNote;

    private String eventVenue;
    /**
     * Chooses the click path of the bottom button: the seat page when true, the ticketing bottom
     * sheet when false.
     */
    private boolean isLayoutAvailable = false;
    EventDetailsActivity parentActivity;

    public FragmentDEventsDetails() {
        // Required empty public constructor
    }

    /**
     * Static Constructionists
     *
     * @DEPRECATED
     */
    @Deprecated
    public static FragmentDEventsDetails newInstanceFromJson(JSONObject eventObject) {
        // eventObject is not read, and the returned fragment has empty arguments.
        FragmentDEventsDetails fragment = new FragmentDEventsDetails();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Static Constructionists
     */
    public static FragmentDEventsDetails newInstanceWithSubEvents(boolean hasSubEvents) {
        // The bundle is sized for its single entry.
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_HAS_SUB_EVENTS, hasSubEvents);
        FragmentDEventsDetails fragment = new FragmentDEventsDetails();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used later for the ViewModel, Glide, the repo call and the
        // ITicketingControls cast, so all of those need the fragment to be attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sports_today, container, false);
        // The ViewModel is scoped to the host activity, so a selection made by another screen of
        // the same activity is visible here. The host must be a UIFragmentActivity or the cast
        // throws.
        eventViewModel = ViewModelProviders.of((UIFragmentActivity) context).get(DEventViewModel.class);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, since every step below writes to the bound views.
        initViews(view);

        // The host must be an EventDetailsActivity; the seat-page click path uses it.
        parentActivity = (EventDetailsActivity) getActivity();

        // getArguments returns null for a fragment made without setArguments, so instances must
        // come from one of the factory methods.
        hasSubEvent = getArguments().getBoolean(ARG_HAS_SUB_EVENTS, false);
        dEvent = eventViewModel.getSelectedEvent();
        dSubEvent = eventViewModel.getSelectedSubEvent();

        // Prediction mode hides the details until countDialog makes them visible again after the
        // prediction check answers.
        if (EventServiceActivity.pathPrefix.equals("predictAndWin") || dEvent.genre.equals("Prediction"))
            eventDetails.setVisibility(View.INVISIBLE);

        // getTeams overwrites hasSubEvent with dEvent.haveSubEvents, so the branch below follows
        // the event's own flag, not the argument.
        getTeams();

        // The dialog is built for every page but shown only in the prediction-mode sub-event
        // branch.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Checking Status");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        if (hasSubEvent) {
            dSubEvent = eventViewModel.getSelectedSubEvent();
            eventName = dSubEvent.name;
            eventStartTime = dSubEvent.startDate;
            eventEndTime = dSubEvent.endDate;
            eventVenue = dSubEvent.venues.name;
            status = dSubEvent.status;
            isLayoutAvailable = dSubEvent.hasSeatLayout;

            // matches tests the whole string as a regex, so only an exact "Active" or "SoldOut"
            // changes the button; any other status leaves it as the layout set it.
            if (eventViewModel.getSelectedSubEvent().status.matches("Active")) {
                nextText.setText("Next");
                showTickets.setEnabled(true);
            } else if (eventViewModel.getSelectedSubEvent().status.matches("SoldOut")) {
                nextText.setText("Sold Out");
                showTickets.setEnabled(false);
                showTickets.setBackgroundColor(getResources().getColor(R.color.sold_out));
                nextText.setTextColor(getResources().getColor(R.color.sold_out_text));
            }

            // The countdown runs once now and again from onNext after the server answers, so the
            // button reflects both time and prediction state.
            if (EventServiceActivity.pathPrefix.equals("predictAndWin") || dEvent.genre.equals("Prediction")) {
                progressDialog.show();
                try {
                    handleCountdown(eventStartTime, eventEndTime);
                } catch (Exception e) {
                    Log.e(TAG, "onViewCreated: " + e.toString());
                }
                checkPrediction(dEvent.eventId, dSubEvent.subEventId);
            }

        } else {
            eventName = dEvent.name;
            eventStartTime = dEvent.startDate;
            eventEndTime = dEvent.endDate;
            isLayoutAvailable = dEvent.hasSeatLayout;
            // With no venues, eventVenue stays null and the card receives null.
            if (dEvent.venues.length > 0) {
                eventVenue = dEvent.venues[0].name;
            }
            status = dEvent.status;

            if (eventViewModel.getSelectedEvent().status.matches("Active")) {
                nextText.setText("Next");
                showTickets.setEnabled(true);
            } else if (eventViewModel.getSelectedEvent().status.matches("SoldOut")) {
                nextText.setText("Sold Out");
                showTickets.setEnabled(false);
                showTickets.setBackgroundColor(getResources().getColor(R.color.sold_out));
                nextText.setTextColor(getResources().getColor(R.color.sold_out_text));
            }
        }

        DebugMode.log(TAG, "Venue Val " + eventVenue);
        DebugMode.log(TAG, "Venue isLayoutAvailable " + isLayoutAvailable);

        // Contacts, terms, links and the note always come from the parent event, even when a
        // sub-event is shown.
        eventNote = dEvent.description;
        contactNumber = dEvent.contactNo;
        email = dEvent.email;
        tac = dEvent.tac;
        facebookLink = dEvent.fb;
        youtubeLink = dEvent.yt;
        webLink = dEvent.web;
        twitterLink = dEvent.twitter;
        instaLink = dEvent.ig;

        DebugMode.log(TAG, "FaceBook " + facebookLink);
        DebugMode.log(TAG, "YouTube " + youtubeLink);
        DebugMode.log(TAG, "WebLink " + webLink);
        DebugMode.log(TAG, "tWITER " + twitterLink);
        DebugMode.log(TAG, "inSTA " + instaLink);

        setMisc();
        setNote();
    }

    private void getTeams() {
        hasSubEvent = dEvent.haveSubEvents;
        if (hasSubEvent) {
            logo.clear();
            teamName.clear();
            // showTeamLogo ends up reflecting only the last team. For example, team A with a logo
            // and team B without give logo=[A's logo], teamName=[A, B] and showTeamLogo=false.
            // dSubEvent and its teams must be non-null when the flag is set.
            for (DEvent.Teams teams : dSubEvent.teams) {
                if (teams.logoImg != null) {
                    logo.add(teams.logoImg);
                    showTeamLogo = true;
                } else {
                    showTeamLogo = false;
                }
                teamName.add(teams.name);
            }
            FragmentDSubEventTeam.SubEventTeamAdapter subEventTeamAdapter = new FragmentDSubEventTeam.SubEventTeamAdapter(logo, teamName, showTeamLogo, false, getContext(), false);
            recyclerView.setAdapter(subEventTeamAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            subEventTeamAdapter.notifyDataSetChanged();
        }
    }

    private void setMisc() {

        Glide.with(context)
                .load(hasSubEvent ? dSubEvent.bannerImg : dEvent.bannerImg).into(eventImageView);

        Glide.with(context)
                .load(hasSubEvent ? dSubEvent.bannerImg : dEvent.bannerImg).into(eventImageView);
        // The card receives the values onViewCreated chose from the event or the sub-event.
        sportsCardView.setValue(eventName, eventVenue, eventStartTime, eventEndTime);

        if (contactNumber != null && contactNumber.length() > 0) {
            String phone = "Phone: " + contactNumber;
            phoneNumberView.setText(phone);
            phoneNumberView.setVisibility(View.VISIBLE);
        } else {
            phoneNumberView.setVisibility(View.GONE);
        }

        if (email != null && email.length() > 0) {
            String emailText = "Email: " + email;
            emailView.setText(emailText);
            emailView.setVisibility(View.VISIBLE);
        } else {
            emailView.setVisibility(View.GONE);
        }

        if (tac != null && tac.length() > 0) {
            // Terms are rendered as HTML. The terms header is hidden only when the terms are
            // empty.
            tacView.setText(Html.fromHtml(tac));
            tacView.setVisibility(View.VISIBLE);
        } else {
            tacView.setVisibility(View.GONE);
            tacHeaderView.setVisibility(View.GONE);
        }

        if (instaLink != null && !instaLink.isEmpty()) {
            instagram.setVisibility(View.VISIBLE);
            setRedirectToWeb(instagram, instaLink);
        } else instagram.setVisibility(View.GONE);

        if (facebookLink != null && !facebookLink.isEmpty()) {
            facebook.setVisibility(View.VISIBLE);
            setRedirectToWeb(facebook, facebookLink);
        } else facebook.setVisibility(View.GONE);

        if (webLink != null && !webLink.isEmpty()) {
            web.setVisibility(View.VISIBLE);
            setRedirectToWeb(web, webLink);
        } else web.setVisibility(View.GONE);

        if (twitterLink != null && !twitterLink.isEmpty()) {
            twitter.setVisibility(View.VISIBLE);
            setRedirectToWeb(twitter, twitterLink);
        } else twitter.setVisibility(View.GONE);

        if (youtubeLink != null && !youtubeLink.isEmpty()) {
            youtube.setVisibility(View.VISIBLE);
            setRedirectToWeb(youtube, youtubeLink);
        } else youtube.setVisibility(View.GONE);

        // This test looks only for null. An empty-string link hides its own icon but keeps the row
        // visible; for example, five "" links give five GONE icons inside a VISIBLE logoLayout.
        if (instaLink == null && webLink == null && facebookLink == null && twitterLink == null && youtubeLink == null) {
            logoLayout.setVisibility(View.GONE);
        } else logoLayout.setVisibility(View.VISIBLE);

        // Same null-only test as above, extended to the phone number and email.
        if (instaLink == null && webLink == null && facebookLink == null && twitterLink == null && youtubeLink == null && contactNumber == null && email == null) {
            organizerHeaderView.setVisibility(View.GONE);
        } else organizerHeaderView.setVisibility(View.VISIBLE);

        // Runs last so it overrides the branches above: in prediction mode the phone, email and
        // organizer header are hidden even when values exist.
        if (EventServiceActivity.pathPrefix.equals("predictAndWin") || dEvent.genre.equals("Prediction")) {
            phoneNumberView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            organizerHeaderView.setVisibility(View.GONE);
        }
    }

    private void setRedirectToWeb(ImageView view, String link) {
        // Each call replaces the view's earlier listener; the link is captured at the time of the
        // call.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            try {
                // When no app can handle the URI, startActivity throws ActivityNotFoundException;
                // it is caught and logged, so the tap does nothing.
                startActivity(intent);
            } catch (Exception e) {
                DebugMode.log(TAG, "App Crash " + e.getMessage());
            }
        });
    }

    private void setNote() {
        // A null or empty note hides both the note text and its title.
        if (eventNote != null && eventNote.length() > 0) {
            note.setText(eventNote);
            note.setVisibility(View.VISIBLE);
            eventNoteTitleView.setVisibility(View.VISIBLE);
        } else {
            note.setVisibility(View.GONE);
            eventNoteTitleView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {

        eventDetails = view.findViewById(R.id.detailPage);
        note = view.findViewById(R.id.d_event_note);

        sportsCardView = view.findViewById(R.id.sportsCardView);

        phoneNumberView = view.findViewById(R.id.phone_no);
        emailView = view.findViewById(R.id.email_id);
        tacView = view.findViewById(R.id.tac);
        facebook = view.findViewById(R.id.facebook_logo);
        youtube = view.findViewById(R.id.youtube_logo);
        web = view.findViewById(R.id.web_logo);
        instagram = view.findViewById(R.id.instagram_logo);
        twitter = view.findViewById(R.id.twitter_logo);
        logoLayout = view.findViewById(R.id.logo_linear_layout);
        tacHeaderView = view.findViewById(R.id.tac_view);
        organizerHeaderView = view.findViewById(R.id.organization_info_view);
        eventImageView = view.findViewById(R.id.event_image_banner);
        eventNoteTitleView = view.findViewById(R.id.d_event_note_title);

        recyclerView = view.findViewById(R.id.event_team_recycler_view);

        //BottomSheet
        nextText = view.findViewById(R.id.textNext);
        // This assignment overwrites the static field, so the most recently created view's button
        // is the one referenced.
        showTickets = view.findViewById(R.id.show_tickets);
        showTickets.setOnClickListener(view1 -> {

            if (isLayoutAvailable) {
                showTickets.setEnabled(false);
                // The host switches pages itself. The button stays disabled for 500 ms, so
                // repeated taps in that window do nothing.
                parentActivity.transactTo(2);
                parentActivity.activePage = 1;
                seatDelayPending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seatDelayPending = false;
                        // Checked for null because onDestroyView may clear the static field before
                        // the delay runs. The field may also point at a newer view's button by
                        // then.
                        if (showTickets != null) showTickets.setEnabled(true);
                    }
                }, 500);

            } else {
                showTickets();
            }

        });

    }

    /**
     * The host context must implement ITicketingControls or this cast throws ClassCastException.
     */
    private void showTickets() {
        ((ITicketingControls) context).openTicketingBottomSheet();
    }

    @Override
    public String getTitle() {
        return fragmentTitle;
    }

    private void handleCountdown(String startDate, String endDate) throws ParseException, NullPointerException {
        // 12-hour pattern with an AM/PM marker, such as "... 07:30 PM". The English locale lets
        // "PM" parse on any device locale, and the fixed zone makes the parse independent of the
        // device time zone.
        String datePattern = "yyyy-MM-dd hh:mm aa";
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:45"));

        // A string that does not fit the pattern throws ParseException, and a null string throws
        // NullPointerException. Both callers catch and log any exception, leaving the button as
        // the status branch set it.
        Date date1 = dateFormat.parse(startDate);
        Date date2 = dateFormat.parse(endDate);

        long from = TimeUtils.toNepaliTimestamp(date1.getTime());
        long to = TimeUtils.toNepaliTimestamp(date2.getTime());
        long now = TimeUtils.getLocalToNepalTimeZone();

        new DebugMode().print("from is 1 " + from);
        new DebugMode().print("to is 1 " + to);
        new DebugMode().print("now " + now);

        // Example: with from=1,000 and to=5,000, now=500 gives Coming Soon, now=6,000 gives
        // Prediction Closed, and now=3,000 gives Predict Now with a 2,000 ms timer. now equal to
        // from or to counts as open.
        if (now < from) {
            showTickets.setVisibility(View.VISIBLE);
            showTickets.setEnabled(false);
            nextText.setText("Coming Soon");
            showTickets.setBackgroundColor(getResources().getColor(R.color.sold_out));
            nextText.setTextColor(getResources().getColor(R.color.sold_out_text));
        } else if (now > to) {
            showTickets.setVisibility(View.VISIBLE);
            showTickets.setEnabled(false);
            nextText.setText("Prediction Closed");
            showTickets.setBackgroundColor(getResources().getColor(R.color.sold_out));
            nextText.setTextColor(getResources().getColor(R.color.sold_out_text));
        } else {
            nextText.setText("Predict Now");
            showTickets.setVisibility(View.VISIBLE);
            long diff = to - now;
            new DebugMode().print("diff is " + diff);
            startTimer(now, to);
        }
    }

    private void startTimer(long now, long to) {

        // The old timer is cancelled so at most one timer drives the button.
        if (countDownTimer != null) countDownTimer.cancel();
        timerEnd = to;
        // The duration is to minus now, ticking every 1,000 ms; for example, 90,000 ms left gives
        // about 90 ticks and then onFinish. A non-positive duration, as after resuming past the
        // end, makes CountDownTimer call onFinish at once.
        countDownTimer = new CountDownTimer((to - now), 1000) {
            @Override
            public void onTick(long l) {
                String s = Converter.beautifyLongTimePrediction(l);
                SpannableString spannableText = new SpannableString(s);
            }

            @Override
            public void onFinish() {
                // Puts the button into the same closed state as the now > to branch of
                // handleCountdown.
                showTickets.setEnabled(false);
                nextText.setText("Prediction Closed");
                showTickets.setBackgroundColor(getResources().getColor(R.color.sold_out));
                nextText.setTextColor(getResources().getColor(R.color.sold_out_text));
            }
        }.start();
    }

    public void checkPrediction(String eventId, String subEventId) {

        JsonObject object = new JsonObject();
        object.addProperty("eventId", eventId);
        object.addProperty("subEventId", subEventId);
        object.addProperty("requestFromFlag", 0);

        // The assignment runs before subscribe is called, so predictionObserver is set before any
        // callback can arrive.
        DEventsRepo.CheckPredictionStatus(context, object).subscribe(predictionObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                // A value means the check passed; the countdown then sets the button by time.
                countDialog();
                Log.e(TAG, "onNext: " + s);
                try {
                    handleCountdown(eventStartTime, eventEndTime);
                } catch (Exception e) {
                    Log.e(TAG, "onViewCreated: " + e.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error, whatever its cause, puts the button into the Already Predicted state.
                Log.e(TAG, "onError: " + e.getMessage());
                countDialog();
                nextText.setText("Already Predicted");
                showTickets.setEnabled(false);
                showTickets.setBackgroundColor(getResources().getColor(R.color.sold_out));
                nextText.setTextColor(getResources().getColor(R.color.sold_out_text));

            }

            @Override
            public void onComplete() {
                countDialog();
                Log.e(TAG, "onComplete: ");
            }
        });
    }

    public void countDialog() {
        // This is a one-shot 500 ms delay before the dialog is dismissed and the details are
        // shown. onNext, onError and onComplete each schedule one.
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                eventDetails.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops onFinish from touching views after the screen is left. onResume
        // restarts it for the time left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            // Only a timer that was actually running is marked for restart.
            timerPaused = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMode.log(TAG, "onStart");
        // Re-enables the button when the fragment comes back while a seat-page delay is pending,
        // such as when returning before the 500 ms runs.
        if (seatDelayPending) showTickets.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugMode.log(TAG, "onResume");
        if (seatDelayPending) showTickets.setEnabled(true);
        // The timer restarts from the current time to the saved end. If the end has already
        // passed, it finishes at once and shows the closed state.
        if (timerPaused) {
            timerPaused = false;
            startTimer(TimeUtils.getLocalToNepalTimeZone(), timerEnd);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops a late server answer from touching views that are being torn down.
        // The dialog is dismissed so it is not left showing.
        if (predictionObserver != null) predictionObserver.dispose();
        if (progressDialog != null) progressDialog.dismiss();
        // The static field is cleared only if it still holds this view's button, so a newer
        // instance's button is kept.
        if (showTickets != null && getView() != null && getView().findViewById(R.id.show_tickets) == showTickets) {
            showTickets = null;
        }
        super.onDestroyView();
    }
}

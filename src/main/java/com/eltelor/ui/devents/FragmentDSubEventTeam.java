/*
 * Loads the teams of the activity's selected event and shows them as a two-column grid of cards,
 * where tapping a card fills a bottom sheet with that team's details and expands it. onCreateView
 * finds the views and wires the sheet before onViewCreated requests the teams, and onResume also
 * needs the sheet behavior that initView sets. The response is copied into parallel static lists,
 * one entry per team in the same order, together with static sheet views, because the static
 * nested adapter reads and writes both when a card is tapped. The back key collapses an open sheet
 * before it is allowed to leave the screen.
 */
package com.eltelor.ui.devents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.prabhupay.core.repo.DEventsRepo;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FragmentDSubEventTeam extends CoordinatedFragment {

    private Context context;
    private DEventViewModel eventViewModel;
    private View noTeamLayout;
    private DisposableObserver<JsonObject> teamsObserver;
    private LinearLayout bottomSheet;
    /**
     * Set in initView and used by the back-key listener, by onResume and by the adapter's card
     * click, so it must be assigned before any of these run.
     */
    static  BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Parallel lists: index i of each holds one field of the i-th element of the response's "data"
     * array, and each optional field is stored as "" when the server sends JSON null, so every
     * list keeps the same length.
     */
    static ArrayList<String> logo = new ArrayList<>();
    static ArrayList<String> teamName = new ArrayList<>();
    static ArrayList<String> teamAbb = new ArrayList<>();
    static ArrayList<String> teamDescription = new ArrayList<>();
    static ArrayList<String> contactNumber = new ArrayList<>();
    static ArrayList<String> email = new ArrayList<>();
    static ArrayList<String> youtubeList = new ArrayList<>();
    static ArrayList<String> facebookList = new ArrayList<>();
    static ArrayList<String> webList = new ArrayList<>();
    static ArrayList<String> twitterList = new ArrayList<>();
    static ArrayList<String> instaList = new ArrayList<>();
    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    SubEventTeamAdapter adapter;
    /**
     * Static so the static nested adapter can write the tapped team's details straight into the
     * bottom sheet; they point at the views of the most recently created view.
     */
    static TextView selectedTeamView;
    static TextView selectedTeamAbbView;
    static TextView selectedTeamDescriptionView;
    static TextView phoneNumberView;
    static TextView emailView;
    static TextView contactHeader;
    static ImageView teamLogo;
    String selectedLogo;
    Boolean showTeamLogo;
    static public Boolean isBottomsheetVisible = false;
    private static ImageView twitter;
    private static ImageView web;
    private static ImageView youtube;
    private static ImageView facebook;
    private static ImageView instagram;
    private static LinearLayout logoLayout;

    public static FragmentDSubEventTeam newInstance() {
        return new FragmentDSubEventTeam();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_sports_teams, container, false);
        // The view model is scoped to the host activity, so the selected event is the one other
        // fragments of that activity chose; the cast requires the host to be a UIFragmentActivity.
        this.eventViewModel = ViewModelProviders.of((UIFragmentActivity)this.context).get(DEventViewModel.class);
        initView(view);
        handleBottomsheetBackButtonPress(view);
        return view;
    }

    /**
     * The root view must be focusable and hold focus to receive key events at all. On back
     * release, an open sheet is collapsed and the event is consumed; a collapsed sheet returns
     * false so the back press goes on to the activity. Key-down events also return false.
     */
    private void handleBottomsheetBackButtonPress(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    if(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                        return false;
                    }
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the sheet starts collapsed, so a sheet left open doesn't
        // come back expanded.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late response from writing to views that are gone; nulling makes a
        // second call a no-op.
        if (teamsObserver != null) {
            teamsObserver.dispose();
            teamsObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only once the view exists, because onNext writes to noTeamLayout and
        // recyclerView.
        getTeams();
    }

    private void getTeams() {
        JsonObject params = new JsonObject();
        // The request body is a JSON object with the single field "eventId", taken from the shared
        // selected event.
        params.addProperty("eventId",eventViewModel.getSelectedEvent().eventId);
        DEventsRepo.GetTeams(getContext(), params)
                .subscribe(teamsObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject teamsReceived) {
                        // Each response replaces the lists instead of appending to them, so a
                        // repeated response doesn't duplicate teams; the adapter built below takes
                        // these new logo and teamName lists.
                        logo = new ArrayList<>();
                        teamName = new ArrayList<>();
                        teamAbb = new ArrayList<>();
                        teamDescription = new ArrayList<>();
                        contactNumber = new ArrayList<>();
                        email = new ArrayList<>();
                        youtubeList = new ArrayList<>();
                        facebookList = new ArrayList<>();
                        webList = new ArrayList<>();
                        twitterList = new ArrayList<>();
                        instaList = new ArrayList<>();
                        // The empty-state layout is shown only when the data array is empty.
                        boolean noTeams = teamsReceived.getAsJsonArray("data").size() == 0;
                        noTeamLayout.setVisibility(noTeams ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(noTeams ? View.GONE : View.VISIBLE);

                        // logoImg, name and abbName are read with no null check, so each element
                        // needs them as strings; any of the other fields may be JSON null. For
                        // example "fb": null adds "" to facebookList, and the Facebook icon is
                        // then hidden for that team.
                        JsonArray teamarr = teamsReceived.getAsJsonArray("data");
                        for (JsonElement element: teamarr) {
                            JsonObject teamsData = element.getAsJsonObject();
                            logo.add( teamsData.get("logoImg").getAsString());
                            if(logo != null){
                                showTeamLogo = true;
                            }else {
                                showTeamLogo = false;
                            }
                            teamName.add( teamsData.get("name").getAsString());
                            teamAbb.add( teamsData.get("abbName").getAsString());
                            if (!teamsData.get("description").isJsonNull())
                              teamDescription.add(teamsData.get("description").getAsString());
                            else {
                                teamDescription.add("");
                            }
                            if (!teamsData.get("contactNo").isJsonNull())
                                contactNumber.add(teamsData.get("contactNo").getAsString());
                            else {
                                contactNumber.add("");
                            }
                            if (!teamsData.get("email").isJsonNull())
                                email.add(teamsData.get("email").getAsString());
                            else {
                                email.add("");
                            }
                            if (!teamsData.get("fb").isJsonNull())
                                facebookList.add(teamsData.get("fb").getAsString());
                            else {
                                facebookList.add("");
                            }
                            if (!teamsData.get("web").isJsonNull())
                                webList.add(teamsData.get("web").getAsString());
                            else {
                                webList.add("");
                            }
                            if (!teamsData.get("twitter").isJsonNull())
                                twitterList.add(teamsData.get("twitter").getAsString());
                            else {
                                twitterList.add("");
                            }
                            if (!teamsData.get("ig").isJsonNull())
                                instaList.add(teamsData.get("ig").getAsString());
                            else {
                                instaList.add("");
                            }
                            if (!teamsData.get("yt").isJsonNull())
                                youtubeList.add(teamsData.get("yt").getAsString());
                            else {
                                youtubeList.add("");
                            }
                            // Adapter and grid layout are set again on each pass, so after the
                            // last element the grid holds every team; an empty array sets no
                            // adapter here, and only the empty-state layout is shown.
                            adapter = new SubEventTeamAdapter(logo,teamName,showTeamLogo,true,getContext(),true);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to the shared ExceptionHandler first; a toast with the
                        // exception message appears only when it reports NOT_HANDLED.
                        ExceptionHandler.handleException(getActivity(), e, errorCode -> {
                            if (errorCode == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.teams_recycler_view);
        noTeamLayout = view.findViewById(R.id.no_team_layout);
        bottomSheet = view.findViewById(R.id.teams_bottomsheet);
        teamLogo = view.findViewById(R.id.logo_bottomsheet);
        // BottomSheetBehavior.from needs the sheet to be a direct child of a CoordinatorLayout
        // with a bottom sheet behavior set, or it throws.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        selectedTeamAbbView = view.findViewById(R.id.abb_name_bottomsheet);
        selectedTeamDescriptionView = view.findViewById(R.id.description_bottomsheet);
        selectedTeamView = view.findViewById(R.id.club_name_bottomsheet);
        contactHeader = view.findViewById(R.id.contact_info);
        phoneNumberView = view.findViewById(R.id.phone_no);
        emailView = view.findViewById(R.id.email_id);
        facebook = view.findViewById(R.id.facebook_logo);
        youtube = view.findViewById(R.id.youtube_logo);
        web = view.findViewById(R.id.web_logo);
        instagram = view.findViewById(R.id.instagram_logo);
        twitter = view.findViewById(R.id.twitter_logo);
        logoLayout = view.findViewById(R.id.logo_linear_layout);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout_team);
    }

    @Override
    public String getTitle() {
        return "Teams";
    }

    /**
     * Two modes, chosen by showBottomSheet: card mode, where tapping a card opens the enclosing
     * fragment's bottom sheet, and list mode, where the logo is optional and rows can get extra
     * padding. Card mode reads the fragment's static lists by adapter position, so they must line
     * up with the teamName list passed in.
     */
    public static class SubEventTeamAdapter extends RecyclerView.Adapter<SubEventTeamAdapter.ViewHolder> {
        ArrayList<String> logo ;
        ArrayList<String> teamName;
        Boolean showTeamLogo;
        Boolean showAllTeamList;
        Context context;
        Boolean showBottomSheet;

        public SubEventTeamAdapter(ArrayList<String> logo, ArrayList<String> teamName, Boolean showTeamLogo, Boolean showAllTeamList, Context context, Boolean showBottomSheet) {
            this.logo = logo;
            this.teamName = teamName;
            this.showTeamLogo = showTeamLogo;
            this.showAllTeamList = showAllTeamList;
            this.context = context;
            this.showBottomSheet = showBottomSheet;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view;
            // ViewHolder makes the same showBottomSheet check to find the card or the row layout,
            // so the flag must match between the two.
            if (showBottomSheet) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item_card_layout, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item_layout, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            if (showBottomSheet) {
                isBottomsheetVisible = true;
                Glide.with(context).load(logo.get(position)).into(holder.logo);
                holder.teamName.setText(teamName.get(position));
                // The listener keeps the position from bind time and reads the static lists only
                // when tapped, so it shows whatever they hold at that moment.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTeamAbbView.setText(teamAbb.get(position).toString());
                        selectedTeamView.setText(teamName.get(position));
                        selectedTeamDescriptionView.setText(teamDescription.get(position));

                        Glide.with(context).load(logo.get(position)).into(FragmentDSubEventTeam.teamLogo);
                        // An empty phone hides the row; otherwise it shows with a prefix, e.g.
                        // "98" shows as "Phone: 98". Email below works the same way.
                        if (contactNumber.get(position).isEmpty() || contactNumber.get(position) == null){
                            phoneNumberView.setVisibility(View.GONE);
                        }else {
                            String phoneString = "Phone: " + contactNumber.get(position);
                            phoneNumberView.setText(phoneString);
                            phoneNumberView.setVisibility(View.VISIBLE);
                        }
                        if (email.get(position).isEmpty() || email.get(position) == null){
                            emailView.setVisibility(View.GONE);
                        }else {
                            String mailString = "Email: " + email.get(position);
                            emailView.setText(mailString);
                            emailView.setVisibility(View.VISIBLE);
                        }

                        // Each social icon is shown only with a non-empty link, and its click is
                        // rebound to that link, so the icons always open the links of the last
                        // tapped team.
                        if (instaList.get(position) != null && !instaList.get(position).isEmpty()){
                            instagram.setVisibility(View.VISIBLE);
                            redirectToWeb(instagram,instaList.get(position));
                        }else {
                            instagram.setVisibility(View.GONE);
                        }
                        if (facebookList.get(position) != null && !facebookList.get(position).isEmpty()){
                            facebook.setVisibility(View.VISIBLE);
                            redirectToWeb(facebook,facebookList.get(position));
                        }else {
                            facebook.setVisibility(View.GONE);
                        }
                        if (webList.get(position) != null && !webList.get(position).isEmpty()){
                            web.setVisibility(View.VISIBLE);
                            redirectToWeb(web,webList.get(position));
                        }else {
                            web.setVisibility(View.GONE);
                        }
                        if (twitterList.get(position) != null && !twitterList.get(position).isEmpty()){
                            twitter.setVisibility(View.VISIBLE);
                            redirectToWeb(twitter,twitterList.get(position));
                        }else {
                            twitter.setVisibility(View.GONE);
                        }
                        if (youtubeList.get(position) != null && !youtubeList.get(position).isEmpty()){
                            youtube.setVisibility(View.VISIBLE);
                            redirectToWeb(youtube,youtubeList.get(position));
                        }else {
                            youtube.setVisibility(View.GONE);
                        }
                        //hide the social links row if no link is available
                        if (instaList.get(position).isEmpty() && twitterList.get(position).isEmpty() && facebookList.get(position).isEmpty() &&
                                webList.get(position).isEmpty() && youtubeList.get(position).isEmpty()){
                                logoLayout.setVisibility(View.GONE);
                        }else {
                            logoLayout.setVisibility(View.VISIBLE);
                        }
                        //hide contact list if no contact detail is available
                        if (instaList.get(position).isEmpty() && twitterList.get(position).isEmpty() && facebookList.get(position).isEmpty() &&
                                webList.get(position).isEmpty() && youtubeList.get(position).isEmpty() && contactNumber.get(position).isEmpty() &&
                                email.get(position).isEmpty()){
                            contactHeader.setVisibility(View.GONE);
                        }else {
                            contactHeader.setVisibility(View.VISIBLE);
                        }
                        // Fit-to-contents makes the expanded sheet as tall as its content, which
                        // changes as rows are hidden above.
                        mBottomSheetBehavior.setFitToContents(true);
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
            }else {
                // List mode: no click handling, and the logo is loaded only when showTeamLogo is
                // true.
                if (showTeamLogo) {
                    Glide.with(context).load(logo.get(position)).into(holder.logo);
                }else {
                    holder.logo.setVisibility(View.GONE);
                }
                if (showAllTeamList){
                    // setPadding takes raw pixels, so the padding doesn't scale with screen
                    // density.
                    holder.linearLayout.setPadding(160,50,160,50);
                }
                holder.teamName.setText(teamName.get(position));
            }
        }

        /**
         * The link is parsed exactly as stored. The tap does nothing if no installed app handles
         * the resulting URI.
         */
        private void redirectToWeb(ImageView imageView, final String link){
            // Setting the listener replaces any earlier one on the icon, so only the latest link
            // is kept.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count comes from teamName, so in card mode every parallel list needs at
            // least this many entries.
            return teamName.size();
        }

        /**
         * An inner, non-static class so it can read the adapter's showBottomSheet; cardView stays
         * null in list mode and linearLayout stays null in card mode.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView logo;
            TextView teamName;
            CardView cardView;
            LinearLayout linearLayout;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                logo = itemView.findViewById(R.id.team_logo);
                teamName = itemView.findViewById(R.id.team_name);
                if (showBottomSheet){
                    cardView = itemView.findViewById(R.id.team_card_view);
                }else {
                    linearLayout = itemView.findViewById(R.id.event_team_list_item);
                }

            }
        }
    }
}

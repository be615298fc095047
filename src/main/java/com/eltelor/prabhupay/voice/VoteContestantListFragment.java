/*
 * Shows the contestants of the current voting program in a two-column grid, with a search box and
 * pull-to-refresh. Each resume fetches the list through VotingRepo, and each pause drops that
 * subscription. The adapter binds each card, and the vote button's look and tap action depend on
 * VoteActivity.isVotingActive and on the contestant's VotingStatus. The fragment casts its context
 * to VoteActivity for the program id, the shared static contestant list, the reload call and
 * fragment transitions, so it must be hosted by that activity.
 */
package com.eltelor.prabhupay.voice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.Converter;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class VoteContestantListFragment extends Fragment {
    public static final String TAG = "VoteContestantListFragment";

    /**
     * Saved in onAttach and cast to VoteActivity throughout. Any other host activity causes a
     * ClassCastException on first use.
     */
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first successful fetch. The refresh and search paths check for null, so
     * they do nothing before that.
     */
    private ContestantListAdapter adapter;
    private List<Contestant> contestantList;
    private SearchView searchView;
    /**
     * Holds the single in-flight fetch so that onPause can dispose it. Without this, a result
     * arriving after the fragment is paused would still touch its views.
     */
    private DisposableSingleObserver<List<Contestant>> contestantObserver;

    public static VoteContestantListFragment newInstance() {
        return new VoteContestantListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the search action for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_voice_contestant_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);

        // A swipe reloads through the activity, not through fetchContestantList.
        swipeRefresh.setOnRefreshListener(this::refreshData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get contestants;

        contestantObserver = fetchContestantList().subscribeWith(new DisposableSingleObserver<List<Contestant>>() {
            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull List<Contestant> contestants) {
                VoteActivity activity = (VoteActivity) context;
                // On the first load the adapter wraps VoteActivity.contestantList itself, not the
                // fetched list. Later loads copy the fetched contestants into that same list
                // object through updateData.
                contestantList = VoteActivity.contestantList;
                // Setup recyclerview...
                if(adapter == null) {
                    adapter = new ContestantListAdapter(contestantList);
                } else {
                    adapter.updateData(contestants);
                }
                // The adapter and a fresh two-column GridLayoutManager are set again on every
                // successful fetch, including when the adapter already existed.
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                e.printStackTrace();
                QuickUI.showToast(context, "Critical error: getting contestants");
            }
        });
    }

    @Override
    public void onPause() {
        // Disposing cancels the pending callbacks. Clearing the field makes a repeated pause a
        // no-op.
        if (contestantObserver != null) {
            contestantObserver.dispose();
            contestantObserver = null;
        }
        super.onPause();
    }

    /**
     * Shows the spinner and asks VoteActivity to reload the program details. The callback then
     * reads the refreshed static list. Both outcomes stop the spinner.
     */
    private void refreshData() {
        swipeRefresh.setRefreshing(true);

        ((VoteActivity) context).getVoteProgramDetails(new BasicResponseCallback() {
            @Override
            public void onSuccess() {
                VoteActivity activity = (VoteActivity) context;
                contestantList = VoteActivity.contestantList;
                // The adapter only exists once the first load has succeeded
                if (adapter != null) {
                    adapter.updateData(contestantList);
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                swipeRefresh.setRefreshing(false);
                QuickUI.showToast(context, "Please try again");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(handleSearchQuery);
    }

    /**
     * Live search: every text change re-filters the adapter. Submit returns false, so the
     * SearchView keeps its default submit handling.
     */
    SearchView.OnQueryTextListener handleSearchQuery = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null) {
                // Filtering runs through Android's Filter, so results are published back on the
                // main thread in publishResults.
                adapter.getFilter().filter(newText);
            }
            // Returning true marks the change as handled.
            return true;
        }
    };

    /* Private methods... */
    private Single<List<Contestant>> fetchContestantList() {
        VoteActivity context = (VoteActivity) this.context;
        List<Contestant> contestantList = VoteActivity.contestantList;
        JsonObject body = new JsonObject();
        body.addProperty("ProgramId", ((VoteActivity) this.context).program.ProgramId);
        return VotingRepo.getContestants(this.context, body)
                .firstOrError();
    }

    /**
     * Pushes the detail fragment through the activity. The true flag and the tag are passed
     * straight to transitionFragment.
     */
    private void showContestantDetail(Contestant contestant) {
        ((VoteActivity) this.context).transitionFragment(VoteContestantDetailFragment.newInstance(contestant), true, "VoteContestantDetailFragment");
    }

    /**
     * Opens the voting packages sheet for the contestant on the activity's fragment manager.
     */
    private void voteContestant(Contestant contestant) {
        VotingPackagesBottomSheet bottomSheet = new VotingPackagesBottomSheet(contestant);

        bottomSheet.show(((VoteActivity) context).getSupportFragmentManager(), "VotingPackagesBottomSheet");

    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMode.log(TAG, "onStart");
    }

    /* Adapter */
    private class ContestantListAdapter extends RecyclerView.Adapter<ContestantListAdapter.ViewHolder> implements Filterable {
        /**
         * Refreshed from UserPref on every bind. The vote click lambda reads the field when
         * tapped, so it uses the value from the most recent bind.
         */
        boolean isKycRestrict = false;
        private List<Contestant> data;
        /**
         * The unfiltered source for search. updateData replaces it, and the filter reads from it
         * but never changes it.
         */
        private List<Contestant> allContestants;

        public ContestantListAdapter(@NonNull List<Contestant> list) {
            // data keeps the caller's list object, so updateData and filtering change that list in
            // place. allContestants is a copy that serves as the unfiltered source for search.
            this.data = list;
            this.allContestants = new ArrayList<>(list);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VoteContestantListFragment.this.context).inflate(R.layout.voice_contestant_unit, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Index into the currently shown list, which is either the filtered list or the full
            // list.
            Contestant contestant = data.get(position);
            isKycRestrict = UserPref.isKycRequired(VoteContestantListFragment.this.context);
            holder.name.setText(contestant.Name);
            // Age comes from Dob. A non-positive result means no usable age, and the "| N yrs"
            // part is then left out.
            int age = Converter.calculateAge(contestant.Dob);

            // Without a team the info line is "District | N yrs". With a team it becomes two
            // lines, "Team: X" and then "District | N yrs".
            if (contestant.Team == null) {
                if (age > 0) {
                    holder.info.setText(String.format("%s | %d yrs", contestant.District, age));
                } else {
                    holder.info.setText(String.format("%s", contestant.District));
                }
            } else {
                if (age > 0) {
                    SpannableString teamName = new SpannableString(String.format("Team: %s \n %s | %d yrs", contestant.Team, contestant.District, age));
                    teamName.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                            0,
                            contestant.Team.length() + 6,
                            0);
                    holder.info.setText(teamName);
                } else {
                    SpannableString teamName = new SpannableString(String.format("Team: %s \n %s", contestant.Team, contestant.District));
                    teamName.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                            0,
                            contestant.Team.length() + 6,
                            0);
                    holder.info.setText(teamName);
                }
            }


            // clearOnDetach lets Glide clear the request when the image view is detached, so a
            // recycled card does not keep a finished load for an earlier contestant.
            Glide.with(context)
                    .load(contestant.PhotoImg)
                    .into(holder.image)
                    .clearOnDetach();

            ButtonUtils.clickListener(holder.viewProfile, v -> {
                showContestantDetail(contestant);
            });

            holder.viewProfile.setOnClickListener(view -> showContestantDetail(contestant));

            // Every bind resets the vote button's colour, text, visibility and click action. A
            // recycled holder therefore never keeps the state of the previous contestant.
            setVotingStatusFor(VoteActivity.isVotingActive, contestant, holder);
        }

        /**
         * The outer branch depends on whether voting is open for the program, and the inner switch
         * depends on the contestant's status. VotingStatus must be non-null, because a switch on a
         * null String throws NullPointerException.
         */
        private void setVotingStatusFor(boolean isVotingON, Contestant contestant, ContestantListAdapter.ViewHolder holder) {
            if (isVotingON) {
                // VOTING MODE ON

                switch (contestant.VotingStatus) {
                    // Both spellings of the status are treated as eliminated.
                    case "Eleminated":
                    case "Eliminated":
                        // setBackgroundTintList exists only from API 21. On older devices only the
                        // text and the listener change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.voteNow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                            holder.voteNow.setTextColor(getResources().getColor(R.color.white));
                        }
                        holder.voteNow.setText(getResources().getString(R.string.eliminated));
                        holder.voteNow.setVisibility(View.VISIBLE);
                        // Removing the listener matters because a recycled holder may still carry
                        // the vote action of an Active contestant.
                        holder.voteNow.setOnClickListener(null);
                        break;
                    case "Active":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.voteNow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            holder.voteNow.setTextColor(getResources().getColor(R.color.white));
                        }
                        holder.voteNow.setText(getResources().getString(R.string.vote_now));
                        holder.voteNow.setVisibility(View.VISIBLE);

                        // The KYC requirement is read at bind time and the verification state at
                        // tap time. Without the requirement the tap opens the packages sheet
                        // directly.
                        ButtonUtils.clickListener(holder.voteNow, v -> {
                            if (isKycRestrict) {
                                if (UserCore.isKycVerified) {
                                    Log.e("VoteContestantList", "setVotingStatusFor: Verified ");
                                    voteContestant(contestant);

                                } else {
                                    // kycStatus compared to the literal text "null" leads to the
                                    // retry dialog, and any other unverified status leads to the
                                    // KYC alert. kycStatus itself must be non-null here.
                                    if (UserCore.kycStatus.equals("null")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                                        builder.setCancellable(false);
                                        builder.setTitle("Oops");
                                        builder.setMessage("Unable to fetch KYC data. Please try again later");
                                        // The Ok button has an empty handler and only closes the
                                        // non-cancellable dialog.
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.show();
                                    } else QuickUI.showKycNotFilledAlertVoting((Activity) context);

                                }
                            } else voteContestant(contestant);


                        });


                        break;
                    case "Not Active":
                    // Any unknown status is treated like "Not Active", and the button is hidden.
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.voteNow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                            holder.voteNow.setTextColor(getResources().getColor(R.color.white));
                        }
                        holder.voteNow.setText(getResources().getString(R.string.not_active));
                        holder.voteNow.setVisibility(View.GONE);
                        holder.voteNow.setOnClickListener(null);
                        break;
                }
            } else {
                // When voting is closed, every status gets the inactive tint and no click action.
                // Only the label and the visibility still follow the status.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.voteNow.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactive)));
                    holder.voteNow.setTextColor(getResources().getColor(R.color.white));
                }
                switch (contestant.VotingStatus) {
                    case "Eleminated":
                    case "Eliminated":
                        holder.voteNow.setOnClickListener(null);
                        holder.voteNow.setText(getResources().getString(R.string.eliminated));
                        holder.voteNow.setVisibility(View.VISIBLE);
                        break;
                    case "Active":
                        holder.voteNow.setOnClickListener(null);
                        holder.voteNow.setText(getResources().getString(R.string.vote_now));
                        holder.voteNow.setVisibility(View.VISIBLE);
                        break;
                    case "Not Active":
                    default:
                        holder.voteNow.setOnClickListener(null);
                        holder.voteNow.setText(getResources().getString(R.string.not_active));
                        holder.voteNow.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Replaces both lists in place with the given contestants, which also clears any active
         * search filter. Because data is the list passed to the constructor, this rewrites
         * VoteActivity.contestantList as well.
         */
        public void updateData(@NonNull List<Contestant> contestants) {
            allContestants.clear();
            allContestants.addAll(contestants);
            data.clear();
            data.addAll(contestants);
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Contestant> filteredList = new ArrayList<>();
                    // An empty query restores the full list. The check runs before trimming, so a
                    // query of spaces becomes the pattern "" and also matches every name.
                    if (constraint == null || constraint.length() == 0) {
                        filteredList.addAll(allContestants);
                    } else {
                        // Matching ignores case. Names that start with the query come first,
                        // followed by names that only contain it. For example, "an" on Sudan,
                        // Anita and Andy gives Anita, Andy, Sudan.
                        String filterPattern = constraint.toString().toLowerCase().trim();
                        for (Contestant item : allContestants) {
                            if (item.Name.toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                        for (Contestant item : allContestants) {
                            // The duplicate check uses List.contains, so it relies on Contestant's
                            // equals. Prefix matches are skipped because they were already added.
                            if (item.Name.toLowerCase().contains(filterPattern) && !filteredList.contains(item)) {
                                filteredList.add(item);
                            }
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Writes the result into the shared data list in place, which changes the list
                    // that getItemCount and onBindViewHolder read.
                    data.clear();
                    //noinspection unchecked
                    data.addAll((List<Contestant>) results.values);
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Looks up the card's views once so that onBindViewHolder only updates them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView name, info;
            public ImageView image;
            public Button viewProfile, voteNow;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.contestant_image);
                info = itemView.findViewById(R.id.contestant_info);
                name = itemView.findViewById(R.id.contestant_name);
                viewProfile = itemView.findViewById(R.id.view_profile);
                voteNow = itemView.findViewById(R.id.vote_now);
            }
        }
    }
}

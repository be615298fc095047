/*
 * Shows the program's stage members as cards in a two-column grid, with a search box in the
 * options menu that filters them by name. Each time the fragment resumes it fetches the list from
 * VotingRepo. The response is an array of groups, each with a "Members" array, and these are
 * flattened into one list for the adapter. Pull-to-refresh first asks the hosting VoteActivity to
 * reload the program details and refetches the list only if that succeeds. The host must be a
 * VoteActivity, because the context is cast to it for refreshes, fetches and navigation.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.os.Bundle;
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
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.VotingRepo;
import com.eltelor.prabhupay.voice.model.Contestant;
import com.eltelor.prabhupay.voice.model.MemberList;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VoteStageMemberListFragment extends Fragment {
    public static final String TAG = "VoteStageMemberList";
    private RecyclerView recyclerView;
    private MemberListAdapter adapter;
    private Context context;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefresh;
    private List<MemberList> memberList;
    /**
     * Holds the list request still in flight, so that a reload or onPause can dispose of it before
     * it delivers into a stale view.
     */
    private Disposable memberListDisposable;

    public VoteStageMemberListFragment() {
        // Required empty public constructor
    }

    public static VoteStageMemberListFragment newInstance() {
        return new VoteStageMemberListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and no search item appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_vote_stage_member_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Pull-to-refresh goes through refreshData, which reloads the program details before the
        // list.
        swipeRefresh.setOnRefreshListener(this::refreshData);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again every time the fragment comes to the foreground, including
        // when the user comes back from a member's detail screen.
        loadMemberList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A result that arrives after the pause is dropped, and the next onResume starts a new
        // request.
        if (memberListDisposable != null) {
            memberListDisposable.dispose();
        }
    }

    private void loadMemberList() {
        // Disposing of any earlier request first stops two responses from racing to overwrite
        // memberList.
        if (memberListDisposable != null) {
            memberListDisposable.dispose();
        }
        memberListDisposable = fetchMemberList().subscribeWith(new DisposableSingleObserver<JsonArray>() {
            @Override
            public void onSuccess(@NonNull JsonArray memberLists) {
                // The list is rebuilt on each success. Each Members array is appended in order, so
                // two groups of 3 and 4 members give 7 entries.
                memberList = new ArrayList<>();
                for (JsonElement e : memberLists) {
                    JsonObject obj = e.getAsJsonObject();
                    JsonArray arr = obj.get("Members").getAsJsonArray();
                    memberList.addAll(JsonUtils.gson.fromJson(arr, new TypeToken<List<MemberList>>() {
                    }.getType()));
                }

                // The first load creates the adapter and later loads reuse it. updateData resets
                // both the full and the shown list, so any active search filter is dropped from
                // the screen.
                if (adapter == null) {
                    adapter = new MemberListAdapter(memberList);
                } else {
                    adapter.updateData(memberList);
                }

                // The adapter and a two-column GridLayoutManager are set again on every successful
                // load.
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the current list stays on screen, and the only signs are the log and
                // the toast.
                e.printStackTrace();
                QuickUI.showToast(context, "Critical error: getting contestants");
            }
        });
    }

    private void refreshData() {
        // The spinner stays visible until the activity's callback reports success or failure.
        swipeRefresh.setRefreshing(true);
        ((VoteActivity) context).getVoteProgramDetails(new BasicResponseCallback() {

            @Override
            public void onSuccess() {
                // At this point loadMemberList has only started the list request, so the spinner
                // is hidden before the new members arrive.
                loadMemberList();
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        // Search is wired each time the menu is created, and the listener filters through the
        // adapter.
        searchView.setOnQueryTextListener(handleSearchQuery);
    }

    /**
     * Each change of the query text refilters the list, and typing before the first load completes
     * does nothing. Returning false on submit leaves the submit to the SearchView's own handling.
     */
    SearchView.OnQueryTextListener handleSearchQuery = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (adapter != null) {
                adapter.getFilter().filter(query);
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * firstOrError turns the repository stream into a Single of its first emission, and a source
     * that completes empty becomes an error, which reaches onError in loadMemberList.
     */
    private Single<JsonArray> fetchMemberList() {
        List<Contestant> contestantList = ((VoteActivity) context).contestantList;
        JsonObject object = new JsonObject();
        object.addProperty("ProgramId", ((VoteActivity) context).program.ProgramId);
        return VotingRepo.stageMemberList(context).firstOrError();
    }

    /**
     * Detail navigation goes through the host activity's transitionFragment with the tag
     * "VoteContestantDetailFragment".
     */
    private void showStageMemberDetail(MemberList memberList) {
        ((VoteActivity) context).transitionFragment(VoteStageMemberDetail.newInstance(memberList,""), true,
                "VoteContestantDetailFragment");
    }

    /**
     * Binds MemberList items to cards. data is the list on screen and is changed only through
     * clear and addAll, so it never shares the caller's list.
     */
    private class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> implements Filterable {
        private List<MemberList> data;
        /**
         * allMembers holds the full list and is the source for every filter pass. data holds what
         * is currently shown.
         */
        private List<MemberList> allMembers;

        public MemberListAdapter(List<MemberList> data) {
            // Own copy, so that updateData with the caller's list does not clear it
            this.data = new ArrayList<>(data);
            this.allMembers = new ArrayList<>(data);
        }

        /**
         * Looks up the card's views once per holder, so binding does not repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public Button viewProfile;
            public TextView name, info;

            public ViewHolder(View v) {
                super(v);
                image = v.findViewById(R.id.contestant_image);
                info = v.findViewById(R.id.contestant_info);
                name = v.findViewById(R.id.contestant_name);
                viewProfile = v.findViewById(R.id.view_profile);

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.stage_member_item_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position indexes data, the filtered list, so after a search the positions follow the
            // filtered order.
            MemberList memberList = data.get(position);
            holder.name.setText(memberList.Name);
            holder.info.setText(memberList.Title);

            // clearOnDetach clears the image request when the view is detached from the window.
            Glide.with(context).load(memberList.PhotoImg)
                    .into(holder.image).clearOnDetach();
            // Each bind sets the listener again, so a recycled card opens the member it currently
            // shows.
            ButtonUtils.clickListener(holder.viewProfile, v -> showStageMemberDetail(memberList));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * allMembers gets a fresh copy, and the shown list is refilled in place, so the caller's
         * list is never cleared by this adapter.
         */
        public void updateData(List<MemberList> newData) {
            allMembers = new ArrayList<>(newData);
            data.clear();
            data.addAll(newData);
            notifyDataSetChanged();
        }


        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<MemberList> filteredList = new ArrayList<>();
                    List<MemberList> source = allMembers;
                    if (constraint == null || constraint.length() == 0) {
                        filteredList.addAll(source);
                    } else {
                        // The match ignores case and surrounding spaces, so " AL" acts like "al".
                        String filterPattern = constraint.toString().toLowerCase().trim();

                        // Names starting with the query first, then other matches
                        for (MemberList item : source) {
                            // Prefix matches come first. For the query "al" over Alto, Basalt and
                            // Cello, the result is Alto, then Basalt from the substring pass, and
                            // Cello is dropped.
                            if (item.Name.toLowerCase().startsWith(filterPattern)) {
                                filteredList.add(item);
                            }
                        }
                        for (MemberList item : source) {
                            // Items that already matched in the prefix pass are skipped, so each
                            // member appears once.
                            if (item.Name.toLowerCase().contains(filterPattern) && !filteredList.contains(item)) {
                                filteredList.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = filteredList;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs on the UI thread and replaces the shown rows with the list that
                    // performFiltering stored in results.values.
                    data.clear();
                    data.addAll((Collection<MemberList>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
    }
}

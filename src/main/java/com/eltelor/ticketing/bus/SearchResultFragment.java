/*
 * Shows bus trips for the route and date held in the host BusActivity's search model, and lets the
 * user narrow them with FilterActivity and pick one to book. onViewCreated wires the list, builds
 * seven date tabs and runs the first search. Each search, whether from a tab, a pull-to-refresh or
 * the initial load, goes through searchBus. Its results reset the filter bounds in
 * updateFilterOptions and then pass through applyFilter into the adapter. The search model is the
 * same object the activity holds, so changing its date here also changes it for the activity.
 */
package com.eltelor.ticketing.bus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.eltelor.R;
import com.eltelor.prabhupay.core.repo.BusRepo;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchResultFragment extends Fragment {

    private static final String TAG = "SearchResultFragment";
    /**
     * Same object as the activity's searchModel; initTab's tab listener writes a new Date into it.
     */
    IBusSearch searchModel;
    IBus selectedBusModel;

    private TextView addressFrom,addressTo,sectorFrom,sectorTo,date;
    private TabLayout dateTabs;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView searchResults;
    private SearchResultAdapter adapter;

    /**
     * Last unfiltered result from BusRepo; replaced on each successful search.
     */
    private List<IBus> busList = new ArrayList<>();
    /**
     * Buses currently shown, kept so that an adapter position can be mapped back to a bus in
     * proceedBooking.
     */
    private List<IBus> filteredList = new ArrayList<>();
    /**
     * Current filter: price bounds and the company and bus-type lists come from the latest
     * results, and the user's choices come back from FilterActivity.
     */
    FilterActivity.Filter filterOptions = new FilterActivity.Filter();

    BusActivity parentActivity;

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires the host to be a BusActivity; the cast throws a ClassCastException otherwise.
        parentActivity = ((BusActivity) getActivity());

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_bus_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view,Bundle extras) {
        super.onViewCreated(view, extras);

        searchModel = parentActivity.searchModel;
        selectedBusModel = parentActivity.selectedBusModel;

        addressFrom = view.findViewById(R.id.address_from);
        addressTo = view.findViewById(R.id.address_to);
        sectorFrom = view.findViewById(R.id.address_from_code);
        sectorTo = view.findViewById(R.id.address_to_code);
        date = view.findViewById(R.id.departure_date);
        dateTabs = view.findViewById(R.id.date_tabs);

        //Result List Layout
        refreshLayout = view.findViewById(R.id.refresh_pull);
        searchResults = view.findViewById(R.id.bus_search_results);
        // The click callback ignores its second argument and uses only the position.
        adapter = new SearchResultAdapter(parentActivity, busList, (pos, k) -> proceedBooking(pos));

        //Defining List
        searchResults.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        searchResults.setAdapter(adapter);

        // Tabs are built before the first search and before the listener is attached, so the
        // automatic selection of the first tab starts no search of its own.
        initTab();

        searchBus(searchModel);

        //Register For Pull Refresh
        refreshLayout.setOnRefreshListener(() -> searchBus(searchModel));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem searchMenuItem = menu.findItem(R.menu.menu_filter);
        if (searchMenuItem == null) {
            inflater.inflate(R.menu.menu_filter, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.filter) {
            Intent intent = new Intent(parentActivity, FilterActivity.class);
            // Sends the current filter so FilterActivity opens with the existing bounds and lists;
            // the edited filter returns through onActivityResult.
            intent.putExtra("FilterOptions",filterOptions);
            startActivityForResult(intent,FilterActivity.REQUEST_CODE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible again, for example after returning from
        // FilterActivity.
        updateViewWithModel();
    }

    private void updateViewWithModel() {

        addressFrom.setText(searchModel.From);
        addressTo.setText(searchModel.To);
        // Shows the first three characters of each place name as its short code.
        sectorFrom.setText(searchModel.From.substring(0,3));
        sectorTo.setText(searchModel.To.substring(0,3));

        // Date update
        try {
            String search_date = searchModel.Date;
            Calendar c = Calendar.getInstance();
            // Parses the stored yyyy-MM-dd date and shows it in a long form with the weekday and
            // month names; a missing or unparseable date leaves the old text in place.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(search_date));
            SimpleDateFormat format2 = new SimpleDateFormat("EEE, MMM dd, yyyy");
            String date_text = format2.format(c.getTime());
            date.setText(date_text);

        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initTab() {

        // Each tab label is the short weekday name, a newline and the day of month, so a tab reads
        // like "Mon" over "12".
        DateFormatSymbols dfs = DateFormatSymbols.getInstance();
        String[] weekdays = dfs.getShortWeekdays();
        // Holds the search-format date string for each of the seven tabs; the tab position indexes
        // it.
        final String[] datesFor7Days = TimeUtils.getDateForNext7Days(searchModel.Date);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            c.setTime(format1.parse(searchModel.Date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        for (int i=0; i<7; i++) {
            String text = weekdays[c.get(Calendar.DAY_OF_WEEK)] + "\n" + c.get(Calendar.DAY_OF_MONTH);
            dateTabs.addTab(dateTabs.newTab().setText(text));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        dateTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Moves the shared search to the tapped day and re-runs it; updateViewWithModel
                // inside searchBus then refreshes the header date.
                searchModel.Date = datesFor7Days[pos];
                searchBus(searchModel);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the selected tab again reloads the same day.
                searchBus(searchModel);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //If Filter Happened
        if (requestCode == FilterActivity.REQUEST_CODE && resultCode == FilterActivity.ACTION_APPLY_FILTER)
            applyFilter((FilterActivity.Filter)data.getSerializableExtra("FilterOptions"),busList);
    }

    private void searchBus(IBusSearch searchModel) {

        if (searchModel == null) return;
        // Refreshes the header first, because a tab change may have just replaced the date.
        adapter.setBusy(true);

        updateViewWithModel();

        setBusy(true);

        BusRepo.getBusTrips(getActivity(), searchModel)
                .subscribe(new DisposableObserver<List<IBus>>() {
                    @Override
                    public void onNext(List<IBus> res) {
                        Log.d(TAG, "onNext: Bus list size " + res.size());
                        busList = res;
                        // New results reset the filter to their full price range and clear earlier
                        // company and type choices, then show every bus that passes.
                        updateFilterOptions(busList);
                        applyFilter(filterOptions,busList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error handler gets the first chance to handle the exception; a toast
                        // with the message appears only when it reports NOT_HANDLED.
                        ExceptionHandler.handleException(getActivity(), e, i -> {
                            if (i == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getContext(), e.getMessage());
                            }
                        });
                        // On failure the list is emptied and the filter recomputed, so the screen
                        // shows no buses and the price bounds fall back to 0.
                        busList.clear();
                        updateFilterOptions(busList);
                        applyFilter(filterOptions,busList);

                        setBusy(false);
                    }

                    @Override
                    public void onComplete() {
                        // The busy state ends only on completion or error, not on each onNext.
                        setBusy(false);
                    }
                });
    }

    private void updateFilterOptions(@NonNull List<IBus> busList) {

        filterOptions.MinPrice = getMinPrice(busList);
        filterOptions.MaxPrice = getMaxPrice(busList);
        // Starts the selected price range at the full span of the results.
        filterOptions.PriceFrom = filterOptions.MinPrice;
        filterOptions.PriceTo = filterOptions.MaxPrice;

        filterOptions.filterCompanyList.clear();
        filterOptions.filterBusTypes.clear();

        List<String> companies = new ArrayList<>();
        List<String> busTypesList = new ArrayList<>();

        // Collects distinct operator names and bus types in first-seen order; operators A, B, A
        // give [A, B].
        for (IBus bus : busList) {
            if (!companies.contains(bus.OperatorName)) {
                companies.add(bus.OperatorName);
            }
            if (!busTypesList.contains(bus.BusType)) {
                busTypesList.add(bus.BusType);
            }
        }

        filterOptions.companyList = companies;
        filterOptions.busTypes = busTypesList;
    }

    private void applyFilter(FilterActivity.Filter filter,List<IBus> busList) {

        if (filter == null) return;
        // Keeps the given filter as current, so the next FilterActivity launch shows the user's
        // last choices.
        filterOptions = filter;

        List<IBus> filtered = new ArrayList<>();

        for (IBus bus : busList) {
            if (filter.SatisfiesFilter(bus)) {
                filtered.add(bus);
            }
        }

        filteredList = filtered;
        adapter.updateData(filtered);
    }


    private float getMinPrice(@NonNull List<IBus> busList) {

        // Starting value for the minimum; an empty list, or one where every price is null or at
        // least 1000000, returns 0.
        float lowest = 1000000;

        for (IBus bus : busList) {
            // TicketPrice is a numeric string; text that Float.parseFloat cannot read throws a
            // NumberFormatException.
            if (bus.TicketPrice != null && Float.parseFloat(bus.TicketPrice) < lowest)
                lowest = Float.parseFloat(bus.TicketPrice);
        }

        if (lowest == 1000000) // default value for check
            return 0;
        else {
            return lowest;
        }
    }

    private float getMaxPrice(@NonNull List<IBus> busList) {

        // Starting at 0 means an empty list, or one with only null prices, gives a maximum of 0.
        float highest = 0;

        for (IBus bus : busList) {
            if (bus.TicketPrice != null && Float.parseFloat(bus.TicketPrice) > highest)
                highest = Float.parseFloat(bus.TicketPrice);
        }
        return highest;
    }

    private void setBusy(boolean isBusy) {
        // Guards calls made before onViewCreated has assigned the refresh layout.
        if (refreshLayout == null)
            return;

        if (isBusy) {
            adapter.setBusy(true);
            refreshLayout.setRefreshing(true);
        }
        else {
            adapter.setBusy(false);
            // Hides the refresh spinner after 600 ms rather than at once.
            TimerUtils.setTimeout(() -> refreshLayout.setRefreshing(false),600L);
        }
    }


    private void proceedBooking(int position) {

        // Positions come from the adapter, so they index the filtered list, not busList; the
        // activity reads the chosen bus from selectedBusModel after the swap.
        parentActivity.selectedBusModel = filteredList.get(position);
        parentActivity.swapFragment(3);
    }
}

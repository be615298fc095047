/*
 * Shows flight search results for the search held by the host FlightActivity and lets the user
 * book one of them. The search model comes from the activity when the view is created.
 * searchFlight sends it to the flight repository, and the response replaces outboundFlights. The
 * price bounds of the filter are reset from that list, and applyFilter then narrows it into
 * filteredList, which the adapter displays. The date tabs, pull to refresh and the filter screen's
 * result all run this same path again. The proceed button checks the balance first and then calls
 * proceedBooking, which looks the flight up by adapter position in filteredList.
 */
package com.eltelor.ticketing.flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.ticketing.flight.models.IFlightSearch;
import com.eltelor.ticketing.flight.models.IFlightSearchResponse;
import com.eltelor.ticketing.flight.models.ISector;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SearchResultFragment extends Fragment {
    private static final String TAG = "SearchResultFragment";
    private LayoutInflater layoutInflater;

    /**
     * Holds the unfiltered result of the latest search; each response replaces this reference
     * rather than filling the list.
     */
    private List<IFlight> outboundFlights;

    /**
     * Points to the same search object the activity holds, so a tab selection that changes
     * DepartureDate also changes the activity's copy.
     */
    private IFlightSearch searchFlightModel;

    private RecyclerView searchResults;

    //Top Bar
    private TextView addressFrom;
    private TextView addressTo;
    private TextView sectorFrom;
    private TextView sectorTo;
    private TextView date;
    private TabLayout dateTabs;


    private SwipeRefreshLayout refreshLayout;

    private SearchResultAdapter adapter;

    private FlightActivity parentActivity;

    /**
     * Holds the search and booking subscriptions so that onDestroyView can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();



    /**
     * Adapter rows map by index to this list, so it must always be the list last handed to the
     * adapter.
     */
    List<IFlight> filteredList = new ArrayList<>();
    /**
     * Sent to FilterActivity as a serializable extra and replaced by the filter that comes back.
     * Its price range is reset to the bounds of every new result.
     */
    private FilterActivity.Filter filterOptions = new FilterActivity.Filter();

    SlidingPaneLayout rootLayout;

    public SearchResultFragment() {
        // Required empty public constructor
    }

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes the host is always a FlightActivity, whose search model, sector list
        // and fragment swapping are used throughout.
        parentActivity = (FlightActivity) getActivity();
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_flight_search_result,container,false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        outboundFlights = new ArrayList<>();
        searchFlightModel = parentActivity.searchFlightModel;
        layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        addressFrom     = view.findViewById(R.id.address_from);
        addressTo       = view.findViewById(R.id.address_to);
        sectorFrom      = view.findViewById(R.id.address_from_code);
        sectorTo        = view.findViewById(R.id.address_to_code);
        date            = view.findViewById(R.id.departure_date);
        dateTabs        = view.findViewById(R.id.date_tabs);
        refreshLayout   = view.findViewById(R.id.refresh_pull);
        searchResults   = view.findViewById(R.id.flight_list);
        rootLayout      = view.findViewById(R.id.sliding_pane);

        // The adapter is created with the empty outboundFlights list. From then on it only gets
        // lists through updateData.
        adapter = new SearchResultAdapter(parentActivity, outboundFlights,  (position, proceedButton) -> {
            // the adapter shows the filtered list, so positions refer to filteredList
            String totalAmount = filteredList.get(position).TotalAmount;
            proceedButton.setBusy(true);
            // Booking starts only if the balance check reaches onSuccess. onComplete clears the
            // button's busy state whatever the outcome.
            new PaymentWall().checkForSufficientBalance(getContext(), totalAmount, new PaymentWall.Callback() {
                @Override
                public void onSuccess() {
                    proceedBooking(position,proceedButton);
                }

                @Override
                public void onComplete() {
                    proceedButton.setBusy(false);
                    new DebugMode().showLog(TAG,"onComplete: Balance check complete","d");
                }
            });

        });
        searchResults.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        searchResults.setAdapter(adapter);

        // initTab reads searchFlightModel.DepartureDate, so it must run after the model is taken
        // from the activity above.
        initTab();

        //Load data ...
        searchFlight(searchFlightModel);

        //Listen to Pull to Refresh
        refreshLayout.setOnRefreshListener(() -> searchFlight(searchFlightModel));

    }



    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.filter){
            //open filter activity.
            // fragment -> activity
            Intent filterIntent = new Intent(parentActivity, FilterActivity.class);
            filterIntent.putExtra("FilterOptions",filterOptions);
            startActivityForResult(filterIntent, FilterActivity.REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Load properties from FlightActivity model object
        updateViewWithModel();

    }



    @Override
    public void onPause() {
        super.onPause();
        saveModelData();
    }

    @Override
    public void onDestroyView() {
        // clear cancels any search or booking still running, so no callback touches views that are
        // gone, and it keeps the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == FilterActivity.REQUEST_CODE && resultCode == FilterActivity.ACTION_APPLY_FILTER){

            // activity -> fragment
            FilterActivity.Filter myFilter = (FilterActivity.Filter) data.getSerializableExtra("FilterOptions");
            // Only the filter screen's apply result gets here. Its filter becomes filterOptions
            // and is run over the current unfiltered results.
            applyFilter(myFilter, outboundFlights);
        }
    }


    private void updateViewWithModel() {
        // Sector codes are turned into readable addresses through the activity's sector list. The
        // code itself is shown separately.
        addressFrom.setText(ISector.getAddressFromSectorCode(parentActivity.sectorList, searchFlightModel.SectorFrom));
        addressTo.setText(ISector.getAddressFromSectorCode(parentActivity.sectorList, searchFlightModel.SectorTo));
        sectorFrom.setText(searchFlightModel.SectorFrom);
        sectorTo.setText(searchFlightModel.SectorTo);
        // The raw yyyy-MM-dd string is shown first, so it stays on screen if parsing below fails.
        date.setText(searchFlightModel.DepartureDate);
        try {
            String dateStr = searchFlightModel.DepartureDate;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            calendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(dateStr)));
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy",Locale.ENGLISH);
            // Reformats to the "EEE, MMM dd, yyyy" pattern in English, for example a day name,
            // short month, two-digit day and year.
            dateStr = dateFormat.format(calendar.getTime());
            date.setText(dateStr);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void saveModelData() {
        //save & show current data back to flight activity
        parentActivity.searchFlightModel = searchFlightModel;
    }



    private void initTab() {

        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] shortWeekdays = symbols.getShortWeekdays();
        // Tab index i maps to datesFor7Days[i], so the seven tabs and this array must stay in the
        // same order.
        String[] datesFor7Days = TimeUtils.getDateForNext7Days(searchFlightModel.DepartureDate);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        try {
            // If the date cannot be parsed, the calendar keeps the current time and the tab labels
            // start from today instead.
            calendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(searchFlightModel.DepartureDate)));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by Calendar.DAY_OF_WEEK (1 to 7), so a Monday that is
            // the 5th day of the month gives the label "Mon" above "5".
            String dateStr = shortWeekdays[calendar.get(Calendar.DAY_OF_WEEK)] + "\n" + calendar.get(Calendar.DAY_OF_MONTH);

            dateTabs.addTab(dateTabs.newTab().setText(dateStr));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }


        // The listener is attached after the tabs are added, so a selection made while adding them
        // does not start a search.
        dateTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int clickedTabIndex = tab.getPosition();
                // Changes the shared model, so later refreshes and a booking use the picked day.
                searchFlightModel.DepartureDate = datesFor7Days[clickedTabIndex];
                searchFlight(searchFlightModel);
                updateSearchFragmentDate(searchFlightModel.DepartureDate);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                searchFlight(searchFlightModel);
            }
        });

    }

    private void updateSearchFragmentDate(String searchedDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        try {
            calendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(searchedDate)));
            DateFormat myFormat = DateFormat.getDateInstance(DateFormat.FULL);
            myFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    private void searchFlight(IFlightSearch searchObj) {
        // Does nothing without a search model, for example when the activity has none yet.
        if(searchObj == null) return;

        // The list is emptied and shown empty before the request, so results for an earlier date
        // never stay on screen during a new search.
        outboundFlights.clear();
        adapter.updateData(outboundFlights);
        adapter.setRefreshing(true);
        setBusy(true);

        updateViewWithModel();

        JsonObject inputObj = new JsonObject();
        inputObj.addProperty("FlightMode", searchObj.FlightMode);
        inputObj.addProperty("SectorFrom", searchObj.SectorFrom);
        inputObj.addProperty("SectorTo", searchObj.SectorTo);
        inputObj.addProperty("DepartureDate", searchObj.DepartureDate);
        inputObj.addProperty("ReturnDate", searchObj.ReturnDate);
        inputObj.addProperty("Adult", searchObj.Adult);
        inputObj.addProperty("Child", searchObj.Child);
        inputObj.addProperty("Nationality", searchObj.Nationality);

        // Calls the repository's searchFlight method by name. The cast relies on that method
        // returning an Observable of search responses.
        Observable<IFlightSearchResponse> observable = (Observable<IFlightSearchResponse>) Reflect.repoGet
                (UriContracts.URI_FLIGHT_REPO, "searchFlight", getContext(), inputObj);
        disposables.add(observable.subscribeWith(new DisposableObserver<IFlightSearchResponse>() {
            @Override
            public void onNext(IFlightSearchResponse res) {
                // A response with no outbound list is treated as an empty result, so the filter
                // and adapter never get null.
                outboundFlights = res.OutboundFlights != null ? res.OutboundFlights : new ArrayList<>();
                // The price range is recomputed before filtering, so any price limits picked
                // before are dropped for the new results.
                updateFilterOptions(outboundFlights);
                applyFilter(filterOptions,outboundFlights);

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                setBusy(false);
                adapter.setRefreshing(false);
                ExceptionHandler.handleException(getActivity(), e, input -> {
                        if (input == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(getActivity(),"Flights Not Available");
                        }
                    }
                );
                // outboundFlights was cleared when the search began, so this shows an empty list
                // and sets both price bounds to 0.
                updateFilterOptions(outboundFlights);
                applyFilter(filterOptions,outboundFlights);

            }

            @Override
            public void onComplete() {
                // The spinners stop only here or in onError. A response alone does not stop them.
                setBusy(false);
                adapter.setRefreshing(false);
            }
        }));
    }

    private void updateFilterOptions(List<IFlight> searchResultList) {
        filterOptions.MinPrice =  getMinPrice(searchResultList);
        filterOptions.MaxPrice =  getMaxPrice(searchResultList);
        // Opens the selected range to the full range of the results. Any other filter settings are
        // kept.
        filterOptions.PriceFrom = filterOptions.MinPrice;
        filterOptions.PriceTo = filterOptions.MaxPrice;
    }

    //Filter: filter arrayList/ Data store and then display.
    private void applyFilter(FilterActivity.Filter myFilter, List<IFlight> searchResultList) {
        if(searchResultList == null) return;

        filteredList.clear();
        // The given filter becomes the stored one. Callers that pass filterOptions keep the same
        // object.
        filterOptions = myFilter;

        List<IFlight> filteredFlightsList = new ArrayList<>();
            for (IFlight searchResult : searchResultList) {
                if(filterOptions.SatisfiesFilter(searchResult)){
                    filteredFlightsList.add(searchResult);
                }
            }
        // filteredList and the adapter get the same list. Booking looks flights up by adapter
        // position in filteredList, so the two must be replaced together.
        filteredList = filteredFlightsList;
        adapter.updateData(filteredFlightsList);
    }

    private void applyFilter() {
    }







    /**
     * i is an adapter position, so it indexes filteredList, not outboundFlights.
     */
    private void proceedBooking(int i, AnimButton proceedButton) {

        IFlight selectedFlight = filteredList.get(i);

        parentActivity.selectedFlightModel = selectedFlight;

        JsonObject inputObj = new JsonObject();
        // Only an outbound flight is booked, so the inbound id is sent empty.
        inputObj.addProperty("inBondFlightId","");
        inputObj.addProperty("outBondFlightId",selectedFlight.FlightId);

        JsonObject userObj = new JsonObject();
        userObj.addProperty("flightMode",searchFlightModel.FlightMode);
        userObj.addProperty("sectorFrom",searchFlightModel.SectorFrom);
        userObj.addProperty("sectorTo",searchFlightModel.SectorTo);
        userObj.addProperty("departureDate",searchFlightModel.DepartureDate);
        userObj.addProperty("returnDate",searchFlightModel.ReturnDate);
        userObj.addProperty("adult",searchFlightModel.Adult);
        userObj.addProperty("child",searchFlightModel.Child);
        userObj.addProperty("nationality",searchFlightModel.Nationality);

        inputObj.add("userDetails",userObj);

        //Move to Next Screen/ Fragment after sending in ConfirmReq
        parentActivity.setBusy(true);
        proceedButton.setBusy(true);
        Observable<String> observable = (Observable<String>) Reflect.repoGet
                (UriContracts.URI_FLIGHT_REPO, "bookFlight",
                        getContext(), inputObj);
        disposables.add(observable.subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String res) {
                // The string the repository returns is stored as the transaction id for the
                // confirm screen.
                parentActivity.confirmFlightModel.TransactionId = res;
                // Hides this screen's views from accessibility services before the next fragment
                // is swapped in over it.
                rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                parentActivity.swapFragment(3);
            }

            @Override
            public void onError(Throwable e) {
                parentActivity.setBusy(false);
                proceedButton.setBusy(false);
                e.printStackTrace();
                ExceptionHandler.handleException(getActivity(), e, input -> {

                    if (input == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(),e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {
                parentActivity.setBusy(false);
                proceedButton.setBusy(false);
                adapter.setRefreshing(false);
            }
        }));
    }





    //Filter Search Flight Results
    private float getMinPrice(List<IFlight> searchResultList) {
        if(searchResultList == null) return 0.0f;
        // 1000000 acts as the "nothing seen" start value. An empty list keeps it, and it is turned
        // back into 0 below. For prices 500 and 320 the result is 320.
        float minPrice = 1000000;
        for (IFlight searchResult : searchResultList) {
            // TotalAmount must be a number. A value that cannot be parsed throws
            // NumberFormatException out of the search callback.
            if(Float.parseFloat(searchResult.TotalAmount) < minPrice) {
                minPrice = Float.parseFloat(searchResult.TotalAmount);
            }
        }
        if(minPrice == 1000000) minPrice = 0.0f;
        return minPrice;
    }

    private float getMaxPrice(List<IFlight> searchResultList) {
        if(searchResultList == null) return 0.0f;
        // Starts at 0, so an empty list gives 0, and for prices 500 and 320 the result is 500.
        float maxPrice = 0;
        for (IFlight searchResult : searchResultList) {
            if(Float.parseFloat(searchResult.TotalAmount) > maxPrice) {
                maxPrice = Float.parseFloat(searchResult.TotalAmount);
            }
        }

        return maxPrice;
    }




    private void setBusy(boolean busy){
        // The refresh view does not exist before onViewCreated runs, so the call is skipped until
        // then.
        if(refreshLayout == null) return;

        if(busy){
            refreshLayout.setRefreshing(true);
        }else {
            // Hiding is delayed by 300 ms. Clearing busy several times in a row, as onError and
            // onComplete both do, only schedules the same hide again.
            TimerUtils.setTimeout(() -> refreshLayout.setRefreshing(false),300);
        }

    }

}

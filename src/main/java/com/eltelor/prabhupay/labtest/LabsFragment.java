/*
 * Shows labs fetched from HospitalRepo in a RecyclerView, with a search box that filters the
 * loaded adapter, pull-to-refresh, and a bottom sheet for filtering by service, category and
 * district. getLabList is the single loading path. The refresh, clear-filter and filter-button
 * handlers set the flags isFromRefreshing, isFromFilter and isServiceSelected before calling it,
 * and these flags choose which progress indicator shows and which filter params are sent. The
 * sheet's dropdowns are filled by getHealthCareCategory and its district choices by
 * getHealthCareDistrict. A district is picked in SearchActivity and comes back through
 * onActivityResult. Every subscription is added to one CompositeDisposable, which is cleared in
 * onDestroyView.
 */
package com.eltelor.prabhupay.labtest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.labtest.adapter.LabListRecyclerAdapter;
import com.eltelor.prabhupay.labtest.adapter.SelectedFilterAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.DropdownSelectView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class LabsFragment extends Fragment {

    private RecyclerView recyclerView;
    private SearchView searchView;
    private ImageView filter;
    private LabListRecyclerAdapter adapter;
    private RecyclerView filterRecyclerView;
    private TextView clearFilter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    private BottomSheetDialog dialog;
    /**
     * District names from the latest district response. Each response replaces the whole list, and
     * while the list is empty, tapping the district field does nothing.
     */
    private ArrayList<String> districtName = new ArrayList<>();
    /**
     * Each service entry has serviceName as Name and categoryName as value; categoryArray holds
     * the same pairs swapped.
     */
    private ArrayList<DropdownSelectView.NameValue> serviceArray = new ArrayList<>();
    private ArrayList<DropdownSelectView.NameValue> categoryArray = new ArrayList<>();
    private DropdownSelectView service;
    private DropdownSelectView category;
    private TextInputLayout labDistrictLayout;
    private TextInputEditText labDistrict;
    private Button btnFilter;
    /**
     * Becomes true when the filter button passes isValid, and refresh and clear-filter reset it.
     * Only while it is true does getLabList send filter params and dismiss the sheet.
     */
    private Boolean isFromFilter = false;
    /**
     * Set when a service is picked and reset when the sheet is dismissed. The district and lab
     * requests send the selected service and category only while it is true, and empty strings
     * otherwise.
     */
    private Boolean isServiceSelected = false;
    private Boolean isFromRefreshing = false;
    /**
     * Labels shown as chips in filterRecyclerView after a filter is applied.
     */
    private ArrayList<String> filterList = new ArrayList<>();
    TextView noLabsAvailable;
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lab_view_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.lab_recycler);
        searchView = view.findViewById(R.id.lab_search_view);
        filter = view.findViewById(R.id.search_view_icon);
        filterRecyclerView = view.findViewById(R.id.test_filter_recycler_view);
        noLabsAvailable = view.findViewById(R.id.no_labs_available);
        clearFilter = view.findViewById(R.id.clear_filter);
        refreshLayout = view.findViewById(R.id.swipe_refresh);

        // Not cancellable, so it stays up until getLabList's onError or onComplete, or
        // onDestroyView, dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Loading...");

        // The first load runs with both flags false, so the progress dialog shows and no filter
        // params are sent.
        getLabList();

        // Stays disabled until the filter button applies a filter.
        clearFilter.setEnabled(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;

        // Selected filter chips take three quarters of the screen width
        ViewGroup.LayoutParams params = filterRecyclerView.getLayoutParams();
        // For a display 1080 px wide this gives (int)(1080 * 0.75) = 810 px.
        params.width = (int) ((double) width * 0.75);
        filterRecyclerView.setLayoutParams(params);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before getLabList so the swipe spinner is used instead of the progress
                // dialog. getLabList keeps this value to decide which of the two to hide.
                isFromRefreshing = true;
                // A refresh drops any filter, so the full list reloads and the chips are hidden.
                isFromFilter = false;
                getLabList();
                filterRecyclerView.setVisibility(View.GONE);
            }
        });

        clearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the progress dialog rather than the swipe spinner, and reloads the
                // unfiltered list.
                isFromRefreshing = false;
                isFromFilter = false;
                getLabList();
                filterRecyclerView.setVisibility(View.GONE);
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the district request before the sheet opens, so districtName can be
                // filled before the user taps the district field.
                LabsFragment.this.getHealthCareDistrict();
                showFilterBottomsheet();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once a non-empty lab list has loaded
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * Builds a new BottomSheetDialog on every call and rebinds the service, category, district and
     * button fields to its views, so those fields point at the most recent sheet. The category
     * request is started first, and its response fills the service and category dropdowns.
     */
    private void showFilterBottomsheet() {
        LabsFragment.this.getHealthCareCategory();

        dialog = new BottomSheetDialog(getContext());
        View view = getLayoutInflater().inflate(R.layout.lab_filter_bottomsheet, null);

        service = view.findViewById(R.id.lab_service_dropdown);
        labDistrictLayout = view.findViewById(R.id.lab_district_layout);
        labDistrict = view.findViewById(R.id.lab_district);
        category = view.findViewById(R.id.lab_category_dropdown);
        btnFilter = view.findViewById(R.id.lab_filter_button);

        service.setOnItemSelectedListener(new DropdownSelectView.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownSelectView.NameValue item) {
                category.setSelection(item.Name);
                // With a service chosen, districts are fetched again, this time with that
                // service's name as serviceName.
                isServiceSelected = true;
                LabsFragment.this.getHealthCareDistrict();
            }
        });

        labDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No picker is launched until a district response has filled districtName.
                if (districtName.size() > 0) {
                    String[] district = districtName.toArray(new String[districtName.size()]);

                    Intent i = new Intent(getContext(), SearchActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    i.putExtra(Intent.EXTRA_TITLE, "Select Office");
                    i.putExtra("search_location", district);
                    i.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "District Name");
                    // Request code 100 is matched in onActivityResult, which writes the chosen
                    // district into labDistrict.
                    startActivityForResult(i, 100);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This also runs on the dismiss that follows a successful filtered load, so later
                // requests send an empty service and category.
                isServiceSelected = false;
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLabList is called with isFromFilter true so the sheet's values go into the
                // request. The sheet closes only when labs are found; an empty result shows a
                // toast and leaves it open.
                if (isValid()) {
                    isFromFilter = true;
                    clearFilter.setEnabled(true);
                    getLabList();
                    filterList = new ArrayList<>();

                    if (filterList.size() == 0) {
                        // Only the district text becomes a chip, even when a service and category
                        // were also sent.
                        filterList.add(labDistrict.getText().toString());

                    }

                    SelectedFilterAdapter adapter = new SelectedFilterAdapter(filterList, getContext());

                    filterRecyclerView.setAdapter(adapter);
                    // Chips scroll horizontally within the width set in onViewCreated.
                    filterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    filterRecyclerView.setVisibility(View.VISIBLE);


                }
            }
        });

        dialog.setContentView(view);
        dialog.show();

        KeyboardUtils keyboardUtils = new KeyboardUtils(getActivity(), view);
    }


    /**
     * Passes when the district field has text or the selected service has a non-empty name. When
     * both are empty it shows a toast and the filter request is not made.
     */
    private boolean isValid() {
        if ((labDistrict.getText() != null && labDistrict.getText().toString().length() != 0) ||
                (service.getSelectedItem().Name != null && service.getSelectedItem().Name.length() != 0)) {
            return true;

        } else {
            Toast.makeText(getContext(), "Please select lab district", Toast.LENGTH_SHORT).show();
            return false;

        }
    }


    /**
     * Each element of data.categoryList adds one entry to each dropdown list, so the service and
     * category lists line up index by index. Both lists are rebuilt from scratch on every
     * response, and a missing field becomes an empty string through safeString's "" fallback.
     */
    private void getHealthCareCategory() {
        JsonObject params = new JsonObject();
        params.addProperty("operatorId", "95");
        params.addProperty("requestFromFlag", "0");

        HospitalRepo.getHealthCareCategory(getContext(), params).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            protected void onStart() {
                disposables.add(this);
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                serviceArray = new ArrayList<>();
                categoryArray = new ArrayList<>();

                JsonObject data = jsonObject.getAsJsonObject("data");
                JsonArray categoryList = data.getAsJsonArray("categoryList");

                for (JsonElement element : categoryList) {
                    JsonObject obj = element.getAsJsonObject();

                    serviceArray.add(new DropdownSelectView.NameValue(
                            JsonUtils.safeString(obj.get("serviceName"), ""),
                            JsonUtils.safeString(obj.get("categoryName"), "")
                    ));

                    categoryArray.add(new DropdownSelectView.NameValue(
                            JsonUtils.safeString(obj.get("categoryName"), ""),
                            JsonUtils.safeString(obj.get("serviceName"), "")
                    ));

                }

                service.setData(serviceArray);
                category.setData(categoryArray);
                // The category dropdown is not user-editable; it is only set from the service
                // choice.
                category.setEnabled(false);

            }

            @Override
            public void onError(Throwable e) {
                // A failure only shows a toast, and the dropdowns keep whatever data they had.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends serviceName from the selected service only while isServiceSelected is true, otherwise
     * an empty string. The response's data.districtList strings become the choices offered through
     * SearchActivity.
     */
    private void getHealthCareDistrict() {
        JsonObject params = new JsonObject();
        params.addProperty("operatorId", "95");
        params.addProperty("serviceName", isServiceSelected ? service.getSelectedItem().Name : "");
        params.addProperty("requestFromFlag", "0");

        HospitalRepo.getHealthCareDistrict(getContext(), params).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            protected void onStart() {
                disposables.add(this);
            }

            @Override
            public void onNext(JsonObject jsonObject) {

                // A new list on each response means the districts are replaced rather than added
                // to.
                districtName = new ArrayList<>();

                JsonObject data = jsonObject.getAsJsonObject("data");
                JsonArray districtList = data.getAsJsonArray("districtList");

                for (JsonElement element : districtList) {
                    districtName.add(JsonUtils.safeString(element, ""));
                }

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads the lab list and rebuilds the RecyclerView from it. Filter params are added only while
     * isFromFilter is true. The indicator shown at the start is hidden in onError or onComplete,
     * after onNext has updated the views.
     */
    private void getLabList() {
        // onError and onComplete use the flag value captured here to hide the indicator that
        // this request showed.
        final boolean fromRefreshing = isFromRefreshing;
        // A pull-to-refresh uses the swipe spinner; every other load uses the blocking progress
        // dialog.
        if (isFromRefreshing) {
            refreshLayout.setRefreshing(true);
        } else {
            progressDialog.show();
        }

        JsonObject params = new JsonObject();
        params.addProperty("operatorId", "95");
        params.addProperty("testId", "");
        params.addProperty("requestFromFlag", "0");
        if (isFromFilter) {


            // District text is always sent with a filter, while service and category are empty
            // strings unless a service was picked in the sheet.
            params.addProperty("service", isServiceSelected ? service.getSelectedItem().Name : "");
            params.addProperty("category", isServiceSelected ? category.getSelectedItem().Name : "");
            params.addProperty("district", labDistrict.getText().toString());
        }

        HospitalRepo.getHealthCareLabList(getContext(), params).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            protected void onStart() {
                disposables.add(this);
            }

            @Override
            public void onNext(JsonObject o) {
                // Expects the labs under data.labList in the response.
                JsonArray labList = o.get("data").getAsJsonObject().getAsJsonArray("labList");
                if (labList.size() > 0) {
                    // A new adapter is created for each non-empty result, and the search box
                    // filters this adapter.
                    adapter = new LabListRecyclerAdapter(getContext(), labList);
                    noLabsAvailable.setVisibility(View.GONE);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setVisibility(View.VISIBLE);

                    if (isFromFilter) {
                        dialog.dismiss();
                    }
                } else {
                    // An empty filtered result keeps the current list on screen and shows a toast.
                    // An empty unfiltered result replaces the list with the no-labs message.
                    if (isFromFilter) {
                        Toast.makeText(getContext(), "Sorry, Nothing found", Toast.LENGTH_SHORT).show();
                    } else {
                        noLabsAvailable.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (fromRefreshing) {
                    refreshLayout.setRefreshing(false);
                } else {
                    progressDialog.dismiss();
                }
                // Besides hiding the indicator, a failed load also reveals the no-labs message.
                noLabsAvailable.setVisibility(View.VISIBLE);

            }

            @Override
            public void onComplete() {
                if (fromRefreshing) {
                    refreshLayout.setRefreshing(false);
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing the pending requests stops their callbacks from reaching these views, and
        // dismissing the dialog keeps it from outliving the view.
        disposables.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Returns early when SearchActivity finishes without a result intent, leaving the
            // district field unchanged.
            if (data == null) {
                return;
            }
            // The chosen district comes back in EXTRA_RETURN_RESULT and is written into the
            // district field, which isValid and getLabList then read.
            String result = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            labDistrictLayout.setError("");
            labDistrict.setText(result);
        }
    }

}

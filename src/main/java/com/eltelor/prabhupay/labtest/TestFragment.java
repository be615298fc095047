/*
 * Shows a searchable list of lab tests loaded from HospitalRepo, with a bottom sheet that filters
 * it by service, category and district. getTestList is the single loader: view setup,
 * swipe-to-refresh, Clear filter and the sheet's Filter button each set the shared flags
 * (isFromFilter, isServiceSelected, isCategorySelected, isFromRefreshing) and the selected names
 * before calling it. getTestList reads those fields to build the request and to choose which views
 * to show. Opening the sheet starts a district request and then a category request, whose response
 * fills the dropdowns and the category-to-service pairs that narrow the categories once a service
 * is picked. The district is chosen in SearchActivity and comes back through onActivityResult.
 */
package com.eltelor.prabhupay.labtest;

import android.app.ProgressDialog;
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
import com.eltelor.prabhupay.labtest.adapter.SelectedFilterAdapter;
import com.eltelor.prabhupay.labtest.adapter.TestRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.DropdownSelectView;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * Filter state lives in fields rather than arguments, so each handler below must set the flags and
 * names before calling getTestList and reset them when the filter is cleared.
 */
public class TestFragment extends Fragment {

    /**
     * Replaced with a new adapter on every non-empty test response, so the search filter always
     * applies to the latest list.
     */
    private TestRecyclerAdapter adapter;

    private RecyclerView recyclerView, filterRecyclerView;
    private SearchView searchView;
    private ImageView filter;
    private TextInputLayout labDistrictLayout;
    private SwipeRefreshLayout refreshLayout;
    private DropdownSelectView service, category;
    private TextInputEditText labDistrict;
    private Button btnFilter;
    private TextView noTestAvailable, clearFilter;
    private BottomSheetDialog dialog;
    /**
     * District names from the last district response; the district field opens a picker only when
     * this holds at least one name.
     */
    private ArrayList<String> districtName = new ArrayList<>();
    private ArrayList<DropdownSelectView.NameValue> serviceArray = new ArrayList<>();
    /**
     * One entry per category row, with Name as the category and Value as its service;
     * getCategoryData matches on Value and getServiceData on Name.
     */
    private ArrayList<DropdownSelectView.NameValue> categoryArray = new ArrayList<>();
    /**
     * isFromFilter decides whether getTestList sends service, category and district; the two
     * selected flags decide whether each name is sent or replaced by an empty string;
     * isFromRefreshing picks the swipe spinner over the progress dialog.
     */
    private Boolean isFromFilter = false, isServiceSelected = false, isCategorySelected = false, isFromRefreshing = false;
    /**
     * Chip labels for the active filter; getTestList fills it only while it is empty, and the
     * Filter button replaces it with an empty list on each valid press.
     */
    private ArrayList<String> filterList = new ArrayList<>();
    ArrayList<String> categoryData = new ArrayList<>();
    ArrayList<String> serviceNames = new ArrayList<>();
    ArrayList<String> categoryLists = new ArrayList<>();
    ProgressDialog progressDialog;
    String selectedServiceName = "";
    String selectedCategoryName = "";
    JsonArray testListFromFilter = new JsonArray();
    /**
     * Holds the latest test-list subscription so onDestroyView can dispose it; each getTestList
     * call overwrites it.
     */
    private DisposableObserver<JsonObject> testListObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_view_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.test_recycler);
        searchView = view.findViewById(R.id.searchView);
        filter = view.findViewById(R.id.search_view_icon);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        noTestAvailable = view.findViewById(R.id.no_test_available);
        clearFilter = view.findViewById(R.id.clear_filter);
        filterRecyclerView = view.findViewById(R.id.filter_recycler_view);
        // The user cannot dismiss this dialog; only the test-list callbacks and onDestroyView
        // close it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Loading...");
        // The first load is unfiltered because isFromFilter and isFromRefreshing both start false,
        // so it shows the progress dialog.
        getTestList();
        // Clear filter stays disabled until the Filter button applies a valid filter.
        clearFilter.setEnabled(false);

        //calculate filterView width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = filterRecyclerView.getLayoutParams();
        // The chip row takes three quarters of the screen width; for example, a 1080 px wide
        // screen gives 810 px.
        layoutParams.width = (int) (width * 0.75);
        filterRecyclerView.setLayoutParams(layoutParams);

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district request goes out before the sheet is built, and it also clears both
                // selected names, so each opening starts with no service or category chosen.
                getHealthCareDistrict();
                showFilterBottomsheet();
            }
        });

        clearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets everything the filter set, so the following getTestList sends only the
                // base fields and uses the progress dialog. The names are cleared after the call,
                // which works because getTestList does not read them while isFromFilter is false.
                isFromRefreshing = false;
                isFromFilter = false;
                isCategorySelected = false;
                isServiceSelected = false;
                getTestList();
                filterRecyclerView.setVisibility(View.GONE);
                selectedServiceName = "";
                selectedCategoryName = "";

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this load as a refresh so getTestList drives the swipe spinner instead of
                // the dialog. isFromRefreshing is not cleared afterwards, so later loads keep
                // using the spinner until Clear filter sets it false.
                isFromRefreshing = true;
                isFromFilter = false;
                getTestList();
                isCategorySelected = false;
                isServiceSelected = false;
                filterRecyclerView.setVisibility(View.GONE);
                selectedServiceName = "";
                selectedCategoryName = "";
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // no adapter exists until a non-empty test list has been loaded
                if (adapter == null)
                    return false;
                // Filters the current adapter's data by the typed text; returning false lets the
                // SearchView keep its default handling.
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    private void showFilterBottomsheet() {
        // Starts the category request; its callback writes to the service and category dropdowns,
        // which are assigned a few lines below.
        getHealthCareCategory();
        dialog = new BottomSheetDialog(getContext());
        // The sheet is inflated fresh on every opening, so the dropdown, district and button
        // fields always point at the latest sheet and its newly set listeners.
        View view = getLayoutInflater().inflate(R.layout.lab_test_filter_layout, null);
        service = view.findViewById(R.id.lab_service_dropdown);
        labDistrictLayout = view.findViewById(R.id.lab_district_layout);
        labDistrict = view.findViewById(R.id.lab_district);
        category = view.findViewById(R.id.lab_category_dropdown);
        btnFilter = view.findViewById(R.id.lab_filter_button);


        service.setOnItemSelectedListener(new DropdownSelectView.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownSelectView.NameValue item) {
                // A new service invalidates any earlier category, so the category choice is
                // cleared before the list is rebuilt for this service.
                isCategorySelected = false;
                selectedCategoryName = "";
                category.clear();
                isServiceSelected = true;
                selectedServiceName = item.Name;
                // Example: with rows (Lab, CBC), (Lab, Lipid) and (Scan, X-ray), choosing Lab
                // leaves the category dropdown with CBC and Lipid.
                getCategoryData(item.Name);
            }
        });

        category.setOnItemSelectedListener(new DropdownSelectView.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownSelectView.NameValue item) {
                // Choosing a category does not change the service list, and a category alone is
                // enough to pass isValid.
                selectedCategoryName = item.Name;
                isCategorySelected = true;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the service flag is reset here, so the next getHealthCareDistrict sends an
                // empty service name; that method clears the selected names itself.
                isServiceSelected = false;
            }
        });

        labDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the district response arrives, or while the list is empty, are
                // ignored.
                if (districtName.size() > 0) {
                    String[] array = new String[districtName.size()];
                    array = districtName.toArray(array);
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(Intent.EXTRA_TITLE, "Select Office");
                    intent.putExtra("search_location", array);
                    intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "District Name");
                    // Request code 100 is the value onActivityResult matches to write the picked
                    // district into this field.
                    startActivityForResult(intent, 100);
                }
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFromFilter is set only after validation, so an invalid press leaves the
                // current list as it is.
                if (isValid()) {
                    isFromFilter = true;
                    getTestList();
                    // A fresh empty list lets the next non-empty response rebuild the chips from
                    // the current selections.
                    filterList = new ArrayList<>();
                    clearFilter.setEnabled(true);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();

        KeyboardUtils keyboardUtils = new KeyboardUtils(getActivity(), view);
    }

    /**
     * Looks up the service paired with the given category name; if several entries match, the last
     * one wins. If serviceNames holds that service, the list shrinks to just it. For example, [A, B,
     * C] with the category mapped to B becomes [B]. The loop then ends because the size is now 1.
     */
    private void getServiceData(String value) {
        String serviceName = "";
        for (int i = 0; i < categoryArray.size(); i++) {
            if (value.equals(categoryArray.get(i).Name)) {
                serviceName = categoryArray.get(i).Value;
            }
        }

        for (int i = 0; i < serviceNames.size(); i++) {
            if (serviceNames.get(i).equals(serviceName)) {
                serviceNames.clear();
                serviceNames.add(serviceName);
            }
        }
        service.setData(serviceNames.toArray(new String[serviceNames.size()]));
    }

    /**
     * Rebuilds the category choices from every category whose paired service equals
     * selectedService, in response order; if nothing matches, the dropdown is empty.
     */
    private void getCategoryData(String selectedService) {
        categoryData = new ArrayList<>();
        for (int i = 0; i < categoryArray.size(); i++) {
            if (selectedService.equals(categoryArray.get(i).Value)) {
                categoryData.add(categoryArray.get(i).Name);
            }
        }
        category.setData(categoryData.toArray(new String[categoryData.size()]));
    }

    private boolean isValid() {
        // Either a service or a category must be chosen; a district alone does not pass.
        if (selectedServiceName.isEmpty() && selectedCategoryName.isEmpty()) {
            Toast.makeText(getContext(), "Please select service or category", Toast.LENGTH_SHORT).show();
            return false;
        } else return true;
    }

    private void getHealthCareCategory() {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        object.addProperty("operatorId", "95");
        object.addProperty("requestFromFlag", "0");
        // Fresh lists are made before subscribing so names from an earlier opening do not carry
        // into the dropdowns.
        serviceNames = new ArrayList<>();
        categoryLists = new ArrayList<>();
        HospitalRepo.getHealthCareCategory(getContext(), object).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                serviceArray = new ArrayList<>();
                categoryArray = new ArrayList<>();
                JsonObject data = jsonObject.getAsJsonObject("data");
                JsonArray jsonArray = data.getAsJsonArray("categoryList");
                for (JsonElement jsonElement : jsonArray) {
                    JsonObject jsonObject1 = jsonElement.getAsJsonObject();
                    // serviceNames and categoryLists keep each name once, in first-seen order, for
                    // the dropdowns, while serviceArray and categoryArray keep one pair per row.
                    if (!serviceNames.contains(jsonObject1.get("serviceName").getAsString()))
                        serviceNames.add(jsonObject1.get("serviceName").getAsString());
                    if (!categoryLists.contains(jsonObject1.get("categoryName").getAsString()))
                        categoryLists.add(jsonObject1.get("categoryName").getAsString());
                    serviceArray.add(new DropdownSelectView.NameValue(JsonUtils.safeString(jsonObject1.get("serviceName"), ""),
                            JsonUtils.safeString(jsonObject1.get("categoryName"), "")));
                    // Name is the category and Value is its service, which lets getCategoryData
                    // select categories by service.
                    categoryArray.add(new DropdownSelectView.NameValue(JsonUtils.safeString(jsonObject1.get("categoryName"), ""),
                            JsonUtils.safeString(jsonObject1.get("serviceName"), "")));
                }
                service.setData(serviceNames.toArray(new String[serviceNames.size()]));
                category.setData(categoryLists.toArray(new String[categoryLists.size()]));
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getHealthCareDistrict() {
        selectedCategoryName = "";
        selectedServiceName = "";
        JsonObject object = new JsonObject();
        object.addProperty("operatorId", "95");
        // service refers to a dropdown from an earlier sheet. It is read only when
        // isServiceSelected is true, and only the service listener sets that flag, so the view
        // exists at that point.
        object.addProperty("serviceName", isServiceSelected ? service.getSelectedItem().Name : "");
        object.addProperty("requestFromFlag", "0");
        HospitalRepo.getHealthCareDistrict(getContext(), object).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                // Replaced rather than appended, so the list holds only the latest district names.
                districtName = new ArrayList<>();
                JsonObject obj = jsonObject.getAsJsonObject("data");
                JsonArray jsonArray = obj.getAsJsonArray("districtList");
                for (JsonElement jsonElement : jsonArray) {
                    districtName.add(JsonUtils.safeString(jsonElement, ""));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Loads the test list. Service, category and district are sent only for a filtered load, and
     * an unselected one is sent as "".
     */
    private void getTestList() {
        // Copied because isFromRefreshing can change before the callbacks run; the copy makes them
        // close the same indicator that was opened here.
        final boolean fromRefreshing = isFromRefreshing;
        if (isFromRefreshing)
            refreshLayout.setRefreshing(true);
        else
            progressDialog.show();
        JsonObject object = new JsonObject();
        object.addProperty("operatorId", "95");
        object.addProperty("labId", "");
        object.addProperty("requestFromFlag", "0");
        // labDistrict exists here because only the sheet's Filter button sets isFromFilter true.
        if (isFromFilter) {
            object.addProperty("service", isServiceSelected ? selectedServiceName : "");
            object.addProperty("category", isCategorySelected ? selectedCategoryName : "");
            object.addProperty("district", labDistrict.getText().toString());
        }
        HospitalRepo.getHealthCareTestList(getContext(), object).safeSubscribe(testListObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                testListFromFilter = new JsonArray();
                JsonArray jsonArray = jsonObject.get("data").getAsJsonObject().getAsJsonArray("testList");
                testListFromFilter = jsonObject.get("data").getAsJsonObject().getAsJsonArray("testList");
                int c = testListFromFilter.size();
                // A non-empty response replaces the adapter and layout manager and hides the empty
                // message. For a filtered load it also closes the sheet and shows the chips.
                if (jsonArray.size() > 0) {
                    adapter = new TestRecyclerAdapter(getContext(), jsonArray);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setVisibility(View.VISIBLE);
                    noTestAvailable.setVisibility(View.GONE);
                    if (isFromFilter) {
                        dialog.dismiss();
                        // Filled only when empty, so a list that already holds chips is reused as
                        // it is; a selection whose flag is not set adds no chip.
                        if (filterList.size() == 0) {
                            if (isServiceSelected)
                                filterList.add(selectedServiceName);
                            if (isCategorySelected)
                                filterList.add(selectedCategoryName);
                        }
                        SelectedFilterAdapter selectedFilterAdapter = new SelectedFilterAdapter(filterList, getContext());
                        filterRecyclerView.setAdapter(selectedFilterAdapter);
                        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                        filterRecyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty filtered result keeps the previous list visible and the sheet open,
                    // hiding only the chips, while an empty unfiltered result shows the empty
                    // message.
                    if (isFromFilter) {
                        filterRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Sorry, Nothing found", Toast.LENGTH_SHORT).show();
                    } else {
                        noTestAvailable.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failure closes the indicator chosen at the start and shows the empty message,
                // but leaves the list view as it was.
                if (fromRefreshing)
                    refreshLayout.setRefreshing(false);
                else
                    progressDialog.dismiss();
                noTestAvailable.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                // The progress dialog and spinner are closed only here or in onError, not in
                // onNext.
                if (fromRefreshing)
                    refreshLayout.setRefreshing(false);
                else
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing stops pending test-list callbacks from touching views that are being
        // destroyed, and the dialog is closed so it does not outlive the view.
        if (testListObserver != null)
            testListObserver.dispose();
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // With no result intent nothing was picked, and the field keeps its old text.
                if (data == null)
                    return;
                String loc = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
                // Clears any error on the district field before showing the picked name, which is
                // read from EXTRA_RETURN_RESULT.
                labDistrictLayout.setError("");
                labDistrict.setText(loc);
        }
    }
}

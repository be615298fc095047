/*
 * Lets the user narrow a list of buses by operator, bus type and price range, and returns the
 * chosen settings to the caller. onCreate reads a Filter from the launching intent, binds the
 * views, and hands the Filter to initFilter. initFilter builds one checkbox per operator and per
 * bus type; their change listeners edit that same Filter in place, and the seek bar listener
 * writes its price bounds into it. Apply sends the edited Filter back with ACTION_APPLY_FILTER,
 * while reset unticks every box and restores the full price range. The nested Filter class also
 * does the matching itself through SatisfiesFilter.
 */
package com.eltelor.ticketing.bus;

import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eltelor.R;
import com.eltelor.ticketing.bus.models.IBus;
import com.eltelor.utils.customviews.RangeSeekBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity {
    /**
     * Intent extra key used both for the incoming Filter and for the one sent back in applyFilter.
     */
    public static final String FILTER_OPTIONS = "FilterOptions";
    public static final int REQUEST_CODE = 100;
    /**
     * Result code that applyFilter passes to setResult; closeFilter finishes without setting any
     * result.
     */
    public static final int ACTION_APPLY_FILTER = 200;
    public static final int ACTION_CANCEL = 201;
    public static final int ACTION_RESET_FILTER = 203;
    public static final String TAG = "FilterActivity";

    // Views
    private LinearLayout filterRoot;
    private TextView busTypeTabTV, timeTabTV, priceTabTV;
    private ImageView busTypeTabIV, timeTabIV, priceTabIV;
    private LinearLayout filterByType, filterByTime, filterByPrice;
    private RangeSeekBar priceSeekBar;
    private LinearLayout layoutCompanyList, layoutBusType;
    private ConstraintLayout layoutPriceFilter;
    private TextView minPrice, maxPrice;
    private Button applyFilter, closeFilter, resetFilter;
    private AppCompatCheckBox[] companyNameCheckbox, busTypeCheckbox;

    // Data
    private Filter filterOptions;

    /**
     * Handles taps on the three tab views. It first hides all three panels and grays every tab
     * icon and label, then shows and colors only the panel that matches the tapped view, so
     * exactly one panel is left visible. The 200 ms ChangeBounds transition on filterRoot animates
     * the resulting layout change.
     */
    private View.OnClickListener filterTypeSelectionListener = view -> {
        final int colorGray = getResources().getColor(R.color.colorDarkGray);
        final int colorPrimary = getResources().getColor(R.color.colorPrimary);

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(200);
        TransitionManager.beginDelayedTransition(filterRoot, changeBounds);
        layoutCompanyList.setVisibility(View.GONE);
        layoutBusType.setVisibility(View.GONE);
        layoutPriceFilter.setVisibility(View.GONE);

        busTypeTabIV.setColorFilter(colorGray);
        timeTabIV.setColorFilter(colorGray);
        priceTabIV.setColorFilter(colorGray);

        busTypeTabTV.setTextColor(colorGray);
        timeTabTV.setTextColor(colorGray);
        priceTabTV.setTextColor(colorGray);

        switch (view.getId()) {
            // Shows bus company
            case R.id.filter_bus_type:
                layoutCompanyList.setVisibility(View.VISIBLE);

                busTypeTabIV.setColorFilter(colorPrimary);
                busTypeTabTV.setTextColor(colorPrimary);
                break;
            // Shows bus type
            case R.id.filter_time:
                layoutBusType.setVisibility(View.VISIBLE);

                timeTabIV.setColorFilter(colorPrimary);
                timeTabTV.setTextColor(colorPrimary);
                break;
            // Shows price range
            case R.id.filter_price:
                layoutPriceFilter.setVisibility(View.VISIBLE);

                priceTabIV.setColorFilter(colorPrimary);
                priceTabTV.setTextColor(colorPrimary);
                break;
        }
    };

    /**
     * The launching intent must carry a Filter under FILTER_OPTIONS, because initFilter
     * dereferences it without a null check. The views are looked up before initFilter runs, since
     * it adds checkboxes to the layouts and updates the seek bar and the price labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_filter);
        filterOptions = (Filter)getIntent().getSerializableExtra(FILTER_OPTIONS);

        filterRoot = findViewById(R.id.filter_root);
        filterByType = findViewById(R.id.filter_bus_type);
        filterByTime = findViewById(R.id.filter_time);
        filterByPrice = findViewById(R.id.filter_price);
        priceSeekBar = findViewById(R.id.price_range_seekbar);

        layoutCompanyList = findViewById(R.id.bus_company_layout);
        layoutBusType = findViewById(R.id.bus_types_layout);
        layoutPriceFilter = findViewById(R.id.price_filter_layout);

        minPrice = findViewById(R.id.filter_price_from);
        maxPrice = findViewById(R.id.filter_price_to);

        filterByType.setOnClickListener(filterTypeSelectionListener);
        filterByTime.setOnClickListener(filterTypeSelectionListener);
        filterByPrice.setOnClickListener(filterTypeSelectionListener);

        applyFilter = findViewById(R.id.apply_filter);
        closeFilter = findViewById(R.id.close_filter);
        resetFilter = findViewById(R.id.reset_filter);

        busTypeTabIV = findViewById(R.id.bus_type_iv);
        timeTabIV = findViewById(R.id.time_iv);
        priceTabIV = findViewById(R.id.price_iv);

        busTypeTabTV = findViewById(R.id.bus_type_tv);
        timeTabTV = findViewById(R.id.time_tv);
        priceTabTV = findViewById(R.id.price_tv);



        applyFilter.setOnClickListener(view -> applyFilter());
        closeFilter.setOnClickListener(view -> closeFilter());
        resetFilter.setOnClickListener(view -> resetFilter());

        initFilter(filterOptions);
    }

    /**
     * Builds the checkbox lists from filter.companyList and filter.busTypes and keeps
     * filter.filterCompanyList and filter.filterBusTypes in step with the ticked boxes. All boxes
     * share one LayoutParams with 4 px top and bottom margins.
     */
    private void initFilter(Filter filter) {
        // Create checkboxes for company names and bus types
        final List<String> companyNames = filter.companyList;
        final List<String> busTypes = filter.busTypes;

        companyNameCheckbox = new AppCompatCheckBox[companyNames.size()];
        busTypeCheckbox = new AppCompatCheckBox[busTypes.size()];
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 4, 0, 4);
        for (int i = 0; i < companyNames.size(); i++) {
            companyNameCheckbox[i] = new AppCompatCheckBox(this);
            companyNameCheckbox[i].setText(companyNames.get(i));
            companyNameCheckbox[i].setLayoutParams(layoutParams);
            // The saved selection is ticked before the listener is attached, so restoring it does
            // not add the name to filterCompanyList a second time.
            if(filter.filterCompanyList.contains(companyNames.get(i)))
            {
                companyNameCheckbox[i].setChecked(true);
            }
            // Adds or removes the box's own label text, so the selection list holds the visible
            // names; remove drops only the first matching entry.
            companyNameCheckbox[i].setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    filter.filterCompanyList.add(((AppCompatCheckBox) compoundButton).getText().toString());
                } else {
                    filter.filterCompanyList.remove(((AppCompatCheckBox) compoundButton).getText().toString());
                }
            });
            layoutCompanyList.addView(companyNameCheckbox[i]);
            // After the company boxes are added the company panel is hidden, while the bus type
            // loop below leaves its panel visible. With an empty list the loop body never runs,
            // and the panel keeps the visibility set in the layout.
            layoutCompanyList.setVisibility(View.GONE);
        }

        for (int i = 0; i < filter.busTypes.size(); i++) {
            busTypeCheckbox[i] = new AppCompatCheckBox(this);
            busTypeCheckbox[i].setText(busTypes.get(i));
            busTypeCheckbox[i].setLayoutParams(layoutParams);
            if(filter.filterBusTypes.contains(busTypes.get(i)))
            {
                Log.d(TAG, "initFilter: "+busTypes.get(i));
                busTypeCheckbox[i].setChecked(true);
            }
            busTypeCheckbox[i].setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    filter.filterBusTypes.add(((AppCompatCheckBox) compoundButton).getText().toString());
                } else {
                    filter.filterBusTypes.remove(((AppCompatCheckBox) compoundButton).getText().toString());
                }
            });
            layoutBusType.addView(busTypeCheckbox[i]);
            layoutBusType.setVisibility(View.VISIBLE);
        }

        updatePriceSeekBar();
        // Each drag rewrites both price labels and copies the selected bounds into
        // filter.PriceFrom and filter.PriceTo. For example, thumbs at 800 and 1500 show "NPR
        // 800.0" and "NPR 1500.0" under the min and max labels.
        priceSeekBar.setOnRangeSeekBarChangeListener((bar, min, max) -> {
            String currency = "NPR";
            float from = min;
            float to = max;
            minPrice.setText(getResources().getString(R.string.min) + "\n" + currency + " " + from);
            maxPrice.setText(getResources().getString(R.string.max) + "\n" + currency + " " + to);
            filter.PriceFrom = from;
            filter.PriceTo = to;
        });

        // filter is the object that was passed in, so this keeps filterOptions pointing at the
        // same instance the listeners edit.
        filterOptions = filter;
    }

    private void applyFilter() {
        // Sends the edited Filter back as an extra under FILTER_OPTIONS, then closes the activity.
        Intent data = new Intent();
        data.putExtra(FILTER_OPTIONS, filterOptions);
        setResult(ACTION_APPLY_FILTER, data);
        finish();
    }

    private void closeFilter() {
        finish();
    }

    /**
     * Unticking each ticked box fires its listener, which removes the name from the Filter's
     * selection list, so the lists are emptied through the listeners rather than directly. The
     * price bounds are then reset to MinPrice and MaxPrice and the seek bar is redrawn. The
     * activity stays open until the user applies or closes.
     */
    private void resetFilter() {
        for(AppCompatCheckBox tempCheckbox: companyNameCheckbox)
        {
            tempCheckbox.setChecked(false);
        }
        for(AppCompatCheckBox tempCheckbox: busTypeCheckbox)
        {
            tempCheckbox.setChecked(false);
        }
        this.filterOptions.PriceFrom = this.filterOptions.MinPrice;
        this.filterOptions.PriceTo = this.filterOptions.MaxPrice;
        updatePriceSeekBar();
    }

    /**
     * Sets the seek bar's full range from MinPrice and MaxPrice, writes PriceFrom and PriceTo into
     * the two labels, and moves the thumbs to those values. Used on start and after a reset.
     */
    private void updatePriceSeekBar() {
        priceSeekBar.setRangeValues(filterOptions.MinPrice, filterOptions.MaxPrice);
        String currency = "NPR";
        minPrice.setText(getResources().getString(R.string.min) + "\n" + currency + " " + filterOptions.PriceFrom);
        maxPrice.setText(getResources().getString(R.string.max) + "\n" + currency + " " + filterOptions.PriceTo);
        //set default min & max values
        priceSeekBar.setSelectedMinValue(filterOptions.PriceFrom);
        priceSeekBar.setSelectedMaxValue(filterOptions.PriceTo);

    }

    // Models

    /**
     * Defines properties of filter
     */
    public static class Filter implements Serializable{
        public static final String TAG = "BusFilter";
        /**
         * MinPrice and MaxPrice bound the seek bar; PriceFrom and PriceTo are the bounds the user
         * selected.
         */
        public float MinPrice = 0;
        public float MaxPrice = 0;
        public float PriceFrom = 0;
        public float PriceTo = 0;
        /**
         * companyList and busTypes are the choices offered as checkboxes; filterCompanyList and
         * filterBusTypes hold the ticked ones.
         */
        public List<String> companyList = new ArrayList<>();
        public List<String> busTypes = new ArrayList<>();
        public List<String> filterCompanyList = new ArrayList<>();
        public List<String> filterBusTypes = new ArrayList<>();

        /**
         * Returns false at the first check that fails. An empty or null selection list places no
         * limit, so a Filter with nothing ticked and PriceFrom at 0 accepts every bus. If
         * filterBusTypes holds only "AC", a bus whose BusType is "Deluxe" is rejected even when
         * its operator matches.
         */
        public boolean SatisfiesFilter(IBus busDetail) {
            if(filterCompanyList!=null && !filterCompanyList.isEmpty())
            {
                if(!filterCompanyList.contains(busDetail.OperatorName))
                {
                    Log.d(TAG, "Company name not satisfied");
                    return false;
                }
            }
            if(filterBusTypes !=null && !filterBusTypes.isEmpty())
            {
                if(!filterBusTypes.contains(busDetail.BusType))
                {
                    Log.d(TAG, "Company name not satisfied");
                    return false;
                }
            }
            // Price range is checked only when both bounds are set
            if (PriceTo != 0 && PriceFrom != 0) {
                // TicketPrice must parse as a float, otherwise parseFloat throws
                // NumberFormatException. With PriceFrom 0 and PriceTo 1500, this check is skipped
                // entirely.
                if(!isPriceInRange(Float.parseFloat(busDetail.TicketPrice)))
                {
                    Log.d(TAG, "Price not satisfied");
                    return false;
                }

            }

            return true;
        }

        /**
         * Both ends are inclusive: with bounds 500 and 1500, prices of 500 and 1500 both pass and
         * 1500.5 fails.
         */
        private boolean isPriceInRange(float price)
        {
            if(price >= PriceFrom && price <= PriceTo)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
}

/*
 * Lets the user narrow a flight result list by airline, departure time band and price, then hands
 * the edited criteria back to the caller. onCreate reads a Filter from the launching intent, binds
 * the views and calls initFilter. initFilter builds one checkbox per airline and per time band and
 * wires the price seek bar, and every listener writes straight into that same Filter object. Apply
 * returns it as an extra with result code ACTION_APPLY_FILTER, Close just finishes, and Reset
 * clears it in place. The nested Filter class also holds the matching rule, SatisfiesFilter, which
 * tests one flight against the chosen criteria.
 */
package com.eltelor.ticketing.flight;

import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eltelor.R;
import com.eltelor.contracts.FlightContracts;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ticketing.flight.models.IFlight;
import com.eltelor.utils.customviews.RangeSeekBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilterActivity extends AppCompatActivity
{
    public static final String TAG = "FilterActivity";
    public static final int REQUEST_CODE = 100;
    public static final int ACTION_APPLY_FILTER = 200;
    public static final int ACTION_CANCEL = 201;
    public static final int ACTION_RESET_FILTER = 203;
    
    public static final String FILTER_OPTIONS = "FilterOptions";
    
    /**
     * Working set of criteria, read from the intent in onCreate and changed by every checkbox and
     * seek bar listener until applyFilter sends it back.
     */
    private Filter filterOptions;
    
    private LinearLayout filterRoot;
    private LinearLayout filterByAirline;
    private LinearLayout filterByTime;
    private LinearLayout filterByPrice;
    private TextView airlineTabTV;
    private TextView timeTabTV;
    private TextView priceTabTV;
    private ImageView airlineTabIV;
    private ImageView timeTabIV;
    private ImageView priceTabIV;
    private Button applyFilter;
    private Button closeFilter;
    private Button resetFilter;
    
    private ConstraintLayout layoutPriceFilter;
    private LinearLayout layoutAirlineFilter;
    private LinearLayout layoutTimeFilter;
    
    private RangeSeekBar priceSeekbar;
    private TextView minPrice;
    private TextView maxPrice;
    
    /**
     * Parallel to FlightContracts.getAirlines(): box i stands for airline i at the index it had
     * when initFilter ran.
     */
    private AppCompatCheckBox[] airlineCheckbox;
    /**
     * Parallel by index to Filter.TimeRanges and Filter.TimeRangeValues.
     */
    private AppCompatCheckBox[] timeRangeCheckbox;
    
    DebugMode logs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_filter);
        logs = new DebugMode();
        // The launching intent must carry a Filter under FILTER_OPTIONS, because initFilter and
        // updatePriceSeekBar read its lists and prices straight away.
        filterOptions = (Filter) getIntent().getSerializableExtra(FILTER_OPTIONS);
        
        filterRoot = (LinearLayout) findViewById(R.id.filter_root);
        filterByAirline = (LinearLayout) findViewById(R.id.filter_airline);
        filterByTime = (LinearLayout) findViewById(R.id.filter_time);
        filterByPrice = (LinearLayout) findViewById(R.id.filter_price);
        
        priceSeekbar = (RangeSeekBar) findViewById(R.id.price_range_seekbar);
        
        layoutAirlineFilter = (LinearLayout) findViewById(R.id.airline_filter_layout);
        layoutTimeFilter = (LinearLayout) findViewById(R.id.bus_types_layout);
        layoutPriceFilter = (ConstraintLayout) findViewById(R.id.price_filter_layout);
        minPrice = (TextView) findViewById(R.id.filter_price_from);
        maxPrice = (TextView) findViewById(R.id.filter_price_to);
        
        filterByAirline.setOnClickListener(filterTypeSelectionListener);
        filterByTime.setOnClickListener(filterTypeSelectionListener);
        filterByPrice.setOnClickListener(filterTypeSelectionListener);
        
        applyFilter = (Button) findViewById(R.id.apply_filter);
        closeFilter = (Button) findViewById(R.id.close_filter);
        resetFilter = (Button) findViewById(R.id.reset_filter);
        
        airlineTabIV = (ImageView) findViewById(R.id.airline_iv);
        timeTabIV = (ImageView) findViewById(R.id.time_iv);
        priceTabIV = (ImageView) findViewById(R.id.price_iv);
        airlineTabTV = (TextView) findViewById(R.id.airline_tv);
        timeTabTV = (TextView) findViewById(R.id.time_tv);
        priceTabTV = (TextView) findViewById(R.id.price_tv);
        
        applyFilter.setOnClickListener(view -> applyFilter());
        closeFilter.setOnClickListener(view -> closeFilter());
        resetFilter.setOnClickListener(view -> resetFilter());
        
        // Runs last because it fills layoutAirlineFilter and layoutTimeFilter and configures
        // priceSeekbar, all of which must already be looked up.
        initFilter(filterOptions);
    }
    
    /**
     * Builds the checkboxes from the airline list and the time bands and pre-checks those already
     * in filter. It then attaches listeners that keep filterOptions.Airlines and
     * filterOptions.Time in step with the boxes.
     */
    private void initFilter(final Filter filter)
    {
        final List<FlightContracts.Airline> airlines = FlightContracts.getAirlines();
        final String[] timeRanges = Filter.TimeRanges;
        
        airlineCheckbox = new AppCompatCheckBox[airlines.size()];
        timeRangeCheckbox = new AppCompatCheckBox[timeRanges.length];
        
        // One params object is shared by every checkbox; the margins are in pixels, 4 above and 4
        // below each box.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 4, 0, 4);
        
        for (int i = 0; i < airlines.size(); i++)
        {
            FlightContracts.Airline airline = airlines.get(i);
            airlineCheckbox[i] = new AppCompatCheckBox(this);
            airlineCheckbox[i].setText(airline.Name);
            airlineCheckbox[i].setCompoundDrawablesWithIntrinsicBounds(airlines.get(i).Icon, 0, 0, 0);
            airlineCheckbox[i].setLayoutParams(params);
            
            // The box is checked before its listener is attached, so restoring a saved selection
            // does not add the code a second time.
            if (filter.Airlines.contains(airlines.get(i).Code))
                airlineCheckbox[i].setChecked(true);
            
            final int index = i;
            airlineCheckbox[i].setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked)
                {
                    // Changes the field, which is the object onCreate passed in as filter;
                    // unchecking removes only the first matching code.
                    filterOptions.Airlines.add(airlines.get(index).Code);
                    logs.showLog(TAG, "initFilter: Airline " + airline.Code + " Added to filter", "d");
                }
                else
                {
                    filterOptions.Airlines.remove(airlines.get(index).Code);
                    logs.showLog(TAG, "initFilter: Airline " + airline.Code + " Removed from filter", "d");
                }
            });
            
            layoutAirlineFilter.addView(airlineCheckbox[i]);
        }
        
        for (int i = 0; i < timeRanges.length; i++)
        {
            timeRangeCheckbox[i] = new AppCompatCheckBox(this);
            timeRangeCheckbox[i].setText(timeRanges[i]);
            timeRangeCheckbox[i].setLayoutParams(params);
            
            // A band is matched by its value string: box 1 ("6AM to 12PM") is checked when Time
            // holds "6:00-11:59".
            if (filter.Time.contains(Filter.TimeRangeValues[i]))
                timeRangeCheckbox[i].setChecked(true);
            
            final int index = i;
            timeRangeCheckbox[i].setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked)
                {
                    filterOptions.Time.add(Filter.TimeRangeValues[index]);
                    logs.showLog(TAG, "initFilter: " + Filter.TimeRangeValues[index] + " Added to filter", "d");
                }
                else
                {
                    filterOptions.Time.remove(Filter.TimeRangeValues[index]);
                    logs.showLog(TAG, "initFilter: " + Filter.TimeRangeValues[index] + " Removed from filter", "d");
                }
            });
            
            layoutTimeFilter.addView(timeRangeCheckbox[i]);
        }
        
        updatePriceSeekBar();
        
        // Each drag updates the labels and the selected range together, so PriceFrom and PriceTo
        // match what is shown; dragging to 5000 and 12000 makes the second label lines read NPR
        // 5000.0 and NPR 12000.0.
        priceSeekbar.setOnRangeSeekBarChangeListener((seekBar, minValue, maxValue) -> {
            final float min = minValue;
            final float max = maxValue;
            minPrice.setText(getResources().getString(R.string.min) + "\nNPR " + min);
            maxPrice.setText(getResources().getString(R.string.max) + "\nNPR " + max);
            filterOptions.PriceFrom = min;
            filterOptions.PriceTo = max;
        });
    }
    
    private void applyFilter()
    {
        Intent intent = new Intent();
        // The result code is ACTION_APPLY_FILTER (200), not RESULT_OK, so the caller has to test
        // for that value.
        intent.putExtra(FILTER_OPTIONS, filterOptions);
        setResult(ACTION_APPLY_FILTER, intent);
        finish();
    }
    
    private void closeFilter()
    {
        // No setResult call is made, so the caller gets the default canceled result with no
        // extras.
        finish();
    }
    
    /**
     * Unchecking each box also fires its listener, which removes the entry. The clear() calls
     * afterwards empty the lists regardless. The price range goes back to its full span, as a new
     * result set gives it. Nothing is returned until Apply is pressed.
     */
    private void resetFilter()
    {
        for (AppCompatCheckBox checkBox : airlineCheckbox)
            checkBox.setChecked(false);
        
        for (AppCompatCheckBox checkBox : timeRangeCheckbox)
            checkBox.setChecked(false);
        
        filterOptions.Time.clear();
        filterOptions.Airlines.clear();
        filterOptions.PriceFrom = filterOptions.MinPrice;
        filterOptions.PriceTo = filterOptions.MaxPrice;
        // Refreshes the bar and both labels so they show the full span again.
        updatePriceSeekBar();
    }
    
    /**
     * Sets the bar's bounds to MinPrice..MaxPrice, and its selection and both labels to
     * PriceFrom..PriceTo.
     */
    private void updatePriceSeekBar()
    {
        // A span under 2000 disables the bar: MinPrice 4500 and MaxPrice 6000 give 1500, so the
        // bar is shown but disabled.
        if (filterOptions.MaxPrice - filterOptions.MinPrice < 2000F)
            priceSeekbar.setEnabled(false);
            
        priceSeekbar.setRangeValues(filterOptions.MinPrice, filterOptions.MaxPrice);
        
        minPrice.setText(getResources().getString(R.string.min) + "\n" + "NPR " + filterOptions.PriceFrom);
        maxPrice.setText(getResources().getString(R.string.max) + "\n" + "NPR " + filterOptions.PriceTo);
        priceSeekbar.setSelectedMinValue(filterOptions.PriceFrom);
        priceSeekbar.setSelectedMaxValue(filterOptions.PriceTo);
    }
    
    /**
     * Shared click handler for the three filter tabs. It hides all three panels and grays all
     * three tabs, then shows and colours only the one whose view id was clicked. As a field
     * initializer it already exists when onCreate registers it.
     */
    private View.OnClickListener filterTypeSelectionListener = view -> {
        int grayColor = getResources().getColor(R.color.colorDarkGray);
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(200);
        // Must be called before the visibility changes below, so that ChangeBounds animates the
        // panels over 200 ms.
        TransitionManager.beginDelayedTransition(filterRoot, changeBounds);
        layoutAirlineFilter.setVisibility(View.GONE);
        layoutTimeFilter.setVisibility(View.GONE);
        layoutPriceFilter.setVisibility(View.GONE);
        
        airlineTabIV.setColorFilter(grayColor);
        timeTabIV.setColorFilter(grayColor);
        priceTabIV.setColorFilter(grayColor);
        airlineTabTV.setTextColor(grayColor);
        timeTabTV.setTextColor(grayColor);
        priceTabTV.setTextColor(grayColor);
        
        
        switch (view.getId())
        {
            case R.id.filter_airline:
                layoutAirlineFilter.setVisibility(View.VISIBLE);
                airlineTabTV.setTextColor(primaryColor);
                airlineTabIV.setColorFilter(primaryColor);
                break;
            case R.id.filter_price:
                layoutPriceFilter.setVisibility(View.VISIBLE);
                priceTabTV.setTextColor(primaryColor);
                priceTabIV.setColorFilter(primaryColor);
                break;
            case R.id.filter_time:
                layoutTimeFilter.setVisibility(View.VISIBLE);
                timeTabTV.setTextColor(primaryColor);
                timeTabIV.setColorFilter(primaryColor);
                break;
        }
    };
    
    /**
     * Serializable so it can travel as an intent extra both into and out of the activity.
     */
    public static class Filter implements Serializable
    {
        private static final String TAG = "Filter";
        
        public static final String[] TimeRanges = new String[]{"Before 6AM", "6AM to 12PM", "12PM to 6PM", "6PM to 12AM"};
        /**
         * Same order as TimeRanges. Each value is "start-end" in H:mm, inclusive at both ends, and
         * isTimeInRange splits it on "-".
         */
        public static final String[] TimeRangeValues = new String[]{"0:00-5:59", "6:00-11:59", "12:00-17:59", "18:00-23:59"};
        
        
        /**
         * Airline codes and band values a flight must match; an empty or null list means no
         * restriction.
         */
        public List<String> Airlines = new ArrayList<String>();
        public List<String> Time = new ArrayList<String>();
        /**
         * Full price span of the results, used as the seek bar bounds and as the target of a
         * reset.
         */
        public float MinPrice;
        public float MaxPrice;
        /**
         * Selected price range; while either value is 0, SatisfiesFilter skips the price check, so
         * a range that starts at 0 does not filter.
         */
        public float PriceFrom = 0;
        public float PriceTo = 0;
        
        /**
         * Checks airline, then departure time, then price, and returns false at the first check
         * that fails. A flight passes when every active check holds.
         */
        public boolean SatisfiesFilter(final IFlight item)
        {
            //Airlines List
            if (Airlines != null && !Airlines.isEmpty())
            {
                // Set when the flight's AirlineCode equals any selected code; the loop keeps
                // scanning after a match.
                boolean satisfiesAirlines = false;
                for (String airlineCode : Airlines)
                    if (airlineCode.equals(item.AirlineCode))
                        satisfiesAirlines = true;
                
                if (!satisfiesAirlines)
                {
                    new DebugMode().showLog(TAG, String.format("%s (%s) Flight name not satisfied", item.AirlineName, item.AirlineCode), "d");
                    return false;
                }
            }
            
            //Time List
            try
            {
                // A departure time or band that fails to parse lands in the catch below, and the
                // flight then passes the time check.
                if (Time != null && !Time.isEmpty() && !isTimeInRange(item.DepartureTime))
                {
                    new DebugMode().showLog(TAG, item.DepartureTime + " - Time not satisfied", "d");
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            
            //Price Range
            if (PriceTo != 0 && PriceFrom != 0 && !isPriceInRange(Float.parseFloat(item.TotalAmount)))
            {
                new DebugMode().showLog(TAG, PriceFrom + " to " + PriceTo + " - Price not satisfied", "d");
                return false;
            }
            
            return true;
        }
        
        private boolean isPriceInRange(final float price)
        {
            // Inclusive at both ends: a range of 5000 to 12000 accepts both 5000 and 12000.
            return price >= PriceFrom && price <= PriceTo;
        }
        
        // The time satisfies the filter when it falls into any of the selected ranges.
        private boolean isTimeInRange(final String time) throws Exception
        {
            DebugMode logs = new DebugMode();
            // All four bands together cover the whole day, so no parsing is done; this shortcut
            // relies on Time holding four distinct bands.
            if (Time.size() == 4)
                return true;
            
            for (String range : Time)
            {
                // The band ends and the time go onto one fixed date, so only hour and minute are
                // compared. "08:30" against "6:00-11:59" gives 06:00 <= 08:30 <= 11:59 and returns
                // true, while "12:00" fails that band and matches "12:00-17:59".
                String[] ranges = range.split("-");
                String _time1 = "2000/01/01 " + ranges[0];
                String _time2 = "2000/01/01 " + ranges[1];
                String _thisTime = "2000/01/01 " + time;
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
                final Date date1 = sdf.parse(_time1);
                final Date date2 = sdf.parse(_time2);
                final Date thisDate = sdf.parse(_thisTime);
                
                if (thisDate.getTime() >= date1.getTime() && thisDate.getTime() <= date2.getTime())
                    return true;
            }
            // Reached only when no selected band contains the time.
            return false;
        }
    }
}

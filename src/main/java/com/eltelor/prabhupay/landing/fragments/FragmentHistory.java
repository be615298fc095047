/*
 * Hosts the transaction history screen: a tab strip bound to a pager of history pages, plus an
 * end-side drawer of filters for date range, status and debit/credit direction. onCreateView wires
 * everything. The filter button makes filter() pack the drawer's fields into a Bundle for the page
 * now shown, which must implement Filterable; the reset button tells that page to reset and clears
 * the controls. Tapping a date field opens a picker whose callback writes _year, _month and _day
 * and then fills whichever field the check flag names, so the flag and those fields are state
 * shared by the click handlers and the callback.
 */
package com.eltelor.prabhupay.landing.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.history.HistoryAdapter;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.interfaces.Filterable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FragmentHistory extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    private HistoryAdapter adapter;
    private static final String TAG = "FragmentHistory";
    private Button filterButton, filterResetButton;
    private TabLayout tabLayout;
    /**
     * Static, so it holds the pager of the most recently created view, whichever instance created
     * it.
     */
    public static ViewPager viewPager;

    DropdownSelectView statusSpinner, debitSpinner;

    private final static String[] debit = new String[]{"All", "Debit(IN)", "Credit(OUT)"};
    private final static String[] debitVal = new String[]{"", "", "IN", "OUT"};

    private final static String[] status = new String[]{"All", "Success", "Pending", "Failed"};
    /**
     * Status codes paired with the labels above; the same pairs are built into statusValue in
     * onCreateView.
     */
    private final static String[] statusVal = new String[]{"", "000", "777", "999"};

    List<DropdownSelectView.NameValue> debitValue = new ArrayList<>();
    List<DropdownSelectView.NameValue> statusValue = new ArrayList<>();

    DrawerLayout drawer;

    private FloatingActionButton filter;
    private EditText from, to;

    public int _year, _month, _day;
    public String check;

    /**
     * Instance method that returns a new fragment without arguments.
     */
    public FragmentHistory newInstance() {
        return new FragmentHistory();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        filter = view.findViewById(R.id.filter);
        from = view.findViewById(R.id.from);
        to = view.findViewById(R.id.to);
        statusSpinner = view.findViewById(R.id.status_spinner);
        debitSpinner = view.findViewById(R.id.debit_spinner);
        filterButton = view.findViewById(R.id.filer_button);
        filterResetButton = view.findViewById(R.id.filter_reset_button);

        tabLayout = view.findViewById(R.id.history_tab);
        viewPager = view.findViewById(R.id.history_pager);
        drawer = view.findViewById(R.id.drawer_layout);

        // The adapter is kept in a field because filter and reset use it to look up the page now
        // shown.
        viewPager.setAdapter(adapter = new HistoryAdapter(getChildFragmentManager(), getContext()));
        // Coming from a finished transaction, the pager opens on the page named by
        // LandingActivity.pageNumber; any parse or lookup failure is swallowed and the pager keeps
        // its default page.
        try {
            if(LandingActivity.isFromTransactionFinal){
                viewPager.setCurrentItem(Integer.parseInt(LandingActivity.pageNumber));
            }
        } catch (Exception e){

        }

        // Linking after the adapter is set lets the tabs take their count and titles from it.
        tabLayout.setupWithViewPager(viewPager);

        filter.setOnClickListener(view1 -> {
            // The filter drawer opens from the END edge, the same edge filter() closes.
            drawer.openDrawer(Gravity.END);
        });

        // Position 0, the All entry, reports disabled, so it cannot be picked from the dropdown.
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, status) {

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

        };

        statusAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        ArrayAdapter<String> debitAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, debit) {

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
        };

        // Name/value pairs for the dropdown controls; the value is what filter() sends, and All
        // maps to an empty value.
        debitValue.add(new DropdownSelectView.NameValue("All", ""));
        debitValue.add(new DropdownSelectView.NameValue("Debit(IN)", "IN"));
        debitValue.add(new DropdownSelectView.NameValue("Credit(OUT)", "OUT"));

        statusValue.add(new DropdownSelectView.NameValue("All", ""));
        statusValue.add(new DropdownSelectView.NameValue("Success", "000"));
        statusValue.add(new DropdownSelectView.NameValue("Pending", "777"));
        statusValue.add(new DropdownSelectView.NameValue("Failed", "999"));

        debitAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        debitSpinner.setData(debitValue);
        statusSpinner.setData(statusValue);

        filterButton.setOnClickListener(view1 -> {
            filter();
        });

        // Reset tells the visible page to drop its filter and then clears every drawer control, so
        // the page and the controls agree.
        filterResetButton.setOnClickListener(view1 -> {
            ((Filterable)this.adapter.getItem(viewPager.getCurrentItem())).reset();
            statusSpinner.clear();
            debitSpinner.clear();
            from.getText().clear();
            to.getText().clear();
        });

        // check is set after calendarView only shows the dialog; the picker callback runs later,
        // on a user choice, when check already names the right field.
        from.setOnClickListener(view1 -> {
            calendarView();
            check = "from";
        });

        to.setOnClickListener(view1 -> {
            calendarView();
            check = "to";
        });

        return view;
    }

    private void calendarView() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        DatePickerDialog dialog = new DatePickerDialog(getContext(), this::onDataSet,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The newest selectable date is the current moment, so future dates are blocked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * The picker passes a zero-based month, which updateDisplay corrects.
     */
    private void onDataSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Log.d("datepicker", String.valueOf(datePicker));
        this._year = year;
        this._month = monthOfYear;
        this._day = dayOfMonth;
        updateDisplay();
    }

    /**
     * Writes year-month-day without zero padding and adds one to the month: month index 2 and day
     * 5 end in "-3-5".
     */
    private void updateDisplay() {
        if (check.equals("from")) {
            from.setText(
                    new StringBuilder()
                            .append(_year).append("-")
                            .append(_month + 1).append("-")
                            .append(_day).append("")
            );
        } else {
            to.setText(
                    new StringBuilder()
                            .append(_year).append("-")
                            .append(_month + 1).append("-")
                            .append(_day).append("")
            );
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer = drawer.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void filter() {
        // Only the page now shown receives the filter; untouched date fields are sent as empty
        // strings.
        Filterable filterable = (Filterable) adapter.getItem(viewPager.getCurrentItem());
        Bundle filterState = new Bundle();
        filterState.putString("from", from.getText().toString());
        filterState.putString("to", to.getText().toString());
        filterState.putString("status", statusSpinner.getSelectedItem().Value);
        filterState.putString("drCr", debitSpinner.getSelectedItem().Value);
        filterable.filter(filterState);
        // Closes the drawer from the same END edge it was opened on.
        drawer.closeDrawer(GravityCompat.END);
    }

    private void requestTransactionList() {

    }
}

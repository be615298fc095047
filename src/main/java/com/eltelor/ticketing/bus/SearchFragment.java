/*
 * Collects a bus search (departure, destination, travel date and shift) and stores it in the host
 * BusActivity's searchModel, then asks that activity to show its next fragment. Place names come
 * from the activity's routes list, which requestBusRoutes fills through BusRepo. The two address
 * pickers open SearchActivity with that list, minus the name already in the opposite field.
 * onActivityResult writes the returned name back to the field that matches the Departure or
 * Destination tag. The model, routes and selected date all live on BusActivity, and setBusy ties
 * the progress bar, the submit button and the activity's busy state to the route fetch.
 */
package com.eltelor.ticketing.bus;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.prabhupay.core.repo.BusRepo;
import com.eltelor.ticketing.bus.models.IBusSearch;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.exceptions.ExceptionHandler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends Fragment {
    private static final String TAG = "SearchFragment";
    private EditText addressFrom;
    private EditText addressTo;
    private EditText dateSelect;
    private Spinner shiftSelect;
    private BusActivity parentActivity;
    private ProgressBar progressBar;
    private Button submit;
    /**
     * Holds the route-fetch subscriptions. They are cleared in onDestroyView, so observers stop
     * receiving results once the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static SearchFragment newInstance() { return new SearchFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the host is not a BusActivity, and every later step reads or writes
        // state on that activity.
        parentActivity = (BusActivity) getActivity();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_bus_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressFrom = view.findViewById(R.id.bus_address_from);
        addressTo = view.findViewById(R.id.bus_address_to);
        dateSelect = view.findViewById(R.id.date_select);
        shiftSelect = view.findViewById(R.id.bus_spinner_shift);
        progressBar = view.findViewById(R.id.progress_bar_search);
        submit = view.findViewById(R.id.submit);

        dateSelect.setOnClickListener(dateSelectListener);
        Calendar myCalendar = Calendar.getInstance();
        // Seeds the date field and the model with today, so a search can be submitted without ever
        // opening the picker.
        updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
        addressFrom.setOnClickListener(view1 -> selectDepartureAddress());
        addressTo.setOnClickListener(view1 -> selectArrivalAddress());
        submit.setOnClickListener(view1 -> submitSearchQuery());

        // The first shift is the default; saveModelData later reads whatever item is selected.
        shiftSelect.setSelection(0);
        requestBusRoutes();
        // These defaults are written after the fetch starts, and onStart, which runs after
        // onViewCreated, copies them into the two fields.
        parentActivity.searchModel.From = "Kathmandu";
        parentActivity.searchModel.To = "Pokhara";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refills the address fields from the model each time the fragment starts; date and shift
        // are not touched here.
        updateViewsFromModel(parentActivity.searchModel);

    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Opens on today's date, and setMinDate with the current time blocks earlier days. The chosen
     * day goes through updateDate, the same path used for the default.
     */
    View.OnClickListener dateSelectListener = v -> {
        Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> updateDate(year, monthOfYear, dayOfMonth);
        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, date, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    };


    private void selectDepartureAddress(){
        List<String> routes = parentActivity.routes;
        // Until routes have loaded, a tap on the field does nothing and opens no picker.
        if (routes == null ||  routes.isEmpty())
            return;
        routes = new ArrayList<>(routes);
        // Drops the name already in the other field so the same place can't be chosen for both
        // ends. This edits a copy, so parentActivity.routes keeps every name.
        for (int i = 0; i < routes.size(); i++)
            if (routes.get(i).equals(addressTo.getText().toString())) {
                routes.remove(i);
            }

        Intent intent = new Intent(parentActivity, SearchActivity.class);
        // REORDER_TO_FRONT brings an existing SearchActivity in the task forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Intent.EXTRA_TITLE, "Departure Address");
        String[] rt = new String[routes.size()];
        intent.putExtra("search_location", routes.toArray(rt));
        // This tag comes back in the result and is how onActivityResult tells the two pickers
        // apart, since both use request code 100.
        intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Departure");
        startActivityForResult(intent,100);
    }

    /**
     * Mirrors selectDepartureAddress: it hides the departure name from a copy of the routes and
     * tags the request "Destination".
     */
    private void selectArrivalAddress(){
        List<String> routes = parentActivity.routes;
        if (routes == null ||  routes.isEmpty())
            return;
        routes = new ArrayList<>(routes);
        for (int i = 0; i < routes.size(); i++)
            if (routes.get(i).equals(addressFrom.getText().toString()))
                routes.remove(i);

        Intent intent = new Intent(parentActivity, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(Intent.EXTRA_TITLE, "Destination Address");
        String[] rt = new String[routes.size()];
        intent.putExtra("search_location", routes.toArray(rt));
        intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Destination");
        startActivityForResult(intent,100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100){
            // A result with no Intent leaves both fields and the model unchanged; resultCode is
            // not checked.
            if (data == null) return;
            String loc = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String assistContext = data.getStringExtra(Intent.EXTRA_ASSIST_CONTEXT);
            // Only the exact tag "Departure" fills the From side; any other value, including a
            // missing tag, fills To.
            if (assistContext != null && assistContext.equals("Departure")){
                addressFrom.setText(loc);
                parentActivity.searchModel.From = loc;
            }
            else{
                addressTo.setText(loc);
                parentActivity.searchModel.To = loc;
            }

            // Routes are fetched again after every address choice.
            requestBusRoutes();
            Log.d(TAG, "onActivityResult: Address selected " + loc);
        }

    }

    private void updateViewsFromModel(IBusSearch model){
        addressFrom.setText(model.From);
        addressTo.setText(model.To);
    }

    /**
     * Method to set date from date picker and calendar to text views
     *
     * @param year  -> year selected
     * @param month -> month selected
     * @param dayOfMonth  -> date selected
     */
    private void updateDate(int year, int month, int dayOfMonth) {
        // Only year, month and day are overwritten, so the time of day stays as now. Month is
        // 0-based: a call with month 0 and day 5 stores yyyy-01-05.
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DATE, dayOfMonth);

        // Locale.ENGLISH keeps the stored date in Latin digits whatever the device language is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // Matches any default locale whose string contains "ne". Both branches store the same
        // yyyy-MM-dd text and show the same display text.
        if(Locale.getDefault().toString().contains("ne")) {
            SimpleDateFormat npLocaleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            parentActivity.searchModel.Date = npLocaleDateFormat.format(myCalendar.getTime());
            parentActivity.selectedDate = parentActivity.searchModel.Date;
            // The display pattern uses the device's default locale, so weekday and month names
            // follow the device language, for example "Fri, 05 January" in English.
            dateSelect.setText(new SimpleDateFormat("EEE, dd MMMM").format(myCalendar.getTime()));
        }
        else {
            parentActivity.searchModel.Date = dateFormat.format(myCalendar.getTime());
            parentActivity.selectedDate = parentActivity.searchModel.Date ;
            dateSelect.setText(new SimpleDateFormat("EEE, dd MMMM").format(myCalendar.getTime()));

        }
    }

    /**
     * Copies the screen into the model just before submit. Shift is the spinner text lower-cased,
     * and Date comes from selectedDate, which updateDate keeps in step.
     */
    private void saveModelData(){
        parentActivity.searchModel.From = addressFrom.getText().toString();
        parentActivity.searchModel.To = addressTo.getText().toString();
        parentActivity.searchModel.Shift = shiftSelect.getSelectedItem().toString().toLowerCase();
        parentActivity.searchModel.Date = parentActivity.selectedDate;
    }

    /**
     * Each call adds a new subscription to disposables. onNext replaces the activity's routes list
     * with the list as received.
     */
    private void requestBusRoutes(){
        setBusy(true);
        disposables.add(BusRepo.getBusRoutes(getActivity())
                .subscribeWith(new DisposableObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> strings) {
                        parentActivity.routes = strings;
                        Log.d(TAG, "onNext: Bus Routes "+ strings.size());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On RETRY the fetch restarts; on CANCEL nothing is shown; any other
                        // result shows the error message as a toast.
                        ExceptionHandler.handleException(getActivity(),e, result -> {
                            if (result == ExceptionHandler.RETRY)
                                requestBusRoutes();
                            else  if (result != ExceptionHandler.CANCEL)
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                        setBusy(false);
                    }

                    @Override
                    public void onComplete() { setBusy(false); }
                }));
    }

    /**
     * Runs only when isValid passes. It saves the model, then asks the activity for fragment 2 and
     * sets the activity's busy flag on and off around that step.
     */
    private void submitSearchQuery(){
        if (!isValid())
            return;

        parentActivity.setBusy(true);
        saveModelData();

        Log.d(TAG, "submitSearchQuery: "
                + "\nFrom: " + parentActivity.searchModel.From
                + "\nTo: " + parentActivity.searchModel.To
                + "\nDate date: " + parentActivity.searchModel.Date
                + "\nShift: " + parentActivity.searchModel.Shift);

        parentActivity.swapFragment(2);
        parentActivity.setBusy(false);
    }

    private boolean isValid(){
        // Empty fields fail with no message. Identical names fail with a toast, and that
        // comparison is exact and case-sensitive.
        if (TextUtils.isEmpty(addressFrom.getText()) || TextUtils.isEmpty(addressTo.getText()))
            return false;
        else {
            if (addressFrom.getText().toString().equals(addressTo.getText().toString())) {
                Toast.makeText(parentActivity, "From and To Address cannot be same", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    private void setBusy(boolean isBusy){
        // Before onViewCreated has found the views, the call is ignored entirely, including the
        // activity's busy state.
        if (progressBar == null) return;
        parentActivity.setBusy(isBusy);
        if (isBusy){
            progressBar.startAnimation(Balloon.up(parentActivity));
            submit.setEnabled(false);
        }
        else {
            // The progress bar's hide animation starts after a delay of 600, while the submit
            // button is enabled again at once.
            TimerUtils.setTimeout(() ->
                progressBar.startAnimation(Balloon.down(parentActivity)), 600);
            submit.setEnabled(true);
        }
    }
}

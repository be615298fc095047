/*
 * Collects a ticket order for a cable-car booking. It fetches rate plans from one of two
 * endpoints, chosen by the activity's static operator code. It flattens them into
 * per-passenger-type rows with +/- counters in a bottom sheet, and totals the chosen counts and
 * prices into a summary. It checks the contact fields, then hands the order to the hosting
 * CableCarActivity through its static fields and its request object. The fragment's methods and
 * its adapter share state through mList, whose counts the adapter edits in place and
 * getSelectedName reads back to build the order.
 */
package com.eltelor.prabhupay.cablecar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FragmentCableCarForm extends Fragment {
    /**
     * One row per rate per plan, in response order, so rows of the same trip type are adjacent. It
     * is rebuilt with every count at zero by getPassengerTypeData, and the adapter reads this
     * field directly rather than holding its own copy.
     */
    ArrayList<PassengerData> mList;
    /**
     * Static, so the last built terms text is visible to every instance and to other classes;
     * setDisplayTerms rebuilds it from scratch on each rate response.
     */
    public static String terms = "";
    PassengerTypeRecycler adapter;
    LinearLayout bottomsheetOne;
    TextInputEditText passengerType, mobileNumber, email, passengerName;
    TextInputLayout passengerTypeLayout,emailLayout,passengerNameLayout, mobileNumberLayout;
    TextView selectedPassengerList, totalAmountTv, termsAndCondition, myself, others;
    Button proceed, btnProceed, reset;
    LinearLayout totalAmountLayout,formPopup;
    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    BottomSheetBehavior mBottomSheetBehavior;
    CableCarActivity parentActivity;
    /**
     * Rows whose count is above zero, rebuilt on each getSelectedName call; count is kept as a
     * string.
     */
    ArrayList<SelectedPassenger> selectedPassenger = new ArrayList<>();
    StringBuilder string = new StringBuilder();
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    /**
     * Raw plans array from the last rate response, kept so reset can rebuild mList without another
     * network call.
     */
    JsonArray plans = new JsonArray();
    /**
     * Sum of count × price over the selected rows. valid refuses to proceed while it is zero or
     * below, and showDetails sends it through Float.toString, e.g. 1300f becomes "1300.0".
     */
    Float totalAmount = 0f;
    /**
     * Request form of the selection (tripType, passengerType, passengerNo, price).
     * displayPassenger below carries the same entries plus typeDesc for the summary and later
     * screens.
     */
    JsonArray passenger = new JsonArray();
    JsonArray displayPassenger = new JsonArray();
    CardView termsCardView;
    /**
     * Total number of tickets over all selected rows, shown in the passenger field.
     */
    int totalCount;
    Runnable runnable;
    ImageView btnClose;
    Toolbar toolbar;
    String op_code = "";
    String title = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_manakamana_form, null);
        initView(rootView);
        // Only codes "72" and "183" start a rate fetch. For any other code the passenger field
        // stays disabled with its "Please Wait..." hint, and mList stays null.
        if (CableCarActivity.op_code.equals("72")) {
            getCableCarRate();
        } else if (CableCarActivity.op_code.equals("183")) {
            getCableCarRateAnnapurna();
        }

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Applies the counts edited in the sheet. The sum is taken over every row, so e.g. 150 +
        // 60 = 210 is rejected. On rejection the sheet collapses without applying, which leaves
        // the earlier summary on the form while mList keeps the edited counts.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sum = 0;
                for (PassengerData data : mList)
                    sum += data.count;

                if (sum > 200){
                    final Toast toast = Toast.makeText(parentActivity, "Max Ticket Limit is 200", Toast.LENGTH_SHORT);
                    toast.show();
                    // Cancels the toast after 500 ms, so the limit warning flashes briefly instead
                    // of staying for the full short duration.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, 500);
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                else
                {
                    getSelectedName();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // The field is disabled until a rate response arrives, and a disabled view delivers no
        // clicks, so the sheet cannot open before mList and the adapter exist.
        passengerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
                MiscUtils.hideKeyboard(getActivity());
            }
        });

        myself.setOnClickListener(v -> {
            // Fills the form with the signed-in user's details. Each double space in the name
            // becomes one, e.g. "A  B" becomes "A B", which matters because the name pattern in
            // valid allows only single spaces between words.
            myforms(UserCore.fullName.replace("  "," "),UserCore.email,UserCore.mobileNumber);
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });

        // Clears all three fields and moves the highlight from myself to others.
        others.setOnClickListener(v -> {
            myforms("","","");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDetails runs only after every check in valid passes; valid stops at the
                // first failing field.
                if (valid())
                    showDetails();

            }
        });
        // Each watcher clears its layout's error on any edit, so an error from valid disappears as
        // soon as the user types.
        addTextWatcher(passengerNameLayout,passengerName);
        addTextWatcher(emailLayout,email);
        addTextWatcher(mobileNumberLayout,mobileNumber);
        return rootView;
    }

    /**
     * Sets each field and puts its cursor at the end of the new text.
     */
    private void myforms(String fullname,String emails,String mob) {
        passengerName.setText(fullname);
        passengerName.setSelection(passengerName.getText().toString().length());
        email.setText(emails);
        email.setSelection(email.getText().toString().length());
        mobileNumber.setText(mob);
        mobileNumber.setSelection(mobileNumber.getText().toString().length());
    }

    /**
     * Publishes the same order twice: as a JSON object in CableCarActivity.finalReq, and field by
     * field on parentActivity.cableCarRequest. It then calls transactTo(1). The passenger arrays
     * are the ones built by the last getSelectedName, so they match what the summary shows.
     */
    private void showDetails() {
            JsonObject requestObject = new JsonObject();
            requestObject.addProperty("operatorCode",CableCarActivity.op_code);
            requestObject.addProperty("contactPerson",passengerName.getText().toString());
            requestObject.addProperty("email", email.getText().toString());
            requestObject.addProperty("mobile", mobileNumber.getText().toString());
            requestObject.addProperty("amount", totalAmount.toString());
            requestObject.add("passengerList", passenger);
            // Here the flag is the string "0", while the rate requests send it as the number 0.
            requestObject.addProperty("requestFromFlag","0");
            CableCarActivity.passengerArray = passenger;
            CableCarActivity.displayPassengerArray = displayPassenger;
            CableCarActivity.finalReq = requestObject;
            parentActivity.cableCarRequest.amount = totalAmount.toString();
            parentActivity.cableCarRequest.operatorCode = CableCarActivity.op_code;
            parentActivity.cableCarRequest.contactPerson = passengerName.getText().toString();
            parentActivity.cableCarRequest.email = email.getText().toString();
            parentActivity.cableCarRequest.mobile = mobileNumber.getText().toString();
            parentActivity.cableCarRequest.passengerList = passenger;
            parentActivity.cableCarRequest.requestFromFlag = "0";
            parentActivity.transactTo(1);
    }

    private void addTextWatcher(final TextInputLayout textLayout, final TextInputEditText textEdittext) {
        textEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds views and sets up the sheet, toolbar and progress dialog; onCreateView calls it first
     * because the listeners and the fetch use these fields. The "me/others" popup is made visible
     * only for KYC-verified users.
     */
    private void initView(View view) {
        View bottomSheet = view.findViewById(R.id.bottomsheet_layout);
        bottomsheetOne = (LinearLayout) view.findViewById(R.id.bottomsheet_layout);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        recyclerView = (RecyclerView)view.findViewById(R.id.passenger_type_recycle_cablecar);
        proceed = (Button)view.findViewById(R.id.proceed_passenger_details);
        coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.parent_view);
        totalAmountLayout = (LinearLayout)view.findViewById(R.id.total_amount_layout);
        totalAmountTv = (TextView)view.findViewById(R.id.total_amount_tv);
        btnProceed = (Button)view.findViewById(R.id.proceed_cable_car);
        passengerNameLayout = (TextInputLayout)view.findViewById(R.id.passenger_name_layout);
        emailLayout = (TextInputLayout)view.findViewById(R.id.textInputLayout);
        mobileNumberLayout = (TextInputLayout)view.findViewById(R.id.mobile_number_layout);
        passengerName = (TextInputEditText)view.findViewById(R.id.passenger_name_et);
        email = (TextInputEditText)view.findViewById(R.id.email_et);
        termsCardView = (CardView)view.findViewById(R.id.terms_card_view);
        mobileNumber = (TextInputEditText)view.findViewById(R.id.mobile_et);
        reset = (Button)view.findViewById(R.id.reset_cable_car);
        btnClose = (ImageView)view.findViewById(R.id.close_cablecar);
        termsAndCondition = (TextView)view.findViewById(R.id.cablecar_terms_condition_textview);
        // The cast requires the fragment to be hosted by CableCarActivity; any other host throws
        // ClassCastException here.
        parentActivity = (CableCarActivity)getActivity();
        // With a zero peek height and hideable set, the collapsed state shows nothing, so each
        // later collapse hides the sheet.
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setHideable(true);
        formPopup = (LinearLayout)view.findViewById(R.id.formPopUp);
        myself = (TextView)view.findViewById(R.id.myself);
        others = (TextView)view.findViewById(R.id.others);
        if(UserCore.isKycVerified){
            formPopup.setVisibility(View.VISIBLE);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The screen height in pixels. The bottom padding is 20% of
        // it, e.g. 1920 px gives 384 px. getSelectedName sets it back to 0 once passengers are
        // chosen.
        int screenHeight = displayMetrics.heightPixels;
        mobileNumberLayout.setPadding(0, 0, 0, (int)(screenHeight*0.2));
        passengerType = (TextInputEditText)view.findViewById(R.id.editText_passenger_number);
        passengerTypeLayout = (TextInputLayout)view.findViewById(R.id.dropdownSelectView2);
        selectedPassengerList = (TextView)view.findViewById(R.id.selected_passenger_list);
        toolbar = (Toolbar)view.findViewById(R.id.cable_car_toolbar);
        ((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar back arrow goes through the activity's normal back handling.
        toolbar.setNavigationOnClickListener(v->getActivity().onBackPressed());
        ((AppCompatActivity)getContext()).getSupportActionBar().setTitle(CableCarActivity.title);
        // Stays disabled, with a waiting hint, until one of the rate callbacks enables it.
        passengerType.setEnabled(false);
        passengerType.setHint("Please Wait...");
        // The dialog cannot be dismissed by the user, so the form stays blocked until a rate
        // callback dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Rebuilds mList from the saved plans with every count at zero, and notifies the adapter
        // so it rebinds against the new list. The summary, total and passenger field are left as
        // they are until getSelectedName runs again from proceed or close.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPassengerTypeData(plans);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks fields in order (name, email, mobile, then amount) and returns false at the first
     * failure, so only one error is shown at a time.
     */
    private boolean valid() {
        if (passengerName.getText().toString().isEmpty()) {
            passengerNameLayout.setError("Enter Name");
            return false;
        }
        // The trimmed name must start with a word of at least two ASCII letters, followed by one
        // or two more single-space-separated letter words. "Ab Cd" passes; "A Cd", a single word,
        // four words, digits, hyphens or a double space all fail.
        if (!passengerName.getText().toString().trim().matches("^[a-zA-Z]{2,}(?: [a-zA-Z]+){1,2}$")) {
            passengerNameLayout.setError("Enter full name");
            return false;
        }
        if (email.getText().toString().isEmpty()) {
            emailLayout.setError("Enter email");
            return false;
        }
        if (!Validators.isValidEmail(email.getText().toString())) {
            emailLayout.setError("Enter valid email");
            return false;
        }
        if (mobileNumber.getText().toString().isEmpty()) {
            mobileNumberLayout.setError("Enter mobile number");
            return false;
        }
        if (!Validators.isValidPhone(mobileNumber.getText().toString())) {
            mobileNumberLayout.setError("Enter valid mobile number");
            return false;
        }
        // A total of zero means no row has a count above zero, since getSelectedName resets the
        // total when nothing is selected.
        if (totalAmount<=0){
            Toast.makeText(getContext(), "Select Passenger Type", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Makes the sheet visible and expands it; it is hidden again by collapsing, because the peek
     * height is zero.
     */
    private void showBottomSheet() {
        bottomsheetOne.setVisibility(View.VISIBLE);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Shows the blocking dialog and posts requestFromFlag 0. The response must hold a "data"
     * object with "plans" and "displayTerms" arrays. On success it stores the plans, enables the
     * passenger field, fills the terms, builds mList and attaches a new adapter.
     */
    private void getCableCarRate(){
        progressDialog.show();
        JsonObject requestObject = new JsonObject();
        requestObject.addProperty("requestFromFlag",0);
        MiscRepo.GetManakamanaCableCarPrice(requireContext(),requestObject).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                progressDialog.dismiss();
                JsonObject safeData = response.get("data").getAsJsonObject();
                plans = safeData.getAsJsonArray("plans");
                passengerType.setEnabled(true);
                passengerType.setHint("Number of passengers");
                JsonArray safeDisplayTermsArray = safeData.get("displayTerms").getAsJsonArray();
                if(safeDisplayTermsArray.size()>0)
                    setDisplayTerms(safeDisplayTermsArray);
                else
                    termsCardView.setVisibility(View.GONE);
                // The list must exist before the adapter is attached, because getItemCount and
                // every bind read mList.
                getPassengerTypeData(plans);
                adapter = new PassengerTypeRecycler();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // On failure the user sees an alert, and acknowledging it backs out of the
                // activity, since the form cannot work without rates.
                QuickUI.showBasicAlertDialog(getActivity(),"Sorry","This feature is not available at the moment.",false,new SimpleCallback() {
                    @Override
                    public void call() {
                        parentActivity.onBackPressed();
                    }
                });
            }

            @Override
            public void onComplete() {
                // Also dismisses here, after onNext has already done so, when the stream
                // completes.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as getCableCarRate, but it posts to "BillPayment/GetAnnapurnaCableCarPrice"
     * through CallRepo with a callback instead of an observable; the response shape expected is
     * the same.
     */
    private void getCableCarRateAnnapurna(){
        progressDialog.show();
        JsonObject requestObject = new JsonObject();
        requestObject.addProperty("requestFromFlag",0);
        CallRepo.sendPost(requireContext(), "BillPayment/GetAnnapurnaCableCarPrice", requestObject, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject result) {
                progressDialog.dismiss();
                JsonObject safeData = result.get("data").getAsJsonObject();
                plans = safeData.getAsJsonArray("plans");
                passengerType.setEnabled(true);
                passengerType.setHint("Number of passengers");
                JsonArray safeDisplayTermsArray = safeData.get("displayTerms").getAsJsonArray();
                if(safeDisplayTermsArray.size()>0)
                    setDisplayTerms(safeDisplayTermsArray);
                else
                    termsCardView.setVisibility(View.GONE);
                getPassengerTypeData(plans);
                adapter = new PassengerTypeRecycler();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }


            @Override
            public void onFailure(Throwable e) {
                progressDialog.dismiss();
                QuickUI.showBasicAlertDialog(getActivity(),"Sorry","This feature is not available at the moment.",false,new SimpleCallback() {
                    @Override
                    public void call() {
                        parentActivity.onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Builds one entry per term: a bullet, the text, then newline, space, newline, giving a blank
     * line between entries. For example ["A","B"] gives "• A\n \n• B\n \n". It shows the card only
     * when called, which happens only for a non-empty array.
     */
    private void setDisplayTerms(JsonArray termsArray) {
        terms = "";
        for (JsonElement displayTerm : termsArray){
            terms = terms + "• " + displayTerm.getAsString() + "\n \n";
        }
        termsAndCondition.setText(terms);
        termsCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Nested loop over plans and each plan's rateList. The plan's tripType is copied into every
     * row as way, so rows of one plan stay together; onBindViewHolder relies on that to show one
     * trip header per group. Missing fields fall back to "" through JsonUtils.safeString, and
     * every count starts at 0.
     */
    private void getPassengerTypeData(JsonArray plans){
        mList = new ArrayList<>();
        for (JsonElement plan : plans){
            JsonObject safePlan = plan.getAsJsonObject();
            JsonArray rateList = safePlan.getAsJsonArray("rateList");
            for (JsonElement rate : rateList) {
                JsonObject safeRate = rate.getAsJsonObject();
                mList.add(new PassengerData(JsonUtils.safeString(safeRate.get("passengerType"), ""),
                        JsonUtils.safeString(safeRate.get("passengerTypeDesc"), ""),
                        JsonUtils.safeString(safeRate.get("subDesc"), ""),
                        JsonUtils.safeString(safeRate.get("price"), ""),
                        0,
                        JsonUtils.safeString(safePlan.get("tripType"), "")));
            }
        }
    }

    /**
     * Rebuilds every derived value from mList counts. For example, with "Adult" at price "500" and
     * count 2, and "Child" at "300" and count 1, both of trip "T": total = 2×500 + 1×300 = 1300,
     * totalCount = 3. The summary reads "T\nAdult (2) Child (1)  " and the amount "NPR 1300.00".
     * Finally it collapses the sheet.
     */
    private void getSelectedName(){
        ArrayList<DropdownSelectView.NameValue> rateList = new ArrayList<>();
        passenger = new JsonArray();
        displayPassenger = new JsonArray();
        JsonObject rateOb = new JsonObject();
        JsonObject displayOb = new JsonObject();
        String selectedText = "";
        selectedPassengerList.setText("");
        selectedPassenger = new ArrayList<>();
        totalCount=0;
        totalAmount = 0f;
        string = new StringBuilder();
        for (PassengerData passengerData : mList){
            // Only rows with a positive count become part of the order; the rest are dropped.
            if (passengerData.count>0){
                selectedPassenger.add(new SelectedPassenger(passengerData.title, String.valueOf(passengerData.count), passengerData.price, passengerData.way, passengerData.typeDesc));
            }
        }
        if (selectedPassenger.size()>0){
            for (SelectedPassenger passengerData : selectedPassenger){
                // Each price string must parse as a float and each count as an int, or the parse
                // throws here.
                totalAmount += Float.parseFloat(passengerData.number) * Float.parseFloat(passengerData.price);
                totalCount += Integer.parseInt(passengerData.number);
                rateOb = new JsonObject();
                displayOb = new JsonObject();
                rateOb.addProperty("tripType",passengerData.way);
                rateOb.addProperty("passengerType",passengerData.title);
                rateOb.addProperty("passengerNo",passengerData.number);
                rateOb.addProperty("price",passengerData.price);
                displayOb.addProperty("tripType",passengerData.way);
                displayOb.addProperty("passengerType",passengerData.title);
                displayOb.addProperty("passengerNo",passengerData.number);
                displayOb.addProperty("typeDesc",passengerData.typeDesc);
                displayOb.addProperty("price",passengerData.price);
                passenger.add(rateOb);
                displayPassenger.add(displayOb);
            }
            // Pairs each selected row's trip type with a label such as "Adult (2) ", used only to
            // build the summary text.
            for (JsonElement passengerData : displayPassenger) {
                JsonObject safePassengerData = passengerData.getAsJsonObject();
                rateList.add(new DropdownSelectView.NameValue(safePassengerData.get("tripType").getAsString(), safePassengerData.get("typeDesc").getAsString() + " ("+safePassengerData.get("passengerNo").getAsString()+") "));
            }
            // Produces one block per distinct trip type, in first-seen order: the header, a
            // newline, then all labels for that trip joined. Blocks are separated by a blank line,
            // and the last block ends with a single space.
            ArrayList<String> headerList = getHeader(rateList);
            for (int i=0; i<headerList.size(); i++) {
                selectedText = selectedText + headerList.get(i) + "\n" + getCount(rateList, headerList, headerList.get(i)) + ((i == headerList.size() - 1) ? " " : "\n \n");
            }
            selectedPassengerList.setText(selectedText);
            adapter.notifyDataSetChanged();
            passengerType.setText(String.valueOf(totalCount));
            selectedPassengerList.setVisibility(View.VISIBLE);
            // Two decimals via String.format with the default locale, e.g. 1300f becomes "NPR
            // 1300.00".
            totalAmountTv.setText("NPR "+String.format("%.2f", totalAmount));
            totalAmountLayout.setVisibility(View.VISIBLE);
            // Clears the bottom padding set in initView now that the total and summary are shown.
            mobileNumberLayout.setPadding(0, 0, 0, 0);
            passengerTypeLayout.setHint("Number of Passengers");
        } else {
            totalAmount = 0f;
            totalAmountLayout.setVisibility(View.GONE);
            passengerTypeLayout.setHint("");
            passengerType.setText("");
            selectedPassengerList.setVisibility(View.GONE);
        }
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Sets the root background to white once the selection is applied.
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
    }

    /**
     * Joins the Value of every entry whose Name equals what, in list order. For example, entries
     * (T,"Adult (2) ") and (T,"Child (1) ") give "Adult (2) Child (1) ".
     */
    private String getCount(ArrayList<DropdownSelectView.NameValue> mList, ArrayList<String> headerList, String what){
        ArrayList<DropdownSelectView.NameValue> list = new ArrayList<>();
        String itemCount = "";
        for (DropdownSelectView.NameValue source : mList) {
            if (source.Name.equals(what))
                itemCount = itemCount + source.Value;
        }
        return itemCount;
    }

    /**
     * Distinct names in first-seen order; e.g. [T, U, T] gives [T, U].
     */
    private ArrayList<String> getHeader(ArrayList<DropdownSelectView.NameValue> myList){
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (DropdownSelectView.NameValue source : myList) {
            if (!stringArrayList.contains(source.Name)) {
                stringArrayList.add(source.Name);
            }
        }
        return stringArrayList;
    }

    /**
     * One bookable rate row. title holds the passengerType value that is sent in the request,
     * typeDesc is the label shown to the user, price is kept as the response string, way is the
     * plan's trip type, and count is the only field edited after creation.
     */
    public class PassengerData{
        String title, typeDesc, subDesc, price;
        int count;
        String way;
        public PassengerData(String title, String typeDesc, String subDesc,  String price,int count, String way) {
            this.title = title;
            this.typeDesc = typeDesc;
            this.subDesc = subDesc;;
            this.price = price;
            this.count = count;
            this.way = way;
        }
    }

    /**
     * Reads and writes the fragment's mList directly, so the fragment's count edits and rebuilds,
     * followed by a notify, are what the rows show.
     */
    public class PassengerTypeRecycler extends RecyclerView.Adapter<PassengerTypeRecycler.ViewHolder> {
        @Override
        public PassengerTypeRecycler.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.passenger_type_list_item, parent, false);
            return new PassengerTypeRecycler.ViewHolder(itemView);
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(PassengerTypeRecycler.ViewHolder holder, final int position) {
            holder.title.setText(mList.get(position).typeDesc);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Caps the sub-description at 45% of the screen width, e.g. 486 px on a 1080 px
            // screen.
            int screenWidth = displayMetrics.widthPixels;
            holder.subDesc.setWidth((int)(screenWidth*0.45));
            if (mList.get(position).subDesc.length()>0) {
                holder.subDesc.setText("("+mList.get(position).subDesc+")");
                holder.subDesc.setVisibility(View.VISIBLE);
            }
            else
                holder.subDesc.setVisibility(View.GONE);
            DecimalFormat df = new DecimalFormat("#####.##");
            // The price string goes to Float, then through its string form to Double, and is
            // formatted to two decimals. For example "500" becomes 500.0, then "500.00", shown as
            // "NPR 500.00/ Ticket". A price that is not numeric throws here.
            Float amount =  Float.valueOf(Float.parseFloat(mList.get(position).price));
            Double price = Double.parseDouble(amount.toString());
            String stringPrice = String.format("%.2f", price);
            holder.price.setText("NPR "+stringPrice+"/ Ticket");
            holder.count.setText(String.valueOf(mList.get(position).count));

            // The trip header and divider show on the first row and wherever the trip type differs
            // from the row above. For example, ways [X, X, Y] give headers on rows 0 and 2 only.
            if (position == 0) {
                holder.way.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.way.setText(mList.get(position).way);
            } else {
                if (mList.get(position).way.equals(mList.get(position-1).way)) {
                    holder.way.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.GONE);
                } else {
                    holder.way.setVisibility(View.VISIBLE);
                    holder.lineView.setVisibility(View.VISIBLE);
                    holder.way.setText(mList.get(position).way);
                }
            }

            // The + button increments only while the count is 199 or less, so it alone can raise a
            // row to at most 200. The 200 total across rows is checked by proceed and close.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mList.get(position).count>199){
                        final Toast toast = Toast.makeText(parentActivity, "Max Ticket Limit is 200.", Toast.LENGTH_SHORT);
                        toast.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 500);
                    }
                    else {
                        int count = mList.get(position).count+1;
                        mList.get(position).count = count;
                        holder.count.setText(String.valueOf(mList.get(position).count));
                    }
                }
            });

            holder.sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The - button never takes a count below 0. Either way it notifies the
                    // adapter, which rebinds every row.
                    if (mList.get(position).count<1){
                        adapter.notifyDataSetChanged();
                    }else {
                        int count = mList.get(position).count-1;
                        mList.get(position).count = count;
                        // Setting the text also fires the count watcher, which parses it and
                        // stores the same value again.
                        holder.count.setText(String.valueOf(mList.get(position).count));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            holder.count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A typed value is stored even above 200; only a toast warns. The total is
                    // enforced later by proceed and close. Empty text, or text that does not parse
                    // as an int, leaves the previous count in place.
                    if (s.length()>0){
                        try {
                            if (Integer.parseInt(String.valueOf(s))>200){
                                final Toast toast = Toast.makeText(parentActivity, "Max Limit Reached.", Toast.LENGTH_SHORT);
                                toast.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast.cancel();
                                    }
                                }, 500);
                                mList.get(position).count = Integer.parseInt(String.valueOf(s));
                            }else {
                                mList.get(position).count = Integer.parseInt(String.valueOf(s));
                            }
                        } catch (NumberFormatException e) {
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The sheet's proceed button runs the same 200-ticket total check as close. On success
            // getSelectedName applies the counts and collapses the sheet; on failure the sheet
            // stays open for editing.
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sum = 0;
                    for (PassengerData data : mList)
                        sum += data.count;

                    if (sum > 200){
                        final Toast toast = Toast.makeText(parentActivity, "Max Limit Reached.", Toast.LENGTH_SHORT);
                        toast.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 500);
                    }
                    else {
                        getSelectedName();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, and RecyclerView reuses
            // holders only within one view type, so a holder is never rebound to a different
            // position.
            return position;
        }

        @Override
        public int getItemCount() {
            // Reads mList at call time; both rate callbacks build the list before attaching the
            // adapter.
            return mList.size();
        }

        /**
         * Holds the row views looked up once per holder, so each bind only sets text, visibility
         * and listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextInputEditText count;
            TextView title, price, subDesc, way;
            ImageButton add, sub;
            View lineView;
            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView)itemView.findViewById(R.id.textView50);
                price = (TextView)itemView.findViewById(R.id.textView52);
                count = (TextInputEditText) itemView.findViewById(R.id.textView51);
                subDesc = (TextView)itemView.findViewById(R.id.sub_desc);
                add = (ImageButton)itemView.findViewById(R.id.imageButton);
                sub = (ImageButton)itemView.findViewById(R.id.imageButton2);
                way = (TextView) itemView.findViewById(R.id.way);
                lineView = itemView.findViewById(R.id.line_view);
            }
        }
    }

    /**
     * A copy of a selected row taken by getSelectedName, with the count converted to a string;
     * title is the passengerType value sent in the request.
     */
    public class SelectedPassenger {
        String title, price, number, typeDesc;
        String way;
        public SelectedPassenger(String title, String number, String price, String way, String typeDesc) {
            this.title = title;
            this.number = number;
            this.price = price;
            this.way = way;
            this.typeDesc = typeDesc;
        }
    }

    private void showPaymentWall() {
    }
}

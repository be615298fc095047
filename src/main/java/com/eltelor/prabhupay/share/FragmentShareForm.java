/*
 * Collects the inputs for a demat payment inside FormActivity and sends them to the products
 * repository. On creation it requests the detail data for the static operator code, then fills the
 * DP id list and a list of distinct service type labels. Each service choice narrows the renewal
 * rates to that label and fills the duration list. Each duration choice looks up the amount and
 * service charge and shows their sum. Submit runs validateData, then the PaymentWall confirmation,
 * then handlePayment. On success that opens TransactionFinalActivity and finishes the host, and
 * while the request runs, back navigation in the host is turned off.
 */
package com.eltelor.prabhupay.share;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FragmentShareForm extends Fragment implements ContactFetchWithIndicator.ContactInterface {

    DropdownSelectView capital, dpId, duration;
    TextInputEditText clientId, fullName;
    TextInputLayout fullNameLayout, clientIdLayout, dpIdLayout;
    /**
     * Static, so newInstance can store it before the fragment exists and getDematDetails reads it
     * later; each newInstance call replaces it for every instance.
     */
    static String operatorId;
    TextView totalAmount, amount, serviceAmount, myself, others;
    ContactFetchWithIndicator mobileNumber;
    AnimButton submit;
    ConstraintLayout card;
    FormActivity parentActivity;
    LinearLayout formPopup;
    /**
     * Both are replaced by the GetDematDetail response; renewalRates rows carry the typeLabel,
     * duration, amount, serviceCharge and type fields that the dropdown handlers search.
     */
    JsonArray dpIds = new JsonArray(), renewalRates = new JsonArray();
    /**
     * types and id are appended to without being cleared, with types skipping labels it already
     * holds; time is rebuilt on each service choice.
     */
    ArrayList<String> types = new ArrayList<>(), id = new ArrayList<>(), time = new ArrayList<>();
    /**
     * Holds the renewal-rate rows whose typeLabel matches the chosen service; getCapitalData
     * rebuilds it and getDurationData scans it.
     */
    JsonArray selectedArray = new JsonArray();
    TextInputEditText dpIdEditText;
    /**
     * Set by the dropdown handlers; handlePayment parses totalCharge, selectedDuration and
     * selectedServiceCharge as integers, so they must hold whole-number text by then.
     */
    String totalCharge, selectedDuration, selectedService, selectedAmount, selectedServiceCharge, selectedType;

    /**
     * Reads operatorCode from the previous screen's JSON; if the key is missing, get returns null
     * and getAsString throws.
     */
    public static FragmentShareForm newInstance(JsonObject prevResponder) {
        FragmentShareForm f = new FragmentShareForm();
        FragmentShareForm.operatorId = prevResponder.get("operatorCode").getAsString();
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden each time the fragment becomes visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_form, null);

        initViews(view);
        // The fetch starts before the listeners below are attached, and the dropdowns fill only
        // when its response arrives.
        getDematDetails();


        // Tapping duration before a service is chosen puts the hint on the service dropdown,
        // because the duration list stays empty until getCapitalData fills it.
        duration.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedService == null) {
                    capital.setErrorText(getResources().getString(R.string.select_service_type_first));
                }

            }
        });

        // Each service choice resets the duration list and hides the price card before offering
        // new durations.
        capital.setOnItemSelectedListener(item -> {
            getCapitalData(item);
        });

        duration.setOnItemSelectedListener(item -> {
            getDurationData(item);
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first failing field, so only one error shows at a time.
                if (validateData()) {
                    showBiometricPrompt();
                }
            }

        });

        setTextWatcher(fullNameLayout, fullName);
        setTextWatcher(clientIdLayout, clientId);

        mobileNumber.addTextWatcher(new ContactFetchWithIndicator.EmptyTextListener() {
            @Override
            public void onValue() {
                // Any non-empty value clears the mobile number error.
                mobileNumber.setError("");
            }

            @Override
            public void onEmpty() {
            }
        });
        return view;
    }


    /**
     * Clears the layout's error on every edit, so an error set by validateData goes away as soon
     * as the user types.
     */
    private void setTextWatcher(TextInputLayout textInputLayout, TextInputEditText textInputEditText) {
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initViews(View view) {
        capital = view.findViewById(R.id.dropdownSelectView);
        dpId = view.findViewById(R.id.dropdownSelectView2);
        duration = view.findViewById(R.id.dropdownSelectView3);
        clientId = view.findViewById(R.id.client_id_edittext);
        fullName = view.findViewById(R.id.fullname_edittext);
        totalAmount = view.findViewById(R.id.totalamount_share);
        amount = view.findViewById(R.id.amount_share);
        mobileNumber = view.findViewById(R.id.contactFetchWithIndicator_share);
        serviceAmount = view.findViewById(R.id.service_amount);
        submit = view.findViewById(R.id.share_button);
        card = view.findViewById(R.id.card_share);

        clientIdLayout = view.findViewById(R.id.textInputLayout);
        fullNameLayout = view.findViewById(R.id.textInputLayout2);
        dpIdLayout = view.findViewById(R.id.dp_id_textinput_layout);
        dpIdEditText = view.findViewById(R.id.dp_id_textinput_edittext);


        // The cast ties this fragment to FormActivity; any other host throws ClassCastException
        // here.
        parentActivity = ((FormActivity) getActivity());
        // The price card stays hidden until a duration is chosen.
        card.setVisibility(View.GONE);

        mobileNumber.utilType(ContactFetchWithIndicator.PhoneTYPE);
        mobileNumber.onContactButtonClick(this);
        mobileNumber.showOperatorName(false);
        mobileNumber.selfNumberEnabled(true);

        formPopup = view.findViewById(R.id.formPopUp);
        myself = view.findViewById(R.id.myself);
        others = view.findViewById(R.id.others);
        // The myself/others switch appears only for KYC-verified users, since myself fills the
        // fields from UserCore.
        if (UserCore.isKycVerified) {
            formPopup.setVisibility(View.VISIBLE);
        }

        others.setOnClickListener(view1 -> {
            // Empties the name and number and swaps the two buttons' highlight so others looks
            // selected.
            fullName.setText("");
            mobileNumber.setText("", "");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });

        myself.setOnClickListener(view1 -> {
            // Collapses double spaces in the stored name, e.g. "first  last" becomes "first last",
            // so it can pass the single-space pattern in validateData; the cursor then moves to
            // the end.
            fullName.setText(UserCore.fullName.replace("  ", " "));
            fullName.setSelection(fullName.getText().toString().length());
            mobileNumber.setText(UserCore.mobileNumber, "");
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });

        // Accessibility services get the DP id field as a non-clickable item with no class name,
        // announcing its text followed by the selected suffix string.
        ViewCompat.setAccessibilityDelegate(dpIdEditText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                host.setClickable(false);
                host.setLongClickable(false);
                info.setClassName(null);
                info.setContentDescription(dpIdEditText.getText().toString() + getResources().getString(R.string.selected_CD));
            }
        });

    }

    /**
     * Asks for confirmation of totalCharge. onSuccess marks both the host and the button busy and
     * sends the payment, and onComplete clears both.
     */
    private void showBiometricPrompt() {
        new PaymentWall.Builder(getContext())
                .setDescription(String.format("Are you sure to pay?"))
                .setAmount(totalCharge)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        setBusy(true);
                        submit.setBusy(true);
                        handlePayment();
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        submit.setBusy(false);
                    }
                });
    }

    private boolean validateData() {

        // An empty Name on the selected item means nothing has been chosen yet.
        if (capital.getSelectedItem().Name.isEmpty()) {
            capital.setErrorText(getResources().getString(R.string.select_service_type));
            return false;
        }

        if (dpId.getSelectedItem().Name.isEmpty()) {
            dpId.setErrorText(getResources().getString(R.string.select_dp_id));
            return false;
        }

        if (clientId.getText().toString().isEmpty()) {
            clientIdLayout.setError(getResources().getString(R.string.enter_client_id));
            return false;
        } else if (clientId.getText().toString().length() < 8) {
            clientIdLayout.setError(getResources().getString(R.string.enter_full_client_id));
            return false;
        }

        if (fullName.getText().toString().isEmpty()) {
            fullNameLayout.setError(getResources().getString(R.string.enter_full_name));
            return false;

        } else if (!fullName.getText().toString().contains(" ")) {
            fullNameLayout.setError(getResources().getString(R.string.enter_valid_full_name));
            return false;
        }
        // After trimming, the name must be one word of two or more ASCII letters followed by one
        // or two letter-only words, each after exactly one space. "Ab Cd" and "Ab Cd Ef" pass; "A
        // Cd", "Ab-Cd Ef" and "Ab Cd Ef Gh" fail.
        if (fullName.getText().toString().trim().matches("^[a-zA-Z]{2,}(?: [a-zA-Z]+){1,2}$")
        ) {

        } else {
            fullNameLayout.setError(getResources().getString(R.string.enter_valid_full_name));
            return false;
        }

        if (mobileNumber.getText().toString().isEmpty()) {
            mobileNumber.setError(getResources().getString(R.string.enter_mobile_number));
            return false;
        } else if (mobileNumber.getText().length() < 10) {
            mobileNumber.showError();
            return false;
        } else if (!Validators.isValidPhone(mobileNumber.getText().toString())) {
            mobileNumber.showError();
            return false;
        }

        // Checked last, so a missing duration is reported only after every other field passes.
        if (duration.getSelectedItem().Name.toString().isEmpty()) {
            duration.setErrorText(getResources().getString(R.string.select_duration));
            return false;
        }

        return true;

    }

    private void handlePayment() {
        // Turns off back navigation in the host while the request runs; both the success and error
        // paths turn it back on.
        FormActivity.isBackPressed = false;
        parentActivity.toolbar.setNavigationOnClickListener(null);

        JsonObject object = new JsonObject();
        // The subscriber is the DP id followed directly by the client id with no separator, e.g.
        // 1301 and 00012345 give 130100012345.
        object.addProperty("subscriber", dpId.getSelectedItem().Name + clientId.getText().toString());
        object.addProperty("type", selectedType);
        object.addProperty("customerName", fullName.getText().toString());
        object.addProperty("mobileNumber", mobileNumber.getText().toString());
        // parseInt needs whole-number text; getDurationData rounds the amounts to whole numbers,
        // so they parse.
        object.addProperty("duration", Integer.parseInt(selectedDuration));
        object.addProperty("operatorId", Integer.parseInt(operatorId));
        object.addProperty("amount", Integer.parseInt(totalCharge));
        object.addProperty("serviceCharge", Integer.parseInt(selectedServiceCharge));
        object.addProperty("requestFromFlag", "0");

        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "DematPayment", getContext(), object))
                .subscribe(new DisposableObserver<JsonObject>() {
                    // Expects message and transactionId in the response; if either is missing, get
                    // returns null and this handler throws.
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        setBusy(false);
                        submit.setBusy(false);

                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        String res = jsonObject.get("message").getAsString();
                        String transactionId = jsonObject.get("transactionId").getAsString();

                        ArrayList<String> labels = new ArrayList<>();
                        ArrayList<String> values = new ArrayList<>();


                        // The transaction id goes to the result screen twice: as its own extra and
                        // as the only label/value detail row.
                        labels.add("Transaction Id");
                        values.add(transactionId);

                        intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                        intent.putExtra("INTENT_MESSAGE", res);
                        intent.putExtra("INTENT_IS_SUCCESS", true);
                        intent.putStringArrayListExtra("detail_labels", labels);
                        intent.putStringArrayListExtra("detail_values", values);

                        if (parentActivity.toolbar != null && parentActivity != null) {
                            parentActivity.toolbar.setNavigationOnClickListener(v -> parentActivity.onBackPressed());
                        }

                        // Back navigation is restored before the result screen starts and the host
                        // finishes.
                        FormActivity.isBackPressed = true;


                        startActivity(intent);
                        // Finishing the host takes the form off the back stack, so back from the
                        // result screen skips it.
                        getActivity().finish();

                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusy(false);
                        submit.setBusy(false);
                        // The restore is posted 500 ms later to the current thread's Looper, while
                        // the error dialog shows at once; the try discards any exception thrown
                        // during the restore.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FormActivity.isBackPressed = true;

                                try {
                                    if (parentActivity.toolbar != null && parentActivity != null) {
                                        parentActivity.toolbar.setNavigationOnClickListener(v -> parentActivity.onBackPressed());
                                    }
                                } catch (Exception e1) {
                                }

                            }
                        }, 500);

                        QuickUI.errDialog(getContext(), e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Finds the rate row matching both the chosen service label and duration, and if several
     * match, the last one wins. Amount and charge are rounded, e.g. 500.4 and 49.6 become 500 and
     * 50, and the total shown is their sum, 550.
     */
    private void getDurationData(DropdownSelectView.NameValue item) {
        selectedDuration = item.Value;

        for (JsonElement element : selectedArray) {
            if (element.getAsJsonObject().get("typeLabel").getAsString().equals(selectedService) && element.getAsJsonObject().get("duration").getAsString().equals(selectedDuration)) {
                selectedAmount = String.valueOf(Math.round(Float.parseFloat(element.getAsJsonObject().get("amount").getAsString())));
                selectedServiceCharge = String.valueOf(Math.round(Float.parseFloat(element.getAsJsonObject().get("serviceCharge").getAsString())));
                selectedType = element.getAsJsonObject().get("type").getAsString();

            }
        }

        amount.setText("Rs." + selectedAmount);
        serviceAmount.setText("Rs." + selectedServiceCharge);
        totalCharge = String.valueOf(Integer.parseInt(selectedAmount) + Integer.parseInt(selectedServiceCharge));
        totalAmount.setText("Rs." + totalCharge);
        card.setVisibility(View.VISIBLE);
    }


    /**
     * Rebuilds selectedArray from renewalRates for the chosen label and offers each row's duration
     * as "N Year" with value N, e.g. 2 shows "2 Year"; clearing duration first drops any earlier
     * choice.
     */
    private void getCapitalData(DropdownSelectView.NameValue item) {
        duration.clear();
        card.setVisibility(View.GONE);
        selectedArray = new JsonArray();
        time = new ArrayList<>();
        selectedService = item.Name;
        List<DropdownSelectView.NameValue> items = new ArrayList<>();

        for (JsonElement element : renewalRates) {
            if (element.getAsJsonObject().get("typeLabel").getAsString().equals(selectedService)) {
                selectedArray.add(element);
            }
        }

        for (JsonElement element : selectedArray) {
            time.add(element.getAsJsonObject().get("duration").getAsString());
            items.add(new DropdownSelectView.NameValue(element.getAsJsonObject().get("duration").getAsString() + " Year", element.getAsJsonObject().get("duration").getAsString()));
        }

        duration.setData(items);

    }

    /**
     * Requests the demat details for operatorId through Reflect.repoGet, whose result is cast here
     * to an Observable of JsonObject.
     */
    private void getDematDetails() {

        JsonObject object = new JsonObject();
        object.addProperty("operatorId", operatorId);


        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetDematDetail", getContext(), object)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                dpIds = jsonObject.get("dpId").getAsJsonArray();
                for (JsonElement element : dpIds) {
                    id.add(element.getAsString());
                }

                dpId.setData(id.toArray(new String[0]));

                // With exactly one DP id, that id is selected in the hidden dropdown and shown in
                // the text field instead, so validateData and handlePayment still read it from
                // dpId.
                if (dpIds.size() == 1) {
                    dpId.setSelection(dpIds.get(0).getAsString());
                    dpId.setVisibility(View.GONE);
                    dpIdLayout.setVisibility(View.VISIBLE);
                    dpIdEditText.setVisibility(View.VISIBLE);
                    dpIdEditText.setText((dpIds.get(0).getAsString()));

                } else {
                    dpIdLayout.setVisibility(View.GONE);
                    dpIdEditText.setVisibility(View.GONE);
                    dpId.setVisibility(View.VISIBLE);
                }

                renewalRates = jsonObject.get("renewalRates").getAsJsonArray();
                // Collects each distinct typeLabel in first-seen order, e.g. rows labelled A, B, A
                // give the service list A, B.
                for (JsonElement element : renewalRates) {
                    if (types.contains(element.getAsJsonObject().get("typeLabel").getAsString())) {

                    } else {
                        types.add(element.getAsJsonObject().get("typeLabel").getAsString());
                    }
                }
                capital.setData(types.toArray(new String[0]));
            }

            @Override
            public void onError(Throwable e) {
                QuickUI.errDialog(getContext(), e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void onContactClick() {
        // Request code 1 links the contact picker result back to onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the first row of the phone entry the user picked and puts its number in the mobile
     * field.
     */
    private void onContactFetch(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Cursor cursor = null;
                    try {
                        Uri contactUri = data.getData();
                        cursor = getActivity().getContentResolver()
                                .query(contactUri, null, null, null, null);
                        cursor.moveToFirst();

                        // Retrieve the phone number from the NUMBER column
                        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int column_name = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String number = cursor.getString(column);
                        cursor.getString(column_name);

                        // Keeps digits only, e.g. "+123 45-6789-0123" becomes 1234567890123.
                        number = number.replaceAll("[\\D]", "");
                        // Strip the leading three-digit country code
                        if (number.length() > 10) {

                            // A 13-digit number loses its first three digits, e.g. 1234567890123
                            // becomes 4567890123. An 11-digit one loses three and gains a leading
                            // 0, e.g. 12345678901 becomes 045678901. Other lengths over 10 are
                            // kept whole.
                            switch (number.length()) {
                                case 13:
                                    number = number.substring(3);
                                    break;
                                case 11:
                                    number = "0" + number.substring(3);
                                    break;
                            }
                        }

                        mobileNumber.setText(number, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed on both the success and the failure path.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }

    }

    /**
     * The busy state belongs to the host activity, which this fragment drives.
     */
    private void setBusy(boolean t) {
        parentActivity.setBusy(t);
    }
}

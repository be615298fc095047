/*
 * Shows the confirmation step of a COOP deposit or withdrawal, chosen by the flag "COOP" or "WT".
 * It displays district, branch, amount, the service charge taken from the passed response's "data"
 * object, and their total. It then collects receiver details and a phone number, typed or picked
 * from contacts, and validates them. After a PaymentWall confirmation, handlePayment posts the
 * transaction through MiscRepo.SendCoopTransaction. Busy state goes both to the send button and to
 * the host CoopActivity's overlay. A success or an unhandled error opens TransactionFinalActivity
 * and finishes the host.
 */
package com.eltelor.prabhupay.coop_withdraw;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.filters.TextFilters;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

/**
 * Must be hosted by a CoopActivity, because initViewComponents casts getActivity() to it and
 * setBusy forwards to it.
 */
public class CoopDetailFragment extends Fragment implements ContactFetchInput.ContactInterface {
    CoopActivity parentActivity;
    /**
     * Static, like obj and the detail strings below, so every instance shares them; they hold
     * whatever the last newInstance or onCreateView call set.
     */
    private static String checkFlag;
    private String TAG = "CoopDetailFragment";
    JsonArray array = new JsonArray();
    private ClipboardManager myClipboard;
    /**
     * Previous step's response; only its "data" object is read, for the service charge.
     */
    static JsonObject obj;
    AnimButton send;
    TextView districtLabel, branchLabel, amountLabel, serviceLabel, totalLabel, depositLabel;
    TextView districtDetail, branchDetail, amountDetail, serviceDetail, totalDetail, depositDetail;
    TextInputEditText receiverName, receiverAccount, receiverCity, receiverAddress, receiverRemarks;
    TextInputLayout receiverNameLayout, receiverAccountLayout, receiverMobileLayout, receiverCityLayout, receiverAddressLayout, receiverRemarksLayout,phoneHolder;
    ContactFetchInput contactFetchInput;
    CountDownTimer timer;
    View viewDivider;
    /**
     * amount is displayed, sent as payoutAmount and parsed as a double, so it must be numeric
     * text.
     */
    static String amount, district, branch ,locationId ,branchId;
    /**
     * Set only by setDetailValue, which defaults it to "0"; handlePayment rounds it before
     * sending.
     */
    String serviceCharge;
    Double totalAmount;

    /**
     * The arguments go into static fields and into the fragment's arguments. onCreateView sets the
     * static fields from the arguments, so the shown fragment has its own values, also when the
     * system restores it without newInstance. obj must hold a "data" object that setDetailValue
     * reads.
     */
    public static CoopDetailFragment newInstance(String flag, JsonObject obj, String district, String branch, String amount, String id, String branchId) {
        checkFlag = flag;
        CoopDetailFragment.obj = obj;
        CoopDetailFragment.amount = amount;
        CoopDetailFragment.district = district;
        CoopDetailFragment.branch = branch;
        locationId = id;
        CoopDetailFragment.branchId = branchId;

        CoopDetailFragment fragment = new CoopDetailFragment();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        // A Bundle cannot hold a JsonObject, so the object travels as JSON text and onCreateView
        // parses it back.
        args.putString("obj", obj.toString());
        args.putString("district", district);
        args.putString("branch", branch);
        args.putString("amount", amount);
        args.putString("id", id);
        args.putString("branchId", branchId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coop_detail, container, false);
        // requireArguments throws if no arguments were set, so the fragment has to be built
        // through newInstance or given the same keys.
        Bundle args = requireArguments();
        checkFlag = args.getString("flag");
        obj = JsonUtils.parser.parse(args.getString("obj")).getAsJsonObject();
        district = args.getString("district");
        branch = args.getString("branch");
        amount = args.getString("amount");
        locationId = args.getString("id");
        branchId = args.getString("branchId");
        // Must come after the static fields are restored, because it calls setDetailValue, which
        // reads obj and amount; the watchers and the flag switch below need the views it finds.
        initViewComponents(view);
        setErrorWatcher(receiverAccountLayout, receiverAccount);
        setErrorWatcher(receiverNameLayout, receiverName);
        setErrorWatcher(receiverAddressLayout, receiverAddress);
        setErrorWatcher(receiverCityLayout, receiverCity);
        setErrorWatcher(receiverRemarksLayout, receiverRemarks);
        contactFetchInput.onContactButtonClick(this::onContactClick);
        // Any other flag leaves the full layout visible, and a null flag throws here.
        switch (checkFlag) {
            case "COOP":
                setViewForCoop();
                break;
            case "WT":
                setViewForWithdrawl();
        }
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onContactClick passes to startActivityForResult.
        if (requestCode == 1) onContactFetch(requestCode, resultCode, data);
    }

    private void initViewComponents(View view) {
        districtLabel = (TextView) view.findViewById(R.id.disctictLabel);
        branchLabel = (TextView) view.findViewById(R.id.branchLabel);
        amountLabel = (TextView) view.findViewById(R.id.amountLabel);
        serviceLabel = (TextView) view.findViewById(R.id.serviceLabel);
        totalLabel = (TextView) view.findViewById(R.id.totalLabel);
        depositLabel = (TextView) view.findViewById(R.id.depositLabel);
        districtDetail = (TextView) view.findViewById(R.id.districtDetail);
        branchDetail = (TextView) view.findViewById(R.id.branchDetail);
        amountDetail = (TextView) view.findViewById(R.id.amountDetail);
        serviceDetail = (TextView) view.findViewById(R.id.serviceDetail);
        totalDetail = (TextView) view.findViewById(R.id.totalDetail);
        depositDetail = (TextView) view.findViewById(R.id.depositDetail);
        receiverName = (TextInputEditText) view.findViewById(R.id.receiver_names);
        receiverAccount = (TextInputEditText) view.findViewById(R.id.receiver_account);
        contactFetchInput = view.findViewById(R.id.receiver_mobile);
        contactFetchInput.onContactButtonClick(this::onContactClick);
        receiverCity = (TextInputEditText) view.findViewById(R.id.receiver_city);
        receiverAddress = (TextInputEditText) view.findViewById(R.id.receiver_address);
        receiverRemarks = (TextInputEditText) view.findViewById(R.id.receiver_remarks);
        receiverNameLayout = (TextInputLayout) view.findViewById(R.id.nameHolder);
        receiverAccountLayout = (TextInputLayout) view.findViewById(R.id.durationLayout);
        receiverCityLayout = (TextInputLayout) view.findViewById(R.id.cityHolder);
        receiverAddressLayout = (TextInputLayout) view.findViewById(R.id.fullNameHolder);
        receiverRemarksLayout = (TextInputLayout) view.findViewById(R.id.remarksHolder);
        receiverMobileLayout = (TextInputLayout) view.findViewById(R.id.districtHolder);
        phoneHolder = (TextInputLayout) view.findViewById(R.id.phoneholder);

        phoneHolder.setHint("Phone Number");


        // Runs once the detail TextViews above are found; it throws if amount or the service
        // charge is not a number.
        setDetailValue();
        viewDivider = view.findViewById(R.id.viewDivider);
        send = (AnimButton) view.findViewById(R.id.cancelSendMoney);
        // parentActivity is needed by setBusy, which the payment callbacks call.
        parentActivity = (CoopActivity) getActivity();
        // The button does nothing for a flag other than "COOP" or "WT".
        send.setOnClickListener(v -> {
            switch (checkFlag) {
                case "COOP":
                    setTransactionToCOOP();
                    break;
                case "WT":
                    sendTransactionToWT();
            }
        });


        receiverName.setFilters(new InputFilter[]{TextFilters.alphaNumericFilter()});


    }

    /**
     * When all six fields are empty, every field gets its error at once. Otherwise only the first
     * empty field, in the order name, account, city, address, remarks, phone, gets an error. For
     * example, with name filled and both account and city empty, only account is flagged. The
     * phone must then pass isValidPhone before the payment prompt opens.
     */
    private void setTransactionToCOOP() {
        if (receiverName.getText().toString().isEmpty() && receiverAccount.getText().toString().isEmpty() && receiverCity.getText().toString().isEmpty() && receiverAddress.getText().toString().isEmpty() && receiverRemarks.getText().toString().isEmpty() && contactFetchInput.getText().isEmpty() ) {
            receiverNameLayout.setError(getContext().getResources().getString(R.string.enter_name));
            receiverAddressLayout.setError(getContext().getResources().getString(R.string.enter_address));
            receiverAccountLayout.setError(getContext().getResources().getString(R.string.enter_account_no));
            receiverRemarksLayout.setError(getContext().getResources().getString(R.string.enter_remarks));
            receiverCityLayout.setError(getContext().getResources().getString(R.string.enter_city));
            contactFetchInput.setError(getContext().getResources().getString(R.string.enter_mobile_number));

        }else if (receiverName.getText().toString().isEmpty()){
            receiverNameLayout.setError(getContext().getResources().getString(R.string.enter_name));
        } else if (receiverAccount.getText().toString().isEmpty()){
            receiverAccountLayout.setError(getContext().getResources().getString(R.string.enter_account_no));
        }else if(receiverCity.getText().toString().isEmpty()){
            receiverCityLayout.setError(getContext().getResources().getString(R.string.enter_city));
        }else if (receiverAddress.getText().toString().isEmpty()){
            receiverAddressLayout.setError(getContext().getResources().getString(R.string.enter_address));
        }else if (receiverRemarks.getText().toString().isEmpty()){
            receiverRemarksLayout.setError(getContext().getResources().getString(R.string.enter_remarks));
        }else if (contactFetchInput.getText().isEmpty()){
            contactFetchInput.setError(getContext().getResources().getString(R.string.enter_mobile_number));
        } else if(!Validators.isValidPhone(contactFetchInput.getText())){
            contactFetchInput.setError(getContext().getResources().getString(R.string.enter_valid_mobile_number));
        } else {
            showBiometricPrompt();
        }
    }

    /**
     * Same checks as the COOP path, minus the per-field account check, since withdraw mode hides
     * that field. It also closes the keyboard before the prompt.
     */
    private void sendTransactionToWT() {
        if (receiverName.getText().toString().isEmpty() && receiverAccount.getText().toString().isEmpty() && receiverCity.getText().toString().isEmpty() && receiverAddress.getText().toString().isEmpty() && receiverRemarks.getText().toString().isEmpty()  && contactFetchInput.getText().isEmpty()) {
            receiverNameLayout.setError(getContext().getResources().getString(R.string.enter_name));
            receiverAddressLayout.setError(getContext().getResources().getString(R.string.enter_address));
            receiverAccountLayout.setError(getContext().getResources().getString(R.string.enter_account_no));
            receiverRemarksLayout.setError(getContext().getResources().getString(R.string.enter_remarks));
            receiverCityLayout.setError(getContext().getResources().getString(R.string.enter_city));
            contactFetchInput.setError(getContext().getResources().getString(R.string.enter_mobile_number));
        } else if (receiverName.getText().toString().isEmpty()) {
            receiverNameLayout.setError(getContext().getResources().getString(R.string.enter_name));
        }

        else if (receiverCity.getText().toString().isEmpty()) {
            receiverCityLayout.setError(getContext().getResources().getString(R.string.enter_city));
        } else if (receiverAddress.getText().toString().isEmpty()) {
            receiverAddressLayout.setError(getContext().getResources().getString(R.string.enter_address));
        } else if (receiverRemarks.getText().toString().isEmpty()) {
            receiverRemarksLayout.setError(getContext().getResources().getString(R.string.enter_remarks));
        } else if (contactFetchInput.getText().isEmpty()) {
            contactFetchInput.setError(getContext().getResources().getString(R.string.enter_mobile_number));
        }else if(!Validators.isValidPhone(contactFetchInput.getText())){
            contactFetchInput.setError(getContext().getResources().getString(R.string.enter_valid_mobile_number));
        } else {
            MiscUtils.hideKeyboard(getActivity());
            showBiometricPrompt();
        }
    }

    private void showBiometricPrompt() {
        // The prompt shows the plain amount, not the total with service charge, and a description
        // built from the flag, e.g. "Pay for the WT?".
        new PaymentWall.Builder(getContext())
                .setAmount(amount)
                .setDescription(String.format("Pay for the %s?", checkFlag))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        setBusy(true);
                        send.setBusy(true);
                        handlePayment();
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        send.setBusy(false);

                    }
                });
    }

    /**
     * Builds the request from the current field values each time, so a retry from onError sends
     * what is on screen at that moment.
     */
    private void handlePayment() {
        send.setBusy(true);
        setBusy(true);
        // During the next ten seconds the timer sets the button busy again whenever anything
        // clears it.
        showTimer();
        // This local object shadows the static obj field, which stays unchanged.
        JsonObject obj = new JsonObject();
        // Rounds to the nearest whole number, e.g. "12.5" becomes 13 and "12.4" becomes 12.
        // setDetailValue already parsed this text, so it is numeric by now.
        int roundedServiceCharge = (int) Math.round(Double.valueOf(serviceCharge));
        obj.addProperty("flag", checkFlag);
        obj.addProperty("locationId", locationId);
        // The entered amount is sent, not totalAmount; the service charge goes separately below.
        obj.addProperty("payoutAmount", amount);

        obj.addProperty("receiverName", receiverName.getText().toString());
        obj.addProperty("receiverMobile", contactFetchInput.getText());
        obj.addProperty("recieverAddress",receiverAddress.getText().toString());
        obj.addProperty("receiverCity", receiverCity.getText().toString());
        // Both keys are always present for the two known flags: COOP sends the account and branch
        // id, WT sends empty strings.
        if (checkFlag.equals("COOP")) {
            obj.addProperty("accountNo", receiverAccount.getText().toString());
            obj.addProperty("branchCode", branchId);
        } else if (checkFlag.equals("WT")) {
            obj.addProperty("accountNo", "");
            obj.addProperty("branchCode", "");
        }

        obj.addProperty("senderCommission", "");
        obj.addProperty("serviceCharge", Integer.toString(roundedServiceCharge));
        obj.addProperty("remarks", receiverRemarks.getText().toString());
        obj.addProperty("requestFromFlag", 0);

        MiscRepo.SendCoopTransaction(getActivity(), obj).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject mobileWalletFundResponse) {
                setBusy(false);
                send.setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }
                Log.e("CoopDetail", "onNext: " + mobileWalletFundResponse);
                // The response must hold data.refnd, since this runs before the success check and
                // throws on a missing "data" or "refnd". toString gives the JSON text with quotes,
                // which replace strips.
                String messageId = mobileWalletFundResponse.getAsJsonObject("data").get("refnd").toString().replace("\"", "");
                // A response with success false, or one that arrives after the fragment is
                // detached, leaves the user on this screen.
                if (mobileWalletFundResponse.get("success").getAsBoolean() && getContext() != null) {
                    goToSuccessPage(mobileWalletFundResponse);
                }


            }

            // labels and values are parallel lists matched by index: Transaction Id to
            // agentSessionId, Processed By to UserCore.mobileNumber, Reference Id to data.refnd.
            // They are attached only when agentSessionId is not empty, and INTENT_TYPE is "COOP"
            // for both flags.
            private void goToSuccessPage( JsonObject mobileWalletFundResponse) {
                Log.e("After Alert", "goToSuccessPage: " + mobileWalletFundResponse);
                ArrayList<String> labels = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                JsonObject data = mobileWalletFundResponse.get("data").getAsJsonObject();
                String message = JsonUtils.safeString(data.get("message"), "");
                String trans_id = JsonUtils.safeString(data.get("agentSessionId"), "");
                labels.add("Transaction Id");
                labels.add("Processed By");
                labels.add("Reference Id");
                values.add(trans_id);
                values.add(UserCore.mobileNumber);
                values.add(mobileWalletFundResponse.getAsJsonObject("data").get("refnd").toString().replace("\"", ""));
                Intent intent1 = new Intent(getContext(), TransactionFinalActivity.class);
                intent1.putExtra("INTENT_MESSAGE", message);
                intent1.putExtra("INTENT_IS_SUCCESS", true);
                intent1.putExtra("INTENT_TRANSACTION_ID", trans_id);
                intent1.putExtra("INTENT_TYPE", "COOP");
                if (!trans_id.equals("")) {
                    intent1.putStringArrayListExtra("detail_labels", labels);
                    intent1.putStringArrayListExtra("detail_values", values);
                }
                startActivity(intent1);
                // Finishing the host keeps back navigation from returning to the finished form.
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }
                send.setBusy(false);
                Log.e("CoopError", "onError: " + e.getMessage());
                // RETRY rebuilds and resends the request and restarts the timer. NOT_HANDLED opens
                // the failure screen with the exception message and finishes the host. Any other
                // outcome leaves the user here with the button freed.
                ExceptionHandler.handleException(getActivity(), e, type -> {
                    if (type == ExceptionHandler.RETRY) {
                        handlePayment();
                    } else if (type == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onComplete() {
                setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }

                send.setBusy(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears a button busy state left over when the fragment becomes visible again, such as
        // after the contact picker returns.
        send.setBusy(false);
    }

    private void setDetailValue() {
        // The service charge defaults to "0" when absent, as no charge is then due. Both strings
        // must parse as numbers for the total.
        serviceCharge = JsonUtils.safeString(obj.getAsJsonObject("data").get("serviceCharge"), "0");
        // Both parts are parsed as doubles and Double.toString shows the total, e.g. "500" and
        // "10" give "510.0".
        totalAmount = Double.parseDouble(amount) + Double.parseDouble(serviceCharge);
        districtDetail.setText(district);
        branchDetail.setText(branch);
        amountDetail.setText(amount);
        serviceDetail.setText(serviceCharge);
        totalDetail.setText(totalAmount.toString());
        // The deposit row shows the plain amount, not the total.
        depositDetail.setText(amount);
    }

    /**
     * COOP keeps the layout as inflated, with account and branch visible.
     */
    private void setViewForCoop() {
    }

    private void setViewForWithdrawl() {
        // Hides the account input, branch row and divider, matching handlePayment, which sends
        // empty account and branch values for WT.
        receiverAccountLayout.setVisibility(View.GONE);
        receiverAccount.setVisibility(View.GONE);
        branchLabel.setVisibility(View.GONE);
        branchDetail.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
    }

    @Override
    public void onContactClick() {
        // Picking from Phone.CONTENT_URI returns a phone data row, which onContactFetch reads for
        // NUMBER and DISPLAY_NAME.
        Intent i = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, 1);
    }

    private void onContactFetch(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Cursor c = null;
                try {
                    Uri contactData = data.getData();

                    c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    c.moveToFirst();

                    int phoneColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String phoneNumber = c.getString(phoneColumn);
                    String name = c.getString(nameColumn);
                    // Keeps digits only, then trims by length. A 13-digit number keeps its last 10
                    // digits, an 11-digit number becomes "0" plus its last 8 digits, and 12
                    // digits, over 13, or 10 or fewer stay as they are.
                    phoneNumber = phoneNumber.replaceAll("[\\D]", "");
                    if (phoneNumber.length() > 10) {
                        switch (phoneNumber.length()) {
                            case 11:
                                phoneNumber = "0" + phoneNumber.substring(3);
                                break;
                            case 13:
                                phoneNumber = phoneNumber.substring(3);
                                break;
                        }
                    }
                    contactFetchInput.setText(phoneNumber,"");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a failure as well, so the cursor is closed either way.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }

    /**
     * Drives only the host's overlay; callers set the send button's busy state separately.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    private void setErrorWatcher(TextInputLayout textInputLayout, TextInputEditText editables) {
        editables.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: an emptied field shows the generic invalid_input error,
                // replacing any specific message from the submit checks, and typing clears it.
                if (editables.getText().toString().isEmpty()) {
                    textInputLayout.setError(getContext().getResources().getString(R.string.invalid_input));
                } else {
                    textInputLayout.setError("");


                }
            }
        });
    }

    public void showTimer() {
        // Runs ten seconds, ticking each second; the field lets the response callbacks cancel it,
        // and onFinish does nothing, so after ten seconds the button keeps whatever state it has.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                Log.e("CoopFragment", "onTick: " + send.isBusy() + "  " + l);
                try {
                    if (!send.isBusy()) {
                        send.setBusy(true);
                        Log.e(TAG, "onTick: " + send.isBusy());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTick: " + e.getMessage());
                }

            }

            @Override
            public void onFinish() {
            }
        }.start();
    }
}

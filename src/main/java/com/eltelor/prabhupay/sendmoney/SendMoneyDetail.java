/*
 * Collects an amount and purpose for a transfer to a receiver given in the launching intent's
 * extras, checks the amount lies between 10 and 25000, and asks the server for the service charge.
 * onCreate reads the extras (name, mobile number, customer id, optional preset amount, qrCode) and
 * wires the text watchers and buttons. Proceed calls handleSendMoneyCharge, which posts a JSON
 * request to FundTransfer/GetServiceCharge, copies the returned charge fields into that same
 * request and passes it to DetailActivity for confirmation. While the call is pending, Proceed is
 * busy and Cancel disabled; onStart, the failure branches and onError undo this, and onDestroy
 * disposes the pending subscription.
 */
package com.eltelor.prabhupay.sendmoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepoDynamic;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

public class SendMoneyDetail extends AppCompatActivity {
    /**
     * Extra keys under which DetailActivity receives the request JSON and its display labels.
     */
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_OP = "op_code";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String SUBSCRIBER = "subscriber";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACK_TYPE = "cashback_type";
    private static final String RESPONSE_TITLE = "title";

    private AnimButton sendMoneyDetails;
    private TextInputEditText amount, purpose;
    private Button cancel;
    private Toolbar toolbar;
    private TextInputLayout amountHolder, purposeHolder;
    private TextView fullName, phoneNumber;
    private Bundle bundle;
    /**
     * Stays null if the extras lack a customer id or reading them throws.
     */
    private String receiverCustomerId = null;
    /**
     * Created anew by each showTimer call and cancelled by stopTimer from every observer callback.
     */
    private CountDownTimer timer;
    /**
     * Held so onDestroy can dispose a charge request that is still in flight.
     */
    private DisposableObserver<JsonObject> chargeObserver;

    /**
     * Static, so one value is shared by every instance of this screen in the process;
     * onBackPressed navigates only while it is true.
     */
    private static boolean isBackPressed = true;

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen; it starts LandingActivity and finishes this
        // one.
        if (isBackPressed) {
            startActivity(new Intent(SendMoneyDetail.this, LandingActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money_detail);
        toolbar = findViewById(R.id.toolbar_sm_details);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        initViewComponents();
        // get data from Intent
        bundle = getIntent().getExtras();
        // The flag only switches the toolbar title; the rest of the flow is the same.
        boolean isFromDashainDakshina = bundle.getBoolean("isFromDashainDakshina", false);
        if (isFromDashainDakshina) {
            getSupportActionBar().setTitle("Digital Dakshina");
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.send_money_option));
        }
        // set data to views
        fullName = findViewById(R.id.fullName);
        phoneNumber = findViewById(R.id.phoneNumber);

        // A failure here is only printed, so the screen still opens with whichever fields were set
        // before the exception.
        try {
            fullName.setText(bundle.getString("fullName"));
            phoneNumber.setText(bundle.getString("mobileNumber"));
            receiverCustomerId = bundle.getString("customerId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or non-numeric extra throws, leaving 0, which means the user types the amount;
        // for example "500" becomes 500.0 and is locked, while "0" or "-5" leave the field
        // editable.
        float presetAmount = 0;
        try {
            presetAmount = Float.parseFloat(bundle.getString("amount"));
        } catch (Exception e) {
            //Treat as not set
        }
        if (presetAmount > 0) {
            // Float.toString renders 500 as "500.0", which still passes the range checks when
            // Proceed is pressed.
            String txt = Float.toString(presetAmount);
            amount.setText(txt);
            // A locked preset amount skips setInputHolder, so it never shows the empty-input
            // error.
            amount.setFocusable(false);
            amountHolder.setFocusable(false);
        } else {
            setInputHolder(amountHolder, amount);
        }
        setInputHolder(purposeHolder, purpose);

        // Registered after setInputHolder's watcher, so it runs later on each edit: "9.5" shows
        // the limit error, "100" clears it, and empty text leaves whatever error the earlier
        // watcher set; text that parses as neither int nor float fails both checks and clears the
        // error.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (isLessThan10(amount.getText().toString())) {
                    amountHolder.setError(getApplicationContext().getResources().getText(R.string.please_enter_valid_amount_limit));
                } else if (isGreaterThan25000(amount.getText().toString())) {
                    amountHolder.setError(getApplicationContext().getResources().getText(R.string.please_enter_valid_amount_limit));
                } else if (!amount.getText().toString().isEmpty()) {
                    amountHolder.setError("");
                }
            }
        });

        sendMoneyDetails.setText("Proceed");
        // Checks run in order (empty amount, range, empty purpose), and only when all pass is the
        // keyboard hidden and the charge requested.
        sendMoneyDetails.setOnClickListener(v -> {
            if (amount.getText().toString().isEmpty()) {
                amountHolder.setError("Please enter amount");
                return;
            }
            if (amount.getText().toString().isEmpty() || isLessThan10(
                    amount.getText().toString()) || isGreaterThan25000(amount.getText().toString())) {
                amountHolder.setError(getApplicationContext().getResources().getText(R.string.please_enter_valid_amount_limit));
            } else {
                if (purpose.getText().toString().isEmpty()) {
                    purposeHolder.setError("Please enter purpose");
                    return;
                }
                MiscUtils.hideKeyboard(SendMoneyDetail.this);
                handleSendMoneyCharge();
            }
        });
        // Clears the busy state, then leaves through onBackPressed to the landing screen.
        cancel.setOnClickListener(view -> {
            sendMoneyDetails.setBusy(false);
            onBackPressed();
        });

    }

    /**
     * True only when the whole string parses as an int, so "10.5" or "" give false.
     */
    private boolean isInt(String inputStr) {
        try {
            Integer.parseInt(inputStr);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isFloat(String inputStr) {
        try {
            Float.parseFloat(inputStr);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Commas become dots so "9,99" is read as 9.99. An int parse is tried first, then a float
     * parse; "9,99" fails the int parse, parses as 9.99 and returns true. Text that parses as
     * neither returns false, so it is never flagged as too small.
     */
    private boolean isLessThan10(String number) {
        number = number.replace(',', '.');
        boolean integerNumber = isInt(number);
        boolean decimalNumber = isFloat(number);
        if (integerNumber) {
            return Integer.parseInt(number) < 10;
        } else if (decimalNumber) {
            return Float.parseFloat(number) < 10;
        } else {
            return false;
        }
    }

    /**
     * 25000 itself is allowed and 25000.01 is not. A value too large for int, such as
     * "99999999999", fails the int parse but still parses as a float and returns true.
     */
    private boolean isGreaterThan25000(String number) {
        number = number.replace(',', '.');
        boolean integerNumber = isInt(number);
        boolean decimalNumber = isFloat(number);
        if (integerNumber) {
            return Integer.parseInt(number) > 25000;
        } else if (decimalNumber) {
            return Float.parseFloat(number) > 25000;
        } else {
            return false;
        }
    }

    /**
     * Starts the timer and locks both buttons before sending, so the request cannot be submitted
     * twice or cancelled mid-flight.
     */
    private void handleSendMoneyCharge() {
        showTimer();
        MiscUtils.hideKeyboard(this);
        sendMoneyDetails.setBusy(true);
        cancel.setEnabled(false);
        //hitting api
        final JsonObject req = new JsonObject();
        req.addProperty("receiverCustomerId", receiverCustomerId);
        req.addProperty("senderCustomerId", UserCore.customerId);
        req.addProperty("qrCode", bundle.getString("qrCode"));
        // Sent with a dot separator, matching how the range checks read it.
        req.addProperty("amount", amount.getText().toString().replace(',', '.'));
        req.addProperty("mobileNumber", phoneNumber.getText().toString());
        req.addProperty("fullName", fullName.getText().toString());
        req.addProperty("purpose", purpose.getText().toString());
        req.addProperty("remark", purpose.getText().toString());

        // The observer is stored in chargeObserver at the point of subscribing, so onDestroy can
        // reach it.
        CallRepoDynamic.sendRequestPost(getApplicationContext(), "FundTransfer/GetServiceCharge", req, true, true).
                subscribe(chargeObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject response) {
                        stopTimer();
                        sendMoneyDetails.setBusy(false);
                        DebugMode.log("SendMoneyDetail", response.toString());
                        try {
                            // A missing or malformed data object is only logged; the success check
                            // below still runs, and a successful request is then forwarded without
                            // the charge fields.
                            JsonObject dataObj = response.get("data").getAsJsonObject();
                            String charge = JsonUtils.safeString(dataObj.get("charge"), "");
                            String discount = JsonUtils.safeString(dataObj.get("discount"), "");
                            String chargeType = JsonUtils.safeString(dataObj.get("chargeType"), "");
                            String qrType = JsonUtils.safeString(dataObj.get("qrType"), "");
                            String userType = JsonUtils.safeString(dataObj.get("userType"), "");
                            String isCanInfoTech = JsonUtils.safeString(dataObj.get("isCanInfoTech"), "");
                            req.addProperty("charge", charge);
                            req.addProperty("chargeType", chargeType);
                            req.addProperty("discount", discount);
                            req.addProperty("qrType", qrType);
                            req.addProperty("userType", userType);
                            req.addProperty("isCanInfoTech", isCanInfoTech);
                        } catch (Exception err) {
                            DebugMode.log("SendMoneyDetails", err.getMessage());
                        }

                        // Only a true "success" opens confirmation. The buttons stay locked until
                        // onStart clears the busy state and re-enables Cancel when this screen is
                        // shown again.
                        if (response.get("success").getAsBoolean()) {
                            // This screen is not finished, so returning from DetailActivity shows
                            // it again with the entered values.
                            Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                            intent.putExtra(RESPONSE_OBJ, req.toString());
                            intent.putExtra(RESPONSE_OP, "SendMoney");
                            intent.putExtra(RESPONSE_TYPE, "internet");
                            intent.putExtra(SUBSCRIBER, UserCore.customerId);
                            intent.putExtra(RESPONSE_CASHBACK, "");
                            intent.putExtra(RESPONSE_CASHBACK_TYPE, "");
                            intent.putExtra(RESPONSE_TITLE, "Confirm Payment");
                            SendMoneyDetail.this.startActivity(intent);
                        } else {
                            // On a server-side refusal the screen stays open and unlocked, so the
                            // user can correct the input and retry after reading the message.
                            isBackPressed = true;
                            cancel.setEnabled(true);
                            sendMoneyDetails.setBusy(false);
                            QuickUI.errDialog(SendMoneyDetail.this, response.get("message").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport or processing error ends the flow on
                        // TransactionFinalActivity, which is told the attempt failed and shows the
                        // throwable's message; this screen is finished, so back does not return
                        // here.
                        stopTimer();
                        // Sets the back arrow to onBackPressed again, as onCreate did.
                        toolbar.setNavigationOnClickListener(v -> {
                            onBackPressed();
                        });
                        isBackPressed = true;
                        sendMoneyDetails.setBusy(false);
                        cancel.setEnabled(true);
                        Intent intent = new Intent(SendMoneyDetail.this, TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        SendMoneyDetail.this.startActivity(intent);
                        SendMoneyDetail.this.finish();
                    }

                    @Override
                    public void onComplete() {
                        // Clears the busy state after the stream ends, including after onNext has
                        // already opened the confirmation screen.
                        stopTimer();
                        sendMoneyDetails.setBusy(false);
                    }
                });
    }

    // initialize view components
    private void initViewComponents() {
        sendMoneyDetails = findViewById(R.id.transferAmountSendMoney);
        amount = findViewById(R.id.amount);
        purpose = findViewById(R.id.purpose);
        cancel = findViewById(R.id.cancelSendMoney);
        amountHolder = findViewById(R.id.amountHolder);
        purposeHolder = findViewById(R.id.purposeHolder);
        // Keeps at most two digits after the first separator: "12.345" has its dot at index 2, 2 +
        // 3 = 5 is not beyond the last index 5, so the text is cut to "12.34" and the cursor moved
        // to the end. The setText call re-enters this watcher with the cut text, which then passes
        // unchanged. A dot is checked before a comma, and text ending in a separator is left
        // alone.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // limit the amount to two digits after the decimal separator
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (str.contains(".") && s.charAt(s.length() - 1) != '.') {
                    if (str.indexOf(".") + 3 <= str.length() - 1) {
                        String subStr = str.substring(0, str.indexOf(".") + 3);
                        amount.setText(subStr);
                        amount.setSelection(subStr.length());
                    }
                } else if (str.contains(",") && s.charAt(s.length() - 1) != ',' && str.indexOf(",") + 3 <= str.length() - 1) {
                    String subStr = str.substring(0, str.indexOf(",") + 3);
                    amount.setText(subStr);
                    amount.setSelection(subStr.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // show an error on the holder while its input is empty
    public void setInputHolder(TextInputLayout inputHolder, TextInputEditText editText) {
        // Both this watcher and onCreate's range watcher write to the amount holder's error; this
        // one runs first, so a range error replaces its message.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().isEmpty()) {
                    inputHolder.setError(getApplicationContext().getResources().getString(R.string.invalid_input));
                } else {
                    inputHolder.setError("");
                }
            }
        });

    }

    public void showTimer() {
        // Runs 10 seconds with a tick each second. Each tick sets Proceed busy again if something
        // cleared it, and onFinish does nothing, so after 10 seconds the busy state is no longer
        // re-applied.
        timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    if (!sendMoneyDetails.isBusy()) {
                        sendMoneyDetails.setBusy(true);
                    }
                } catch (Exception ex) {
                    // Only logs the busy state and the remaining time; the tick continues.
                    DebugMode.log("SendMoney", "onTick: " + sendMoneyDetails.isBusy() + "  " + millisUntilFinished);
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first display and after returning from DetailActivity, so any busy state
        // left by the earlier request is cleared before the user acts again.
        sendMoneyDetails.setBusy(false);
        cancel.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the observer's callbacks from touching views or starting activities
        // after this screen is destroyed.
        if (chargeObserver != null) {
            chargeObserver.dispose();
        }
        super.onDestroy();
    }

    public void stopTimer() {
        // timer is null until the first showTimer call.
        if (timer != null)
            timer.cancel();
    }
}

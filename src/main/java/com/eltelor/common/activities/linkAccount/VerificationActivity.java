/*
 * Runs a six-box one-time-code screen for two flows, chosen by the NEWDEVICE intent extra:
 * activating the app on a new device, or verifying a bank account being linked. onCreate binds the
 * views and wires the text watchers, focus listeners and submit handler, then picks a flow. The
 * new-device flow requests a code at once, while the bank flow reads the account id and may start
 * the resend countdown. Each box's watcher keeps one digit in a matching field, and submit joins
 * the six fields into one code sent to that flow's endpoint. A shared CountDownTimer disables the
 * resend link for sixty seconds, and the shared progress dialog and submit button are shown and
 * disabled before a request and restored in its callbacks.
 */
package com.eltelor.common.activities.linkAccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.UUID;

/**
 * Reads the intent extras NEWDEVICE, or AccountId and FirstTime; the bank flow calls equals on
 * FirstTime, so that extra must be present there.
 */
public class VerificationActivity extends AppCompatActivity {

    /**
     * Account id from the AccountId extra, set only in the bank flow and sent with both the verify
     * and the resend requests.
     */
    String accountNumber;
    private Toolbar toolbar;
    /**
     * The six one-character boxes in entry order; the watchers move focus forward on input and
     * back on deletion, so this order is the order of the code.
     */
    private EditText inputValueOne,inputValueTwo,inputValueThree,inputValueFour,inputValueFifth,inputValueSix;
    private TextView resendCode,otp_desc;
    /**
     * The last single character seen in each box, kept by the text watchers; each is null until
     * its box first changes, which TextUtils.isEmpty treats as empty just like "". otpCode holds
     * their concatenation at submit.
     */
    private String valueOne,valueTwo,valueThree,valueFour,valueFive,valueSix,otpCode;
    private Button submit,cancel;

    /**
     * One progress dialog shared by both submit paths.
     */
    ProgressDialog dialog;
    /**
     * FirstTime extra; "0" starts the countdown when the bank flow opens.
     */
    String firstTime;
    /**
     * Holds only the most recently started countdown; each startTimer call replaces the reference,
     * and stopTimer cancels whichever timer this field holds.
     */
    CountDownTimer timer;
    /**
     * Subscription to the bank verify request, held so that onDestroy can dispose it.
     */
    private DisposableObserver<JsonObject> verifyObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        inputValueOne = (EditText) findViewById(R.id.inputValueOne);
        inputValueTwo = (EditText) findViewById(R.id.inputValueTwo);
        inputValueThree = (EditText) findViewById(R.id.inputValueThree);
        inputValueFour = (EditText) findViewById(R.id.inputValueFour);
        inputValueFifth = (EditText) findViewById(R.id.inputValueFifth);
        inputValueSix = (EditText) findViewById(R.id.inputValueSix);
        otp_desc = (TextView) findViewById(R.id.otp_desc);
        cancel = (Button) findViewById(R.id.cancelLinked);
        submit = (Button) findViewById(R.id.submit);
        resendCode = (TextView) findViewById(R.id.resendCode);
        // Not cancelable, so the user cannot dismiss it while a request runs; the request
        // callbacks dismiss it.
        dialog=new ProgressDialog(this);

        dialog.setCancelable(false);
        dialog.setMessage("Please Wait");


        // The submit handler wired here reads newDevice only when clicked, so it does not matter
        // that newDevice is assigned further down.
        init();

        String otp_txt="";
            try {
                // substring(6,10) takes characters 6 to 9, so "9812345678" gives "5678"; a null
                // number or one shorter than ten characters throws, and the catch falls back to
                // the message without digits.
                otp_txt="The 6-digit OTP has been sent via SMS to your mobile number ending with "+ UserCore.mobileNumber.substring(6,10) +" for verification.";
            }catch (Exception e) {
                DebugMode.log(TAG, e.getMessage());
                otp_txt="The 6-digit OTP has been sent via SMS to your mobile number for verification.";

            }

        otp_desc.setText(otp_txt);



        try {
            // getStringExtra returns null when the extra is missing, hence the null check that
            // follows.
            newDevice = getIntent().getStringExtra("NEWDEVICE");
        } catch (Exception e) {
            newDevice = "";

        }
        if (newDevice == null) {
            newDevice = "";
        }

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar arrow and the cancel button both go through onBackPressed, so both also
        // cancel the countdown.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        cancel.setOnClickListener(view -> {
            onBackPressed();
        });

        // Focus listeners fire on each redirected requestFocus, so focus keeps stepping back while
        // the box before the focused one is empty.
        checkFocus();

        // Only the exact string NEWDEVICE selects device activation; a missing or different value
        // leads to bank verification.
        if (newDevice.equals("NEWDEVICE"))
        {
            newDeviceVerification();

        }
        else
            {
            bankVerification();
        }



    }

    //    verify Phone Number
    public String TAG = "VerificationActivity";
    /**
     * Sends a code to UserCore.newUser as soon as the screen opens. The resend link reuses the
     * same call, and the countdown starts only after a successful response.
     */
    public void  newDeviceVerification()
    {
        getSupportActionBar().setTitle("OTP Verification");
        resendCode.setOnClickListener(handleResendCodeLogin);
        resendActivationCode(UserCore.newUser);
    }
    /****************************************************************
     verify Bank Account
     ***************************************************************/
    public void bankVerification()
    {
        // When FirstTime is "0", the resend link is locked for sixty seconds. Otherwise timer is
        // still null at this point, so stopTimer does nothing and resend can be used at once.
        accountNumber = getIntent().getStringExtra("AccountId");
        firstTime = getIntent().getStringExtra("FirstTime");
        DebugMode.log(TAG, "onCreate:  acc :"+accountNumber);
        resendCode.setOnClickListener(handleResendCode);

        if (firstTime.equals("0"))
        {
            startTimer();
        }
        else
        {
            stopTimer();
        }

        getSupportActionBar().setTitle("Account Verification");
    }

    /**
     * Cancelling the countdown stops its tick and finish callbacks from updating the resend view
     * after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (verifyObserver != null) {
            verifyObserver.dispose();
        }
    }

    /**
     * The default back handling finishes the screen; the countdown is cancelled afterwards so it
     * does not keep ticking.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopTimer();

    }

    public void stopTimer()
    {
        if (timer!=null)
        {
            timer.cancel();
        }
    }


    /**
     * True while the countdown is ticking and false once it finishes; only the timer callbacks set
     * it.
     */
    public boolean resendCodeActive=false;
    public void startTimer()
    {
        // Counts down sixty seconds and ticks each second. A tick with 45,300 ms left shows the
        // resend text followed by (45), in grey with the link disabled. onFinish restores the
        // primary colour, the plain text and the click.
        timer = new CountDownTimer(60000, 1000){
            public void onTick(long millisUntilFinished){
                String text = getResources().getString(R.string.resendotp)+"("+(millisUntilFinished/1000)+")";

                resendCode.setText(text);
                resendCode.setTextColor(getResources().getColor(R.color.grey));
                resendCode.setEnabled(false);
                resendCodeActive=true;
            }

            public void onFinish(){
                resendCode.setEnabled(true);
                resendCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                resendCode.setText(getResources().getString(R.string.resendotp));
                resendCodeActive=false;
            }
        }.start();
    }
    /**
     * Bank-flow resend locks the link first and then posts the account id with requestFromFlag 0;
     * resendOTP relies on this startTimer call having set timer.
     */
    private View.OnClickListener handleResendCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            JsonObject resendReq = new JsonObject();
            resendReq.addProperty("accountID", accountNumber);
            resendReq.addProperty("requestFromFlag", 0);

            resendOTP(resendReq);
        }

    };
    /**
     * New-device resend does not start the countdown itself; resendActivationCode starts it only
     * when the response succeeds.
     */
    private View.OnClickListener handleResendCodeLogin = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            resendActivationCode(UserCore.newUser);

        }

    };
    private void resendActivationCode(String username) {
        UserRepo.resendActivationCodenew(getApplicationContext(), username)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        // The countdown starts only on success, so after a failed request the link
                        // stays usable.
                        startTimer();

                        res.get("message").getAsString();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ExceptionHandler reports the user's choice. RETRY repeats the request
                        // for the same user, CANCEL does nothing, and any other choice shows the
                        // error text in an alert.
                        ExceptionHandler.handleException(VerificationActivity.this, e, i -> {
                            if (i == ExceptionHandler.RETRY) {
                                resendActivationCode(username);
                            } else if (i != ExceptionHandler.CANCEL) {
                                new AlertDialog.Builder(VerificationActivity.this)
                                        .setTitle("Sorry!")
                                        .setMessage(e.getMessage())
                                        .setPositiveButton("Ok", (di, i1) -> {
                                            // Pressing Ok closes the screen only when the error
                                            // message starts with Daily; other errors keep the
                                            // screen open for another try.
                                            if (e.getMessage() != null && e.getMessage().startsWith("Daily")) {
                                                onBackPressed();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    private void init()
    {
        // Each watcher stores its box's text only when the box holds exactly one character, and
        // stores "" when the box is empty; any other length leaves the stored value unchanged.
        // Filling a box moves focus to the next one.
        inputValueOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(inputValueOne.getText().toString().length()==1)     //size as per your requirement
                {
                    inputValueTwo.requestFocus();
                    valueOne = inputValueOne.getText().toString();
                }
                else if(inputValueOne.getText().toString().length()==0)
                {
                    // The first box has no previous box, so emptying it only clears valueOne and
                    // focus stays put.
                    valueOne = "";
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputValueTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(inputValueTwo.getText().toString().length()==1)     //size as per your requirement
                {
                    inputValueThree.requestFocus();
                    valueTwo = inputValueTwo.getText().toString();
                }
                else if(inputValueTwo.getText().toString().length()==0)
                {
                    // Deleting the digit moves focus back to the previous box; boxes three, four
                    // and five do the same.
                    inputValueOne.requestFocus();
                    valueTwo = "";
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputValueThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(inputValueThree.getText().toString().length()==1)     //size as per your requirement
                {
                    inputValueFour.requestFocus();
                    valueThree = inputValueThree.getText().toString();
                }
                else if(inputValueThree.getText().toString().length()==0)
                {
                    inputValueTwo.requestFocus();
                    valueThree = "";
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputValueFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(inputValueFour.getText().toString().length()==1)     //size as per your requirement
                {
                    inputValueFifth.requestFocus();
                    valueFour = inputValueFour.getText().toString();
                }
                else if(inputValueFour.getText().toString().length()==0)
                {
                    inputValueThree.requestFocus();
                    valueFour = "";
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputValueFifth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(inputValueFifth.getText().toString().length()==1)     //size as per your requirement
                {
                    inputValueSix.requestFocus();
                    valueFive = inputValueFifth.getText().toString();
                }
                else if(inputValueFifth.getText().toString().length()==0)
                {
                    inputValueFour.requestFocus();
                    valueFive = "";
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputValueSix.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               // The last box has no next box. Emptying it sends focus to the fifth box, and
               // unlike the other boxes its text is stored whatever its length.
               if(inputValueSix.getText().toString().length()==0)
                {
                    inputValueFifth.requestFocus();
                }


                valueSix = inputValueSix.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The submit listener is attached once here, after all six watchers.
        callAPI();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Assigned from the NEWDEVICE extra in onCreate; starting as an empty string keeps equals from
     * failing on null before that.
     */
    String newDevice="";
    private void callAPI()
    {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Boxes are checked in order, and only the first empty one gets the error and
                // focus, so each click reports a single box.
                if (TextUtils.isEmpty(valueOne)) {
                    inputValueOne.setError("Please enter code!");
                    inputValueOne.requestFocus();
                }
                else if(TextUtils.isEmpty(valueTwo)) {
                    inputValueTwo.setError("Please enter code!");
                    inputValueTwo.requestFocus();
                }
                else if(TextUtils.isEmpty(valueThree)) {
                    inputValueThree.setError("Please enter code!");
                    inputValueThree.requestFocus();
                }
                else if(TextUtils.isEmpty(valueFour)) {
                    inputValueFour.setError("Please enter code!");
                    inputValueFour.requestFocus();
                }
                else if(TextUtils.isEmpty(valueFive)) {
                    inputValueFifth.setError("Please enter code!");
                    inputValueFifth.requestFocus();
                }
                else if(TextUtils.isEmpty(valueSix)) {
                    inputValueSix.setError("Please enter code!");
                    inputValueSix.requestFocus();
                }
                else {
                    // Stays disabled until a request callback enables it again, so a second tap
                    // cannot resend the same code in the meantime.
                    submit.setEnabled(false);

                    /********
                    Adding the OTP in same variable
                     ***********/
                    otpCode = valueOne.concat(valueTwo).concat(valueThree).concat(valueFour).concat(valueFive).concat(valueSix);
                    // Digits are joined in box order, so boxes holding 1, 2, 3, 4, 5, 6 give
                    // "123456".
                    DebugMode.log(TAG, "onClick: ");

                    JsonObject linkreq = new JsonObject();
                    // requestFromFlag is 0 in both requests. The code key is otPcode for device
                    // activation and otpCode for bank verification, and each spelling is sent
                    // exactly as written.
                    linkreq.addProperty("requestFromFlag", 0);

                    if (newDevice.equals("NEWDEVICE"))
                    {
                        String uniqueId = "";
                        // A stored id is reused. Otherwise a random UUID is sent, or 999 if
                        // generating one throws; this code does not save the generated UUID to
                        // UserPref.
                        if(!UserPref.getUniqueId(getApplicationContext()).isEmpty()) {
                            uniqueId=UserPref.getUniqueId(getApplicationContext());
                        }
                        else {
                            try {
                                uniqueId = UUID.randomUUID().toString();
                            } catch (Exception e) {
                                uniqueId = "";
                            }

                            if(uniqueId == null || uniqueId.isEmpty()) {
                                uniqueId = "999";
                            }
                        }

                        linkreq.addProperty("uniqueId",uniqueId);
                        linkreq.addProperty("encrpytCusId",UserCore.customerId);
                        linkreq.addProperty("otPcode",otpCode);
                        linkreq.addProperty("mpinNumber","");

                        dialog.show();
                        newDeviceActive(linkreq);
                    }
                    else
                    {

                        linkreq.addProperty("otpCode",otpCode);
                        linkreq.addProperty("accountID",accountNumber);

                        dialog.show();
                        verifiedBtn(linkreq);
                    }




                }
            }
        });
    }



    /**
     * Looks up the NPSLinkAccountVerify call on the transaction repo by name through Reflect. The
     * result is cast to a raw Observable, so the JsonObject element type is assumed rather than
     * checked at compile time.
     */
    public void verifiedBtn(JsonObject linkreq) {

        ((Observable) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "NPSLinkAccountVerify", this, linkreq))
                .subscribe(verifyObserver = new DisposableObserver<JsonObject>() {
                               @Override
                               public void onNext(JsonObject jsonElements) {
                                   DebugMode.log("Inside", "onNext: " + jsonElements);
                                   submit.setEnabled(true);
                                   dialog.dismiss();

                                   // When success is true, the countdown is cancelled and the
                                   // linked-account screen opens while this screen finishes. When
                                   // it is false, the server's message is shown and the user stays
                                   // here to try again.
                                   if ((jsonElements.get("success").getAsBoolean())) {
                                      stopTimer();
                                       Toast.makeText(VerificationActivity.this, "Account Linked Successful", Toast.LENGTH_SHORT).show();
                                       Intent intent = new Intent(VerificationActivity.this, LinkAccountActivity.class);
                                       intent.putExtra(Intent.EXTRA_TITLE, VerificationActivity.this.getApplicationContext().getResources().getString(R.string.link_account));
                                       intent.putExtra("INTENT_GATEWAY_API", "NPSLinkAccountLists");
                                       intent.putExtra("INTENT_BANK_TYPE", "mBank");
                                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                       // CLEAR_TOP closes the activities above LinkAccountActivity
                                       // if it is already in the task, so the user does not return
                                       // to an older verification screen.
                                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                       startActivity(intent);
                                       finish();

                                   } else {
                                       QuickUI.showDialog(VerificationActivity.this, jsonElements.get("message").getAsString());
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // The button and dialog are restored so the user can correct
                                   // the code and submit again; the countdown keeps running.
                                   e.printStackTrace();
                                   dialog.dismiss();
                                   submit.setEnabled(true);
                                   Toast.makeText(VerificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                   DebugMode.log("Check", "onError: " + e.toString());
                               }

                               @Override
                               public void onComplete() {
                                   // Restores the same state as onNext; dismissing a dialog that
                                   // is already dismissed has no effect.
                                   dialog.dismiss();
                                   submit.setEnabled(true);
                               }
                           }
                );
    }


    /*****
     New Device Flow Activation
     *****/
    public void newDeviceActive(JsonObject json)
    {
        // On success, records the unique id in UserCore and opens LandingActivity, passing a
        // target from any pending deep or shortcut link.
        UserRepo.NewDeviceActivation(getApplicationContext(),json)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {

                        submit.setEnabled(true);
                        dialog.dismiss();

                        // UserCore.uniqueId is taken from UserPref, not from the id sent in the
                        // request, so it is empty when no id was stored before.
                        if(!UserPref.getUniqueId(getApplicationContext()).isEmpty())
                        {
                            UserCore.uniqueId=UserPref.getUniqueId(getApplicationContext());
                        }
                        else {
                            UserCore.uniqueId = "";
                        }
                        Intent in = new Intent(VerificationActivity.this, LandingActivity.class);

                        // A deep link takes priority over the shortcut link, because the shortcut
                        // is checked only when deepLink is null. Neither adds CLASSNAME unless its
                        // text contains p.wallet.example/.
                        if (StarterActivity.deepLink != null) {
                            if (StarterActivity.deepLink.toString().toLowerCase().contains("p.wallet.example/")) {
                                try {
                                    // The lowercased text after the first marker, up to any second
                                    // one, becomes CLASSNAME; a link that ends at the marker
                                    // splits into one element, so index 1 throws and only a log
                                    // entry is written.
                                    String lastWord = StarterActivity.deepLink.toString().toLowerCase().split("p.wallet.example/")[1];
                                    DebugMode.log(TAG, "startNextActivity: " + lastWord);
                                    in.putExtra("CLASSNAME", lastWord);

                                } catch (Exception e) {
                                    DebugMode.log(TAG, "startNextActivity: " + e.getMessage());
                                }
                            }
                        }else {
                            if (StarterActivity.shortCutLink != null && StarterActivity.shortCutLink.toString().toLowerCase().contains("p.wallet.example/")) {
                                try {
                                    String lastWord = StarterActivity.shortCutLink.toString().toLowerCase().split("p.wallet.example/")[1];
                                    DebugMode.log(TAG, "startNextActivity: " + lastWord);
                                    in.putExtra("CLASSNAME", lastWord);
                                } catch (Exception e) {
                                    DebugMode.log(TAG, "startNextActivity: " + e.getMessage());
                                }
                            }
                        }
                        startActivity(in);
                        // Finishes this activity and those below it in the task that share its
                        // affinity, so back does not return to the login steps.
                        finishAffinity();


                    }

                    @Override
                    public void onError(Throwable e) {

                        submit.setEnabled(true);
                        dialog.dismiss();

                        // RETRY resends the same json, with the same code and id, without showing
                        // the progress dialog again; any choice other than CANCEL shows the error
                        // message.
                        ExceptionHandler.handleException(VerificationActivity.this, e, i -> {
                            if (i == ExceptionHandler.RETRY) {
                                newDeviceActive(json);
                            } else if (i != ExceptionHandler.CANCEL) {
                                showLoginFailedDialog(e.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        submit.setEnabled(true);
                        // The dismissal is delayed by two seconds; on success, onNext has already
                        // dismissed the dialog and started the next screen.
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            dialog.dismiss();
                        }, 2000);

                    }
                });
    }


    private void showLoginFailedDialog(String message) {
        QuickUI.showDialog(this, message);
    }


    /***
     focus goes back to the previous box while that box is still empty
     ***/
    public void checkFocus()
    {
        // The listeners act only when a box gains focus (b is true), so leaving a box never
        // redirects focus. The first box has no listener, so it can always take focus.
        inputValueTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                if (b)
                {
                    if(inputValueOne.getText().toString().length()==0)     //size as per your requirement
                    {
                        inputValueOne.requestFocus();
                    }
                }

            }
        });
        inputValueThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                if (b)
                {
                    if(inputValueTwo.getText().toString().length()==0)     //size as per your requirement
                    {
                        inputValueTwo.requestFocus();
                    }
                }

            }
        });
        inputValueFour.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                if (b)
                {
                    if(inputValueThree.getText().toString().length()==0)     //size as per your requirement
                    {
                        inputValueThree.requestFocus();
                    }
                }

            }
        });
        inputValueFifth.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                if (b)
                {
                    if(inputValueFour.getText().toString().length()==0)     //size as per your requirement
                    {
                        inputValueFour.requestFocus();
                    }
                }

            }
        });
        inputValueSix.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                if (b)
                {
                    if(inputValueFifth.getText().toString().length()==0)     //size as per your requirement
                    {
                        inputValueFifth.requestFocus();
                    }
                }

            }
        });
    }

    /**
     * A successful resend result is only logged. On error the countdown is cancelled, the resend
     * link is enabled again and the message is shown.
     */
    public void resendOTP(JsonObject linkreq) {

        ((Observable) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "NPSLinkAccountResendOTP", this, linkreq))
                .subscribe(new DisposableObserver<JsonObject>() {
                               @Override
                               public void onNext(JsonObject jsonElements) {
                                   DebugMode.log("Inside", "onNext: " + jsonElements);



                               }

                               @Override
                               public void onError(Throwable e) {
                                   e.printStackTrace();
                                   DebugMode.log("Check", "onError: " + e.toString());
                                   // stopTimer only cancels future ticks, so onFinish is called
                                   // directly to restore the link at once. timer is non-null here
                                   // because handleResendCode starts it before calling this
                                   // method.
                                   stopTimer();
                                   timer.onFinish();
                                   Toast.makeText(VerificationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                               }

                               @Override
                               public void onComplete() {

                               }
                           }
                );
    }



}

/*
 * Collects a bank account number for a bank picked on an earlier screen, sends a request to link
 * it, and opens VerificationActivity with the account ID that comes back. onCreate reads the
 * picked bank's name, logo and code, plus the full bank lists, from the launching intent. It fills
 * the name, date of birth and mobile fields from UserCore and asks for the SMS receive permission.
 * Tapping the bank name opens SearchActivity with those lists, and its result replaces the shown
 * name, logo and bankCode. The Next button checks the number, then builds the JSON body that
 * registerLinkAccount sends through the transaction repository.
 */
package com.eltelor.common.activities.linkAccount;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.NPSBank;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class BankDetailsActivity extends AppCompatActivity {

    public String TAG = "BANKDetailsActivity";

    private ImageView imageView;
    private TextInputEditText bankName;
    private TextInputEditText account_number;
    private TextInputLayout bank_account_layout;
    private EditText name;
    private EditText mobileNumber;
    private EditText dob;
    private AnimButton next;
    private Toolbar toolbar;


    String bankname;
    String banklogo;
    /**
     * bankCode starts as the intent's BANKCODE extra and is overwritten in onActivityResult, so
     * the request always carries the bank chosen last.
     */
    String bankCode;

    /**
     * These three parallel arrays are kept only to be handed back to SearchActivity when the user
     * changes bank; each is null if the launching intent lacked that extra.
     */
    private String[] intentedData;
    private String[] intentedImage;
    private String[] intentedCode;

    private String[] bankNameList = {"NIC Asia bank", "Nabil bank", "Prabhu bank"};
    private List<String> bankNameList2 = new ArrayList<>();

    private List<NPSBank> linkedBankLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        intentedData = new String[0];
        intentedImage = new String[0];

        // get data from the select bank activity from where i selected the bank.
        intentedData = getIntent().getStringArrayExtra("SearchBanks");
        intentedImage = getIntent().getStringArrayExtra("SearchImage");
        intentedCode = getIntent().getStringArrayExtra("SearchCode");
        // get specific data that is selected.
        bankname = getIntent().getStringExtra("BANKNAME");
        banklogo = getIntent().getStringExtra("BANKLOGO");
        bankCode = getIntent().getStringExtra("BANKCODE");

        DebugMode.log(TAG, "onCreate: " + UserCore.fullName + "  " + UserCore.nepDob);

        //initialzer
        imageView = findViewById(R.id.imageView);
        bankName = findViewById(R.id.bankName);
        account_number = findViewById(R.id.account_number);
        bank_account_layout = findViewById(R.id.bank_account_layout);
        name = findViewById(R.id.name);
        mobileNumber = findViewById(R.id.mobileNumber);
        dob = findViewById(R.id.dob);
        next = findViewById(R.id.next);
        toolbar = findViewById(R.id.toolbar);

        //set value
        name.setText(UserCore.fullName);
        dob.setText(UserCore.nepDob);
        mobileNumber.setText(UserCore.mobileNumber);
        requestsmspermission();


        // set the bank name and logo.
        bankName.setText(bankname);
        Glide.with(this).load(banklogo).into(imageView);


        // link the account bank.
        next.setOnClickListener(v -> {

            // Only the length is checked: "1234567" (7 characters) shows the error, while
            // "12345678" passes, and nothing here checks which characters were typed.
            if (account_number.getText().toString().length() < 8) {
                bank_account_layout.setError("Account Number Invalid");
            } else {
                // An empty error text hides the message left by an earlier failed attempt.
                bank_account_layout.setError("");
                // call the api to register the linked account
                JsonObject object = new JsonObject();
                object.addProperty("accountNumber", account_number.getText().toString());
                object.addProperty("bankCode", bankCode);
                object.addProperty("requestFromFlag", 0);
                registerLinkAccount(object);
            }



        });


        setSupportActionBar(toolbar);
        // The title comes from the launching intent's EXTRA_TITLE; the action bar exists at this
        // point because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        init();


    }


    private void requestsmspermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    1);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // If the bank Name is press call the SearchActivity and show the Search thing.
    private void callSearchActivity() {
        Intent searchActIntent = new Intent(BankDetailsActivity.this, SearchActivity.class);
        // REORDER_TO_FRONT brings an existing SearchActivity in this task to the front instead of
        // stacking a new copy.
        searchActIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        searchActIntent.putExtra(Intent.EXTRA_TITLE, "Choose Bank");
        searchActIntent.putExtra("search_location", intentedData);
        searchActIntent.putExtra("search_images", intentedImage);
        searchActIntent.putExtra("search_codes", intentedCode);
        searchActIntent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Bank Name");
        // Request code 100 is the value onActivityResult matches to tell this result apart.
        startActivityForResult(searchActIntent, 100);
    }

    private void init() {
        bankName.setOnClickListener(v -> {

            callSearchActivity();

        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // The result code is never checked; only a result with no data intent is ignored, so
            // the shown bank stays unchanged.
            if (data == null) {
                return;
            }

            // SearchActivity returns the bank name in EXTRA_RETURN_RESULT, the logo URL in
            // EXTRA_REFERRER and the bank code in EXTRA_SPLIT_NAME, with these standard keys used
            // as plain carriers.
            String returnResult = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String referrerResult = data.getStringExtra(Intent.EXTRA_REFERRER);

            bankName.setText(returnResult);
            Glide.with(this).load(referrerResult).into(imageView);

            DebugMode.log(TAG, "onActivityResult: " + data.getStringExtra(Intent.EXTRA_SPLIT_NAME));
            this.bankCode = data.getStringExtra(Intent.EXTRA_SPLIT_NAME);


        }
    }

    /**
     * register the bank account to link and open the verification screen on success.
     */
    public void registerLinkAccount(JsonObject req) {

        // The button stays busy until the response arrives; both onNext and onError reset it, so a
        // reply of any kind re-enables it.
        next.setBusy(true);

        // The repository method named "RegisterLinkAccount" is looked up by name on the
        // transaction repository and called with this activity and the request; the returned value
        // is cast to an Observable of JsonObject without a check.
        final Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "RegisterLinkAccount", this, req);

        observable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                next.setBusy(false);
                DebugMode.log("Inside", "onNext: " + jsonObject);
                String accountId = "";

                // The reply is read as {"success": bool, "data": {"accountID": ...}}; when success
                // is false the screen stays as it is, with no message.
                if (jsonObject.get("success").getAsBoolean()) {
                    JsonObject data = jsonObject.get("data").getAsJsonObject();

                    accountId = data.get("accountID").getAsString();

                    // The account ID from the reply is passed on as the AccountId extra, together
                    // with the fixed FirstTime and NEWDEVICE values below.
                    Intent intent = new Intent(BankDetailsActivity.this, VerificationActivity.class);
                    intent.putExtra("AccountId", accountId);
                    intent.putExtra("FirstTime", "0");
                    intent.putExtra("NEWDEVICE", "");

                    startActivity(intent);

                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                next.setBusy(false);


                // Any failure from the request is shown to the user as a dialog with the
                // exception's message, after the busy state is cleared.
                QuickUI.showDialog(BankDetailsActivity.this, e.getMessage());

                DebugMode.log("Check", "onError: " + e.toString());

            }

            @Override
            public void onComplete() {

            }
        });
    }

}

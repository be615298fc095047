/*
 * Lets the user pick a money recipient, either by typing a mobile number or email, by choosing a
 * phone contact, or by scanning a QR code, and then opens SendMoneyDetail with that recipient's
 * details. Typed input is checked locally and then looked up through MiscRepo.SearchContacts. A
 * scanned code is checked through MiscRepo.CheckQrCode after the scanner returns its result in
 * onActivityResult. If camera permission is missing, the scanner launch waits for a permission
 * grant and then retries. At creation the screen also loads the compliance setup, takes the entry
 * for transaction type "FTS", and shows its per-transaction, per-day and per-month limits.
 */
package com.eltelor.prabhupay.dakshina;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.common.qr.QRScanActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.sendmoney.SendMoneyDetail;
import com.eltelor.products.model.ComplianceModel;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class DashainDakshineActivity extends UIFragmentActivity implements ContactFetchInput.ContactInterface {
    /**
     * Intent extra key under which the launching screen passes one of the two tunnel values below.
     * The same value is forwarded to QRScanActivity.
     */
    public static final String QR_TUNNEL = "QR_TUNNEL";
    private AnimButton proceedSendMoney;

    public static final String QR_TUNNEL_DASH = "QR_TUNNEL_DASH";
    public static final String QR_TUNNEL_SEND = "QR_TUNNEL_SEND";

    /**
     * Holds the tunnel value read in onCreate. It decides whether the scanner opens immediately
     * and is passed on with every scanner launch.
     */
    private String qrTunnel;

    private final View.OnClickListener handleQRscanner = view -> startQRscanner();
    private TextInputEditText contactFetchWithIndicator;
    private TextInputLayout contactFetchSendmoneyHolder;
    private Button scanQR;
    private TextView complianceView;
    /**
     * Replaced wholesale by the Gson parse of each compliance response, so its initial empty list
     * is only a placeholder until the first response arrives.
     */
    private ArrayList<ComplianceModel> complianceModelArrayList = new ArrayList<>();
    /**
     * Kept as a field and never cleared, so each call to setComplianceView appends to the text
     * built by any earlier call.
     */
    private final StringBuilder complianceBuilder = new StringBuilder();


    /**
     * Validates the typed value in order: empty, then equal to the user's own
     * UserCore.mobileNumber, then format. Only input that passes all three reaches the server
     * search.
     */
    private final View.OnClickListener handleDetailView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (contactFetchWithIndicator.getText().toString().isEmpty()) {
                contactFetchSendmoneyHolder.setError("Please enter mobile number or email");
            } else if (contactFetchWithIndicator.getText().toString().equals(UserCore.mobileNumber)) {
                contactFetchSendmoneyHolder.setError(getApplicationContext().getResources().getString(R.string.you_cant_send_money_to_yourself));
            } else {
                proceedSendMoney.setBusy(true);
                String toSend = contactFetchWithIndicator.getText().toString();
                // Anything that is a valid email or longer than six characters is accepted. For
                // example, "98123" (5 chars, not an email) shows the error, while "9812345" (7
                // chars) goes to the search.
                if (Validators.isValidEmail(toSend) || toSend.length() > 6) {
                    searchContactAndProceed();
                } else {
                    proceedSendMoney.setBusy(false);
                    contactFetchSendmoneyHolder.setError(getApplicationContext().getResources().getString(R.string.please_enter_valid_phone_number_or_email));
                }
            }
        }
    };

    /**
     * Sends the current field text as "searchValue" and opens the detail screen for the first user
     * in the response's "data" array. Any further matches are ignored.
     */
    private void searchContactAndProceed() {
        JsonObject requestData = new JsonObject();
        requestData.addProperty("searchValue", contactFetchWithIndicator.getText().toString());
        MiscRepo.SearchContacts(this, requestData).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {

                // Expects "data" to be a JSON array. If it is missing or not an array, this throws
                // inside onNext.
                JsonArray userArray = response.get("data").getAsJsonArray();
                if (userArray.size() > 0) {
                    JsonObject userObject = userArray.get(0).getAsJsonObject();

                    // Missing fields fall back to "---", and a missing amount to "0.0", so
                    // SendMoneyDetail always receives all four keys.
                    String id = JsonUtils.safeString(userObject.get("customerId"), "---");

                    String name = JsonUtils.safeString(userObject.get("fullName"), "---");
                    String phone = JsonUtils.safeString(userObject.get("mobileNumber"), "---");
                    String amount = JsonUtils.safeString(userObject.get("amount"), "0.0");

                    Intent detailIntent = new Intent(DashainDakshineActivity.this, SendMoneyDetail.class);
                    Bundle bundles = new Bundle();
                    bundles.putString("customerId", id);
                    bundles.putString("fullName", name);
                    bundles.putString("mobileNumber", phone);
                    bundles.putString("amount", amount);
                    // Only this path sets the flag, and only on the Digital Dakshina screen
                    // itself (SendMoneyActivity reuses this screen); recipients from a QR scan
                    // reach SendMoneyDetail without it.
                    bundles.putBoolean("isFromDashainDakshina", DashainDakshineActivity.this.getClass() == DashainDakshineActivity.class);
                    detailIntent.putExtras(bundles);
                    proceedSendMoney.setBusy(false);
                    startActivity(detailIntent);
                } else {
                    proceedSendMoney.setBusy(true);
                    QuickUI.errDialog(DashainDakshineActivity.this, "Sorry no user found");
                }
            }

            @Override
            public void onError(Throwable e) {
                proceedSendMoney.setBusy(false);
                // RETRY repeats the whole search with the field's current text. CANCEL closes
                // silently, and any other choice shows the error message in a dialog.
                ExceptionHandler.handleException(DashainDakshineActivity.this, e, choice -> {
                    if (choice == ExceptionHandler.RETRY) {
                        searchContactAndProceed();
                    } else if (choice != ExceptionHandler.CANCEL) {
                        QuickUI.errDialog(DashainDakshineActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {
                proceedSendMoney.setBusy(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes must match those passed to startActivityForResult: 101 for the QR
        // scanner, 1 for the contact picker. The camera permission request uses code 11, which
        // onRequestPermissionsResult handles.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The scanner's "result" string is the raw QR payload, sent unchanged as
                // "qrCodeId" to the server check.
                String result = data.getStringExtra("result");
                checkQrCodeValidity(result);
            } else {
                Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }


    /**
     * Disables scanning and shows a busy "Processing" button while the server resolves the QR
     * payload. Both onNext and onError restore the button text and re-enable scanning, so
     * onComplete has nothing to undo.
     */
    private void checkQrCodeValidity(String qrdata) {
        proceedSendMoney.setBusy(true);
        proceedSendMoney.setText("Processing");
        scanQR.setEnabled(false);
        JsonObject qrobject = new JsonObject();
        qrobject.addProperty("qrCodeId", qrdata);
        MiscRepo.CheckQrCode(this, qrobject).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {

                JsonObject data = response.get("data").getAsJsonObject();
                String name = JsonUtils.safeString(data.get("fullName"), "---");
                String phone = JsonUtils.safeString(data.get("mobileNumber"), "---");
                // For QR recipients the bundle's "customerId" carries the response's "encryptedId"
                // rather than a "customerId" field.
                String id = JsonUtils.safeString(data.get("encryptedId"), "---");
                Intent detailIntent = new Intent(DashainDakshineActivity.this, SendMoneyDetail.class);
                Bundle bundles = new Bundle();
                bundles.putString("customerId", id);
                bundles.putString("fullName", name);
                bundles.putString("mobileNumber", phone);
                // The amount is taken from the nested "merchantInformation" object when present.
                // If that object is absent, getAsJsonObject yields null and the following get
                // throws. A non-object value also throws, so either case falls to "0.0".
                try {
                    JsonObject merchantInformation = data.getAsJsonObject("merchantInformation");
                    bundles.putString("amount", JsonUtils.safeString(merchantInformation.get("amount"), "0.0"));
                } catch (Exception e) {
                    bundles.putString("amount", "0.0");
                }
                detailIntent.putExtras(bundles);
                startActivity(detailIntent);
                proceedSendMoney.setBusy(false);
                proceedSendMoney.setText(getApplicationContext().getResources().getString(R.string.proceed));
                scanQR.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                proceedSendMoney.setBusy(false);
                proceedSendMoney.setText(getApplicationContext().getResources().getString(R.string.proceed));
                scanQR.setEnabled(true);
                ExceptionHandler.handleException(DashainDakshineActivity.this, e, choice -> {
                    if (choice == ExceptionHandler.RETRY) {
                        // Retrying re-submits the same scanned payload, so the user does not need
                        // to scan again.
                        checkQrCodeValidity(qrdata);
                    } else if (choice != ExceptionHandler.CANCEL) {
                        QuickUI.errDialog(DashainDakshineActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches the compliance setup through Reflect.repoGet, which uses the products repo URI and
     * the method name "GetComplainceSetupList". The Observable<JsonObject> cast is unchecked, so a
     * different return type would fail at the cast.
     */
    private void getComplianceSendMoney() {
        Observable<JsonObject> complianceObservable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetComplainceSetupList", getApplicationContext());
        complianceObservable.subscribe(new DisposableObserver<JsonObject>() {

            @Override
            public void onNext(JsonObject jsonObject) {
                ComplianceModel ftsCompliance = new ComplianceModel();
                JsonArray data = jsonObject.get("data").getAsJsonArray();
                Gson gson = new Gson();
                complianceModelArrayList = gson.fromJson(data
                        , new TypeToken<ArrayList<ComplianceModel>>() {
                        }.getType());
                // The loop does not break, so if several entries have type "FTS" the last one
                // wins. If none match, a freshly constructed ComplianceModel is passed on.
                for (ComplianceModel model : complianceModelArrayList) {
                    if (model.transactionType.equals("FTS")) {
                        ftsCompliance = model;
                    }
                }
                setComplianceView(ftsCompliance);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the limits panel is hidden rather than showing an error.
                complianceView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses a non-null remarks value as the signal that a real entry was found. Remarks itself is
     * never displayed. With perTxn 5000, perDay 25000 and perMonth 100000, the text reads "Per
     * transaction limit : Rs.5000", a blank line, "Per day limit : Rs.25000", a blank line, and
     * "Per month limit : Rs.100000".
     */
    private void setComplianceView(ComplianceModel complianceModel) {
        if (complianceModel.remarks != null) {
            complianceBuilder.append("Per transaction limit")
                    .append(" : Rs.")
                    .append(complianceModel.perTxn)
                    .append("\n\n")
                    .append("Per day limit")
                    .append(" : Rs.")
                    .append(complianceModel.perDay)
                    .append("\n\n")
                    .append("Per month limit")
                    .append(" : Rs.")
                    .append(complianceModel.perMonth)
                    .append("");
            complianceView.setText(complianceBuilder);

        } else {
            complianceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashain_dakshine);
        contactFetchWithIndicator = findViewById(R.id.contactFetchSendMoney);
        contactFetchSendmoneyHolder = findViewById(R.id.contactFetchSendMoneyHolder);
        // Installs the empty-field watcher before any listener is attached, so errors show as soon
        // as the user edits the field.
        setupErrorFields(contactFetchSendmoneyHolder, contactFetchWithIndicator);
        scanQR = findViewById(R.id.scanQR);
        proceedSendMoney = findViewById(R.id.proceedSendmoney);
        complianceView = findViewById(R.id.complianceView);
        setupToolbar();
        getSupportActionBar().setTitle("Digital Dakshina");
        // The value read here decides the opening behaviour: QR_TUNNEL_DASH opens the scanner
        // straight away, while QR_TUNNEL_SEND just shows the manual entry form.
        qrTunnel = getIntent().getStringExtra(QR_TUNNEL);
        if (qrTunnel.equals(QR_TUNNEL_DASH)) {
            startQRscanner();
        } else if (qrTunnel.equals(QR_TUNNEL_SEND)) {

        }
        // The compliance request runs regardless of the tunnel, in parallel with any scanner
        // launch.
        getComplianceSendMoney();
        scanQR.setOnClickListener(handleQRscanner);
        proceedSendMoney.setOnClickListener(handleDetailView);
    }

    /**
     * The parameters shadow the fields of the same name, but callers pass those same fields. Only
     * afterTextChanged does work: it shows the error whenever the text becomes empty and clears it
     * with an empty string otherwise.
     */
    private void setupErrorFields(TextInputLayout contactFetchSendmoneyHolder, TextInputEditText contactFetchWithIndicator) {
        contactFetchWithIndicator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.isEmpty()) {
                    contactFetchSendmoneyHolder.setError(getApplicationContext().getResources().getString(R.string.please_enter_valid_phone_number_or_email));
                } else {
                    contactFetchSendmoneyHolder.setError("");
                }
            }
        });
    }

    @Override
    public void onContactClick() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Reads the number column from the picked row and writes the normalized number into the input
     * field. The display name is read but not used.
     */
    private void onContactFetch(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Cursor cursor = null;
                try {
                    Uri contactUri = data.getData();
                    // Any failure here (no returned URI, an empty cursor, or a missing column) is
                    // caught and printed, leaving the field unchanged. The finally block still
                    // closes the cursor.
                    cursor = getContentResolver().query(contactUri, null, null, null, null);
                    cursor.moveToFirst();
                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String number = cursor.getString(numberColumnIndex);
                    String name = cursor.getString(nameColumnIndex);
                    // Strips every non-digit, so "+1 234-567 8901" becomes "12345678901" before
                    // the length check.
                    number = number.replaceAll("[\\D]", "");
                    // Drop a leading country prefix from the picked number
                    if (number.length() > 10) {
                        // Only 11- and 13-digit values are rewritten, and other lengths above 10
                        // are left as they are. For example, 13 digits "1234567890123" become
                        // "4567890123". An 11-digit "12345678901" becomes "0" plus "45678901",
                        // which is "045678901".
                        switch (number.length()) {
                            case 11:
                                number = "0" + number.substring(3);
                                break;
                            case 13:
                                number = number.substring(3);
                                break;
                        }
                    }
                    contactFetchWithIndicator.setText(number);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }

    /**
     * Puts the buttons in a busy state, then either asks for the camera permission (request code
     * 11) or launches QRScanActivity with request code 101. Both branches restore the buttons
     * before leaving.
     */
    public void startQRscanner() {
        scanQR.setEnabled(false);
        proceedSendMoney.setBusy(true);
        proceedSendMoney.setText("Processing");
        scanQR.setEnabled(false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            scanQR.setEnabled(true);
            proceedSendMoney.setBusy(false);
            proceedSendMoney.setText(getApplicationContext().getResources().getString(R.string.proceed));
            // The permission request is asynchronous. On a grant, onRequestPermissionsResult calls
            // this method again, and this time it takes the launch branch.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
        } else {
            Intent intent = new Intent(this, QRScanActivity.class);
            intent.putExtra(QR_TUNNEL, qrTunnel);
            proceedSendMoney.setBusy(false);
            proceedSendMoney.setText(getApplicationContext().getResources().getString(R.string.proceed));
            scanQR.setEnabled(true);
            startActivityForResult(intent, 101);
            // Posts a second re-enable of the scan button on the current thread's looper 100 ms
            // after the launch.
            new Handler().postDelayed(() -> scanQR.setEnabled(true), 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startQRscanner();
        }
    }

    private View progressOverlay;


    public void setBusy(boolean busy) {
        if (busy) {
            if (progressOverlay.getVisibility() == View.GONE) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            progressOverlay.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            progressOverlay.setVisibility(View.GONE);
        }
    }
}

/*
 * Collects a credit card issuer, card number, holder name and amount, fetches the service charge,
 * confirms the total in a bottom sheet and submits the payment. When the view is created it loads
 * the issuer list into parallel name and code lists. A tap on the issuer field then opens
 * SearchActivity, and onActivityResult maps the chosen name back to a code. Proceed runs valid()
 * and then getServiceCharge(), whose onComplete opens the sheet only when a charge was stored. The
 * sheet's pay button goes through PaymentWall, and on success creditCardPayment posts a bill
 * payment and opens TransactionFinalActivity with the outcome.
 */
package com.eltelor.prabhupay.creditcard.frags;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.CardAPI;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.creditcard.CreditCardPaymentActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.TextMaskers;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FragmentCreditCardSelector extends CoordinatedFragment {

    /**
     * Request code that routes the SearchActivity result back to the issuer field in
     * onActivityResult.
     */
    private static final int ISSUER_CODE = 100;
    private TextInputEditText cardIssuer;

    private BottomSheetDialog sheetDialog;

    private TextInputEditText cardInput;
    private FormInputView amount;
    private AnimButton proceed;
    private LinearLayout formPopup;
    private TextView myself;
    private TextView others;

    /**
     * Code matched to the picked issuer name in onActivityResult; it stays null until a name
     * matches and is sent as-is to both the charge and payment requests.
     */
    private String cardIssuerCode = null;
    private FormInputView cardHolderName;
    /**
     * Set in getServiceCharge's onNext when the response code is "000" and reset to null
     * otherwise; onComplete reads it to decide whether to open the sheet.
     */
    private String serviceCharge = null;
    private TextInputLayout cardIssuerLayout;
    private TextInputLayout cardInputLayout;

    /**
     * Parallel to cardCodeList: entry i of each list describes the same issuer. Both are appended
     * in the same loop, so their lengths stay equal.
     */
    private ArrayList<String> cardNameList = new ArrayList<>();
    private ArrayList<String> cardCodeList = new ArrayList<>();

    /**
     * Array form of cardNameList, built after each load and handed to SearchActivity.
     */
    private String[] cardNames;

    /**
     * Host activity, used as the bottom sheet's context.
     */
    private CreditCardPaymentActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credit_card_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUiElements must run before getCreditCardsList, because the list response attaches a
        // listener to cardIssuer, which has to be bound by then.
        initUiElements(view);
        // The cast assumes this fragment is only hosted by CreditCardPaymentActivity; any other
        // host throws ClassCastException.
        activity = (CreditCardPaymentActivity) getActivity();
        getCreditCardsList();

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // valid() stops at the first failing field and shows its error; the charge request
                // is only made once every check passes.
                if(valid()) {
                    getServiceCharge();
                }
            }
        });

    }

    private void initUiElements(View view) {

        cardIssuerLayout = view.findViewById(R.id.cardIssuerLayout);
        cardIssuer = view.findViewById(R.id.card_issuer);
        cardInputLayout = view.findViewById(R.id.card_number_layout);
        cardInput = view.findViewById(R.id.card_number);
        // The mask groups digits in fours, so a full 16-digit number is 19 characters long;
        // valid() depends on that length.
        cardInput.addTextChangedListener(TextMaskers.newInstance("#### #### #### ####"));

        amount = view.findViewById(R.id.amount);
        amount.maxLength(7);

        cardHolderName = view.findViewById(R.id.card_name);
        proceed = view.findViewById(R.id.proceed);

        formPopup = view.findViewById(R.id.formPopUp);
        myself = view.findViewById(R.id.myself);
        others = view.findViewById(R.id.others);

        // The myself/others selector is only made visible for KYC-verified users; otherwise it
        // keeps its layout visibility.
        if(UserCore.isKycVerified)
            formPopup.setVisibility(View.VISIBLE);

        myself.setOnClickListener(view1 -> {
            // The replace works on non-overlapping pairs of spaces, so "A  B" becomes "A B", but
            // three spaces become two.
            cardHolderName.setText(UserCore.fullName.replace("  "," "));
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });

        others.setOnClickListener(view12 -> {
            // "Others" clears the name for manual entry and swaps the highlight back.
            cardHolderName.setText("");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });

        // The card-number error clears on any edit.
        setTextWatcher(cardInputLayout, cardInput);

        // While the field holds text other than the "Card Issuer" placeholder, the node reads that
        // text plus a "selected" suffix; otherwise it reads a select prompt plus a dropdown
        // suffix. The class name is cleared in both branches.
        ViewCompat.setAccessibilityDelegate(cardIssuer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info.getText() != null && !info.getText().toString().equals("Card Issuer")) {
                    info.setClassName(null);
                    info.setContentDescription(info.getText() + getResources().getString(R.string.selected_CD));

                } else {
                    info.setClassName(null);
                    info.setContentDescription(getResources().getString(R.string.select_card_issuer_CD) + getResources().getString(R.string.dropdown_CD));
                }
            }
        });

    }

    private void getCreditCardsList() {

        JsonObject object = new JsonObject();
        object.addProperty("customerId", UserCore.customerId);
        // The flag goes as the string "0" here but as the number 0 in the other requests.
        object.addProperty("requestFromFlag", "0");

        CardAPI.GetCreditCardIssuerList(getContext(), object).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                // Expects data.listModel to be an array of objects; a missing name or code is
                // stored as "" so the two lists stay aligned.
                JsonObject data = jsonObject.getAsJsonObject("data");
                JsonArray issuerArray = data.getAsJsonArray("listModel");
                for(JsonElement item : issuerArray) {
                    JsonObject element = item.getAsJsonObject();
                    cardNameList.add(JsonUtils.safeString(element.get("name"), ""));
                    cardCodeList.add(JsonUtils.safeString(element.get("code"), ""));
                }
                cardNames = cardNameList.toArray(new String[cardNameList.size()]);
                // The issuer picker is only wired once the list has arrived; no click listener is
                // attached before then.
                cardIssuer.setOnClickListener(view -> {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(Intent.EXTRA_TITLE, "Select Office");
                    intent.putExtra("search_location", cardNames);
                    intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT,"Credit Card Issuers");
                    // The picked name comes back through onActivityResult under ISSUER_CODE.
                    startActivityForResult(intent, ISSUER_CODE);
                });
            }

            @Override
            public void onError(Throwable e) {
                // ExceptionHandler gets the first chance; a toast with the raw message appears
                // only when it reports NOT_HANDLED.
                ExceptionHandler.handleException(getActivity(), e, actionId -> {
                            if (actionId == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        }
                );
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void getServiceCharge() {

        // The busy state is cleared in onError or onComplete, whichever ends the stream.
        proceed.setBusy(true);
        JsonObject object = new JsonObject();
        object.addProperty("customerId", UserCore.customerId);
        // This is whatever code onActivityResult matched, or null if no issuer name matched.
        object.addProperty("issuerCode", cardIssuerCode);
        // Raw amount text, already checked as a whole number of at least 100 by valid().
        object.addProperty("amount", amount.getText());
        object.addProperty("requestFromFlag", 0);

        CardAPI.GetCreditCardServiceCharge(getContext(), object).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                JsonObject mData = jsonObject.getAsJsonObject("data");
                String code = mData.get("code").getAsString();
                // Only "000" counts as success. Any other code shows a toast and clears
                // serviceCharge, so onComplete skips the sheet.
                if(code.equals("000")) {
                    serviceCharge = mData.get("serviceCharge").getAsString();
                }
                else {
                    Toast.makeText(getContext(), "Error getting service charge", Toast.LENGTH_SHORT).show();
                    serviceCharge = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                // RxJava calls onError instead of onComplete, so the button must be released here
                // as well.
                proceed.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, actionId -> {
                            if (actionId == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            }
                        }
                );
            }

            @Override
            public void onComplete() {
                proceed.setBusy(false);
                // No details to show when the service charge could not be fetched
                if (serviceCharge != null) {
                    showBottomSheetWithDetails(serviceCharge);
                }
            }
        });

    }

    private void showBottomSheetWithDetails(String serviceCharge) {
        // A new dialog is built on each proceed and kept in sheetDialog so creditCardPayment can
        // dismiss it later.
        sheetDialog = new BottomSheetDialog(activity);
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_credit_card_details, null);

        TextView cardIssuerView = sheetView.findViewById(R.id.card_issuer);
        TextView cardNumberView = sheetView.findViewById(R.id.card_number);
        TextView cardHolderView = sheetView.findViewById(R.id.card_holder);
        TextView amountView = sheetView.findViewById(R.id.card_amount);
        TextView serviceChargeView = sheetView.findViewById(R.id.card_sc);
        TextView cardTotal = sheetView.findViewById(R.id.card_total);

        AnimButton pay = sheetView.findViewById(R.id.pay);

        sheetDialog.setContentView(sheetView);
        cardIssuerView.setText(cardIssuer.getText().toString());
        // The sheet shows the masked number with its spaces; the spaces are stripped again before
        // sending.
        cardNumberView.setText(cardInput.getText().toString());
        cardHolderView.setText(cardHolderName.getText().toString());
        amountView.setText(amount.getText());
        serviceChargeView.setText(serviceCharge);
        // Exact decimal sum, e.g. amount "500" and charge "10.50" give "510.50".
        cardTotal.setText(addForTotal(amount.getText(), serviceCharge));

        pay.setOnClickListener(view -> {

            // PaymentWall confirms the amount first; the payment request is made only from its
            // onSuccess.
            new PaymentWall.Builder(getContext())
                    .setAmount(amount.getText().trim())
                    .setDescription("Pay Rs." + amount.getText().trim() + " for credit card?")
                    .build().submit(new PaymentWall.Callback() {
                @Override
                public void onSuccess() {
                    // Values are read back from the sheet's views rather than the form. Whitespace
                    // stripping gives the same result if repeated, so the second pass inside
                    // creditCardPayment changes nothing.
                    creditCardPayment(pay, convertToContinuousString(cardNumberView.getText().toString()),
                            amountView.getText().toString(), serviceChargeView.getText().toString(), cardIssuerView.getText().toString(),
                            cardIssuerCode, cardHolderView.getText().toString());
                }

                @Override
                public void onComplete() {

                }
            });
        });
        sheetDialog.show();
        new KeyboardUtils(getActivity(), sheetView);
    }

    private void creditCardPayment(
            AnimButton pay, String creditCardNumber, String amount, String serviceCharge,
            String cardIssuer, String cardIssuerCode, String cardHolderName) {

        // The busy state is only reset on a failed response; on success the host activity
        // finishes.
        pay.setBusy(true);
        JsonObject object = new JsonObject();
        // The generic bill-payment fields are reused: subscriber carries the card number,
        // policyNumber the issuer name, planId the issuer code and policyName the holder name,
        // under the fixed operatorCode 85.
        object.addProperty("operatorCode", 85);
        object.addProperty("amount", amount);
        object.addProperty("subscriber", convertToContinuousString(creditCardNumber));
        object.addProperty("serviceCharge", serviceCharge);
        object.addProperty("policyNumber", cardIssuer);
        object.addProperty("planId", cardIssuerCode);
        object.addProperty("policyName", cardHolderName);
        object.addProperty("customerId", UserCore.customerId);
        // The stored MPIN from UserCore is sent with the request.
        object.addProperty("mpinNumber", UserCore.pinNumber);
        object.addProperty("requestFromFlag", 0);

        ProductsRepo.BillPayment(getContext(), object).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                JsonObject mData = jsonObject.get("data").getAsJsonObject();

                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                // The top-level success flag and message decide the outcome; data.code is passed
                // along in the bundle in both branches.
                boolean isSuccess = jsonObject.get("success").getAsBoolean();
                String toptranactionmessage = jsonObject.get("message").getAsString();

                String code = mData.get("code").getAsString();

                bundle.putBoolean("INTENT_IS_SUCCESS",isSuccess);
                bundle.putString("INTENT_CODE",code);
                // On success the final screen gets data.message and data.transactionId, the sheet
                // is dismissed, and the host finishes so back does not return to the form.
                if(isSuccess) {
                    String message = mData.get("message").getAsString();
                    String transactionId = mData.get("transactionId").getAsString();
                    intent.putExtra("INTENT_MESSAGE", message);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID",transactionId);
                    intent.putExtra("INTENT_TYPE","television");
                    intent.putExtras(bundle);
                    sheetDialog.dismiss();
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // On failure the top-level message is shown. The button is released and the
                    // form and sheet remain under the result screen for a retry.
                    pay.setBusy(false);
                    bundle.putString("INTENT_MESSAGE",toptranactionmessage);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onError(Throwable e) {

                // The sheet is closed first. When ExceptionHandler reports NOT_HANDLED, the result
                // screen opens as failed and the host finishes; otherwise the form stays open
                // without the sheet.
                sheetDialog.dismiss();
                ExceptionHandler.handleException(getActivity(), e, actionId -> {
                            if (actionId == ExceptionHandler.NOT_HANDLED) {
                                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                                intent.putExtra("INTENT_MESSAGE", e.getMessage());
                                intent.putExtra("INTENT_IS_SUCCESS", false);
                                intent.putExtra("error_type","");
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                );

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Exact decimal addition of two numeric strings, e.g. "500" and "10" give "510". A non-numeric
     * input throws NumberFormatException.
     */
    private String addForTotal(String amount, String serviceCharge) {
        BigDecimal total;
        total = new BigDecimal(amount.trim()).add(new BigDecimal(serviceCharge.trim()));
        return total.toPlainString();
    }

    private boolean valid() {

        // Checks run in order and return at the first failure, so at most one new error is shown
        // per press.
        if(cardIssuer.getText().toString().isEmpty()) {
            cardIssuerLayout.setError("Please select a card issuer");
            return false;
        }
        // 16 digits plus the three spaces inserted by the mask
        if(cardInput.getText().toString().isEmpty() || cardInput.getText().length() < 19) {
            cardInputLayout.setError("Card number must me 16 digits long");
            return false;
        }
        if(!cardHolderName.isValid())
            return false;
        if(!amount.isValid()) {
            return false;
        }
        // Runs only after amount.isValid(); e.g. "99" fails and "100" passes.
        if(!amountCheck(amount.getText())) {
            com.eltelor.utils.ui.Toast.show(getContext(), "Amount must be greater than Rs. 99");
            return false;
        }

        return true;

    }

    /**
     * Removes every whitespace character, e.g. "1234 5678 9012 3456" gives "1234567890123456".
     */
    private String convertToContinuousString(String inputCard) {
        return inputCard.replaceAll("\\s","");
    }

    private boolean amountCheck(String amount) {
        // parseInt throws NumberFormatException on decimals such as "100.5", on empty text and on
        // values outside int range.
        return Integer.parseInt(amount) >= 100;
    }

    @Override
    public String getTitle() {
        return "Credit Card Payment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ISSUER_CODE) {
            // A picker closed without result data leaves the current issuer and code unchanged.
            if(data == null) return;

            String result = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            // Picking an issuer clears any "select a card issuer" error left by valid().
            cardIssuerLayout.setError("");
            cardIssuer.setText(result);

            // The scan has no break, so with duplicate names the last match wins. If nothing
            // matches, the previous code is kept.
            for(int i=0;i<cardNameList.size();i++) {
                if(cardNameList.get(i).equals(result))
                    cardIssuerCode = cardCodeList.get(i);
            }
        }

    }

    /**
     * Clears the layout's error on every text change, so an error set by valid() disappears as
     * soon as the user edits the field.
     */
    public void setTextWatcher(TextInputLayout textInputLayout, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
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


}

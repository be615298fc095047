/*
 * Collects the number to top up for the data pack chosen on the previous page and submits the
 * purchase. It validates the number by length and by operator prefix, confirms the charge through
 * PaymentWall, and then sends a MobileTopUp request through a reflective repository lookup. The
 * result, or an unhandled error, is shown in TransactionFinalActivity. The pack and operator come
 * from the hosting DatapackActivity, and a contact picker can fill the number field.
 */
package com.eltelor.prabhupay.datapack;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.datapack.model.DataPack;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.Toast;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class FragmentDataPackPhone extends Fragment {
    TextView amount;
    AnimButton buy;
    ContactFetchWithIndicator contactFetchInput;
    private String opCode = "";
    private DataPack selectedDataPack;
    private DatapackActivity parentActivity;
    TextInputEditText productType;
    CountDownTimer timer;
    String TAG = "FragmentDataPackPhone";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_datapack_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a DatapackActivity; the cast throws for any other activity.
        parentActivity = (DatapackActivity) getActivity();
        selectedDataPack = new DataPack();

        // This is the activity's own DataPack object, not a copy, so the values shown here are the
        // ones picked on the selection page.
        selectedDataPack = parentActivity.selectedDataPack;

        productType = view.findViewById(R.id.productType);
        buy = view.findViewById(R.id.buy);
        productType.setText("");

        contactFetchInput = view.findViewById(R.id.phone);
           contactFetchInput.utilType(ContactFetchWithIndicator.PhoneTYPE);
           contactFetchInput.selfNumberEnabled(true);
           contactFetchInput.showOperatorName(false);

        amount = view.findViewById(R.id.amount);
        contactFetchInput.onContactButtonClick(() -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1));
        productType.setText(selectedDataPack.name);
        // The amount text shown here is later read back as both the PaymentWall amount and the
        // request's amount field.
        amount.setText(selectedDataPack.amount);

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requiring at least 10 characters also guarantees that the three-character prefix
                // checks below have enough input.
                if (!contactFetchInput.isValid() || contactFetchInput.getText().length() < 10) {
                    Toast.show(getContext(), "Enter valid  number");
                    contactFetchInput.scrollTo(0, 0);
                    contactFetchInput.requestFocus();
                } else {
                    // opCode is set before the prompt so handlePayment can send it as operatorId;
                    // "NCELL" maps to "77", and every other operator maps to "124".
                    if (parentActivity.selectedOperator.equals("NCELL")) {
                        opCode = "77";
                        if (isNcellNumber(contactFetchInput.getText())) {
                            showBiometricPrompt();
                        } else {
                            Toast.show(getContext(), "Enter valid Ncell number");
                            contactFetchInput.scrollTo(0, 0);
                            contactFetchInput.requestFocus();
                        }
                    } else {
                        opCode = "124";
                        if (isNtcNumber(contactFetchInput.getText())) {
                            showBiometricPrompt();
                        } else {
                            Toast.show(getContext(), "Enter valid NTC number");
                            contactFetchInput.scrollTo(0, 0);
                            contactFetchInput.requestFocus();
                        }

                    }
                }
            }
        });
    }

    private void showBiometricPrompt() {
        // The button stays busy while the prompt is open; the PaymentWall callback's onComplete
        // clears it.
        buy.setBusy(true);
        new PaymentWall.Builder(getContext())
                .setAmount(amount.getText().toString())
                .setDescription(String.format("Pay for Package?"))
                .build().submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                // The top-up request is sent only after PaymentWall reports success.
                handlePayment();
            }

            @Override
            public void onComplete() {
                buy.setBusy(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing busy on start and resume re-enables the button when the user returns, for
        // example from the result screen after a failed top-up, where this activity is not
        // finished.
        buy.setBusy(false);
    }

    private void handlePayment() {

        showTimer();

        // The request body carries the operator id, the displayed amount, the customer from
        // UserCore, the entered number, and the selected pack's fields, with requestFromFlag fixed
        // at 0.
        JsonObject data = new JsonObject();
        data.addProperty("operatorId", opCode);
        data.addProperty("amount", amount.getText().toString());
        data.addProperty("customerId", UserCore.customerId);
        data.addProperty("topUpNumber", contactFetchInput.getText());
        data.addProperty("planId", selectedDataPack.code);
        data.addProperty("planName", selectedDataPack.name);
        data.addProperty("planDesc", selectedDataPack.description);
        data.addProperty("planValidity", selectedDataPack.validity);
        data.addProperty("requestFromFlag", 0);
        try {
            buy.setBusy(true);

            ((Observable<JsonObject>) Reflect.repoGet(
                    UriContracts.URI_PRODUCTS_REPO,
                    "MobileTopUp",
                    getContext(),
                    data
            )).subscribe(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(JsonObject jsonObject) {

                    // The timer is cancelled first so its ticks stop forcing the button back to
                    // busy.
                    stopTimer();

                    JsonObject responseData = jsonObject.get("data").getAsJsonObject();

                    Bundle bundle = new Bundle();
                    Intent in = new Intent(getContext(), TransactionFinalActivity.class);

                    boolean success = jsonObject.get("success").getAsBoolean();


                    String message = jsonObject.get("message").getAsString();

                    // The code is read before branching, so both the success and failure bundles
                    // carry INTENT_CODE.
                    String code = responseData.get("code").getAsString();

                    bundle.putBoolean("INTENT_IS_SUCCESS", success);
                    bundle.putString("INTENT_CODE", code);

                    // On success the result screen gets the transaction id and the nested message,
                    // and the host activity finishes so back does not return to the form. On
                    // failure it gets the top-level message, and this screen stays open
                    // underneath.
                    if (success) {
                        String finalMessage = responseData.get("message").getAsString();
                        String txId = responseData.get("transactionId").getAsString();
                        bundle.putString("INTENT_TYPE", "television");
                        bundle.putString("INTENT_TRANSACTION_ID", txId);
                        bundle.putString("INTENT_MESSAGE", finalMessage);
                        in.putExtras(bundle);
                        startActivity(in);
                        getActivity().finish();

                    } else {
                        bundle.putString("INTENT_MESSAGE", message);
                        in.putExtras(bundle);
                        startActivity(in);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    stopTimer();
                    buy.setBusy(false);
                    // ExceptionHandler decides first; the result screen opens with the error
                    // message only when it reports NOT_HANDLED.
                    ExceptionHandler.handleException(getActivity(), e, (type) -> {
                        if (type == ExceptionHandler.NOT_HANDLED) {
                            Intent in = new Intent(getContext(), TransactionFinalActivity.class);
                            in.putExtra("INTENT_MESSAGE", e.getMessage());
                            in.putExtra("INTENT_IS_SUCCESS", false);
                            in.putExtra("error_type", "");
                            startActivity(in);
                        }
                    });
                }

                @Override
                public void onComplete() {
                    // stopTimer may run again here after onNext; cancelling a timer that is
                    // already cancelled changes nothing.
                    stopTimer();
                }
            });
        } catch (
                Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        buy.setBusy(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the contact picker launched from onContactButtonClick.
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }

    // Keeps the buy button busy while the top-up request is pending
    public void showTimer() {
        // The timer runs for 10000 ms with 1000 ms ticks, about ten ticks. Each tick sets busy
        // again if anything cleared it, such as PaymentWall's onComplete or onResume. onFinish
        // does nothing, so after ten seconds the button is left in whatever state it has.
        timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    if (!buy.isBusy()) {
                        buy.setBusy(true);
                    }
                } catch (Exception ex) {
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    public void stopTimer() {
        // timer is null until the first showTimer call.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void onContactFetch(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == 1) {
                Cursor cursor = null;
                try {
                    Uri contactData = data.getData();

                    // Only the first row of the picked contact URI is read. Any exception here is
                    // caught and printed, and the finally block closes the cursor.
                    cursor = getContext().getContentResolver().query(contactData, null, null, null, null);
                    cursor.moveToFirst();

                    int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    String number = cursor.getString(numberColumn);
                    String name = cursor.getString(nameColumn);

                    // Every non-digit is removed, so "(01) 234-5678" becomes "012345678".
                    number = number.replaceAll("[\\D]", "");

                    // Strip the country code prefix
                    if (number.length() > 10) {

                        // For example, a 13-digit string keeps its last 10 digits, and an 11-digit
                        // string becomes "0" plus its last 8 digits, 9 in all. Lengths of 12, or
                        // over 13, are left unchanged.
                        switch (number.length()) {
                            case 11:
                                number = "0" + number.substring(3);
                                break;
                            case 13:
                                number = number.substring(3);
                                break;

                        }
                    }

                    contactFetchInput.setText(number,"");

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        } else {
            // This runs for any result other than RESULT_OK, including when the picker is
            // cancelled.
            Log.e("Failed", "Not able to pick contact");
        }

    }

    /**
     * Only the first three characters are checked; for example, "9801234567" gives "980" and
     * passes, while a number that starts with "0" fails.
     */
    private boolean isNcellNumber(String mobileNo) {
        String prefix = mobileNo.substring(0, 3);

        switch (prefix) {
            case "980":
            case "981":
            case "982":
                return true;
            default:
                return false;

        }


    }

    /**
     * This works the same way as isNcellNumber, with its own set of four accepted prefixes; the
     * caller has already ensured at least 10 characters.
     */
    private boolean isNtcNumber(String mobileNo) {

        String prefix = mobileNo.substring(0, 3);
        switch (prefix) {
            case "984":
            case "985":
            case "986":
            case "976":
                return true;
            default:
                return false;
        }
    }


}

/*
 * Collects an amount, a masked card number and a masked expiry entry, checks them, asks for a PIN
 * in a bottom sheet, and sends an encrypted card transaction. A submit tap runs valid(), then
 * expiryDateValidation() and a length check, and opens the PIN dialog only if all of them pass.
 * The dialog's callback stores the PIN in pin and calls showConfirm(), which calls submit() to
 * build the JSON request. That request goes to a repository looked up by reflection, whose
 * Completable decides between the final success screen and an error dialog. The host activity must
 * be a FormActivity, because it is cast to one and carries the busy state, and the subscription is
 * kept so onDestroy() can dispose it.
 */
package com.eltelor.loadfund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.TextMaskers;
import com.eltelor.utils.TimeUtils;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PinInput;
import com.eltelor.utils.encryption.AES;
import com.eltelor.utils.interfaces.StringResponseCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;

public class SCTFragment extends Fragment {
    private TextInputEditText amount;
    private TextInputLayout amountLayout;

    private TextInputEditText cardNo;
    private TextInputLayout cardNoLayout;


    private TextInputEditText expiryDate;
    private TextInputLayout expiryDateLayout;

    /**
     * Both objects are filled in onCreateView from the fragment arguments; they stay null if no
     * arguments were set.
     */
    private JsonObject fieldData;
    private JsonObject prevRes;

    /**
     * Set by casting getActivity() in onCreateView; the PIN dialog and setBusy() both depend on
     * it.
     */
    FormActivity parentActivity;

    private AnimButton submit;
    /**
     * Written by the PIN dialog callback just before submit() reads and encrypts it.
     */
    private String pin;
    /**
     * Holds the running transaction subscription so onDestroy() can cancel it; stays null until
     * submit() runs.
     */
    private Disposable txnDisposable;

    public SCTFragment() {
    }

    /**
     * prevRes must be non-null because it is turned into a string here; onCreateView parses both
     * strings back into JSON objects.
     */
    public static SCTFragment newInstance(JsonObject prevRes, String fieldData) {
        SCTFragment sctFragment = new SCTFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_FORM_PREV_RES", prevRes.toString());
        args.putString("field_data", fieldData);
        sctFragment.setArguments(args);
        return sctFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sct, container, false);

        amount = view.findViewById(R.id.amount);
        cardNoLayout = view.findViewById(R.id.card_number_layout);
        cardNo = view.findViewById(R.id.card_number);
        expiryDate = view.findViewById(R.id.expiry_date);

        amountLayout = view.findViewById(R.id.amount_layout);
        expiryDateLayout = view.findViewById(R.id.expiry_date_layout);
        submit = view.findViewById(R.id.submit);

        // Throws ClassCastException if the fragment is hosted by any activity other than
        // FormActivity.
        parentActivity = (FormActivity) getActivity();

        // Returning false from onCreateActionMode stops the text-selection toolbar from starting,
        // so its copy, cut and paste actions never appear on the card number field.
        cardNo.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        cardNo.setLongClickable(false);
        expiryDate.setLongClickable(false);


        // Each watcher clears its layout's error on any edit, so an error shown by valid()
        // disappears as soon as the user types in that field.
        setTextWatcher(cardNoLayout, cardNo);
        setTextWatcher(amountLayout, amount);
        setTextWatcher(expiryDateLayout, expiryDate);

        Bundle arguments = getArguments();
        if (arguments != null) {

            // A missing or empty string gives an empty JsonObject; text that parses to something
            // other than a JSON object makes getAsJsonObject() throw.
            if (arguments.getString("field_data") != null && !arguments.getString("field_data").isEmpty())
                fieldData = JsonUtils.parser.parse(arguments.getString("field_data")).getAsJsonObject();
            else
                fieldData = new JsonObject();

            if (arguments.getString("INTENT_FORM_PREV_RES") != null && !arguments.getString("INTENT_FORM_PREV_RES").isEmpty())
                prevRes = JsonUtils.parser.parse(arguments.getString("INTENT_FORM_PREV_RES")).getAsJsonObject();
            else
                prevRes = new JsonObject();
        }


        cardNo.setOnFocusChangeListener((v, hasFocus) -> {
            EditText editText = (EditText) v;
            String str = editText.getText().toString();
        });


        // The mask inserts spaces between digit groups, so "1234567890123456" shows as "1234 5678
        // 9012 3456"; valid() and submit() split on those spaces to get the bare digits back.
        cardNo.addTextChangedListener(TextMaskers.newInstance("#### #### #### #######"));
        // The expiry field becomes two digits, a slash and two digits, such as "12/05" (five
        // characters), which the split on "/" in submit() and isDateValid() relies on.
        expiryDate.addTextChangedListener(TextMaskers.newInstance("##/##"));

        submit.setOnClickListener(v -> {
            // The checks run left to right and stop at the first false one, so
            // expiryDateValidation() is only reached after valid() passes. Cancelling the PIN
            // dialog calls onFailure, which does nothing, so the form stays as it was.
            if (valid() && expiryDateValidation(expiryDate.getText().toString()) && expiryDate.getText().toString().length() > 3) {
                showPinDialog(new StringResponseCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        pin = response;
                        showConfirm();
                    }

                    @Override
                    public void onFailure(String err) {
                    }
                });
            }
        });

        return view;
    }

    /**
     * Reads the first two characters as year and the characters from index 3 as month, one digit
     * at length 4 and two at length 5. For "12/05" the year is 12 and the month is 5, so the error
     * is cleared and the result is true. For "00/13" the year is 0 and the month is out of range,
     * so the result is "Invalid Year and Month". Input shorter than four characters returns false
     * without setting any error.
     */
    public boolean expiryDateValidation(String s) {
        int len = s.length();
        String month = null, year = null;

        if (len == 4) {
            month = s.substring(3, 4);
        } else if (len == 5) {
            month = s.substring(3, 5);
        }

        if (len > 2) {
            year = s.substring(0, 2);
        }

        if (len >= 4) {
            if (Integer.parseInt(year) == 0 && (Integer.parseInt(month) > 12 || Integer.parseInt(month) <= 0)) {
                expiryDateLayout.setError("Invalid Year and Month");
                return false;
            } else if (Integer.parseInt(year) == 0) {
                expiryDateLayout.setError("Invalid Year");
                return false;
            } else if (Integer.parseInt(month) <= 12 && Integer.parseInt(month) > 0) {
                expiryDateLayout.setError("");
                return true;
            } else {
                expiryDateLayout.setError("Invalid Month");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only forwards to submit(); no confirmation step comes between the PIN and the request.
     */
    private void showConfirm() {
        submit();
    }

    /**
     * Builds the request from the current field values and the stored PIN and starts the
     * transaction. It relies on valid() having already confirmed that the card text has four
     * space-separated groups and the expiry text contains a slash.
     */
    private void submit() {
        JsonObject req = new JsonObject();
        String cardNumber = cardNo.getText().toString();
        String[] card = cardNumber.split(" ");
        // Joins the masked groups back into bare digits, e.g. "1234 5678 9012 3456" becomes
        // "1234567890123456".
        String cardDigits = card[0] + card[1] + card[2] + card[3];
        // If encryption throws, the trace is printed and the request continues without the
        // property that failed.
        try {
            req.addProperty("cardNumber", AES.encryptCard(cardDigits));
            req.addProperty("pinNumber", AES.encryptCard(pin));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The amount is sent exactly as typed, as a string.
        req.addProperty("amount", amount.getText().toString());
        String expDate = expiryDate.getText().toString();
        String[] exp = expDate.split("/");
        // Drops the slash, so "12/05" is sent as "1205".
        String ex = exp[0] + exp[1];
        req.addProperty("expiryDate", ex);
        req.addProperty("mcc", "6011");
        req.addProperty("reference", TimeUtils.getCurrentDate());

        // The transaction repository is resolved by reflection
        Completable completable = (Completable) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "SCTTxn", getContext(), req);
        // subscribeWith returns the observer itself, and that observer is the Disposable kept for
        // onDestroy().
        txnDisposable = completable.subscribeWith(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                Intent it = new Intent(getContext(), TransactionFinalActivity.class);
                it.putExtra("INTENT_IS_SUCCESS", true);
                startActivity(it);
                // Finishing the host activity removes the form, so going back from the final
                // screen does not return to it.
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                QuickUI.errDialog(getContext(), e.getMessage());
                // Resets both the host's and the button's busy state, which the PIN dialog turned
                // on, so the user can try again.
                setBusy(false);
                submit.setBusy(false);
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, putting the message on that
     * field's layout. The amount must parse as an integer of at least 100, so "99" is rejected and
     * "100" passes. The card text must be at least 16 characters including mask spaces; for
     * example "1234 5678 9012 3" is 16 characters, and the mask has added all three spaces by
     * then, so card[3] exists. The joined digits must pass a Luhn check, and the expiry must be at
     * least four characters and pass isDateValid().
     */
    private boolean valid() {
        if (amount.getText().toString().isEmpty()) {
            amountLayout.setError("Enter Amount");
            return false;
        }
        if (Integer.parseInt(amount.getText().toString()) < 100) {
            amountLayout.setError("Amount must be 100 or more than 100.");
            return false;
        }
        if (cardNo.getText().toString().isEmpty()) {
            cardNoLayout.setError("Cannot be empty");
            return false;
        }
        if (cardNo.getText().toString().length() < 16) {
            cardNoLayout.setError("Enter Full Card Number");
            return false;
        }
        String cardNumber = cardNo.getText().toString();
        String[] card = cardNumber.split(" ");
        String cardDigits = card[0] + card[1] + card[2] + card[3];
        if (!Validators.luhnCheck(cardDigits)) {
            cardNoLayout.setError("Invalid Card No");
            return false;
        }
        if (expiryDate.getText().toString().isEmpty() || expiryDate.getText().toString().length() < 4) {
            expiryDateLayout.setError("Enter Date");
            return false;
        }
        if (!isDateValid(expiryDate.getText().toString())) {
            expiryDateLayout.setError("Invalid Date");
            return false;
        }
        return true;
    }

    /**
     * Creates a new bottom sheet on each call. Submit passes the PinInput text to the callback
     * before dismissing and then turns on the busy state; cancel calls onFailure(null) and
     * dismisses.
     */
    private void showPinDialog(final StringResponseCallback src) {
        final BottomSheetDialog dialog = new BottomSheetDialog(parentActivity);
        View pinLayout = getLayoutInflater().inflate(R.layout.dialog_card_pin, null);
        Button submit = pinLayout.findViewById(R.id.submit);
        Button cancel = pinLayout.findViewById(R.id.cancel);
        dialog.setContentView(pinLayout);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinInput pinInput = pinLayout.findViewById(R.id.pin_sct);
                src.onSuccess(pinInput.getText());
                dialog.dismiss();
                setBusy(true);
                // The local Button named submit hides the field, so SCTFragment.this is needed to
                // reach the form's AnimButton.
                SCTFragment.this.submit.setBusy(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                src.onFailure(null);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Created after the dialog is shown, on the PIN layout.
        new KeyboardUtils(getActivity(), pinLayout);
    }

    /**
     * Splits on "/" and needs the second part to be a month from 1 to 12 and the first part to be
     * non-zero. For example "12/05" gives 5 and 12, so the result is true, and "00/05" gives
     * false.
     */
    private boolean isDateValid(String date) {
        String[] split = date.split("/");
        return Integer.parseInt(split[1]) <= 12 && Integer.parseInt(split[1]) >= 1 && (Integer.parseInt(split[0]) != 0);
    }

    /**
     * The busy state belongs to the host FormActivity; the fragment only passes the flag on.
     */
    private void setBusy(boolean b) {
        parentActivity.setBusy(b);
    }

    @Override
    public void onDestroy() {
        // Null when submit() never ran; disposing stops the observer from starting activities
        // after the fragment is gone.
        if (txnDisposable != null) {
            txnDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Attaches a watcher that clears the given layout's error on every text change; onCreateView
     * uses it for all three input fields.
     */
    public void setTextWatcher(final TextInputLayout layout, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}

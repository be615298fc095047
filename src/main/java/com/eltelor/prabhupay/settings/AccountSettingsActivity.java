/*
 * Runs the account-settings screen. It binds four switches to stored preferences and opens
 * sub-screens and bottom sheets for changing the email, password, phone number and transaction
 * PIN. Switch state comes from UserPref. Each fingerprint switch saves only after a biometric
 * prompt succeeds. Where the code sets a switch itself, it first detaches the listener and then
 * reattaches it, so the change does not start a new prompt. Each bottom sheet is shown under a
 * string tag and later finds itself by that tag to dismiss. The phone change takes two sheets in
 * order: a request, then OTP confirmation. A successful password change clears the session and
 * restarts at StarterActivity, using the shared loading dialog field.
 */
package com.eltelor.prabhupay.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.UserAPI;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.kyc.KycPref;
import com.eltelor.prabhupay.landing.fragments.ExploreFragment;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.biometric.BiometricCallback;
import com.eltelor.utils.biometric.BiometricManager;
import com.eltelor.utils.biometric.BiometricUtils;
import com.eltelor.utils.customviews.PinInput;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.BottomsheetMaker;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.net.UnknownHostException;

public class AccountSettingsActivity extends AppCompatActivity {

    /**
     * Kept as a field because toggleBalanceForDash replaces this switch's listener each time it
     * runs.
     */
    private Switch toggleDashBalance;
    /**
     * Kept as a field because the biometric callbacks in toggleFingerprintForLogin reattach its
     * listener after setting its state.
     */
    private Switch toggleLoginFingerprint;
    /**
     * Kept as a field because the PIN prompt callbacks detach, set and reattach its listener.
     */
    private Switch toggleTxnPIN;
    /**
     * Created anew each time the password sheet builds its view, and dismissed in logoutUser and
     * in the update error path. Those paths only run after that sheet has been shown, so the field
     * is set by then.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        setupToolbar();
        toggleLoginFingerprint = findViewById(R.id.toggle_fingerprint_login);
        Switch toggleFingerprintTxn = findViewById(R.id.toggle_fingerprint_txn);
        ConstraintLayout toggleFingerprintLoginLayout = findViewById(R.id.toggle_fingerprint_login_layout);
        toggleDashBalance = findViewById(R.id.toggle_dash_balance);
        ConstraintLayout pinSetupLayout = findViewById(R.id.pin_setup_layout);
        ConstraintLayout updatePasswordLayout = findViewById(R.id.update_password_layout);
        ConstraintLayout changePhoneNumberLayout = findViewById(R.id.change_phonenumber_layout);
        ConstraintLayout setupTrxnPinLayout = findViewById(R.id.setup_trxn_pin_layout);
        ConstraintLayout updatePiTxnLayout = findViewById(R.id.toggle_pin_txn_layout);
        toggleTxnPIN = findViewById(R.id.toggle_pin_txn);
        ConstraintLayout changeEmailLayout = findViewById(R.id.change_email_layout);

        // Initial states are applied before any listener is attached below. Otherwise setChecked
        // would fire the listeners and, for the fingerprint switches, open a biometric prompt as
        // the screen opens.
        toggleLoginFingerprint.setChecked(UserPref.getFingerprintEnabledForLogin(this));
        toggleFingerprintTxn.setChecked(UserPref.getFingerprintEnabledForTransaction(this));
        toggleTxnPIN.setChecked(UserPref.getFingerprintPinEnabledForTransaction(this));
        toggleDashBalance.setChecked(UserPref.getDashBalanceStatus(this));

        toggleLoginFingerprint.setOnCheckedChangeListener(this::toggleFingerprintForLogin);
        toggleFingerprintTxn.setOnCheckedChangeListener(this::toggleFingerprintForTransaction);
        toggleTxnPIN.setOnCheckedChangeListener(this::toggleFingerprintPinForTransaction);
        toggleDashBalance.setOnCheckedChangeListener(this::toggleBalanceForDash);

        // Tapping the whole row flips the switch, which runs the same listener as tapping the
        // switch itself.
        toggleFingerprintLoginLayout.setOnClickListener(v -> toggleLoginFingerprint.toggle());
        updatePiTxnLayout.setOnClickListener(v -> toggleTxnPIN.toggle());
        ButtonUtils.clickListener(updatePasswordLayout, this::showUpdatePasswordDialog);
        ButtonUtils.clickListener(pinSetupLayout, v -> {
            // The "id" extra is the string "1" when an mPIN is already set and "0" when not. For
            // example, with UserCore.isMpinSet true the sub-screen gets title "mPin" and id "1".
            if (UserCore.isMpinSet) {
                showSubOptions("mPin", "1");
            } else {
                showSubOptions("mPin", "0");
            }
        });

        ButtonUtils.clickListener(setupTrxnPinLayout, v -> {
            // Same scheme as the mPIN row, with the transaction PIN flag and the title "E-Commerce
            // Pin".
            if (UserCore.isTrxnPinSet) {
                showSubOptions("E-Commerce Pin", "1");
            } else {
                showSubOptions("E-Commerce Pin", "0");
            }
        });
        ButtonUtils.clickListener(changePhoneNumberLayout, this::showUpdatePhoneDialog);
        ButtonUtils.clickListener(changeEmailLayout, this::showUpdateEmailDialog);
    }

    /**
     * Starts SubAccountSettingActivity and passes both values as string extras under the keys
     * "title" and "id".
     */
    private void showSubOptions(String title, String id) {
        Intent intent = new Intent(this, SubAccountSettingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /************************************************** Change Email **********************************************************/
    /**
     * Show Dialog to change Email
     */
    private void showUpdateEmailDialog(View v) {
        // The lambda builds the sheet's contents once its view exists. The sheet is registered
        // under "CHANGE_EMAIL" by the show call at the end of this method.
        BottomsheetMaker bottomsheetMaker = new BottomsheetMaker(
                R.layout.dialog_update_email,
                view -> {
                    TextInputLayout emailInputLayout = view.findViewById(R.id.email_layout);
                    TextInputLayout passwordInputLayout = view.findViewById(R.id.password_layout);
                    TextInputEditText editText = view.findViewById(R.id.email);
                    EditText password = view.findViewById(R.id.password);
                    Button submit = view.findViewById(R.id.submit);
                    Button cancel = view.findViewById(R.id.cancel);

                    textChangeErrors(emailInputLayout, editText);
                    textChangeErrors(passwordInputLayout, password);

                    // Looked up by the same tag passed to show below, so both strings must stay
                    // equal. Cancel and the success path use a null check, but the submit path
                    // calls it directly.
                    BottomsheetMaker bm = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("CHANGE_EMAIL");
                    cancel.setOnClickListener(v1 -> {
                        if (bm != null) bm.dismiss();
                    });
                    submit.setOnClickListener(v1 -> {
                        // Checks run in order and the first failure sets its error and stops:
                        // empty, then email format on the trimmed text, then the password field.
                        // The empty check uses the untrimmed length, so spaces alone reach the
                        // format check.
                        if (editText.getText().toString().length() == 0) {
                            emailInputLayout.setError("Required");
                            return;
                        }
                        if (!Validators.isValidEmail(editText.getText().toString().trim())) {
                            emailInputLayout.setError("Please enter valid email");
                            return;
                        }
                        if (!Validators.validatePassword(password, passwordInputLayout)) {
                            return;
                        }
                        // Both buttons are locked and the sheet can't be swiped away while the two
                        // network steps run. Each failure branch below restores all three and the
                        // button label.
                        submit.setEnabled(false);
                        cancel.setEnabled(false);
                        bm.setCancelable(false);
                        submit.setText("Loading...");

                        // This works in two stages. PaymentWall first checks the typed password,
                        // and only on success does changeEmail send the trimmed email with the raw
                        // password.
                        new PaymentWall().validatePassword(this, password.getText().toString(), new BasicResponseCallback() {
                            @Override
                            public void onSuccess() {
                                changeEmail(editText.getText().toString().trim(), password.getText().toString(), new BasicResponseCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The label and controls are restored before the dismiss,
                                        // so the sheet closes in its normal state.
                                        submit.setText("Confirm");

                                        bm.setCancelable(true);
                                        submit.setEnabled(true);
                                        cancel.setEnabled(true);
                                        if (bm != null) bm.dismiss();
                                    }

                                    @Override
                                    public void onFailure() {
                                        bm.setCancelable(true);
                                        submit.setEnabled(true);
                                        cancel.setEnabled(true);
                                        submit.setText("Confirm");
                                    }
                                });

                            }

                            @Override
                            public void onFailure() {
                                bm.setCancelable(true);
                                submit.setEnabled(true);
                                cancel.setEnabled(true);
                                submit.setText("Confirm");
                            }
                        });
                    });
                });
        bottomsheetMaker.show(getSupportFragmentManager(), "CHANGE_EMAIL");
    }

    /**
     * Change Email.
     */
    private void changeEmail(String email, String password, BasicResponseCallback callback) {
        // The request body carries exactly two keys, "email" and "currentPassword".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("currentPassword", password);

        // onNext shows the server's "message" field, or the fallback text when it is absent, and
        // reports success. An error shows the throwable's message and reports failure. onComplete
        // does nothing, so the callback runs once per emitted item or error.
        UserRepo.ChangeEmail(this, jsonObject)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject j) {
                        Toast.makeText(AccountSettingsActivity.this, JsonUtils.safeString(j.get("message"), "Change email request send."), Toast.LENGTH_SHORT).show();
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(AccountSettingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Account Settings");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar's back arrow behaves like the system back action.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Toggle fingerprint for login.
     */
    private void toggleFingerprintForLogin(CompoundButton compoundButton, boolean isChecked) {
        // When biometrics can't be used, the toast tells apart hardware with no enrolled
        // fingerprint from no usable hardware. The switch is then forced off and false is stored,
        // so the preference never stays on for a device that can't prompt.
        if (!BiometricUtils.shouldUseBiometric(AccountSettingsActivity.this)) {

            if (BiometricUtils.isFingerprintAvailable(AccountSettingsActivity.this)) {
                Toast.makeText(AccountSettingsActivity.this, "No registered fingerprint found in this device", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AccountSettingsActivity.this, "Cannot use fingerprint on this device", Toast.LENGTH_LONG).show();
            }

            compoundButton.setChecked(false);

            UserPref.setFingerprintEnabledForLogin(AccountSettingsActivity.this, false);
            return;
        }

        // The prompt text depends on the direction of the change: enabling warns that any enrolled
        // fingerprint can log in, and disabling mentions auto login.
        BiometricManager biometricManager = new BiometricManager.BiometricBuilder(AccountSettingsActivity.this)
                .setTitle("Change fingerprint settings")
                .setDescription(isChecked ? "(Any fingerprint that can unlock this mobileNumber will be able to login)" : "(Auto login will be enabled)")
                .setPinEnabled(false)
                .setFingerprintEnabled(true)
                .setDialogEnabled(true)
                .build();

        //start authentication
        biometricManager.authenticate(new BiometricCallback() {
            @Override
            public void onSuccess(String tag) {
                // The preference is saved first. The switch is then set with its listener
                // detached, so this setChecked does not re-enter this method and open a second
                // prompt. Afterwards the method reference is reattached.
                compoundButton.setOnCheckedChangeListener(null);
                UserPref.setFingerprintEnabledForLogin(AccountSettingsActivity.this, isChecked);
                compoundButton.setChecked(isChecked);
                toggleLoginFingerprint.setOnCheckedChangeListener(AccountSettingsActivity.this::toggleFingerprintForLogin);
                biometricManager.dismiss();
            }

            @Override
            public void onFailure(String tag) {
                // A failed read only shows the reason. The switch is reset later in onDismiss,
                // when the prompt closes.
                QuickUI.showToast(AccountSettingsActivity.this, tag);
            }

            @Override
            public void onDismiss() {
                // On dismiss the switch is reset to the stored value. After a success this matches
                // the new choice, and otherwise it undoes the user's tap. For example, tapping on
                // and then closing the prompt reads false and unchecks the switch.
                compoundButton.setOnCheckedChangeListener(null);
                compoundButton.setChecked(UserPref.getFingerprintEnabledForLogin(AccountSettingsActivity.this));
                toggleLoginFingerprint.setOnCheckedChangeListener(AccountSettingsActivity.this::toggleFingerprintForLogin);
            }

            @Override
            public void onSubmitMpin(String pin) {

            }
        });
    }

    /**
     * Toggle fingerprint for transaction purpose.
     */
    private void toggleFingerprintForTransaction(CompoundButton compoundButton, boolean isChecked) {
        // Uses the same handling for unsupported devices as the login switch: a toast, the switch
        // forced off, and false stored.
        if (!BiometricUtils.shouldUseBiometric(AccountSettingsActivity.this)) {

            if (BiometricUtils.isFingerprintAvailable(AccountSettingsActivity.this)) {
                Toast.makeText(AccountSettingsActivity.this, "No registered fingerprint found in this device", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AccountSettingsActivity.this, "Cannot use fingerprint on this device", Toast.LENGTH_LONG).show();
            }

            compoundButton.setChecked(false);

            UserPref.setFingerprintEnabledForTransaction(AccountSettingsActivity.this, false);
            return;
        }

        // Only enabling needs a fingerprint. Turning the switch off skips the prompt and stores
        // false directly in the else branch.
        if (isChecked) {
            //start authentication
            BiometricManager biometricManager = new BiometricManager.BiometricBuilder(AccountSettingsActivity.this)
                    .setTitle("Change fingerprint settings")
                    .setDescription("(Any fingerprint that can unlock this mobileNumber will be able to perform the transaction)")
                    .setPinEnabled(false)
                    .setFingerprintEnabled(true)
                    .setDialogEnabled(true)
                    .build();
            biometricManager.authenticate(new BiometricCallback() {
                @Override
                public void onSuccess(String tag) {
                    // Stores true and sets the switch to true. The switch is already checked from
                    // the user's tap, so setChecked makes no change and the listener does not fire
                    // again.
                    UserPref.setFingerprintEnabledForTransaction(AccountSettingsActivity.this, true);
                    compoundButton.setChecked(true);
                    biometricManager.dismiss();
                }

                @Override
                public void onFailure(String tag) {
                    QuickUI.showToast(AccountSettingsActivity.this, tag);
                    // A failed read stores false at once. When the prompt is later dismissed,
                    // onDismiss reads false and unchecks the switch.
                    UserPref.setFingerprintEnabledForTransaction(AccountSettingsActivity.this, false);

                }

                @Override
                public void onDismiss() {
                    // Brings the switch back in line with whatever the success or failure branch
                    // stored.
                    compoundButton.setChecked(UserPref.getFingerprintEnabledForTransaction(AccountSettingsActivity.this));
                }

                @Override
                public void onSubmitMpin(String pin) {

                }
            });
        } else {
            UserPref.setFingerprintEnabledForTransaction(AccountSettingsActivity.this, false);
        }
    }

    /**
     * Saves the choice, then sets the switch with its listener detached. It then installs a lambda
     * that calls this method again and also shows or hides the static balanceOnDashLayout of
     * ExploreFragment.
     */
    private void toggleBalanceForDash(CompoundButton compoundButton, boolean isChecked) {
        UserPref.setDashBalanceStatus(getApplicationContext(), isChecked);
        toggleDashBalance.setOnCheckedChangeListener(null);
        toggleDashBalance.setChecked(isChecked);
        toggleDashBalance.setOnCheckedChangeListener((compoundButton1, b) -> {
            toggleBalanceForDash(compoundButton1, b);
            // Any exception from touching the static layout, such as when it is null, is logged
            // and not rethrown, so the preference is still saved.
            try {

                if (b) {
                    ExploreFragment.balanceOnDashLayout.setVisibility(View.VISIBLE);
                } else {
                    ExploreFragment.balanceOnDashLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("AccountSettingActivity", "toggleBalanceForDash: " + e.getMessage());
            }
        });
    }

    /**
     * Changing this switch needs a fingerprint-or-PIN check through PaymentWall. Only on success
     * is the stored flag changed and the switch kept at the user's choice.
     */
    private void toggleFingerprintPinForTransaction(CompoundButton compoundButton, boolean isChecked) {

        PaymentWall.showFingerprintPinCheckPrompt(AccountSettingsActivity.this, "", new BasicResponseCallback() {
            @Override
            public void onSuccess() {
                // The stored flag is flipped rather than written from isChecked. The switch and
                // preference stay equal only while they start equal, which onCreate ensures by
                // loading the switch from the same flag.
                UserPref.toggleFingerprintPinEnabledForTransaction(getApplicationContext());
                toggleTxnPIN.setOnCheckedChangeListener(null);
                toggleTxnPIN.setChecked(isChecked);
                toggleTxnPIN.setOnCheckedChangeListener(AccountSettingsActivity.this::toggleFingerprintPinForTransaction);
            }


            @Override
            public void onFailure() {
                // On failure the switch returns to the stored value, with its listener detached so
                // the reset does not prompt again.
                toggleTxnPIN.setOnCheckedChangeListener(null);
                toggleTxnPIN.setChecked(UserPref.getFingerprintPinEnabledForTransaction(getApplicationContext()));
                toggleTxnPIN.setOnCheckedChangeListener(AccountSettingsActivity.this::toggleFingerprintPinForTransaction);
            }
        });
    }


    /**
     * Show Update Password Dialog.
     */
    private void showUpdatePasswordDialog(View v) {


        // The lambda fills in the sheet's view. The sheet is shown under the tag "UPDATEPASSWORD",
        // which the lookup below depends on.
        BottomsheetMaker bottomsheetMaker = new BottomsheetMaker(
                R.layout.update_password_dialog,
                (view) -> {

                    final TextInputLayout oldPasswordlayout = view.findViewById(R.id.old_password_textinputlayout);
                    final TextInputLayout newPasswordlayout = view.findViewById(R.id.new_password_textinputlayout);
                    final TextInputLayout confirmPasswordlayout = view.findViewById(R.id.confirm_password_textinputlayout);
                    final TextInputEditText oldPassword = view.findViewById(R.id.old_password_edittext);
                    final TextInputEditText newPassword = view.findViewById(R.id.new_password_edittext);
                    final TextInputEditText confirmNewPassword = view.findViewById(R.id.confirm_new_password_edittext);
                    final Button updatePasswordButton = view.findViewById(R.id.update_password_btn);
                    final Button cancelPasswordButton = view.findViewById(R.id.cancel);

                    // Both Cancel and the "No" button of the confirmation dialog dismiss the sheet
                    // through this reference.
                    BottomsheetMaker bm = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("UPDATEPASSWORD");

                    cancelPasswordButton.setOnClickListener(v1 -> {
                        if (bm != null) bm.dismiss();
                    });

                    // Typing clears the error on the old and new fields by setting an empty
                    // string. The confirm field has no watcher here, so its error stays until the
                    // next submit.
                    oldPassword.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            oldPasswordlayout.setError("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    newPassword.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            newPasswordlayout.setError("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // A new dialog replaces the field on every sheet build. The later show and
                    // dismiss calls all act on this newest instance.
                    loading = new ProgressDialog(this);
                    loading.setMessage("Please Wait.....");
                    loading.setCancelable(false);

                    // A click first runs quick checks: old password present, new password at least
                    // 8 characters, and new equal to confirm. Only when they pass is the Yes/No
                    // confirmation shown. For example, "abc12345" typed twice passes all three and
                    // opens the dialog.
                    updatePasswordButton.setOnClickListener(v1 -> {

                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingsActivity.this);
                        builder.setTitle("Confirmation");
                        builder.setMessage("Are you sure you want to change the password?");
                        // Yes shows the loading dialog and re-reads all three fields. It then runs
                        // validatePassword before building the request, so edits made while the
                        // dialog was open are checked again.
                        builder.setPositiveButton("Yes", (dialog, which) -> {
                            loading.show();
                            String oldPasswordS = oldPassword.getText().toString();
                            String newPasswordS = newPassword.getText().toString();
                            String confirmPasswordS = confirmNewPassword.getText().toString();

                            if (validatePassword(oldPasswordS, newPasswordS, confirmPasswordS, oldPasswordlayout, newPasswordlayout, confirmPasswordlayout)) {
                                JsonObject jsonObject = new JsonObject();
                                // The body sends the customer id held in UserCore, the current
                                // password, and the new password twice. requestFromFlag is 0, the
                                // same value the PIN reset sends.
                                jsonObject.addProperty("customerId", UserCore.customerId);
                                jsonObject.addProperty("currentPassword", oldPasswordS);
                                jsonObject.addProperty("password", newPasswordS);
                                jsonObject.addProperty("confirmPassword", confirmPasswordS);
                                jsonObject.addProperty("requestFromFlag", 0);

                                // The update returns a Completable with no body. Success goes
                                // straight to logoutUser, because the session is ended after a
                                // password change.
                                UserRepo.updatePassword(this, jsonObject)
                                        .subscribe(new DisposableCompletableObserver() {
                                            @Override
                                            public void onComplete() {
                                                logoutUser();
                                                bm.dismiss();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                String errorMessage;
                                                // A failed DNS lookup is taken to mean no network
                                                // and gets a fixed message. Any other error shows
                                                // the throwable's message in a dialog that can't be
                                                // cancelled by tapping outside.
                                                if (e instanceof UnknownHostException) {
                                                    errorMessage = "Please check your internet connection";
                                                } else {
                                                    errorMessage = e.getMessage();
                                                }
                                                loading.dismiss();
                                                new AlertDialog.Builder(AccountSettingsActivity.this)
                                                        .setTitle("Oops!")
                                                        .setMessage(errorMessage)
                                                        .setCancellable(false)
                                                        .show();
                                            }
                                        });
                            }
                        });
                        // Choosing No closes the whole password sheet, not only the confirmation
                        // dialog.
                        builder.setNegativeButton("No", (dialog, which) -> {
                            bm.dismiss();
                        });
                        builder.setCancellable(false);

                        // These checks read the fields' lengths directly and return without
                        // showing the dialog. The first failing check's error stays on its layout.
                        if (oldPassword.length() == 0) {
                            oldPasswordlayout.setError("Enter old password");
                            return;
                        }
                        if (newPassword.length() < 8 || confirmNewPassword.length() < 0) {
                            newPasswordlayout.setError("Password should be min. 8 characters");
                            confirmPasswordlayout.setError("Password should be min. 8 characters");
                            return;
                        }

                        // Matching passwords clear both errors before the confirmation opens. A
                        // mismatch marks both fields.
                        if (newPassword.getText().toString().equals(confirmNewPassword.getText().toString())) {
                            newPasswordlayout.setError("");
                            confirmPasswordlayout.setError("");
                            builder.show();
                        } else {
                            newPasswordlayout.setError("Password Did not Match");
                            confirmPasswordlayout.setError("Password Did not Match");
                        }

                    });


                });
        bottomsheetMaker.show(getSupportFragmentManager(), "UPDATEPASSWORD");

    }

    /**
     * Clears the session and KYC preferences and blanks the stored customer id. It then starts
     * StarterActivity, and finishAffinity finishes this activity and the ones below it in the same
     * task. The server logout request is sent after the screen change.
     */
    private void logoutUser() {
        loading.dismiss();
        UserPref.clearUserSessionData(getApplicationContext());
        KycPref.clearDatas(getApplicationContext());
        try {
            // An exception from blanking the customer id is only logged, so the logout still
            // proceeds to StarterActivity.
            new UserPref().setCustomerId(getApplicationContext(), "");
        } catch (Exception e) {
            Log.e("Error Logging", e.toString());
        }
        loading.dismiss();
        startActivity(new Intent(getApplicationContext(), StarterActivity.class));
        finishAffinity();


        /**
         * Logout user.
         */
        JsonObject jsonObject = new JsonObject();
        // The logout body carries a single key, "uniqueId", read from UserPref.
        jsonObject.addProperty("uniqueId", UserPref.getUniqueId(getApplicationContext()));

        // On a reply the success toast is shown and loading is dismissed again. Errors and
        // completion are ignored, so a failed server logout leaves the local logout in place.
        UserAPI.logoutUser(getApplicationContext(), jsonObject).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                com.eltelor.utils.ui.Toast.show(AccountSettingsActivity.this, "Password Updated Successfully.");
                loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Reset transaction pin.
     */

    private void showResetTransactionPinDialog() {
        // Builds a sheet with a new PIN and the account password. Submit needs a valid PIN, then a
        // valid password. Both buttons are disabled while submitResetTranscationPin runs and
        // re-enabled on either result, and success also closes the sheet.
        BottomsheetMaker sheet = new BottomsheetMaker(R.layout.dialog_reset_transactionpin, v -> {
            PinInput pinInput = v.findViewById(R.id.new_pin);
            TextInputLayout passwordLayout = v.findViewById(R.id.password_layout);
            EditText passwordEdit = v.findViewById(R.id.password);
            Button submit = v.findViewById(R.id.submit);
            Button cancel = v.findViewById(R.id.cancel);

            textChangeErrors(passwordLayout, passwordEdit);
            cancel.setOnClickListener(v1 -> {
                // The sheet finds itself by the same tag used in its show call, so the two strings
                // must match.
                BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("RESET_TRANSACTION_PIN");
                if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
            });
            submit.setOnClickListener(v1 -> {
                // Returns without a message of its own, so PinInput.isValid decides what the user
                // sees.
                if (!pinInput.isValid()) {
                    return;
                }

                if (!Validators.validatePassword(passwordEdit, passwordLayout)) {
                    return;
                }
                submit.setEnabled(false);
                cancel.setEnabled(false);
                submitResetTranscationPin(pinInput.getText(), passwordEdit.getText().toString(), new BasicResponseCallback() {
                    @Override
                    public void onSuccess() {
                        submit.setEnabled(true);
                        cancel.setEnabled(true);

                        BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("RESET_TRANSACTION_PIN");
                        if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        submit.setEnabled(true);
                        cancel.setEnabled(true);
                    }
                });
            });
        });
        sheet.show(getSupportFragmentManager(), "RESET_TRANSACTION_PIN");
    }

    /**
     * Submit Reset Transction Pin.
     */

    private void submitResetTranscationPin(String pin, String password, BasicResponseCallback callback) {
        // The body sends the new PIN, the password and requestFromFlag 0, the same flag the
        // password update sends.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("newPin", pin);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("requestFromFlag", 0);

        // Handles the response like changeEmail: the server message or a fallback toast on
        // success, the throwable's message on error, and one callback per item or error.
        UserRepo.resetTrxnPin(this, jsonObject)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject j) {
                        Toast.makeText(AccountSettingsActivity.this, JsonUtils.safeString(j.get("message"), "Transaction Pin reset successfully."), Toast.LENGTH_SHORT).show();
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(AccountSettingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /*********************************************** Update Phone Number *************************************************************/

    private void showUpdatePhoneDialog(View v) {
        // This is the first of two phone-change sheets. A valid number and password here send a
        // change request, and success opens the OTP sheet with the same number.
        BottomsheetMaker bottomsheetMaker = new BottomsheetMaker(
                R.layout.dialog_update_phonenumber,
                view -> {
                    TextInputLayout phoneInputLayout = view.findViewById(R.id.phone_layout);
                    TextInputLayout passwordInputLayout = view.findViewById(R.id.password_layout);
                    EditText editText = view.findViewById(R.id.phone);
                    TextInputEditText password = view.findViewById(R.id.password);
                    Button submit = view.findViewById(R.id.submit);
                    Button cancel = view.findViewById(R.id.cancel);

                    textChangeErrors(phoneInputLayout, editText);
                    textChangeErrors(passwordInputLayout, password);

                    cancel.setOnClickListener(v1 -> {
                        BottomsheetMaker bottomsheetMaker1 = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("UPDATE_PHONE_NUMBER");
                        if (bottomsheetMaker1 != null) bottomsheetMaker1.dismiss();
                    });
                    submit.setOnClickListener(v1 -> {

                        // Checks run in order: empty, then Validators.isValidPhone, then the
                        // password field. The first failure sets its error and stops before any
                        // network call.
                        String s = editText.getText().toString();

                        if (s.length() == 0) {
                            phoneInputLayout.setError("Required");
                            return;
                        }

                        if (!Validators.isValidPhone(s)) {
                            phoneInputLayout.setError("Invalid Phone Number");
                            return;
                        }

                        if (!Validators.validatePassword(password, passwordInputLayout)) {
                            return;
                        }

                        submit.setEnabled(false);
                        cancel.setEnabled(false);

                        PaymentWall paymentWall = new PaymentWall();

                        // The password is checked first through PaymentWall. Only on success is
                        // the change request sent, with the number read again from the field.
                        paymentWall.validatePassword(this, password.getText().toString(), new BasicResponseCallback() {
                            @Override
                            public void onSuccess() {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("phoneNumber", editText.getText().toString());


                                // A short toast stands in for a progress indicator while the
                                // request runs, because the buttons are already disabled.
                                Toast.makeText(AccountSettingsActivity.this, "Please Wait...", Toast.LENGTH_SHORT).show();
                                UserRepo.ChangePhoneNumber(AccountSettingsActivity.this, jsonObject)
                                        .subscribe(new DisposableObserver<JsonObject>() {
                                            @Override
                                            public void onNext(JsonObject j) {
                                                // On an item, the request sheet closes and the OTP
                                                // sheet opens with the number that was sent. The
                                                // confirm step needs that same number.
                                                BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("UPDATE_PHONE_NUMBER");
                                                if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
                                                showUpdatePhoneConfirmDialog(editText.getText().toString());
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // An error re-enables both buttons so the user can
                                                // correct the entry and try again on the same sheet.
                                                submit.setEnabled(true);
                                                cancel.setEnabled(true);
                                                Toast.makeText(AccountSettingsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }


                                            @Override
                                            public void onComplete() {
                                                // onComplete also looks up the sheet and dismisses
                                                // it, so the sheet closes even when the stream
                                                // completes without an item. The null check covers
                                                // the case where it is already gone.
                                                BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("UPDATE_PHONE_NUMBER");
                                                if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
                                            }
                                        });

                            }

                            @Override
                            public void onFailure() {
                                submit.setEnabled(true);
                                cancel.setEnabled(true);
                            }
                        });


                    });

                });
        bottomsheetMaker.show(getSupportFragmentManager(), "UPDATE_PHONE_NUMBER");
    }

    /**
     * The second sheet takes the OTP from the field with id "phone" and sends it as "otp" together
     * with phoneNumber1 from the first sheet. The server pairs the code with the number from this
     * body.
     */
    private void showUpdatePhoneConfirmDialog(String phoneNumber1) {
        BottomsheetMaker bottomsheetMaker = new BottomsheetMaker(
                R.layout.dialog_cofirm_phonenumber,
                view -> {
                    EditText editText = view.findViewById(R.id.phone);
                    TextInputLayout phoneInputLayout = view.findViewById(R.id.phone_layout);
                    Button cancelButton = view.findViewById(R.id.cancel);
                    Button submitButton = view.findViewById(R.id.submit);


                    // Looked up by "CONFIRM_PHONE_NUMBER", the tag passed to show at the end of
                    // this method.
                    BottomsheetMaker bm = (BottomsheetMaker) getSupportFragmentManager().findFragmentByTag("CONFIRM_PHONE_NUMBER");
                    cancelButton.setOnClickListener(v1 -> {
                        if (bm != null) bm.dismiss();
                    });

                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            phoneInputLayout.setError("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    submitButton.setOnClickListener(v1 -> {

                        // Only an empty OTP is refused here. Its length and format are left to the
                        // server.
                        if (editText.getText().toString().isEmpty()) {
                            phoneInputLayout.setError("Required");
                            return;
                        }
                        // Submit stays disabled until the request errors or completes, so one OTP
                        // is sent per tap.
                        submitButton.setEnabled(false);

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("otp", editText.getText().toString());
                        jsonObject.addProperty("phoneNumber", phoneNumber1);


                        UserRepo.ChangePhoneNumberConfirmation(this, jsonObject)
                                .safeSubscribe(new DisposableObserver<JsonObject>() {
                                    @Override
                                    public void onNext(JsonObject j) {
                                        // On success the sheet closes and the server's message is
                                        // shown, with an empty string as fallback.
                                        if (bm != null) bm.dismiss();
                                        com.eltelor.utils.ui.Toast.show(AccountSettingsActivity.this, JsonUtils.safeString(j.get("message"), ""));

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An error also closes the sheet. A new OTP attempt
                                        // therefore starts again from the phone-number sheet.
                                        submitButton.setEnabled(true);
                                        if (bm != null) bm.dismiss();
                                        com.eltelor.utils.ui.Toast.show(AccountSettingsActivity.this, e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {
                                        submitButton.setEnabled(true);

                                    }
                                });

                    });


                });
        bottomsheetMaker.show(getSupportFragmentManager(), "CONFIRM_PHONE_NUMBER");
    }

    /**
     * Any edit clears the layout's error. The password sheet's own watchers use an empty string,
     * which also clears it.
     */
    private void textChangeErrors(TextInputLayout layout, EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                layout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks in nested order and returns false at the first failure. A missing field marks its own
     * layout, while short or mismatched passwords show a toast. For example, old "x", new "abc",
     * confirm "abc" fails the 4-character minimum on the new password and returns false.
     */
    private boolean validatePassword(String oldPasswordS, String newPasswordS, String confirmPasswordS, TextInputLayout oldpwdLayout, TextInputLayout newPwdLayout, TextInputLayout confirmPwdLayout
    ) {

        if (oldPasswordS == null || oldPasswordS.isEmpty()) {
            oldpwdLayout.setError("Enter old password");
            return false;
        } else {

            if (newPasswordS == null || newPasswordS.isEmpty()) {
                newPwdLayout.setError("Enter new password");
                return false;
            } else {
                // The minimum here is 4 characters, below the 8 the click handler checks. Input
                // that reaches this point from the confirmation dialog has already passed the
                // 8-character check unless it was edited since.
                if (newPasswordS.length() < 4) {
                    com.eltelor.utils.ui.Toast.show(this, "Password should be greater than 3");
                    return false;
                }
                if (confirmPasswordS == null || confirmPasswordS.isEmpty()) {
                    confirmPwdLayout.setError("Enter your new password");
                    return false;
                } else {
                    if (confirmPasswordS.length() < 4) {
                        com.eltelor.utils.ui.Toast.show(this, "Password should be greater than 3");
                        return false;
                    }
                    // The match is exact and case-sensitive with no trimming, so "Pass1234" and
                    // "pass1234" are refused.
                    if (!newPasswordS.equals(confirmPasswordS)) {
                        com.eltelor.utils.ui.Toast.show(this, "Password don't match");
                        return false;
                    }
                }

            }

        }

        // Reached only when all three fields are present, both new values are at least 4
        // characters long, and they are equal.
        return true;
    }


}

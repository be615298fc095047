/*
 * Runs the login screen with three pages in one layout (login, account, OTP), of which showPage
 * keeps exactly one visible. Password or fingerprint login ends in a StarterActivity next step;
 * sign-up, forgot password and recovery go account page, then OTP page, then an automatic login,
 * with mode and account carrying the chosen flow and the entered number or e-mail between steps.
 * openAccountPage and backToLogin push and pop STATE together, so the activity and this fragment
 * agree on which page is shown.
 */
package com.eltelor.prabhupay.starter;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eltelor.BuildConfig;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.UserLogin;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.utils.biometric.BiometricCallback;
import com.eltelor.utils.biometric.BiometricManager;
import com.eltelor.utils.customviews.EmailPhoneInputView;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.UUID;

/**
 * Login page of StarterActivity: password login, fingerprint login (when enabled in UserPref and
 * the session is still valid), sign-up with activation, forgot password and account recovery.
 * Sub-pages are pushed onto StarterActivity.STATE, so back returns to the login page.
 */
public class LoginFragment extends Fragment {

    /**
     * Argument key; true lets fingerprint login be offered, provided UserPref also has it enabled.
     */
    public static final String FINGER_PRINT_ENABLE = "FINGER_PRINT_ENABLE";
    private static final String MODE_SIGNUP = "SIGNUP";
    private static final String MODE_FORGOT = "FORGOT";
    private static final String MODE_RECOVER = "RECOVER";

    private View loginPage, accountPage, otpPage;
    private EditText username, password, accountInput, otpInput, newPassword, confirmPassword;
    private TextView accountTitle;
    /**
     * Selected flow (one of the MODE_ constants), or null on the login page; decides which
     * requests submitAccount, submitOtp and resendCode send.
     */
    private String mode;
    /**
     * Number or e-mail trimmed from the account page at the last submit; reused for resending and
     * for the login after the OTP step.
     */
    private String account;

    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        loginPage = view.findViewById(R.id.login_page);
        accountPage = view.findViewById(R.id.account_page);
        otpPage = view.findViewById(R.id.otp_page);
        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        accountInput = view.findViewById(R.id.account_input);
        accountTitle = view.findViewById(R.id.account_title);
        otpInput = view.findViewById(R.id.otp_input);
        newPassword = view.findViewById(R.id.new_password);
        confirmPassword = view.findViewById(R.id.confirm_password);
        Button fingerprint = view.findViewById(R.id.fingerprint_login);

        // Prefills the last used number or e-mail stored in UserPref.
        username.setText(UserPref.getUser(requireContext(), "PREF_PHONEOREMAIL"));

        view.findViewById(R.id.login_button).setOnClickListener(v -> passwordLogin());
        view.findViewById(R.id.sign_up).setOnClickListener(v -> openAccountPage(MODE_SIGNUP, R.string.sign_up));
        view.findViewById(R.id.forgot_password).setOnClickListener(v -> openAccountPage(MODE_FORGOT, R.string.forgot_password));
        view.findViewById(R.id.recover_account).setOnClickListener(v -> openAccountPage(MODE_RECOVER, R.string.recover_account));
        view.findViewById(R.id.account_submit).setOnClickListener(v -> submitAccount());
        view.findViewById(R.id.otp_submit).setOnClickListener(v -> submitOtp());
        view.findViewById(R.id.resend_code).setOnClickListener(v -> resendCode());

        // Needs both the caller's argument and the user's stored setting; a missing arguments
        // bundle counts as off.
        boolean fingerprintEnabled = getArguments() != null
                && getArguments().getBoolean(FINGER_PRINT_ENABLE, false)
                && UserPref.getFingerprintEnabledForLogin(requireContext());
        fingerprint.setVisibility(fingerprintEnabled ? View.VISIBLE : View.GONE);
        // Set in both cases, but the button can only be tapped while it is visible.
        fingerprint.setOnClickListener(v -> fingerprintLogin());
        // Opens the prompt right away, so the user need not tap the button first.
        if (fingerprintEnabled) fingerprintLogin();
        return view;
    }

    private StarterActivity starter() {
        return (StarterActivity) requireActivity();
    }

    private void passwordLogin() {
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        // The username is trimmed before this check, but the password is checked and sent exactly
        // as typed.
        if (user.isEmpty() || pass.isEmpty()) {
            showMessage(getString(R.string.enter_username_password));
            return;
        }
        login(user, pass);
    }

    /**
     * Builds the login request from the credentials and device details, sends it through
     * UserRepo.fullLogin and routes the result: intro or home on success, the new-device flow on a
     * "70///" error, otherwise a dialog. submitOtp also ends here after a new password is set.
     */
    private void login(String user, String pass) {
        UserLogin req = new UserLogin();
        req.username = user;
        req.password = pass;
        // The device id is made once and kept; the server trusts devices by it.
        if (UserPref.getUniqueId(requireContext()).isEmpty()) {
            UserPref.setUniqueId(requireContext(), UUID.randomUUID().toString());
        }
        // Read back after the possible write, so a new id and a stored one are handled alike.
        req.uniqueId = UserPref.getUniqueId(requireContext());
        req.deviceName = Build.DEVICE;
        req.product = Build.PRODUCT;
        req.appVersion = BuildConfig.VERSION_NAME;
        req.buildNumber = String.valueOf(BuildConfig.VERSION_CODE);
        req.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        req.manufacturer = Build.MANUFACTURER;
        req.deviceModelName = Build.MODEL;
        req.rememberMe = true;
        // No earlier user on this device means a first login: the intro is shown before home.
        boolean firstLogin = TextUtils.isEmpty(UserPref.getUser(requireContext(), "PREF_PHONEOREMAIL"));

        // Busy is cleared first in both callbacks, so every outcome ends the busy state.
        starter().setBusy(true);
        UserRepo.fullLogin(requireContext(), req).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                starter().setBusy(false);
                // Device info is sent only after a successful login.
                UserRepo.updateDeviceInfo(requireContext());
                starter().startNextActivity(firstLogin ? StarterActivity.ACT_INTRO : StarterActivity.ACT_MAIN);
            }

            @Override
            public void onError(Throwable e) {
                starter().setBusy(false);
                // String.valueOf turns a null message into "null", so the startsWith check below
                // cannot fail on a missing message.
                String message = String.valueOf(e.getMessage());
                // "70///message": this device is not trusted yet, verify it with an OTP.
                if (message.startsWith("70///")) {
                    // Stored for the new-device screen, which continues with this user.
                    UserCore.newUser = user;
                    starter().startNextActivity(StarterActivity.ACT_NEWDEVICE);
                    return;
                }
                showMessage(message);
            }
        });
    }

    /**
     * Shows a fingerprint-only dialog with no PIN; on success it loads the profile and opens home,
     * on failure it shows the cause as a toast. The MPIN and dismiss callbacks do nothing.
     */
    private void fingerprintLogin() {
        BiometricManager biometricManager = new BiometricManager.BiometricBuilder(requireContext())
                .setTitle(getString(R.string.fingerprint_login))
                .setDescription(getString(R.string.fingerprint_login_description))
                .setPinEnabled(false)
                .setFingerprintEnabled(true)
                .setDialogEnabled(true)
                .build();
        biometricManager.authenticate(new BiometricCallback() {
            @Override
            public void onSuccess(String tag) {
                biometricManager.dismiss();
                // StarterActivity has already refreshed the stored session; only the profile is
                // loaded before home.
                starter().setBusy(true);
                UserRepo.getProfile(requireContext()).subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        starter().setBusy(false);
                        starter().startNextActivity(StarterActivity.ACT_MAIN);
                    }

                    @Override
                    public void onError(Throwable e) {
                        starter().setBusy(false);
                        showMessage(e.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(String cause) {
                // A failure only shows the cause; no retry or switch to password login is started
                // here.
                Toast.makeText(requireContext(), cause, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSubmitMpin(String mPIN) {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Switches to the account page for the given flow: records the mode, sets the title and
     * prefills the input with whatever is in the username field.
     */
    private void openAccountPage(String mode, int title) {
        this.mode = mode;
        accountTitle.setText(title);
        accountInput.setText(username.getText());
        showPage(accountPage);
        // backToLogin pops this entry again, so while it is on STATE a sub-page is open.
        starter().STATE.push(mode);
    }

    /**
     * Sign-up checks the number/e-mail and registers it; forgot password and recovery ask the
     * server for a reset code. Each sends an OTP and opens the OTP page.
     */
    private void submitAccount() {
        // Kept in the field so resendCode and the login after submitOtp use the same value.
        account = accountInput.getText().toString().trim();
        if (account.isEmpty()) {
            showMessage(getString(R.string.enter_mobile_email));
            return;
        }
        starter().setBusy(true);
        Completable request;
        if (MODE_SIGNUP.equals(mode)) {
            JsonObject check = new JsonObject();
            // The key depends on the input: a phone number goes under mobileNumber, anything else
            // under email.
            check.addProperty(EmailPhoneInputView.isPhone(account) ? "mobileNumber" : "email", account);
            // A separate copy, so the register call gets its own body, independent of the object
            // used for the check.
            JsonObject body = check.deepCopy();
            // ignoreElements drops the check's result; only an error from the check stops the
            // chain, otherwise register runs with the same key and value.
            request = UserRepo.CheckCustomerRegisterEmailMobile(requireContext(), check)
                    .ignoreElements()
                    .andThen(UserRepo.register(requireContext(), body));
        } else if (MODE_FORGOT.equals(mode)) {
            request = UserRepo.resetPassword(requireContext(), account);
        } else {
            request = UserRepo.recoverAccount(requireContext(), account);
        }
        request.subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                starter().setBusy(false);
                // Cleared so a code from an earlier attempt is not submitted again.
                otpInput.setText("");
                showPage(otpPage);
            }

            @Override
            public void onError(Throwable e) {
                starter().setBusy(false);
                // An error message of exactly "registered" is shown as the already-registered
                // text; any other message is shown as it is.
                showMessage("registered".equals(e.getMessage()) ? getString(R.string.already_registered) : e.getMessage());
            }
        });
    }

    /**
     * Sign-up activates the account with the code and sets its password; reset and recovery set
     * the new password with the code. Both end in a login with the new password.
     */
    private void submitOtp() {
        String code = otpInput.getText().toString().trim();
        String pass = newPassword.getText().toString();
        String confirm = confirmPassword.getText().toString();
        // Both code and new password must be filled and the two passwords equal before any request
        // is sent.
        if (code.isEmpty() || pass.isEmpty()) {
            showMessage(getString(R.string.enter_code_password));
            return;
        }
        if (!pass.equals(confirm)) {
            showMessage(getString(R.string.password_mismatch));
            return;
        }
        starter().setBusy(true);
        Completable request;
        if (MODE_SIGNUP.equals(mode)) {
            JsonObject body = new JsonObject();
            // The customer id is read from UserCore as it stands when the code is submitted.
            body.addProperty("customerId", UserCore.customerId);
            body.addProperty("activationCode", code);
            body.addProperty("password", pass);
            body.addProperty("confirmPassword", confirm);
            request = UserRepo.activate(requireContext(), body);
        } else {
            // Reset and recovery share one call; the account is not sent, only the code and the
            // passwords.
            request = UserRepo.activateResetPassword(requireContext(), pass, confirm, code);
        }
        request.subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                starter().setBusy(false);
                // backToLogin first clears mode and the pushed STATE entries, then the fields are
                // filled so the login page shows the credentials being used.
                backToLogin();
                username.setText(account);
                password.setText(pass);
                // Uses account from the last submitAccount and the new password; success or
                // failure is then handled by login.
                login(account, pass);
            }

            @Override
            public void onError(Throwable e) {
                starter().setBusy(false);
                showMessage(e.getMessage());
            }
        });
    }

    /**
     * Sign-up asks the server to resend the activation code and confirms with a toast; the other
     * flows repeat submitAccount, which sends a fresh reset or recovery request.
     */
    private void resendCode() {
        if (MODE_SIGNUP.equals(mode)) {
            UserRepo.resendActivationCode(requireContext(), account).subscribe(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(JsonObject res) {
                    Toast.makeText(requireContext(), R.string.code_sent, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    showMessage(e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            // Reads accountInput anew, so an edited value replaces account.
            submitAccount();
        }
    }

    /**
     * Compares references and makes exactly one of the three pages visible; any other view hides
     * all three.
     */
    private void showPage(View page) {
        loginPage.setVisibility(page == loginPage ? View.VISIBLE : View.GONE);
        accountPage.setVisibility(page == accountPage ? View.VISIBLE : View.GONE);
        otpPage.setVisibility(page == otpPage ? View.VISIBLE : View.GONE);
    }

    private void backToLogin() {
        // Pops sub-page entries from STATE until it is empty or its first entry is "KILL", which
        // is left in place.
        while (!starter().STATE.isEmpty() && !"KILL".equals(starter().STATE.getFirst())) {
            starter().STATE.pop();
        }
        mode = null;
        showPage(loginPage);
    }

    /**
     * Errors and prompts go to a modal dialog whose single OK button just closes it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Called by StarterActivity while a sub-page is open: back returns to the login page.
     */
    public void onBackPressed() {
        backToLogin();
    }
}

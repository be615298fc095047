package com.eltelor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.eltelor.BuildConfig;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.UserLogin;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.utils.biometric.BiometricCallback;
import com.eltelor.utils.biometric.BiometricManager;
import com.eltelor.utils.biometric.BiometricUtils;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableObserver;

/**
 * The confirmation step before a payment.
 * <p>
 * submit(callback): when the amount is above zero (and shouldCheckBalance is not turned off) the
 * wallet balance is fetched first; too little balance opens the result screen with
 * "insufficient_balance". Then, when MPIN for transactions is on in the settings, the MPIN is
 * asked (or the fingerprint, when that is on for transactions and the device has one), the MPIN is
 * checked with the server and stored in UserCore.pinNumber (payment requests send it as
 * mpinNumber); with MPIN off the user only confirms the description. callback.onSuccess() runs
 * once the user is through, and callback.onComplete() always runs last, whatever the outcome.
 */
public class PaymentWall {

    public interface Callback {
        void onSuccess();

        void onComplete();
    }

    private static final String RESULT_SCREEN = "com.eltelor.common.activities.TransactionFinalActivity";

    private Context context;
    private String amount = "0";
    private String description = "";
    private boolean checkBalance = true;

    public PaymentWall() { }

    private PaymentWall(Builder builder) {
        this.context = builder.context;
        this.amount = builder.amount;
        this.description = builder.description;
        this.checkBalance = builder.checkBalance;
    }

    public void submit(Callback callback) {
        if (checkBalance && toAmount(amount) > 0) {
            checkForSufficientBalance(context, amount, new Callback() {
                boolean enough = false;

                @Override
                public void onSuccess() {
                    enough = true;
                }

                @Override
                public void onComplete() {
                    if (enough) confirm(callback);
                    else callback.onComplete();
                }
            });
        } else {
            confirm(callback);
        }
    }

    /**
     * Fetches the balance; onSuccess when it covers the amount, otherwise the result screen shows
     * "insufficient balance". onComplete follows in every case.
     */
    @SuppressWarnings("unchecked")
    public void checkForSufficientBalance(Context context, String amount, Callback callback) {
        Observable<String> balance = (Observable<String>) Reflect.repoGet(UriContracts.URI_USER_REPO, "getBalance", context);
        balance.firstElement().subscribe(new DisposableMaybeObserver<String>() {
            @Override
            public void onSuccess(@NonNull String currentBalance) {
                if (toAmount(amount) <= toAmount(currentBalance)) {
                    callback.onSuccess();
                } else {
                    Intent intent = new Intent().setClassName(context, RESULT_SCREEN);
                    intent.putExtra("INTENT_IS_SUCCESS", false);
                    intent.putExtra("error_type", Transaction.INSUFFICIENT_BALANCE);
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                callback.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                QuickUI.errDialog(context, e.getMessage());
                callback.onComplete();
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    private void confirm(Callback callback) {
        boolean mpinRequired = UserPref.getFingerprintPinEnabledForTransaction(context);
        boolean fingerprint = UserPref.getFingerprintEnabledForTransaction(context) && BiometricUtils.shouldUseBiometric(context);
        BiometricManager manager = new BiometricManager.BiometricBuilder(context)
                .setTitle("Confirm Payment")
                .setDescription(description)
                .setFingerprintEnabled(fingerprint)
                .setPinEnabled(mpinRequired)
                .setDialogEnabled(true)
                .build();
        manager.authenticate(new BiometricCallback() {
            @Override
            public void onSuccess(String how) {
                manager.dismiss();
                callback.onSuccess();
                callback.onComplete();
            }

            @Override
            public void onFailure(String cause) {
                QuickUI.showToast(context, cause);
            }

            @Override
            public void onSubmitMpin(String mpin) {
                checkMpin(context, mpin, new BasicResponseCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        callback.onComplete();
                    }

                    @Override
                    public void onFailure() {
                        callback.onComplete();
                    }
                });
            }

            @Override
            public void onDismiss() {
                callback.onComplete();
            }
        });
    }

    /**
     * Stores the MPIN in UserCore.pinNumber, then checks it with the server
     * (Customer/CheckMPINNumber). A refusal is shown as "message" of the "status! message" error.
     */
    private static void checkMpin(Context context, String mpin, BasicResponseCallback callback) {
        UserCore.pinNumber = mpin;
        JsonObject body = new JsonObject();
        body.addProperty("mpinNumber", mpin);
        body.addProperty("requestFromFlag", 0);
        UserRepo.CheckMPINNumber(context, body).subscribe(new DisposableObserver<JsonObject>() {
            boolean answered = false;

            @Override
            public void onNext(@NonNull JsonObject response) {
                answered = true;
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                String message = String.valueOf(e.getMessage());
                String[] parts = message.split("! ", 2);
                QuickUI.errDialog(context, parts.length > 1 ? parts[1] : parts[0]);
                callback.onFailure();
            }

            @Override
            public void onComplete() {
                if (!answered) callback.onFailure();
            }
        });
    }

    /**
     * Asks the MPIN (or the fingerprint when it is on for transactions) and checks it with the
     * server; onSuccess when it passes, onFailure when it is wrong or the prompt is closed.
     */
    public static void showFingerprintPinCheckPrompt(Activity activity, String description, BasicResponseCallback callback) {
        BiometricManager manager = new BiometricManager.BiometricBuilder(activity)
                .setTitle("Confirm with MPIN")
                .setDescription(description)
                .setFingerprintEnabled(UserPref.getFingerprintEnabledForTransaction(activity))
                .setPinEnabled(true)
                .setDialogEnabled(true)
                .build();
        manager.authenticate(new BiometricCallback() {
            @Override
            public void onSuccess(String how) {
                manager.dismiss();
                callback.onSuccess();
            }

            @Override
            public void onFailure(String cause) {
                QuickUI.showToast(activity, cause);
            }

            @Override
            public void onSubmitMpin(String mpin) {
                checkMpin(activity, mpin, callback);
            }

            @Override
            public void onDismiss() {
                callback.onFailure();
            }
        });
    }

    /**
     * Checks the account password by signing in again with the stored user name.
     */
    public void validatePassword(Context context, String password, BasicResponseCallback callback) {
        UserLogin login = new UserLogin();
        login.username = UserPref.getUser(context, "PREF_PHONEOREMAIL");
        login.password = password;
        login.uniqueId = UserPref.getUniqueId(context);
        login.deviceName = Build.MODEL;
        login.product = Build.PRODUCT;
        login.appVersion = BuildConfig.VERSION_NAME;
        login.buildNumber = String.valueOf(BuildConfig.VERSION_CODE);
        login.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        login.manufacturer = Build.MANUFACTURER;
        login.deviceModelName = Build.MODEL;
        UserRepo.login(context, login).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                QuickUI.showToast(context, e.getMessage());
                callback.onFailure();
            }
        });
    }

    private static float toAmount(String value) {
        try {
            return Float.parseFloat(value.replace(",", "").trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static class Builder {
        private final Context context;
        private String amount = "0";
        private String description = "";
        private boolean checkBalance = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAmount(String amount) {
            this.amount = amount == null ? "0" : amount;
            return this;
        }

        public Builder setAmount(float amount) {
            this.amount = String.valueOf(amount);
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /** Off for free items (e.g. a free vote): no balance check before confirming. */
        public Builder shouldCheckBalance(boolean check) {
            this.checkBalance = check;
            return this;
        }

        public PaymentWall build() {
            return new PaymentWall(this);
        }
    }
}

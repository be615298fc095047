/*
 * Backs the profile screen with lazily created LiveData for balance, reward points, name, contact
 * details, image, verified flag and KYC status. The request methods load data through UserRepo or
 * a KYC repository looked up through Reflect, then copy the results from the static UserCore
 * fields into the LiveData, and updateUserDataFromCore does the same copy without any network
 * call. The request callbacks write the fields directly, so each getter must have run first to
 * create its LiveData. Both point values shown hold the sum of UserCore's top-up and bonus points.
 */
package com.eltelor.prabhupay.landing.viewmodels;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.utils.callbacks.CompletionCallback;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

public class MyProfileViewModel extends ViewModel {

    private MutableLiveData<String> balance;
    /**
     * Both hold the same combined value computed by getRewardPoints.
     */
    private MutableLiveData<String> topUpPoints, bonusPoints;
    private MutableLiveData<String> profileName, profileMobileNumber, profileEmail, profileImage;
    private MutableLiveData<Boolean> profileVerified;
    private MutableLiveData<String> kycStatus;

    public MutableLiveData<String> getBalance() {
        if (balance == null) {
            balance = new MutableLiveData<>();
        }
        return balance;
    }

    public MutableLiveData<String> getTopUpPoints() {
        if (topUpPoints == null) {
            topUpPoints = new MutableLiveData<>();
        }
        return topUpPoints;
    }

    public MutableLiveData<String> getBonusPoints() {
        if (bonusPoints == null) {
            bonusPoints = new MutableLiveData<>();
        }
        return bonusPoints;
    }

    public MutableLiveData<String> getProfileName() {
        if (profileName == null) {
            profileName = new MutableLiveData<>();
        }
        return profileName;
    }

    public MutableLiveData<String> getProfileMobileNumber() {
        if (profileMobileNumber == null) {
            profileMobileNumber = new MutableLiveData<>();
        }
        return profileMobileNumber;
    }

    public MutableLiveData<String> getProfileEmail() {
        if (profileEmail == null) {
            profileEmail = new MutableLiveData<>();
        }
        return profileEmail;
    }

    public MutableLiveData<String> getProfileImage() {
        if (profileImage == null) {
            profileImage = new MutableLiveData<>();
        }
        return profileImage;
    }

    public MutableLiveData<Boolean> isProfileVerified() {
        if (profileVerified == null) {
            profileVerified = new MutableLiveData<>();
        }
        return profileVerified;
    }

    public MutableLiveData<String> getProfileKYCStatus() {
        if (kycStatus == null) {
            kycStatus = new MutableLiveData<>();
        }
        return kycStatus;
    }

    /**
     * Loads balance and points, then publishes them; the optional callback runs once per attempt,
     * on success and on failure, before any retry is offered.
     */
    public void requestBalanceAndPoints(Activity context, CompletionCallback callback) {
        UserRepo.getBalanceAndPoints(context)
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Values are read from UserCore rather than from the stream, which
                        // completes without emitting data.
                        balance.setValue(UserCore.balance);
                        topUpPoints.setValue(getRewardPoints(UserCore.topPoints, UserCore.bonusPoints));
                        bonusPoints.setValue(getRewardPoints(UserCore.topPoints, UserCore.bonusPoints));
                        if (callback != null)
                            callback.onComplete();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        // Placeholders replace all three values and the callback fires before the
                        // error handler runs, so the caller is released even if the user then
                        // retries.
                        balance.setValue("???");
                        topUpPoints.setValue("???");
                        bonusPoints.setValue("???");
                        if (callback != null)
                            callback.onComplete();

                        ExceptionHandler.handleException(context, e, i -> {
                            // RETRY starts a fresh request with the same arguments, which fires
                            // the callback again; CANCEL does nothing; any other choice shows the
                            // error message as a short toast.
                            if (i == ExceptionHandler.RETRY) {
                                requestBalanceAndPoints(context, callback);
                            } else if (i != ExceptionHandler.CANCEL) {
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });
    }

    /**
     * Adds two numeric strings as floats and returns the sum as text, so "10" and "2.5" give
     * "12.5" and "10" and "5" give "15.0"; a null or non-numeric input makes parseFloat throw, and
     * the catch returns "??".
     */
    private String getRewardPoints(String str1, String str2) {
        try {
            float f1 = Float.parseFloat(str1);
            float f2 = Float.parseFloat(str2);

            return String.valueOf(f1 + f2);
        } catch (Exception e) {
            return "??";
        }

    }

    public void requestProfile(Context context) {
        UserRepo.getProfile(context)
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Falls back to the user name when the full name is empty.
                        profileName.setValue(UserCore.fullName.isEmpty() ? UserCore.userName : UserCore.fullName);
                        profileMobileNumber.setValue(UserCore.mobileNumber);
                        profileEmail.setValue(UserCore.email);
                        profileImage.setValue(UserCore.customerImgUrl);
                        profileVerified.setValue(UserCore.isKycVerified);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures are only printed; every profile LiveData keeps its previous
                        // value.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Uses the same reflective KYC lookup with an empty JsonObject argument, but mirrors only the
     * status into UserCore; no LiveData is created here, so getProfileKYCStatus must have run
     * first.
     */
    public void requestKYCStatus(Context context) {
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_KYC_REPO,
                "getKycDetail",
                context,
                new JsonObject()
        )).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject res) {
                // The response must carry kycStatus, which is read without a fallback.
                String kyc = res.get("kycStatus").getAsString();
                UserCore.kycStatus = kyc;
                kycStatus.setValue(kyc);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();

                // A "not_filled" message is kept as the status; any other error stores the literal
                // string "null", and every error clears the verified flag.
                if ("not_filled".equals(e.getMessage())) {
                    kycStatus.setValue(e.getMessage());
                    UserCore.kycStatus = e.getMessage();
                } else {
                    kycStatus.setValue("null");
                    UserCore.kycStatus = "null";
                }

                UserCore.isKycVerified = false;
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Republishes every value from the static UserCore fields without a network call;
     * TextUtils.isEmpty also treats a null full name as empty, so the user name is shown then.
     */
    public void updateUserDataFromCore() {

        profileName.setValue(TextUtils.isEmpty(UserCore.fullName) ? UserCore.userName : UserCore.fullName);
        profileMobileNumber.setValue(UserCore.mobileNumber);
        profileEmail.setValue(UserCore.email);
        profileImage.setValue(UserCore.customerImgUrl);
        profileVerified.setValue(UserCore.isKycVerified);
        balance.setValue(UserCore.balance);
        topUpPoints.setValue(getRewardPoints(UserCore.topPoints, UserCore.bonusPoints));
        bonusPoints.setValue(getRewardPoints(UserCore.topPoints, UserCore.bonusPoints));
        kycStatus.setValue(UserCore.kycStatus);
    }

}

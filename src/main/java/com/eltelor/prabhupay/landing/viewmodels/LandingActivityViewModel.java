/*
 * Holds the landing screen's state as lazily created LiveData and fills it from repository streams
 * for balance, user profile, product list and KYC status. Each request method subscribes once and
 * pushes results with setValue, and requestKYCStatus also copies KYC details into the static
 * UserCore fields that other code reads. The product list is shared through the static iProducts
 * as well as through dashProduct, while getNavItemsAsProducts builds a fixed menu list into
 * products. Getters create their LiveData on first call; request methods that do not create theirs
 * need the matching getter to have run first.
 */
package com.eltelor.prabhupay.landing.viewmodels;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProduct;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class LandingActivityViewModel extends ViewModel {

    /**
     * Log tag passed to DebugMode when the profile request fails.
     */
    private static final String TAG = "LandingActivityViewMode";

    /**
     * Static, so every instance and any other class see the last list that requestProducts
     * received; it stays null until the first emission.
     */
    public static List<IProduct> iProducts;

    private MutableLiveData<Object> user;
    /**
     * products carries the navigation menu built by getNavItemsAsProducts, while dashProduct
     * carries the list emitted by ProductsRepo.
     */
    private MutableLiveData<List<IProduct>> products, dashProduct;
    private MutableLiveData<String> kycStatus;
    private MutableLiveData<String> balance;

    public MutableLiveData<String> getBalance() {
        if (balance == null) {
            balance = new MutableLiveData<>();
        }
        return balance;
    }

    public MutableLiveData<List<IProduct>> getDashProduct() {
        if (dashProduct == null) {
            dashProduct = new MutableLiveData<>();
        }
        return dashProduct;
    }

    public MutableLiveData<String> getKycStatus() {
        if (kycStatus == null) {
            kycStatus = new MutableLiveData<>();
        }
        return kycStatus;
    }

    public MutableLiveData<Object> gerUserProfile() {
        if (user == null) {
            user = new MutableLiveData<>();
        }
        return user;
    }

    public void requestBalance(Context context) {
        if (balance == null) {
            balance = new MutableLiveData<>();
        }
        // No scheduler is applied here, and LiveData.setValue must run on the main thread, so
        // these callbacks run on whichever thread the source emits on.
        UserRepo.getBalance(context)
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        if (s != null)
                            balance.setValue(s);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        // Shows the placeholder "???" when nothing was set yet or a non-empty
                        // balance is shown; only an existing empty string is left unchanged.
                        if (balance.getValue() == null || !balance.getValue().isEmpty())
                            balance.setValue("???");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void requestUserProfile(Context context) {
        if (user == null) {
            user = new MutableLiveData<>();
        }
        UserRepo.getProfile(context)
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // The empty string carries no profile data; it only tells observers that
                        // the profile load finished.
                        user.setValue("");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(context, "There seems to be some issue. Please reopen the app for successful transaction.", Toast.LENGTH_LONG).show();
                        DebugMode.log(TAG, "onError: " + e.getMessage());
                        e.printStackTrace();
                    }
                });
    }

    public MutableLiveData<List<IProduct>> getProducts() {
        if (products == null) {
            products = new MutableLiveData<>();
        }

        return products;
    }

    public void requestProducts(Context context) {
        ProductsRepo.getProducts(context)
                .subscribe(new DisposableObserver<List<IProduct>>() {
                    @Override
                    public void onNext(@NonNull List<IProduct> iProductList) {
                        // Stores the list in the static field first so it is readable outside this
                        // ViewModel, then publishes it; dashProduct must already exist through
                        // getDashProduct.
                        iProducts = iProductList;
                        dashProduct.setValue(iProducts);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches KYC details from a repository looked up by URI and method name through Reflect,
     * passing an empty JsonObject as the argument, and casts the returned object to an Observable
     * of JsonObject.
     */
    public void requestKYCStatus(Context context) {
        if (kycStatus == null) {
            kycStatus = new MutableLiveData<>();
        }
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_KYC_REPO,
                "getKycDetail",
                context,
                new JsonObject()
        )).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject res) {
                // The response must carry kycStatus, which is read with no fallback; the gender
                // and address fields below default to an empty string when absent.
                String kyc = res.get("kycStatus").getAsString();

                kycStatus.setValue(kyc);

                // Mirrors the status and contact fields into UserCore so code outside this
                // ViewModel can read them without observing LiveData.
                UserCore.kycStatus = kyc;
                UserCore.gender = JsonUtils.safeString(res.get("gender"), "");
                UserCore.permanentAddress = JsonUtils.safeString(res.get("pAddress"), "");
                UserCore.permanentStateCode = JsonUtils.safeString(res.get("pContactStateCode"), "");
                UserCore.permanentDistrictCode = JsonUtils.safeString(res.get("pContactDistrictCode"), "");
                UserCore.permanentLocalBodyCode = JsonUtils.safeString(res.get("pLocalBodyCode"), "");

            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();

                // A "not_filled" error message is kept as the status; any other failure is
                // recorded as the literal string "null", not a Java null, so observers still
                // receive a string.
                if ("not_filled".equals(e.getMessage())) {
                    kycStatus.setValue(e.getMessage());
                    UserCore.kycStatus = e.getMessage();
                } else {
                    kycStatus.setValue("null");
                    UserCore.kycStatus = "null";
                }

                // Any error clears the verified flag, whatever its message.
                UserCore.isKycVerified = false;


            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Builds drawer entries as IProduct objects with only Category set; six are added in the order
     * about us, FAQs, privacy policy, terms, Linked Accounts and Check For Updates, the last two
     * using fixed English labels instead of string resources.
     */
    public void getNavItemsAsProducts(Context context){
        List<IProduct> navItems = new ArrayList<>();
        IProduct iProduct1 = new IProduct();
        iProduct1.Category = context.getResources().getString(R.string.refer_a_friend);
        IProduct iProduct2 = new IProduct();
        iProduct2.Category = context.getResources().getString(R.string.about_us);
        navItems.add(iProduct2);
        IProduct iProduct3 = new IProduct();
        iProduct3.Category = context.getResources().getString(R.string.faqs);
        navItems.add(iProduct3);
        IProduct iProduct4 = new IProduct();
        iProduct4.Category = context.getResources().getString(R.string.privacy_policy);
        navItems.add(iProduct4);
        IProduct iProduct5 = new IProduct();
        iProduct5.Category = context.getResources().getString(R.string.terms_and_conditions);
        navItems.add(iProduct5);
        IProduct iProduct6 = new IProduct();
        iProduct6.Category = "Linked Accounts";
        navItems.add(iProduct6);
        IProduct iProduct7 = new IProduct();
        iProduct7.Category = "Check For Updates";
        navItems.add(iProduct7);

        // products must already exist through getProducts, since this writes the field directly.
        products.setValue(navItems);

    }
}

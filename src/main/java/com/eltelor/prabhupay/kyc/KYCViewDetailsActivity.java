/*
 * Loads the submitted KYC once in onCreate through the KYC repository's getKycDetail call. On the
 * first answer it stores the status, remarks and mapped KycDetails on the activity, then attaches
 * a two-page pager with tabs. The pager is set only after those fields are filled, so the
 * fragments the adapter builds are created after model is set; before that, getModel returns null.
 * A failed load shows the error text and closes the screen, and onDestroy disposes the
 * subscription.
 */
package com.eltelor.prabhupay.kyc;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.prabhupay.kyc.view_fragments.FragmentKYCViewPage0;
import com.eltelor.prabhupay.kyc.view_fragments.FragmentKYCViewPage1;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

/**
 * The submitted KYC, read only: personal details and address (page 0), identity document and
 * pictures (page 1). The record and its status are fetched when the screen opens.
 */
public class KYCViewDetailsActivity extends AppCompatActivity {

    /**
     * Both are filled in onNext. Each is null when the response lacks the key or holds JSON null,
     * and otherwise holds its text.
     */
    public String kycStatus, kycRemarks;
    /**
     * Stays null until the response arrives, and is replaced whole by KycDetails.mapJsonToModel.
     */
    private KycDetails model;
    private Disposable kycDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_view_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("KYC Details");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // Reflect.repoGet returns an untyped result that is cast to Observable<JsonObject>, with
        // an empty JSON object as the request. subscribeWith hands back the observer itself, which
        // is kept so onDestroy can dispose it.
        kycDisposable = ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "getKycDetail", this, new JsonObject()))
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        progressBar.setVisibility(View.GONE);
                        // has and isJsonNull are checked before getAsString, because Gson's
                        // JsonNull throws from getAsString. A present null therefore becomes Java
                        // null instead of a crash.
                        kycStatus = res.has("kycStatus") && !res.get("kycStatus").isJsonNull() ? res.get("kycStatus").getAsString() : null;
                        kycRemarks = res.has("remarks") && !res.get("remarks").isJsonNull() ? res.get("remarks").getAsString() : null;
                        // The whole response also goes to KycDetails, which reads its own keys
                        // from it.
                        model = KycDetails.mapJsonToModel(res);

                        ViewPager viewPager = findViewById(R.id.kyc_view_pager);
                        // The adapter is attached here rather than directly in onCreate, so no
                        // page fragment exists before model and the status fields are set.
                        viewPager.setAdapter(new KycViewPageAdapter(getSupportFragmentManager()));
                        ((TabLayout) findViewById(R.id.tab)).setupWithViewPager(viewPager);
                    }

                    @Override
                    public void onError(Throwable e) {
                        QuickUI.showToast(KYCViewDetailsActivity.this, e.getMessage());
                        // The screen closes after the toast, since it has nothing to show without
                        // the record.
                        finish();
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    public KycDetails getModel() {
        return model;
    }

    @Override
    protected void onDestroy() {
        // Disposing stops further callbacks, so a late onNext never touches the views or fragment
        // manager of a destroyed activity.
        if (kycDisposable != null) {
            kycDisposable.dispose();
        }
        super.onDestroy();
    }

    private static class KycViewPageAdapter extends FragmentPagerAdapter {

        KycViewPageAdapter(@NonNull FragmentManager fm) {
            // With this behaviour only the selected page reaches RESUMED; the other page is held
            // at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the documents page. getCount returning 2 keeps the
            // positions at 0 and 1.
            return position == 0 ? new FragmentKYCViewPage0() : new FragmentKYCViewPage1();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Personal Details" : "Documents";
        }
    }
}

/*
 * Hosts a two-page data-pack purchase flow: the selection page is shown first, and the phone page
 * reads the pack and operator stored in this activity's public fields. On create it asks the
 * products repository, through a reflective lookup, for bill-pay products and scans them for
 * active entries of each operator code. The result sets the static flags and tabSize, then asks
 * the selection page to build its tabs. If no operator is active, the user is sent back to the
 * landing screen.
 */
package com.eltelor.prabhupay.datapack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.datapack.model.DataPack;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class DatapackActivity extends UIFragmentActivity {
    /**
     * FragmentDataPackPhone takes this same reference in onViewCreated and sends its code, name,
     * description and validity with the top-up request.
     */
    public DataPack selectedDataPack = new DataPack();
    /**
     * FragmentDataPackPhone compares this to "NCELL" exactly; any other value, including the empty
     * default, takes its NTC path with operator id "124".
     */
    public String selectedOperator = ""; //NTC or NCELL
    ProgressBar progressBar;
    private JsonArray products = new JsonArray();
    /**
     * These flags are static, so they outlive this activity instance. Each product response
     * clears them before setting them again.
     */
    public static boolean showNtcPackage = false;
    public static boolean showNcellPackage = false;

  public static int tabSize = 0 ;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datapack);
        progressBar = findViewById(R.id.progress_bar);
        setupToolbar();
        getBillPayCode();
        // Index 0 is the selection page, which the product callback casts and calls showTabs on;
        // index 1 is the phone page.
        pages = new Fragment[]{
                new FragmentDataPackSelection(),
                new FragmentDataPackPhone()

        };
        transactTo(0);
    }

    private void getBillPayCode() {
        progressBar.setVisibility(View.VISIBLE);

        ((Observable<JsonObject>) Reflect.repoGet(
                UriContracts.URI_PRODUCTS_REPO,
                "getBillPayProducts",
                DatapackActivity.this
        )).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                products = jsonObject.getAsJsonArray("data");
                showNtcPackage = false;
                showNcellPackage = false;
                for (JsonElement product : products) {
                    JsonObject productObject = product.getAsJsonObject();
                    // A product counts only when operatorCode is exactly "124" and isActive is
                    // true; a missing field falls back to "" or false, so it never matches.
                    if (JsonUtils.safeString(productObject.get("operatorCode"), "").equals("124") && JsonUtils.safeBoolean(productObject.get("isActive"), false)) {
                        showNtcPackage = true;
                    }
                    if (JsonUtils.safeString(productObject.get("operatorCode"), "").equals("77") && JsonUtils.safeBoolean(productObject.get("isActive"), false)) {
                        showNcellPackage = true;
                    }
                }

                progressBar.setVisibility(View.GONE);

                calculateSize();
                ((FragmentDataPackSelection) pages[0]).showTabs();

                // With neither operator active there is nothing to buy, so the dialog's callback
                // opens LandingActivity and finishes this activity.
                if ((showNcellPackage == false) && (showNtcPackage == false)) {

                    QuickUI.showBasicAlertDialog(DatapackActivity.this, "Sorry", "Cannot get package at the moment.", false, new SimpleCallback() {
                        @Override
                        public void call() {
                            Intent goToMain = new Intent(DatapackActivity.this, LandingActivity.class);
                            startActivity(goToMain);
                            finish();

                        }
                    });
                }

            }

            @Override
            public void onError(Throwable e) {
                // On failure the static flags keep whatever the last response set, and showTabs is
                // not called; only the error text is shown.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(DatapackActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // One tab per active operator package
    private void calculateSize() {
        // Example: both flags true gives 2 tabs; only showNcellPackage true gives 1.
        if (showNtcPackage && showNcellPackage) {
            tabSize = 2;
        } else if (showNtcPackage) {
            tabSize = 1;
        } else if (showNcellPackage) {
            tabSize = 1;
        }
    }


    @Override
    public void onBackPressed() {
        onBackPressedAction();
    }

}

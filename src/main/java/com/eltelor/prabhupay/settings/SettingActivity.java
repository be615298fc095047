/*
 * A menu screen whose entries open dialogs or other screens: logout after a confirm dialog, a
 * QR-code dialog, a contact-us dialog, and the FAQ and About screens. Every entry is wired in
 * onCreate with a lambda. logoutUser sends the logout request and, only when the observable
 * completes, shows a toast and opens StarterActivity. An error just shows the error text and
 * leaves the user on this screen.
 */
package com.eltelor.prabhupay.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.common.activities.AboutusActivity;
import com.eltelor.common.activities.FAQActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.api.UserAPI;
import com.eltelor.utils.ui.Toast;

import io.reactivex.observers.DisposableObserver;

public class SettingActivity extends AppCompatActivity {

    private AlertDialog dialog;
    private View dialogView;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private TextView viewKyc, FAQs, myQrCode, contactUs, aboutUs, logout;
    private Button verifyKYC, viewKYC;
    private WebView faqWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        scrollView = findViewById(R.id.secondScrollView);
        viewKyc = findViewById(R.id.settings_view_kyc);
        myQrCode = findViewById(R.id.settings_qr_code);
        contactUs = findViewById(R.id.settings_contact_us);
        FAQs = findViewById(R.id.settings_faqs);
        aboutUs = findViewById(R.id.settings_about_us);
        logout = findViewById(R.id.setting_logout);
        verifyKYC = findViewById(R.id.verify_kyc);
        setupToolbar();
        // Logout only runs after the user taps Yes; No just dismisses the dialog.
        logout.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setTitle("Are you sure you want to logout?")
                    .setPositiveButton("Yes",(dialog, which) -> {
                        logoutUser();
                    })
                    .setNegativeButton("No",(dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });
        myQrCode.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent because the dialog supplies its own container.
            // The shown dialog is kept in the dialog field.
            dialogView = inflater.inflate(R.layout.dialog_qr,null);
            ImageView iv_qr_code= dialogView.findViewById(R.id.me_ivQRCode);
            builder.setView(dialogView);
            dialog = builder.show();
        });
        contactUs.setOnClickListener(v -> {

            LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contactUsView = inflater.inflate(R.layout.setting_contact_us,null);
            Dialog dialog = new Dialog(this);
            TextView cancel = contactUsView.findViewById(R.id.cancel);
            dialog.setContentView(contactUsView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            // Besides this cancel view, the dialog also closes on an outside touch or on back, as
            // set above.
            cancel.setOnClickListener(v1 -> dialog.dismiss());
        });

        FAQs.setOnClickListener(view -> {
            startActivity(new Intent(this, FAQActivity.class));
        });

        aboutUs.setOnClickListener(view -> {
            Intent intent = new Intent(getApplication(), AboutusActivity.class);
            intent.putExtra("type","wallet");
            startActivity(intent);
        });
    }

    /**
     * Sends the logout request; each callback only gives feedback or navigates, and none of them
     * clears any local data.
     */
    private void logoutUser() {

        JsonObject params = new JsonObject();
        params.addProperty("uniqueId", "999");

        UserAPI.logoutUser(this, params).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                // Shows the raw JSON reply as text.
                Toast.show(SettingActivity.this, jsonObject.toString());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.show(SettingActivity.this, e.toString());
            }

            @Override
            public void onComplete() {
                // Navigation happens only on completion, and StarterActivity is started without
                // finishing this screen.
                android.widget.Toast.makeText(SettingActivity.this, "You are logged out", android.widget.Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SettingActivity.this, StarterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the toolbar as the action bar with the title "Menu"; the back arrow calls
     * onBackPressed.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle("Menu");
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}

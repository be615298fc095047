/*
 * Shows an About screen: it fills in the displayed version text, opens the terms and privacy pages
 * in WebActivity, opens social-media links, and runs an on-demand update check. onCreate binds the
 * views and wires every click listener. buildLinkIntent picks an app deep link or a web link for
 * the Facebook and Instagram buttons, while the Viber, Twitter and LinkedIn buttons always open a
 * web URL. checkUpdate marks the update button busy, subscribes to AppRepo.checkUpdates, and then
 * either opens AppUpdateActivity, shows an up-to-date toast, or hands the error to
 * ExceptionHandler, which may call checkUpdate again on retry.
 */
package com.eltelor.common.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.prabhupay.core.api.UrlsContracts;
import com.eltelor.prabhupay.core.repo.AppRepo;
import com.eltelor.prabhupay.starter.AppUpdateActivity;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;

import io.reactivex.observers.DisposableSingleObserver;

public class AboutusActivity extends AppCompatActivity {

    private TextView appVersion;
    private ImageButton facebookLink, twitterLink, instagramLink, viberLink, linkedInLink;
    private AnimButton checkUpdate;
    private TextView termsOfUse, privacyPolicy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        String type = getIntent().getStringExtra("type");
        setupToolbar();
        appVersion = findViewById(R.id.app_version);
        facebookLink = findViewById(R.id.facebook_link);
        twitterLink = findViewById(R.id.twitter_link);
        instagramLink = findViewById(R.id.instagram_link);
        viberLink = findViewById(R.id.viber_link);
        linkedInLink = findViewById(R.id.linkedin_link);
        checkUpdate = findViewById(R.id.check_update);
        termsOfUse = findViewById(R.id.termsofuse);
        privacyPolicy = findViewById(R.id.privacypolicy);

        // Both document listeners open the same WebActivity with its toolbar shown, and differ
        // only in the URL constant passed as EXTRA_URL.
        final View.OnClickListener openTermsAndCondition = view -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("TOOLBAR_VISIBLE", true);
            intent.putExtra("EXTRA_URL", UrlsContracts.TERMS_AND_CONDITIONS);
            startActivity(intent);
        };

        final View.OnClickListener openPrivacyPolicy = view -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("TOOLBAR_VISIBLE", true);
            intent.putExtra("EXTRA_URL", UrlsContracts.PRIVACY_POLICY);
            startActivity(intent);
        };

        termsOfUse.setOnClickListener(openTermsAndCondition);
        privacyPolicy.setOnClickListener(openPrivacyPolicy);

        // The label is built from literals, giving the text 2.10.3-wallet (450). It is not read
        // from the installed package, so it changes only when this line is edited.
        String buildVersion = "2.10.3-wallet" + " (" + 450 + ")";
        appVersion.setText(buildVersion);

        checkUpdate.setOnClickListener(v -> checkUpdate());

        // Facebook and Instagram go through buildLinkIntent so that the native app opens when it
        // is present. The buttons below build a plain ACTION_VIEW intent on a fixed web address.
        facebookLink.setOnClickListener(view -> {
            startActivity(buildLinkIntent("com.facebook.katana", "fb://page/000000000000000", "https://www.facebook.com/AcmeWallet"));
        });

        instagramLink.setOnClickListener(view -> {
            startActivity(buildLinkIntent("com.instagram.android", "https://instagram.com/_u/AcmeWallet", "https://instagram.com/AcmeWallet"));
        });

        viberLink.setOnClickListener(view -> {
            Intent viberIntent = new Intent(Intent.ACTION_VIEW);
            viberIntent.setData(Uri.parse("https://invite.viber.com/?g2=EXAMPLE_GROUP_ID"));
            startActivity(viberIntent);
        });

        twitterLink.setOnClickListener(view -> {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
            twitterIntent.setData(Uri.parse("https://twitter.com/WalletAcme"));
            startActivity(twitterIntent);
        });

        linkedInLink.setOnClickListener(view -> {
            Intent linkedinIntent = new Intent(Intent.ACTION_VIEW);
            linkedinIntent.setData(Uri.parse("https://www.linkedin.com/company/acmewallet/"));
            startActivity(linkedinIntent);
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.aboutus_toolbar);
        toolbar.setTextAlignment(Toolbar.TEXT_ALIGNMENT_CENTER);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle("About Us");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // View.setElevation exists only from API 21, so the guard keeps older devices from calling
        // a method they lack. Zero elevation removes the toolbar shadow.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(0);
    }

    /**
     * Builds but does not start the intent. appUrl is used only when packageName is installed and
     * enabled; otherwise webUrl is used.
     */
    private Intent buildLinkIntent(String packageName, String appUrl, String webUrl){
        PackageManager packageManager = getPackageManager();
        Intent intent;
        try {
            // getApplicationInfo throws when the package is not installed, and the catch turns
            // that into the web fallback. An installed but disabled app takes the false branch
            // instead. For example, on a device without the Instagram app, the catch returns the
            // web profile link.
            intent = packageManager.getApplicationInfo(packageName, 0).enabled ? new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)) : new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        return intent;
    }

    private void checkUpdate(){
        // The button stays busy until a callback clears it; both onSuccess and onError reset it.
        checkUpdate.setBusy(true);
        AppRepo.checkUpdates(this).subscribe(new DisposableSingleObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject res) {
                // Success leads straight to AppUpdateActivity, while the no-update case arrives
                // through onError as UnNeededException. Both keys must be present in the response,
                // and the features text is passed on as INTENT_FEATURES.
                boolean isForced = res.get("isForced").getAsBoolean();
                String features = res.get("updateFeatures").getAsString();
                Intent intent = new Intent(AboutusActivity.this, AppUpdateActivity.class);
                intent.putExtra("INTENT_IS_FORCED", false);
                intent.putExtra("INTENT_FEATURES", features);
                intent.putExtra("INTENT_NO_EXIT", false);
                startActivity(intent);
                checkUpdate.setBusy(false);
            }

            @Override
            public void onError(Throwable e) {
                checkUpdate.setBusy(false);
                // UnNeededException is treated as the up-to-date signal rather than as a failure,
                // so it gets only a short toast.
                if(e instanceof UnNeededException)
                    Toast.makeText(AboutusActivity.this, "Everything is up to date.", Toast.LENGTH_SHORT).show();
                else {
                    e.printStackTrace();
                    // For any other error, ExceptionHandler decides how to report it. RETRY
                    // re-enters checkUpdate, which sets the button busy again and issues a new
                    // request. CANCEL does nothing, and any other action id shows the error
                    // message as a toast.
                    ExceptionHandler.handleException(AboutusActivity.this, e, actionId -> {
                        if (actionId == ExceptionHandler.RETRY) {
                            checkUpdate();
                        } else if (actionId == ExceptionHandler.CANCEL) {
                            // cancelled by the user: nothing to do
                        } else {
                            Toast.makeText(AboutusActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });
    }
}

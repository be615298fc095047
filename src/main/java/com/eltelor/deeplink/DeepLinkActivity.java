/*
 * Shows a web page in a WebView for a logged-in user and lets that page start payments and save a
 * credit score through a JavaScript bridge. onCreate builds the views and title; onStart either
 * asks for login or, on the first start, loads directly or after a product-visibility request.
 * loadURl takes the first source present: the intent's data URI, the webRedirect extra, the
 * INTENT_DEEP_WEB extra, then the fetched web_render URL. After each page finishes, injected
 * script fills hidden session fields in it. Page calls reach showPayoutWall and storeCreditScore;
 * a payment runs a products-repo method named by the page and ends on TransactionFinalActivity.
 */
package com.eltelor.deeplink;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.Toast;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.Objects;

public class DeepLinkActivity extends AppCompatActivity implements WebInterfaceCallback {

    /**
     * Extra holding a page URL, used only when the intent has no data URI and no webRedirect
     * extra.
     */
    public static final String INTENT_DEEP_WEB = "INTENT_DEEP_WEB";
    ProgressBar progressBar;
    WebView webView;
    Uri webSource;
    /**
     * Holds the data object of the product-visibility reply; getUrl resets it and it becomes null
     * when the reply has no data member.
     */
    JsonObject response = new JsonObject();
    ProgressDialog progressDialog;

    WebInterface webInterface;
    private String title;
    /**
     * Replaced in onStart by the webRedirect extra, which is null when the extra is absent, so
     * every use checks both null and empty.
     */
    String redirectUrl = "";
    private static final String SETTING = "Setting";
    /**
     * Preference keys are this prefix plus the customer id, so each customer on the device keeps a
     * separate stored score.
     */
    private static final String CREDIT_SCORE = "CREDITSCORE_";
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by loadURl so that later onStart calls, such as when returning from
     * TransactionFinalActivity, do not reload the page.
     */
    private boolean pageLoaded;
    /**
     * Set when onStart shows the login dialog, so the onResume that follows does not stack a
     * second one.
     */
    private boolean loginShown;




    @Override
    protected void onStart() {
        super.onStart();
        // With no token nothing is loaded; the only way on is the dialog's button, which opens
        // StarterActivity and closes this screen.
        if (emptyAccessToken()) {
            loginShown = true;
            new AlertDialog.Builder(this)
                    .setTitle("Login")
                    .setMessage("Please login to view this page")
                    .setPositiveButton("Ok", (di, i) -> intentToStarter())
                    .setButtonHighlight(-1)
                    .setCancellable(false)
                    .show();
        } else if (!pageLoaded) {

            redirectUrl = getIntent().getStringExtra("webRedirect");
            // Guards the matches call below against a null title.
            if(title == null)
                title = "";

            // The digital credit string resource is used as a regular expression here; for that
            // page an unverified KYC shows an alert and loads nothing, leaving pageLoaded false so
            // the next onStart checks again.
            if(title.matches(getResources().getString(R.string.digital_credit))) {
                if (!UserCore.isKycVerified) {
                    QuickUI.showKycNotFilledAlert(this);
                } else {
                    if (redirectUrl != null && !redirectUrl.isEmpty())
                        loadURl();
                    else
                        getUrl();
                }
            } else {
                if (redirectUrl != null && !redirectUrl.isEmpty())
                    loadURl();
                else
                    getUrl();
            }
        }
    }


    /**
     * Requests product visibility with isTest false and ppw "true", and calls loadURl once the
     * reply arrives; on error only a toast is shown and the progress bar stays up with no page.
     */
    private void getUrl() {
        // Cleared first so a reply from an earlier request is never reused.
        this.response = new JsonObject();
        JsonObject param = new JsonObject();
        param.addProperty("isTest", false);
        param.addProperty("ppw", "true");

        disposables.add(ProductsRepo
                .GetDashProductVisibility(this, param)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // When the reply has no data member, response becomes null and loadURl
                        // then shows the not-available alert unless an INTENT_DEEP_WEB URL was
                        // passed.
                        response = jsonObject.getAsJsonObject("data");
                        loadURl();
                    }

                    @Override
                    public void onError(Throwable e) {
                        QuickUI.showToast(DeepLinkActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Loads the deep link, redirect or product url and fills the session fields of the page once it has loaded;
     * a deep link or redirect gets the session fields and the android bridge only on the app's own web host.
     */

    private void loadURl() {

        // Set before any branch, so even the not-available alert path counts as loaded and onStart
        // will not retry.
        pageLoaded = true;
        // A data URI takes priority over every other source; this branch returns at its end.
        Uri data = getIntent().getData();
        if(data != null) {

            webView.loadUrl(data.toString());
            // The listener is set before the page can reach the bridge, since WebInterface drops
            // calls while it has none.
            webInterface.setWebInterfaceListener(DeepLinkActivity.this);
            if (isAppPage(data.toString()))
                webView.addJavascriptInterface(webInterface, "android");
            webSource = data;
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    progressBar.setVisibility(View.GONE);


                    // Checked for each finished URL because the user can navigate away from the
                    // app's host inside the same WebView.
                    if (isAppPage(url))
                        webView.loadUrl("javascript:(function() { " +
                            "document.getElementById('access-token').value='" + UserCore.accessToken + "';" +
                            "document.getElementById('customer-id').value='" + UserCore.customerId + "';" +
                            "document.getElementById('platform').value='android';" +
                            "document.getElementById('unit').value='wallet';" +
                            "})()");
                }

            });
            return;
        }

        if (redirectUrl != null && !redirectUrl.isEmpty()) {

            // Read once before loading, so the page gets the score stored at this moment, or
            // "XX.XX" when this customer has none.
            String DC_creditScore = getCreditCardScore();

            webView.loadUrl(this.redirectUrl );
            webInterface.setWebInterfaceListener(DeepLinkActivity.this);
            //clearing cache for webview
            webView.clearCache(true);
            // The second setCacheMode call replaces this one, so LOAD_NO_CACHE is the mode left in
            // effect.
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            //will always load fresh from server for webview
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (isAppPage(redirectUrl))
                webView.addJavascriptInterface(webInterface, "android");
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);


                    progressBar.setVisibility(View.GONE);

                    // The full name has backslashes doubled before quotes are escaped so it fits
                    // in a single-quoted script string, for example O'Neil becomes O\'Neil; doing
                    // quotes first would double their new backslashes, and a null name becomes
                    // "null".
                    if (isAppPage(url))
                        webView.loadUrl("javascript:(function() { " +
                            "document.getElementById('access-token').value='" + UserCore.accessToken + "';" +
                            "document.getElementById('customer-id').value='" + UserCore.customerId + "';" +
                            "document.getElementById('platform').value='android';" +
                            "document.getElementById('unit').value='wallet';" +
                            "document.getElementById('creditScore').value='" + DC_creditScore + "';" +
                            "document.getElementById('customer-name').value='" + String.valueOf(UserCore.fullName).replace("\\", "\\\\").replace("'", "\\'") + "';" +
                            "document.getElementById('customer-mobile').value='" + UserCore.mobileNumber + "';" +
                            "})()");

                }

            });
        } else {

            // Reached only with no data URI and no redirect; this extra takes priority over the
            // fetched product data.
            String webUrl = getIntent().getStringExtra(INTENT_DEEP_WEB);

            if (webUrl == null || webUrl.isEmpty()) {
                // The fetched page is used only when response exists and render_android is
                // explicitly false; with the key absent, the default of true sends the flow to the
                // alert.
                if (response != null && !JsonUtils.safeBoolean(response.get("render_android"), true)) {

                    // web_render must be present as a string here, or the call fails before
                    // anything loads.
                    webView.loadUrl(response.get("web_render").getAsString());
                    webInterface.setWebInterfaceListener(DeepLinkActivity.this);
                    webView.addJavascriptInterface(webInterface, "android");
                    webSource = Uri.parse(response.get("web_render").getAsString());
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            progressBar.setVisibility(View.GONE);

                            webView.loadUrl("javascript:(function() { " +
                                    "document.getElementById('access-token').value='" + UserCore.accessToken + "';" +
                                    "document.getElementById('customer-id').value='" + UserCore.customerId + "';" +
                                    "document.getElementById('platform').value='android';" +
                                    "document.getElementById('unit').value='wallet';" +
                                    "})()");
                        }

                    });

                } else {
                    // Nothing is loaded in this branch, so the alert's button leads to
                    // LandingActivity and the progress bar is hidden at once.
                    QuickUI.showBasicAlertDialog(
                            this,
                            "Sorry",
                            "This feature is not available at the moment",
                            false,
                            () -> {
                                startActivity(new Intent(this, LandingActivity.class));
                                finish();
                            });
                    progressBar.setVisibility(View.GONE);
                    Toast.show(this, "Needs FWA module");
                }
            } else {
                webView.loadUrl(webUrl);
                webInterface.setWebInterfaceListener(DeepLinkActivity.this);
                if (isAppPage(webUrl))
                    webView.addJavascriptInterface(webInterface, "android");
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);

                        if (isAppPage(url))
                            webView.loadUrl("javascript:(function() { " +
                                "document.getElementById('access-token').value='" + UserCore.accessToken + "';" +
                                "document.getElementById('customer-id').value='" + UserCore.customerId + "';" +
                                "document.getElementById('platform').value='android';" +
                                "document.getElementById('unit').value='wallet';" +
                                "})()");
                    }

                });
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every onStart; the loginShown check keeps it from repeating a dialog onStart
        // already showed.
        if (emptyAccessToken() && !loginShown) {
            new AlertDialog.Builder(this)
                    .setTitle("Login")
                    .setMessage("Please login to view this page")
                    .setPositiveButton("Ok", (di, i) -> intentToStarter())
                    .setButtonHighlight(-1)
                    .setCancellable(false)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar1);
        webView = findViewById(R.id.webview);
        // JavaScript must be on both for the injected javascript: URLs that fill the session
        // fields and for the page to call the bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // One bridge object serves every branch of loadURl; its listener is attached there, not
        // here.
        webInterface = new WebInterface(this);

        // The title is used for the action bar and for the digital credit check in onStart, with
        // "" when the extra is missing.
        this.title = JsonUtils.safeStringTypeTwo(getIntent().getStringExtra("title"), "");

        setSupportActionBar(toolbar);
        // An empty title falls back to a fixed default title.
        Objects.requireNonNull(getSupportActionBar()).setTitle(android.text.TextUtils.isEmpty(title) ? "PrabhuPAY" : title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar arrow follows the same history rule as the system back button.
        toolbar.setNavigationOnClickListener(onBackPressedViaWeb);

    }

    @Override
    protected void onDestroy() {
        // Disposes a pending product-visibility request so its callbacks do not run after the
        // activity is gone.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Steps back only while the current URL differs from the original URL of the first history
        // entry; for example, opened at A then moved to B, back returns to A, and back again
        // leaves for LandingActivity.
        if (webView.canGoBack() && webView.copyBackForwardList().getSize() > 0 &&
                !webView.getUrl().equals(webView.copyBackForwardList().getItemAtIndex(0).getOriginalUrl())) {
            webView.goBack();
        } else
            exitWebView();
    }

    private boolean emptyAccessToken() {
        // A null or empty token both count as logged out.
        return UserCore.accessToken == null || UserCore.accessToken.isEmpty();
    }

    /**
     * True only for an https URL whose host matches, ignoring case, the host of the app's web URL;
     * String.valueOf turns a null URL into "null", which has no scheme, so the result is false.
     */
    private static boolean isAppPage(String url) {
        Uri page = Uri.parse(String.valueOf(url));
        return "https".equals(page.getScheme()) && Uri.parse(APIContracts.ppWebAppUrl).getHost().equalsIgnoreCase(page.getHost());
    }

    private void intentToStarter() {
        // Finishing here means returning from StarterActivity does not land back on this unloaded
        // page.
        startActivity(new Intent(this, StarterActivity.class));
        finish();
    }

    /**
     * When there is no earlier page to go to, this calls onBackPressed, which repeats the same
     * check and then leaves through exitWebView.
     */
    private final View.OnClickListener onBackPressedViaWeb = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (webView.canGoBack() && webView.copyBackForwardList().getSize() > 0 &&
                    !webView.getUrl().equals(webView.copyBackForwardList().getItemAtIndex(0).getOriginalUrl())) {
                webView.goBack();
            } else
                onBackPressed();
        }
    };

    /**
     * send the user to the landing page when he/she exits the webview using back buttons
     */
    private void exitWebView() {
        startActivity(new Intent(this, LandingActivity.class));
        // finishAffinity closes this task's activities, so back from LandingActivity does not
        // return to the web page.
        finishAffinity();
    }

    @Override
    public void showPayoutWall(JsonObject params, String url, String operatorName, Boolean showPayoutWall) {
        // With the flag set, payment starts only from the wall's onSuccess; without it the request
        // is sent at once with no confirmation.
        if (showPayoutWall) {
            new PaymentWall.Builder(this)
                    .setAmount(params.get("amount").getAsString())
                    .setDescription(String.format("Pay %s for the %s?", params.get("amount").getAsString(), operatorName))
                    .build()
                    .submit(new PaymentWall.Callback() {
                        @Override
                        public void onSuccess() {
                            handlePayment(params, url);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            handlePayment(params, url);
        }

    }

    /**
     * Adds customerId and requestFromFlag 0 to the page's params, shows the progress dialog, then
     * subscribes to the products-repo method whose name is url; its reply decides what
     * TransactionFinalActivity shows.
     */
    private void handlePayment(JsonObject params, String url) {
        params.addProperty("customerId", UserCore.customerId);
        params.addProperty("requestFromFlag", 0);
        showDialog();
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, url, this, params))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Starts empty so the safeString reads below fall back to their defaults
                        // when the reply has no data object; a missing or non-object data member
                        // throws inside the try and is caught.
                        JsonObject data = new JsonObject();
                        try {
                            if (!jsonObject.get("data").getAsJsonObject().isJsonNull())
                                data = jsonObject.get("data").getAsJsonObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle bundle = new Bundle();
                        Intent txFinal = new Intent(DeepLinkActivity.this, TransactionFinalActivity.class);

                        // The reply must carry success and message, or reading them fails before
                        // any screen opens.
                        boolean success = jsonObject.get("success").getAsBoolean();
                        String message = jsonObject.get("message").getAsString();
                        // Falls back to code "000" when the data object has no code.
                        String code = JsonUtils.safeString(data.get("code"), "000");
                        bundle.putBoolean("INTENT_IS_SUCCESS", success);
                        bundle.putString("INTENT_CODE", code);
                        // The dialog is closed before the result screen opens, on both outcomes.
                        dismiss();


                        // On success this activity finishes behind the result screen; on failure
                        // it stays, so the user returns to the same page.
                        if (success) {
                            String userMessage = JsonUtils.safeString(data.get("message"), message);
                            String trx = JsonUtils.safeString(data.get("transactionId"), "");
                            bundle.putString("INTENT_TYPE", "deeplink");
                            bundle.putString("INTENT_TRANSACTION_ID", trx);
                            bundle.putString("INTENT_MESSAGE", userMessage);
                            bundle.putString("INTENT_URL", JsonUtils.safeString(data.get("data"), ""));

                            txFinal.putExtras(bundle);
                            startActivity(txFinal);
                            finish();
                        } else {
                            bundle.putString("INTENT_MESSAGE", message);
                            txFinal.putExtras(bundle);
                            startActivity(txFinal);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        // ExceptionHandler gets the first chance; only a NOT_HANDLED result opens
                        // a failure screen with the error's message.
                        ExceptionHandler.handleException(DeepLinkActivity.this, e, i -> {
                            if (i == ExceptionHandler.NOT_HANDLED) {
                                Intent txFinal = new Intent(DeepLinkActivity.this, TransactionFinalActivity.class);
                                txFinal.putExtra("INTENT_MESSAGE", e.getMessage());
                                txFinal.putExtra("INTENT_IS_SUCCESS", false);
                                txFinal.putExtra("error_type", "");
                                DeepLinkActivity.this.startActivity(txFinal);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void storeCreditScore(String credit) {
        // The score is stored under the per-customer key and read back by getCreditCardScore on
        // the next redirect load; apply saves it without waiting for the write.
        SharedPreferences.Editor preferences = getSharedPreferences(SETTING, 0).edit();
        preferences.putString(CREDIT_SCORE + UserCore.customerId, credit);
        preferences.apply();
    }

    public String getCreditCardScore() {
        SharedPreferences preferences = getSharedPreferences(SETTING, 0);
        return preferences.getString(CREDIT_SCORE + UserCore.customerId, "XX.XX");
    }

    /**
     * Both dialog methods post to the main thread because the payment flow can start from a bridge
     * call, which arrives on a WebView thread rather than the main thread.
     */
    public void showDialog() {
        runOnUiThread(() -> progressDialog.show());
    }

    public void dismiss() {
        runOnUiThread(() -> progressDialog.dismiss());
    }


}

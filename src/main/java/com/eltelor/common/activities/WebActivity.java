/*
 * Shows a URL passed in the intent in a WebView, under an optional titled toolbar. onCreate reads
 * the extras, sets up the toolbar and the WebView, then loads the page. The inner client shows the
 * progress bar whenever a page starts and hides it when it finishes. It keeps every tapped link
 * inside the same WebView and opens the landing screen when the link matches one of two fixed
 * dashboard login addresses.
 */
package com.eltelor.common.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.R;
import com.eltelor.prabhupay.landing.LandingActivity;

import java.util.Objects;

public class WebActivity extends AppCompatActivity {
    private ProgressBar progressBar;

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TOOLBAR_VISIBLE = "TOOLBAR_VISIBLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Replaces this thread's StrictMode policy with one that permits all operations, so
        // nothing on the main thread is flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString(Intent.EXTRA_TITLE);
        String url = bundle.getString(EXTRA_URL);
        boolean toolbarVisibility = bundle.getBoolean(EXTRA_TOOLBAR_VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getBoolean defaults to false, so the toolbar is hidden unless the caller sets
        // EXTRA_TOOLBAR_VISIBLE to true.
        if (toolbarVisibility) {
            setSupportActionBar(toolbar);
            // A missing or empty EXTRA_TITLE falls back to a fixed app name. requireNonNull holds
            // because setSupportActionBar has just installed the toolbar.
            Objects.requireNonNull(getSupportActionBar()).setTitle(TextUtils.isEmpty(title) ? "PayApp" : title);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(view -> {
                onBackPressed();
            });
        } else
            toolbar.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode shrinks a wide page to the screen width, and
        // built-in zoom lets the user enlarge it again.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            if (url.equals("https://client.payapp.example/Customer/Login?ReturnUrl=%2FCustomer%2FDashboard")) {
                Toast.makeText(WebActivity.this, "Balance Load Success", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(WebActivity.this, LandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (url.equals("https://testclient.payapp.example/Customer/Login?ReturnUrl=%2FCustomer%2FDashboard")) {
                Intent intent = new Intent(WebActivity.this, LandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar only if it is showing, so a finished page leaves it hidden until the
            // next start or tapped link.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }


}

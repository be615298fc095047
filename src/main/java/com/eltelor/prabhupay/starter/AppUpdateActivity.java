/*
 * Shows an update prompt configured by three intent extras. The feature text is rendered as HTML,
 * with a bold default line when none is supplied. In forced mode the later button is hidden;
 * otherwise it returns RESULT_CANCELED and closes the screen. The update-now button hands off to
 * AppUtils.startAppUpdate and then finishes. The back button is ignored while busy and also when
 * INTENT_NO_EXIT is false; only with it true does a second press within two seconds leave the
 * screen.
 */
package com.eltelor.prabhupay.starter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.AppUtils;
import com.eltelor.utils.TimerUtils;

public class AppUpdateActivity extends AppCompatActivity {
    public static final String INTENT_IS_FORCED = "INTENT_IS_FORCED";
    public static final String INTENT_FEATURES = "INTENT_FEATURES";
    public static final String INTENT_NO_EXIT = "INTENT_NO_EXIT";

    private Button updateLater;
    private Button updateNow;
    private TextView updateInfo;
    private boolean noExit;
    /**
     * Holds the handle from TimerUtils.setTimeout; while it is non-null the two-second exit window
     * is open.
     */
    private Object quitTimeout;
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_force_update);
        Intent intent = getIntent();
        boolean isForced = intent.getBooleanExtra(INTENT_IS_FORCED, false);
        String features = intent.getStringExtra(INTENT_FEATURES);
        noExit = intent.getBooleanExtra(INTENT_NO_EXIT, false);

        // A missing or empty extra both fall back to the default text.
        if (features == null || features.isEmpty()) {
            features = "<b>Latest updates and bug fixes</b>";
        }

        updateInfo = findViewById(R.id.update_info);
        updateLater = findViewById(R.id.update_later);
        updateNow = findViewById(R.id.update_now);

        updateInfo.setText(Html.fromHtml(features));
        if (isForced) {
            updateLater.setVisibility(View.GONE);
        } else {
            updateLater.setOnClickListener(view -> {
                // Tells the launching screen that the user put the update off.
                setResult(Activity.RESULT_CANCELED);
                finish();
            });
        }

        updateNow.setOnClickListener(view -> {
            AppUtils.startAppUpdate(AppUpdateActivity.this);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        if (busy) {
            return;
        }

        // With noExit false nothing below runs and super is never called, so back does nothing.
        if (noExit) {

            // First press arms a short window; a second press within it exits
            if (quitTimeout == null) {
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                // For example, a press at 0 ms shows the toast and schedules a reset at 2000 ms; a
                // press at 1500 ms finds the handle set and exits, while a press at 2500 ms finds
                // it cleared and opens a new window.
                quitTimeout = TimerUtils.setTimeout(() -> {
                    TimerUtils.clearTimeout(quitTimeout);
                    quitTimeout = null;
                }, 2000L);
            } else {
                super.onBackPressed();
            }
        }
    }
}

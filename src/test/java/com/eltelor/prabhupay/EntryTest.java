/*
 * Drives the app's outside entry points under Robolectric: a view intent with a partner web link,
 * a short dynamic link, and an explicit intent carrying biller fields into IntentActivity. Each
 * test starts from a reset state with a logged-in customer set up in setUp. It then follows the
 * chain of activities the entry starts and checks what the last screen loaded or returned. The
 * bill-payment test waits with Wait.until before it touches views, since the details list and the
 * PIN dialog appear only after the stub backend answers.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.IntentFilter.IntentActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.PinInput;

import com.eltelor.deeplink.DeepEntranceActivity;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.deeplink.WebInterface;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The partner web app with its JS bridge (from a foreign deep link and a dynamic link), and the external IntentActivity. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Before
    public void setUp() {
        // Reset runs first, so the login that follows is the only stored session each test starts
        // with.
        AppFlow.reset();
        Backend.login(AppFlow.context());
    }


    @Test
    public void partnerLinkOpensWebAppWithBridge() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner.example/offers"));
        // The view intent goes to the start activity, and follow moves on to the DeepLinkActivity
        // it launches, so the test covers the routing as well as the web screen.
        DeepLinkActivity web = AppFlow.follow(AppFlow.start(link), DeepLinkActivity.class);
        WebView view = web.findViewById(R.id.webview);
        // The page load is asynchronous, so the test waits until the shadow WebView records a URL;
        // the page loaded is the app's own web app address, not the partner link that was opened.
        Wait.until(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals("https://apps.walletapp.example/pages/webapp/#/fwa", shadowOf(view).getLastLoadedUrl());
        // The bridge is looked up under the name "android"; a score of "712" passed to
        // storeCreditScore must then be readable from the activity that registered it.
        WebInterface bridge = (WebInterface) shadowOf(view).getJavascriptInterface("android");
        bridge.storeCreditScore("712");
        assertEquals("712", web.getCreditCardScore());
    }

    @Test
    public void externalIntentPaysClassicTechRenewal() {
        // The customer pays with the MPIN (as the profile of the seed customer says).
        UserPref.toggleFingerprintPinEnabledForTransactionDynamic(AppFlow.context(), true);
        // The three extras name the biller field, its value and the operator code, all read from
        // the launch intent.
        Intent external = new Intent().putExtra("firstLabel", "subscriber")
                .putExtra("firstValue", "ctech-7401").putExtra("operatorCode", "28");
        IntentActivity screen = Robolectric.buildActivity(IntentActivity.class, external).setup().get();
        RecyclerView details = screen.findViewById(R.id.intent_recycler);
        // The details list fills only after the subscriber lookup returns, so the wait checks both
        // that an adapter exists and that the flattened text shows the seeded customer's name.
        Wait.until(() -> details.getAdapter() != null && text(details).contains("Dipak Rana"));
        ((DropdownViews) screen.findViewById(R.id.intent_plans)).setSelection("Classic 30 Mbps - 1 month");
        // Choosing the one-month plan sets the amount field, expected as the plan price with the
        // currency prefix.
        assertEquals("Rs. 900", ((TextView) screen.findViewById(R.id.intent_amount_value)).getText().toString());

        ((AnimButton) screen.findViewById(R.id.intent_button)).doClick();
        // The pay button opens its dialog asynchronously; waiting for an AlertDialog that also
        // holds the PIN field passes over any other dialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.biometric_pin) != null);
        AlertDialog wall = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PinInput) wall.findViewById(R.id.biometric_pin)).getEditText().setText(Backend.MPIN);
        wall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the PIN runs the payment, and the test passes only if
        // TransactionFinalActivity is started with the success extra set.
        Intent result = AppFlow.opens(screen, TransactionFinalActivity.class);
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
    }

    /**
     * Flattens the text of a view tree depth first and ends each TextView's text with a bar, so a
     * row showing a name and an amount reads "name|amount|"; a view that is neither a TextView nor
     * a ViewGroup adds nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void dynamicLinkOpensWebApp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link-to.app/abc"));
        // The dynamic link is handled by DeepEntranceActivity, built directly rather than through
        // the start activity; the test only checks that it goes on to open the web app screen.
        DeepEntranceActivity entrance = Robolectric.buildActivity(DeepEntranceActivity.class, link).setup().get();
        AppFlow.follow(entrance, DeepLinkActivity.class);
    }
}

/*
 * Opens AboutusActivity with type "wallet" as a logged-in user. It checks that terms of use and
 * privacy policy each start WebActivity with the matching URL, and that checking for updates
 * against the backend ends in the up-to-date toast. It also checks that FAQActivity forwards
 * straight to WebActivity and finishes itself.
 */
package com.eltelor.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.api.UrlsContracts;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About us as SettingActivity opens it (extra type "wallet"), and the FAQ screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void aboutOpensTermsAndPrivacyAndChecksForUpdate() {
        Backend.login(ctx);
        Intent intent = new Intent(ctx, AboutusActivity.class).putExtra("type", "wallet");
        AboutusActivity a = Robolectric.buildActivity(AboutusActivity.class, intent).setup().get();

        a.findViewById(R.id.termsofuse).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the privacy
        // click sees only that second intent.
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(UrlsContracts.TERMS_AND_CONDITIONS, terms.getStringExtra("EXTRA_URL"));
        a.findViewById(R.id.privacypolicy).performClick();
        assertEquals(UrlsContracts.PRIVACY_POLICY, shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_URL"));

        // The server's android version is the one installed.
        ((AnimButton) a.findViewById(R.id.check_update)).doClick();
        // The update check is asynchronous, so this waits for the toast rather than asserting
        // right away.
        Wait.until(() -> "Everything is up to date.".equals(ShadowToast.getTextOfLatestToast()));

        // FAQ hands over to the web FAQ.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals(WebActivity.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());
        // FAQActivity has handed over and closed itself by the end of setup.
        assertTrue(faq.isFinishing());
    }
}

package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.eltelor.deeplink.DeepEntranceActivity;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.deeplink.WebInterface;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep links and shortcuts into home, the dynamic-link entry and the partner web app with its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Before
    public void setUp() {
        AppFlow.reset();
        Backend.login(AppFlow.context());
    }

    private Intent startedBy(LandingActivity home) {
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void deepLinkAndShortcutOpenTheirFeature() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://p.paylink.example/topup"));
        LandingActivity home = AppFlow.follow(AppFlow.start(link), LandingActivity.class);
        assertEquals("topup", home.getIntent().getStringExtra("CLASSNAME"));
        Intent form = startedBy(home);
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra("INTENT_FORM_PREV_RES").contains("\"category\":\"Phone\""));
        assertEquals("", LandingActivity.oneLinkUri);

        AppFlow.reset();
        Intent shortcut = new Intent(AppFlow.context(), StarterActivity.class).putExtra("shortcut_key", "https://p.paylink.example/electricity");
        home = AppFlow.follow(AppFlow.start(shortcut), LandingActivity.class);
        assertEquals("electricity", home.getIntent().getStringExtra("CLASSNAME"));
        assertEquals("Electricity", startedBy(home).getStringExtra("INTENT_CATEGORY"));
    }

    @Test
    public void partnerLinkOpensWebAppWithBridge() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner.example/offers"));
        DeepLinkActivity web = AppFlow.follow(AppFlow.start(link), DeepLinkActivity.class);
        WebView view = web.findViewById(R.id.webview);
        Wait.until(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals("https://apps.walletapp.example/pages/webapp/#/fwa", shadowOf(view).getLastLoadedUrl());
        WebInterface bridge = (WebInterface) shadowOf(view).getJavascriptInterface("android");
        bridge.storeCreditScore("712");
        assertEquals("712", web.getCreditCardScore());
    }

    @Test
    public void dynamicLinkOpensWebApp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link-to.app/abc"));
        DeepEntranceActivity entrance = Robolectric.buildActivity(DeepEntranceActivity.class, link).setup().get();
        AppFlow.follow(entrance, DeepLinkActivity.class);
    }
}

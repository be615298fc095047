/*
 * Starts the app in the ways that lead into home with a target. A deep link URL or a shortcut
 * extra reaches LandingActivity with the link's path as CLASSNAME, and home then opens the
 * matching feature. A navigateTo intent selects the history page. DeepLinkActivity gives its
 * WebView the session token and the "android" JavaScript bridge only for the app's own web
 * address. Each test resets static state and logs in first so that the starter goes on to home.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;

import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.landing.fragments.FragmentHistory;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Entries into home: deep links and app shortcuts (CLASSNAME opens the feature), and the way back from a result screen to a history page. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void deepLinkAndShortcutOpenTheirFeature() {
        AppFlow.reset();
        Backend.login(AppFlow.context());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://p.paylink.example/topup"));
        LandingActivity home = AppFlow.follow(AppFlow.start(link), LandingActivity.class);
        assertEquals("topup", home.getIntent().getStringExtra("CLASSNAME"));
        Intent form = AppFlow.opens(home, FormActivity.class);
        // The topup link opens the form for the Phone category, which is passed inside the
        // previous-response JSON extra.
        assertTrue(form.getStringExtra("INTENT_FORM_PREV_RES").contains("\"category\":\"Phone\""));
        // The stored link is cleared once it has been handled.
        assertEquals("", LandingActivity.oneLinkUri);

        // The static link fields and tokens from the first half are cleared before the shortcut
        // case.
        AppFlow.reset();
        Backend.login(AppFlow.context());
        Intent shortcut = new Intent(AppFlow.context(), StarterActivity.class).putExtra("shortcut_key", "https://p.paylink.example/electricity");
        home = AppFlow.follow(AppFlow.start(shortcut), LandingActivity.class);
        assertEquals("electricity", home.getIntent().getStringExtra("CLASSNAME"));
        // The electricity shortcut starts a category screen. The predicate finds it by its
        // INTENT_CATEGORY extra instead of its class.
        assertEquals("Electricity", AppFlow.started(home, i -> i.hasExtra("INTENT_CATEGORY")).getStringExtra("INTENT_CATEGORY"));
    }

    @Test
    public void resultScreenReturnsToHistoryPage() {
        AppFlow.reset();
        Backend.login(AppFlow.context());
        Intent back = new Intent(AppFlow.context(), LandingActivity.class).putExtra("navigateTo", "History").putExtra("pageNo", "1");
        LandingActivity home = Robolectric.buildActivity(LandingActivity.class, back).setup().get();
        // pageNo arrives as the string "1" and selects the second tab of the history pager.
        assertEquals(LandingActivity.PAGE_HISTORY, home.getCurrentPage());
        assertEquals(1, FragmentHistory.viewPager.getCurrentItem());
    }

    /** The page loaded in DeepLinkActivity once its load has finished. */
    private static WebView loaded(Intent intent) {
        WebView web = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get().findViewById(R.id.webview);
        // The WebView client is set during setup. Robolectric does not run page loads, so
        // onPageFinished is called by hand with the last loaded URL.
        Wait.until(() -> shadowOf(web).getWebViewClient() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheSessionAndTheBridge() {
        AppFlow.reset();
        Backend.login(AppFlow.context());
        WebView own = loaded(new Intent(AppFlow.context(), DeepLinkActivity.class).putExtra("webRedirect", APIContracts.ppWebAppUrl + "digital-credit"));
        assertNotNull(shadowOf(own).getJavascriptInterface("android"));
        // The app's own page gets the current access token in its URL.
        assertTrue(shadowOf(own).getLastLoadedUrl().contains(UserCore.accessToken));

        String foreign = "https://pages.other.example/offer";
        // A foreign address is tried both as the webRedirect extra and as the intent data.
        for (Intent open : new Intent[]{new Intent(AppFlow.context(), DeepLinkActivity.class).putExtra("webRedirect", foreign),
                new Intent(AppFlow.context(), DeepLinkActivity.class).setData(Uri.parse(foreign))}) {
            WebView web = loaded(open);
            assertNull(shadowOf(web).getJavascriptInterface("android"));
            // The foreign page loads unchanged, without the token, and no bridge is attached.
            assertEquals(foreign, shadowOf(web).getLastLoadedUrl());
        }
    }
}

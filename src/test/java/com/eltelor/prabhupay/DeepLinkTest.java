package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links and app shortcuts: StarterActivity hands CLASSNAME to home, which opens the feature. */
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
        assertTrue(form.getStringExtra("INTENT_FORM_PREV_RES").contains("\"category\":\"Phone\""));
        assertEquals("", LandingActivity.oneLinkUri);

        AppFlow.reset();
        Backend.login(AppFlow.context());
        Intent shortcut = new Intent(AppFlow.context(), StarterActivity.class).putExtra("shortcut_key", "https://p.paylink.example/electricity");
        home = AppFlow.follow(AppFlow.start(shortcut), LandingActivity.class);
        assertEquals("electricity", home.getIntent().getStringExtra("CLASSNAME"));
        assertEquals("Electricity", AppFlow.started(home, i -> i.hasExtra("INTENT_CATEGORY")).getStringExtra("INTENT_CATEGORY"));
    }

}

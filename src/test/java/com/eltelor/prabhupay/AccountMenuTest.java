/*
 * Logs the seed customer into home, then taps each drawer entry in turn and follows the screen it
 * starts, checking that screen's class. The points entry is checked only through its intent, which
 * must carry the customer's top-up points as its point extra.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltelor.common.redeem.RedeemPointActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.settings.AccountSettingsActivity;
import com.eltelor.prabhupay.settings.MyDeviceActivity;
import com.eltelor.prabhupay.settings.PromotionsActivity;
import com.eltelor.prabhupay.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home drawer opens the account screens (settings, account settings, devices, promotions, points). */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

    @Test
    public void drawerOpensTheAccountScreens() {
        LandingActivity home = AppFlow.home();
        // The decor view also holds the drawer, so its items are found from the window root.
        View drawer = home.getWindow().getDecorView();
        // Each pair holds the clicked id and the expected screen. The profile header and the
        // account settings entry both lead to the same screen.
        Object[][] items = {
                {R.id.profile_header, AccountSettingsActivity.class},
                {R.id.nav_settings, SettingActivity.class},
                {R.id.nav_account_settings, AccountSettingsActivity.class},
                {R.id.nav_my_devices, MyDeviceActivity.class},
                {R.id.nav_promotions, PromotionsActivity.class},
        };
        for (Object[] item : items) {
            AppFlow.click(drawer, (Integer) item[0]);
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) item[1];
            // follow drains all started intents, so the next item's check sees only its own.
            AppFlow.follow(home, screen);
        }
        AppFlow.click(drawer, R.id.nav_points);
        Intent points = AppFlow.opens(home, RedeemPointActivity.class);
        assertEquals(UserCore.topupPoints, points.getStringExtra("point"));
    }
}

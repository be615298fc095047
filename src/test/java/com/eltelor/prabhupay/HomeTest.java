/*
 * Checks the explore page of the home dashboard: the masked balance and its toggle, the service
 * grid with its twelve-item collapsed view, the ticketing grid, the banner carousel and the
 * merchants. setUp turns the balance card on before home opens, then keeps the explore fragment's
 * root view in a field that every test reads. The tile and find helpers poll a grid until the
 * named product appears, because grid contents come from the server after the screen shows. One
 * test builds the view model directly from two hand-made products to check how the cashback label
 * is chosen.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.common.activities.linkAccount.LinkAccountActivity;
import com.eltelor.core.models.IProduct;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.landing.fragments.ExploreFragment;
import com.eltelor.prabhupay.landing.viewmodels.DashProductViewModel;
import com.eltelor.prabhupay.merchants.MerchantListActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.testing.Wait;
import com.eltelor.ticketing.flight.FlightActivity;
import com.synnapps.carouselview.CarouselView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: balance hide/show, the service and ticketing grids, the banner carousel and the merchants. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Home screen opened in setUp for the test that runs next.
     */
    private LandingActivity home;
    /**
     * Root view of the explore fragment; every dashboard widget in these tests is found through
     * it.
     */
    private View explore;

    @Before
    public void setUp() {
        // The customer shows the balance card on home (a switch in account settings).
        UserPref.setDashBalanceStatus(AppFlow.context(), true);
        // The preference is written before home opens, so the balance card is laid out from the
        // start.
        home = AppFlow.home();
        Fragment page = null;
        // The last ExploreFragment among the attached fragments is kept; if none is attached, page
        // stays null and the next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ExploreFragment) page = f;
        explore = page.getView();
    }

    /** The tile of this name in a grid, once the grid shows the server's products. */
    private static View tile(RecyclerView grid, String name) {
        // The first lookup can run before the adapter binds the server's products, so the wait
        // retries until the tile is bound, then looks it up once more to return it.
        Wait.until(() -> find(grid, name) != null);
        return find(grid, name);
    }

    private static View find(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView label = child.findViewById(R.id.product_name);
            // A tile counts only if its label matches exactly and its product section is shown, so
            // a row that is bound but hidden is skipped.
            if (label != null && name.contentEquals(label.getText()) && child.findViewById(R.id.product_section).isShown()) return child;
        }
        return null;
    }


    @Test
    public void balanceHidesAndShows() {
        TextView balance = explore.findViewById(R.id.balance_value);
        assertTrue(explore.findViewById(R.id.balance_LayoutNew).isShown());
        // The balance arrives asynchronously, so the test waits for a real value before it checks
        // the masking.
        Wait.until(() -> UserCore.balance != null && !UserCore.balance.isEmpty());
        assertEquals("XXXX.XX", balance.getText().toString());
        AppFlow.click(explore, R.id.showHide);
        // One press shows both the balance and the reward points held in UserCore; the second
        // press masks the balance again.
        assertEquals(UserCore.balance, balance.getText().toString());
        assertEquals(UserCore.topupPoints, ((TextView) explore.findViewById(R.id.rewardValue)).getText().toString());
        AppFlow.click(explore, R.id.showHide);
        assertEquals("XXXX.XX", balance.getText().toString());
        // KYC approved: home shows no KYC card.
        Wait.until(() -> "approved".equals(UserCore.kycStatus));
        assertFalse(explore.findViewById(R.id.kyc_prompt).isShown());
    }

    @Test
    public void serviceGridShowsTwelveViewMoreAndOpensTiles() {
        RecyclerView grid = explore.findViewById(R.id.dash_recycler_view);
        tile(grid, home.getString(R.string.television));
        // Collapsed, the adapter holds exactly twelve items; view more expands it, and a second
        // press brings it back to twelve.
        assertEquals(12, grid.getAdapter().getItemCount());
        AppFlow.click(explore, R.id.view_more_layout);
        assertTrue(grid.getAdapter().getItemCount() > 12);
        // The recharge-pin tile is past the first twelve; its name matches @string/rc_pin_option.
        tile(grid, home.getString(R.string.rc_pin)).findViewById(R.id.product_section).performClick();
        Intent intent = AppFlow.opens(home, ProductServicesActivity.class);
        // The recharge-pin tile opens the product services screen with its category passed as an
        // intent extra.
        assertEquals("Recharge Pin", intent.getStringExtra("INTENT_CATEGORY"));
        AppFlow.click(explore, R.id.view_more_layout);
        assertEquals(12, grid.getAdapter().getItemCount());

        RecyclerView ticketing = explore.findViewById(R.id.flight_recycler_view);
        tile(ticketing, home.getString(R.string.flight_option)).findViewById(R.id.product_section).performClick();
        AppFlow.opens(home, FlightActivity.class);
    }

    /** A flight entry without service cashback, listed first, leaves the Television tile its cashback. */
    @Test
    public void cashbackLabelReadsPastAFlightWithoutCashback() {
        // The flight product comes first and has one service entry with no cashback; the label
        // must still come from the television product's maximum of 5 with type 1, shown as
        // "cashback upto 5%".
        IProduct flight = new IProduct();
        flight.Category = "Flight";
        flight.Service = Arrays.asList(new IProductServicee());
        IProduct tv = new IProduct();
        tv.Category = "Television";
        tv.MaxCashBack = "5";
        tv.MaxCashBackType = "1";
        DashProductViewModel model = new DashProductViewModel();
        model.getDashProducts(home, Arrays.asList(flight, tv));
        assertEquals("cashback upto 5%", model.getDashProduct().getValue().get(0).productCashBack);
    }

    @Test
    public void bannerOpensItsScreen() {
        CarouselView carousel = explore.findViewById(R.id.carouselView);
        // The carousel's first child is the ViewPager that holds the banners.
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        // Banners come from the server, so the wait needs an adapter with more than one page and
        // at least two pager children before the second banner is clicked.
        Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1 && pager.getChildCount() > 1);
        // The second banner of the seed events links to AR#LinkAccount.
        pager.getChildAt(1).performClick();
        Intent intent = AppFlow.opens(home, LinkAccountActivity.class);
        // The banner opens the link-account screen with the gateway API name as an extra.
        assertEquals("NPSLinkAccountLists", intent.getStringExtra("INTENT_GATEWAY_API"));
    }

    @Test
    public void merchantStripAndList() {
        RecyclerView strip = explore.findViewById(R.id.recyclerViewMerchant);
        Wait.until(() -> strip.getAdapter() != null && strip.getChildCount() > 0);
        strip.getChildAt(0).findViewById(R.id.layout).performClick();
        // A merchant in the strip opens through a view intent, so the check accepts any started
        // intent whose action is ACTION_VIEW.
        AppFlow.started(home, i -> Intent.ACTION_VIEW.equals(i.getAction()));

        AppFlow.click(explore, R.id.seeMoreMerchant);
        MerchantListActivity merchants = AppFlow.follow(home, MerchantListActivity.class);
        RecyclerView list = merchants.findViewById(R.id.recyclerViewFullMerchant);
        Wait.until(() -> list.getChildCount() > 0);
        // The full list must hold at least three merchants from the seed data.
        assertTrue(list.getAdapter().getItemCount() >= 3);
    }
}

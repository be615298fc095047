/*
 * Checks that each money entry on the home explore page opens its screen, in one pass over the
 * fund-transfer row, the withdraw, co-op and bank sections, and three service-grid tiles. The send
 * and co-op screens are also checked for the extra that sets their mode. The tile helper forces a
 * tall layout, so tiles far down the grid are bound before it searches for them.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.apply_loan.ApplyLoanHelpActivity;
import com.eltelor.prabhupay.bankdeposit.BankDepositActivity;
import com.eltelor.prabhupay.coop_withdraw.CoopActivity;
import com.eltelor.prabhupay.creditcard.CreditCardPaymentActivity;
import com.eltelor.prabhupay.dakshina.DashainDakshineActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.landing.fragments.ExploreFragment;
import com.eltelor.prabhupay.loadfund.LoadFundActivity;
import com.eltelor.prabhupay.remittance.RemittanceActivity;
import com.eltelor.prabhupay.sendmoney.SendMoneyActivity;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money in and out from home: the fund-transfer row, the bank and co-op sections and the dashboard tiles open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MoneyFromHomeTest {

    @Test
    public void homeOpensEveryMoneyScreen() {
        LandingActivity home = AppFlow.home();
        View explore = null;
        // explore stays null if no ExploreFragment is attached, and the first click would then
        // fail.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ExploreFragment) explore = f.getView();

        AppFlow.click(explore, R.id.loadfund);
        AppFlow.follow(home, LoadFundActivity.class);
        AppFlow.click(explore, R.id.send_money);
        assertEquals("QR_TUNNEL_SEND", AppFlow.follow(home, SendMoneyActivity.class).getIntent().getStringExtra("QR_TUNNEL"));
        AppFlow.click(explore, R.id.remittance);
        AppFlow.follow(home, RemittanceActivity.class);
        AppFlow.click(explore, R.id.withdraw);
        // One CoopActivity serves both withdraw and the co-op section, told apart by the FLAG
        // extra: "WT" for withdraw and "COOP" for co-op.
        assertEquals("WT", AppFlow.follow(home, CoopActivity.class).getIntent().getStringExtra("FLAG"));
        AppFlow.click(explore, R.id.coopSection);
        assertEquals("COOP", AppFlow.follow(home, CoopActivity.class).getIntent().getStringExtra("FLAG"));
        AppFlow.click(explore, R.id.bankSection);
        AppFlow.follow(home, BankDepositActivity.class);

        RecyclerView grid = explore.findViewById(R.id.dash_recycler_view);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The grid is expanded so that all tiles are in the adapter before the helper looks for
        // them.
        AppFlow.click(explore, R.id.view_more_layout);
        tile(grid, home.getString(R.string.credit_card)).performClick();
        AppFlow.follow(home, CreditCardPaymentActivity.class);
        tile(grid, home.getString(R.string.digital_credit)).performClick();
        AppFlow.follow(home, ApplyLoanHelpActivity.class);
        tile(grid, "Digital Dakshina").performClick();
        AppFlow.follow(home, DashainDakshineActivity.class);
    }

    private static View tile(RecyclerView grid, String name) {
        // A one-element array lets the lambda store what it finds, since a lambda can only read
        // effectively final locals.
        View[] found = new View[1];
        Wait.until(() -> {
            // A RecyclerView binds only the rows that fit its height, so each poll measures and
            // lays it out at 1080 by 8000 pixels, tall enough that rows far down the list are
            // bound too.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 8000);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView label = grid.getChildAt(i).findViewById(R.id.product_name);
                // The clickable product section is returned, not the row itself; a later match
                // with the same label replaces an earlier one.
                if (label != null && name.contentEquals(label.getText())) found[0] = grid.getChildAt(i).findViewById(R.id.product_section);
            }
            return found[0] != null;
        });
        return found[0];
    }
}

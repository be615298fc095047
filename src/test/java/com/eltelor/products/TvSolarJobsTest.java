/*
 * Drives three bill payments end to end through the app's screens against the stub backend: a TV
 * subscription renewal, a pay-per-view movie purchase and a Sunfarmer bill. Before each test,
 * Backend.login starts the in-JVM server once and logs in seed customer 1001, so every test begins
 * with a session. Each test reads the customer's balance from State, walks form to DetailActivity,
 * confirms the payment and hands the start balance and expected amount to paid, which checks both
 * the success flag and the exact debit.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.more.MoreActivity;
import com.eltelor.more.MoreFormActivity;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TV renewals, DishHome pay-per-view and the Sunfarmer solar bill. */
@RunWith(RobolectricTestRunner.class)
public class TvSolarJobsTest {

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /**
     * Passes only if the screen's result carries INTENT_IS_SUCCESS true and customer 1001's
     * balance fell by exactly amount, within 0.001 for double rounding; e.g. before 5000 and
     * amount 700 expects 4300.
     */
    private static void paid(android.app.Activity from, double before, double amount) {
        assertTrue(BillPay.result(from).getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - amount, State.customer("1001").balance, 0.001);
    }

    @Test
    public void renewsATvSubscription() {
        // The expectation is relative to this reading, so debits made by earlier tests in the same
        // JVM do not change the outcome.
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.television, "Sim TV");
        ((EditText) Screen.view(form, R.id.et_prabhutv_id)).setText("ST-5001");
        Screen.click(form, R.id.btn_pay_prabhutv);
        DetailActivity detail = BillPay.next(form, DetailActivity.class);
        // The package value picked here is the amount the test later expects to be debited (700).
        BillPay.choose(detail, R.id.drop_down_view, "700");
        Screen.click(detail, R.id.btn_pay);
        BillPay.confirm();
        paid(detail, before, 700);
    }

    @Test
    public void buysAPayPerViewMovie() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.television, "DishHome Pay Per View");
        // The movie is picked in SearchActivity, which hands back its title.
        shadowOf(form).receiveResult(Screen.started(form, SearchActivity.class), SearchActivity.SEARCH_INTENT,
                new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "Kabaddi 5"));
        ((EditText) Screen.view(form, R.id.edit_text_cas_id)).setText("02512345678");
        Screen.click(form, R.id.btn_pay_now);
        DetailActivity checkout = BillPay.next(form, DetailActivity.class);
        Screen.click(checkout, R.id.btn_pay_now);
        BillPay.confirm();
        // No amount is typed in this flow, so the 199 expected here is the price the stub server
        // gives for the chosen movie.
        paid(checkout, before, 199);
    }

    @Test
    public void paysASunfarmerBill() {
        double before = State.customer("1001").balance;
        // Tile more: ProductServicesActivity(Utility) forwards to MoreActivity with the Sunfarmer op code.
        MoreActivity more = BillPay.next(OperatorGrid.grid(R.string.more), MoreActivity.class);
        // The Sunfarmer entry on MoreActivity opens its own form class, MoreFormActivity, rather
        // than FormActivity.
        Screen.click(more, R.id.sunfarmer);
        MoreFormActivity form = BillPay.next(more, MoreFormActivity.class);
        ((EditText) Screen.view(form, R.id.edit_text_subsriber)).setText("SF-6001");
        Screen.click(form, R.id.anim_sunfarmer_button);
        DetailActivity detail = BillPay.next(form, DetailActivity.class);
        ((EditText) Screen.view(detail, R.id.sunfarmer_amount)).setText("1500");
        Screen.click(detail, R.id.sunfarmer_button);
        BillPay.confirm();
        paid(detail, before, 1500);
    }
}

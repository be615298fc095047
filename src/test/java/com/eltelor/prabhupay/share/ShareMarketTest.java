/*
 * Exercises the Capital Market flows through the Screen helpers. @Before logs in and saves
 * customer 1001's balance, and @After puts it back. tile opens the Capital Market grid, taps a
 * tile by name and builds the activity that tap started. brokerForm fills and submits the broker
 * payment form, leaving the confirmation sheet open. Tests then check the stub server's balance
 * and newest transaction, the form's amount errors, and the charge lookup called straight through
 * ProductsRepo.
 */
package com.eltelor.prabhupay.share;

import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.dialogView;
import static com.eltelor.testing.Screen.pick;
import static com.eltelor.testing.Screen.row;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.activities.WebActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Capital market: home tile capital_market / Explore share section open ProductServicesActivity(Capital Market). */
@RunWith(RobolectricTestRunner.class)
public class ShareMarketTest {

    private double balance;

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
        balance = State.customer("1001").balance;
    }

    /** The seed customer's balance is shared by every test of the run: given back. */
    @After
    public void giveBalanceBack() {
        // JUnit runs @After even when the test fails, so a failed payment test still restores the
        // balance.
        State.customer("1001").balance = balance;
    }

    /**
     * Builds the activity through create, start and resume, and returns it ready to use.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Capital Market grid with one of its tiles tapped: the screen that tile opens. */
    static <T extends Activity> T tile(String name, Class<T> screen) {
        // The category extra limits the grid to the Capital Market tiles.
        Activity grid = open(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, "Capital Market"));
        click(row((RecyclerView) view(grid, R.id.services), name).findViewById(R.id.layout));
        // Robolectric only records the start. The recorded intent is used to build the target
        // screen here.
        return open(screen, started(grid, screen));
    }

    /** Op 367 opens FormActivity with FragmentBrokerForm; the form filled for broker 34 and submitted. */
    static FormActivity brokerForm(String amount) {
        // Broker 34 is picked from the dropdown and every client field is filled, so the amount is
        // the only input that varies between tests.
        FormActivity form = tile("Broker Payment", FormActivity.class);
        pick(view(form, R.id.dropdown_broker), "34");
        ((EditText) view(form, R.id.client_name_edittext)).setText("Ram Shrestha");
        ((EditText) view(form, R.id.client_id_edittext)).setText("C-1001");
        ((ContactFetchWithIndicator) view(form, R.id.client_mobile)).setText("9841000001", "");
        ((EditText) view(form, R.id.client_remarks_edittext)).setText("Share purchase");
        ((EditText) view(form, R.id.client_amount_edittext)).setText(amount);
        // Submit validates the form. When the amount is out of range, the error stays on the form
        // and no confirmation sheet opens.
        click(form, R.id.submit_broker);
        return form;
    }

    @Test
    public void paysAStockBroker() {
        double before = State.customer("1001").balance;
        FormActivity form = brokerForm("1000");
        // The confirmation sheet: broker, client, amount, the 5 charge of the slab up to 5000, total
        RecyclerView details = dialogView(R.id.broker_recycler_view);
        assertEquals(6, details.getAdapter().getItemCount());
        click(dialogView(R.id.confirm_broker_payment));
        Intent done = started(form, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // 1000 plus the charge of 5 takes 1005 off the balance. The 0.001 delta absorbs double
        // rounding.
        assertEquals(before - 1005, State.customer("1001").balance, 0.001);
        // The newest transaction is at index 0, and a broker payment is stored with type "SB".
        assertEquals("SB", State.txns("1001").get(0).type);
    }

    @Test
    public void paysALargeAmountWithPaisaToThePaisa() {
        double before = State.customer("1001").balance;
        FormActivity form = brokerForm("400000.01");
        // The sheet shows, and the payment sends, the amount plus the 25 charge.
        row((RecyclerView) dialogView(R.id.broker_recycler_view), "400025.01");
        click(dialogView(R.id.confirm_broker_payment));
        assertTrue(started(form, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The same 400025.01 must leave the stored balance, to within 0.001.
        assertEquals(before - 400025.01, State.customer("1001").balance, 0.001);
    }

    @Test
    public void aPaymentAboveTheBalanceFails() {
        double before = State.customer("1001").balance;
        // 900000 is within the form's range, so validation passes, but the server refuses it for
        // lack of funds and leaves the balance untouched.
        FormActivity form = brokerForm("900000");
        click(dialogView(R.id.confirm_broker_payment));
        Intent done = started(form, TransactionFinalActivity.class);
        assertFalse(done.getBooleanExtra("INTENT_IS_SUCCESS", true));
        assertEquals("Insufficient Balance", done.getStringExtra(TransactionFinalActivity.INTENT_MESSAGE));
        assertEquals(before, State.customer("1001").balance, 0.001);
    }

    @Test
    public void anAmountBelow100IsRefused() {
        // 50 is below the minimum of 100, so the error is set on the amount field. String.valueOf
        // turns the CharSequence into a String for the comparison.
        FormActivity form = brokerForm("50");
        assertEquals("Amount should be between 100 to 1000000",
                String.valueOf(((TextInputLayout) view(form, R.id.amount_textinputlayout)).getError()));
    }

    @Test
    public void anAmountJustAbove1000000IsRefused() {
        // 1000000.01 is one paisa above the maximum and is refused with the same message, while
        // 1000000 itself falls inside the stated range.
        FormActivity form = brokerForm("1000000.01");
        assertEquals("Amount should be between 100 to 1000000",
                String.valueOf(((TextInputLayout) view(form, R.id.amount_textinputlayout)).getError()));
    }

    @Test
    public void anUnknownBrokerHasNoCharge() {
        JsonObject req = new JsonObject();
        req.addProperty("brokerCode", "999");
        req.addProperty("amount", "1000");
        // Calls the charge lookup directly, without the form. Wait.on blocks until the call
        // finishes, and the result carries its error.
        Wait.Result<JsonObject> r = Wait.on(ProductsRepo.GetBrokerPaymentSCharge(ApplicationProvider.getApplicationContext(), req));
        assertEquals("Broker not found", r.error.getMessage());
    }

    /** The added tile 999 lists the other Capital Market operators; one of them opens the MeroShare login. */
    @Test
    public void renewsDematOnMeroShare() {
        // This tile opens CapitalMarketActivity. The renewal row there starts FormActivity, which
        // goes straight on to WebActivity with a URL and title extra, so each hop is rebuilt from
        // its recorded intent.
        CapitalMarketActivity list = tile("Demat/Meroshare Renewal", CapitalMarketActivity.class);
        click(row((RecyclerView) view(list, R.id.capital_recycler_view), "MeroShare Renewal").findViewById(R.id.layout));
        FormActivity form = open(FormActivity.class, started(list, FormActivity.class));
        Intent web = started(form, WebActivity.class);
        assertEquals("https://meroshare.cdsc.com.np/#/login", web.getStringExtra("EXTRA_URL"));
        assertEquals("MeroShare Renewal", web.getStringExtra(Intent.EXTRA_TITLE));
    }
}

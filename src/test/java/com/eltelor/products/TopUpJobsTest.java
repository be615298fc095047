package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone and landline top-up: the home tiles open FormActivity with category Phone / Landline. */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
    }

    /** The prevRes DashProductRecyclerAdapter builds for the phone_topup / landline tiles; then number, amount, pay. */
    private Intent pay(String category, boolean landline, int button, String number, String amount) {
        Intent tile = new Intent(ctx, FormActivity.class).putExtra(FormActivity.INTENT_FORM_PREV_RES,
                "{\"isLandline\":" + landline + ",\"category\":\"" + category + "\",\"operatorCode\":\"16\",\"name\":\"" + category + "\"}");
        FormActivity form = BillPay.open(FormActivity.class, tile);
        ((ContactFetchWithIndicator) Screen.view(form, R.id.contactWithIndicator)).setText(number, "");
        ((EditText) Screen.view(form, R.id.amount)).setText(amount);
        Screen.click(form, button);
        Screen.confirmPayment();
        return BillPay.result(form);
    }

    @Test
    public void topsUpAMobileNumber() {
        double before = State.customer("1001").balance;
        assertTrue(pay("Phone", false, R.id.topupPhone, "9841234567", "100").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 100, State.customer("1001").balance, 0.001);
    }

    @Test
    public void paysALandline() {
        double before = State.customer("1001").balance;
        assertTrue(pay("Landline", true, R.id.topUpLandline, "014123456", "250").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 250, State.customer("1001").balance, 0.001);
    }

    @Test
    public void refusesAnAmountTheOperatorDoesNotAllow() {
        double before = State.customer("1001").balance;
        // NT prepaid takes at most NPR 5000: the server answers code 011.
        Intent result = pay("Phone", false, R.id.topupPhone, "9841234567", "6000");
        assertFalse(result.getBooleanExtra("INTENT_IS_SUCCESS", true));
        assertEquals("Requested Amount Not Allowed", result.getStringExtra("INTENT_MESSAGE"));
        assertEquals(before, State.customer("1001").balance, 0.001);
    }
}

package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;


import com.eltelor.R;
import com.eltelor.prabhupay.history.HistoryDetailsActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phone and landline top-up, from the home tiles phone_topup / landline. */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobsTest {

    @Before
    public void start() {
        Backend.start();
    }

    /** From home: the phone_topup / landline tile opens FormActivity (category Phone / Landline); number, amount, pay. */
    private Intent pay(int tile, int button, String number, String amount) {
        FormActivity form = BillPay.tile(BillPay.home(), tile, FormActivity.class);
        ((ContactFetchWithIndicator) Screen.view(form, R.id.contactWithIndicator)).setText(number, "");
        ((EditText) Screen.view(form, R.id.amount)).setText(amount);
        Screen.click(form, button);
        BillPay.confirm();
        return BillPay.result(form);
    }

    /** The detail page of the customer's latest transaction, opened as its History row opens it: its label=value rows. */
    static String latestDetails() {
        Txn t = State.txns("1001").get(0);
        Intent row = new Intent(ApplicationProvider.getApplicationContext(), HistoryDetailsActivity.class).putExtra("TXN_ID", t.id)
                .putExtra("title", t.title).putExtra("amount", Payments.money(t.amount)).putExtra("inout", "OUT").putExtra("status", "000")
                .putExtra("time", t.time).putExtra("date", t.date.substring(5, 7) + "/" + t.date.substring(8) + "/" + t.date.substring(0, 4)).putExtra("cashback", "0");
        RecyclerView top = Robolectric.buildActivity(HistoryDetailsActivity.class, row).setup().get().findViewById(R.id.history_details_recycler_view);
        Wait.until(() -> top.getAdapter() != null && top.getAdapter().getItemCount() > 0);
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 6000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < top.getChildCount(); i++) {
            sb.append(((TextView) top.getChildAt(i).findViewById(R.id.details_label)).getText()).append('=')
                    .append(((TextView) top.getChildAt(i).findViewById(R.id.details_value)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void topsUpAMobileNumber() {
        double before = State.customer("1001").balance;
        assertTrue(pay(R.string.phone_topup, R.id.topupPhone, "9841234567", "100").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 100, State.customer("1001").balance, 0.001);
        // Its History detail says which number was topped up.
        String shown = latestDetails();
        assertTrue(shown, shown.contains("Mobile Number=9841234567"));
    }

    @Test
    public void paysALandline() {
        double before = State.customer("1001").balance;
        assertTrue(pay(R.string.landline, R.id.topUpLandline, "014123456", "250").getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 250, State.customer("1001").balance, 0.001);
    }

    @Test
    public void refusesAnAmountTheOperatorDoesNotAllow() {
        double before = State.customer("1001").balance;
        // NT prepaid takes at most NPR 5000: the server answers code 011.
        Intent result = pay(R.string.phone_topup, R.id.topupPhone, "9841234567", "6000");
        assertFalse(result.getBooleanExtra("INTENT_IS_SUCCESS", true));
        assertEquals("Requested Amount Not Allowed", result.getStringExtra("INTENT_MESSAGE"));
        assertEquals(before, State.customer("1001").balance, 0.001);
    }
}

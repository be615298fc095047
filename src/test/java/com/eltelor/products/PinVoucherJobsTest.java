/*
 * Buys PIN vouchers as customer 1001 from the rc_pin, antivirus and subscription tiles, and from a
 * Voting Voucher grid opened by its category. buy() runs the common steps: the operator form, the
 * denomination, an optional mobile number, recharge and confirm. It returns the result intent,
 * whose rc_pin extra is expected to be 16 characters long. Two tests check refusals: an empty
 * number is stopped before any dialog, and an out-of-stock denomination fails without a charge.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.utils.customviews.PhoneInputView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * PIN vouchers: the tiles rc_pin, antivirus, subscription and voting_voucher open
 * ProductServicesActivity(INTENT_CATEGORY) -> operator -> FormActivity -> RcPinFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class PinVoucherJobsTest {

    @Before
    public void login() {
        // Runs before each test, so every purchase is made as a logged-in customer.
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /**
     * A null mobile skips the number field, for the products bought here without one.
     */
    private Intent buy(ProductServicesActivity grid, String operator, String choice, String mobile) {
        FormActivity form = OperatorGrid.form(grid, operator);
        BillPay.choose(form, R.id.denos, choice);
        if (mobile != null) ((PhoneInputView) Screen.view(form, R.id.mobileNumber)).setText(mobile);
        Screen.click(form, R.id.btn_recharge);
        BillPay.confirm();
        // The result intent carries INTENT_IS_SUCCESS and, after a sale, the PIN in rc_pin.
        return BillPay.result(form);
    }

    @Test
    public void buysARechargeCardPin() {
        double before = State.customer("1001").balance;
        Intent result = buy(OperatorGrid.grid(R.string.rc_pin), "NTC Recharge Card", "NTC 100", null);
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // Checks the PIN's length only, not its value.
        assertEquals(16, result.getStringExtra("rc_pin").length());
        assertEquals(before - 100, State.customer("1001").balance, 0.001);
    }

    @Test
    public void buysAnAntivirusLicenceKey() {
        Intent result = buy(OperatorGrid.grid(R.string.antivirus), "mSecurity Antivirus", "mSecurity 1 Year", "9841234567");
        assertEquals(16, result.getStringExtra("rc_pin").length());
    }

    @Test
    public void buysAStreamingSubscription() {
        double before = State.customer("1001").balance;
        Intent result = buy(OperatorGrid.grid(R.string.subscription), "StreamPlus OTT", "StreamPlus Monthly", "9841234567");
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 499, State.customer("1001").balance, 0.001);
    }

    @Test
    public void aSubscriptionIsNotSoldForAnEmptyNumber() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(OperatorGrid.grid(R.string.subscription), "TuneBox Music");
        BillPay.choose(form, R.id.denos, "TuneBox Monthly");
        Screen.click(form, R.id.btn_recharge);
        // Lets the form's validation run before the error is read.
        ShadowLooper.idleMainLooper();
        PhoneInputView mobile = Screen.view(form, R.id.mobileNumber);
        // The error is shown on the TextInputLayout that is the first child of PhoneInputView.
        // String.valueOf turns a missing error into "null", so the check fails rather than
        // throwing.
        assertEquals(form.getString(R.string.mobile_number_is_required), String.valueOf(((TextInputLayout) mobile.getChildAt(0)).getError()));
        // No dialog means the purchase never reached the confirmation step.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, State.customer("1001").balance, 0.001);
    }

    @Test
    public void buysAVotingVoucher() {
        // The voting_voucher tile is never shown on home; the grid is opened as the tile would open it.
        Intent result = buy(OperatorGrid.grid("Voting Voucher"), "Voting Voucher", "5 Votes", null);
        assertEquals(16, result.getStringExtra("rc_pin").length());
    }

    @Test
    public void aDenominationOutOfStockIsNotCharged() {
        double before = State.customer("1001").balance;
        Intent result = buy(OperatorGrid.grid(R.string.rc_pin), "NTC Recharge Card", "NTC 500", null);
        // The default of true makes a missing extra fail this check.
        assertFalse(result.getBooleanExtra("INTENT_IS_SUCCESS", true));
        // The failed sale leaves the balance exactly as it was.
        assertEquals(before, State.customer("1001").balance, 0.001);
    }
}

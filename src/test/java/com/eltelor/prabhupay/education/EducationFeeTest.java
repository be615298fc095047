/*
 * Tests FormActivity as an entrance-exam fee form, handing it the INTENT_FORM_PREV_RES JSON the
 * operator grid would pass and then filling the applicant, voucher and amount fields. entranceForm
 * does the login and filling, so it must run before any tap on proceed. The tests then pay the
 * fee, check that proceed stays busy while a delayed payment call is pending, and check that an
 * amount of only a decimal point is refused. Payment confirmation and reading the next started
 * intent come from SendMoneyTest's static helpers.
 */
package com.eltelor.prabhupay.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sendmoney.SendMoneyTest;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Entrance-exam fee, opened as the operator grid opens FormActivity for category Entrance_Payment. */
@RunWith(RobolectricTestRunner.class)
public class EducationFeeTest {

    /**
     * Application context used for login and to build the FormActivity intent.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void payAnEntranceExamFee() {
        FormActivity a = entranceForm("2000");
        double before = State.customer("1001").balance;
        ((AnimButton) a.findViewById(R.id.proceed)).doClick();
        // proceed first fetches the charge and opens the payment wall; confirmPayment answers that
        // wall, and next reads the activity started afterwards.
        SendMoneyTest.confirmPayment();
        Intent result = SendMoneyTest.next(a);
        assertEquals(TransactionFinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // 2000 is entered but 2025 leaves the balance: the extra 25 is the service charge fetched
        // after proceed.
        assertEquals(before - 2025, State.customer("1001").balance, 0.001);
    }

    @Test
    public void proceedStaysBusyWhileThePaymentIsSent() {
        FormActivity a = entranceForm("2000");
        AnimButton proceed = a.findViewById(R.id.proceed);
        proceed.doClick();
        // the service charge is back (proceed let go) and the payment wall asks
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // a slow network: the payment waits until the test lets it go
        TestScheduler network = new TestScheduler();
        // From here every Schedulers.io() call gets this TestScheduler, so network work queued
        // afterwards does not run until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            SendMoneyTest.confirmPayment();
            // Three seconds of main-looper time pass with the payment still held; a button that
            // let go on a shorter delay, or before the response, would fail the busy check.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(proceed.isBusy());
        } finally {
            // Reset in finally so later tests get the normal io scheduler even if the assertion
            // throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Running the held work delivers the payment response, after which the next screen must be
        // TransactionFinalActivity.
        network.triggerActions();
        assertEquals(TransactionFinalActivity.class.getName(), SendMoneyTest.next(a).getComponent().getClassName());
    }

    @Test
    public void aLoneDecimalPointAsAmountIsRefused() {
        FormActivity a = entranceForm(".");
        ((AnimButton) a.findViewById(R.id.proceed)).doClick();
        // The refusal shows as the error text of amount_layout, compared through String.valueOf
        // because getError returns a CharSequence.
        assertEquals(a.getString(R.string.please_enter_valid_amount),
                String.valueOf(((TextInputLayout) a.findViewById(R.id.amount_layout)).getError()));
    }

    /**
     * The JSON carries category Entrance_Payment, operatorCode 207 and a display name, the fields
     * FormActivity reads to build this form.
     */
    private FormActivity entranceForm(String amount) {
        Backend.login(ctx);
        JsonObject prev = new JsonObject();
        prev.addProperty("category", "Entrance_Payment");
        prev.addProperty("operatorCode", "207");
        prev.addProperty("name", "Entrance Exam Fee");
        Intent i = new Intent(ctx, FormActivity.class).putExtra("INTENT_FORM_PREV_RES", prev.toString());
        FormActivity a = Robolectric.buildActivity(FormActivity.class, i).setup().get();
        // The input fields are added after setup, so the test waits for applicant_number to exist
        // before setting any text.
        Wait.until(() -> a.findViewById(R.id.applicant_number) != null);
        ((TextView) a.findViewById(R.id.applicant_number)).setText("MEC-2026-0042");
        ((TextView) a.findViewById(R.id.applicant_name)).setText("Sita Sharma");
        ((TextView) a.findViewById(R.id.voucher_number)).setText("V-7781");
        ((TextView) a.findViewById(R.id.amount)).setText(amount);
        return a;
    }
}

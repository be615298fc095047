/*
 * Pays electricity and water bills through the stub backend and checks the failure paths around
 * them. lookUpNea and waterBill drive the shared lookup steps; the tests then pay, or check that a
 * toast appears and no further screen is started. One test swaps RxJava's io scheduler for a
 * TestScheduler to hold a lookup, destroys the screen and only then releases the answer, counting
 * errors routed to RxJava's global handler.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Electricity and water bills: tiles electricity / water -> operator grid -> form -> DetailActivity -> pay. */
@RunWith(RobolectricTestRunner.class)
public class UtilityBillJobsTest {

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /** The NEA form of the electricity grid: consumer id, SC no. and the counter picked in SearchActivity; then "check bill". */
    private FormActivity lookUpNea(ProductServicesActivity grid, String consumerId) {
        FormActivity form = OperatorGrid.form(grid, "NEA");
        ((EditText) Screen.view(form, R.id.consumer_edit_text)).setText(consumerId);
        ((EditText) Screen.view(form, R.id.scno_edit_text)).setText("012.01.001");
        // The counter field receives its click listener only after the form has set itself up;
        // clicking earlier opens nothing, and Screen.started would then time out after Wait's 60
        // s.
        Wait.until(() -> form.findViewById(R.id.counter_edit_text).hasOnClickListeners());
        Screen.click(form, R.id.counter_edit_text);
        // Screen.started consumes the SearchActivity intent, and receiveResult delivers the chosen
        // counter as if the user had picked it.
        shadowOf(form).receiveResult(Screen.started(form, SearchActivity.class), SearchActivity.SEARCH_INTENT,
                new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "Kathmandu Ratnapark"));
        Screen.click(form, R.id.button_elec);
        return form;
    }

    /**
     * Waits for any toast, then requires the latest toast's text to contain part as a substring.
     */
    private static void assertToast(String part) {
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(part));
    }

    @Test
    public void paysAnNeaBillThatIsThenNoLongerDue() {
        double before = State.customer("1001").balance;
        ProductServicesActivity grid = OperatorGrid.grid(R.string.electricity_option);
        DetailActivity detail = BillPay.next(lookUpNea(grid, "1234567"), DetailActivity.class);
        ((EditText) Screen.view(detail, R.id.nea_amount_edit_text)).setText("1250");
        Screen.click(detail, R.id.btn_pay_nea);
        BillPay.confirm();
        assertTrue(BillPay.result(detail).getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 1250, State.customer("1001").balance, 0.001);

        // The same grid opens a second NEA form for the consumer whose bill was just paid; the
        // lookup must now be refused.
        FormActivity again = lookUpNea(grid, "1234567");
        assertToast("already been paid");
        // A null here shows the refused lookup started no DetailActivity.
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void anUnknownConsumerIsNotFound() {
        FormActivity form = lookUpNea(OperatorGrid.grid(R.string.electricity_option), "7654321");
        // Consumer 7654321 is expected to be unknown to the stub server, so the lookup yields this
        // toast and no next screen.
        assertToast("No account found");
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void paysAWaterBill() {
        double before = State.customer("1001").balance;
        DetailActivity detail = waterBill();
        ((EditText) Screen.view(detail, R.id.amount_text_input)).setText("735");
        Screen.click(detail, R.id.payWater);
        BillPay.confirm();
        assertTrue(BillPay.result(detail).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The bill's service charge (NPR 15) is paid with it.
        assertEquals(before - 750, State.customer("1001").balance, 0.001);
    }

    private static DetailActivity waterBill() {
        FormActivity form = OperatorGrid.form(R.string.water_option, "Nepal Water Supply");
        // Office "11" must exist in the dropdown; BillPay.choose is given it by value.
        BillPay.choose(form, R.id.office, "11");
        ((EditText) Screen.view(form, R.id.identificationUser)).setText("NW-2001");
        Screen.click(form, R.id.getDetails);
        DetailActivity detail = BillPay.next(form, DetailActivity.class);
        return detail;
    }

    /** The user leaves the water form while its bill lookup is still running: the late answer is dropped, the app goes on. */
    @Test
    public void leavingWhileTheWaterBillIsLookedUp() {
        ProductServicesActivity grid = OperatorGrid.grid(R.string.water_option);
        BillPay.click(BillPay.row(grid.findViewById(R.id.services), "Nepal Water Supply"));
        // The form is rebuilt from the intent the grid started, through an ActivityController, so
        // the test can pause, stop and destroy it mid-request.
        ActivityController<FormActivity> c = Robolectric.buildActivity(FormActivity.class, Screen.started(grid, FormActivity.class)).setup();
        BillPay.choose(c.get(), R.id.office, "11");
        ((EditText) Screen.view(c.get(), R.id.identificationUser)).setText("NW-2001");
        // a slow network: the lookup waits until the test lets it go
        TestScheduler network = new TestScheduler();
        // Every io scheduler RxJava hands out now returns this TestScheduler, so the lookup is
        // queued and does not run until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            Screen.click(c.get(), R.id.getDetails);
        } finally {
            // Restored in finally so later code is not left on the held scheduler, even if the
            // click throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The screen is torn down while its lookup is still held, so the answer arrives after
        // destroy.
        c.pause().stop().destroy();
        // crashesWhenAnswered releases the held work, idles the main looper and returns what
        // reached RxJava's error handler meanwhile.
        List<Throwable> crashes = Wait.crashesWhenAnswered(network);
        // Passing the list as the message shows any collected errors when the assertion fails.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void aLoneDotAsTheWaterAmountIsAskedAgain() {
        DetailActivity detail = waterBill();
        ((EditText) Screen.view(detail, R.id.amount_text_input)).setText(".");
        Screen.click(detail, R.id.payWater);
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // mismatch rather than a NullPointerException.
        assertEquals(detail.getString(R.string.please_enter_a_amount),
                String.valueOf(((TextInputLayout) Screen.view(detail, R.id.amount_text_input_layout)).getError()));
    }
}

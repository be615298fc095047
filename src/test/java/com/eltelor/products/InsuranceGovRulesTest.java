/*
 * Checks the failure rules of the insurance, school, government revenue and traffic fine lookups,
 * and the shortcut the traffic banner takes into the fine form. The form tests open screens
 * through OperatorGrid and expect a toast with no new activity. The voucher and fine tests call
 * MiscRepo and ProductsRepo directly, with JSON bodies built by body(), and read the answers
 * through Wait. The fine test depends on its order: the first lookup must succeed, then a payment
 * settles the same chit, and then the same lookup is refused.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.landing.fragments.ExploreFragment;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lookups' rules: unknown policy/voucher/student, voucher amount, a fine paid once; the traffic banner's shortcut. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceGovRulesTest {

    /**
     * The application context, shared by login and by every direct repository call.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        // Runs before each test, so both the screens and the direct repository calls act as a
        // logged-in customer.
        Backend.login(ctx);
    }

    /**
     * Turns alternating key and value arguments into a JSON object of string properties, so "1500"
     * is stored as a JSON string, not as a number.
     */
    private static JsonObject body(String... kv) {
        JsonObject o = new JsonObject();
        // The condition i + 1 < kv.length drops a trailing key that has no value. For example,
        // body("a", "1", "b") gives {"a":"1"}.
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static void toast(FormActivity form, String text) {
        // The toast can come after the lookup answers, so this waits for it. The null check comes
        // first because there is no toast until one is shown.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
        // No started activity means the failed lookup kept the user on the form.
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void unknownPolicyAndStudentAreNotFound() {
        FormActivity form = OperatorGrid.form("Insurance", "Prabhu Insurance");
        InsuranceGovJobsTest.type(form, R.id.editTextInput, "DOC-0000");
        InsuranceGovJobsTest.type(form, R.id.editTextInput2, "PI-MC-2201");
        Screen.click(form, R.id.btn_see_details);
        toast(form, "Policy not found");

        // The form variable is reused for the school lookup, which is reached through the School
        // category grid.
        form = OperatorGrid.form("School", "Valley Public School");
        InsuranceGovJobsTest.type(form, R.id.et_admission_no, "A-2041");
        InsuranceGovJobsTest.type(form, R.id.et_student_name, "Aarav Shrestha");
        Screen.click(form, R.id.btn_next);
        toast(form, "No student found");
    }

    @Test
    public void voucherNeedsItsNumberAndAmount() {
        // The voucher code itself is unknown here, so the error is about the number.
        assertEquals("No voucher found for this EBP number",
                Wait.on(MiscRepo.GetGoNRevenueDetail(ctx, body("voucherCode", "EBP-0", "voucherAmount", "1500"))).error.getMessage());
        // The code here is accepted but 150 is sent as the amount, so the error is about the
        // amount instead.
        assertEquals("The voucher amount does not match",
                Wait.on(MiscRepo.GetGoNRevenueDetail(ctx, body("voucherCode", "EBP-2082-0001", "voucherAmount", "150"))).error.getMessage());
    }

    @Test
    public void aTrafficFineIsPaidOnce() {
        // The same lookup body is used for both lookups, so the only difference between them is
        // the payment in between.
        JsonObject lookup = body("operatorId", "121", "chitNumber", "4401190", "fiscalYear", "2081/82");
        // A null error means the fine is found and not yet paid.
        assertNull(Wait.on(MiscRepo.GetTrafficFineDetail(ctx, lookup)).error);
        // Operator code 121 matches the lookup's operatorId, and the subscriber is the chit
        // number, so this payment settles the fine just looked up.
        Wait.value(ProductsRepo.BillPayment(ctx, body("operatorCode", "121", "amount", "500", "subscriber", "4401190",
                "mpinNumber", Backend.MPIN)));
        // Only part of the message is matched, with contains.
        assertTrue(Wait.on(MiscRepo.GetTrafficFineDetail(ctx, lookup)).error.getMessage().contains("already been paid"));
    }

    @Test
    public void trafficBannerOpensTheFineForm() {
        // As the "trafficpayment" banner: the flag, then the government payment grid.
        ExploreFragment.shouldOpenTrafficForm = true;
        // No operator is tapped. With the flag set, the grid goes straight on to a FormActivity,
        // which the test recognises by its chit number field.
        ProductServicesActivity grid = BillPay.open(ProductServicesActivity.class, new Intent(ctx, ProductServicesActivity.class)
                .putExtra(ProductServicesActivity.INTENT_CATEGORY, "Government Payment"));
        FormActivity form = BillPay.next(grid, FormActivity.class);
        Screen.view(form, R.id.chit_no_input_edittext);
    }
}

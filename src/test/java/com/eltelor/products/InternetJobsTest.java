/*
 * Pays internet bills as customer 1001 through the internet tile's operator grid. Each payment is
 * checked by the result intent and by the stub server's balance. Vianet, Subisu and WebSurfer
 * first go through lookUp, which types the customer id and taps check account, and then on to
 * DetailActivity, where a plan is chosen. ADSL, Everest Net and Pathivara are paid straight from
 * the FormActivity. pay() holds the common last steps. One test also recreates the form to check
 * that a typed id is kept.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Internet bills: tile internet -> ProductServicesActivity(Internet) -> provider -> form (-> DetailActivity) -> pay. */
@RunWith(RobolectricTestRunner.class)
public class InternetJobsTest {

    @Before
    public void login() {
        // Runs before each test, so every flow starts as a logged-in customer.
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /** InternetFromUserFragment: the customer id, then "check account". */
    private FormActivity lookUp(String provider, String customerId) {
        // The int overload starts from the home screen and taps the tile, then the provider's row.
        FormActivity form = OperatorGrid.form(R.string.internet_option, provider);
        ((EditText) Screen.view(form, R.id.identificationUser)).setText(customerId);
        // Returns without waiting for the answer. Callers wait through BillPay.next or through a
        // toast.
        Screen.click(form, R.id.checkInternetAccount);
        return form;
    }

    /**
     * The amount is the total charge expected since before was read. A test that pays twice
     * therefore passes the sum of both payments.
     */
    private void pay(Activity page, int button, double before, double amount) {
        Screen.click(page, button);
        BillPay.confirm();
        // The default of false makes a missing extra fail the check.
        assertTrue(BillPay.result(page).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The 0.001 delta absorbs double rounding in the balance.
        assertEquals(before - amount, State.customer("1001").balance, 0.001);
    }

    @Test
    public void paysAnInternetBillAfterLookup() {
        // The balance is read before the lookup, so any charge made during the flow is counted.
        double before = State.customer("1001").balance;
        DetailActivity detail = BillPay.next(lookUp("Vianet", "vianet-7001"), DetailActivity.class);
        BillPay.choose(detail, R.id.selectPlans, "Fiber 100 Mbps - 3 months");
        // 4200 is the charge expected for the chosen Fiber plan.
        pay(detail, R.id.payInternet, before, 4200);
    }

    @Test
    public void anUnknownCustomerIdIsNotFound() {
        FormActivity form = lookUp("Vianet", "nobody");
        // Waits for any toast, then checks its text on the next line.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Customer not found"));
        // No started activity means the unknown id kept the user on the form.
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void paysAProviderDirectly() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.internet_option, "ADSL");
        ((EditText) Screen.view(form, R.id.identificationUser)).setText("014123456");
        ((EditText) Screen.view(form, R.id.amount)).setText("800");
        // The first payment, of 800.
        pay(form, R.id.paynow, before, 800);

        // Everest Net's form also asks a mobile number (its subscriber) and an address.
        form = OperatorGrid.form(R.string.internet_option, "Everest Net");
        ((EditText) Screen.view(form, R.id.identificationUser)).setText("everest-5501");
        ((EditText) Screen.view(form, R.id.phone)).setText("9841234567");
        ((EditText) Screen.view(form, R.id.address)).setText("Baneshwor");
        ((EditText) Screen.view(form, R.id.amount)).setText("1000");
        // before is not read again after the ADSL payment, so the expected total is 800 + 1000 =
        // 1800.
        pay(form, R.id.paynow, before, 1800);
    }

    @Test
    public void paysAPathivaraPackageForMonths() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.internet_option, "Pathivara Network");
        ((EditText) Screen.view(form, R.id.identificationUser)).setText("Ram Gurung");
        ((EditText) Screen.view(form, R.id.phone)).setText("9841234567");
        ((EditText) Screen.view(form, R.id.address)).setText("Baneshwor");
        // The amount is the package's price times the months.
        BillPay.choose(form, R.id.selectPackages, "Pathivara 20 Mbps");
        BillPay.choose(form, R.id.selectMonth, "3 months");
        // By the rule stated above, 2100 over 3 months means a package price of 700.
        pay(form, R.id.paynow, before, 2100);
    }

    @Test
    public void renewsASubisuPlan() {
        double before = State.customer("1001").balance;
        DetailActivity detail = BillPay.next(lookUp("Subisu", "subisu-7201"), DetailActivity.class);
        // The payment type is chosen before the package list is used.
        BillPay.choose(detail, R.id.dropdown_payment_type, "Internet Payment");
        BillPay.choose(detail, R.id.dropdown_packages, "Subisu 100 Mbps - 1 month");
        pay(detail, R.id.btn_pay, before, 1500);
    }

    @Test
    public void renewsAWebSurferPlan() {
        double before = State.customer("1001").balance;
        DetailActivity detail = BillPay.next(lookUp("WebSurfer", "wsurf-7301"), DetailActivity.class);
        // The connection is chosen by its STB-7301 entry before the renewal plan.
        BillPay.choose(detail, R.id.ddv_connection_type, "STB-7301");
        BillPay.choose(detail, R.id.ddv_renewal_plan, "Surf TV basic - 1 month");
        pay(detail, R.id.btn_pay, before, 400);
    }

    @Test
    public void aTypedCustomerIdSurvivesARotation() {
        // The grid is opened from the home tile, as a user would open it.
        ProductServicesActivity grid = OperatorGrid.grid(R.string.internet_option);
        BillPay.click(BillPay.row(grid.findViewById(R.id.services), "Vianet"));
        // The form is built with a controller from the intent the grid started, not with
        // BillPay.next. This way the test keeps the controller and can recreate the activity.
        ActivityController<FormActivity> form = Robolectric.buildActivity(FormActivity.class, Screen.started(grid, FormActivity.class)).setup();
        ((EditText) Screen.view(form.get(), R.id.identificationUser)).setText("vianet-7001");
        // recreate replaces the activity with a new instance built from its saved state. From here
        // on, form.get() returns that new instance.
        form.recreate();
        // Runs the work posted on the main looper during recreation before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("vianet-7001", ((EditText) Screen.view(form.get(), R.id.identificationUser)).getText().toString());
        // The lookup still works from the recreated form and leads on to DetailActivity.
        Screen.click(form.get(), R.id.checkInternetAccount);
        BillPay.next(form.get(), DetailActivity.class);
    }
}

/*
 * Pays insurance premiums, government fines, taxes, vouchers, contributions and school fees
 * through the app's screens under Robolectric. Each test reaches an operator's FormActivity
 * through OperatorGrid or a home tile, fills fields by view id, requests the details, and pays on
 * the DetailActivity that opens next. The shared pay helper presses the pay button, confirms the
 * payment, and checks both the result screen's success flag and customer 1001's debit in the
 * server State. When one test pays twice, the second payment's base is the balance left after the
 * first. Other tests cover a saved favourite, a rejected amount, and a form destroyed while its
 * requests are still pending.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.google.gson.JsonObject;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Insurance premium, traffic fine, EBP voucher, CIT/SSF/DOC/DOFE and school fee: home tile (the hidden CIT
 * tile as it opens its grid) -> ProductServicesActivity -> operator tile -> FormActivity -> lookup ->
 * DetailActivity -> pay.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceGovJobsTest {

    @Before
    public void login() {
        // Runs before every test, so each test starts with a session for customer 1001.
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /**
     * The view found by id must be an EditText, or the cast fails.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((EditText) Screen.view(a, id)).setText(text);
    }

    /** Pays on the detail screen and checks the result screen and the debit. */
    static Intent pay(DetailActivity detail, int button, double before, double amount) {
        // before is the balance ahead of this payment, and amount is the whole debit including any
        // charge. The check allows 0.001 for floating-point error. The result Intent is returned
        // for further checks.
        Screen.click(detail, button);
        BillPay.confirm();
        Intent result = BillPay.result(detail);
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - amount, State.customer("1001").balance, 0.001);
        return result;
    }

    @Test
    public void paysAnInsurancePremium() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.insurance_option, "Prabhu Insurance");
        type(form, R.id.editTextInput, "DOC-8812");
        type(form, R.id.editTextInput2, "PI-MC-2201");
        Screen.click(form, R.id.btn_see_details);
        // Pays the premium of 8750 with the insurance pay button.
        Intent result = pay(BillPay.next(form, DetailActivity.class), R.id.btn_ins_pay, before, 8750);
        // The result screen shows the message and transaction id as plain text, without JSON quotes.
        assertEquals("Premium of NPR 8750.00 paid for policy PI-MC-2201", result.getStringExtra("INTENT_MESSAGE"));
        assertFalse(result.getStringExtra("INTENT_TRANSACTION_ID").contains("\""));

        // Siddhartha's premium is paid for the acceptance number typed on the form.
        form = OperatorGrid.form(R.string.insurance_option, "Siddhartha Insurance");
        type(form, R.id.editTextInput2, "SI-PF-7710");
        Screen.click(form, R.id.btn_see_details);
        // The base here is before minus the 8750 already paid.
        pay(BillPay.next(form, DetailActivity.class), R.id.btn_ins_pay, before - 8750, 3100);
    }

    /** A policy of an insurer that offers no date format choice is saved: its date of birth is marked as the AD date the picker shows. */
    @Test
    public void aSavedPolicyKeepsItsDateOfBirthAsAnAdDate() {
        FormActivity form = OperatorGrid.form(R.string.insurance_option, "Jeevan Life Insurance");
        type(form, R.id.editTextInput2, "LI-5001");
        ((DatePickerView) Screen.view(form, R.id.insurance_date_picker)).setText("1985-04-12");
        Screen.click(form, R.id.save);
        ((EditText) Screen.dialogView(R.id.save_name)).setText("My life policy");
        Screen.click(Screen.dialogView(R.id.save));
        // Saving runs asynchronously, so the test waits until the server has a favourite with this
        // label before reading it.
        Wait.until(() -> State.list("favourites", "1001").stream().anyMatch(o -> o.get("label").getAsString().equals("My life policy")));
        JsonObject saved = State.list("favourites", "1001").stream().filter(o -> o.get("label").getAsString().equals("My life policy")).findFirst().get();
        JsonObject format = saved.getAsJsonArray("fields").get(0).getAsJsonObject();
        assertEquals("isNepDob", format.get("fieldId").getAsString());
        assertEquals("false", format.get("fieldValue").getAsString());
    }

    @Test
    public void paysATrafficFine() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.gov_payment, "Traffic Fine Payment");
        Screen.pick(Screen.view(form, R.id.selectProvision), "3");
        Screen.pick(Screen.view(form, R.id.selectDistrict), "27");
        type(form, R.id.chit_no_input_edittext, "4567");
        Screen.pick(Screen.view(form, R.id.fiscal_year_drop_down), "2082/83");
        Screen.click(form, R.id.btn_get_details);
        // Pays the fine of 1000 with the fine pay button.
        pay(BillPay.next(form, DetailActivity.class), R.id.pay_fine, before, 1000);
    }

    @Test
    public void paysALocalBodyTax() {
        double before = State.customer("1001").balance;
        // This grid and tile are found by their title text, not by a string resource.
        FormActivity form = OperatorGrid.form("Government Payment", "Local Body Tax");
        // In this mode the fiscal-year dropdown holds the tax offices.
        Screen.pick(Screen.view(form, R.id.fiscal_year_drop_down), "KMC");
        type(form, R.id.tax_payer_code, "TP-1001");
        Screen.click(form, R.id.btn_get_details);
        pay(BillPay.next(form, DetailActivity.class), R.id.pay_fine, before, 2500);
    }

    @Test
    public void paysAGovernmentVoucher() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.gov_payment, "Government Payment");
        type(form, R.id.ebp_input_edittext, "EBP-2082-0001");
        type(form, R.id.voucher_amount_edittext, "1500");
        Screen.click(form, R.id.btn_get_details);
        pay(BillPay.next(form, DetailActivity.class), R.id.pay_gov, before, 1500);
    }

    @Test
    public void aVoucherAmountThatIsNotANumberIsAskedForAgain() {
        FormActivity form = OperatorGrid.form(R.string.gov_payment, "Government Payment");
        type(form, R.id.ebp_input_edittext, "EBP-2082-0001");
        type(form, R.id.voucher_amount_edittext, ".");
        Screen.click(form, R.id.btn_get_details);
        // A lone dot is not a number, so the amount's layout must show this error and the form
        // must stay open.
        assertEquals("Enter voucher amount", String.valueOf(((TextInputLayout) Screen.view(form, R.id.voucher_amount_layout)).getError()));
    }

    @Test
    public void paysACitContribution() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form("CIT Payment", "CIT Payment");
        Screen.pick(Screen.view(form, R.id.drop_down_biller), "CIT-RF");
        type(form, R.id.identificationCitNumber, "CIT-778812");
        type(form, R.id.identificationCustomerName, "Sita Sharma");
        type(form, R.id.mobileNumber, "9841000001");
        type(form, R.id.organization_name, "Everest Traders");
        type(form, R.id.amounts, "2000");
        // The 2000 typed plus the 0.5 % charge of 10 gives the 2010 debited below.
        Screen.click(form, R.id.submit_cit_payment);
        // 0.5 % service charge
        pay(BillPay.next(form, DetailActivity.class), R.id.payInternet, before, 2010);
    }

    @Test
    public void paysAnSsfContribution() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.gov_payment, "SSF Payment");
        type(form, R.id.identificationCitNumber, "SUB-55012");
        type(form, R.id.identificationCustomerName, "EMP-7781");
        Screen.click(form, R.id.submit_cit_payment);
        // No amount is typed, so the 4510 debit comes from the details lookup.
        pay(BillPay.next(form, DetailActivity.class), R.id.payInternet, before, 4510);
    }

    @Test
    public void paysDocTax() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.gov_payment, "DOC Payment");
        Screen.pick(Screen.view(form, R.id.drop_down_biller), "DOC-KTM");
        type(form, R.id.identificationCitNumber, "112233");
        Screen.pick(Screen.view(form, R.id.drop_down_registration_serial), "PVT");
        Screen.pick(Screen.view(form, R.id.drop_down_registration_year), "2082/83");
        Screen.click(form, R.id.submit_cit_payment);
        // As with SSF, the 3020 debit comes from the lookup, not from a typed amount.
        pay(BillPay.next(form, DetailActivity.class), R.id.payInternet, before, 3020);
    }

    @Test
    public void paysDofeWelfareAndInsurance() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.gov_payment, "DOFE Welfare Fund");
        type(form, R.id.identificationCitNumber, "PA7654321");
        Screen.click(form, R.id.submit_cit_payment);
        pay(BillPay.next(form, DetailActivity.class), R.id.payInternet, before, 1525);

        // The home DOFE tile opens the DOFE insurance form directly.
        form = BillPay.tile(BillPay.home(), R.string.dofe_payment, FormActivity.class);
        Screen.pick(Screen.view(form, R.id.drop_down_biller), "DOFE-HI");
        type(form, R.id.identificationCitNumber, "PA1234567");
        Screen.click(form, R.id.submit_cit_payment);
        // The base here is before minus the 1525 already paid for the welfare fund.
        pay(BillPay.next(form, DetailActivity.class), R.id.payInternet, before - 1525, 2800);
    }

    @Test
    public void paysAnEpfDepositAndAnInsuranceBoardBill() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form("Government Payment", "EPF Payment");
        type(form, R.id.identificationCitNumber, "123456789012345");
        type(form, R.id.identificationCustomerName, "Krishna Bhandari");
        Screen.pick(Screen.view(form, R.id.drop_down_loanType), "1");
        type(form, R.id.mobileNumber, "9841000011");
        Screen.click(form, R.id.submit_cit_payment);
        DetailActivity detail = BillPay.next(form, DetailActivity.class);
        // For this biller the amount is typed on the detail screen: 5000, which becomes 5010 with
        // the charge.
        type(detail, R.id.manual_edit_text, "5000");
        // NPR 10 service charge
        pay(detail, R.id.payInternet, before, 5010);

        form = OperatorGrid.form("Government Payment", "Beema Samiti Renewal");
        Screen.pick(Screen.view(form, R.id.drop_down_biller), "BS-01");
        type(form, R.id.identificationCitNumber, "SRV-3301");
        Screen.pick(Screen.view(form, R.id.drop_down_registration_year), "REN");
        ((DatePickerView) Screen.view(form, R.id.datePicker)).setText("2025-01-15");
        Screen.click(form, R.id.submit_cit_payment);
        // The base here is before minus the 5010 EPF debit.
        pay(BillPay.next(form, DetailActivity.class), R.id.payInternet, before - 5010, 2015);
    }

    /** The user leaves the insurance board form while its lists still load, and they then fail: the app goes on. */
    @Test
    public void leavingTheInsuranceBoardFormWhileItsListsFail() {
        ProductServicesActivity grid = OperatorGrid.grid("Government Payment");
        // The row is tapped on the grid, and the started Intent is then built by hand, so the form
        // can be created while the test scheduler is in place.
        BillPay.click(BillPay.row(grid.findViewById(R.id.services), "Beema Samiti (Insurance Board)"));
        // a slow network: the biller, insurer and agent type lists wait until the test lets them go
        TestScheduler network = new TestScheduler();
        // Every io() scheduler request made while the form is being created returns the test
        // scheduler, so its list requests wait until that scheduler is advanced.
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        ActivityController<FormActivity> c;
        try {
            c = Robolectric.buildActivity(FormActivity.class, Screen.started(grid, FormActivity.class)).setup();
        } finally {
            // The handler is reset in finally, so later code gets the normal io scheduler even if
            // setup throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Pause, stop and destroy all run while the list requests are still queued.
        c.pause().stop().destroy();
        // the session ends meanwhile, so the server refuses the lists
        Backend.logout(ApplicationProvider.getApplicationContext());
        List<Throwable> crashes = Wait.crashesWhenAnswered(network);
        // The collected throwables are used as the failure message, so a failing run shows what
        // was thrown.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void paysSchoolFees() {
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.school, "Sunrise Secondary School");
        type(form, R.id.et_admission_no, "A-2041");
        type(form, R.id.et_student_name, "Aarav Shrestha");
        Screen.click(form, R.id.btn_next);
        // Pays the fee of 6500 with the school pay button.
        pay(BillPay.next(form, DetailActivity.class), R.id.btn_pay_school, before, 6500);
    }
}

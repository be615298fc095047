/*
 * Exercises money leaving the wallet: bank transfer, cooperative deposit and agent withdraw, plus
 * a bank QR prefill, a detail screen with no charge and restoring withdraw details after process
 * death. Each test logs in first, drives the fragment Screen.page returns, answers search screens
 * with pick and pays through SendMoneyTest.confirmPayment, then checks customer 1001's balance in
 * State. The cooperative flows share coop, fillDetail and sendFromDetail: the form's
 * service-charge button leads to CoopDetailFragment, which is filled and submitted. The
 * low-balance case writes State directly and restores it in finally so later tests see the balance
 * the first withdraw left.
 */
package com.eltelor.prabhupay.bankdeposit;

import static com.eltelor.testing.Screen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.coop_withdraw.CoopActivity;
import com.eltelor.prabhupay.coop_withdraw.CoopDetailFragment;
import com.eltelor.prabhupay.coop_withdraw.CoopFormFragment;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.sendmoney.SendMoneyTest;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Money out of the wallet: bank transfer, co-op deposit and agent withdraw, opened as ExploreFragment opens them. */
@RunWith(RobolectricTestRunner.class)
public class TransferOutTest {

    /**
     * Application context used for login and to build each activity Intent.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Runs before each test; waits for profile and balance so the forms open with them loaded.
     */
    @Before
    public void login() {
        Backend.login(ctx);
        Wait.on(UserRepo.getProfile(ctx));
        Wait.on(UserRepo.getBalance(ctx));
    }

    /**
     * Server-side balance of customer 1001, the signed-in customer, read from State rather than
     * from any screen.
     */
    private static double balance() {
        return State.customer("1001").balance;
    }

    /** Answers the search screen the fragment opened, as SearchActivity does, with the entry at index. */
    private static void pick(FragmentActivity a, Fragment f, int requestCode, int index) {
        Intent search = SendMoneyTest.next(a);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        String choice = search.getStringArrayExtra("search_location")[index];
        // The request code tells the fragment which field the answer fills: 100 for the location
        // or bank picker, 101 for the cooperative branch list.
        f.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, choice));
    }

    /**
     * Goes through setText, as typing would, so any text watchers on the field run.
     */
    private static void type(Fragment f, int id, String text) {
        ((TextView) f.requireView().findViewById(id)).setText(text);
    }

    @Test
    public void transferToABankAccountAfterTheBankChecksIt() {
        Intent i = new Intent(ctx, BankDepositActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        BankDepositActivity a = Robolectric.buildActivity(BankDepositActivity.class, i).setup().get();
        Fragment form = page(a);
        form.requireView().findViewById(R.id.bank_name_nchl).performClick();
        // Bank picker answered with request code 100 and the first offered entry.
        pick(a, form, 100, 0);
        type(form, R.id.accountNumber, "01001000002");
        type(form, R.id.accountHolder, "Someone Else");
        type(form, R.id.amountDetail, "20");
        // Typing then clearing the amount leaves the required-field error on amountLayout, checked
        // next.
        type(form, R.id.amountDetail, "");
        assertEquals(ctx.getString(R.string.this_field_is_required), ((TextInputLayout) form.requireView().findViewById(R.id.amountLayout)).getError().toString());
        type(form, R.id.amountDetail, "2000");
        type(form, R.id.remarksDetail, "rent");
        ((AnimButton) form.requireView().findViewById(R.id.submitBankTransfer)).doClick();
        // The holder name does not match the account, so the bank check refuses it and a message
        // containing "does not match" appears while the form stays.
        Wait.until(() -> SendMoneyTest.message().contains("does not match"));

        // With a matching holder name the check passes and BankDepositDetailFragment replaces the
        // form.
        type(form, R.id.accountHolder, "Hari Thapa");
        ((AnimButton) form.requireView().findViewById(R.id.submitBankTransfer)).doClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BankDepositDetailFragment);
        Fragment detail = page(a);
        assertEquals("10.00", ((TextView) detail.requireView().findViewById(R.id.serviceChargeDetail)).getText().toString());
        double before = balance();
        ((AnimButton) detail.requireView().findViewById(R.id.sendBankTransfer)).doClick();
        SendMoneyTest.confirmPayment();
        Intent result = SendMoneyTest.next(a);
        assertEquals(TransactionFinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // 2000 plus the 10.00 charge shown: the balance falls by 2010.
        assertEquals(before - 2010, balance(), 0.001);
    }

    /** A scanned bank QR (trxnType BWT): QRScanFragment hands its "additional" object on. */
    @Test
    public void bankQrFillsTheTransferForm() {
        // Checks the QR id through MiscRepo.CheckQrCode, as a scan does, then hands its
        // "additional" object to the activity as a JSON string extra.
        com.google.gson.JsonObject qr = new com.google.gson.JsonObject();
        qr.addProperty("qrCodeId", "PPQR-BWT-HIMAL");
        com.google.gson.JsonObject data = Wait.value(com.eltelor.prabhupay.core.repo.MiscRepo.CheckQrCode(ctx, qr)).getAsJsonObject("data");
        assertEquals("BWT", data.get("trxnType").getAsString());
        Intent i = new Intent(ctx, BankDepositActivity.class).putExtra("additional", data.getAsJsonObject("additional").toString());
        BankDepositActivity a = Robolectric.buildActivity(BankDepositActivity.class, i).setup().get();
        Fragment form = page(a);
        // The bank name fills in after the activity opens, so the test waits for it; account
        // number and holder are checked once it is set.
        Wait.until(() -> "Himal Bank".equals(((TextView) form.requireView().findViewById(R.id.bank_name_nchl)).getText().toString()));
        assertEquals("01001000002", ((TextView) form.requireView().findViewById(R.id.accountNumber)).getText().toString());
        assertEquals("Hari Thapa", ((TextView) form.requireView().findViewById(R.id.accountHolder)).getText().toString());
    }

    /**
     * FLAG selects the flow: "COOP" for deposit, "WT" for withdraw through an agent.
     */
    private CoopActivity coop(String flag) {
        Intent i = new Intent(ctx, CoopActivity.class).putExtra("FLAG", flag);
        return Robolectric.buildActivity(CoopActivity.class, i).setup().get();
    }

    /**
     * Fills and submits the detail screen, confirms the payment and returns the Intent of the
     * screen that follows.
     */
    private Intent sendFromDetail(CoopActivity a, String receiverAccount) {
        fillDetail(a, receiverAccount);
        SendMoneyTest.confirmPayment();
        return SendMoneyTest.next(a);
    }

    /**
     * Waits for CoopDetailFragment, fills every receiver field and submits; the button with id
     * cancelSendMoney is the one that leads to payment confirmation in sendFromDetail.
     */
    private void fillDetail(CoopActivity a, String receiverAccount) {
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CoopDetailFragment);
        Fragment detail = page(a);
        type(detail, R.id.receiver_names, "Gita Sharma");
        type(detail, R.id.receiver_account, receiverAccount);
        type(detail, R.id.receiver_city, "Kathmandu");
        type(detail, R.id.receiver_address, "New Road");
        type(detail, R.id.receiver_remarks, "savings");
        ((ContactFetchInput) detail.requireView().findViewById(R.id.receiver_mobile)).setText("9841000002", "");
        ((AnimButton) detail.requireView().findViewById(R.id.cancelSendMoney)).doClick();
    }

    @Test
    public void depositToACooperative() {
        CoopActivity a = coop("COOP");
        Fragment form = page(a);
        form.requireView().findViewById(R.id.locationCoop).performClick();
        pick(a, form, 100, 0);
        form.requireView().findViewById(R.id.branchCoop).performClick();
        // The branch list is asked for after a location is chosen; request 101, entry at index 1.
        pick(a, form, 101, 1);
        type(form, R.id.amountCoop, "5000");
        double before = balance();
        ((AnimButton) form.requireView().findViewById(R.id.getServiceCharge)).doClick();
        Intent result = sendFromDetail(a, "ACC-778");
        // The success message names the receiver account typed on the detail screen.
        assertTrue(result.getStringExtra("INTENT_MESSAGE"), result.getStringExtra("INTENT_MESSAGE").contains("ACC-778"));
        // 5000 plus a 20 charge: the balance falls by 5020.
        assertEquals(before - 5020, balance(), 0.001);
    }

    /** The service charge answer names no charge: the detail screen opens with nothing added to the amount. */
    @Test
    public void aServiceChargeAnswerWithoutACharge() {
        // Replaces the form with a detail fragment built from a successful answer whose data
        // object is empty.
        CoopActivity a = coop("WT");
        page(a);
        com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
        answer.addProperty("success", true);
        answer.add("data", new com.google.gson.JsonObject());
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                CoopDetailFragment.newInstance("WT", answer, "Kathmandu", "", "1500", "AG-1", "")).commitNow();
        // No charge is added, so the total is the 1500 amount, shown as a double, "1500.0".
        assertEquals("1500.0", ((TextView) page(a).requireView().findViewById(R.id.totalDetail)).getText().toString());
    }

    /** The withdraw details, restored by the system after the app's process was killed in the background: the withdraw form opens again. */
    @Test
    public void withdrawDetailsAfterTheProcessWasKilled() throws Exception {
        ActivityController<CoopActivity> c = Robolectric.buildActivity(CoopActivity.class, new Intent(ctx, CoopActivity.class).putExtra("FLAG", "WT")).setup();
        CoopActivity a = c.get();
        Fragment form = page(a);
        form.requireView().findViewById(R.id.locationCoop).performClick();
        pick(a, form, 100, 1);
        type(form, R.id.amountCoop, "1500");
        ((AnimButton) form.requireView().findViewById(R.id.getServiceCharge)).doClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CoopDetailFragment);
        Bundle saved = new Bundle();
        // Saves state and tears the activity down, as the system does before killing a background
        // process.
        c.pause().saveInstanceState(saved).stop().destroy();
        // A new process starts with the fragment's static fields unset.
        for (String name : new String[]{"checkFlag", "obj", "amount"}) {
            Field f = CoopDetailFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Rebuilt from the same Intent and saved bundle; the form must show rather than a detail
        // screen without its data.
        CoopActivity restored = Robolectric.buildActivity(CoopActivity.class, a.getIntent()).setup(saved).get();
        assertTrue(page(restored) instanceof CoopFormFragment);
    }

    @Test
    public void withdrawCashThroughAnAgentAndTooLittleBalance() {
        CoopActivity a = coop("WT");
        Fragment form = page(a);
        form.requireView().findViewById(R.id.locationCoop).performClick();
        pick(a, form, 100, 1);
        type(form, R.id.amountCoop, "1500");
        double before = balance();
        ((AnimButton) form.requireView().findViewById(R.id.getServiceCharge)).doClick();
        Intent result = sendFromDetail(a, "");
        // An agent withdraw returns a code starting "WD"; 1500 plus a 30 charge takes 1530 from
        // the balance.
        assertTrue(result.getStringExtra("INTENT_MESSAGE"), result.getStringExtra("INTENT_MESSAGE").startsWith("Withdraw code WD"));
        assertEquals(before - 1530, balance(), 0.001);

        // 100 is below the 1500 asked for, so the next withdraw cannot be paid.
        State.customer("1001").balance = 100;
        try {
            CoopActivity again = coop("WT");
            Fragment f = page(again);
            f.requireView().findViewById(R.id.locationCoop).performClick();
            pick(again, f, 100, 0);
            type(f, R.id.amountCoop, "1500");
            ((AnimButton) f.requireView().findViewById(R.id.getServiceCharge)).doClick();
            fillDetail(again, "");
            // The payment wall finds the balance too low and shows the result screen.
            Intent failed = SendMoneyTest.next(again);
            assertEquals(TransactionFinalActivity.class.getName(), failed.getComponent().getClassName());
            // The result screen reports failure with error_type INSUFFICIENT_BALANCE, and the
            // balance stays at 100.
            assertEquals(false, failed.getBooleanExtra("INTENT_IS_SUCCESS", true));
            assertEquals(com.eltelor.utils.Transaction.INSUFFICIENT_BALANCE, failed.getStringExtra("error_type"));
            assertEquals(100, balance(), 0.001);
        } finally {
            // Restores the balance left by the first withdraw even when an assert above fails,
            // since State persists beyond this test.
            State.customer("1001").balance = before - 1530;
        }
    }

}

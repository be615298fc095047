/*
 * Drives the credit-card bill and digital-credit screens under Robolectric and checks each payment
 * against customer 1001's balance held in State. A @Before login opens a session and waits for
 * profile and balance before any screen opens. The card test picks an issuer through a search
 * screen, fills the form and pays from the charge sheet. The credit test passes the help screen
 * once, chooses a lender from a dialog and applies on page 4, then opens fresh activities for
 * history (page 2) and repay (page 3). Payments end through SendMoneyTest.confirmPayment and
 * SendMoneyTest.next, whose returned Intent names the screen reached.
 */
package com.eltelor.prabhupay.apply_loan;

import static com.eltelor.testing.Screen.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.creditcard.CreditCardPaymentActivity;
import com.eltelor.prabhupay.sendmoney.SendMoneyTest;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.PhoneInputView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Credit-card bill and digital credit, opened as the dashboard tiles credit_card and digital_credit open them. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    /**
     * Application context shared by login, the activity Intents and the shared-preferences reset
     * in openDigitalCredit.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Runs before each test so every test starts signed in; waiting on both profile and balance
     * means screens that read them open with loaded values.
     */
    @Before
    public void login() {
        Backend.login(ctx);
        Wait.on(UserRepo.getProfile(ctx));
        Wait.on(UserRepo.getBalance(ctx));
    }

    /**
     * Reads the server-side balance of customer 1001, the id SessionTest shows Backend.login signs
     * in as, rather than anything the app displays.
     */
    private static double balance() {
        return State.customer("1001").balance;
    }

    /**
     * Pays a 4000 card bill; the sheet shows a 10.00 charge, so the wallet falls by 4000 + 10 =
     * 4010.
     */
    @Test
    public void payACreditCardBill() {
        CreditCardPaymentActivity a = Robolectric.buildActivity(CreditCardPaymentActivity.class,
                new Intent(ctx, CreditCardPaymentActivity.class)).setup().get();
        Fragment f = page(a);
        View v = f.requireView();
        // Keeps clicking the issuer field until it starts an activity, so clicks that have no
        // effect yet are retried; peek leaves the Intent queued for getNextStartedActivity below.
        Wait.until(() -> {
            v.findViewById(R.id.card_issuer).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent search = shadowOf(a).getNextStartedActivity();
        // Answers as the search screen would: request code 100 and the entry at index 1 of the
        // offered "search_location" array, returned under EXTRA_RETURN_RESULT.
        f.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, search.getStringArrayExtra("search_location")[1]));
        ((TextView) v.findViewById(R.id.card_number)).setText("5500 0000 0000 0004");
        ((FormInputView) v.findViewById(R.id.card_name)).setText("Sita Sharma");
        ((FormInputView) v.findViewById(R.id.amount)).setText("4000");
        ((AnimButton) v.findViewById(R.id.proceed)).doClick();
        // Waits for the dialog that holds card_sc, since some other dialog may be the latest until
        // the charge sheet opens.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.card_sc) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("10.00", ((TextView) sheet.findViewById(R.id.card_sc)).getText().toString());
        // Taken just before paying so the later difference covers only this payment.
        double before = balance();
        ((AnimButton) sheet.findViewById(R.id.pay)).doClick();
        SendMoneyTest.confirmPayment();
        Intent result = SendMoneyTest.next(a);
        assertEquals(TransactionFinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The tolerance of 0.001 absorbs double rounding in the balance.
        assertEquals(before - 4010, balance(), 0.001);
    }

    /**
     * Clears APPLYLOAN-WELCOME so the help screen behaves as on first use, proceeds from it, then
     * checks that a second open forwards straight to DigitalCreditActivity; returns the credit
     * activity built from the first forwarding Intent.
     */
    private DigitalCreditActivity openDigitalCredit() {
        ctx.getSharedPreferences("APPLYLOAN-WELCOME", 0).edit().clear().commit();
        ApplyLoanHelpActivity help = Robolectric.buildActivity(ApplyLoanHelpActivity.class,
                new Intent(ctx, ApplyLoanHelpActivity.class)).setup().get();
        help.findViewById(R.id.proceed).performClick();
        Intent next = SendMoneyTest.next(help);
        assertEquals(DigitalCreditActivity.class.getName(), next.getComponent().getClassName());
        // Read once: the next visit goes straight on.
        ApplyLoanHelpActivity again = Robolectric.buildActivity(ApplyLoanHelpActivity.class,
                new Intent(ctx, ApplyLoanHelpActivity.class)).setup().get();
        assertEquals(DigitalCreditActivity.class.getName(), SendMoneyTest.next(again).getComponent().getClassName());
        // Built from the help screen's own Intent so its extras reach the credit activity.
        return Robolectric.buildActivity(DigitalCreditActivity.class, next).setup().get();
    }

    @Test
    public void applyForADigitalCreditThenSeeItAndRepayIt() {
        DigitalCreditActivity a = openDigitalCredit();
        View home = page(a).requireView();
        ((CheckBox) home.findViewById(R.id.check_box)).setChecked(true);
        // With the terms box ticked, apply opens a dialog whose RecyclerView lists lenders.
        home.findViewById(R.id.apply_loan).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.creditorList) != null);
        RecyclerView lenders = ShadowDialog.getLatestDialog().findViewById(R.id.creditorList);
        Wait.until(() -> lenders.getAdapter() != null);
        // The dialog's list has no size under Robolectric until measured and laid out; 1000 by
        // 2000 pixels gives it room to create row 0 so getChildAt(0) is not null.
        lenders.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lenders.layout(0, 0, 1000, 2000);
        lenders.getChildAt(0).findViewById(R.id.creditorCard).performClick();
        // Choosing a lender moves the activity to page 4, the application form.
        Wait.until(() -> a.ACTIVE_PAGE == 4 && page(a) instanceof ApplyLoanFirstFragment);
        View form = page(a).requireView();
        ((TextView) form.findViewById(R.id.et_amount)).setText("90000");
        ((TextView) form.findViewById(R.id.et_purpose)).setText("Shop stock");
        ((AnimButton) form.findViewById(R.id.submitData)).doClick();
        // 90000 exceeds the lender's maximum, so submit starts no activity.
        assertEquals("above the lender's maximum", null, shadowOf(a).peekNextStartedActivity());
        // A one-digit amount is checked against the lender's minimum too.
        ((TextView) form.findViewById(R.id.et_amount)).setText("5");
        ((AnimButton) form.findViewById(R.id.submitData)).doClick();
        assertEquals("Amount is Lesser than Minimum Amount", String.valueOf(((TextInputLayout) form.findViewById(R.id.amountInput)).getError()));

        // Taken before a valid 5000 application so the credit can be checked exactly.
        double before = balance();
        ((TextView) form.findViewById(R.id.et_amount)).setText("5000");
        ((TextView) form.findViewById(R.id.et_purpose)).setText("Shop stock");
        // One step up in duration; the stored loan's approvedDuration of "2" is asserted below.
        form.findViewById(R.id.durationAdd).performClick();
        ((AnimButton) form.findViewById(R.id.submitData)).doClick();
        Intent applied = SendMoneyTest.next(a);
        assertEquals(TransactionFinalActivity.class.getName(), applied.getComponent().getClassName());
        // Approval credits the wallet: the balance rises by the 5000 borrowed.
        assertEquals(before + 5000, balance(), 0.001);
        // The repayment asserts at the end read this same object, so they rely on State updating
        // the loan record in place.
        JsonObject loan = State.list("loans", "1001").get(0);
        assertEquals("2", loan.get("approvedDuration").getAsString());

        // History (page 2) lists it; repay (page 3) pays the interest first, then principal.
        DigitalCreditActivity b = Robolectric.buildActivity(DigitalCreditActivity.class, new Intent(ctx, DigitalCreditActivity.class)).setup().get();
        // A fresh activity starts on its home page; the history card moves it to page 2.
        page(b).requireView().findViewById(R.id.history_card).performClick();
        Wait.until(() -> b.ACTIVE_PAGE == 2 && page(b) instanceof ApplyLoanHistoryFragment);
        RecyclerView history = page(b).requireView().findViewById(R.id.fullHistoryList);
        // Exactly one item: the loan just applied for.
        Wait.until(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);

        DigitalCreditActivity c = Robolectric.buildActivity(DigitalCreditActivity.class, new Intent(ctx, DigitalCreditActivity.class)).setup().get();
        page(c).requireView().findViewById(R.id.repay_card).performClick();
        Wait.until(() -> c.ACTIVE_PAGE == 3 && page(c) instanceof ApplyLoanRepayFragment);
        View repay = page(c).requireView();
        // Status "Active" shows the loan details have loaded before the form is filled.
        Wait.until(() -> "Active".equals(((TextView) repay.findViewById(R.id.status)).getText().toString()));
        ((PhoneInputView) repay.findViewById(R.id.et_mob)).setText(Backend.USER);
        // A lone decimal point is refused as an invalid amount.
        ((TextView) repay.findViewById(R.id.et_amt)).setText(".");
        ((AnimButton) repay.findViewById(R.id.repayButton)).doClick();
        // "." parses as no number, so the amount layout shows "Invalid" and nothing is paid.
        assertEquals("Invalid", String.valueOf(((TextInputLayout) repay.findViewById(R.id.amtInput)).getError()));
        ((TextView) repay.findViewById(R.id.et_amt)).setText("1100");
        double beforeRepay = balance();
        ((AnimButton) repay.findViewById(R.id.repayButton)).doClick();
        SendMoneyTest.confirmPayment();
        SendMoneyTest.next(c);
        // 1100 repaid: principal drops from 5000 to 4000, taking 1000, so the other 100 cleared
        // all interest due, leaving 0.00.
        assertEquals(beforeRepay - 1100, balance(), 0.001);
        assertEquals("0.00", loan.get("interestDue").getAsString());
        assertEquals("4000.00", loan.get("principalDue").getAsString());
    }
}

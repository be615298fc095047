/*
 * Exercises the linked bank account screens as the banner and LoadFundActivity open them, against
 * the backend replacement. Before each test it logs in and loads the profile. It covers linking
 * through the bank picker, account details and OTP entry; rejection of a blanked OTP digit;
 * loading funds with an MPIN across activity recreation; and deletion by long press. The next
 * helper consumes started intents in order, and linkedAlready seeds an account through the API so
 * a test can begin from the list.
 */
package com.eltelor.common.activities.linkAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.activities.search.BottomSheetLoadFundLinkedAccount;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.api.TransactionAPI;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.loadfund.LoadFundTest;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.biometric.LinkAccountPinDialog;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PinInput;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Linked bank accounts, opened as the banner AR#LinkAccount (and LoadFundActivity) open them. */
@RunWith(RobolectricTestRunner.class)
public class LinkedAccountTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        Backend.login(ctx);
        // Waits for the profile to load so every test starts with profile data in place.
        Wait.on(UserRepo.getProfile(ctx));
    }

    private ActivityController<LinkAccountActivity> open() {
        Intent i = new Intent(ctx, LinkAccountActivity.class);
        i.putExtra(Intent.EXTRA_TITLE, "Linked Accounts");
        i.putExtra("INTENT_GATEWAY_API", "NPSLinkAccountLists");
        i.putExtra("INTENT_BANK_TYPE", "mBank");
        // The extras match how the banner opens the list: its title, the gateway list call and the
        // mBank type.
        return Robolectric.buildActivity(LinkAccountActivity.class, i).setup();
    }

    private static String message() {
        // Returns an empty string when no dialog has been shown or the latest one has no standard
        // message view.
        TextView m = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static Intent next(Activity a) {
        // Polls until an intent has been recorded, then removes and returns it, so repeated calls
        // step through started activities in order.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Links an account through the app's own calls (register, then the OTP the bank sent). */
    private void linkedAlready(String bank, String account) {
        JsonObject reg = new JsonObject();
        reg.addProperty("accountNumber", account);
        reg.addProperty("bankCode", bank);
        String id = Wait.value(TransactionAPI.RegisterLinkAccount(ctx, reg)).getAsJsonObject("data").get("accountID").getAsString();
        JsonObject otp = new JsonObject();
        otp.addProperty("accountID", id);
        // Uses the OTP the backend state recorded for customer 1001 as the verification code.
        otp.addProperty("otpCode", State.lastOtp("1001"));
        Wait.value(TransactionAPI.NPSLinkAccountVerify(ctx, otp));
    }

    @Test
    public void linkABankAccountWithTheOtp() {
        LinkAccountActivity list = open().get();
        list.findViewById(R.id.linkAccountBtn).performClick();
        Intent search = next(list);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // search_location, search_images and search_codes are parallel arrays, so index 0 gives
        // one bank's name, image and code.
        String[] banks = search.getStringArrayExtra("search_location");
        assertEquals("Himal Bank", banks[0]);
        // The bank picker answers as SearchActivity does.
        Intent picked = new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, banks[0])
                .putExtra(Intent.EXTRA_REFERRER, search.getStringArrayExtra("search_images")[0])
                .putExtra(Intent.EXTRA_SPLIT_NAME, search.getStringArrayExtra("search_codes")[0]);
        // Delivers the picked bank as the result for the search request, and the list answers by
        // starting BankDetailsActivity.
        shadowOf(list).receiveResult(search, Activity.RESULT_OK, picked);
        BankDetailsActivity details = Robolectric.buildActivity(BankDetailsActivity.class, next(list)).setup().get();

        ((EditText) details.findViewById(R.id.account_number)).setText("01009999999");
        ((AnimButton) details.findViewById(R.id.next)).doClick();
        // This account number is unknown to the backend, so a dialog reporting "not found" appears
        // and no activity starts.
        Wait.until(() -> message().contains("not found"));

        ((EditText) details.findViewById(R.id.account_number)).setText("01001000001");
        ((AnimButton) details.findViewById(R.id.next)).doClick();
        Intent verify = next(details);
        while (verify.getComponent() == null) verify = next(details);  // the SMS permission request may come first
        VerificationActivity otp = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        String code = State.lastOtp("1001");
        int[] boxes = {R.id.inputValueOne, R.id.inputValueTwo, R.id.inputValueThree, R.id.inputValueFour, R.id.inputValueFifth, R.id.inputValueSix};
        // Each digit is shifted by one modulo 10, so every box is wrong; for example 482913
        // becomes 593024. The account must then still be Pending.
        for (int i = 0; i < 6; i++) ((EditText) otp.findViewById(boxes[i])).setText(String.valueOf((code.charAt(i) - '0' + 1) % 10));
        otp.findViewById(R.id.submit).performClick();
        Wait.until(() -> otp.findViewById(R.id.submit).isEnabled());
        assertTrue(State.list("linkedAccounts", "1001").stream().anyMatch(o -> o.get("accountNumber").getAsString().equals("01001000001")
                && o.get("status").getAsString().equals("Pending")));

        // The right code (the wrong one did not use it up).
        for (int i = 0; i < 6; i++) ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.submit).performClick();
        // A correct code moves on to the account list, again skipping any intent with no
        // component.
        Intent back = next(otp);
        while (back.getComponent() == null) back = next(otp);
        LinkAccountActivity linked = Robolectric.buildActivity(LinkAccountActivity.class, back).setup().get();
        RecyclerView rv = linked.findViewById(R.id.bankAccountRV);
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
    }

    /** A digit typed and then deleted is asked for again, not sent as the old digit. */
    @Test
    public void aDeletedOtpDigitIsNotSent() {
        // Extras as the link flow would pass them; no backend call is needed because the form
        // check rejects the code first.
        Intent verify = new Intent(ctx, VerificationActivity.class).putExtra("AccountId", "1").putExtra("FirstTime", "1");
        VerificationActivity otp = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        int[] boxes = {R.id.inputValueOne, R.id.inputValueTwo, R.id.inputValueThree, R.id.inputValueFour, R.id.inputValueFifth, R.id.inputValueSix};
        // Boxes get 1 through 6, then the third is cleared, so submit must flag that box and leave
        // the button enabled.
        for (int i = 0; i < 6; i++) ((EditText) otp.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        ((EditText) otp.findViewById(R.id.inputValueThree)).setText("");
        otp.findViewById(R.id.submit).performClick();
        assertEquals("Please enter code!", String.valueOf(((EditText) otp.findViewById(R.id.inputValueThree)).getError()));
        assertTrue(otp.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void loadFromALinkedAccountChecksTheMpin() {
        linkedAlready("SAGAR", "22000123");
        ActivityController<LinkAccountActivity> c = open();
        LoadFundTest.tapRow(c.get().findViewById(R.id.bankAccountRV), "Sagar Bank");
        Wait.until(() -> fragment(c.get(), BottomSheetLoadFundLinkedAccount.class) != null);
        // A rotation closes the open sheet; it is opened again from the list.
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(fragment(c.get(), BottomSheetLoadFundLinkedAccount.class));
        pinSheet(c.get());
        // A rotation closes the PIN sheet too; the load is started again from the list.
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(fragment(c.get(), LinkAccountPinDialog.class));
        LinkAccountActivity list = c.get();
        android.view.View pin = pinSheet(list);

        // The balance before the load is noted so the final check can require an increase of
        // exactly 1200, within 0.001.
        double before = LoadFundTest.balance();
        ((PinInput) pin.findViewById(R.id.pinInput_field)).getEditText().setText("9999");
        pin.findViewById(R.id.pinInput_submit).performClick();
        // The wrong MPIN 9999 brings up an "Invalid MPIN" dialog, and the PIN sheet stays usable
        // for a second try.
        Wait.until(() -> message().contains("Invalid MPIN"));

        ((PinInput) pin.findViewById(R.id.pinInput_field)).getEditText().setText(Backend.MPIN);
        pin.findViewById(R.id.pinInput_submit).performClick();
        Intent done = next(list);
        assertEquals(TransactionFinalActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra("INTENT_MESSAGE").contains("1200.00"));
        assertEquals(before + 1200, LoadFundTest.balance(), 0.001);
    }

    /** Opens the Sagar Bank account's load sheet, enters Rs. 1200 for "salary" and proceeds; the PIN sheet's view. */
    private static android.view.View pinSheet(LinkAccountActivity list) {
        LoadFundTest.tapRow(list.findViewById(R.id.bankAccountRV), "Sagar Bank");
        Wait.until(() -> fragment(list, BottomSheetLoadFundLinkedAccount.class) != null);
        android.view.View sheet = fragment(list, BottomSheetLoadFundLinkedAccount.class).requireView();
        ((TextView) sheet.findViewById(R.id.amount)).setText("1200");
        ((TextView) sheet.findViewById(R.id.remarks)).setText("salary");
        sheet.findViewById(R.id.proceed).performClick();
        Wait.until(() -> fragment(list, LinkAccountPinDialog.class) != null);
        return fragment(list, LinkAccountPinDialog.class).requireView();
    }

    @Test
    public void removeALinkedAccountByLongPress() {
        linkedAlready("HIMAL", "01001000002");
        LinkAccountActivity list = open().get();
        RecyclerView rv = list.findViewById(R.id.bankAccountRV);
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        int count = rv.getAdapter().getItemCount();
        // A long press opens a dialog whose delete button removes the account. Both the list and
        // the backend state must then hold one entry fewer.
        LoadFundTest.row(rv, "Himal Bank").findViewById(R.id.bankCard).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() == count - 1);
        assertEquals(count - 1, State.list("linkedAccounts", "1001").size());
    }

    /**
     * Returns the first fragment of the given type held by the activity's support fragment
     * manager, or null if there is none.
     */
    private static Fragment fragment(LinkAccountActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }
}

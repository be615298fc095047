/*
 * Takes one account through MPIN setup, update and reset. Each step opens a bottom sheet from a
 * row of SubAccountSettingActivity's list, fills its PinInputs and waits on the MPIN stored by the
 * stub server. Before setup, row 0 opens SETUP. Afterwards the list has two rows, with row 0
 * opening UPDATE and row 1 opening RESET, so the steps must run in this order.
 */
package com.eltelor.prabhupay.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.PinInput;
import com.eltelor.utils.ui.BottomsheetMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * MPIN set up, update and reset on SubAccountSettingActivity, opened as
 * BottomSheetLoadFundLinkedAccount opens it when no MPIN is set (title "mPin", id "0").
 */
@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();
    private SubAccountSettingActivity a;

    /**
     * Lays out the list so the row's holder exists, taps that row's pin_layout and waits until the
     * tagged sheet has a view.
     */
    private View sheet(int row, String tag) {
        RecyclerView list = a.findViewById(R.id.sub_account_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.pin_layout).performClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((BottomsheetMaker) a.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((BottomsheetMaker) a.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * PinInput wraps an EditText; setting its text is what the sheet reads as the entered PIN.
     */
    private static void pin(View sheet, int id, String value) {
        ((PinInput) sheet.findViewById(id)).getEditText().setText(value);
    }

    /**
     * The MPIN held by the stub server for customer 1003, read fresh on each call.
     */
    private static String mpin() {
        return State.customer("1003").mpin;
    }

    @Test
    public void setUpThenUpdateThenResetTheMpin() {
        // Unlike AccountSettingsTest.open, the login result is not checked here.
        Backend.login(ctx, "9841000003", Backend.PASSWORD);
        Intent settings = new Intent(ctx, SubAccountSettingActivity.class);
        settings.putExtra("title", "mPin");
        settings.putExtra("id", "0");
        a = Robolectric.buildActivity(SubAccountSettingActivity.class, settings).setup().get();

        // Setup asks for the new PIN twice, 2468 in both, plus the account password.
        View setup = sheet(0, "SETUP");
        pin(setup, R.id.new_pin, "2468");
        pin(setup, R.id.new_pin_confirm, "2468");
        ((EditText) setup.findViewById(R.id.password)).setText(Backend.PASSWORD);
        setup.findViewById(R.id.submit).performClick();
        Wait.until(() -> "2468".equals(mpin()));
        RecyclerView list = a.findViewById(R.id.sub_account_recycler_view);
        // The two-row list is what lets row 0 open UPDATE and row 1 open RESET below.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);

        // Update: a wrong old MPIN is refused and changes nothing, the right one changes it.
        View update = sheet(0, "UPDATE");
        // 1111 is not the current MPIN, 2468, so the server must refuse the update.
        pin(update, R.id.old_pin, "1111");
        pin(update, R.id.new_pin, "1357");
        pin(update, R.id.new_pin_confirm, "1357");
        update.findViewById(R.id.submit).performClick();
        // String.valueOf turns a missing toast text into "null" instead of throwing while the test
        // polls.
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Old MPIN is incorrect"));
        assertEquals("2468", mpin());
        pin(update, R.id.old_pin, "2468");
        // Waits for submit to be enabled again before the second attempt.
        Wait.until(() -> update.findViewById(R.id.submit).isEnabled());
        update.findViewById(R.id.submit).performClick();
        Wait.until(() -> "1357".equals(mpin()));

        // Reset with the account password.
        View reset = sheet(1, "RESET");
        // Reset takes only the new PIN and the account password, with no old PIN and no
        // confirmation field.
        pin(reset, R.id.new_pin, "9753");
        ((EditText) reset.findViewById(R.id.password)).setText(Backend.PASSWORD);
        reset.findViewById(R.id.submit).performClick();
        Wait.until(() -> "9753".equals(mpin()));
    }
}

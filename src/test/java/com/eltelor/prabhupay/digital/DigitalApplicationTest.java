package com.eltelor.prabhupay.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.digital.frags.DynamicFormFragmentDA;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationDetails;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.PinInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Digital applications from the home tiles: a server-defined form (CUG), paid and submitted. */
@RunWith(RobolectricTestRunner.class)
public class DigitalApplicationTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /** The app started from the launcher, home shown, the service tile with this name tapped (after "view more"). */
    private DigitalApplicationActivity fromTile(int name) {
        Backend.login(ctx);
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        LandingActivity home = Robolectric.buildActivity(LandingActivity.class, Screen.started(starter, LandingActivity.class)).setup().get();
        RecyclerView grid = Screen.view(home, R.id.dash_recycler_view);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        Screen.click(home, R.id.view_more_layout);
        Screen.row(grid, home.getString(name)).findViewById(R.id.product_section).performClick();
        return Robolectric.buildActivity(DigitalApplicationActivity.class, Screen.started(home, DigitalApplicationActivity.class)).setup().get();
    }

    /** The field rows of the dynamic form page. */
    static RecyclerView fields(DigitalApplicationActivity a) {
        RecyclerView outer = Screen.page(a, DynamicFormFragmentDA.class).findViewById(R.id.form_container_non_recursive);
        return Screen.row(outer, 0).findViewById(R.id.dynamic_form_list);
    }

    static void type(RecyclerView fields, int row, String text) {
        ((TextView) Screen.row(fields, row).findViewById(R.id.edit_text)).setText(text);
    }

    /** Confirms the PaymentWall with the seed customer's MPIN (MPIN for payments is on for him). */
    static void pay() {
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        PinInput pin = ShadowDialog.getLatestDialog().findViewById(R.id.biometric_pin);
        if (pin != null) pin.getEditText().setText(Backend.MPIN);
        Screen.confirmPayment();
    }

    @Test
    public void applyForTheCugFormFromItsTile() {
        DigitalApplicationActivity a = fromTile(R.string.cug_form);
        View details = Screen.page(a, FragmentDigitalApplicationDetails.class);
        assertEquals("CUG Form", ((TextView) details.findViewById(R.id.digi_title_name)).getText().toString());
        double before = State.customer("1001").balance;
        details.findViewById(R.id.digi_apply).performClick();

        RecyclerView form = fields(a);
        type(form, 0, "Sita Sharma");
        type(form, 1, "9841000001");
        Screen.pick((DropdownSelectView) Screen.row(form, 2).findViewById(R.id.drop_down), "Staff 500");
        Screen.click(a, R.id.next);
        pay();

        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals("CUG Form", done.getStringArrayListExtra("detail_values").get(1));
        assertEquals(before - 100, State.customer("1001").balance, 0.001);
    }
}

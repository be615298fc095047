/*
 * Buys cable-car tickets through CableCarActivity, started with a title and op_code "72" as
 * extras. The test fills the passenger's contact fields, opens the fare list, adds passengers by
 * tapping fare rows, then proceeds, confirms and pays through Screen helpers. It ends by checking
 * that the final screen reports success and that customer 1001's balance fell by the ticket total.
 */
package com.eltelor.prabhupay.cablecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cable-car tickets, started as ExploreFragment's one-link "manakamana" starts CableCarActivity (op 72). */
@RunWith(RobolectricTestRunner.class)
public class CableCarTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void buyManakamanaTicketsForTwoAdultsAndAChild() {
        Backend.login(ctx);
        // Extras are put in a Bundle and copied onto the Intent, carrying EXTRA_TITLE and the
        // op_code the activity reads.
        Intent cablecar = new Intent(ctx, CableCarActivity.class);
        Bundle args = new Bundle();
        args.putString(Intent.EXTRA_TITLE, "Manakamana Darshan");
        args.putString("op_code", "72");
        cablecar.putExtras(args);
        cablecar.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        CableCarActivity a = Robolectric.buildActivity(CableCarActivity.class, cablecar).setup().get();
        // Taken before any purchase so the final difference covers only these tickets.
        double before = State.customer("1001").balance;

        ((EditText) Screen.view(a, R.id.passenger_name_et)).setText("Sita Sharma");
        ((EditText) Screen.view(a, R.id.email_et)).setText("sita.sharma@example.com");
        ((EditText) Screen.view(a, R.id.mobile_et)).setText("9841000001");
        RecyclerView fares = a.findViewById(R.id.passenger_type_recycle_cablecar);
        // The fare list gets its adapter after fares load; tapping before that would have no rows
        // to use.
        Wait.until(() -> fares.getAdapter() != null);
        a.findViewById(R.id.editText_passenger_number).performClick();
        // Tapping the passenger-number field shows the fare rows; waits until at least two exist
        // so rows 0 and 1 are present.
        Wait.until(() -> fares.getChildCount() > 1);
        View adult = fares.getChildAt(0), child = fares.getChildAt(1);
        // Two taps on row 0 and one on row 1 add two passengers of the first fare type and one of
        // the second.
        adult.findViewById(R.id.imageButton).performClick();
        adult.findViewById(R.id.imageButton).performClick();
        child.findViewById(R.id.imageButton).performClick();
        a.findViewById(R.id.close_cablecar).performClick();
        Screen.click(a, R.id.proceed_cable_car);

        Screen.click(a, R.id.confirm_cable_car);
        Screen.confirmPayment();
        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The three tickets together cost 1850.
        assertEquals(before - 1850, State.customer("1001").balance, 0.001);
    }
}

/*
 * Buys an Annapurna Cable Car ticket from the Ticket category's operator grid and checks that the
 * ticket is marked a success and that the customer is debited 1000.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.cablecar.CableCarActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.testing.Backend;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ticketing grid's cable-car tile: ProductServicesActivity (INTENT_CATEGORY "Ticket") → operator → FormActivity → CableCarActivity. */
@RunWith(RobolectricTestRunner.class)
public class CableCarRouteTest {

    @Test
    public void annapurnaCableCarFromTheTicketGrid() {
        Backend.login(ApplicationProvider.getApplicationContext());
        // Opens the Ticket category and the operator's form, which starts CableCarActivity with
        // op_code 183.
        FormActivity form = OperatorGrid.form("Ticket", "Annapurna Cable Car");
        Intent cablecar = Screen.started(form, CableCarActivity.class);
        assertEquals("183", cablecar.getStringExtra("op_code"));

        // Annapurna prices and tickets go through the dynamic request path (CallRepo).
        CableCarActivity a = Robolectric.buildActivity(CableCarActivity.class, cablecar).setup().get();
        // Read after setup and before the purchase so only the ticket's debit is measured.
        double before = State.customer("1001").balance;
        ((EditText) Screen.view(a, R.id.passenger_name_et)).setText("Sita Sharma");
        ((EditText) Screen.view(a, R.id.email_et)).setText("sita.sharma@example.com");
        ((EditText) Screen.view(a, R.id.mobile_et)).setText("9841000001");
        RecyclerView fares = a.findViewById(R.id.passenger_type_recycle_cablecar);
        // The fare list's adapter is set only once the fares have loaded.
        Wait.until(() -> fares.getAdapter() != null);
        // Tapping the passenger count opens the fare picker, whose rows then appear.
        a.findViewById(R.id.editText_passenger_number).performClick();
        Wait.until(() -> fares.getChildCount() > 0);
        // Adds one passenger of the first fare type, then closes the picker.
        fares.getChildAt(0).findViewById(R.id.imageButton).performClick();
        a.findViewById(R.id.close_cablecar).performClick();
        // Proceed, then confirm on the summary, then the payment wall.
        Screen.click(a, R.id.proceed_cable_car);
        Screen.click(a, R.id.confirm_cable_car);
        Screen.confirmPayment();
        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // One passenger of the first fare is debited 1000.
        assertEquals(before - 1000, State.customer("1001").balance, 0.001);
    }
}

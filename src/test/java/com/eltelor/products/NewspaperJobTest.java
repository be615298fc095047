/*
 * Subscribes customer 1001 to a newspaper from the newspaper tile. The test fills the app's custom
 * input views, picks the district through SearchActivity, chooses a duration, then pays, and
 * checks both the result intent and the charged balance. The class has no @Before, so the one test
 * logs in first itself.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.utils.customviews.EmailInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Newspaper subscription: home tile newspaper -> ProductServicesActivity(Events) -> subscription -> FormActivity(Newspaper). */
@RunWith(RobolectricTestRunner.class)
public class NewspaperJobTest {

    @Test
    public void subscribesToANewspaper() {
        // Logs in before the balance is read, so the starting balance is the logged-in customer's.
        Backend.login(ApplicationProvider.getApplicationContext());
        double before = State.customer("1001").balance;
        FormActivity form = OperatorGrid.form(R.string.newspaper, "Daily Herald");
        ((NameInputView) Screen.view(form, R.id.full_name)).setText("Ram Bahadur");
        ((PhoneInputView) Screen.view(form, R.id.mobile_number)).setText("9841000001");
        ((EmailInputView) Screen.view(form, R.id.email)).setText("ram@example.com");
        ((NameInputView) Screen.view(form, R.id.delivery_address)).setText("Baneshwor");
        ((EditText) Screen.view(form, R.id.street_name)).setText("House 12");
        // The district field takes its taps on its text field.
        ((TextInputLayout) ((ViewGroup) Screen.view(form, R.id.district)).getChildAt(0)).getEditText().performClick();
        // Takes the intent the form started for SearchActivity and hands it back to receiveResult.
        // The form then gets "Kathmandu" as if it had been picked in the search.
        Intent search = Screen.started(form, SearchActivity.class);
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "Kathmandu"));
        // 3 months: NPR 1200, NPR 1050 after the discount
        Screen.pick(Screen.view(form, R.id.duration), "3 Months");
        // Subscribes, then confirms the payment.
        Screen.click(form, R.id.btn_subscribe);
        BillPay.confirm();
        assertTrue(BillPay.result(form).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The expected charge is the discounted 1050, not the listed 1200.
        assertEquals(before - 1050, State.customer("1001").balance, 0.001);
    }
}

/*
 * Checks what the operator grid hands on, without paying. Tapping Vianet on the internet grid
 * starts FormActivity with the operator's JSON in INTENT_FORM_PREV_RES. The more tile's grid goes
 * on to MoreActivity with op_code 197. Each test logs in first.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.more.MoreActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The operator grid of a category (home tiles and sections open ProductServicesActivity with INTENT_CATEGORY). */
@RunWith(RobolectricTestRunner.class)
public class OperatorGridJobTest {

    @Before
    public void login() {
        // Runs before each test, so every grid is opened as a logged-in customer.
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void picksAnOperatorOfTheCategory() {
        ProductServicesActivity a = OperatorGrid.grid(R.string.internet_option);
        BillPay.click(BillPay.row(a.findViewById(R.id.services), "Vianet"));
        // The started intent is only inspected. The form is never launched.
        Intent form = Screen.started(a, FormActivity.class);
        // The extra is a JSON string. It is parsed so that category, operatorCode and name can be
        // read, each as a string.
        JsonObject prev = JsonParser.parseString(form.getStringExtra(FormActivity.INTENT_FORM_PREV_RES)).getAsJsonObject();
        assertEquals("Internet", prev.get("category").getAsString());
        assertEquals("39", prev.get("operatorCode").getAsString());
        assertEquals("Vianet", prev.get("name").getAsString());
    }

    @Test
    public void theUtilityCategoryGoesOnToMoreTools() {
        // No operator is tapped. The grid of this tile starts MoreActivity by itself.
        Intent more = Screen.started(OperatorGrid.grid(R.string.more), MoreActivity.class);
        assertEquals("197", more.getStringExtra("op_code"));
    }
}

package com.eltelor.prabhupay.onlinestore;

import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.confirmPayment;
import static com.eltelor.testing.Screen.row;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Online store: home tile online_store and the Explore restaurants section start OnlineStoreActivity with category "Online". */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    static OnlineStoreActivity store(Intent extras) {
        return Robolectric.buildActivity(OnlineStoreActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                OnlineStoreActivity.class).putExtras(extras)).setup().get();
    }

    /** Adds qty of a menu item through its add dialog. */
    static void add(OnlineStoreActivity a, String item, int qty) {
        click(row((RecyclerView) view(a, R.id.food_select_recycler_view), item).findViewById(R.id.food_button));
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 1; i < qty; i++) d.findViewById(R.id.add_btn_01).performClick();
        d.findViewById(R.id.add_order).performClick();
    }

    /** The confirmation page filled in and paid. */
    static void orderAndPay(OnlineStoreActivity a) {
        click(a, R.id.confirm_order_btn);
        ((NameInputView) view(a, R.id.customer_name)).setText("Sita Sharma");
        ((FormInputView) view(a, R.id.customer_address)).setText("Baneshwor, Kathmandu");
        ((ContactFetchWithIndicator) view(a, R.id.customer_phone)).setText("9841000001", "");
        ((EditText) view(a, R.id.delivery_time_edittext)).setText("7:30 PM");
        click(a, R.id.confirmation_order);
        confirmPayment();
    }

    @Test
    public void ordersFromARestaurant() {
        double before = State.customer("1001").balance;
        OnlineStoreActivity a = store(new Intent().putExtra("category", "Online"));
        click(row((RecyclerView) view(a, R.id.list_recycler_view), "Restaurants").findViewById(R.id.product_layout));
        click(row((RecyclerView) view(a, R.id.restaurant_list_recycler), "Thakali Kitchen").findViewById(R.id.layout_restaurant));
        // A menu group opens its items
        click(row((RecyclerView) view(a, R.id.food_select_recycler_view), "Thakali Set").findViewById(R.id.food_button));
        add(a, "Veg Thakali Set", 2);
        assertEquals("Rs. 700.0", ((TextView) a.findViewById(R.id.grand_total)).getText().toString());
        orderAndPay(a);
        Intent done = started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 700, State.customer("1001").balance, 0.001);
        assertEquals("ORDER", State.txns("1001").get(0).type);
    }

    /** Banner "medico" (bannerCategory HEALTH SERVICES) goes straight to the Medico Nepal menu. */
    @Test
    public void buysFromMedicoThroughTheBanner() {
        double before = State.customer("1001").balance;
        OnlineStoreActivity a = store(new Intent().putExtra("category", "Online").putExtra("bannerCategory", "HEALTH SERVICES"));
        Wait.until(() -> "Medico Nepal".equals(((TextView) a.findViewById(R.id.restaurant_name)).getText().toString()));
        add(a, "Digital Thermometer", 1);
        orderAndPay(a);
        started(a, TransactionFinalActivity.class);
        assertEquals(before - 450, State.customer("1001").balance, 0.001);
    }
}

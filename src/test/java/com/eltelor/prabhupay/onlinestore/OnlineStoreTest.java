/*
 * Exercises online-store ordering both through OnlineStoreActivity's screens and through
 * MiscRepo's order calls, checking the backend's State for balance and transaction changes. The
 * helpers build on Screen: store() creates the activity, add() works a menu item's add dialog,
 * orderAndPay() fills the confirmation page and passes the payment wall, and dialogTitle() waits
 * for a titled dialog. Every test runs as seed customer "1001", whose balance State holds for the
 * whole run. @Before records that balance and @After writes it back, so one test's spending never
 * shifts another test's starting point.
 */
package com.eltelor.prabhupay.onlinestore;

import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.confirmPayment;
import static com.eltelor.testing.Screen.dialogView;
import static com.eltelor.testing.Screen.row;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.history.HistoryDetailsActivity;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.onlinestore.fragment.StoreCategoryListFragment;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Online store: home tile online_store and the Explore restaurants section start OnlineStoreActivity with category "Online". */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

    /**
     * Balance of customer "1001" read just after login; it is restored after each test.
     */
    private double balance;

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
        balance = State.customer("1001").balance;
    }

    /** The seed customer's balance is shared by every test of the run: given back. */
    @After
    public void giveBalanceBack() {
        // Runs after each test, including one whose assertions failed, so the next test always
        // starts from the recorded balance.
        State.customer("1001").balance = balance;
    }

    /**
     * Copies the given extras into a new intent aimed at OnlineStoreActivity; setup() then
     * creates, starts and resumes the activity.
     */
    static OnlineStoreActivity store(Intent extras) {
        return Robolectric.buildActivity(OnlineStoreActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                OnlineStoreActivity.class).putExtras(extras)).setup().get();
    }

    /** Adds qty of a menu item through its add dialog. */
    static void add(OnlineStoreActivity a, String item, int qty) {
        // Screen.row finds the list row showing the given text; that row's food_button opens the
        // add dialog.
        click(row((RecyclerView) view(a, R.id.food_select_recycler_view), item).findViewById(R.id.food_button));
        Dialog d = ShadowDialog.getLatestDialog();
        // Presses add_btn_01 qty - 1 times. For qty 2 that is one press, and for qty 1 none, so
        // the dialog's own starting quantity is counted as the first unit.
        for (int i = 1; i < qty; i++) d.findViewById(R.id.add_btn_01).performClick();
        // add_order puts the chosen quantity into the cart.
        d.findViewById(R.id.add_order).performClick();
    }

    /** The confirmation page filled in and paid. */
    static void orderAndPay(OnlineStoreActivity a) {
        // Opens the confirmation page whose name, address, phone and delivery time fields are
        // filled next.
        click(a, R.id.confirm_order_btn);
        ((NameInputView) view(a, R.id.customer_name)).setText("Sita Sharma");
        ((FormInputView) view(a, R.id.customer_address)).setText("Baneshwor, Kathmandu");
        ((ContactFetchWithIndicator) view(a, R.id.customer_phone)).setText("9841000001", "");
        ((EditText) view(a, R.id.delivery_time_edittext)).setText("7:30 PM");
        // Submits the page; confirmPayment then passes the MPIN or biometric wall.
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
        // Two units give a grand total of 700.0, so one set costs 350.
        add(a, "Veg Thakali Set", 2);
        assertEquals("Rs. 700.0", ((TextView) a.findViewById(R.id.grand_total)).getText().toString());
        orderAndPay(a);
        Intent done = started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The 0.001 delta absorbs double rounding: the balance must fall by exactly the 700 shown.
        assertEquals(before - 700, State.customer("1001").balance, 0.001);
        // The first transaction listed for the customer must be the food order, whose type is
        // "FODR".
        assertEquals("FODR", State.txns("1001").get(0).type);

        // History: the order's page offers "Cancel order" (pending, cancellable); cancelled with a remark, it is refunded.
        String id = State.txns("1001").get(0).id;
        // LandingActivity opens straight on the History tab at page "0", where the new order's row
        // is looked up by its id.
        LandingActivity home = Robolectric.buildActivity(LandingActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                LandingActivity.class).putExtra("navigateTo", "History").putExtra("pageNo", "0")).setup().get();
        click(row((RecyclerView) view(home, R.id.history_transaction_recycler_view), id).findViewById(R.id.transaction_constraint_layout));
        // Robolectric records the started intent without running it, so the details screen is
        // built from that intent by hand.
        HistoryDetailsActivity d = Robolectric.buildActivity(HistoryDetailsActivity.class, started(home, HistoryDetailsActivity.class)).setup().get();
        // The cancel button is checked only once the details list has an adapter, that is, once
        // the details have been shown.
        Wait.until(() -> ((RecyclerView) d.findViewById(R.id.history_details_recycler_view)).getAdapter() != null);
        assertEquals(View.VISIBLE, d.findViewById(R.id.cancel_order).getVisibility());
        d.findViewById(R.id.cancel_order).performClick();
        ((EditText) dialogView(R.id.cancel_remarks_edittext)).setText("Ordered by mistake");
        // The cancel dialog's own button sends the remark; success is reported by a dialog titled
        // "Success".
        click(dialogView(R.id.cancel_order_btn));
        assertEquals("Success", dialogTitle());
        // The refund brings the balance back to its value before the order, and the transaction's
        // status word becomes "failed".
        assertEquals(before, State.customer("1001").balance, 0.001);
        assertEquals("failed", State.txn("1001", id).statusWord());
    }

    /** Back from the store list returns to the categories, also after another store screen was opened and left. */
    @Test
    public void backFromTheStoreListAfterAnotherStoreScreen() {
        OnlineStoreActivity a = store(new Intent().putExtra("category", "Online"));
        click(row((RecyclerView) view(a, R.id.list_recycler_view), "Restaurants").findViewById(R.id.product_layout));
        view(a, R.id.restaurant_list_recycler);
        // A second store activity is created and left open. The first must still take back as a
        // step back to its category list, not as finishing.
        store(new Intent().putExtra("category", "Online"));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        Wait.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof StoreCategoryListFragment);
    }

    /** Banner "medico" (bannerCategory HEALTH SERVICES) goes straight to the Medico Nepal menu. */
    @Test
    public void buysFromMedicoThroughTheBanner() {
        double before = State.customer("1001").balance;
        // With bannerCategory set, the store's menu opens directly; the wait ends once
        // restaurant_name reads that store's name.
        OnlineStoreActivity a = store(new Intent().putExtra("category", "Online").putExtra("bannerCategory", "HEALTH SERVICES"));
        Wait.until(() -> "Medico Nepal".equals(((TextView) a.findViewById(R.id.restaurant_name)).getText().toString()));
        add(a, "Digital Thermometer", 1);
        orderAndPay(a);
        started(a, TransactionFinalActivity.class);
        // One thermometer costs 450, the whole fall in balance.
        assertEquals(before - 450, State.customer("1001").balance, 0.001);
    }

    static String dialogTitle() {
        // Waits for a showing dialog with AppCompat's alertTitle view, so a dialog with a message
        // but no title never meets the condition.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Health Care grid (ProductServicesActivity "Health Care"): one tile 996 per healthcare store category opens its stores. */
    @Test
    public void healthCareStoreTileListsItsStores() {
        ProductServicesActivity grid = Robolectric.buildActivity(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, "Health Care")).setup().get();
        // The HEALTH SERVICES tile must start OnlineStoreActivity with the category in lower case,
        // "health care".
        click(row((RecyclerView) view(grid, R.id.services), "HEALTH SERVICES").findViewById(R.id.layout));
        Intent start = started(grid, OnlineStoreActivity.class);
        assertEquals("health care", start.getStringExtra("category"));
        OnlineStoreActivity a = Robolectric.buildActivity(OnlineStoreActivity.class, start).setup().get();
        // A store without a menu says so
        click(row((RecyclerView) view(a, R.id.restaurant_list_recycler), "City Pharmacy").findViewById(R.id.layout_restaurant));
        // A store without a menu answers the tap with a dialog titled "Menu unavailable".
        assertEquals("Menu unavailable", dialogTitle());
    }

    /** A store's minimum order holds the order back; the server refuses an empty cart. */
    @Test
    public void anOrderBelowTheMinimumOrAnEmptyCartIsRefused() {
        OnlineStoreActivity a = store(new Intent().putExtra("category", "Online"));
        click(row((RecyclerView) view(a, R.id.list_recycler_view), "Restaurants").findViewById(R.id.product_layout));
        click(row((RecyclerView) view(a, R.id.restaurant_list_recycler), "Thakali Kitchen").findViewById(R.id.layout_restaurant));
        // One Masala Tea falls below the store's minimum order, so confirming raises the
        // "Insufficient order" dialog.
        add(a, "Masala Tea", 1);
        click(a, R.id.confirm_order_btn);
        assertEquals("Insufficient order", dialogTitle());

        // An empty items array for merchant M-102 is sent straight through MiscRepo, without the
        // UI's own check, and the server's error message is compared.
        JsonObject order = new JsonObject();
        order.addProperty("merchantId", "M-102");
        order.add("items", new JsonArray());
        assertEquals("Your cart is empty", Wait.on(MiscRepo.ConfirmOrder(a, order)).error.getMessage());
    }

    /** A paid order cancelled (history's cancel) is refunded once. */
    @Test
    public void aCancelledOrderIsRefundedOnce() {
        double before = State.customer("1001").balance;
        JsonObject line = new JsonObject();
        // Two units of item "102-2" cost 300 in total, as the balance check below shows, so one
        // costs 150.
        line.addProperty("itemId", "102-2");
        line.addProperty("quantity", "2");
        JsonArray items = new JsonArray();
        items.add(line);
        JsonObject order = new JsonObject();
        order.addProperty("merchantId", "M-102");
        order.add("items", items);
        String id = Wait.value(MiscRepo.ConfirmOrder(ApplicationProvider.getApplicationContext(), order)).get("transactionId").getAsString();
        assertEquals(before - 300, State.customer("1001").balance, 0.001);

        JsonObject cancel = new JsonObject();
        cancel.addProperty("transactionId", id);
        // An empty remark is accepted for the first cancel.
        cancel.addProperty("remarks", "");
        Wait.value(MiscRepo.CancelOrder(ApplicationProvider.getApplicationContext(), cancel));
        assertEquals(before, State.customer("1001").balance, 0.001);
        // The same cancel sent again is refused with this message, and that refusal is what limits
        // the refund to one.
        assertEquals("Order is already cancelled",
                Wait.on(MiscRepo.CancelOrder(ApplicationProvider.getApplicationContext(), cancel)).error.getMessage());
    }
}

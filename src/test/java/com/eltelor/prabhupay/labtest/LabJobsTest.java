/*
 * Drives the lab test flow from the Health Care services grid in Robolectric, logging in to the
 * stub backend before each test. openLabTests builds the grid, clicks the "Lab Test" tile and
 * builds the LabTestActivity it started. Each later screen is built the same way from the Intent
 * the previous one started, so every navigation step is checked. One test exercises search and the
 * filter dialog on the tests and labs tabs. The other books a test at a lab, fills the patient
 * form and pays, then checks the customer's balance in the stub state.
 */
package com.eltelor.prabhupay.labtest;

import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.confirmPayment;
import static com.eltelor.testing.Screen.dialogView;
import static com.eltelor.testing.Screen.page;
import static com.eltelor.testing.Screen.pick;
import static com.eltelor.testing.Screen.row;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.labtest.activity.SelectTestActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.FormInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Lab tests from where the app starts them: a Health Care server tile opens LabTestActivity. */
@RunWith(RobolectricTestRunner.class)
public class LabJobsTest {

    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /**
     * Waiting for an exact item count makes this both a wait for the data and an assertion on the
     * list size.
     */
    private static RecyclerView list(View page, int id, int count) {
        RecyclerView rv = page.findViewById(id);
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** Home tile health_care: ProductServicesActivity(Health Care); a server tile (here "Lab Test") opens LabTestActivity. */
    private static FragmentActivity openLabTests() {
        // The category extra selects the Health Care grid; setup runs create, start and resume
        // before the tile row is looked up.
        Activity grid = Robolectric.buildActivity(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, "Health Care")).setup().get();
        click(row((RecyclerView) view(grid, R.id.services), "Lab Test").findViewById(R.id.layout));
        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from the recorded Intent.
        return Robolectric.buildActivity(LabTestActivity.class, started(grid, LabTestActivity.class)).setup().get();
    }

    @Test
    public void browseTestsAndLabsWithSearchAndFilters() {
        FragmentActivity a = openLabTests();
        View tests = page(a, TestFragment.class);
        // The unfiltered list holds four tests; the query "blood" narrows it to one, and clearing
        // the query restores all four before the filter dialog is used.
        RecyclerView testList = list(tests, R.id.test_recycler, 4);
        ((SearchView) tests.findViewById(R.id.searchView)).setQuery("blood", false);
        Wait.until(() -> testList.getAdapter().getItemCount() == 1);
        ((SearchView) tests.findViewById(R.id.searchView)).setQuery("", false);

        // The filter icon opens a dialog; choosing Radiology as the service and applying it leaves
        // one test.
        click(tests.findViewById(R.id.search_view_icon));
        pick(dialogView(R.id.lab_service_dropdown), "Radiology");
        click(dialogView(R.id.lab_filter_button));
        list(tests, R.id.test_recycler, 1);

        ((ViewPager) a.findViewById(R.id.testlab_view_pager)).setCurrentItem(1);
        // After the pager switches to the labs tab, that page's view is found and its list must
        // hold two labs.
        View labs = page(a, LabsFragment.class);
        list(labs, R.id.lab_recycler, 2);
        // A service and district filter that matches no lab shows the "Sorry, Nothing found"
        // toast, and the count check right after shows the previous two labs stay listed.
        click(labs.findViewById(R.id.search_view_icon));
        pick(dialogView(R.id.lab_service_dropdown), "X-Ray");
        ((EditText) dialogView(R.id.lab_district)).setText("Kathmandu");
        click(dialogView(R.id.lab_filter_button));
        Wait.until(() -> "Sorry, Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((RecyclerView) labs.findViewById(R.id.lab_recycler)).getAdapter().getItemCount());
        // Labs tab: a lab opens its page of tests, the page the booking below reaches from the Tests tab.
        row(labs.findViewById(R.id.lab_recycler), 0).findViewById(R.id.root_layout).performClick();
        // A lab opened from the Labs tab starts SelectTestActivity with isFromTest false; the
        // default of true means a missing extra also fails the assert.
        assertFalse(started(a, SelectTestActivity.class).getBooleanExtra("isFromTest", true));
    }

    @Test
    public void bookAndPayForALabTest() {
        // The balance is read from the stub server state before any screen opens, so the final
        // check measures only this booking.
        double before = State.customer("1001").balance;
        FragmentActivity labTests = openLabTests();
        // Tests tab: a test lists the labs that offer it; a lab opens its page with that test's dialog up.
        RecyclerView tests = list(page(labTests, TestFragment.class), R.id.test_recycler, 4);
        // Tapping the first test starts SelectTestActivity, which lists the two labs offering it.
        row(tests, 0).findViewById(R.id.root_layout).performClick();
        Activity test = Robolectric.buildActivity(SelectTestActivity.class, started(labTests, SelectTestActivity.class)).setup().get();
        // The recycler is searched from the root view reached through detail_layout, so it is
        // found anywhere in the window.
        RecyclerView labs = list(view(test, R.id.detail_layout).getRootView(), R.id.available_test_recycler_view, 2);
        row(labs, 0).findViewById(R.id.lab_card).performClick();

        // Choosing a lab starts a second SelectTestActivity, the lab's own page with three tests,
        // built from the Intent the first one started.
        Activity a = Robolectric.buildActivity(SelectTestActivity.class, started(test, SelectTestActivity.class)).setup().get();
        list(view(a, R.id.detail_layout).getRootView(), R.id.available_test_recycler_view, 3);
        // The dialog already open on the lab's page adds the chosen test; next then moves on to
        // the patient form.
        click(dialogView(R.id.add_lab));
        click(a, R.id.lab_test_next_button);

        ((FormInputView) view(a, R.id.patient_name)).setText("Sita Sharma");
        ((FormInputView) view(a, R.id.lab_mobile)).setText("9841000001");
        ((FormInputView) view(a, R.id.lab_email)).setText("sita.sharma@example.com");
        ((FormInputView) view(a, R.id.lab_address)).setText("New Road");
        // The appointment day is two days after today, so the date is in the future whenever the
        // test runs; Locale.US keeps the yyyy-MM-dd digits ASCII.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePickerView) view(a, R.id.lab_date_picker)).setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        ((CheckBox) view(a, R.id.lab_check_box)).setChecked(true);
        // Two taps in sequence, pay_btn on the patient form and then btn_pay, followed by
        // confirmPayment for the confirmation step.
        click(a, R.id.pay_btn);

        click(a, R.id.btn_pay);
        confirmPayment();
        // Reaching TransactionFinalActivity shows the payment went through before the balance is
        // compared.
        started(a, TransactionFinalActivity.class);
        // Complete Blood Count at Valley Diagnostics (500 after discount) plus home sample collection (200)
        assertEquals(before - 700, State.customer("1001").balance, 0.001);
    }
}

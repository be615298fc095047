package com.eltelor.prabhupay.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.eltelor.testing.Screen.click;
import static com.eltelor.testing.Screen.confirmPayment;
import static com.eltelor.testing.Screen.pick;
import static com.eltelor.testing.Screen.row;
import static com.eltelor.testing.Screen.started;
import static com.eltelor.testing.Screen.tap;
import static com.eltelor.testing.Screen.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.hospital.newone.view.HospitalActivity;
import com.eltelor.prabhupay.share.CapitalMarketActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Hospital jobs from where the app starts them: CapitalMarketActivity("Hospital") opens one screen per hospital. */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobsTest {
    @Before
    public void login() {
        Backend.login(ApplicationProvider.getApplicationContext());
    }

    /** Home tile health_care: ProductServicesActivity(Health Care); its fixed tile "Hospital" (998) lists GetMediflowList in CapitalMarketActivity. */
    static Activity hospitals() {
        Activity grid = Robolectric.buildActivity(ProductServicesActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                ProductServicesActivity.class).putExtra(ProductServicesActivity.INTENT_CATEGORY, "Health Care")).setup().get();
        click(row((RecyclerView) view(grid, R.id.services), "Hospital").findViewById(R.id.layout));
        return Robolectric.buildActivity(CapitalMarketActivity.class, started(grid, CapitalMarketActivity.class)).setup().get();
    }

    /** A hospital tapped in the list: the screen CapitalMarketActivity opens for it. */
    static <T extends Activity> T hospital(String name, Class<T> screen) {
        Activity list = hospitals();
        click(row((RecyclerView) view(list, R.id.capital_recycler_view), name).findViewById(R.id.layout));
        return Robolectric.buildActivity(screen, started(list, screen)).setup().get();
    }

    /** City Care Hospital's new-patient form, with billing mode, department and patient type chosen. */
    private static HospitalHomeActivity newPatientForm() {
        HospitalHomeActivity a = hospital("City Care Hospital", HospitalHomeActivity.class);
        click(a, R.id.container_newPatient);
        pick(view(a, R.id.billingMode_input), "1");
        pick(view(a, R.id.department_input), "12");
        pick(view(a, R.id.patientType_input), "1");
        return a;
    }

    /** Banner AR#teku_hospital (ExploreFragment: new Intent(.., HospitalActivity.class)) and the Teku row of CapitalMarketActivity open the nav-graph flow. */
    @Test
    public void tekuTicketForARegisteredPatient() {
        double before = State.customer("1001").balance;
        Activity a = hospital("Teku Hospital", HospitalActivity.class);
        click(a, R.id.card_old_patient);
        ((EditText) view(a, R.id.patient_id_edit_text)).setText("TK-2001");
        click(a, R.id.btn_next);
        // Follow-up rate 50 plus the 2 % service charge
        TextView total = view(a, R.id.text_view_amount_value);
        assertEquals("51.0", total.getText().toString());
        click(a, R.id.btn_get_appointment);
        confirmPayment();
        Intent done = started(a, TransactionFinalActivity.class);
        assertEquals(true, done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals(before - 51, State.customer("1001").balance, 0.001);
        // Op 198 is the Teku ticket (not the Sunfarmer bill), priced by the server and kept for the customer.
        assertEquals("Teku Hospital General Ticket bought for NPR 51.00", done.getStringExtra("INTENT_MESSAGE"));
        List<JsonObject> kept = State.list("hospitalTickets", "1001");
        JsonObject ticket = kept.get(kept.size() - 1);
        assertEquals("TK-2001", ticket.get("patientID").getAsString());
        assertEquals("50.00 + 1.00", ticket.get("amount").getAsString() + " + " + ticket.get("serviceCharge").getAsString());
    }

    /** Health Care tile 998 "Hospital": GetMediflowList, CapitalMarketActivity("Hospital"), any other hospital opens HospitalHomeActivity. */
    @Test
    public void mediflowAppointmentForANewPatient() {
        double before = State.customer("1001").balance;
        HospitalHomeActivity a = newPatientForm();
        tap(view(a, R.id.consultant_input));
        pick(view(a, R.id.consultant_input), "601");
        Wait.until(() -> ((TextView) a.findViewById(R.id.bill_msg)).getText().toString().contains("700"));
        click(a, R.id.appointmentNext);

        ((EditText) view(a, R.id.firstName_input)).setText("Gita");
        ((EditText) view(a, R.id.lastName_input)).setText("Rai");
        ((DatePickerView) view(a, R.id.dob_view)).setText("1995-02-02");
        pick(view(a, R.id.gender_input), "Female");
        ((ContactFetchWithIndicator) view(a, R.id.mobile_input)).setText("9841000001", "");
        ((EditText) view(a, R.id.ward_input)).setText("4");
        click(a, R.id.district_input);
        Intent search = started(a, SearchActivity.class);
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "Kathmandu"));
        click(a, R.id.municipality_input);
        search = started(a, SearchActivity.class);
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "Budhanilkantha"));

        click(a, R.id.getAppointment);
        confirmPayment();
        Intent done = started(a, TransactionFinalActivity.class);
        assertEquals("Dr. Chandra Shah", done.getStringArrayListExtra("detail_values").get(6));
        assertEquals(before - 700, State.customer("1001").balance, 0.001);
    }

    /** The consultant list cannot be fetched (no network): the error is shown and the consultant can be looked up again. */
    @Test
    public void consultantCanBeChosenAfterTheLookupFailed() {
        HospitalHomeActivity a = newPatientForm();
        DropdownSelectView consultant = view(a, R.id.consultant_input);
        String server = System.getProperty(ApiCore.SERVER_PROPERTY);
        System.setProperty(ApiCore.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            tap(consultant);
            Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty(ApiCore.SERVER_PROPERTY, server);
        }
        assertTrue(consultant.isEnabled());
        assertEquals(a.getString(R.string.consultant), consultant.getHint());
        ShadowDialog.getLatestDialog().dismiss();
        tap(consultant);
        pick(consultant, "601");
    }

    /** Back is pressed while the chosen consultant's rate is still being fetched: its answer comes after the form has gone. */
    @Test
    public void leavingTheFormWhileTheRateIsFetched() {
        HospitalHomeActivity a = newPatientForm();
        tap(view(a, R.id.consultant_input));
        // a slow network: the rate request waits until the test lets it go
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> network);
        try {
            pick(view(a, R.id.consultant_input), "601");
            a.onBackPressed();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        List<Throwable> crashes = Wait.crashesWhenAnswered(network);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** The appointment form of a returning patient, restored by the system after the app's process was killed in the background. */
    @Test
    public void appointmentFormOfAReturningPatientIsRestored() throws Exception {
        Activity list = hospitals();
        click(row((RecyclerView) view(list, R.id.capital_recycler_view), "City Care Hospital").findViewById(R.id.layout));
        Intent open = started(list, HospitalHomeActivity.class);
        ActivityController<HospitalHomeActivity> c = Robolectric.buildActivity(HospitalHomeActivity.class, open).setup();
        click(c.get(), R.id.container_oldPatient);
        view(c.get(), R.id.patientId_input);
        Bundle saved = new Bundle();
        c.pause().saveInstanceState(saved).stop().destroy();
        // A new process starts with the fragment's static fields unset.
        Field checker = AppointmentDetailsFragment.class.getDeclaredField("checker");
        checker.setAccessible(true);
        checker.set(null, null);
        HospitalHomeActivity restored = Robolectric.buildActivity(HospitalHomeActivity.class, open).setup(saved).get();
        view(restored, R.id.patientId_input);
    }

    /** A new Teku patient fills the whole form: lookup lists, local bodies of the chosen district, the new-patient rate. */
    @Test
    public void tekuTicketForANewPatient() {
        double before = State.customer("1001").balance;
        Activity a = hospital("Teku Hospital", HospitalActivity.class);
        click(a, R.id.card_new_patient);
        ((EditText) view(a, R.id.patient_name_edit_text)).setText("Maya Rai");
        ((EditText) view(a, R.id.patient_address_edit_text)).setText("Teku");
        ((EditText) view(a, R.id.mobile_number_edit_text)).setText("9841000005");
        ((EditText) view(a, R.id.email_edit_text)).setText("maya@example.com");
        ((EditText) view(a, R.id.age_edit_text)).setText("30");
        pick(view(a, R.id.age_type_dropdown), "Y");
        pick(view(a, R.id.gender_dropdown), "2");
        pick(view(a, R.id.department_dropdown), "D1");
        pick(view(a, R.id.district_dropdown), "28");
        pick(view(a, R.id.local_body_dropdown), "2801");
        ((EditText) view(a, R.id.ward_no_edit_text)).setText("3");
        pick(view(a, R.id.ticket_types_dropdown), "T2");
        click(a, R.id.btn_next);
        // Specialist ticket: regular rate 300 plus the 2 % service charge
        assertEquals("306.0", ((TextView) view(a, R.id.text_view_amount_value)).getText().toString());
        click(a, R.id.btn_get_appointment);
        confirmPayment();
        started(a, TransactionFinalActivity.class);
        assertEquals(before - 306, State.customer("1001").balance, 0.001);
    }

    /** An age typed with a word is refused with the invalid-age message instead of closing the app. */
    @Test
    public void tekuFormRefusesAnAgeThatIsNotANumber() {
        Activity a = hospital("Teku Hospital", HospitalActivity.class);
        click(a, R.id.card_new_patient);
        ((EditText) view(a, R.id.age_edit_text)).setText("30 years");
        click(a, R.id.btn_next);
        assertEquals(a.getString(R.string.please_enter_valid_age),
                String.valueOf(((TextInputLayout) view(a, R.id.age_text_input_layout)).getError()));
    }
}

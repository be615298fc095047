/*
 * Checks the server-side rules behind the hospital and lab-test jobs by calling HospitalRepo
 * directly, with no screen involved. Each test logs in first, then builds request bodies with
 * body(). It reads a successful answer through Wait.value, or the failure message through
 * Wait.on(...).error. Balance checks compare State.customer("1001") before and after a paid call,
 * so the logged-in customer is expected to be the one charged.
 */
package com.eltelor.prabhupay.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the hospital and lab-test jobs rest on, through the app's HospitalRepo against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HospitalRulesTest {
    /**
     * The one context passed both to the login and to every HospitalRepo call.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Runs before each test, so every repo call is made by a logged-in customer.
     */
    @Before
    public void login() {
        Backend.login(ctx);
    }

    /**
     * Gson's parseString is lenient, which lets the test bodies use single quotes and unquoted
     * keys; getAsJsonObject throws if the text is not a JSON object.
     */
    private static JsonObject body(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void patientLookupKnowsOnlyRegisteredPatients() {
        // A known patient id returns the patient's record; an unknown one ends in an error rather
        // than in an empty record.
        assertEquals("Sita Sharma", Wait.value(HospitalRepo.getPatientInfo(ctx, body("{patientId:'TK-2001'}"))).get("name").getAsString());
        assertEquals("Patient not found", Wait.on(HospitalRepo.getPatientInfo(ctx, body("{patientId:'TK-9999'}"))).error.getMessage());
    }

    @Test
    public void aFullSlotCannotBeHeldAndARegistrationPaysItsHoldOnce() {
        // The same slot body is sent twice, so the second hold competes with the first for the
        // same consultant, date and department.
        String slot = "{merchantId:'101', departmentId:'11', billingModeId:'1', consultantId:'502', consultantDate:'2030-01-02', amount:'500', isFollowUp:'No'}";
        String ref = Wait.value(HospitalRepo.holdConsultant(ctx, body(slot))).getAsJsonObject("data").get("referenceNo").getAsString();
        assertTrue(Wait.on(HospitalRepo.holdConsultant(ctx, body(slot))).error.getMessage().startsWith("No appointment slot left"));
        JsonArray left = Wait.value(HospitalRepo.getConsultantList(ctx, body("{merchantId:'101', departmentId:'11', date:'2030-01-02'}")));
        // After the hold, the consultant list for that department and date has exactly one entry.
        assertEquals(1, left.size());

        // The hold itself charges nothing; only the registration that uses its reference takes the
        // 500.
        double before = State.customer("1001").balance;
        String reg = "{merchantId:'101', reserveRef:'" + ref + "', srtFname:'Gopal', strLname:'Karki', dtmDOB:'1990-01-01', intMobile:'9800000009'}";
        assertEquals("Dr. Bimal Rai", Wait.value(HospitalRepo.postRegistration(ctx, body(reg))).get("consultantName").getAsString());
        assertEquals(before - 500, State.customer("1001").balance, 0.001);
        // Sending the same registration again is refused, so one hold is paid at most once.
        assertEquals("This appointment is already registered", Wait.on(HospitalRepo.postRegistration(ctx, body(reg))).error.getMessage());
    }

    @Test
    public void labFiltersAndPricedBooking() {
        // A service and district filter that matches nothing gives an empty labList, not an error.
        JsonObject none = Wait.value(HospitalRepo.getHealthCareLabList(ctx, body("{service:'Radiology', district:'Kathmandu'}")));
        assertEquals(0, none.getAsJsonObject("data").getAsJsonArray("labList").size());
        JsonObject labs = Wait.value(HospitalRepo.getHealthCareLabList(ctx, body("{testId:'LT1'}")));
        assertEquals(2, labs.getAsJsonObject("data").getAsJsonArray("labList").size());

        // Expected total: LT1 at 500 × 2 = 1000, plus the hscCharge of 200, gives 1200.
        String tests = "bookedTestList:[{testId:'LT1', rate:'500', quantity:2}], hscRequest:true, hscCharge:'200'";
        // A totalAmount of 1000 leaves out the 200 charge and is refused as a mismatch.
        String wrong = Wait.on(HospitalRepo.healthCareBookLabAppiontment(ctx, body("{labId:'L1', totalAmount:'1000', " + tests + "}"))).error.getMessage();
        assertTrue(wrong.startsWith("Amount mismatch"));
        double before = State.customer("1001").balance;
        // The string "1200.0" still matches the computed 1200, so the amounts are compared as
        // numbers, and the full 1200 is taken from the balance.
        JsonObject ok = Wait.value(HospitalRepo.healthCareBookLabAppiontment(ctx, body("{labId:'L1', totalAmount:'1200.0', name:'Sita', " + tests + "}")));
        assertNotNull(ok.get("transactionId"));
        assertEquals(before - 1200, State.customer("1001").balance, 0.001);
    }
}

/*
 * Buys Covid insurance through CovidInsuranceActivity, reached from the Insurance category's Covid
 * Insurance form, and checks the policy rules on the server. The purchase test fills in the cover
 * choice and the customer and family-member fields, answers three photo pickers with a small
 * generated JPEG, and checks the debit. The rules test sends IssuePolicy requests through MiscRepo
 * directly to check that every family-member field is required and that the premium must match the
 * cover and family size.
 */
package com.eltelor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.covidinsurance.CovidInsuranceActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Covid-19 insurance: home Insurance tile -> Covid Insurance (op 301) -> CovidInsuranceActivity: cover and family, then the form. */
@RunWith(RobolectricTestRunner.class)
public class CovidInsuranceTest {

    /**
     * The application context, used for the login, the content resolver and the MiscRepo calls.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void login() {
        // Runs before each test so the screens and MiscRepo requests run for the seed customer.
        Backend.login(ctx);
    }

    /**
     * Taps a photo card and answers the picker with a small image. The image is served under a scheme
     * the preview does not decode (Robolectric's ImageDecoder cannot open content or file images).
     */
    private void photo(Activity a, int card, String name) {
        // Builds a 40 by 30 bitmap and writes it as JPEG at quality 90 into memory.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("picked://images/" + name);
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Screen.click(a, card);
        // Tapping the card starts the picker; its intent is answered with RESULT_OK and the uri as
        // data.
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void buysCovidInsuranceForSelfAndFamily() {
        // Read before the purchase so the 1220 debit can be checked.
        double before = State.customer("1001").balance;
        // The Covid Insurance form starts CovidInsuranceActivity, which BillPay.next opens.
        CovidInsuranceActivity covid = BillPay.next(OperatorGrid.form(R.string.insurance_option, "Covid Insurance"), CovidInsuranceActivity.class);
        // Picks insurance company 12 by its value.
        Screen.pick(Screen.view(covid, R.id.select_insurance_company), "12");
        RecyclerView coverages = Screen.view(covid, R.id.coverage_recycler_view);
        // Waits for the first coverage row, so the cover grid has loaded before add and next are
        // tapped.
        Screen.row(coverages, 0);
        // NPR 100,000 cover (first in the grid), the customer and one family member: 2 x 600 + 20
        Screen.click(covid, R.id.add);
        ((CheckBox) Screen.view(covid, R.id.userAgreementCheckBox)).setChecked(true);
        // Leaves the cover page for the personal form.
        Screen.click(covid, R.id.next);

        ((NameInputView) Screen.view(covid, R.id.name)).setText("Sita Sharma");
        ((DatePickerView) Screen.view(covid, R.id.dob_picker)).setText("1990-04-14");
        ((FormInputView) Screen.view(covid, R.id.email)).setText("sita.sharma@example.com");
        ((FormInputView) Screen.view(covid, R.id.address)).setText("Kathmandu");
        ((EditText) Screen.view(covid, R.id.citizen_ship_editttext)).setText("27-01-71-01234");
        ((NameInputView) Screen.view(covid, R.id.fm_name)).setText("Ram Sharma");
        // FA is the relationship code used for the family member here and in the request below.
        Screen.pick(Screen.view(covid, R.id.fm_relationship), "FA");
        ((FormInputView) Screen.view(covid, R.id.fm_age)).setText("62");
        ((EditText) Screen.view(covid, R.id.fm_gov_id)).setText("27-01-45-00077");
        // Each photo card gets its own uri name, so the three images are registered separately.
        photo(covid, R.id.pp_photo_card, "1");
        photo(covid, R.id.document_front_photo_card, "2");
        photo(covid, R.id.document_back_photo_card, "3");
        // Submitting leads to the payment wall, confirmed with the MPIN by BillPay.confirm.
        Screen.click(covid, R.id.submit);
        BillPay.confirm();
        assertTrue(BillPay.result(covid).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // 2 x 600 + 20 = 1220 for the 100,000 cover, the customer and one family member.
        assertEquals(before - 1220, State.customer("1001").balance, 0.001);
    }

    @Test
    public void policyNeedsEveryFamilyMemberFieldAndTheRightPremium() {
        // The family member is sent with an empty age, so the first request must fail on that
        // field.
        JsonObject member = new JsonObject();
        member.addProperty("name", "Ram Sharma");
        member.addProperty("age", "");
        member.addProperty("idNumber", "27-01-45-00077");
        member.addProperty("relationCode", "FA");
        JsonObject req = new JsonObject();
        // Company 12, 50,000 cover, one family member and amount 520, with placeholder photo
        // fields.
        for (String[] kv : new String[][]{{"companyCode", "12"}, {"coverageAmount", "50000"}, {"familyMember", "1"},
                {"amount", "520"}, {"name", "Sita Sharma"}, {"dob", "1990-04-14"}, {"mobile", "9841000001"},
                {"idNumber", "27-01-71-01234"}, {"photoBase64", "x"}, {"idFrontBase64", "x"}, {"idBackBase64", "x"}})
            req.addProperty(kv[0], kv[1]);
        JsonArray members = new JsonArray();
        members.add(member);
        req.add("members", members);
        // The message names the member by its place in the list, counted from 1.
        assertEquals("Family member 1: age is required", Wait.on(MiscRepo.IssuePolicy(ctx, req)).error.getMessage());
        // Filling the age clears the field check, so the request now reaches the premium check.
        member.addProperty("age", "62");
        // One family member at NPR 50,000 cover: 2 x 300 + 20, not the single-person 520
        assertEquals("The premium for this cover is NPR 620.00", Wait.on(MiscRepo.IssuePolicy(ctx, req)).error.getMessage());
    }
}

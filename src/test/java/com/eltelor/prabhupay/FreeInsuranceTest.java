/*
 * Walks the free insurance offer from the home screen's festival section, through its form, to the
 * confirmation page, then checks that the enrolment sticks. A second visit must open straight on
 * the confirmation page. A direct repository call with the same details must fail with a message
 * saying the customer is already enrolled.
 */
package com.eltelor.prabhupay;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.free_insurance.FreeInsuranceActivity;
import com.eltelor.prabhupay.free_insurance.FreeInsuranceConfirmationFragment;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.NameInputView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Free festival insurance from the home Festival section: about page, KYC details and beneficiary, enrolled once. */
@RunWith(RobolectricTestRunner.class)
public class FreeInsuranceTest {

    @Test
    public void enrolsOnceFromTheFestivalSection() {
        LandingActivity home = AppFlow.home();
        Screen.click(home, R.id.festival_dash);
        FreeInsuranceActivity offer = AppFlow.follow(home, FreeInsuranceActivity.class);
        // Proceed leaves the about page for the form with the beneficiary fields and the terms
        // box, which is ticked before submit as a customer would.
        Screen.click(offer, R.id.proceed);
        ((NameInputView) Screen.view(offer, R.id.beneficiaryName)).setText("Gita Sharma");
        Screen.pick(Screen.view(offer, R.id.beneficiaries), "Spouse");
        ((CheckBox) Screen.view(offer, R.id.agree_terms_and_conditions)).setChecked(true);
        Screen.click(offer, R.id.submit);
        Screen.page(offer, FreeInsuranceConfirmationFragment.class);

        // Enrolled: the offer opens on the confirmation page, and a second enrolment is refused.
        Screen.click(home, R.id.festival_dash);
        Screen.page(AppFlow.follow(home, FreeInsuranceActivity.class), FreeInsuranceConfirmationFragment.class);
        JsonObject again = new JsonObject();
        again.addProperty("isInterested", true);
        again.addProperty("beneficiaryName", "Gita Sharma");
        again.addProperty("beneficiaryRelation", "Spouse");
        // The repository call is made directly with the fields the form filled in, and Wait.on
        // holds until it ends so its error can be read.
        Throwable e = Wait.on(MiscRepo.StoreInsuranceOfferDetail(home, again)).error;
        assertTrue(e.getMessage().contains("already enrolled"));
    }
}

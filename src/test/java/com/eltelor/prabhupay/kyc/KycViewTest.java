/*
 * Logs in as the customer whose KYC is pending, opens KYCViewDetailsActivity and waits for its
 * model to load. It then reads the two ViewPager pages through their fragments, which it finds by
 * type in the support fragment manager. The personal page is checked for name, gender, the state,
 * district and local body, and a visible verification badge. The document page is checked for its
 * ID number and issue year. Text is polled with Wait.until because the fields fill in only after
 * setup has returned.
 */
package com.eltelor.prabhupay.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.kyc.view_fragments.FragmentKYCViewPage0;
import com.eltelor.prabhupay.kyc.view_fragments.FragmentKYCViewPage1;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The submitted KYC, opened as LinkAccountActivity / DigitalCreditActivity open it for a pending KYC. */
@RunWith(RobolectricTestRunner.class)
public class KycViewTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Reads a TextView's text from a fragment's view; requireView throws if the fragment has no
     * view yet, so call it only once the page exists.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void pendingKycIsShownWithItsAddressNamesAndDocument() {
        UserPref.setUniqueId(ctx, "device-of-hari");
        assertEquals(null, Backend.login(ctx, "9841000002", Backend.PASSWORD).error);
        KYCViewDetailsActivity a = Robolectric.buildActivity(KYCViewDetailsActivity.class,
                new Intent(ctx, KYCViewDetailsActivity.class)).setup().get();
        // The model arrives after setup returns, so the status is asserted only once it is
        // non-null.
        Wait.until(() -> a.getModel() != null);
        assertEquals("pending", a.kycStatus);

        ViewPager pager = a.findViewById(R.id.kyc_view_pager);
        // Two children means both pages are attached, so both fragments can be found by type in
        // the fragment manager.
        Wait.until(() -> pager.getChildCount() == 2);
        Fragment personal = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentKYCViewPage0).findFirst().get();
        // The test polls until the state text matches, then asserts the rest of the personal page
        // without waiting.
        Wait.until(() -> text(personal, R.id.tv_kycview0_state).equals("Gandaki"));
        assertEquals("Hari", text(personal, R.id.tv_kycview0_fname));
        assertEquals("Male", text(personal, R.id.tv_kycview0_gender));
        assertEquals("Kaski", text(personal, R.id.tv_kycview0_district));
        assertEquals("Pokhara Metropolitan City", text(personal, R.id.tv_kycview0_localbody));
        assertEquals(View.VISIBLE, personal.requireView().findViewById(R.id.verification_status).getVisibility());

        // The pager moves to page 1 before the document fragment is looked up; the issue date is
        // compared only by its leading year digits.
        pager.setCurrentItem(1);
        Fragment document = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentKYCViewPage1).findFirst().get();
        assertEquals("40-02-65-04567", text(document, R.id.tv_kycview1_identiNo));
        assertTrue(text(document, R.id.tv_kycview1_issueddate).startsWith("2059"));
    }
}

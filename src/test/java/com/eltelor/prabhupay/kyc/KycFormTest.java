/*
 * Drives the KYC form end to end: it logs in a customer from the stub server, loads home's profile
 * and KYC status, opens the form from home's KYC card, fills the pages in order and checks what
 * the stub server stored. page() waits for the fragment in R.id.fragment to become the expected
 * page with its view created, so each page step follows the previous page's button click. v()
 * finds views inside that page. attach() writes a small JPEG into the cache and returns it as the
 * picker result for one card.
 */
package com.eltelor.prabhupay.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.form_fragments.Page1KYCFragment;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.prabhupay.landing.viewmodels.LandingActivityViewModel;
import com.eltelor.prabhupay.kyc.form_fragments.Page2KYCFragment;
import com.eltelor.prabhupay.kyc.form_fragments.Page3KYCFragment;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** KYC filled in and submitted from the home KYC card (ExploreFragment.openKycForm) by a customer without KYC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KycFormTest.PictureDecoder.class)
public class KycFormTest {

    /**
     * Robolectric's image decoder lacks the file-descriptor entry SDK 35 uses to show a picked
     * picture (ImageView.setImageURI); this one forwards it to its byte-array entry.
     */
    @Implements(ImageDecoder.class)
    public static class PictureDecoder extends ShadowImageDecoder {
        /**
         * Reads the whole descriptor into memory, then hands the bytes to the byte-array entry
         * with offset 0 and the full length.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            try (FileInputStream in = new FileInputStream(fd)) {
                byte[] bytes = in.readAllBytes();
                return ShadowImageDecoder.nCreate(bytes, 0, bytes.length, preferAnimation, src);
            }
        }
    }

    /**
     * The context used for login, for the cache directory of the pictures and for the string
     * resources.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    /**
     * The form activity under test; each test sets it before calling page() or attach(), because
     * both read it.
     */
    private KYCDetailsRegistrationActivity a;

    /**
     * Page switches follow button clicks, so checking only the fragment's type could return a page
     * whose view does not exist yet; the wait requires both the type and the view.
     */
    private <T extends Fragment> T page(Class<T> type) {
        Wait.until(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.fragment))
                && a.getSupportFragmentManager().findFragmentById(R.id.fragment).getView() != null);
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    /**
     * requireView throws when the page has no view, a case page() rules out before this is called.
     */
    private static <V extends View> V v(Fragment f, int id) {
        return f.requireView().findViewById(id);
    }

    /** A picture chosen in the picker the card opens. */
    private void attach(Fragment page3, int card, String name) throws Exception {
        // A real 40 by 30 JPEG file gives the picked file URI something the image decoder can
        // read.
        File f = new File(ctx.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The card click has to start the picker for a result first; the intent it started is the
        // one receiveResult answers.
        v(page3, card).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** What home (LandingActivity's view model) reads before it shows the KYC card: profile and KYC status. */
    public static void homeLoads(Context ctx) {
        // Both values are cleared first, so the wait below ends only once both requests have set
        // them again, not on values left by an earlier login.
        UserCore.kycStatus = "";
        UserCore.country = "";
        // The view model is created on its own, without LandingActivity, to load the state the
        // home card depends on.
        LandingActivityViewModel home = new LandingActivityViewModel();
        home.requestUserProfile(ctx);
        home.requestKYCStatus(ctx);
        Wait.until(() -> !UserCore.kycStatus.isEmpty() && !UserCore.country.isEmpty());
    }

    /** Home shows the KYC card (with this title, if not null); its button opens the KYC form. */
    private static Intent kycCard(String title) {
        // The card becomes visible only once home has loaded the KYC status, hence the wait before
        // reading its title.
        LandingActivity home = Robolectric.buildActivity(LandingActivity.class).setup().get();
        View card = home.findViewById(R.id.kyc_prompt);
        Wait.until(card::isShown);
        if (title != null) assertEquals(title, ((TextView) card.findViewById(R.id.title)).getText().toString());
        card.findViewById(R.id.update_kyc).performClick();
        // The intent that the card's button started; the tests launch the form activity with it.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fillInThreePagesAndSubmit() throws Exception {
        // This login is expected to be customer 1003, whose stored record is checked at the end.
        Backend.login(ctx, "9841000003", Backend.PASSWORD);
        homeLoads(ctx);
        assertEquals("not_filled", UserCore.kycStatus);
        a = Robolectric.buildActivity(KYCDetailsRegistrationActivity.class, kycCard(null)).setup().get();

        // The form opens with a nationality dialog, which has to be submitted before page 1
        // appears.
        Dialog nationality = ShadowDialog.getLatestDialog();
        ((AnimButton) nationality.findViewById(R.id.submit)).doClick();

        Page1KYCFragment p1 = page(Page1KYCFragment.class);
        v(p1, R.id.next_page_2).performClick();
        // Going on from an empty page 1 is refused with this toast, and the same page stays open.
        assertEquals("Please fill in missing fields", ShadowToast.getTextOfLatestToast());
        ((NameInputView) v(p1, R.id.first_name)).setText("Gita");
        ((NameInputView) v(p1, R.id.last_name)).setText("Rai");
        ((DropdownSelectView) v(p1, R.id.dob_mode_select)).setSelection("AD");
        ((DatePickerView) v(p1, R.id.dob_picker)).setText("1995-03-02");
        ((DropdownSelectView) v(p1, R.id.gender_select)).setSelection("F");
        ((DropdownSelectView) v(p1, R.id.occupation_select)).setSelection("Service");
        ((DropdownSelectView) v(p1, R.id.marital_status_select)).setSelection("Single");
        ((NameInputView) v(p1, R.id.father_name)).setText("Bir Rai");
        ((NameInputView) v(p1, R.id.mother_name)).setText("Sita Rai");
        ((NameInputView) v(p1, R.id.grandFather_name)).setText("Dhan Rai");
        // With every field of page 1 filled, the same button now moves to page 2.
        v(p1, R.id.next_page_2).performClick();

        Page2KYCFragment p2 = page(Page2KYCFragment.class);
        ((DropdownSelectView) v(p2, R.id.perm_state)).setSelection("3");
        ((DropdownSelectView) v(p2, R.id.perm_district)).setSelection("301");
        ((DropdownSelectView) v(p2, R.id.perm_municipality)).setSelection("30101");
        ((FormInputView) v(p2, R.id.p_ward_no)).setText("5");
        ((FormInputView) v(p2, R.id.p_address)).setText("Baneshwor");
        // Clicked after the permanent address is filled; the stored tLocalBody later equals the
        // permanent municipality 30101, without any temporary address being typed.
        v(p2, R.id.copyData_rb).performClick();
        v(p2, R.id.next_page_3).performClick();

        Page3KYCFragment p3 = page(Page3KYCFragment.class);
        ((DropdownSelectView) v(p3, R.id.document_type)).setSelection("Citizenship");
        ((FormInputView) v(p3, R.id.id_number)).setText("01-02-03-04567");
        ((DropdownSelectView) v(p3, R.id.id_issuedFrom)).setSelection("301");
        ((DropdownSelectView) v(p3, R.id.id_issuedDateType)).setSelection("AD");
        ((DatePickerView) v(p3, R.id.id_issuedDateSelector)).setText("2015-06-01");
        ((CheckBox) v(p3, R.id.check_box)).setChecked(true);
        ((AnimButton) v(p3, R.id.submit_kyc)).doClick();
        // Submitting without the three pictures is refused, even with every field filled.
        assertEquals("Please attach all documents", ShadowToast.getTextOfLatestToast());

        // Each card gets its own file name, so each picture is a separate file in the cache.
        attach(p3, R.id.customer_photoSelect_card, "me.jpg");
        attach(p3, R.id.id_frontSelect_card, "front.jpg");
        attach(p3, R.id.id_backSelect_card, "back.jpg");
        ((AnimButton) v(p3, R.id.submit_kyc)).doClick();

        // The success page appears only after the submission has been answered.
        page(SuccessFragment.class);
        Customer c = State.customer("1003");
        // A submitted form leaves the customer's KYC pending, not approved.
        assertEquals("pending", c.kycStatus);
        assertEquals("Gita", c.kyc.get("firstName").getAsString());
        assertEquals("30101", c.kyc.get("tLocalBody").getAsString());
        // Pictures are sent as JPEG data URIs, not as file paths.
        assertTrue(c.kyc.get("idFrontImgUrl").getAsString().startsWith("data:image/jpeg;base64,"));

        // Finishing leaves the form for StarterActivity.
        v(page(SuccessFragment.class), R.id.finish).performClick();
        assertEquals(StarterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedKycIsRefilledFromTheLastSubmissionAndSentAgain() {
        // This login is expected to be customer 1005, whose last submission was rejected.
        Backend.login(ctx, "9841000005", Backend.PASSWORD);
        homeLoads(ctx);
        assertEquals("rejected", UserCore.kycStatus);
        // For a rejected KYC, the home card must carry the kyc_rejected title.
        a = Robolectric.buildActivity(KYCDetailsRegistrationActivity.class, kycCard(ctx.getString(R.string.kyc_rejected))).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the rejection alert brings up the nationality dialog; the wait for its
        // country_radiogroup keeps submit from being looked up in the alert that was just closed.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.country_radiogroup) != null);
        ((AnimButton) ShadowDialog.getLatestDialog().findViewById(R.id.submit)).doClick();

        Page1KYCFragment p1 = page(Page1KYCFragment.class);
        // Page 1 comes back filled from the last submission, with the rejection remark in
        // R.id.text.
        assertEquals("Mina", ((NameInputView) v(p1, R.id.first_name)).getText());
        assertTrue(((TextView) v(p1, R.id.text)).getText().toString().contains("not readable"));
        v(p1, R.id.next_page_2).performClick();
        Page2KYCFragment p2 = page(Page2KYCFragment.class);
        // Page 2 restores the stored municipality code, not just its label.
        assertEquals("40101", ((DropdownSelectView) v(p2, R.id.perm_municipality)).getSelectedItem().Value);
        v(p2, R.id.next_page_3).performClick();
        // No picture is attached this time, yet the submission is accepted, because the pictures
        // of the last submission are sent again.
        Page3KYCFragment p3 = page(Page3KYCFragment.class);
        ((CheckBox) v(p3, R.id.check_box)).setChecked(true);
        ((AnimButton) v(p3, R.id.submit_kyc)).doClick();

        page(SuccessFragment.class);
        Customer c = State.customer("1005");
        assertEquals("pending", c.kycStatus);
        // The stored back picture is the exact data URI that the earlier submission held.
        assertEquals("data:image/jpeg;base64,AA==", c.kyc.get("idBackImgUrl").getAsString());
    }

    @Test
    public void rejectedKycShowsTheRemarkAsWritten() {
        // The remark is written on the stub record before home loads, so the status read by
        // homeLoads is already rejected.
        Backend.login(ctx, "9841000005", Backend.PASSWORD);
        Customer c = State.customer("1005");
        c.kycStatus = "rejected";
        c.kycRemarks = "The document photo is not readable";
        homeLoads(ctx);
        a = Robolectric.buildActivity(KYCDetailsRegistrationActivity.class, kycCard(null)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.country_radiogroup) != null);
        ((AnimButton) ShadowDialog.getLatestDialog().findViewById(R.id.submit)).doClick();
        // The remark must be shown exactly as stored, with no text added or changed.
        assertEquals("The document photo is not readable", ((TextView) v(page(Page1KYCFragment.class), R.id.text)).getText().toString());
    }
}

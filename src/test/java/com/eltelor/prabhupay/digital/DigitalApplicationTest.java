/*
 * Drives the digital-application screens end to end under Robolectric against the stub backend.
 * DigitalApplicationActivity is reached either through the home tile grid (fromTile) or by an
 * intent carrying static_event_id, built the way other entry points start it. Each test goes from
 * the details page through an optional chooser step to a form page and a payment confirmation. It
 * then checks the TransactionFinalActivity intent and the stub State, either the balance drop or
 * the stored request details. The package-visible helpers fields, type, media, attach, search and
 * fillAudition can be reused by other tests; media must register its cursor and stream on the
 * content resolver before attach answers a picker with its Uri.
 */
package com.eltelor.prabhupay.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.eltelor.common.activities.SearchActivity;
import com.eltelor.prabhupay.digital.frags.DigitalFixtureFragment;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm1;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm2;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.FormInputView;
import com.google.gson.JsonObject;

import org.robolectric.fakes.RoboCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.digital.frags.DynamicFormFragmentDA;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationDetails;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.eltelor.utils.customviews.DropdownSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Digital applications from the home tiles: a server-defined form (CUG), paid and submitted. */
@RunWith(RobolectricTestRunner.class)
public class DigitalApplicationTest {

    /**
     * Application context used to log in, to build launch intents and, in media, as the cache
     * directory where picked files are written.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /** The app started from the launcher, home shown, the service tile with this name tapped (after "view more"). */
    private DigitalApplicationActivity fromTile(int name) {
        // Login comes first so the starter activity has a session to continue from; the intent it
        // launched for LandingActivity is then read with Screen.started and used to build home, so
        // home gets the same extras as a real launch.
        Backend.login(ctx);
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        LandingActivity home = Robolectric.buildActivity(LandingActivity.class, Screen.started(starter, LandingActivity.class)).setup().get();
        RecyclerView grid = Screen.view(home, R.id.dash_recycler_view);
        // The dashboard grid fills asynchronously; looking up a row before the adapter has items
        // would find no tile with that label.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        Screen.click(home, R.id.view_more_layout);
        // Rows are matched by their visible text, so the name resource is resolved through home to
        // get the exact label the grid shows.
        Screen.row(grid, home.getString(name)).findViewById(R.id.product_section).performClick();
        // The tile click only records a started intent; the activity under test is built from that
        // intent so it receives whatever extras the tile put.
        return Robolectric.buildActivity(DigitalApplicationActivity.class, Screen.started(home, DigitalApplicationActivity.class)).setup().get();
    }

    /** The field rows of the dynamic form page. */
    static RecyclerView fields(DigitalApplicationActivity a) {
        // The form page nests its lists: the outer non-recursive container holds the field list
        // inside its first row, so the field rows are in that inner dynamic_form_list.
        RecyclerView outer = Screen.page(a, DynamicFormFragmentDA.class).findViewById(R.id.form_container_non_recursive);
        return Screen.row(outer, 0).findViewById(R.id.dynamic_form_list);
    }

    /**
     * Row is the adapter position, so callers depend on the stub's field order; the text goes
     * straight into the row's edit_text with no focus or keyboard events.
     */
    static void type(RecyclerView fields, int row, String text) {
        ((TextView) Screen.row(fields, row).findViewById(R.id.edit_text)).setText(text);
    }

    @Test
    public void applyForTheCugFormFromItsTile() {
        // The same flow covers title check, apply, two typed fields, one dropdown pick, MPIN
        // payment and the final screen.
        DigitalApplicationActivity a = fromTile(R.string.cug_form);
        View details = Screen.page(a, FragmentDigitalApplicationDetails.class);
        assertEquals("CUG Form", ((TextView) details.findViewById(R.id.digi_title_name)).getText().toString());
        // The balance is read before applying so the later difference counts only this payment.
        double before = State.customer("1001").balance;
        details.findViewById(R.id.digi_apply).performClick();

        RecyclerView form = fields(a);
        type(form, 0, "Sita Sharma");
        type(form, 1, "9841000001");
        Screen.pick((DropdownSelectView) Screen.row(form, 2).findViewById(R.id.drop_down), "Staff 500");
        Screen.click(a, R.id.next);
        Screen.confirmPaymentWithMpin();

        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        // For this form, index 1 of detail_values holds the form title, while in the audition test
        // the same index holds the applicant name.
        assertEquals("CUG Form", done.getStringArrayListExtra("detail_values").get(1));
        // The assertion expects exactly 100 to leave customer 1001; the 0.001 delta absorbs
        // floating-point rounding of the double balance.
        assertEquals(before - 100, State.customer("1001").balance, 0.001);
    }

    @Test
    public void preBookAWorldCupFixture() {
        // No tile is tapped here; the activity starts from a hand-built intent, so only the login
        // is needed first.
        Backend.login(ctx);
        // As DashProductRecyclerAdapter's world_cup tile starts it.
        Intent tile = new Intent(ctx, DigitalApplicationActivity.class).putExtra("static_event_id", 56);
        DigitalApplicationActivity a = Robolectric.buildActivity(DigitalApplicationActivity.class, tile).setup().get();
        View details = Screen.page(a, FragmentDigitalApplicationDetails.class);
        // For this event the details button reads Fixtures, so a fixture chooser sits between the
        // details page and the form.
        assertEquals("Fixtures", ((TextView) details.findViewById(R.id.text_view_button_label)).getText().toString());
        details.findViewById(R.id.digi_apply).performClick();

        RecyclerView fixtures = Screen.page(a, DigitalFixtureFragment.class).findViewById(R.id.tiesheet_recycler);
        // Tapping the fixture row labeled MDV leads on to the dynamic form, and that choice
        // decides the fixtureId sent.
        Screen.row(fixtures, "MDV").findViewById(R.id.constraint_tie_sheet).performClick();
        RecyclerView form = fields(a);
        type(form, 0, "Ram Thapa");
        type(form, 1, "9841000001");
        // Row 2 is looked up but not edited, so the payment goes ahead with whatever the form
        // holds there.
        Screen.row(form, 2);
        Screen.click(a, R.id.next);
        Screen.confirmPaymentWithMpin();

        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        // The first stored transaction of customer 1001 is taken as this payment, and its details
        // are the JSON the app sent.
        JsonObject sent = State.txns("1001").get(0).details;
        // The chosen fixture must arrive as the fixtureId of the first entry of recursiveFields.
        assertEquals(5602, sent.getAsJsonArray("recursiveFields").get(0).getAsJsonObject().get("fixtureId").getAsInt());
    }

    /** A picked file: the content resolver answers its path/name columns and its bytes (the preview does not decode it). */
    static Uri media(Context ctx, String name, byte[] bytes) throws Exception {
        // Writing a real cache file keeps the _data column pointing at a path that exists, for
        // code that opens the file by path.
        File f = new File(ctx.getCacheDir(), "picked-" + name);
        Files.write(f.toPath(), bytes);
        Uri uri = Uri.parse("picked://media/" + name);
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList("_data", OpenableColumns.DISPLAY_NAME));
        // One cursor row that pairs the absolute file path with the display name, in the column
        // order set above.
        c.setResults(new Object[][]{{f.getAbsolutePath(), name}});
        shadowOf(ctx.getContentResolver()).setCursor(uri, c);
        // The supplier builds a new stream on each call, so the app can open the same Uri more
        // than once and read all bytes each time.
        shadowOf(ctx.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /**
     * Short byte arrays used as picked-file contents; the preview does not decode them, so
     * complete media files are not needed.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1};
    /**
     * MP4.length is later compared with the byte count the server stores for the second video.
     */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0};

    /** Taps a picker button and answers the picker with this file. */
    static void attach(Activity a, int button, Uri file) {
        Screen.click(a, button);
        // getNextStartedActivity removes the picker intent from the queue, so each attach must
        // follow its own button click and no other activity start may come in between.
        Intent picker = shadowOf(a).getNextStartedActivity();
        // Replying to that exact intent lets Robolectric route the result to the request code the
        // app used when it opened the picker.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Taps a field that opens SearchActivity and answers with one of the choices it was given (as SearchActivity does). */
    static void search(Activity a, int field, String choice) {
        Screen.click(a, field);
        Intent search = Screen.started(a, SearchActivity.class);
        // The choice must be in the search_location list the field passed, so a list that has not
        // loaded or a wrong value fails here and is never sent back.
        assertTrue(Arrays.asList(search.getStringArrayExtra("search_location")).contains(choice));
        // The reply copies extra_data from the request unchanged and puts the choice under
        // Intent.EXTRA_RETURN_RESULT, with result code 100, in the shape SearchActivity itself
        // returns.
        shadowOf(a).receiveResult(search, 100, new Intent().putExtra("extra_data", search.getStringExtra("extra_data"))
                .putExtra(Intent.EXTRA_RETURN_RESULT, choice));
    }

    /** Form 2 of an audition filled in (India, so no Nepal address). */
    static void fillAudition(DigitalApplicationActivity a, byte[] photo) throws Exception {
        Context ctx = a;
        // Media-read permissions are granted before any upload button is tapped, so the taps lead
        // straight to a picker.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        View form = Screen.page(a, FragmentDigitalApplicationForm2.class);
        ((FormInputView) form.findViewById(R.id.fullName)).setText("Gita Rai");
        ((DatePickerView) form.findViewById(R.id.dob_view)).setText("2004-03-15");
        Screen.pick(form.findViewById(R.id.gender), "Female");
        // The country field is enabled only once its data is ready; clicking it earlier would hit
        // a disabled view and start no search.
        Wait.until(() -> form.findViewById(R.id.countryText).isEnabled());
        search(a, R.id.countryText, "India");
        ((FormInputView) form.findViewById(R.id.p_address)).setText("Dharan 5");
        ((FormInputView) form.findViewById(R.id.phone)).setText("@gita.dances");
        ((FormInputView) form.findViewById(R.id.mobile)).setText("9841000001");
        ((FormInputView) form.findViewById(R.id.email)).setText("gita@example.com");
        // The audition location field is likewise waited on until enabled before its search is
        // opened.
        Wait.until(() -> form.findViewById(R.id.tiet_preference_audition_location).isEnabled());
        search(a, R.id.tiet_preference_audition_location, "Pokhara");
        // The photo bytes come from the caller, so a test can pass either the short JPEG array or
        // real encoded image data.
        attach(a, R.id.btn_upload_photo, media(ctx, "me.jpg", photo));
        // Both videos reuse the MP4 bytes under different names; each attach pops its own picker
        // intent in turn.
        attach(a, R.id.video1btn, media(ctx, "dance.mp4", MP4));
        attach(a, R.id.video2btn, media(ctx, "song.mp4", MP4));
    }

    @Test
    public void applyForAnAuditionWithPhotoAndVideos() throws Exception {
        DigitalApplicationActivity a = fromTile(R.string.digital_audition);
        RecyclerView list = Screen.view(a, R.id.recyclerView);
        // The audition is picked from the list by its row label, which makes the apply button
        // available on the next page.
        Screen.row(list, "TikTok Star").findViewById(R.id.layout).performClick();
        Screen.view(a, R.id.digi_apply).performClick();
        // The balance is read after apply and before the form is filled, so the 500 checked below
        // is the audition payment alone.
        double before = State.customer("1001").balance;
        fillAudition(a, JPEG);
        Screen.click(a, R.id.submit);
        Screen.confirmPaymentWithMpin();

        Intent done = Screen.started(a, TransactionFinalActivity.class);
        assertTrue(done.getBooleanExtra("INTENT_IS_SUCCESS", false));
        assertEquals("Gita Rai", done.getStringArrayListExtra("detail_values").get(1));
        assertEquals(before - 500, State.customer("1001").balance, 0.001);
        JsonObject kept = State.txns("1001").get(0).details;
        // The server keeps the picked audition location under PreferredAuditionLocation.
        assertEquals("Pokhara", kept.get("PreferredAuditionLocation").getAsString());
        // VideoTwoBytes must equal the length of the second file's bytes, which shows that upload
        // reached the stub in full.
        assertEquals(MP4.length, kept.get("VideoTwoBytes").getAsInt());
    }

    @Test
    public void applyForATalentHuntByAuditionType() throws Exception {
        Backend.login(ctx);
        // As the home banner "gurubaa" starts it.
        Intent banner = new Intent(ctx, DigitalApplicationActivity.class).putExtra("static_event_id", 18);
        // The flag value is added exactly as the banner launch adds it and is passed through
        // unchanged.
        DigitalApplicationActivity a = Robolectric.buildActivity(DigitalApplicationActivity.class, banner.addFlags(0x00400000)).setup().get();
        Screen.view(a, R.id.digi_apply).performClick();
        View form1 = Screen.page(a, FragmentDigitalApplicationForm1.class);
        // Form 1 needs an audition type, a location and a photo before nextFrom1 moves on; the
        // location dropdown is looked up from the activity rather than from form1.
        Screen.pick(form1.findViewById(R.id.digi_auditiontype), "physical");
        Screen.pick(Screen.view(a, R.id.digi_location), "KTM");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Unlike the short JPEG array, these are bytes of an actually encoded 40x30 bitmap, so any
        // code that decodes the picked photo gets a valid image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        attach(a, R.id.customer_photoSelect_card, media(ctx, "me.jpg", jpeg.toByteArray()));
        Screen.click(a, R.id.nextFrom1);

        RecyclerView form = fields(a);
        type(form, 0, "Hari Gurung");
        type(form, 1, "9841000001");
        Screen.click(a, R.id.next);
        Screen.confirmPaymentWithMpin();

        assertTrue(Screen.started(a, TransactionFinalActivity.class).getBooleanExtra("INTENT_IS_SUCCESS", false));
        JsonObject sent = State.txns("1001").get(0).details;
        // The location picked on form 1 must reach the server under location, even though payment
        // happens on the later dynamic form.
        assertEquals("KTM", sent.get("location").getAsString());
    }

    @Test
    public void aDigitalAuditionLinkOpensItsAudition() {
        Backend.login(ctx);
        // As ExploreFragment opens the one-link "digitalaudition/25" (and the banner AR#DigitalAudition?25).
        Intent link = new Intent(ctx, DigitalApplicationActivity.class).putExtra("static_event_id", 25).putExtra("is_nepal_idol", true);
        // The is_nepal_idol extra goes with event id 25, as the deep link and banner launches pass
        // it.
        DigitalApplicationActivity a = Robolectric.buildActivity(DigitalApplicationActivity.class, link).setup().get();
        View details = Screen.page(a, FragmentDigitalApplicationDetails.class);
        assertEquals("Nepal Idol", ((TextView) details.findViewById(R.id.digi_title_name)).getText().toString());
        details.findViewById(R.id.digi_apply).performClick();
        // The final Screen.page call is the check: after apply, form 2 must be the page shown.
        Screen.page(a, FragmentDigitalApplicationForm2.class);
    }
}

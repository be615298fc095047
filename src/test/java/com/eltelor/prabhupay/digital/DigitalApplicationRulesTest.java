/*
 * Checks the rules a digital application rests on, both on screen and in the server's answers. A
 * form with a required field left empty shows an error and opens no dialog, and the server refuses
 * the same values without a mobile number. A customer applying twice to one event is charged once
 * and refused the second time. An audition upload is refused when the photo is not an image or a
 * video slot holds an image, with no charge. The helpers confirm and upload build the request
 * bodies and return the call's error, or null on success.
 */
package com.eltelor.prabhupay.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.DigitalApplicationRepo;
import com.eltelor.prabhupay.digital.frags.FragmentDigitalApplicationForm2;
import com.eltelor.stubserver.State;
import com.eltelor.testing.Backend;
import com.eltelor.testing.Screen;
import com.eltelor.testing.Wait;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The rules a digital application rests on: required fields, one application each, the file types of an audition. */
@RunWith(RobolectricTestRunner.class)
public class DigitalApplicationRulesTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Test
    public void aRequiredFieldLeftEmptyStopsTheForm() {
        Backend.login(ctx);
        // As the cug_form tile starts it.
        Intent tile = new Intent(ctx, DigitalApplicationActivity.class).putExtra("static_event_id", 50);
        DigitalApplicationActivity a = Robolectric.buildActivity(DigitalApplicationActivity.class, tile).setup().get();
        Screen.view(a, R.id.digi_apply).performClick();
        RecyclerView form = DigitalApplicationTest.fields(a);
        DigitalApplicationTest.type(form, 0, "Sita Sharma");
        Screen.row(form, 3);
        Screen.click(a, R.id.next);

        // Row 1 was left empty, so its input layout carries an error and no dialog opened: the
        // form went no further.
        assertNotNull(((TextInputLayout) Screen.row(form, 1).findViewById(R.id.text_input_layout)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        // Sends the values without a mobile number straight to the server, which refuses them with
        // "Mobile Number is required".
        JsonObject values = new JsonObject();
        values.addProperty("fullName", "Sita Sharma");
        values.addProperty("package", "Staff 500");
        assertEquals("Mobile Number is required", confirm("50", "100.00", values).getMessage());
    }

    @Test
    public void aCustomerAppliesOnce() {
        Backend.login(ctx);
        JsonObject values = new JsonObject();
        values.addProperty("fullName", "Sita Sharma");
        double before = State.customer("1001").balance;
        // The first application succeeds, the second is refused, and the balance falls by 150 only
        // once.
        assertNull(confirm("41", "150.00", values));
        assertEquals("You have already applied for League Pre-booking", confirm("41", "150.00", values).getMessage());
        assertEquals(before - 150, State.customer("1001").balance, 0.001);
    }

    /** Submits a filled form as DynamicFormFragmentDA does; the error, or null. */
    private Throwable confirm(String eventId, String amount, JsonObject values) {
        JsonObject body = new JsonObject();
        body.addProperty("eventId", eventId);
        body.addProperty("amount", amount);
        // The values are wrapped as the single element of recursiveFields.
        JsonArray fields = new JsonArray();
        fields.add(values);
        body.add("recursiveFields", fields);
        return Wait.on(DigitalApplicationRepo.ConfirmApplication(ctx, body)).error;
    }

    @Test
    public void anAuditionTakesAnImageAndTwoVideos() {
        Backend.login(ctx);
        double before = State.customer("1001").balance;
        // Bytes that start with a PDF header rather than image data.
        byte[] pdf = "%PDF-1.4 not a photo".getBytes();
        // Each upload fails on one file: first a PDF as the photo, then a JPEG in the video slots.
        assertEquals("Please upload a photo (JPEG or PNG)", upload(pdf, DigitalApplicationTest.MP4).getMessage());
        assertEquals("Video 1 must be a video file", upload(DigitalApplicationTest.JPEG, DigitalApplicationTest.JPEG).getMessage());
        // Neither refused upload charged the 300.00 amount.
        assertEquals(before, State.customer("1001").balance, 0.001);
    }

    /** The multipart upload of form 2 for the Sadhana audition; the error, or null. */
    private Throwable upload(byte[] photo, byte[] video) {
        Map<String, RequestBody> parts = new HashMap<>();
        // Text fields as name and value pairs, each turned into a part by createPartFromString and
        // keyed by field name.
        String[][] text = {{"FullName", "Gita Rai"}, {"EventId", "8"}, {"Dob", "2004-03-15"}, {"Email", "gita@example.com"},
                {"CountryName", "India"}, {"Gender", "Female"}, {"PreferredAuditionLocation", "Pokhara"}, {"MobileNumber", "9841000001"}, {"Amount", "300.00"}};
        for (String[] t : text) parts.put(t[0], FragmentDigitalApplicationForm2.createPartFromString(t[1]));
        List<MultipartBody.Part> files = new ArrayList<>();
        // Three files; both video slots carry the same bytes, so one wrong type fails either.
        files.add(MultipartBody.Part.createFormData("PhotoOne", "me.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)));
        files.add(MultipartBody.Part.createFormData("VideoOne", "a.mp4", RequestBody.create(MediaType.parse("video/mp4"), video)));
        files.add(MultipartBody.Part.createFormData("VideoTwo", "b.mp4", RequestBody.create(MediaType.parse("video/mp4"), video)));
        return Wait.on(DigitalApplicationRepo.ConfirmApplicationAll(ctx, parts, files)).error;
    }
}

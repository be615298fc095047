// Part of the replacement backend for the wallet app (stubs/server): digital applications (replaces the audition / application-form backend).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Customer;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.eltelor.stubserver.Txn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Application forms (EventTicketing/*) and auditions (DigitalAudition/*) come from data/digital.json.
 * A filled form is checked against its fields (required, dropdown options, the fixture of a
 * pre-booking), its fee checked and debited, and kept in the list "digital_applications"; an
 * audition takes its text fields, a photo and two videos as multipart parts and stores them the
 * same way. A customer applies once per application (once per fixture for a pre-booking).
 */
public class DigitalApplicationArea implements Area {

    @Override
    public void register(Routes r) {
        r.any("EventTicketing/GetApplicationForms", req -> Env.ok(data().get("forms")));
        r.post("DigitalAudition/GetAllDigitalAudition", req -> Env.ok(data().get("auditions")));
        r.post("DigitalAudition/GetCountryList", req -> Env.ok(data().get("countries")));
        r.post("DigitalAudition/GetAuditionLocation", req -> Env.ok(data().get("locations")));
        r.post("EventTicketing/ConfirmApplication", this::confirmForm);
        r.post("DigitalAudition/ConfirmApplication", this::confirmAudition);
    }

    private static JsonObject data() {
        return State.data("digital.json").getAsJsonObject();
    }

    /** The fixtures of a pre-booking application (EventTicketing/GetTieSheet), or null for another event. */
    public static JsonArray fixtures(String eventId) {
        JsonObject all = data().getAsJsonObject("fixtures");
        return all.has(eventId) ? all.getAsJsonArray(eventId) : null;
    }

    private static JsonObject application(String eventId) {
        for (String list : new String[]{"forms", "auditions"})
            for (JsonElement e : data().getAsJsonArray(list))
                if (e.getAsJsonObject().get("eventId").getAsString().equals(eventId)) return e.getAsJsonObject();
        throw new ApiError("Application not found");
    }

    /** A filled server-defined form (DynamicFormFragmentDA): values in recursiveFields[0]. */
    private Object confirmForm(Req req) {
        Customer c = req.customer();
        JsonObject app = application(req.str("eventId"));
        JsonArray filled = req.body.has("recursiveFields") && req.body.get("recursiveFields").isJsonArray()
                ? req.body.getAsJsonArray("recursiveFields") : new JsonArray();
        JsonObject values = filled.size() > 0 ? filled.get(0).getAsJsonObject() : new JsonObject();
        String key = app.get("eventId").getAsString();
        checkAudition(app, req);
        for (JsonElement e : app.getAsJsonArray("inputFields")) {
            JsonObject field = e.getAsJsonObject();
            String name = Env.text(field, "fieldName"), value = Env.text(values, name);
            if (name.equals("fixtureId")) {
                if (!isFixture(key, value)) throw new ApiError("Please choose a fixture");
                key += "|" + value;
            } else if (value.isEmpty()) {
                if ("true".equalsIgnoreCase(Env.text(field, "isMandatory"))) throw new ApiError(Env.text(field, "fieldLabel") + " is required");
            } else if ("dropdown".equals(Env.text(field, "fieldType")) && !isOption(Env.text(field, "fieldData"), value)) {
                throw new ApiError("Invalid " + Env.text(field, "fieldLabel"));
            }
        }
        String name = Env.text(values, "fullName");
        Txn txn = submit(c, app, key, req.str("amount"), name, Env.text(values, "mobileNumber"), values, req.body);
        return Env.ok("Application submitted successfully", Env.obj("applicationId", txn.id, "name", name,
                "eventName", app.get("name").getAsString(), "amount", app.get("amount").getAsString()));
    }

    /**
     * An application with audition types (FragmentDigitalApplicationForm1): a known type, then a
     * location of that type where it has locations, else a video link; the photo when required.
     */
    private static void checkAudition(JsonObject app, Req req) {
        if (app.get("typeLabel").isJsonNull()) return;
        String type = req.str("type"), location = req.str("location");
        boolean known = false;
        for (JsonElement t : app.getAsJsonArray("typeData")) known |= Env.text(t.getAsJsonObject(), "value").equals(type);
        if (!known) throw new ApiError("Please select the audition type");
        JsonArray locations = null;
        for (JsonElement l : app.getAsJsonArray("locationData"))
            if (Env.text(l.getAsJsonObject(), "type").equals(type)) locations = l.getAsJsonObject().getAsJsonArray("location");
        if (locations != null) {
            boolean found = false;
            for (JsonElement l : locations) found |= Env.text(l.getAsJsonObject(), "value").equals(location);
            if (!found) throw new ApiError("Please select the audition location");
        } else if (!req.has("videoDesc")) {
            throw new ApiError("Please give the link to your video");
        }
        if ("true".equalsIgnoreCase(Env.text(app, "photoRequired"))) {
            byte[] photo;
            try {
                photo = java.util.Base64.getMimeDecoder().decode(req.str("photoBase64"));
            } catch (IllegalArgumentException e) {
                photo = null;
            }
            if (!isImage(photo)) throw new ApiError("Please upload a photo (JPEG or PNG)");
        }
    }

    /** The form sends the label of the chosen option (DFormDropDownViewHolder.getValue). */
    private static boolean isOption(String fieldData, String value) {
        for (JsonElement o : com.google.gson.JsonParser.parseString(fieldData).getAsJsonArray())
            if (Env.text(o.getAsJsonObject(), "Label").equals(value) || Env.text(o.getAsJsonObject(), "Value").equals(value)) return true;
        return false;
    }

    private static boolean isFixture(String eventId, String subEventId) {
        JsonArray list = fixtures(eventId);
        if (list != null) for (JsonElement f : list)
            if (f.getAsJsonObject().get("subEventId").getAsString().equals(subEventId)) return true;
        return false;
    }

    /** An audition (FragmentDigitalApplicationForm2): text parts, PhotoOne, VideoOne, VideoTwo. */
    private Object confirmAudition(Req req) {
        Customer c = req.customer();
        JsonObject app = application(req.str("EventId"));
        String[][] required = {{"FullName", "Full name"}, {"Dob", "Date of birth"}, {"Gender", "Gender"}, {"CountryName", "Country"},
                {"MobileNumber", "Mobile number"}, {"Email", "Email"}, {"PreferredAuditionLocation", "Audition location"}};
        for (String[] f : required) if (!req.has(f[0])) throw new ApiError(f[1] + " is required");
        boolean known = false;
        for (JsonElement l : data().getAsJsonArray("locations"))
            known |= l.getAsJsonObject().get("text").getAsString().equals(req.str("PreferredAuditionLocation").trim());
        if (!known) throw new ApiError("Unknown audition location");
        if (!isImage(req.files.get("PhotoOne"))) throw new ApiError("Please upload a photo (JPEG or PNG)");
        if (!isVideo(req.files.get("VideoOne"))) throw new ApiError("Video 1 must be a video file");
        if (!isVideo(req.files.get("VideoTwo"))) throw new ApiError("Video 2 must be a video file");
        JsonObject kept = req.body.deepCopy();
        for (String part : req.files.keySet()) kept.addProperty(part + "Bytes", req.files.get(part).length);
        JsonObject fields = req.body.deepCopy();
        fields.remove("EventId");
        fields.remove("Amount");
        Txn txn = submit(c, app, app.get("eventId").getAsString(), req.str("Amount"), req.str("FullName"), req.str("MobileNumber"), fields, kept);
        return Env.ok("Application submitted successfully", Env.obj("applicatoinId", txn.id,
                "fullName", req.str("FullName"), "mobileNumber", req.str("MobileNumber")));
    }

    private static boolean isImage(byte[] b) {
        return b != null && b.length > 3 && ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8
                || (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
    }

    /** MP4/3GP/MOV ("ftyp" box), Matroska/WebM or AVI. */
    private static boolean isVideo(byte[] b) {
        if (b == null || b.length < 12) return false;
        return b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p'
                || (b[0] & 0xff) == 0x1A && (b[1] & 0xff) == 0x45 && (b[2] & 0xff) == 0xDF && (b[3] & 0xff) == 0xA3
                || b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'A' && b[9] == 'V' && b[10] == 'I';
    }

    /**
     * Checks the fee and a first application, debits the fee and keeps the application; the payment
     * carries the form as the detail page's application case (EAF) reads it: eventApplicationForm
     * with the filled fields as recursiveFields of fieldName / fieldValue and its PDF link.
     */
    private static Txn submit(Customer c, JsonObject app, String key, String amount, String name, String mobile, JsonObject fields,
                              JsonObject details) {
        double fee = Double.parseDouble(app.get("amount").getAsString());
        double sent;
        try {
            sent = Double.parseDouble(amount.trim());
        } catch (NumberFormatException e) {
            sent = -1;
        }
        if (Math.abs(sent - fee) > 0.001) throw new ApiError("Amount does not match the application fee");
        synchronized (State.class) {
            List<JsonObject> apps = State.list("digital_applications");
            for (JsonObject a : apps)
                if (a.get("customerId").getAsString().equals(c.id) && a.get("key").getAsString().equals(key))
                    throw new ApiError("You have already applied for " + app.get("name").getAsString());
            Txn txn;
            if (fee > 0) {
                txn = Payments.pay(c, "", fee, 0, "EAF", app.get("name").getAsString(), app.get("eventId").getAsString(), mobile, details);
                JsonArray recursive = new JsonArray();
                for (Map.Entry<String, JsonElement> f : fields.entrySet())
                    recursive.add(Env.obj("fieldName", f.getKey(), "fieldValue", f.getValue()));
                txn.details.add("eventApplicationForm", Env.obj("applicationId", txn.id, "name", name, "mobile", mobile,
                        "typeLabel", app.get("typeLabel"), "type", Env.text(details, "type"),
                        "companyLabel", Env.text(details, "company").isEmpty() ? "" : app.get("companyLabel"), "company", Env.text(details, "company"),
                        "recursiveFields", recursive, "applicationPDF", HistoryArea.ticketUrl(txn.id)));
            } else {
                txn = new Txn();
                txn.id = State.nextId();
            }
            apps.add(Env.obj("customerId", c.id, "key", key, "eventId", app.get("eventId").getAsString(), "applicationId", txn.id, "details", details));
            return txn;
        }
    }
}

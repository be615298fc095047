// Part of the replacement backend for the wallet app (stubs/server): hospital appointments
// (Mediflow hospitals, the Teku lookup and ticket) and lab tests. Seed data: data/hospital.json.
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

public class HospitalArea implements Area {

    private static JsonObject seed;

    private static synchronized JsonObject seed() {
        if (seed == null) seed = State.data("hospital.json").getAsJsonObject();
        return seed;
    }

    @Override
    public void register(Routes r) {
        // ---- Mediflow hospitals ----
        r.post("MediFlow/GetMediflowList", req -> Env.ok(seed().get("mediflow")));
        r.post("MediFlow/GetBillingModelist", req -> Env.ok(merchant(req).get("billingModes")));
        r.post("MediFlow/GetDepartmentList", req -> Env.ok(merchant(req).get("departments")));
        r.post("MediFlow/GetPatientTypeList", req -> Env.ok(merchant(req).get("patientTypes")));
        r.post("MediFlow/GetConsaltantList", this::consultants);
        r.post("MediFlow/GetRateForBilling", req -> {
            double rate = rate(req, merchant(req));
            return Env.ok(Env.obj("code", "000", "message", "Success", "paidAmount", Payments.money(rate)));
        });
        r.post("MediFlow/HoldConsultant", this::hold);
        r.post("MediFlow/GetUpdateDetails", req -> {
            JsonObject p = find(patients(merchant(req)), "id", req.str("id"));
            if (p == null) throw new ApiError("Patient not found");
            return Env.ok(p.deepCopy());
        });
        r.post("MediFlow/PostRegistration", this::register);
        r.post("MediFlow/GetDistrictList", req -> Env.ok(seed().get("districts")));
        r.post("MediFlow/GetMunicipalityGetByDistrictId", req -> {
            JsonElement list = seed().getAsJsonObject("municipalities").get(req.str("id"));
            if (list == null) throw new ApiError("No municipality found");
            return Env.ok(list);
        });
        r.post("MediFlow/InitialLookupData", req -> Env.ok(seed().get("districts")));

        // ---- Teku hospital (lookup, patient, service charge; the ticket is paid through BillPayment) ----
        r.post("BillPayment/GetHospitalLookUp", req -> {
            JsonObject t = teku();
            JsonArray localBodies = new JsonArray();
            for (java.util.Map.Entry<String, JsonElement> e : t.getAsJsonObject("localBodies").entrySet()) {
                localBodies.addAll(e.getValue().getAsJsonArray());
            }
            return Env.ok(Env.obj("code", "000", "message", "Success", "departments", t.get("departments"),
                    "districts", t.get("districts"), "localBodies", localBodies, "genders", t.get("genders"),
                    "ageTypes", t.get("ageTypes"), "ticketTypes", t.get("ticketTypes")));
        });
        r.post("BillPayment/getHospitalLocalBody", req -> {
            JsonElement list = teku().getAsJsonObject("localBodies").get(req.str("districtId"));
            if (list == null) return Env.ok(Env.obj("code", "01", "message", "No local body found for this district"));
            return Env.ok(Env.obj("code", "000", "message", "Success", "localBodies", list));
        });
        r.post("BillPayment/GetPatientInfo", req -> {
            JsonObject p = find(teku().getAsJsonArray("patients"), "patientId", req.str("patientId").trim());
            if (p == null) throw new ApiError("Patient not found");
            JsonObject type = find(teku().getAsJsonArray("ticketTypes"), "id", p.get("ticketTypeId").getAsString());
            p.addProperty("ticketType", type.get("name").getAsString());
            p.add("regularRate", type.get("regularRate"));
            p.add("followupRate", type.get("followupRate"));
            return Env.ok(p);
        });
        r.post("BillPayment/GetTekuHospitalSCharge", req -> {
            double amount = req.num("amount", 0);
            if (!(amount > 0)) return Env.ok(Env.obj("code", "01", "message", "Invalid amount", "sCharge", 0));
            return Env.ok(Env.obj("code", "000", "message", "Success", "sCharge", tekuCharge(amount)));
        });

        // ---- lab tests ----
        r.post("BillPayment/GetHealthCareCategory", req ->
                Env.ok(Env.obj("code", "000", "message", "Success", "categoryList", seed().get("labCategories"))));
        r.post("BillPayment/GetHealthCareDistrict", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed().getAsJsonArray("labs")) {
                JsonObject lab = e.getAsJsonObject();
                if (!offers(lab, req.str("serviceName"), "")) continue;
                if (!out.contains(lab.get("district"))) out.add(lab.get("district"));
            }
            return Env.ok(Env.obj("code", "000", "message", "Success", "districtList", out));
        });
        r.post("BillPayment/GeHealthCareTestList", this::testList);
        r.post("BillPayment/GeHealthCareLabList", this::labList);
        r.post("BillPayment/HealthCareBookLabAppiontment", this::bookLab);
    }

    // ---- Mediflow ----

    private static JsonObject merchant(Req req) {
        JsonObject m = seed().getAsJsonObject("merchants").getAsJsonObject(req.str("merchantId"));
        if (m == null) throw new ApiError("Hospital not found");
        return m;
    }

    /** Seeded patients of a merchant plus those registered while the server runs. */
    private static JsonArray patients(JsonObject merchant) {
        return merchant.getAsJsonArray("patients");
    }

    private static double rate(Req req, JsonObject merchant) {
        JsonObject rate = null;
        for (JsonElement e : merchant.getAsJsonArray("rates")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("departmentId").getAsString().equals(req.str("departmentId"))
                    && o.get("billingModeId").getAsString().equals(req.str("billingModeId"))) rate = o;
        }
        if (rate == null) throw new ApiError("No rate for this department and billing mode");
        boolean followUp = "yes".equalsIgnoreCase(req.str("followUp")) || "yes".equalsIgnoreCase(req.str("isFollowUp"));
        return rate.get(followUp ? "followUp" : "regular").getAsDouble();
    }

    private static int held(String merchantId, String consultantId, String date) {
        int n = 0;
        for (JsonObject h : State.list("hospitalHolds")) {
            if (h.get("merchantId").getAsString().equals(merchantId) && h.get("consultantId").getAsString().equals(consultantId)
                    && h.get("date").getAsString().equals(date)) n++;
        }
        return n;
    }

    private Object consultants(Req req) {
        JsonObject m = merchant(req);
        JsonArray out = new JsonArray();
        synchronized (State.class) {
            for (JsonElement e : m.getAsJsonArray("consultants")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("departmentId").getAsString().equals(req.str("departmentId"))) continue;
                int left = c.get("bookingQuota").getAsInt() - held(req.str("merchantId"), c.get("consultantId").getAsString(), req.str("date"));
                if (left <= 0) continue;
                out.add(Env.obj("id", c.get("consultantId"), "consultantId", c.get("consultantId"),
                        "strDoctorName", c.get("strDoctorName"), "bookingQuota", String.valueOf(left),
                        "regQuota", c.get("bookingQuota").getAsString(), "bookingDays", req.str("date"),
                        "regDay", req.str("date"), "regEndTime", "17:00", "planType", "OPD"));
            }
        }
        return Env.ok(out);
    }

    private Object hold(Req req) {
        Customer c = req.customer();
        JsonObject m = merchant(req);
        JsonObject consultant = find(m.getAsJsonArray("consultants"), "consultantId", req.str("consultantId"));
        if (consultant == null) throw new ApiError("01", "Consultant not found", "Please select a consultant");
        double amount = rate(req, m);
        synchronized (State.class) {
            String date = req.str("consultantDate");
            if (held(req.str("merchantId"), req.str("consultantId"), date) >= consultant.get("bookingQuota").getAsInt()) {
                throw new ApiError("01", "Slot full", "No appointment slot left for this consultant on " + date);
            }
            JsonObject hold = Env.obj("referenceNo", "R" + State.nextId(), "customerId", c.id,
                    "merchantId", req.str("merchantId"), "consultantId", req.str("consultantId"), "date", date,
                    "departmentId", req.str("departmentId"), "amount", amount, "used", false);
            State.list("hospitalHolds").add(hold);
            return Env.ok(Env.obj("referenceNo", hold.get("referenceNo"), "amount", Payments.money(amount)));
        }
    }

    private Object register(Req req) {
        Customer c = req.customer();
        JsonObject m = merchant(req);
        JsonObject hold;
        synchronized (State.class) {
            hold = null;
            for (JsonObject h : State.list("hospitalHolds", c.id)) {
                if (h.get("referenceNo").getAsString().equals(req.str("reserveRef"))) hold = h;
            }
            if (hold == null) throw new ApiError("Appointment reservation not found");
            if (hold.get("used").getAsBoolean()) throw new ApiError("This appointment is already registered");
        }
        JsonObject consultant = find(m.getAsJsonArray("consultants"), "consultantId", hold.get("consultantId").getAsString());
        JsonObject department = find(m.getAsJsonArray("departments"), "id", hold.get("departmentId").getAsString());
        String first = req.has("srtFname") ? req.str("srtFname") : req.str("name");
        String last = req.str("strLname");
        Txn t = Payments.pay(c, req.str("mpinNumber"), hold.get("amount").getAsDouble(), 0, "HOSP",
                "Hospital - " + seedName(req.str("merchantId")),
                req.str("merchantId"), (first + " " + last).trim(), req.body);
        synchronized (State.class) {
            hold.addProperty("used", true);
            String patientId = req.has("id") ? req.str("id") : req.str("paitentID");
            if (patientId.isEmpty()) {
                patientId = "P-" + State.nextId();
                patients(m).add(Env.obj("id", patientId, "name", first, "strLname", last,
                        "dtmDOB", req.str("dtmDOB") + "T00:00:00", "intMobile", req.str("intMobile")));
            }
            int queue = 0;
            for (JsonObject h : State.list("hospitalHolds")) {
                if (h.get("used").getAsBoolean() && h.get("consultantId").equals(hold.get("consultantId"))
                        && h.get("date").equals(hold.get("date"))) queue++;
            }
            JsonObject ticket = Env.obj("customerId", c.id, "transactionId", t.id, "merchantId", req.str("merchantId"),
                    "patientID", patientId, "paitentID", patientId, "srtFname", first, "strLname", last,
                    "consultantName", consultant.get("strDoctorName"), "departmentName", department.get("strDepartment"),
                    "consultDate", hold.get("date"), "queueNo", String.valueOf(queue), "roomNo", consultant.get("roomNo"),
                    "amount", Payments.money(t.amount));
            State.list("hospitalTickets").add(ticket);
            t.details.add("ticket", ticket);
            hospDetails(t, (first + " " + last).trim(), consultant.get("strDoctorName").getAsString(), req.str("dtmDOB"),
                    req.str("strGender"), department.get("strDepartment").getAsString(), req.str("reserveRef"),
                    consultant.get("roomNo").getAsString(), patientId, String.valueOf(queue));
            return Env.ok(ticket);
        }
    }

    private static String seedName(String merchantId) {
        JsonObject m = find(seed().getAsJsonArray("mediflow"), "merchantID", merchantId);
        return m == null ? "" : m.get("merchantName").getAsString();
    }

    /** The keys the detail page's hospital case (HOSP) reads; it reads billNumber unguarded, so it is always given (none is issued here). */
    private static void hospDetails(Txn t, String patientName, String consultantName, String dob, String gender, String departmentName,
                                    String referenceNumber, String roomNumber, String visitId, String queueNo) {
        JsonObject d = t.details;
        d.addProperty("patientName", patientName);
        d.addProperty("consultantName", consultantName);
        d.addProperty("dob", dob);
        d.addProperty("gender", gender);
        d.addProperty("departmentName", departmentName);
        d.addProperty("referenceNumber", referenceNumber);
        d.addProperty("roomNumber", roomNumber);
        d.addProperty("visitId", visitId);
        d.addProperty("queueNo", queueNo);
        d.addProperty("billNumber", "");
    }

    // ---- Teku ----

    private static JsonObject teku() {
        return seed().getAsJsonObject("teku");
    }

    private static double tekuCharge(double rate) {
        return Payments.round(rate * teku().get("serviceChargePercent").getAsDouble() / 100);
    }

    /**
     * BillPayment with the Teku operator code 198 (TelecomArea hands it here): the rate of the ticket type
     * (follow-up or regular) plus the service charge the detail page shows; the ticket is kept as Mediflow's are.
     */
    static Object tekuTicket(Req req) {
        Customer c = req.customer();
        JsonObject extras = req.obj("jSonBillHospitalSoftTechExtras");
        JsonObject type = find(teku().getAsJsonArray("ticketTypes"), "id",
                extras.has("ticketTypeId") ? extras.get("ticketTypeId").getAsString() : "");
        if (type == null) throw new ApiError("01", "Ticket type not found", Env.obj("code", "01", "message", "Please select a ticket type"));
        boolean followUp = extras.has("isFollowUp") && extras.get("isFollowUp").getAsBoolean();
        double rate = type.get(followUp ? "followupRate" : "regularRate").getAsDouble();
        Txn t = Payments.pay(c, req.str("mpinNumber"), rate, tekuCharge(rate), "HOSP",
                "Teku Hospital - " + type.get("name").getAsString(), "198", req.str("subscriber"), req.body);
        JsonObject ticket = Env.obj("customerId", c.id, "transactionId", t.id, "merchantId", "198",
                "patientID", extras.has("patientId") ? extras.get("patientId") : "", "name", req.str("subscriber"),
                "ticketType", type.get("name"), "followUp", followUp, "amount", Payments.money(t.amount),
                "serviceCharge", Payments.money(t.charge));
        synchronized (State.class) {
            State.list("hospitalTickets").add(ticket);
        }
        t.details.add("ticket", ticket);
        JsonObject gender = find(teku().getAsJsonArray("genders"), "value", Env.text(extras, "gender"));
        JsonObject department = find(teku().getAsJsonArray("departments"), "value", Env.text(extras, "departmentId"));
        hospDetails(t, req.str("subscriber"), "", "", gender == null ? Env.text(extras, "gender") : gender.get("name").getAsString(),
                department == null ? "" : department.get("name").getAsString(), "", "", Env.text(extras, "patientId"), "");
        String message = "Teku Hospital " + type.get("name").getAsString() + " bought for NPR " + Payments.money(t.total);
        t.details.addProperty("message", message);
        return Env.ok(message, Env.obj("code", "000", "message", message, "transactionId", t.id));
    }

    // ---- lab tests ----

    private static JsonObject test(String testId) {
        return find(seed().getAsJsonArray("labTests"), "testId", testId);
    }

    /** Whether a lab offers a test of this service and category ("" matches any). */
    private static boolean offers(JsonObject lab, String service, String category) {
        for (JsonElement e : lab.getAsJsonArray("tests")) {
            JsonObject t = test(e.getAsJsonObject().get("testId").getAsString());
            if ((service.isEmpty() || t.get("service").getAsString().equalsIgnoreCase(service))
                    && (category.isEmpty() || t.get("category").getAsString().equalsIgnoreCase(category))) return true;
        }
        return false;
    }

    private static JsonObject labRow(JsonObject lab) {
        JsonObject o = lab.deepCopy();
        o.remove("tests");
        return o;
    }

    private Object testList(Req req) {
        JsonArray out = new JsonArray();
        if (req.has("labId")) {
            JsonObject lab = find(seed().getAsJsonArray("labs"), "labId", req.str("labId"));
            if (lab == null) return Env.ok(Env.obj("code", "01", "message", "Lab not found"));
            for (JsonElement e : lab.getAsJsonArray("tests")) {
                JsonObject row = test(e.getAsJsonObject().get("testId").getAsString());
                row.add("rate", e.getAsJsonObject().get("rate"));
                row.add("discountRate", e.getAsJsonObject().get("discountRate"));
                row.addProperty("labId", lab.get("labId").getAsString());
                out.add(row);
            }
        } else {
            for (JsonElement e : seed().getAsJsonArray("labTests")) {
                JsonObject t = e.getAsJsonObject();
                if (req.has("service") && !t.get("service").getAsString().equalsIgnoreCase(req.str("service"))) continue;
                if (req.has("category") && !t.get("category").getAsString().equalsIgnoreCase(req.str("category"))) continue;
                out.add(t);
            }
        }
        return Env.ok(Env.obj("code", "000", "message", "Success", "testList", out));
    }

    private Object labList(Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed().getAsJsonArray("labs")) {
            JsonObject lab = e.getAsJsonObject();
            if (req.has("district") && !lab.get("district").getAsString().equalsIgnoreCase(req.str("district"))) continue;
            if (req.has("testId")) {
                JsonObject offer = find(lab.getAsJsonArray("tests"), "testId", req.str("testId"));
                if (offer == null) continue;
                JsonObject row = labRow(lab);
                row.addProperty("testId", req.str("testId"));
                row.add("rate", offer.get("rate"));
                row.add("discountRate", offer.get("discountRate"));
                out.add(row);
            } else if (offers(lab, req.str("service"), req.str("category"))) {
                out.add(labRow(lab));
            }
        }
        return Env.ok(Env.obj("code", "000", "message", "Success", "labList", out));
    }

    /** Prices the booking from the lab's own rates, debits it and records it; answers data.{code, message, transactionId}. */
    private Object bookLab(Req req) {
        Customer c = req.customer();
        JsonObject lab = find(seed().getAsJsonArray("labs"), "labId", req.str("labId"));
        if (lab == null) return labFail("01", "Lab not found");
        JsonArray booked = req.body.has("bookedTestList") && req.body.get("bookedTestList").isJsonArray()
                ? req.body.getAsJsonArray("bookedTestList") : new JsonArray();
        if (booked.size() == 0) return labFail("01", "Please select at least one test");
        double total = 0;
        for (JsonElement e : booked) {
            JsonObject b = e.getAsJsonObject();
            JsonObject offer = find(lab.getAsJsonArray("tests"), "testId", b.get("testId").getAsString());
            if (offer == null) return labFail("01", "This lab does not offer test " + b.get("testId").getAsString());
            int qty = b.get("quantity").getAsInt();
            if (qty < 1) return labFail("01", "Invalid quantity");
            total += offer.get("discountRate").getAsDouble() * qty;
        }
        if (req.bool("hscRequest")) {
            if (!lab.get("isHSCAvailable").getAsBoolean()) return labFail("01", "Home sample collection is not available at this lab");
            total += lab.get("hscCharge").getAsDouble();
        }
        if (Math.abs(total - req.num("totalAmount", -1)) > 0.005) {
            return labFail("01", "Amount mismatch: the booking costs Rs. " + Payments.money(total));
        }
        Txn t;
        try {
            // The detail page's lab case (LTST) reads the booking under healthCare, each test with its name and rate.
            JsonObject details = req.body.deepCopy(), healthCare = req.body.deepCopy();
            healthCare.addProperty("labName", lab.get("name").getAsString());
            for (JsonElement e : healthCare.getAsJsonArray("bookedTestList")) {
                JsonObject b = e.getAsJsonObject();
                b.add("testName", test(b.get("testId").getAsString()).get("name"));
                b.add("rate", find(lab.getAsJsonArray("tests"), "testId", b.get("testId").getAsString()).get("discountRate"));
            }
            healthCare.remove("mpinNumber");
            details.add("healthCare", healthCare);
            t = Payments.pay(c, req.str("mpinNumber"), total, 0, "LTST", "Lab test - " + lab.get("name").getAsString(),
                    "95", req.str("name"), details);
        } catch (ApiError e) {
            return labFail(e.status, e.getMessage());
        }
        synchronized (State.class) {
            State.list("labBookings").add(Env.obj("customerId", c.id, "transactionId", t.id, "labId", lab.get("labId"),
                    "appointmentDate", req.str("appointmentDate"), "tests", booked, "amount", Payments.money(total)));
        }
        String msg = "Lab test booked at " + lab.get("name").getAsString();
        JsonObject o = Env.ok(msg, Env.obj("code", "000", "message", msg, "transactionId", t.id));
        o.addProperty("transactionId", t.id);
        return o;
    }

    private static JsonObject labFail(String code, String message) {
        return Env.of(false, code, message, Env.obj("code", code, "message", message));
    }

    static JsonObject find(JsonArray arr, String key, String value) {
        if (arr == null) return null;
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o.deepCopy();
        }
        return null;
    }

}

// Part of the replacement backend for the wallet app (stubs/server): the lookups and
// reference lists of the government, tax, traffic, retirement-fund (CIT/SSF/EPF/DOC/DOFE) and school
// billers (replaces their backends). Their payments go through BillPayment/BillPayment (TelecomArea),
// which marks the paid fine, voucher or bill, so a second lookup answers it as paid.
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Req;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Seed data: data/government.json. */
public class GovernmentArea implements Area {

    @Override
    public void register(Routes r) {
        // reference lists
        r.post("BillPayment/GetFiscalYear", req -> list(req, Env.obj("yearLists", gov().get("fiscalYears"))));
        r.get("BillPayment/GetTrafficProvinceCodes", req -> list(req, gov().get("provinces")));
        r.post("BillPayment/GetTrafficDistrictCodes", req -> {
            JsonElement d = gov().getAsJsonObject("districts").get(req.str("trafficProvinceCode"));
            if (d == null) throw new ApiError("No districts for this province");
            return list(req, d);
        });
        r.post("BillPayment/GetLocalBodyTaxOffice", req -> list(req, Env.obj("listOffice", gov().get("taxOffices"))));
        r.post("BillPayment/GetCITBillerLists", req -> list(req, Env.obj("citBillers", gov().get("citBillers"))));
        r.post("BillPayment/GetSSFBillerList", req -> list(req, Env.obj("ssfBillers", gov().get("ssfBillers"))));
        r.post("BillPayment/GetDOCBillerLists", req -> list(req, Env.obj("docBillers", gov().get("docBillers"))));
        r.post("BillPayment/GetDOCRegSerialLists", req -> list(req, Env.obj("docRegSerialList", gov().get("docRegSerials"))));
        r.post("BillPayment/GetDOCYearLists", req -> list(req, Env.obj("docYearLists", gov().get("docYears"))));
        r.any("BillPayment/GetEPFDepositType", req -> list(req, Env.obj("epfDeposit", gov().get("epfDepositTypes"))));
        r.post("BillPayment/GetDOFEInsuranceCompany", req -> list(req, gov().get("dofeCompanies")));
        r.post("BillPayment/GetDOFETerms", req -> list(req, gov().get("dofeTerms")));
        r.post("BillPayment/GetBeemaSamitiBillTypeDDLs", req -> list(req, Env.obj("beemaSamitiBillTypeLists", gov().get("beemaBillTypes"))));
        r.post("BillPayment/GetBeemaSamitiInsuredTypeDDLs", req -> list(req, Env.obj("beemaSamitiInsuredTypes", gov().get("beemaInsuredTypes"))));
        r.post("BillPayment/GetBeemaSamitiBillerList", req -> list(req, Env.obj("beemaBillerLists", gov().get("beemaBillers"))));
        r.post("BillPayment/GetEshikshyaSchoolList", req -> list(req, gov().get("schools")));

        // lookups
        r.post("BillPayment/GetTrafficFineDetail", req -> lookup(req, "trafficFines", "121", "chitNumber",
                "No traffic fine found for this chit number", "chitNumber", "fiscalYear"));
        r.post("BillPayment/GetLocalBodyTaxDetail", req -> lookup(req, "localBodyTaxes", "173", "taxPayerCodeNo",
                "No tax due found for this taxpayer code", "officeCode", "taxpayerCode"));
        r.post("BillPayment/GetGoNRevenueDetail", this::revenueVoucher);
        r.post("BillPayment/GetSSFBillDetails", req -> lookup(req, "ssfBills", "181", "submissionNumber",
                "No SSF bill found for this submission number", "submissionNumber", "employerId"));
        r.post("BillPayment/GetDOCServiceCharge", req -> lookup(req, "docBills", "179", "docDetais.regNumber",
                "No registration found with these details", "billercode", "regNumber", "regSerial", "regYear"));
        r.post("BillPayment/GetDOFEDetail", req -> lookup(req, "dofeInsurances", "193", "passportNo",
                "No insurance due found for this passport number", "insuranceCode", "passportNo"));
        r.post("BillPayment/GetDOFEWelfareDetail", req -> lookup(req, "dofeWelfare", "203", "passportNo",
                "No welfare contribution due found for this passport number", "passportNo"));
        r.post("BillPayment/GetBeemaSamitiDetails", req -> lookup(req, "beemaBills", req.str("operatorCode"), "subscriber",
                "No insurance board bill found for these details", "billerCode", "subscriber", "billType"));
        r.post("BillPayment/GetEPFDetail", this::epfDetail);
        r.post("BillPayment/GetEPFServiceCharge", req -> {
            req.customer();
            if (req.num("amount", 0) < 5000) throw new ApiError("01", "The amount must be at least NPR 5000");
            return Env.ok(Env.obj("sCharge", Payments.money(gov().get("epfCharge").getAsDouble())));
        });
        r.post("BillPayment/GetCITServiceCharge", this::citCharge);
        r.post("BillPayment/GetEshikshyaStudentFeeAmount", this::studentFee);
    }

    private static JsonObject gov() {
        return State.data("government.json").getAsJsonObject();
    }

    private static Object list(Req req, JsonElement data) {
        req.customer();
        return Env.ok(data);
    }

    /**
     * The record of a section whose match fields equal the request's; paid ones and unknown ones are
     * refused. paidKey names the data field ("a.b" for field b of object a) that the payment sends as
     * the paid account.
     */
    private static Object lookup(Req req, String section, String op, String paidKey, String notFound, String... match) {
        req.customer();
        JsonObject rec = find(req, section, match);
        if (rec == null) throw new ApiError("01", notFound, Env.obj("code", "404", "message", notFound));
        JsonObject data = rec.getAsJsonObject("data");
        JsonElement paid = data;
        for (String k : paidKey.split("\\.")) paid = paid.getAsJsonObject().get(k);
        if (TelecomArea.isPaid(op, paid.getAsString())) {
            throw new ApiError("01", "This bill has already been paid", Env.obj("code", "002", "message", "This bill has already been paid"));
        }
        return Env.ok(data);
    }

    private static JsonObject find(Req req, String section, String... match) {
        for (JsonElement e : gov().getAsJsonArray(section)) {
            JsonObject o = e.getAsJsonObject();
            boolean all = true;
            for (String f : match) if (!o.get(f).getAsString().equalsIgnoreCase(req.str(f).trim())) all = false;
            if (all) return o;
        }
        return null;
    }

    /** EBP voucher: the code names the voucher, the amount typed must be the voucher's. */
    private Object revenueVoucher(Req req) {
        req.customer();
        JsonObject v = find(req, "revenueVouchers", "voucherCode");
        if (v == null) throw new ApiError("01", "No voucher found for this EBP number");
        if (Math.abs(req.num("voucherAmount", -1) - v.get("amount").getAsDouble()) > 0.001)
            throw new ApiError("01", "The voucher amount does not match");
        if (TelecomArea.isPaid("123", v.get("voucherCode").getAsString()))
            throw new ApiError("01", "This voucher has already been paid");
        return Env.ok(v.getAsJsonObject("data"));
    }

    /** CIT deposit: a known biller and the amount give the service charge (a rate of the amount). */
    private Object citCharge(Req req) {
        req.customer();
        boolean known = false;
        for (JsonElement e : gov().getAsJsonArray("citBillers"))
            if (e.getAsJsonObject().get("billerCode").getAsString().equals(req.str("billercode"))) known = true;
        if (!known) throw new ApiError("01", "Unknown CIT biller");
        double amount = req.num("amount", 0);
        if (!(amount > 0)) throw new ApiError("01", "Invalid amount");
        double charge = Payments.round(amount * gov().get("citChargeRate").getAsDouble() / 100);
        return Env.ok(Env.obj("sCharge", Payments.money(charge)));
    }

    /** EPF deposit: the contributor's account by UCIN, for a known deposit type. */
    private Object epfDetail(Req req) {
        req.customer();
        JsonObject a = find(req, "epfAccounts", "ucin");
        if (a == null) throw new ApiError("01", "No EPF contributor found for this UCIN");
        boolean known = false;
        for (JsonElement e : gov().getAsJsonArray("epfDepositTypes"))
            if (e.getAsJsonObject().get("value").getAsString().equals(req.str("loaN_TYPE"))) known = true;
        if (!known) throw new ApiError("01", "Unknown deposit type");
        JsonObject data = a.getAsJsonObject("data");
        data.addProperty("depositType", req.str("loaN_TYPE"));
        return Env.ok(data);
    }

    /** Name of a school's student by student id (what the school fee payment sends), or null. */
    public static String studentName(String studentId) {
        for (JsonElement e : gov().getAsJsonArray("students")) {
            JsonObject o = e.getAsJsonObject();
            if (o.getAsJsonObject("data").get("studentId").getAsString().equals(studentId)) return o.get("studentName").getAsString();
        }
        return null;
    }

    /** School fee: admission number and the student's full name at the chosen school. */
    private Object studentFee(Req req) {
        req.customer();
        JsonObject s = find(req, "students", "schoolId", "admissionNo", "studentName");
        if (s == null) throw new ApiError("01", "No student found with this admission number and name");
        return Env.ok(s.getAsJsonObject("data"));
    }

}

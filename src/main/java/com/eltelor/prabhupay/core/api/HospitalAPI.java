/*
 * Wraps hospital bill payment, MediFlow registration and health care lab calls. Most methods share
 * one shape: a reply with success false becomes an Error carrying the server message, and a good
 * reply is unwrapped to its data object or data array, so subscribers get the payload directly.
 * The health care calls instead check a code inside data, where "000" passes, and return the whole
 * envelope. A few calls add rules of their own, such as a code that becomes a
 * ResponseAlterException or an error text taken from data.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.utils.annotations.Unused;
import com.eltelor.utils.exceptions.ResponseAlterException;

import io.reactivex.Observable;

import static com.eltelor.utils.JsonUtils.safeString;

public class HospitalAPI {
    @SuppressWarnings("unused")
    private static final String TAG = "HospitalAPI";

    /**
     * Returns only the data object. A success reply whose data is not an object makes
     * getAsJsonObject throw, which ends the stream with that exception.
     */
    public static Observable<JsonObject> getHospitalLookup(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GetHospitalLookUp", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonObject();
                    }
                });
    }

    /**
     * Same unwrap as the lookup: the server message on failure, the data object on success.
     */
    public static Observable<JsonObject> getHospitalLocalBody(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/getHospitalLocalBody", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonObject();
                    }
                });
    }

    /**
     * Patient info arrives as the bare data object, with the success flag and message already
     * consumed.
     */
    public static Observable<JsonObject> getPatientInfo(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GetPatientInfo", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonObject();
                    }
                });
    }

    /**
     * The service charge reply is unwrapped the same way, and the caller reads the charge fields
     * from the returned object.
     */
    public static Observable<JsonObject> getTekuHospitalServiceCharge(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GetTekuHospitalSCharge", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonObject();
                    }
                });
    }

    /**
     * List calls like this return the data array, so a data object here would make getAsJsonArray
     * fail and error the stream.
     */
    public static Observable<JsonArray> getBillingMode(Context context, JsonObject req) {
        return ApiCore.send(context, "MediFlow/GetBillingModelist", req)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    @Unused
    @Deprecated
    public static Observable<JsonObject> getInitialData() {
        return ApiCore.send("MediFlow/InitialLookupData", new JsonObject())
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonObject();
                    }
                });
    }

    /**
     * Consultants arrive as the bare data array.
     */
    public static Observable<JsonArray> getConsultantList(Context context, JsonObject req) {
        return ApiCore.send(context, "MediFlow/GetConsaltantList", req)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    /**
     * Registration returns the data object of a success reply. A failed reply ends the stream with
     * the server message.
     */
    public static Observable<JsonObject> postRegistration(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/PostRegistration", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonObject();
                    }
                });
    }

    /**
     * A success reply can still carry a rejection: data.code "101" becomes a
     * ResponseAlterException with the value 1 and data.message, so callers can handle it apart
     * from plain errors. Example: success true with data {code:"101", message:"Rate changed"}
     * errors with that exception, while any other code returns data.
     */
    public static Observable<JsonObject> getRateForBilling(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/GetRateForBilling", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                        if (safeString(dataObj.get("code"), "").equals("101")) {
                            throw new ResponseAlterException(1,
                                    dataObj.get("message").getAsString());
                        }
                        return dataObj;
                    }
                });
    }

    /**
     * Takes no input, so the empty object is the whole request body.
     */
    public static Observable<JsonArray> getMediflowList(Context context) {
        return ApiCore.send(context, "MediFlow/GetMediflowList", new JsonObject())
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    /**
     * The lambda parameter is named js because Java forbids reusing jsonObject, which already
     * names the request argument. The logic matches the other list calls.
     */
    public static Observable<JsonArray> getDepartmentList(Context context, JsonObject jsonObject) {
        return ApiCore.send(context, "MediFlow/GetDepartmentList", jsonObject)
                .map(js -> {
                    if (!js.get("success").getAsBoolean()) {
                        throw new Error(js.get("message").getAsString());
                    } else {
                        return js.get("data").getAsJsonArray();
                    }
                });
    }

    /**
     * Patient types come back as the data array.
     */
    public static Observable<JsonArray> getPatientTypeList(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/GetPatientTypeList", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    /**
     * On failure the Error text is read from data rather than message. A success reply is passed
     * on whole, not unwrapped.
     */
    public static Observable<JsonObject> holdConsultant(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/HoldConsultant", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("data").getAsString());
                    } else return jsonObject;
                });
    }

    /**
     * Status is checked on two levels. Success false errors with the top-level message; otherwise
     * data.code must be "000", or the call errors with data.message and falls back to "Something
     * went wrong.". Example: data {code:"105", message:"No tests"} gives Error("No tests").
     */
    public static Observable<JsonObject> getHealthCareTestList(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GeHealthCareTestList", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else if (jsonObject.get("data")
                            .getAsJsonObject().get("code").getAsString().equals("000")) {
                        return jsonObject;
                    } else {
                        throw new Error(safeString(
                                jsonObject.get("data").getAsJsonObject().get("message"),
                                "Something went wrong."));
                    }
                });
    }

    /**
     * The lab list uses the same two-level check and returns the full envelope on code "000".
     */
    public static Observable<JsonObject> getHealthCareLabList(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GeHealthCareLabList", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else if (jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000")) {
                        return jsonObject;
                    } else {
                        throw new Error(safeString(
                                jsonObject.get("data").getAsJsonObject().get("message"),
                                "Something went wrong."));
                    }
                });
    }

    /**
     * Categories use the same two-level check as the test list.
     */
    public static Observable<JsonObject> getHealthCareCategory(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GetHealthCareCategory", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else if (jsonObject.get("data").getAsJsonObject().get("code")
                            .getAsString().equals("000")) {
                        return jsonObject;
                    } else {
                        throw new Error(safeString(
                                jsonObject.get("data").getAsJsonObject().get("message"),
                                "Something went wrong."));
                    }
                });
    }

    /**
     * Districts for health care use the same two-level check, not the MediFlow district list
     * below.
     */
    public static Observable<JsonObject> getHealthCareDistrict(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/GetHealthCareDistrict", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else if (jsonObject.get("data").getAsJsonObject().get("code")
                            .getAsString().equals("000")) {
                        return jsonObject;
                    } else {
                        throw new Error(safeString(
                                jsonObject.get("data").getAsJsonObject().get("message"),
                                "Something went wrong."));
                    }
                });
    }

    /**
     * Unlike the calls around it, this one ignores the success flag and decides only on data.code.
     * Both "000" and "777" pass with the full envelope, so the subscriber must tell them apart;
     * any other code errors with data.message.
     */
    public static Observable<JsonObject> healthCareBookLabAppiontment(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "BillPayment/HealthCareBookLabAppiontment", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000")
                            &&
                            !jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("777")
                    ) {
                        throw new Error(safeString(
                                jsonObject.get("data").getAsJsonObject().get("message"),
                                "Something went wrong."));
                    } else return jsonObject;
                });
    }

    /**
     * MediFlow districts come back as the data array.
     */
    public static Observable<JsonArray> GetDistrictList(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/GetDistrictList", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    /**
     * The municipality lookup uses the same check-then-unwrap pattern and returns an array.
     */
    public static Observable<JsonArray> GetMunicipalityByDistrictId(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/GetMunicipalityGetByDistrictId", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        return jsonObject.get("data").getAsJsonArray();
                    }
                });
    }

    public static Observable<JsonObject> getUpdateDetails(Context context, JsonObject requestBody) {
        return ApiCore.send(context, "MediFlow/GetUpdateDetails", requestBody)
                .map(jsonObject -> {
                    if (!jsonObject.get("success").getAsBoolean()) {
                        throw new Error(jsonObject.get("message").getAsString());
                    } else {
                        // If data is not an object, the stack trace is printed and the subscriber
                        // gets the fixed text "Server Error" instead of a parse error.
                        try {
                            return jsonObject.get("data").getAsJsonObject();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new Error("Server Error");
                        }
                    }
                });
    }
}

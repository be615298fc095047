/*
 * Exposes the hospital and health-care endpoints as static methods. Most of them forward a Context
 * and a JsonObject of parameters to the matching HospitalAPI call and return its Observable
 * unchanged, adding no checks of their own. The district and municipality lookups go further: each
 * maps the emitted JSON array into a list of android.util.Pair values holding an id first and a
 * display name second. convertToIProductService is a synchronous helper that turns a merchant
 * array into IProductServicee entries. The class holds no state.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.core.api.HospitalAPI;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;
import com.eltelor.utils.annotations.Unused;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class HospitalRepo {

    /**
     * Lookups like this one are pass-throughs with no retry, caching or error mapping added here,
     * so whatever the HospitalAPI Observable emits or fails with reaches the subscriber as is.
     */
    @RepoGet("GetHospitalLookUp")
    public static Observable<JsonObject> getHospitalLookup(Context context, JsonObject params) {
        return HospitalAPI.getHospitalLookup(context, params);
    }

    @RepoGet("GetHospitalLocalBody")
    public static Observable<JsonObject> getHospitalLocalBody(Context context, JsonObject params) {
        return HospitalAPI.getHospitalLocalBody(context, params);
    }

    @RepoGet("GetPatientInfo")
    public static Observable<JsonObject> getPatientInfo(Context context, JsonObject params) {
        return HospitalAPI.getPatientInfo(context, params);
    }

    @RepoGet("GetTekuHospitalSCharge")
    public static Observable<JsonObject> getTekuHospitalServiceCharge(Context context, JsonObject params) {
        return HospitalAPI.getTekuHospitalServiceCharge(context, params);
    }

    @RepoGet("GetBillingModeList")
    public static Observable<JsonArray> getBillingMode(Context context, JsonObject params) {
        return HospitalAPI.getBillingMode(context, params);
    }

    @RepoGet("GetDepartmentList")
    public static Observable<JsonArray> getDepartmentList(Context context, JsonObject params) {
        return HospitalAPI.getDepartmentList(context, params);
    }

    @RepoGet("GetPatientTypeList")
    public static Observable<JsonArray> getPatientTypeList(Context context, JsonObject params) {
        return HospitalAPI.getPatientTypeList(context, params);
    }

    @RepoGet("GetUpdateDetails")
    public static Observable<JsonObject> getUpdateDetails(Context context, JsonObject params) {
        return HospitalAPI.getUpdateDetails(context, params);
    }

    @Unused(reason = "This API is not supported")
    public static Observable<JsonObject> initialLookupData() {
        return HospitalAPI.getInitialData();
    }

    public static Observable<JsonArray> getConsultantList(Context context, JsonObject jsonObject) {
        return HospitalAPI.getConsultantList(context, jsonObject);
    }

    @RepoGet("PostRegistration")
    public static Observable<JsonObject> postRegistration(Context context, JsonObject params) {
        return HospitalAPI.postRegistration(context, params);
    }

    public static Observable<JsonObject> getRateForBilling(Context context, JsonObject jsonObject) {
        return HospitalAPI.getRateForBilling(context, jsonObject);
    }

    @RepoGet("HoldConsultant")
    public static Observable<JsonObject> holdConsultant(Context context, JsonObject params) {
        return HospitalAPI.holdConsultant(context, params);
    }

    @RepoGet("GetHealthCareTestList")
    public static Observable<JsonObject> getHealthCareTestList(Context context, JsonObject params) {
        return HospitalAPI.getHealthCareTestList(context, params);
    }

    @RepoGet("GetHealthCareLabList")
    public static Observable<JsonObject> getHealthCareLabList(Context context, JsonObject params) {
        return HospitalAPI.getHealthCareLabList(context, params);
    }

    @RepoGet("GetHealthCareCategory")
    public static Observable<JsonObject> getHealthCareCategory(Context context, JsonObject params) {
        return HospitalAPI.getHealthCareCategory(context, params);
    }

    @RepoGet("GetHealthCareDistrict")
    public static Observable<JsonObject> getHealthCareDistrict(Context context, JsonObject params) {
        return HospitalAPI.getHealthCareDistrict(context, params);
    }


    @RepoGet("HealthCareBookLabAppiontment")
    public static Observable<JsonObject> healthCareBookLabAppiontment(Context context, JsonObject params) {
        return HospitalAPI.healthCareBookLabAppiontment(context, params);
    }

    @RepoGet("GetDistrictList")
    public static Observable<List<Pair<String, String>>> GetDistrictList(Context context, JsonObject params) {
        // Each array element must be an object with id and districtName. A missing key makes get
        // return null and the getAsString call throw, failing the whole list. Numeric ids are read
        // as text, so {"id": 3, ...} becomes Pair("3", name).
        return HospitalAPI.GetDistrictList(context, params).map(res -> {
            // A new list is built for each emission; an empty array from the API gives an empty
            // list, not an error.
            List<Pair<String, String>> list = new ArrayList<>();
            for (JsonElement element : res) {
                JsonObject obj = element.getAsJsonObject();
                list.add(new Pair<>(obj.get("id").getAsString(), obj.get("districtName").getAsString()));
            }
            return list;
        });
    }

    @RepoGet("GetMunicipalityByDistrict")
    public static Observable<List<Pair<String, String>>> GetMunicipalityByDistricts(Context context, JsonObject params) {
        // The municipality list comes from HospitalAPI.GetMunicipalityByDistrictId. Its pairs are
        // (mid, municipality), in the same id-then-name order as the district list, and a missing
        // key likewise fails the stream.
        return HospitalAPI.GetMunicipalityByDistrictId(context, params).map(res -> {
            List<Pair<String, String>> list = new ArrayList<>();
            for (JsonElement element : res) {
                JsonObject obj = element.getAsJsonObject();
                list.add(new Pair<>(obj.get("mid").getAsString(), obj.get("municipality").getAsString()));
            }
            return list;
        });
    }

    @RepoGet("GetMediflowList")
    public static Observable<JsonArray> getMediflowList(Context context) {
        // Takes only the Context, so no caller-supplied parameters are sent for this list.
        return HospitalAPI.getMediflowList(context);
    }

    /**
     * Converts each merchant object in array order, so the output list has the same length and
     * order as the input array.
     */
    public static List<IProductServicee> convertToIProductService(JsonArray res) {
        List<IProductServicee> products = new ArrayList<>();
        for (JsonElement element : res) {
            JsonObject obj = element.getAsJsonObject();
            IProductServicee product = new IProductServicee();
            // merchantID becomes the operator code and merchantName the display name. Both are
            // read without a fallback, so an element lacking either throws and no partial list is
            // returned.
            product.operatorCode = obj.get("merchantID").getAsString();
            product.name = obj.get("merchantName").getAsString();
            // The image path is read through JsonUtils.safeString with an empty default rather
            // than directly, unlike the two fields above.
            product.icon = JsonUtils.safeString(obj.get("imagePath"), "");
            products.add(product);
        }
        return products;
    }
}

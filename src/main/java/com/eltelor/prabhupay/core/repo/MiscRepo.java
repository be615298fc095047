/*
 * Groups unrelated server calls (agents and branches, bank and cooperative transfers, payments,
 * referrals, insurance offers, bills and orders) behind static methods returning RxJava
 * Observables. All but two methods forward their Context and, where taken, a JsonObject of
 * parameters to the matching MiscAPI call and return that Observable unchanged. GetCustomerStatus
 * and StoreInsuranceOfferDetail instead call ApiCore.send directly and unwrap the response
 * envelope themselves. The class keeps no fields or state, so its calls are independent of each
 * other.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.core.api.MiscAPI;
import com.eltelor.prabhupay.remittance.RemittanceActivity;
import com.eltelor.utils.annotations.RepoGet;
import com.eltelor.utils.annotations.Unused;

import io.reactivex.Observable;

public class MiscRepo {

    /**
     * Forwarders like this one add no checks, retries or mapping here; the subscriber sees
     * whatever MiscAPI emits, including its errors.
     */
    @RepoGet("GetAgents")
    public static Observable<JsonObject> GetAgents(Context context, JsonObject params) {
        return MiscAPI.GetAgents(context, params);
    }

    @RepoGet("GetContactUs")
    public static Observable<JsonObject> GetContactUs(Context context, JsonObject params) {
        return MiscAPI.GetContactUs(context, params);
    }

    @RepoGet("GetBranches")
    public static Observable<JsonObject> GetBranches(Context context, JsonObject params) {
        return MiscAPI.GetBranches(context, params);
    }

    /**
     * The "GetDistrictList" key is also on HospitalRepo.GetDistrictList, which returns id/name
     * pairs from HospitalAPI; this one returns the raw JsonObject from MiscAPI and takes no
     * parameters.
     */
    @Unused
    @RepoGet("GetDistrictList")
    public static Observable<JsonObject> GetDistrictList(Context context) {
        return MiscAPI.GetDistrictList(context);
    }

    /**
     * Returns raw JSON, unlike HospitalRepo.GetMunicipalityByDistricts, which maps its array into
     * pairs.
     */
    @Unused
    @RepoGet("GetMunicipalityGetByDistrictId")
    public static Observable<JsonObject> GetMunicipalityGetByDistrictId(Context context, JsonObject params) {
        return MiscAPI.GetMunicipalityGetByDistrictId(context, params);
    }

    @RepoGet("GetCoopServiceCharge")
    public static Observable<JsonObject> GetCoopServiceCharge(Context context, JsonObject params) {
        return MiscAPI.GetCoopServiceCharge(context, params);
    }

    @RepoGet("GetNchlServiceCharge")
    public static Observable<JsonObject> GetNchlServiceCharge(Context context, JsonObject params) {
        return MiscAPI.GetNchlServiceCharge(context, params);
    }

    @RepoGet("CheckNchlIpsAccount")
    public static Observable<JsonObject> CheckNchlIpsAccount(Context context, JsonObject params) {
        return MiscAPI.CheckNchlIpsAccount(context, params);
    }

    @RepoGet("SendCoopTransaction")
    public static Observable<JsonObject> SendCoopTransaction(Context context, JsonObject params) {
        return MiscAPI.SendCoopTransaction(context, params);
    }

    /**
     * Both bank lists take only a Context, so this method passes no filter such as a bank id.
     */
    @RepoGet("GetBankList")
    public static Observable<JsonObject> GetBankList(Context context) {
        return MiscAPI.GetBankList(context);
    }

    @RepoGet("GetBankBranchList")
    public static Observable<JsonObject> GetBankBranchList(Context context) {
        return MiscAPI.GetBankBranchList(context);
    }

    @RepoGet("SendNchlIpsTransaction")
    public static Observable<JsonObject> SendNchlIpsTransaction(Context context, JsonObject params) {
        return MiscAPI.SendNchlIpsTransaction(context, params);
    }

    @RepoGet("GetRemmitanceGatewayList")
    public static Observable<JsonObject> GetRemittanceGatewayList(RemittanceActivity context) {
        return MiscAPI.GetRemittanceGatewayList(context);
    }

    /**
     * The check and confirm calls are separate methods, and this class does not link them, so any
     * required order between them is up to the caller.
     */
    @RepoGet("PayTXNCheck")
    public static Observable<JsonObject> PayTXNCheck(Context context, JsonObject params) {
        return MiscAPI.PayTXNCheck(context, params);
    }

    @RepoGet("PayTXNConfirm")
    public static Observable<JsonObject> PayTXNConfirm(Context context, JsonObject params) {
        return MiscAPI.PayTXNConfirm(context, params);
    }

    @RepoGet("SearchContacts")
    public static Observable<JsonObject> SearchContacts(Context context, JsonObject params) {
        return MiscAPI.SearchContacts(context, params);
    }

    @RepoGet("SendMoney")
    public static Observable<JsonObject> SendMoney(Context context, JsonObject params) {
        return MiscAPI.SendMoney(context, params);
    }

    @RepoGet("CheckQrCode")
    public static Observable<JsonObject> CheckQrCode(Context context, JsonObject params) {
        return MiscAPI.CheckQrCode(context, params);
    }

    @RepoGet("ReferFriend")
    public static Observable<JsonObject> ReferFriend(Context context, JsonObject params) {
        return MiscAPI.ReferFriend(context, params);
    }

    @RepoGet("ReferHistory")
    public static Observable<JsonObject> ReferHistory(Context context, JsonObject params) {
        return MiscAPI.ReferHistory(context, params);
    }

    @RepoGet("GetSunfarmerBill")
    public static Observable<JsonObject> GetSunfarmerBill(Context context, JsonObject params) {
        return MiscAPI.GetSunfarmerBill(context, params);
    }

    @RepoGet("GetGatewayListForBanner")
    public static Observable<JsonObject> GetGatewayListForBanner(Context context) {
        return MiscAPI.GetGatewayListForBanner(context);
    }

    @RepoGet("GetCustomerStatus")
    public static Observable<JsonObject> GetCustomerStatus(Context context, JsonObject params) {
        // Unlike the forwarders, this method checks the envelope itself. A false success throws
        // the server message, which RxJava delivers as onError, and a missing success key throws
        // too.
        return ApiCore.send(context, "InsuranceOffer/GetCustomerStatus", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            // Only the data member is emitted; getAsJsonObject throws IllegalStateException when
            // data is an array or a primitive, failing the stream.
            return res.get("data").getAsJsonObject();

        });
    }

    @RepoGet("StoreInsuranceOfferDetail")
    public static Observable<JsonObject> StoreInsuranceOfferDetail(Context context, JsonObject params) {
        // Same envelope handling as GetCustomerStatus: the parameters go to the InsuranceOffer
        // endpoint and only the data object is emitted on success.
        return ApiCore.send(context, "InsuranceOffer/StoreInsuranceOfferDetail", params).map(res -> {
            if (!res.get("success").getAsBoolean())
                throw new Exception(res.get("message").getAsString());

            return res.get("data").getAsJsonObject();
        });
    }

    /**
     * Parameterless reads such as this one pass only the Context, so their requests carry nothing
     * supplied by the caller.
     */
    @RepoGet("GetPolicyDetail")
    public static Observable<JsonObject> GetPolicyDetail(Context context) {
        // The API method is named GetPolicyDetails, plural, while this repo method and its key are
        // singular.
        return MiscAPI.GetPolicyDetails(context);
    }

    @RepoGet("GetComboData")
    public static Observable<JsonObject> GetComboData(Context context) {
        return MiscAPI.GetComboData(context);
    }

    @RepoGet("IssuePolicy")
    public static Observable<JsonObject> IssuePolicy(Context context, JsonObject params) {
        return MiscAPI.IssuePolicy(context, params);
    }

    @RepoGet("GetTransactionStatus")
    public static Observable<JsonObject> GetTransactionStatus(Context context, JsonObject params) {
        return MiscAPI.GetTransactionStatus(context, params);
    }

    @RepoGet("GetDashboardImageUrl")
    public static Observable<JsonObject> GetDashboardImageUrl(Context context) {
        return MiscAPI.GetDashboardImageUrl(context);
    }

    @RepoGet("GetFiscalYear")
    public static Observable<JsonObject> GetFiscalYear(Context context) {
        return MiscAPI.GetFiscalYear(context);
    }

    @RepoGet("GetLocalBodyTaxOffice")
    public static Observable<JsonObject> GetLocalBodyTaxOffice(Context context) {
        return MiscAPI.GetLocalBodyTaxOffice(context);
    }

    @RepoGet("GetTrafficFineDetail")
    public static Observable<JsonObject> GetTrafficFineDetail(Context context, JsonObject params) {
        return MiscAPI.GetTrafficFineDetail(context, params);
    }

    @RepoGet("GetLocalBodyTaxDetail")
    public static Observable<JsonObject> GetLocalBodyTaxDetail(Context context, JsonObject params) {
        return MiscAPI.GetLocalBodyTaxDetail(context, params);
    }

    @RepoGet("OnlineStore")
    public static Observable<JsonObject> OnlineStore(Context context) {
        return MiscAPI.OnlineStore(context);
    }

    @RepoGet("GetRestaurants")
    public static Observable<JsonObject> GetRestaurants(Context context) {
        return MiscAPI.GetRestaurants(context);
    }

    @RepoGet("GetMenuItems")
    public static Observable<JsonObject> GetMenuItems(Context context, JsonObject params) {
        return MiscAPI.GetMenuItems(context, params);
    }

    /**
     * ConfirmOrder and CancelOrder each take only the caller's parameters; this class keeps no
     * order state between them.
     */
    @RepoGet("ConfirmOrder")
    public static Observable<JsonObject> ConfirmOrder(Context context, JsonObject params) {
        return MiscAPI.ConfirmOrder(context, params);
    }

    @RepoGet("CancelOrder")
    public static Observable<JsonObject> CancelOrder(Context context, JsonObject params) {
        return MiscAPI.CancelOrder(context, params);
    }

    @RepoGet("GetManakamanaCableCarPrice")
    public static Observable<JsonObject> GetManakamanaCableCarPrice(Context context, JsonObject params) {
        return MiscAPI.GetManakamanaCableCarPrice(context, params);
    }

    /**
     * The price lookup and the ticket purchase are independent calls here; nothing in this class
     * carries the price result into the purchase parameters.
     */
    @RepoGet("BuyManakamanaCableCarTicket")
    public static Observable<JsonObject> BuyManakamanaCableCarTicket(Context context, JsonObject params) {
        return MiscAPI.BuyManakamanaCableCarTicket(context, params);
    }

    @RepoGet("GetGoNRevenueDetail")
    public static Observable<JsonObject> GetGoNRevenueDetail(Context context, JsonObject params) {
        return MiscAPI.GetGoNRevenueDetail(context, params);
    }

}

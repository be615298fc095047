/*
 * Wraps many server endpoints, each as a static method that passes an endpoint path and a JSON
 * body to ApiCore.send and maps the reply. Most methods reject a reply whose success flag is false
 * by throwing an Error with the server's message, which ends the returned Observable with onError.
 * The rest check a status string instead, or only that the reply has members. An accepted reply is
 * returned unchanged, so callers read the whole envelope. No state is kept between calls, and
 * methods without a body parameter send a fresh empty JsonObject.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.prabhupay.others.DebugMode;

import io.reactivex.Observable;

/**
 * Holds no fields and only static methods, so it is never instantiated and calls cannot affect one
 * another through shared state here.
 */
public class MiscAPI {

    /**
     * The caller's object is sent as the body as is. When success is false, the Error thrown
     * inside map carries the server's message text and reaches the subscriber's onError. A reply
     * lacking the success or message member fails with a NullPointerException instead, because
     * Gson's get returns null for an absent key.
     */
    public static Observable<JsonObject> GetAgents(Context c, JsonObject object) {
        return ApiCore.send(c, "Coop/GetAgents", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetContactUs(Context c, JsonObject object) {
        return ApiCore.send(c, "Customer/GetPrabhuPAYSupport", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetBranches(Context c, JsonObject object) {
        return ApiCore.send(c, "Coop/GetBranches", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * The raw reply is logged through DebugMode before the success check, so failed replies appear
     * in the log as well as accepted ones.
     */
    public static Observable<JsonObject> GetCoopServiceCharge(Context c, JsonObject object) {
        return ApiCore.send(c, "Coop/GetServiceCharge", object)
                .map(response -> {
                    DebugMode.log("MiscAPI", "GetCoopServiceCharge-> "+response);
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetNchlServiceCharge(Context c, JsonObject object) {
        return ApiCore.send(c, "NchlTransaction/GetNchlIpsServiceCharge", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Two gates apply in order: success must be true, and then status must be one of two accepted
     * strings. A reply can pass the first gate and still fail the second.
     */
    public static Observable<JsonObject> CheckNchlIpsAccount(Context c, JsonObject object) {
        return ApiCore.send(c, "NchlTransaction/CheckNchlIpsAccount", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    // Status is compared as a string. For example, "000" or "777" passes, while
                    // status "001" with success true still throws, using the same message field as
                    // the first gate.
                    if (!response.get("status").getAsString().equals("000") && !response.get("status").getAsString().equals("777"))
                    {
                        throw  new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> SendCoopTransaction(Context c, JsonObject object) {
        return ApiCore.send(c, "Coop/SendTransaction", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Takes no body from the caller. A new empty JsonObject is built and sent on every call.
     */
    public static Observable<JsonObject> GetDistrictList(Context c) {
        return ApiCore.send(c, "MediFlow/GetDistrictList", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Unlike most calls here, the success flag is not read. The only rejection is a reply object
     * with no members, which fails with a fixed message rather than a server one. A reply such as
     * {"success":false,"message":"x"} has members and passes through, so the caller must check it.
     */
    public static Observable<JsonObject> GetBankList(Context c) {
        return ApiCore.send(c, "NchlTransaction/GetNchlIpsBankList", new JsonObject())
                .map(response -> {

                    if (response.size()<=0) {
                        throw new Error("Empty response from server");
                    }
                    return response;
                });
    }

    /**
     * Follows the same rule as GetBankList: only a reply with no members is rejected, and any
     * other reply, including one reporting failure, is passed on.
     */
    public static Observable<JsonObject> GetBankBranchList(Context c) {
        return ApiCore.send(c, "NchlTransaction/GetBranchList", new JsonObject())
                .map(response -> {
                    if (response.size()<=0) {
                        throw new Error("Empty response from server");
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetMunicipalityGetByDistrictId(Context c, JsonObject object) {
        return ApiCore.send(c, "MediFlow/GetMunicipalityGetByDistrictId", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Only the success flag is checked here. The status gate that CheckNchlIpsAccount applies to
     * "000" and "777" is not repeated for the send.
     */
    public static Observable<JsonObject> SendNchlIpsTransaction(Context c, JsonObject object) {
        return ApiCore.send(c, "NchlTransaction/SendNchlIpsTransaction", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * On failure the message is written to the error log under the tag "GetRemit" before the Error
     * is thrown. Successful replies are not logged.
     */
    public static Observable<JsonObject> GetRemittanceGatewayList(Context c) {
        return ApiCore.send(c, "Merchant/GetRemmitanceGatewayList", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        Log.e("GetRemit", "GetRemittanceGatewayList: "+response.get("message").getAsString() );
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> PayTXNCheck(Context c, JsonObject object) {
        return ApiCore.send(c, "PMT/PayTXNCheck", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * PayTXNCheck and PayTXNConfirm are independent requests. Neither keeps the other's result, so
     * any order between them, and any value carried from the check into the confirm body, is left
     * to the caller.
     */
    public static Observable<JsonObject> PayTXNConfirm(Context c, JsonObject object) {
        return ApiCore.send(c, "PMT/PayTXNConfirm", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> SearchContacts(Context c, JsonObject object) {
        return ApiCore.send(c, "FundTransfer/SearchContacts", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * The full reply is logged at error level only after the success check passes, so failed sends
     * produce no log line here.
     */
    public static Observable<JsonObject> SendMoney(Context c, JsonObject object) {
        return ApiCore.send(c, "FundTransfer/SendMoney", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    Log.e("Send Money", "SendMoney: "+response );
                    return response;
                });
    }

    public static Observable<JsonObject> CheckQrCode(Context c, JsonObject object) {
        return ApiCore.send(c, "FundTransfer/CheckQrCode", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * The reply is logged through DebugMode before the check, so both outcomes are logged.
     */
    public static Observable<JsonObject> ReferFriend(Context c, JsonObject object) {
        return ApiCore.send(c, "Refer/Request", object)
                .map(response -> {
                    DebugMode.log("REFERFRIEND",response.toString());
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Sends to the bare path "Refer", whereas ReferFriend uses "Refer/Request". Both use the same
     * success check.
     */
    public static Observable<JsonObject> ReferHistory(Context c, JsonObject object) {
        return ApiCore.send(c, "Refer", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetGatewayListForBanner(Context c) {
        return ApiCore.send(c, "Merchant/GetGatewayListForBanner", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetSunfarmerBill(Context c, JsonObject object) {
        return ApiCore.send(c, "BillPayment/GetSunFarmerBill", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetPolicyDetails(Context c) {
        return ApiCore.send(c, "InsurancePolicyIssuance/GetPolicyDetail", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetComboData(Context c) {
        return ApiCore.send(c, "InsurancePolicyIssuance/GetComboData", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Only status is checked, and success is never read. The thrown value is a checked Exception
     * rather than an Error, which RxJava's map allows because its Function.apply declares throws
     * Exception. An onError handler that tests the throwable's type sees a different class here.
     */
    public static Observable<JsonObject> IssuePolicy(Context c, JsonObject object) {
        return ApiCore.send(c, "InsurancePolicyIssuance/IssuePolicy", object)
                .map(response -> {
                    if (!response.get("status").getAsString().equals("000") && !response.get("status").getAsString().equals("777")) {
                        throw new Exception(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Gated on success like most calls, but it throws an Exception rather than an Error, matching
     * IssuePolicy.
     */
    public static Observable<JsonObject> GetTransactionStatus(Context c, JsonObject object) {
        return ApiCore.send(c, "InsurancePolicyIssuance/GetTransactionStatus", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Exception(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetDashboardImageUrl(Context c) {
        return ApiCore.send(c, "AppVersion/GetDashboardImageUrl", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetFiscalYear(Context c) {
        return ApiCore.send(c, "BillPayment/GetFiscalYear", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetLocalBodyTaxOffice(Context c) {
        return ApiCore.send(c, "BillPayment/GetLocalBodyTaxOffice", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * The full reply is logged at error level before the check. Success is ignored, and status
     * must be "000" or "00". For example, "00" passes while "0" or "000 " throws with the server
     * message.
     */
    public static Observable<JsonObject> GetLocalBodyTaxDetail(Context c, JsonObject object) {
        return ApiCore.send(c, "BillPayment/GetLocalBodyTaxDetail", object)
                .map(response -> {
                    Log.e("LocalBodyTax", "GetLocalBodyTaxDetail: "+response );
                    if (!response.get("status").getAsString().equals("000")&& !response.get("status").getAsString().equals("00")) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }



    public static Observable<JsonObject> GetTrafficFineDetail(Context c, JsonObject object) {
        return ApiCore.send(c, "BillPayment/GetTrafficFineDetail", object)
                .map(response -> {
                    // The single & is a non-short-circuit boolean AND, so both comparisons always
                    // run. The outcome is the same as with &&: the Error is thrown only when
                    // status is neither "000" nor "00".
                    if (!response.get("status").getAsString().equals("000")&!response.get("status").getAsString().equals("00")) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> OnlineStore(Context c) {
        return ApiCore.send(c, "OnlineStore/Get", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetRestaurants(Context c) {
        return ApiCore.send(c, "MenuItem/GetRestaurants", new JsonObject())
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> GetMenuItems(Context c, JsonObject object) {
        return ApiCore.send(c, "MenuItem/Get", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * ConfirmOrder and CancelOrder each send the caller's body to their own path. Neither tracks
     * order state, so whether a cancel follows a confirm is up to the caller.
     */
    public static Observable<JsonObject> ConfirmOrder(Context c, JsonObject object) {
        return ApiCore.send(c, "Order/ConfirmOrder", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> CancelOrder(Context c, JsonObject object){
        return ApiCore.send(c, "Order/CancelOrder", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * The price lookup and BuyManakamanaCableCarTicket are separate calls. Nothing here passes the
     * price reply into the purchase, so the caller builds the purchase body itself.
     */
    public static Observable<JsonObject> GetManakamanaCableCarPrice(Context c, JsonObject object){
        return ApiCore.send(c, "BillPayment/GetManakamanaCableCarPrice", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    public static Observable<JsonObject> BuyManakamanaCableCarTicket(Context c, JsonObject object){
        return ApiCore.send(c, "BillPayment/BuyManakamanaCableCarTicket", object)
                .map(response -> {
                    if (!response.get("success").getAsBoolean()) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Accepts only status "000". A reply with status "00", which GetLocalBodyTaxDetail and
     * GetMECEntrancePaymentServiceCharge accept, is rejected here.
     */
    public static Observable<JsonObject> GetGoNRevenueDetail(Context c, JsonObject object){
        return ApiCore.send(c, "BillPayment/GetGoNRevenueDetail", object)
                .map(response -> {
                    if (!response.get("status").getAsString().equals("000")) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }

    /**
     * Applies the same status rule as GetLocalBodyTaxDetail, accepting "000" or "00" and ignoring
     * success, but without logging the reply.
     */
    public static Observable<JsonObject> GetMECEntrancePaymentServiceCharge(Context c, JsonObject object){
        return ApiCore.send(c, "BillPayment/GetMECEntrancePaymentServiceCharge", object)
                .map(response -> {
                    if (!response.get("status").getAsString().equals("000") && !response.get("status").getAsString().equals("00")) {
                        throw new Error(response.get("message").getAsString());
                    }
                    return response;
                });
    }
}

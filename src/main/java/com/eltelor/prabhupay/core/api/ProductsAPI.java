/*
 * Wraps calls to the payment backend as RxJava Observables. Each method passes an endpoint path
 * and a JSON body to ApiCore.send, then maps the JSON response inside the same stream. The mapper
 * checks the boolean "success" flag and, for many lookups, the "code" string inside the "data"
 * object. When a check fails it throws, so the subscriber gets a failed stream carrying a message
 * from the response instead of an error payload. On success a method returns the whole envelope,
 * only its "data" object or array, a "data" object with status fields removed, or products
 * converted by ProductsRepo. Every method is static, keeps no state between calls, needs no call
 * order, and sends an empty JSON object when it takes no request argument.
 */
package com.eltelor.prabhupay.core.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.core.api.ApiCore;
import com.eltelor.core.models.IProduct;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.JsonUtils;

import io.reactivex.Observable;

import java.util.List;

/**
 * Static request methods only. Callers subscribe to the returned Observable and treat any thrown
 * Error or Exception as the stream's failure, with the text chosen by the mapper.
 */
public class ProductsAPI {
    private static final String TAG = "ProductsAPI";

    /**
     * Sends the caller's JSON unchanged to the "ncellfwa" endpoint and returns the whole envelope.
     * The only check is the "success" flag, so a false flag becomes an Error carrying the
     * top-level "message".
     */
    public static Observable<JsonObject> getDashProductVisibility(Context context , JsonObject json) {
        return ApiCore.send(context, "ncellfwa", json).map(jsonObject -> {
            // This check is shared by most methods below. If "success" is missing, Gson's get
            // returns null and getAsBoolean throws. The stream still fails, but without the
            // server's text.
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Fetches the compliance setup list with an empty request. Callers read "data" from the full
     * envelope themselves.
     */
    public static Observable<JsonObject> getProductCompliance(Context context) {
        return ApiCore.send(context, "ComplainceSetup/GetComplainceSetupList", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Uses the same endpoint as getBillProducts, but converts the "data" array into IProduct
     * objects through ProductsRepo.productsConvertTo, so callers get typed products instead of raw
     * JSON.
     */
    public static Observable<List<IProduct>> getProducts(Context context) {
        return ApiCore.send(context, "BillPayment/GetBillpayCode", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            // getAsJsonArray casts the "data" member. A non-array "data" fails the cast, and the
            // stream errors before any conversion runs.
            return ProductsRepo.productsConvertTo(jsonObject.getAsJsonArray("data"));
        });
    }

    /**
     * Calls the same bill-pay code endpoint as getProducts but returns the untouched envelope, for
     * callers that need fields the converted product list does not carry.
     */
    public static Observable<JsonObject> getBillProducts(Context context) {
        return ApiCore.send(context, "BillPayment/GetBillpayCode", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Loads office codes with an empty request and only the "success" check. The codes stay inside
     * the returned envelope.
     */
    public static Observable<JsonObject> getNeaOfficeCode(Context context) {
        return ApiCore.send(context, "BillPayment/GetNeaOfficeCodes", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Checks at two levels: first the envelope's "success" flag, then the "code" string of the
     * "data" object, where only "000" passes. Returns the "data" object rather than the envelope.
     */
    public static Observable<JsonObject> GetDishHomeBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetDishHomeBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            // Runs only once success is true. Any other data code, for example "001", throws with
            // the data-level message instead of the top-level one.
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());

            JsonObject j = jsonObject.get("data").getAsJsonObject();
            // Removing "code" and "message" before returning means a caller iterating the result
            // sees only the bill fields, not the status entries that were just checked.
            j.remove("code");
            j.remove("message");
            return j;
        });
    }
    /**
     * Same two-step check as GetDishHomeBill, but a failing data code passes its message through
     * JsonUtils.safeString with a fallback text, and the whole envelope is returned unchanged.
     */
    public static Observable<JsonObject> GetLoopNetworkBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetLoopNetworkBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            // If the envelope reports success but "data" is not a JSON object, getAsJsonObject
            // throws, so the stream errors before the code comparison.
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Uses the envelope-then-data-code check of GetLoopNetworkBill. Only data code "000" lets the
     * full response through to the subscriber.
     */
    public static Observable<JsonObject> PalsNetworkPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/PalsNetworkPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }


    /**
     * Follows the same pattern: the caller's parameters go out as given, "success" and then the
     * data "code" are checked, and the envelope is returned whole.
     */
    public static Observable<JsonObject> FirstLinkInternetCommunicationDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/FirstLinkInternetCommunicationDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Bill lookup with the shared two-level check. The caller must still unwrap "data" from the
     * returned envelope to read the bill.
     */
    public static Observable<JsonObject> GetPrimeNetBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetPrimeNetBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Validates the same way as GetPrimeNetBill against its own endpoint. The data message goes
     * through JsonUtils.safeString with a fallback text before it becomes the Error message.
     */
    public static Observable<JsonObject> GetChitrawanUniqueNetBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetChitrawanUniqueNetBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Package bill lookup with the same validation. A success flag of true is not enough; the
     * nested code must also equal "000".
     */
    public static Observable<JsonObject> GetBroadBandPackageBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetBroadBandPackageBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Same two-level validation as the other package bill lookups, returning the unmodified
     * envelope.
     */
    public static Observable<JsonObject> GetAlishaCommunicationPackageBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetAlishaCommunicationPackageBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Another package bill lookup with the two-level check. Its failure text comes from the nested
     * message, not the top-level one.
     */
    public static Observable<JsonObject> GetLifeNetPackageBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetLifeNetPackageBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Takes no request fields and sends an empty object, yet applies the same data-code check as
     * the parameterised bill lookups.
     */
    public static Observable<JsonObject> GetPathivaraNetworkPackageBill(Context context) {
        return ApiCore.send(context, "BillPayment/GetPathivaraNetworkPackageBill", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Combo details lookup. The success flag is checked first, then data code "000". A failing
     * nested code reports the nested message through JsonUtils.safeString.
     */
    public static Observable<JsonObject> GetDishHomeComboDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetDishHomeComboDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                throw new Error(jsonObject.get("message").getAsString());
            }
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));

            return jsonObject;
        });
    }

    /**
     * Unlike its neighbours, the second check reads a top-level "status" string and accepts only
     * "00", while the error text still comes from the "message" inside "data". For example,
     * success true with status "01" throws with data.message.
     */
    public static Observable<JsonObject> getNetTvStblInfo(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/GetNetTvStblInfo", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
                if (!jsonObject.get("status").getAsString().equals("00"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }


    /**
     * Package-type lookup with the shared success-then-data-code validation, returning the full
     * envelope.
     */
    public static Observable<JsonObject> GetDishHomeBillTypePackage(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetDishHomeBillTypePackage", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Parameterless package bill lookup. It sends an empty object and requires data code "000".
     */
    public static Observable<JsonObject> GetCosmicNetPackageBill(Context context) {
        return ApiCore.send(context, "BillPayment/GetCosmicNetPackageBill", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }


    /**
     * Sends an empty request for pay-per-view details and rejects any data code other than "000".
     */
    public static Observable<JsonObject> GetDishHomePPVDetails(Context context) {
        return ApiCore.send(context, "BillPayment/GetDishHomePPVDetails", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Account check against the CheckSubisuAccount endpoint, with the usual success flag plus data
     * code "000" validation. The envelope is returned as received.
     */
    public static Observable<JsonObject> GetSubisuAccount(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckSubisuAccount", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));


            return jsonObject;
        });
    }
    /**
     * Fiber details lookup with the two-level check.
     */
    public static Observable<JsonObject> DishHomeFiberDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/DishHomeFiberDetails", parameter).map(jsonObject -> {
            // Logs the raw response at error level before any check, so failed lookups are logged
            // as well as successful ones.
            Log.e("DishHomeFiberDetails", "DishHomeFiberDetails:"+String.valueOf(jsonObject));

            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));


            return jsonObject;
        });
    }
    /**
     * Loads the broker list with an empty request. Only the success flag decides whether the
     * stream fails.
     */
    public static Observable<JsonObject> GetBrokerList(Context context) {
        return ApiCore.send(context, "BillPayment/GetBrokerList", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Sends the caller's payment parameters to get a service charge. Only "success" is checked, so
     * the caller reads the charge fields from the returned envelope.
     */
    public static Observable<JsonObject> GetBrokerPaymentSCharge(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetBrokerPaymentSCharge", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Submits a broker payment with the caller's parameters. A false success flag fails the stream
     * with the top-level message; otherwise the whole envelope is returned.
     */
    public static Observable<JsonObject> BrokerPayment(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/BrokerPayment", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Credit endpoints live under the "Credit/" path. This one submits a credit request and
     * returns the envelope when "success" is true.
     */
    public static Observable<JsonObject> RequestCredit(Context context, JsonObject parameter) {
        return ApiCore.send(context, "Credit/RequestCredit", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Sends a repayment with only the success-flag check, leaving any nested status in "data" for
     * the caller to interpret.
     */
    public static Observable<JsonObject> Repayment(Context context, JsonObject parameter) {
        return ApiCore.send(context, "Credit/Repayment", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Lists creditors with an empty request body and the single success check.
     */
    public static Observable<JsonObject> GetCreditorList(Context context) {
        return ApiCore.send(context, "Credit/GetCreditorList", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Asks for a credit score using the caller's parameters. The result stays inside the returned
     * envelope.
     */
    public static Observable<JsonObject> GetCreditScore(Context context, JsonObject parameter) {
        return ApiCore.send(context, "Credit/GetCreditScore", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Gets credit details. It fails only when "success" is false.
     */
    public static Observable<JsonObject> GetCreditDetail(Context context, JsonObject parameter) {
        return ApiCore.send(context, "Credit/GetCreditDetail", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Queries a credit transaction's status with the single success check. The status itself is
     * for the caller to read.
     */
    public static Observable<JsonObject> GetTransactionStatus(Context context, JsonObject parameter) {
        return ApiCore.send(context, "Credit/GetTransactionStatus", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;

        });
    }

    /**
     * Fetches credit payment history with the caller's filter parameters and returns the envelope
     * when "success" is true.
     */
    public static Observable<JsonObject> GetCreditPaymentHisotry(Context context, JsonObject parameter) {
        return ApiCore.send(context, "Credit/GetCreditPaymentHisotry", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Skips the "success" flag and goes straight to the data "code". A response with success false
     * but data code "000" is still returned as valid.
     */
    public static Observable<JsonObject> CheckInsurancePolicy(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckInsurancePolicy", parameter).map(jsonObject -> {
            // A missing or non-object "data" makes this lookup throw, which also ends the stream
            // with an error.
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000")) {
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            }
            return jsonObject;
        });
    }

    /**
     * Validates at three levels, then returns the "data" object with its status fields removed, as
     * GetDishHomeBill does.
     */
    public static Observable<JsonObject> PrabhuTv(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetPrabhuTvBill", parameter).map(jsonObject -> {
            // Writes the full response through DebugMode.log before any check, so failures are
            // captured too.
            DebugMode.log("ProductApi -> ", jsonObject.toString());
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            // When "code" is a JSON null, Gson prints it as "null", so it gets a fixed
            // network-issue message instead of failing inside getAsString. A string value "null"
            // prints with quotes and does not match.
            if (jsonObject.getAsJsonObject("data").get("code").toString().equals("null"))
                throw new Error("Sorry! Internal network issues. Please try again later.");
            // Reached only for a non-null code. Anything other than "000" throws with the
            // data-level message.
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            JsonObject j = jsonObject.get("data").getAsJsonObject();
            // Removes "code" and "message" so the returned object holds only bill fields.
            j.remove("code");
            j.remove("message");
            return j;
        });
    }

    /**
     * Returns only the "data" object after the success check. Its nested code, if any, is not
     * examined.
     */
    public static Observable<JsonObject> GetDematDetail(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetDematDetail", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Submits a demat payment and returns the inner "data" object. Only the envelope's success
     * flag is checked.
     */
    public static Observable<JsonObject> DematPayment(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/DematPayment", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Fetches package options and returns "data" as an object. A non-object "data" makes
     * getAsJsonObject throw.
     */
    public static Observable<JsonObject> GetProductPackage(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetProductPackage", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }

    /**
     * Calls the CheckInsurancePremium endpoint. Like CheckInsurancePolicy, it ignores "success",
     * lets only data code "000" through, and returns the envelope.
     */
    public static Observable<JsonObject> GetNlicBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckInsurancePremium", parameter).map(jsonObject -> {
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Insurance check that validates only the nested code. The envelope's success flag plays no
     * part.
     */
    public static Observable<JsonObject> CheckPremierInsuranceInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckPremierInsuranceInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Same nested-code-only validation as CheckPremierInsuranceInsurance, against its own
     * endpoint.
     */
    public static Observable<JsonObject> CheckAjodInsuranceInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckAjodInsuranceInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Insurance check that passes when data code is "000". Otherwise it throws with the nested
     * message.
     */
    public static Observable<JsonObject> CheckSagarmathaInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckSagarmathaInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Another nested-code-only insurance check. The returned value is the full envelope.
     */
    public static Observable<JsonObject> CheckNlgInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckNlgInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Accepts two success codes. For example, data code "00" or "000" returns the "data" object,
     * while "001" throws with data.message.
     */
    public static Observable<JsonObject> GetPrabhuInsuranceBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckPrabhuInsurancePremium", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            JsonObject j=jsonObject.get("data").getAsJsonObject();
            // Both comparisons must fail before an error is raised, so a code matching either
            // value passes.
            if(!j.get("code").getAsString().equals("000") && !j.get("code").getAsString().equals("00"))
                throw new Error(j.get("message").getAsString());
            return j;
        });
    }

    /**
     * On a false success flag, the Error joins the top-level message and the data message with "!
     * ". For example, "A" and "B" give "A! B".
     */
    public static Observable<JsonObject> GetPrabhuTvOTT(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetPrabhuTvOTTBill", parameter).map(jsonObject -> {
            // Building this message reads data.message as well, so a failed response without a
            // "data" object fails on that lookup instead.
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString() + "! " + jsonObject.getAsJsonObject("data").get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());


            return jsonObject;
        });
    }
    /**
     * Checks only the success flag. On failure it combines both messages in the "top! data" form,
     * which requires "data" to be an object even then.
     */
    public static Observable<JsonObject> GetNeaBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetNeaBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString() + "! " + jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Electricity bill lookup with the single success check.
     */
    public static Observable<JsonObject> GetSLRECBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetSLRECBill", parameter).map(jsonObject -> {
            // Logs the whole response at error level before checking it.
            Log.e("SLEREC", "GetSLRECBill: "+String.valueOf(jsonObject));

            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Payment submission with asymmetric error handling: a successful envelope must also carry
     * data code "000" or "00", and a failed one prefers the nested message when "data" is an
     * object.
     */
    public static Observable<JsonObject> BillPayment(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/BillPayment", parameter).map(jsonObject -> {
            // Logs the full response through DebugMode before validation.
            DebugMode.log("BillPayment", jsonObject.toString());
            if (jsonObject.get("success").getAsBoolean()) {
               // For example, success true with code "05" throws an Error whose text is the
               // top-level "message", not the nested one.
               if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000") &&
                !jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("00")
        ){
                    throw new Error(jsonObject.get("message").getAsString());
                }

            } else {
                // When "data" is an object, the failure is raised as a checked Exception with
                // data.message. Otherwise it is an Error with the envelope message.
                if (jsonObject.get("data").isJsonObject()){
                    throw new Exception(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
                } else {
                    throw new Error(jsonObject.get("message").getAsString());
                }
            }
            return jsonObject;
        });
    }

    /**
     * Subisu payment submission. Only the success flag is checked, and the envelope is returned as
     * is.
     */
    public static Observable<JsonObject> SUBISUPayment(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/SUBISUPayment", parameter).map(jsonObject -> {
          if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

                return jsonObject;

        });
    }
    /**
     * TV bill lookup: success flag first, then data code "000". A failing code throws with
     * data.message, and the envelope is returned whole.
     */
    public static Observable<JsonObject> GetSimTvBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetSimTvBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Same success-then-code validation as GetSimTvBill against its own endpoint.
     */
    public static Observable<JsonObject> GetMeroTvBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetMeroTvBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Cable bill lookup with the two-level check. It returns the envelope, not the inner data.
     */
    public static Observable<JsonObject> GetSkyCableBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetSkyCableBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }

    /**
     * Returns the "data" object. A failing nested code throws with "paymentMessage" rather than
     * "message".
     */
    public static Observable<JsonObject> WorldLinkPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/WorldLinkPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("paymentMessage").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Validates the data code and returns the "data" object. The error text comes from
     * data.message.
     */
    public static Observable<JsonObject> BroadLinkPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/BroadLinkPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                    throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Same shape as BroadLinkPaymentDetails: a code other than "000" throws with the nested
     * message, and otherwise "data" is returned.
     */
    public static Observable<JsonObject> ReliantTechnoPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/ReliantTechnoPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                    throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Distinguishes two failure codes. For example, data code "002" throws with data.message,
     * "003" throws with the top-level message, and only "000" returns "data".
     */
    public static Observable<JsonObject> VianetPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/VianetPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (jsonObject.getAsJsonObject("data").get("code").getAsString().equals("002"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }

    /**
     * Only data code "002" becomes an error. Every other code, including ones other than "000",
     * passes and "data" is returned.
     */
    public static Observable<JsonObject> GetWebSurferBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetWebSurferBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (jsonObject.getAsJsonObject("data").get("code").getAsString().equals("002"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }

    /**
     * Like WorldLinkPaymentDetails, a failing code reports "paymentMessage" and success returns
     * only "data".
     */
    public static Observable<JsonObject> GetArrowNetBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetArrowNetBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("paymentMessage").getAsString());
          return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Returns the "data" object when the nested code is "000". Otherwise it throws with
     * data.message.
     */
    public static Observable<JsonObject> GetClassicTechBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetClassicTechBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * The failure text comes from data.paymentMessage. On success the "data" object is returned.
     */
    public static Observable<JsonObject> GetTechmindsBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetTechmindsBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("paymentMessage").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }

    /**
     * Calls the BarahiInternetPaymentDetails endpoint. It needs data code "000" and returns
     * "data".
     */
    public static Observable<JsonObject> GetBarahiInternetPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/BarahiInternetPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
            return jsonObject.get("data").getAsJsonObject();
        });
    }
    /**
     * Returns the "data" member as a JSON array of office codes. A failure message joins the
     * top-level and nested messages, which assumes "data" is an object on failure.
     */
    public static Observable<JsonArray> GetUpabhoktaOfficeCode(Context context) {
        return ApiCore.send(context, "BillPayment/GetUpabhoktaOfficeCode", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString()+ "! " + jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject.get("data").getAsJsonArray();
        });
    }
    /**
     * Returns the "data" array after the success check. Its failure message uses only the
     * top-level text.
     */
    public static Observable<JsonArray> GetNepalWaterSupplyOfficeCode(Context context) {
        return ApiCore.send(context, "BillPayment/GetNepalWaterSupplyOfficeCode", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            return jsonObject.get("data").getAsJsonArray();
        });
    }

    /**
     * Combines the "top! data" failure message with a data-code check, then returns "data" with
     * "code" and "message" removed.
     */
    public static Observable<JsonObject> GetNepalWaterSupplyBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetNepalWaterSupplyBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString()+ "! " + jsonObject.getAsJsonObject("data").get("message").getAsString());
            JsonObject j=jsonObject.get("data").getAsJsonObject();
            // Runs only after success, so here "data" must be an object whose code equals "000".
            if(!j.get("code").getAsString().equals("000")) throw new Error(j.get("message").getAsString());
            j.remove("code");
            j.remove("message");
            return j;
        });
    }
    /**
     * Premium payment with the single success check. Its failure message adapts to the shape of
     * "data".
     */
    public static Observable<JsonObject> PayInsurance(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/PayPrabhuInsurancePremium", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()){
                // If "data" is an object, both messages are joined as "top! data". Otherwise only
                // the top-level message is used, so a non-object "data" does not break message
                // building.
                if (jsonObject.get("data").isJsonObject())
                    throw new Error(jsonObject.get("message").getAsString()+ "! " + jsonObject.getAsJsonObject("data").get("message").getAsString());
                else
                    throw new Error(jsonObject.get("message").getAsString());
            }

            return jsonObject;
        });
    }
    public static Observable<JsonObject> UpabhoktaKhanepaniBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/UpabhoktaKhanepaniBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString()+ "! " + jsonObject.getAsJsonObject("data").get("message").getAsString());
            JsonObject j=jsonObject.get("data").getAsJsonObject();
            if(!j.get("code").getAsString().equals("000")) throw new Error(j.get("message").getAsString());
            j.remove("code");
            j.remove("message");
            return j;
        });
    }
    /**
     * Recharge pin purchase. A failure message is assembled defensively, and the envelope is
     * returned on success.
     */
    public static Observable<JsonObject> RechargePins(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/RechargePins", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                String msg;
                try{
                    // Formats the text as "top. data!". For example, "A" and "B" give "A. B!".
                    msg = jsonObject.get("message").getAsString()+ ". " + jsonObject.get("data").getAsJsonObject().get("message").getAsString() + "!";
                } catch (Exception e){
                    // Reached when any step above throws, such as a missing or non-object "data",
                    // and falls back to the top-level message alone.
                    msg = jsonObject.get("message").getAsString();
                }
                throw new Error(msg);
            }
            return jsonObject;

        });
    }
    /**
     * Top-up submission. With an object "data", failures raise checked Exceptions from the nested
     * fields; otherwise they raise an Error with the envelope message.
     */
    public static Observable<JsonObject> MobileTopUp(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/MobileTopUp", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                if (jsonObject.get("data").isJsonObject()) {
                    // Nested code "011" gets a fixed "Requested Amount Not Allowed" text in place
                    // of the server's message.
                    if (jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("011")) {
                        throw new Exception("Requested Amount Not Allowed");
                    }
                    throw new Exception(jsonObject.get("data").getAsJsonObject().get("message").getAsString());
                }
                throw new Error(jsonObject.get("message").getAsString());
            }
            return jsonObject;

        });
    }
    /**
     * Event purchase whose failures are always raised as checked Exceptions.
     */
    public static Observable<JsonObject> BuyEvents(Context context, JsonObject json) {
        return ApiCore.send(context, "Event/Buy", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean()) {
                // For responseCode "999", "data" is read as a plain string and used as the
                // message. Any other code uses the top-level message.
                if (jsonObject.get("responseCode").getAsString().equals("999")) {
                    throw new Exception(jsonObject.get("data").getAsString());
                }
                throw new Exception(jsonObject.get("message").getAsString());
            }
            return jsonObject;

        });
    }
    /**
     * Loads the event list with an empty request and the single success check.
     */
    public static Observable<JsonObject> GetEvents(Context context) {
        return ApiCore.send(context, "Event/EventList", new JsonObject()).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            return jsonObject;
        });
    }
    /**
     * Throws a checked Exception rather than an Error on a false success flag. The subscriber
     * still sees it as a stream error.
     */
    public static Observable<JsonObject> GetProductDenomination(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/GetProductDenomination", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Exception(jsonObject.get("message").getAsString());

            return jsonObject;
        });
    }
    /**
     * Package lookup with the single success check, raised as an Exception.
     */
    public static Observable<JsonObject> GetMSecurityPackage(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/GetMSecurityPackage", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Exception(jsonObject.get("message").getAsString());

            // Logged after the check, so only successful responses reach the log.
            Log.e("GetMSecurityPackage", "GetMSecurityPackage: "+String.valueOf(jsonObject));

            return jsonObject;
        });
    }
    /**
     * Saves a booking with the caller's JSON and fails through an Exception when success is false.
     */
    public static Observable<JsonObject> NcellFwaSaveInterestedBooking(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/NcellFwaSaveInterestedBooking", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Exception(jsonObject.get("message").getAsString());

            return jsonObject;
        });
    }
    /**
     * Records a not-interested response the same way as NcellFwaSaveInterestedBooking and returns
     * the envelope.
     */
    public static Observable<JsonObject> NcellFwaSaveNotInterested(Context context, JsonObject json) {
        return ApiCore.send(context, "BillPayment/NcellFwaSaveNotInterested", json).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Exception(jsonObject.get("message").getAsString());

            return jsonObject;
        });
    }
    /**
     * Bill lookup with the success flag, then data code "000". A failing code passes the nested
     * message through JsonUtils.safeString.
     */
    public static Observable<JsonObject> GetUltranetCommunicationBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetUltranetCommunicationBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }

    /**
     * General insurance check that, unlike the older insurance checks, tests the success flag
     * before the nested code.
     */
    public static Observable<JsonObject> CheckGeneralInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckGeneralInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Same two-level check as CheckGeneralInsurance, returning the full envelope.
     */
    public static Observable<JsonObject> CheckSiddharthaInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckSiddharthaInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * Insurance lookup with the two-level check. The failure text comes from the nested message
     * through JsonUtils.safeString.
     */
    public static Observable<JsonObject> CheckHimalayanGeneralInsurance(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/CheckHimalayanGeneralInsurance", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());

            if (!jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000"))
                throw new Error(JsonUtils.safeString(jsonObject.get("data").getAsJsonObject().get("message"),"Something went wrong."));
            return jsonObject;
        });
    }
    /**
     * TV bill lookup: success flag first, then data code "000". The envelope is returned whole.
     */
    public static Observable<JsonObject> GetMaxTvBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetMaxTvBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Same two-level validation as GetMaxTvBill against its own endpoint.
     */
    public static Observable<JsonObject> GetMoMoTvBill(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/GetMoMoTvBill", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }
    /**
     * Cable payment details with the two-level check. A failing code reports data.message, and
     * success returns the envelope.
     */
    public static Observable<JsonObject> AskinaCableNetworkPaymentDetails(Context context, JsonObject parameter) {
        return ApiCore.send(context, "BillPayment/AskinaCableNetworkPaymentDetails", parameter).map(jsonObject -> {
            if (!jsonObject.get("success").getAsBoolean())
                throw new Error(jsonObject.get("message").getAsString());
            if (!jsonObject.getAsJsonObject("data").get("code").getAsString().equals("000"))
                throw new Error(jsonObject.getAsJsonObject("data").get("message").getAsString());
            return jsonObject;
        });
    }

}

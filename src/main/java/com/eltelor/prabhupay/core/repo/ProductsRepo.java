/*
 * Serves the product catalogue and bill-payment calls as RxJava Observables. Most methods pass a
 * request JsonObject straight to the matching ProductsAPI call and return its stream unchanged.
 * The product list lives in one static field: getProducts fills it on each emission, and the
 * service lookups read it, fetching first when it is still null and otherwise answering from
 * memory. Two bill queries also turn a response code of "002" into a stream error and strip the
 * status fields before passing the body on. Static helpers group flat product records by their
 * remarks value into one IProduct per category and work out each category's highest cashback and
 * its type.
 */
package com.eltelor.prabhupay.core.repo;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.core.models.IProduct;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.core.api.ProductsAPI;
import com.eltelor.prabhupay.core.models.Product;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.annotations.RepoGet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductsRepo {
    /**
     * Cache shared by all callers of this class, and null until a getProducts stream emits. It is
     * read without locking from whatever thread the subscriber runs on. The lookup helpers below
     * iterate it directly, so they need it to be non-null.
     */
    private static List<IProduct> products;
    public static final String TAG = "ProductsRepo";
    /**
     * Each call goes to ProductsAPI again. The map stores the emitted list in the static cache as
     * a side effect and passes that same list downstream, so subscribers and later lookups share
     * one object.
     */
    @RepoGet("getProducts")
    public static Observable<List<IProduct>> getProducts(Context context){
        return ProductsAPI.getProducts(context).map(products -> ProductsRepo.products = products);
    }

    /**
     * Emits the service list of the given category, or an empty list when no category matches.
     */
    @RepoGet("getProductServices")
    public static Observable<List<IProductServicee>> getProductServices(Context context,String category){
        // The null check runs when this method is called, not when the result is subscribed. Two
        // calls made before the first fetch completes therefore each start their own fetch.
        if (products == null )
            return getProducts(context).map(products -> getProductServiceOnly(context,category));
        else return Observable.create(emitter -> {
            emitter.onNext(getProductServiceOnly(context,category));
            emitter.onComplete();
        });
    }

    /**
     * Looks up one service by operator code, either within the requested category or within any
     * phone category (see getOneProductServiceOnly).
     */
    @RepoGet("getProductService")
    public static Observable<IProductServicee> getProductService(Context context, String category, String opCode) {
        // Same cache-or-fetch rule as getProductServices. When nothing matches, the stream
        // completes without emitting an item.
        if (products == null)
            return getProducts(context)
                    .flatMap(products -> {
                        // flatMap is used instead of map because RxJava 2 streams cannot carry
                        // null. A missing service therefore becomes a completion without an item.
                        IProductServicee s = getOneProductServiceOnly(context, category, opCode);
                        return s == null ? Observable.<IProductServicee>empty() : Observable.just(s);
                    });
        else return Observable.create(emitter -> {
            IProductServicee s = getOneProductServiceOnly(context, category, opCode);
            if (s != null)
                emitter.onNext(s);
            emitter.onComplete();
        });
    }

    /**
     * Plain pass-through: items and errors come straight from ProductsAPI and nothing is cached.
     * The methods that follow behave the same way unless they add their own mapping.
     */
    @RepoGet("getBillPayProducts")
    public static Observable<JsonObject> getBillPayProducts(Context context) {
        return ProductsAPI.getBillProducts(context);
    }
    @RepoGet("getNeaOfficeCodes")
    public static Observable<JsonObject> getNeaOfficeCodes(Context context) {
        return ProductsAPI.getNeaOfficeCode(context);
    }
    @RepoGet("GetSLRECBill")
    public static Observable<JsonObject> GetSLRECBill(Context context, JsonObject req) {
        return ProductsAPI.GetSLRECBill(context, req);
    }
    @RepoGet("BillPayment")
    public static Observable<JsonObject> BillPayment(Context context, JsonObject req) {
        return ProductsAPI.BillPayment(context, req);
    }
    @RepoGet("GetDishHomeBill")
    public static Observable<JsonObject> GetDishHomeBill(Context context, JsonObject req) {
        return ProductsAPI.GetDishHomeBill(context, req);
    }
    @RepoGet("PrabhuTv")
    public static Observable<JsonObject> PrabhuTv(Context context, JsonObject req) {
        return ProductsAPI.PrabhuTv(context, req);
    }
    @RepoGet("GetPrabhuTvOTTBill")
    public static Observable<JsonObject> GetPrabhuTvOTT(Context context, JsonObject req) {
        return ProductsAPI.GetPrabhuTvOTT(context, req);
    }
    @RepoGet("GetDematDetail")
    public static Observable<JsonObject> GetDematDetail(Context context, JsonObject req) {
        return ProductsAPI.GetDematDetail(context, req);
    }
    @RepoGet("DematPayment")
    public static Observable<JsonObject> DematPayment(Context context, JsonObject req) {
        return ProductsAPI.DematPayment(context, req);
    }
    @RepoGet("GetProductPackage")
    public static Observable<JsonObject> GetProductPackage(Context context, JsonObject req) {
        return ProductsAPI.GetProductPackage(context, req);
    }
    @RepoGet("SUBISUPayment")
    public static Observable<JsonObject> SUBISUPayment(Context context, JsonObject req) {
        return ProductsAPI.SUBISUPayment(context, req);
    }
    @RepoGet("GetSubisuAccount")
    public static Observable<JsonObject> GetSubisuAccount(Context context, JsonObject req) {
        return ProductsAPI.GetSubisuAccount(context, req);
    }
    @RepoGet("DishHomeFiberDetails")
    public static Observable<JsonObject> DishHomeFiberDetails(Context context, JsonObject req) {
        return ProductsAPI.DishHomeFiberDetails(context, req);
    }
    @RepoGet("GetSimTvBill")
    public static Observable<JsonObject> GetSimTvBill(Context context, JsonObject req) {
        return ProductsAPI.GetSimTvBill(context, req);
    }
    @RepoGet("GetMeroTvBill")
    public static Observable<JsonObject> GetMeroTvBill(Context context, JsonObject req) {
        return ProductsAPI.GetMeroTvBill(context, req);
    }
    @RepoGet("GetNeaBill")
    public static Observable<JsonObject> GetNeaBill(Context context, JsonObject req) {
        return ProductsAPI.GetNeaBill(context, req);
    }
    @RepoGet("GetSkyCableBill")
    public static Observable<JsonObject> GetSkyCableBill(Context context, JsonObject req) {
        return ProductsAPI.GetSkyCableBill(context, req);
    }
    @RepoGet("WorldLinkPaymentDetails")
    public static Observable<JsonObject> WorldLinkPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.WorldLinkPaymentDetails(context, req);
    }
    @RepoGet("BroadLinkPaymentDetails")
    public static Observable<JsonObject> BroadLinkPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.BroadLinkPaymentDetails(context, req);
    }
    @RepoGet("ReliantTechnoPaymentDetails")
    public static Observable<JsonObject> ReliantTechnoPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.ReliantTechnoPaymentDetails(context, req);
    }
    @RepoGet("VianetPaymentDetails")
    public static Observable<JsonObject> VianetPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.VianetPaymentDetails(context, req);
    }
    @RepoGet("GetWebSurferBill")
    public static Observable<JsonObject> GetWebSurferBill(Context context, JsonObject req) {
        return ProductsAPI.GetWebSurferBill(context, req);
    }
    /**
     * Unlike the plain pass-throughs, this one post-processes the bill response before it reaches
     * the subscriber.
     */
    @RepoGet("GetArrowNetBill")
    public static Observable<JsonObject> GetArrowNetBill(Context context, JsonObject req) {
        return ProductsAPI.GetArrowNetBill(context, req).map(res -> {
            // The response must contain a code field. If it is missing, Gson's get returns null
            // and getAsString throws, which also ends the stream in error.
            String code = res.get("code").getAsString();
            // A code of "002" is reported as a failure: the Exception thrown inside map reaches
            // the subscriber's onError, carrying the server's message as its text.
            if (code.equals("002"))
                throw new Exception(res.get("message").getAsString());
            else
                removeUnwantedProps(res);
            // For any other code the same object is returned with code and message already
            // removed, so the subscriber sees only the bill fields.
            return res;
        });
    }
    @RepoGet("CheckInsurancePolicy")
    public static Observable<JsonObject> CheckInsurancePolicy(Context context, JsonObject req) {
        return ProductsAPI.CheckInsurancePolicy(context, req);
    }
    @RepoGet("GetClassicTechBill")
    public static Observable<JsonObject> GetClassicTechBill(Context context, JsonObject req) {
        return ProductsAPI.GetClassicTechBill(context, req);
    }
    /**
     * Applies the same "002" check and field removal as GetArrowNetBill, to this biller's
     * response.
     */
    @RepoGet("GetTechmindsBill")
    public static Observable<JsonObject> GetTechmindsBill(Context context, JsonObject req) {
        return ProductsAPI.GetTechmindsBill(context, req).map(res -> {
            String code = res.get("code").getAsString();
            if (code.equals("002"))
                throw new Exception(res.get("message").getAsString());
            else
                removeUnwantedProps(res);
            return res;
        });
    }
    @RepoGet("BarahiInternetPaymentDetails")
    public static Observable<JsonObject> BarahiInternetPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.GetBarahiInternetPaymentDetails(context, req);
    }
    /**
     * Office-code lists arrive as a JsonArray rather than an object and are forwarded as they are.
     */
    @RepoGet("GetUpabhoktaOfficeCode")
    public static Observable<JsonArray> GetUpabhoktaOfficeCode(Context context) {
        return ProductsAPI.GetUpabhoktaOfficeCode(context);
    }
    @RepoGet("GetNepalWaterSupplyOfficeCode")
    public static Observable<JsonArray> GetNepalWaterSupplyOfficeCode(Context context) {
        return ProductsAPI.GetNepalWaterSupplyOfficeCode(context);
    }
    @RepoGet("UpabhoktaKhanepaniBill")
    public static Observable<JsonObject> UpabhoktaKhanepaniBill(Context context, JsonObject req) {
        return ProductsAPI.UpabhoktaKhanepaniBill(context, req);
    }
    @RepoGet("GetNlicBill")
    public static Observable<JsonObject> GetNlicBill(Context context, JsonObject req) {
        return ProductsAPI.GetNlicBill(context, req);
    }
    @RepoGet("CheckPremierInsuranceInsurance")
    public static Observable<JsonObject> CheckPremierInsuranceInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckPremierInsuranceInsurance(context, req);
    }
    @RepoGet("CheckAjodInsuranceInsurance")
    public static Observable<JsonObject> CheckAjodInsuranceInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckAjodInsuranceInsurance(context, req);
    }
    @RepoGet("CheckSagarmathaInsurance")
    public static Observable<JsonObject> CheckSagarmathaInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckSagarmathaInsurance(context, req);
    }
    @RepoGet("CheckNlgInsurance")
    public static Observable<JsonObject> CheckNlgInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckNlgInsurance(context, req);
    }
    /**
     * The annotation value differs from the method name, so a search by one will not find the
     * other.
     */
    @RepoGet("GetPrabhuInsurance")
    public static Observable<JsonObject> GetPrabhuInsuranceBill(Context context, JsonObject req) {
        return ProductsAPI.GetPrabhuInsuranceBill(context, req);
    }
    @RepoGet("PayInsurance")
    public static Observable<JsonObject> PayInsurance(Context context, JsonObject req) {
        return ProductsAPI.PayInsurance(context, req);
    }
    @RepoGet("AskinaCableNetworkPaymentDetails")
    public static Observable<JsonObject> AskinaCableNetworkPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.AskinaCableNetworkPaymentDetails(context, req);
    }
    @RepoGet("GetNepalWaterSupplyBill")
    public static Observable<JsonObject> GetNepalWaterSupplyBill(Context context, JsonObject req) {
        return ProductsAPI.GetNepalWaterSupplyBill(context, req);
    }
    @RepoGet("RechargePins")
    public static Observable<JsonObject> RechargePins(Context context, JsonObject req) {
        return ProductsAPI.RechargePins(context, req);
    }
    @RepoGet("MobileTopUp")
    public static Observable<JsonObject> MobileTopUp(Context context, JsonObject req) {
        return ProductsAPI.MobileTopUp(context, req);
    }
    @RepoGet("BuyEvents")
    public static Observable<JsonObject> BuyEvents(Context context, JsonObject req) {
        return ProductsAPI.BuyEvents(context, req);
    }

    @RepoGet("GetEvents")
    public static Observable<JsonObject> GetEvents(Context context) {
        return ProductsAPI.GetEvents(context);
    }
    @RepoGet("GetProductDenomination")
    public static Observable<JsonObject> GetProductDenomination(Context context, JsonObject req) {
        return ProductsAPI.GetProductDenomination(context, req);
    }
    @RepoGet("GetMSecurityPackage")
    public static Observable<JsonObject> GetMSecurityPackage(Context context, JsonObject req) {
        return ProductsAPI.GetMSecurityPackage(context, req);
    }
    /**
     * Forwards to ProductsAPI.getProductCompliance. The annotation value keeps the spelling shown,
     * not the API method's name.
     */
    @RepoGet("GetComplainceSetupList")
    public static Observable<JsonObject> GetComplainceSetupList(Context context) {
        return ProductsAPI.getProductCompliance(context);
    }
    @RepoGet("GetDashProductVisibility")
    public static Observable<JsonObject> GetDashProductVisibility(Context context, JsonObject req) {
        return ProductsAPI.getDashProductVisibility(context, req);
    }
    @RepoGet("NcellFwaSaveInterestedBooking")
    public static Observable<JsonObject> NcellFwaSaveInterestedBooking(Context context, JsonObject req) {
        return ProductsAPI.NcellFwaSaveInterestedBooking(context, req);
    }
    @RepoGet("NcellFwaSaveNotInterested")
    public static Observable<JsonObject> NcellFwaSaveNotInterested(Context context, JsonObject req) {
        return ProductsAPI.NcellFwaSaveNotInterested(context, req);
    }
    @RepoGet("GetMaxTvBill")
    public static Observable<JsonObject> GetMaxTvBill(Context context, JsonObject req) {
        return ProductsAPI.GetMaxTvBill(context, req);
    }
    @RepoGet("GetMoMoTvBill")
    public static Observable<JsonObject> GetMoMoTvBill(Context context, JsonObject req) {
        return ProductsAPI.GetMoMoTvBill(context, req);
    }
    @RepoGet("GetUltranetCommunicationBill")
    public static Observable<JsonObject> GetUltranetCommunicationBill(Context context, JsonObject req) {
        return ProductsAPI.GetUltranetCommunicationBill(context, req);
    }
    @RepoGet("GetLoopNetworkBill")
    public static Observable<JsonObject> GetLoopNetworkBill(Context context, JsonObject req) {
        return ProductsAPI.GetLoopNetworkBill(context, req);
    }
    @RepoGet("PalsNetworkPaymentDetails")
    public static Observable<JsonObject> PalsNetworkPaymentDetails(Context context, JsonObject req) {
        return ProductsAPI.PalsNetworkPaymentDetails(context, req);
    }
    @RepoGet("FirstLinkInternetCommunicationDetails")
    public static Observable<JsonObject> FirstLinkInternetCommunicationDetails(Context context, JsonObject req) {
        return ProductsAPI.FirstLinkInternetCommunicationDetails(context, req);
    }
    @RepoGet("GetPrimeNetBill")
    public static Observable<JsonObject> GetPrimeNetBill(Context context, JsonObject req) {
        return ProductsAPI.GetPrimeNetBill(context, req);
    }
    @RepoGet("GetChitrawanUniqueNetBill")
    public static Observable<JsonObject> GetChitrawanUniqueNetBill(Context context, JsonObject req) {
        return ProductsAPI.GetChitrawanUniqueNetBill(context, req);
    }
    @RepoGet("GetBroadBandPackageBill")
    public static Observable<JsonObject> GetBroadBandPackageBill(Context context, JsonObject req) {
        return ProductsAPI.GetBroadBandPackageBill(context, req);
    }
    @RepoGet("GetAlishaCommunicationPackageBill")
    public static Observable<JsonObject> GetAlishaCommunicationPackageBill(Context context, JsonObject req) {
        return ProductsAPI.GetAlishaCommunicationPackageBill(context, req);
    }
    @RepoGet("GetLifeNetPackageBill")
    public static Observable<JsonObject> GetLifeNetPackageBill(Context context, JsonObject req) {
        return ProductsAPI.GetLifeNetPackageBill(context, req);
    }
    /**
     * Takes no request body; the API call receives only the context.
     */
    @RepoGet("GetPathivaraNetworkPackageBill")
    public static Observable<JsonObject> GetPathivaraNetworkPackageBill(Context context) {
        return ProductsAPI.GetPathivaraNetworkPackageBill(context);
    }
    @RepoGet("GetDishHomeComboDetails")
    public static Observable<JsonObject> GetDishHomeComboDetails(Context context, JsonObject jsonObject) {
        return ProductsAPI.GetDishHomeComboDetails(context, jsonObject);
    }
    @RepoGet("GetNetTvStblInfo")
    public static Observable<JsonObject> getNetTvStblInfo(Context context, JsonObject jsonObject) {
        return ProductsAPI.getNetTvStblInfo(context, jsonObject);
    }
    @RepoGet("GetDishHomeBillTypePackage")
    public static Observable<JsonObject> GetDishHomeBillTypePackage(Context context, JsonObject jsonObject) {
        return ProductsAPI.GetDishHomeBillTypePackage(context, jsonObject);
    }
    @RepoGet("GetCosmicNetPackageBill")
    public static Observable<JsonObject> GetCosmicNetPackageBill(Context context) {
        return ProductsAPI.GetCosmicNetPackageBill(context);
    }
    @RepoGet("GetDishHomePPVDetails")
    public static Observable<JsonObject> GetDishHomePPVDetails(Context context) {
        return ProductsAPI.GetDishHomePPVDetails(context);
    }
    @RepoGet("CheckGeneralInsurance")
    public static Observable<JsonObject> CheckGeneralInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckGeneralInsurance(context, req);
    }
    @RepoGet("CheckSiddharthaInsurance")
    public static Observable<JsonObject> CheckSiddharthaInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckSiddharthaInsurance(context, req);
    }
    @RepoGet("CheckHimalayanGeneralInsurance")
    public static Observable<JsonObject> CheckHimalayanGeneralInsurance(Context context, JsonObject req) {
        return ProductsAPI.CheckHimalayanGeneralInsurance(context, req);
    }
    @RepoGet("GetBrokerList")
    public static Observable<JsonObject> GetBrokerList(Context context) {
        return ProductsAPI.GetBrokerList(context);
    }
    @RepoGet("GetBrokerPaymentSCharge")
    public static Observable<JsonObject> GetBrokerPaymentSCharge(Context context, JsonObject req) {
        return ProductsAPI.GetBrokerPaymentSCharge(context, req);
    }
    @RepoGet("BrokerPayment")
    public static Observable<JsonObject> BrokerPayment(Context context, JsonObject req) {
        return ProductsAPI.BrokerPayment(context, req);
    }
    @RepoGet("RequestCredit")
    public static Observable<JsonObject> RequestCredit(Context context, JsonObject req) {
        return ProductsAPI.RequestCredit(context, req);
    }
    @RepoGet("Repayment")
    public static Observable<JsonObject> Repayment(Context context, JsonObject req) {
        return ProductsAPI.Repayment(context, req);
    }
    @RepoGet("GetCreditorList")
    public static Observable<JsonObject> GetCreditorList(Context context) {
        return ProductsAPI.GetCreditorList(context);
    }
    @RepoGet("GetCreditScore")
    public static Observable<JsonObject> GetCreditScore(Context context, JsonObject req) {
        return ProductsAPI.GetCreditScore(context, req);
    }
    @RepoGet("GetCreditDetail")
    public static Observable<JsonObject> GetCreditDetail(Context context, JsonObject req) {
        return ProductsAPI.GetCreditDetail(context, req);
    }
    @RepoGet("GetTransactionStatus")
    public static Observable<JsonObject> GetTransactionStatus(Context context, JsonObject req) {
        return ProductsAPI.GetTransactionStatus(context, req);
    }
    @RepoGet("GetCreditPaymentHisotry")
    public static Observable<JsonObject> GetCreditPaymentHisotry(Context context, JsonObject req) {
        return ProductsAPI.GetCreditPaymentHisotry(context, req);
    }
    //util

    private static List<IProductServicee> getProductServiceOnly(Context context,String category) {
        // Fallback when no category matches, so callers get an empty list instead of null.
        List<IProductServicee> iProductServicees = new ArrayList<>();
        // Reads the static cache directly, so getProducts must have filled it first; a null cache
        // makes this loop throw.
        for (IProduct product : products){
            if (product.Category.equals(category)){
                // Returns the first matching product's own list, not a copy. A caller that
                // modifies it changes what later lookups see.
                return product.Service;
            }
        }
        return iProductServicees;

    }

    // Converts API products into IProducts grouped by category
    public static List<IProduct> productsConvertTo(JsonArray data) {
        // Output order follows the first appearance of each remarks value in the array. The set
        // only records which categories already have an IProduct.
        List<IProduct> products = new ArrayList<>();
        Set<String> categories = new HashSet<>();
        // Each element must be a JSON object; Gson's getAsJsonObject throws on anything else.
        for (JsonElement jsonElement : data) {
            JsonObject jo = jsonElement.getAsJsonObject();
            IProductServicee service = new IProductServicee();
            service.name = JsonUtils.safeString(jo.get("serviceName"), "");
            service.operatorCode = JsonUtils.safeString(jo.get("operatorCode"), "");
            service.reward = JsonUtils.safeString(jo.get("rewardMessage"), "");
            service.icon = JsonUtils.safeString(jo.get("imageUrl"), "");
            service.instructions = JsonUtils.safeString(jo.get("messageNote"), "");
            // Missing fields fall back to defaults: empty strings for text, true for isActive, and
            // "0" for both cashback fields. A record without cashback data therefore counts as
            // type "0" with value 0.
            service.isActive = JsonUtils.safeBoolean(jo.get("isActive"), true);
            service.cashBack = JsonUtils.safeString(jo.get("cashbackValue"), "0");
            service.cashBackType = JsonUtils.safeString(jo.get("cashbackValueType"), "0");


            // The remarks field is the category key. All records without it share the empty-string
            // category.
            String category = JsonUtils.safeString(jo.get("remarks"), "");
            if (categories.contains(category)) {
                for (IProduct product: products){
                    // Only the add depends on the category match. The two cashback lines below run
                    // for every product in the list on each repeated category, recomputing
                    // unchanged values for the other products.
                    if (product.Category.equals(category))
                        product.Service.add(service);
                    product.MaxCashBack = getMaxCashBack(product.Service);
                    product.MaxCashBackType = getMaxCashBackType(product.Service);
                }
                continue;
            } else categories.add(category);

            // First record of a category: create its IProduct holding this one service. Example:
            // remarks A, B, A give two products, A with two services and B with one.
            IProduct product = new IProduct();
            product.Category = category;
            product.Service = new ArrayList<>();
            product.Service.add(service);
            products.add(product);
            // With a single service, the maximum is that service's own cashback, provided its type
            // is "0" or "1".
            product.MaxCashBack = getMaxCashBack(product.Service);
            product.MaxCashBackType = getMaxCashBackType(product.Service);

        }
        return products;
    }

    /**
     * Util method - for cashback
     */
    private static String getMaxCashBack(List<IProductServicee> servicee) {

        // typeValues is the pool finally compared; the other two lists collect cashback strings by
        // type.
        ArrayList<String> typeValues = new ArrayList<>();
        ArrayList<String> typeOneValues = new ArrayList<>();
        ArrayList<String> typeZeroValues = new ArrayList<>();
        // Services whose type is neither "0" nor "1" are skipped entirely and never take part in
        // the maximum.
        for (IProductServicee iProductServicee : servicee) {
            if (iProductServicee.cashBackType.equals("1")) {
                typeOneValues.add(String.valueOf(iProductServicee.cashBack));
            }
            if (iProductServicee.cashBackType.equals("0")) {
                typeZeroValues.add(String.valueOf(iProductServicee.cashBack));
            }
        }
        // Type "1" values win whenever at least one exists; type "0" values are used only when no
        // type "1" service is present.
        if (typeOneValues.size() < 1) {
            typeValues.clear();
            typeValues.addAll(typeZeroValues);
        } else {
            typeValues.clear();
            typeValues.addAll(typeOneValues);
        }
        // Compares numerically but returns the original string. Example: type "0" values "10" and
        // "2" give "10", where string order would pick "2". With a type "1" value "5" and a type
        // "0" value "50", the result is "5", because the type "1" pool is chosen first.
        String max = Collections.max(typeValues, new Comparator<String>() {
            @Override
            public int compare(String a1, String a2) {
                // A non-numeric cashback string makes Double.valueOf throw NumberFormatException.
                // An empty pool makes Collections.max throw NoSuchElementException, which happens
                // when no service has type "0" or "1".
                double val1 = Double.valueOf(a1);
                double val2 = Double.valueOf(a2);
                return Double.valueOf(val1).compareTo(Double.valueOf(val2));
            }
        });
        return max;
    }

    /**
     * Util method - for cashback type
     */
    private static String getMaxCashBackType(List<IProductServicee> servicee) {
        // Stays empty when no service has type "0" or "1".
        String maxType = "";
        ArrayList<String> typeOneValues = new ArrayList<>();
        ArrayList<String> typeZeroValues = new ArrayList<>();
        for (IProductServicee iProductServicee : servicee) {
            if (iProductServicee.cashBackType.equals("1")) {
                typeOneValues.add(String.valueOf(iProductServicee.cashBack));
            }
            if (iProductServicee.cashBackType.equals("0")) {
                typeZeroValues.add(String.valueOf(iProductServicee.cashBack));
            }
        }
        // Net result of the checks below: "1" when any service has type "1", and "0" when only
        // type "0" services exist. This names the same pool that getMaxCashBack drew its value
        // from.
        if (typeZeroValues.size() > 0 || typeOneValues.size() > 0)
            maxType = "1";
        // Replaces the "1" set above when type "0" services exist but no type "1" service does.
        if (typeZeroValues.size() > 0 && typeOneValues.size() < 1)
            maxType = "0";
        if (typeOneValues.size() < 1 && typeOneValues.size() > 0)
            maxType = "1";
        return maxType;
    }


    // Converts API products into IProducts grouped by category
    public static List<IProduct> productsConvertTo(List<Product> data) {
        // Same grouping as the JsonArray overload, but only name, operator code and reward are
        // copied. Cashback fields and the per-category maximums are not assigned here.
        List<IProduct> products = new ArrayList<>();
        Set<String> categories = new HashSet<>();
        for (Product p : data) {
            IProductServicee service = new IProductServicee();
            service.name = p.serviceName;
            service.operatorCode = p.operatorCode;
            service.reward = p.rewardMessage;

            String category = p.remarks;
            // The set lets a repeated category skip straight to appending, with no new IProduct.
            if (categories.contains(category)) {
                for (IProduct product : products) {
                    if (product.Category.equals(category)) {
                        product.Service.add(service);
                        // Stops at the first matching product, since the categories set allows
                        // only one product per category.
                        break;
                    }
                }
                continue;
            } else categories.add(category);

            IProduct product = new IProduct();
            product.Category = category;
            product.Service = new ArrayList<>();
            product.Service.add(service);
            products.add(product);
        }
        return products;
    }


    /**
     * Changes the response in place, so the code and message keys are gone from the object the
     * subscriber later receives.
     */
    private static void removeUnwantedProps(JsonObject res) {
        res.remove("code");
        res.remove("message");
    }


    /**
     * Returns the first service whose operator code equals opCode, or null when none matches. It
     * reads the static cache, which must be filled first.
     */
    private static IProductServicee getOneProductServiceOnly(Context context, String category, String opCode) {
        IProductServicee apiProvider = null;
        // Products are scanned in cache order, so when an operator code appears in more than one
        // eligible product, the earliest one wins.
        for (IProduct product : products){


            // Phone categories are searched by operator code regardless of the requested category
            if (product.Category.equals("Phone")||product.Category.equals("Phone_topup")||product.Category.equals("Phone TopUp")){
                // A match here is returned even when the requested category names a non-phone
                // product that appears later in the cache.
                for (IProductServicee provider : product.Service) {
                    if (provider.operatorCode.equals(opCode))
                        return provider;
                }
            }else  if (product.Category.equals(category)){
            // Non-phone products are searched only when their category equals the requested one
            // exactly, with case-sensitive equals.
            for (IProductServicee s : product.Service){
                if (s.operatorCode.equals(opCode)){
                    return s;
                }
            }
        }

    }
        // Still null at this point means no match, which getProductService turns into a completion
        // without an item.
        return apiProvider;
}

}

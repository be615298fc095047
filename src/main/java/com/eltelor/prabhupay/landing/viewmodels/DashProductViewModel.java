/*
 * Builds the tile lists for the landing dashboard and publishes them through LiveData.
 * getDashProducts assembles a fixed catalogue of tiles and marks each one visible either by a
 * fixed flag or by whether the server product list contains a matching category. It keeps the
 * visible tiles in catalogue order and publishes the first twelve. viewMoreProduct and
 * viewLessProduct then swap the published list between all visible tiles and that shortened list,
 * so they depend on getDashProducts having run first. getTicketingProducts publishes a separate
 * ticketing row, getCashBack turns category cashback figures into labels while also refreshing
 * three static labels, and the context-and-id getVisibility asks the server for application forms
 * and reports a match through a Boolean LiveData.
 */
package com.eltelor.prabhupay.landing.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.core.models.IProduct;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.more.MoreActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.apply_loan.ApplyLoanHelpActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.RequestModel;
import com.eltelor.prabhupay.dact.bases.BaseViewModel;
import com.eltelor.prabhupay.dakshina.DashainDakshineActivity;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.prabhupay.landing.DashProductData;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.prabhupay.voice.VotingListActivity;
import com.eltelor.products.EventServiceActivity;
import com.eltelor.products.ProductServicesActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.ticketing.bus.BusActivity;
import com.eltelor.ticketing.flight.FlightActivity;
import com.eltelor.ticketing.movies.MovieActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.ApiCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DashProductViewModel extends BaseViewModel {

    /**
     * Static labels shared by every instance and written only by getCashBack, when the scanned
     * list holds a flight, bus or movie category whose first service has a positive cashback;
     * otherwise they keep whatever value they last had.
     */
    public static String flightCashBack = "";
    public static String busCashBack = "";
    public static String movieCashBack = "";

    /**
     * Holds either displayProductData (at most twelve tiles) or filteredProductList (every visible
     * tile), depending on whether getDashProducts, viewLessProduct or viewMoreProduct ran last.
     */
    private MutableLiveData<ArrayList<DashProductData>> dashProductData = new MutableLiveData<ArrayList<DashProductData>>();
    /**
     * Receives the full ticketing list from getTicketingProducts, hidden tiles included.
     */
    private MutableLiveData<ArrayList<DashProductData>> flightProductData = new MutableLiveData<ArrayList<DashProductData>>();
    /**
     * Every catalogue tile, visible or not; replaced with a new list on each getDashProducts call.
     */
    ArrayList<DashProductData> productList = new ArrayList<>();
    ArrayList<DashProductData> flightProductList = new ArrayList<>();
    /**
     * The visible subset of productList in catalogue order; this is what viewMoreProduct
     * publishes.
     */
    ArrayList<DashProductData> filteredProductList = new ArrayList<>();
    /**
     * Declared as a raw ArrayList so it can be passed to setValue on the typed LiveData; the shown
     * code adds only DashProductData items from filteredProductList to it.
     */
    ArrayList displayProductData = new ArrayList();
    ArrayList displayFlightData = new ArrayList();
    public String TAG = "DashProductViewModel";
   /**
    * Result of the application-form lookup in the context-and-id getVisibility; getDashProducts
    * also resets it to false.
    */
   MutableLiveData<Boolean> val = new MutableLiveData<>();

    /**
     * The field is initialised at declaration, so the null branch only matters if the field is
     * later nulled; callers otherwise always get the same instance to observe.
     */
    public LiveData<ArrayList<DashProductData>> getDashProduct() {

        if (dashProductData == null) {
            dashProductData = new MutableLiveData<>();
        }
        return dashProductData;
    }

    public LiveData<ArrayList<DashProductData>> getTicketingProduct() {
        if (flightProductData == null) {
            flightProductData = new MutableLiveData<>();
        }
        return flightProductData;
    }

    /**
     * The order of the add calls sets the on-screen order and decides which tiles fall into the
     * first twelve. Each tile is visible either by a fixed true/false or by getVisibility(res,
     * category), which needs an exact, case-sensitive Category match in res. Every getCashBack
     * call also rescans res and may rewrite the static flight, bus and movie labels.
     */
    public void getDashProducts(Context context, List<IProduct> res) {
        // Clears any earlier lookup result. setValue, unlike postValue, must run on the main
        // thread.
        val.setValue(false);

        // New lists are created instead of clearing the old ones, so lists already handed to
        // observers through setValue are not changed under them.
        productList = new ArrayList<DashProductData>();
        filteredProductList = new ArrayList<DashProductData>();
        displayProductData = new ArrayList();
        // getCashBack matches the category case-insensitively and returns "" when no product
        // matches or the cashback is missing, so a tile with no cashback data just shows no label.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_television), context.getResources().getString(R.string.television), getCashBack(res, "Television"), ProductServicesActivity.class, getVisibility(res, "Television"), context.getResources().getString(R.string.tv_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_topup), context.getResources().getString(R.string.phone_topup), getCashBack(res, "Phone_topup"), ProductServicesActivity.class, getVisibility(res, "Phone_topup"), context.getResources().getString(R.string.phone_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_internet), context.getResources().getString(R.string.internet_option), getCashBack(res, "Internet"), ProductServicesActivity.class, getVisibility(res, "Internet"), context.getResources().getString(R.string.internet_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_electricity), context.getResources().getString(R.string.electricity_option), getCashBack(res, "Electricity"), ProductServicesActivity.class, getVisibility(res, "Electricity"), context.getResources().getString(R.string.electricity_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_telephone), context.getResources().getString(R.string.landline), getCashBack(res, "Phone"), ProductServicesActivity.class, getVisibility(res, "Phone"), context.getResources().getString(R.string.landine_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_insurance), context.getResources().getString(R.string.insurance_option), getCashBack(res, "Insurance"), ProductServicesActivity.class, getVisibility(res, "Insurance"), context.getResources().getString(R.string.insurance_CD)));
        // A fixed false hides this tile whatever res contains, so it never reaches
        // filteredProductList.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_wc_icon), context.getResources().getString(R.string.world_cup), "", ProductServicesActivity.class, false, context.getResources().getString(R.string.world_cup)));
        // Always visible and opens FormActivity rather than the generic product service screen.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_dofe), context.getResources().getString(R.string.dofe_payment), "", FormActivity.class, true, context.getResources().getString(R.string.dofe_payment_desc)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_water_b), context.getResources().getString(R.string.water_option), getCashBack(res, "Water"),ProductServicesActivity.class, getVisibility(res, "Water"), context.getResources().getString(R.string.water_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_vouchervote_01), context.getResources().getString(R.string.voting_voucher), "", ProductServicesActivity.class, false, context.getResources().getString(R.string.voting_voucher)));

        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_school), context.getResources().getString(R.string.school), "", ProductServicesActivity.class, true, context.getResources().getString(R.string.school_desc)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_cug_2), context.getResources().getString(R.string.cug_form), "", ProductServicesActivity.class, true, context.getResources().getString(R.string.cug_desc)));

        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_digital_audition), context.getResources().getString(R.string.digital_audition), "", ProductServicesActivity.class, true, context.getResources().getString(R.string.digital_CD)));
        // The cashback label and visibility both depend on the "Entrance_Payment" category; the
        // description is a literal string rather than a resource.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_entranceexamsupdated), context.getResources().getString(R.string.education), getCashBack(res, "Entrance_Payment"), ProductServicesActivity.class, getVisibility(res, "Entrance_Payment"), "Get educational services"));
        // Visibility needs a category spelled exactly "Government Payment", including the space
        // and capitals.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_bank_transfer), context.getResources().getString(R.string.gov_payment), "", ProductServicesActivity.class,getVisibility(res, "Government Payment"),""));
        // Always visible; the cashback call here still refreshes the static flight, bus and movie
        // labels as a side effect.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_datapack_old_ui), context.getResources().getString(R.string.data_pack), getCashBack(res, "") , ProductServicesActivity.class, true, context.getResources().getString(R.string.datapack_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_prabhu_tv_ott_icon), context.getResources().getString(R.string.prabhu_tv_ott), "", ProductServicesActivity.class, false, context.getResources().getString(R.string.prabhutvott_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_subscription_otts), context.getResources().getString(R.string.subscription), "" , ProductServicesActivity.class, getVisibility(res, "Subscription"),context.getResources().getString(R.string.subscription)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_ohomovies_3), context.getResources().getString(R.string.oho_movie), getCashBack(res, "OHO! Movies") , MovieActivity.class, false, context.getResources().getString(R.string.oho_movie_desc)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_cit_dash), context.getResources().getString(R.string.cit_payment), getCashBack(res, "CIT Payment") , MovieActivity.class, false, context.getResources().getString(R.string.cit_payment)));

        // Visibility depends on the "fund_transfer" category rather than a category named after
        // the tile.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_digital_daksina_1), "Digital Dakshina", "", DashainDakshineActivity.class, getVisibility(res, "fund_transfer"), context.getResources().getString(R.string.dashain_dakshina_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_sadhana_fatty), "Sadhana Online", getCashBack(res, ""), DigitalApplicationActivity.class, false, "Digital Applicaion for"));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_digital_credit), "Digital Credit", "", DeepLinkActivity.class, false, context.getResources().getString(R.string.more_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_tiktok), context.getResources().getString(R.string.tiktok_star), "", ProductServicesActivity.class, false, context.getResources().getString(R.string.tiktok_CD)));

        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_hospital), context.getResources().getString(R.string.health_care), "", ProductServicesActivity.class, getVisibility(res, "Health Care"), context.getResources().getString(R.string.hospital_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_rc_pin), context.getResources().getString(R.string.rc_pin), getCashBack(res, "Recharge Pin"), ProductServicesActivity.class, getVisibility(res, "Recharge Pin"), context.getResources().getString(R.string.rcpin_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_capital), context.getResources().getString(R.string.capital_market), "", ProductServicesActivity.class, getVisibility(res, "Capital Market"), context.getResources().getString(R.string.capital_market_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_antivirus), context.getResources().getString(R.string.antivirus), getCashBack(res, "Antivirus Recharge Pin"), ProductServicesActivity.class, getVisibility(res, "Antivirus Recharge Pin"), context.getResources().getString(R.string.rcpin_CD)));

        // Always visible and opens ApplyLoanHelpActivity, unlike the hidden tile with the same
        // icon that targets DeepLinkActivity.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_digital_credit), context.getResources().getString(R.string.digital_credit), "", ApplyLoanHelpActivity.class, true, ""));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_credit_card_old), context.getResources().getString(R.string.credit_card), "", ProductServicesActivity.class, getVisibility(res, "Cardpayment"), context.getResources().getString(R.string.credit_card_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_newspaper), context.getResources().getString(R.string.newspaper), "", ProductServicesActivity.class, true, context.getResources().getString(R.string.newspaper_CD)));
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_onlinestore), context.getResources().getString(R.string.online_store), "", ProductServicesActivity.class, true, context.getResources().getString(R.string.online_CD)));
        // Always visible but last in the catalogue, so it appears in the collapsed grid only when
        // at most eleven visible tiles come before it. For example, with fifteen visible tiles
        // ahead of it, it shows only after viewMoreProduct.
        productList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_more), context.getResources().getString(R.string.more), "", MoreActivity.class, true, context.getResources().getString(R.string.more_CD)));


        // A single pass that keeps catalogue order; the visibility flag is read directly as a
        // field.
        for (int i = 0; i < productList.size(); i++) {
            if (productList.get(i).visibility)
                filteredProductList.add(productList.get(i));
        }

        // Show at most the first 12 visible products
        for (int i = 0; i < 12 && i < filteredProductList.size(); i++) {
            displayProductData.add(filteredProductList.get(i));
        }
        // Publishes the collapsed list, so observers first see at most twelve tiles.
        dashProductData.setValue(displayProductData);


    }

    /**
     * Linear scan that returns true on the first product whose Category equals cat exactly; an
     * empty list gives false. A null Category on any product reached before a match throws
     * NullPointerException.
     */
    public boolean getVisibility(List<IProduct> products, String cat) {

        for (IProduct obj : products) {

            if (obj.Category.equals(cat)) {

                return true;

            }
        }
        return false;
    }

    /**
     * True only when a product in the given category has a service named exactly "CIT Payment".
     * Every product with that category is checked, so a match in a later duplicate category still
     * counts.
     */
    public boolean getVisibilitycit(List<IProduct> products, String cat) {

        for (IProduct obj : products) {

            if (obj.Category.equals(cat)) {

                for (IProductServicee ser : obj.Service) {

                    if (ser.name.equals("CIT Payment")) {

                        return true;

                    }
                }
            }
        }
        return false;
    }


    /**
     * Compares UserCore.customerId with two fixed identifiers and returns false for either one,
     * true for any other value; a null customerId throws NullPointerException.
     */
    public boolean getVisibilityDigitialAudtion() {

        if (UserCore.customerId.equals("17vJThhx3gyq12GAkk6Pf/W+gVhSNF83") || UserCore.customerId.equals("17vJThhx3gwK5EeIzXd/C1h9FSBiMJZo")) {

            return false;
        } else {

            return true;

        }
    }


    /**
     * Unlike getDashProducts, this neither filters nor trims. The five fixed-visible tiles and the
     * cable car tile, whose flag depends on the "Ticket" category, are all published, so hiding is
     * left to whoever reads the visibility flag.
     */
    public void getTicketingProducts(Context context, List<IProduct> res) {
        flightProductList = new ArrayList<DashProductData>();
        flightProductList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_votes_re), context.getResources().getString(R.string.voting), "", VotingListActivity.class, true, context.getResources().getString(R.string.more_CD)));
        flightProductList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_flightticketsre), context.getResources().getString(R.string.flight_option), getCashBack(res, "Flight"), FlightActivity.class, true, context.getResources().getString(R.string.flight_option)));
        flightProductList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_movie), context.getResources().getString(R.string.movie_option), getCashBack(res, "Movie"), MovieActivity.class, true, context.getResources().getString(R.string.movie_option)));
        flightProductList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_buss_re), context.getResources().getString(R.string.bus_tickets), getCashBack(res, "Bus"), BusActivity.class, true, context.getResources().getString(R.string.bus_tickets)));
        flightProductList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_event), context.getResources().getString(R.string.event_option), getCashBack(res, "Event"), EventServiceActivity.class, true, context.getResources().getString(R.string.event_CD)));

        flightProductList.add(new DashProductData(context.getResources().getDrawable(R.drawable.ic_cablecarre), context.getResources().getString(R.string._cable_Car), getCashBack(res, "Ticket"), ProductServicesActivity.class, getVisibility(res, "Ticket"), context.getResources().getString(R.string.cablecar_CD)));
        // Each call publishes a new list instance built just above.
        flightProductData.setValue(flightProductList);
    }


    /**
     * One pass over res does two jobs. For each product it first refreshes the static flight, bus
     * or movie label from that product's first service, then checks whether the category matches
     * cat case-insensitively. A match with a positive MaxCashBack returns at once, so static
     * labels reflect only products up to that point. For example, type "1" with MaxCashBack "5.5"
     * gives "cashback upto 5.5%", and type "0" with "50" gives "cashback flat NPR 50". A zero or
     * negative MaxCashBack returns nothing, so the scan continues and a later product with the
     * same category can still supply the label.
     */
    private String getCashBack(List<IProduct> res, String cat) {
        String maxCashBackType;

        for (IProduct obj : res) {
            // Service.get(0) needs at least one service, otherwise IndexOutOfBoundsException is
            // thrown; a non-numeric cashBack throws NumberFormatException from Float.parseFloat.
            if (obj.Category.toLowerCase().equals("flight")) {
                maxCashBackType = obj.MaxCashBackType;

                if(obj.Service.get(0).cashBack == null || obj.Service.get(0).cashBack.isEmpty()){
                    // No service cashback: the label stays as it is and the scan goes on.
                }else if (Float.parseFloat(obj.Service.get(0).cashBack) > 0) {
                    // Switching on a null String throws NullPointerException. Type "0" is a flat
                    // amount, "1" a percentage, and "2" or any other value clears the label.
                    switch (maxCashBackType) {
                        case "0":
                            // Only the flight label carries the "cashback flat NPR" prefix; the
                            // bus and movie labels store just the number and an optional percent
                            // sign.
                            flightCashBack = "cashback flat NPR " + getCashBackTruncated(obj.Service.get(0).cashBack) ;
                            break;
                        case "1":
                            flightCashBack = "cashback " + getCashBackTruncated(obj.Service.get(0).cashBack) + "%";
                            break;
                        case "2":
                            flightCashBack = "";
                            break;
                        default:
                            flightCashBack = "";
                            break;
                    }
                }
            }

            if (obj.Category.toLowerCase().equals("bus")) {
                maxCashBackType = obj.MaxCashBackType;
                if(obj.Service.get(0).cashBack == null || obj.Service.get(0).cashBack.isEmpty()){
                    // No service cashback: the label stays as it is and the scan goes on.
                }else if (Float.parseFloat(obj.Service.get(0).cashBack) > 0) {
                    switch (maxCashBackType) {
                        case "0":
                            // Bare number, for example "25" for a cashBack of "25.00".
                            busCashBack = getCashBackTruncated(obj.Service.get(0).cashBack) ;
                            break;
                        case "1":
                            busCashBack = getCashBackTruncated(obj.Service.get(0).cashBack) + "%";
                            break;
                        case "2":
                            busCashBack = "";
                            break;
                        default:
                            busCashBack = "";
                            break;
                    }
                }
            }

            if (obj.Category.toLowerCase().equals("movie")) {
                maxCashBackType = obj.MaxCashBackType;
                if(obj.Service.get(0).cashBack == null || obj.Service.get(0).cashBack.isEmpty()){
                    // No service cashback: the label stays as it is and the scan goes on.
                }else if (Float.parseFloat(obj.Service.get(0).cashBack) > 0) {
                    switch (maxCashBackType) {
                        case "0":
                            movieCashBack = getCashBackTruncated(obj.Service.get(0).cashBack);
                            break;
                        case "1":
                            movieCashBack = getCashBackTruncated(obj.Service.get(0).cashBack) + "%";
                            break;
                        case "2":
                            movieCashBack = "";
                            break;
                        default:
                            movieCashBack = "";
                            break;
                    }
                }
            }

            // Runs after the three static-label checks, so a flight, bus or movie product both
            // updates its static label and can be the returned match in the same iteration.
            if (cat.toLowerCase().equals(obj.Category.toLowerCase())) {
                maxCashBackType = obj.MaxCashBackType;

                // A missing MaxCashBack ends the whole scan with "", so later products are never
                // examined, even for the static labels.
                if(obj.MaxCashBack == null || obj.MaxCashBack.isEmpty()){
                    return "";
                }else if (Float.parseFloat(obj.MaxCashBack) > 0) {
                    switch (maxCashBackType) {
                        case "0":
                            return "cashback flat NPR " + getCashBackTruncated(obj.MaxCashBack);
                        case "1":
                            // The percentage label uses "upto" because it comes from the category
                            // maximum; the flight static label uses the first service's own value
                            // without "upto".
                            return "cashback upto " + getCashBackTruncated(obj.MaxCashBack) + "%";
                        case "2":
                            return "";
                        default:
                            return "";
                    }
                }

            }
        }
        // Reached when no category matches, or when every match had a zero or negative
        // MaxCashBack.
        return "";
    }

    /**
     * The pattern "##.##" keeps at most two fraction digits and drops trailing zeros, so "10.50"
     * gives "10.5", "7.0" gives "7" and "3.14159" gives "3.14". The integer part is not capped at
     * two digits, so "150" stays "150". The decimal separator follows the default locale.
     */
    private String getCashBackTruncated(String cashback) {

        DecimalFormat df = new DecimalFormat("##.##");
        return df.format(Float.parseFloat(cashback));

    }

    /**
     * Returns the MaxCashBackType of the first case-insensitive category match, or "" when none
     * matches.
     */
    private String getCashBackType(List<IProduct> res, String cat) {
        for (IProduct obj : res) {
            if (cat.toLowerCase().equals(obj.Category.toLowerCase())) {
                return obj.MaxCashBackType;
            }
        }
        return "";
    }

    /**
     * Publishes every visible tile. Before any getDashProducts call, filteredProductList is still
     * the empty initial list.
     */
    public void viewMoreProduct(Context context) {
        dashProductData.setValue(filteredProductList);
    }

    /**
     * Returns val straight away while the request runs; the result arrives later through setValue,
     * so callers must observe the LiveData rather than read its value on return. Resetting to
     * false first keeps a true left by an earlier id from showing for this one.
     */
    public LiveData<Boolean> getVisibility(Context context, String id) {
        if (val == null) {
            val = new MutableLiveData<>();
        }
        val.setValue(false);
        RequestModel requestModel = new RequestModel();
        // Relative endpoint sent with an empty JSON body; CallRepo decides the host and headers.
        requestModel.url = "EventTicketing/GetApplicationForms";

        requestModel.req=new JsonObject();

        CallRepo.sendGet(context, requestModel, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject response) {
                // Expects a "data" array. If the key is absent, Gson's get returns null and
                // getAsJsonArray throws outside the per-item try.
                JsonArray eventDetails = response.get("data").getAsJsonArray();

                for (JsonElement obj : eventDetails) {
                    JsonObject jsonOrder = obj.getAsJsonObject();
                    // The try is per element, so one malformed entry is printed and skipped while
                    // the rest are still checked.
                    try {
                        DigitalApplication digitalApplication = JsonUtils.gson.fromJson(jsonOrder, new TypeToken<DigitalApplication>() {}.getType());
                        // A null eventId on a parsed entry throws here and is caught like a parse
                        // error, so the scan moves on.
                        if(digitalApplication.eventId.equals(id)){

                            // Stops at the first matching entry; when nothing matches, val keeps
                            // the false set before the request.
                            val.setValue(true);
                            DebugMode.log(TAG,"values -> "+ String.valueOf(val.getValue()));
                            break;
                        }
                    } catch (Exception event) {
                        System.out.println(event.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Any failure reports false, the same as finding no match.
                val.setValue(false);

            }
        });
        // Logs val as it stands on return, which is false unless CallRepo invoked the callback
        // before returning.
        DebugMode.log(TAG,"values -> "+ String.valueOf(val.getValue()));
        return val;
    }


    /**
     * Restores the collapsed list from the last getDashProducts call without rebuilding it, so
     * cashback labels and visibility stay as they were then.
     */
    public void viewLessProduct() {

        dashProductData.setValue(displayProductData);
    }
}

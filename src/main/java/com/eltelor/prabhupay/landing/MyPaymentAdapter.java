/*
 * Lists the user's saved payments as cards, each showing its label, its bill type and a nested
 * list of its saved field names and values. A tap on a card passes the entry's category and
 * operator code to openForm, which copies the saved fields into the shared values object under the
 * request keys that category and code expect. From there, intentData looks up the product and
 * opens the payment form with the fields prefilled, or internetDetails requests the bill and opens
 * the detail screen with the response. A popup menu deletes an entry on the server and drops it
 * from the list, switching the fragment to its empty view once no entries remain. The fields
 * values, repoGetType, cashBack, cashBackType and dateStyle are overwritten on each tap, and the
 * fragment's static progressHelper is made busy and freed around each request.
 */
package com.eltelor.prabhupay.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.models.mypayment.Fields;
import com.eltelor.prabhupay.core.models.mypayment.MyPaymentsM;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * Adapter over the caller's list of saved payments: each bind wires the row's tap and delete
 * actions, and the helper methods below build requests from that row's saved fields.
 */
public class MyPaymentAdapter extends RecyclerView.Adapter<MyPaymentAdapter.MyPaymentViewHolder> {

    private static final String SUBSCRIBER = "subscriber";

    /**
     * Key under which intentData marks the form data as editable; it is set to true in the JSON
     * sent as INTENT_FORM_PREV_RES.
     */
    public static final String INTENT_EDITABLE = "intent_editable";

    private int position;

    /**
     * Extra keys read by the detail screen; every bill success handler below puts all five of
     * these, plus the title, on its intent.
     */
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_OP = "op_code";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACKTYPE = "cashback_type";

    /**
     * Key for the operator name that the bill handlers pass as the detail screen's title.
     */
    private static final String RESPONSE_TITLE = "title";

    /**
     * The list given to the constructor, kept by reference, so removals made after a delete also
     * change the caller's list; every position used below indexes into this list.
     */
    List<MyPaymentsM> myPaymentsMS;

    Context context;

    /**
     * Request body for the current tap; openForm replaces it with a fresh object on each call and
     * then hands it to intentData or internetDetails.
     */
    JsonObject values;

    /**
     * Used as the log tag and as the key passed to progressHelper.busy and free, so it has to keep
     * the same value between those calls.
     */
    public String TAG = "MyPaymentAdapter";

    public static String SUBISUAMOUNT = "";
    public static String SUBISUPHONENUMBER = "";
    public static float SUBISUAMOUNTS;

    /**
     * Filled asynchronously by the product lookup in internetDetails and read when the bill
     * response arrives; cleared to "" before each lookup.
     */
    String cashBack = "";
    String cashBackType = "";

    /**
     * Name of the bill request chosen in openForm; it stays "" when the category and code have no
     * request, which sends internetDetails's generic path to underConstruction.
     */
    String repoGetType = "";

    /**
     * Holds "BS", "AD" or "", set at the start of internetDetails from the isNepDob value and
     * forwarded to the detail screen for insurance.
     */
    String dateStyle = "";

    /**
     * No copy of myPaymentsMS is made. The context is used to inflate views, show toasts, start
     * activities and make repo calls, and the failure handlers cast it to Activity.
     */
    public MyPaymentAdapter(List<MyPaymentsM> myPaymentsMS, Context context) {
        this.myPaymentsMS = myPaymentsMS;
        this.context = context;
    }

    @NonNull
    @Override
    public MyPaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, because the RecyclerView adds it to the parent
        // itself.
        return new MyPaymentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyPaymentViewHolder holder, int position) {
        // The entry is captured once here, so the menu handler below removes this exact object
        // even if rows shift before the delete response arrives.
        MyPaymentsM myPayment = myPaymentsMS.get(holder.getAdapterPosition());
        holder.labels.setText(myPayment.label);
        holder.subList.hasFixedSize();


        // Each bind creates a new layout manager and nested adapter over this entry's fields, so a
        // recycled row never shows another entry's fields.
        holder.subList.setLayoutManager(new LinearLayoutManager(context));
        // The nested adapter's card-click callback has an empty body, so tapping a field row has
        // no effect.
        holder.subList.setAdapter(new MyPaymentViewAdapter(myPayment.fields, context, cardTextView -> {

        }));

        holder.cardView.setOnClickListener(v -> {
            // A holder that is being removed or is not yet laid out reports NO_POSITION; returning
            // here keeps openForm from indexing the list with -1.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is taken at click time rather than bind time, so openForm reads the
            // entry that occupies this row now.
            openForm(holder.getAdapterPosition(), myPayment.operatorId, myPayment.billPaymentType, holder.cardView);
        });
        holder.billType.setText(myPayment.billPaymentType);
        holder.options.setOnClickListener(v -> {
            // A new popup is built on each tap of the options icon and is anchored to the icon
            // itself.
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.mypayment_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItem -> {

                if (menuItem.getItemId() == R.id.delete) {
                    // Request body: requestFromFlag is always 0, and id is the saved entry's id.
                    JsonObject params = new JsonObject();
                    params.addProperty("requestFromFlag", 0);
                    params.addProperty("id", myPayment.id);
                    // repoGet looks up the method named "DeleteFavouritePayment" on the
                    // transaction repo and calls it with context and params; the result is cast
                    // unchecked to an Observable of JsonObject.
                    Observable<JsonObject> deleteRequest = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "DeleteFavouritePayment", context, params);
                    deleteRequest.subscribe(new DisposableObserver<JsonObject>() {
                        @Override
                        public void onNext(JsonObject jsonObject) {
                            Log.e(TAG, "onNext: " + jsonObject);
                            // The entry the menu was opened on is removed when the response
                            // arrives, wherever its row is by then.
                            myPaymentsMS.remove(myPayment);
                            // The index of the removed entry is not tracked, so every row is
                            // redrawn.
                            notifyDataSetChanged();
                            // Once the last entry is gone, the fragment's static empty view is
                            // shown and its list hidden. Both are static fields of the fragment,
                            // so they have to be set when the response arrives.
                            if (myPaymentsMS.size() == 0) {
                                MyPaymentFragment.listEmpty.setVisibility(View.VISIBLE);
                                MyPaymentFragment.recyclerView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the error is only logged: the entry stays in the list and
                            // the user sees no message.
                            Log.e(TAG, "onError: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                    // Returning true marks the delete item as handled; any other item returns
                    // false.
                    return true;
                }

                return false;
            });
            popup.show();
        });


    }


    @Override
    public int getItemCount() {
        // Drops by one after each successful delete.
        return myPaymentsMS.size();
    }

    /**
     * Chooses, from the entry's category (ctegory) and operator code, how its saved fields become
     * a request. Phone top-up, landline and the second group of internet codes go to intentData
     * and the form screen. Electricity, water, insurance, television and the first group of
     * internet codes go to internetDetails and a bill lookup, and anything else goes to
     * underConstruction. Most branches read fields by index, so they assume the entry has at least
     * that many fields, saved in the order the branch expects.
     */
    private void openForm(int position, String opCode, String ctegory, CardView cardView) {
        // A fresh object on each tap keeps keys from an earlier tap out of this request.
        values = new JsonObject();
        // Reset so that a code with no request of its own ends with "" here, and internetDetails
        // then falls back to underConstruction.
        repoGetType = "";
        // The progress indicator is made busy and the card disabled so a second tap cannot start
        // another request. Every branch below has to reach intentData, internetDetails or the
        // explicit resets in the default cases to free them again.
        MyPaymentFragment.progressHelper.busy(TAG);
        cardView.setEnabled(false);
        MyPaymentsM mp = myPaymentsMS.get(position);
        switch (ctegory) {
            case "Phone TopUp":
                // With fields [contact, amount], the body becomes {"contact": first value,
                // "amount": second value}. If the second field is missing, the catch only logs and
                // the form still opens with whatever was added.
                try {
                    values.addProperty("contact", myPaymentsMS.get(position).fields.get(0).fieldValue);
                    values.addProperty("amount", myPaymentsMS.get(position).fields.get(1).fieldValue);
                } catch (Exception ex) {
                    DebugMode.log(TAG, "TopUP " + ex.getMessage());
                }
                // The category passed on is "Phone" rather than the saved "Phone TopUp";
                // intentData later checks for the saved type and uses it as the name shown.
                intentData(position, opCode, "Phone", myPaymentsMS.get(position).fields.get(0).fieldValue, values, cardView);
                break;
            case "Electricity":
                // Code "31" copies the first three fields under their own ids and "69" copies only
                // the first. Any other electricity code leaves repoGetType "" and ends in
                // underConstruction.
                if (opCode.equals("31")) {
                    repoGetType = "GetNeaBill";
                    values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                    values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                    values.addProperty(mp.fields.get(2).fieldId, mp.fields.get(2).fieldValue);
                } else if (opCode.equals("69")) {
                    repoGetType = "GetSLRECBill";
                    values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                }

                // "electricity" is the value the detail screen receives as RESPONSE_TYPE.
                internetDetails(position, opCode, "Electricity", values, repoGetType, mp.operatorName, cardView, "electricity");
                break;
            case "Water":
                // Codes "40" and "41" copy two fields under their own ids and "191" renames the
                // ids; any other water code ends at underConstruction without making a request.
                switch (opCode) {
                    case "40":
                        repoGetType = "GetNepalWaterSupplyBill";
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                        internetDetails(position, opCode, ctegory, values, repoGetType, mp.operatorName, cardView, "water");
                        break;
                    case "41":
                        repoGetType = "UpabhoktaKhanepaniBill";
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                        internetDetails(position, opCode, ctegory, values, repoGetType, mp.operatorName, cardView, "water");
                        break;
                    case "191":
                        repoGetType = "BillPayment/GetKUKLBillDetails";

                        // Saved field ids are mapped to the request keys of the bill lookup
                        for (Fields field : mp.fields) {
                            // For example, saved ids subscriber, Counter and officeCode produce
                            // the customer-code key plus "counter" and "counterCode". Ids not
                            // listed here are copied under their own names.
                            switch (field.fieldId) {
                                case "subscriber":
                                    values.addProperty("kuklCustomerCode", field.fieldValue);
                                    break;
                                case "counter":
                                case "Counter":
                                    values.addProperty("counter", field.fieldValue);
                                    break;
                                case "officeCode":
                                    values.addProperty("counterCode", field.fieldValue);
                                    break;
                                default:
                                    values.addProperty(field.fieldId, field.fieldValue);
                                    break;
                            }

                        }
                        // On success, the code "191" path in internetDetails reads counterCode and
                        // counter back out of values, so the saved entry needs both an officeCode
                        // field and a counter or Counter field.
                        internetDetails(position, opCode, ctegory, values, repoGetType, mp.operatorName, cardView, "water");
                        break;
                    default:
                        // underConstruction re-enables the card and frees the indicator that was
                        // made busy above.
                        underConstruction(cardView);
                        break;
                }
                break;
            case "Internet":
                // Operators whose bill is looked up before the detail screen opens
                if (opCode.equals("129") ||
                        opCode.equals("34") ||
                        opCode.equals("22") ||
                        opCode.equals("28") ||
                        opCode.equals("39") ||
                        opCode.equals("46") ||
                        opCode.equals("51") ||
                        opCode.equals("52") ||
                        opCode.equals("53") ||
                        opCode.equals("70") ||
                        opCode.equals("29") ||
                        opCode.equals("30") ||
                        opCode.equals("83") ||
                        opCode.equals("86") ||
                        opCode.equals("92") ||
                        opCode.equals("93") ||
                        opCode.equals("94") ||
                        opCode.equals("127") ||
                        opCode.equals("128") ||
                        opCode.equals("165") ||
                        opCode.equals("61") ||
                        opCode.equals("177")) {

                    // The first saved field is copied under its own id for every code in this
                    // group. The catch only logs, so the code-specific step still runs even if
                    // that copy failed.
                    try {
                        values.addProperty(myPaymentsMS.get(position).fields.get(0).fieldId, myPaymentsMS.get(position).fields.get(0).fieldValue);
                    } catch (Exception e) {
                        Log.e(TAG, "openForm: " + e.getMessage());
                    }

                    // Each code here names its own bill request. Codes "22" and "51" also need a
                    // second and third saved field, and "46" needs a second.
                    switch (opCode) {
                        case "22":
                            values.addProperty(myPaymentsMS.get(position).fields.get(1).fieldId, myPaymentsMS.get(position).fields.get(1).fieldValue);
                            values.addProperty(myPaymentsMS.get(position).fields.get(2).fieldId, myPaymentsMS.get(position).fields.get(2).fieldValue);
                            repoGetType = "GetSubisuAccount";
                            break;
                        case "34":
                            repoGetType = "WorldLinkPaymentDetails";
                            break;
                        case "39":
                            repoGetType = "VianetPaymentDetails";
                            break;
                        case "30":
                            repoGetType = "ReliantTechnoPaymentDetails";
                            break;
                        case "29":
                            repoGetType = "BroadLinkPaymentDetails";
                            break;
                        case "53":
                            repoGetType = "GetTechmindsBill";
                            break;
                        case "52":
                            repoGetType = "GetArrowNetBill";
                            break;
                        case "51":
                            values.addProperty(myPaymentsMS.get(position).fields.get(1).fieldId, myPaymentsMS.get(position).fields.get(1).fieldValue);
                            values.addProperty(myPaymentsMS.get(position).fields.get(2).fieldId, myPaymentsMS.get(position).fields.get(2).fieldValue);
                            repoGetType = "GetWebSurferBill";
                            break;
                        case "70":
                            repoGetType = "BarahiInternetPaymentDetails";
                            break;
                        case "28":
                            repoGetType = "GetClassicTechBill";
                            break;
                        case "46":
                            values.addProperty(myPaymentsMS.get(position).fields.get(1).fieldId, myPaymentsMS.get(position).fields.get(1).fieldValue);
                            // Code "46" goes through CallRepo.sendPost in internetDetails, not
                            // through the reflective repo call used for the other codes.
                            repoGetType = "BillPayment/GetSkyCableInternetBill";
                            break;
                        case "83":
                            repoGetType = "GetLoopNetworkBill";
                            break;
                        case "86":
                            repoGetType = "GetUltranetCommunicationBill";
                            break;
                        case "92":
                            repoGetType = "AskinaCableNetworkPaymentDetails";
                            break;
                        case "93":
                            repoGetType = "PalsNetworkPaymentDetails";
                            break;
                        case "94":
                            repoGetType = "FirstLinkInternetCommunicationDetails";
                            break;
                        case "61":
                            // Code "61" sends the first value twice: once under its own field id
                            // and again as userIdentity.
                            values.addProperty("userIdentity", myPaymentsMS.get(position).fields.get(0).fieldValue);
                            repoGetType = "GetAlishaCommunicationPackageBill";
                            break;
                        case "127":
                            repoGetType = "GetPrimeNetBill";
                            break;
                        case "128":
                            repoGetType = "GetChitrawanUniqueNetBill";
                            break;
                        case "165":
                            repoGetType = "GetLifeNetPackageBill";
                            break;
                        case "129":
                            repoGetType = "GetBroadBandPackageBill";
                            break;
                        case "177":
                            repoGetType = "DishHomeFiberDetails";
                            break;

                        default:
                            repoGetType = "";
                            break;
                    }
                    // Every code in this group has its own case, so repoGetType is never "" when
                    // this call is made from here.
                    internetDetails(position, opCode, ctegory, values, repoGetType, myPaymentsMS.get(position).operatorName, cardView, "internet");
                } else if (opCode.equals("16") ||
                        opCode.equals("44") ||
                        opCode.equals("45") ||
                        opCode.equals("54") ||
                        opCode.equals("55") ||
                        opCode.equals("56") ||
                        opCode.equals("57") ||
                        opCode.equals("58") ||
                        opCode.equals("62") ||
                        opCode.equals("63") ||
                        opCode.equals("163") ||
                        opCode.equals("164") ||
                        opCode.equals("166") ||
                        opCode.equals("171")) {
                    // Operators that open the payment form directly

                    switch (opCode) {

                        case "16":
                            if (mp.fields.size() > 1) {
                                // Code "16" gives {"identificationUser": first value, "amount":
                                // second value}, or an amount of "" when only one field was saved.
                                values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                                values.addProperty("amount", mp.fields.get(1).fieldValue);
                            } else {
                                values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                                values.addProperty("amount", "");
                            }

                            break;
                        case "54":
                        case "55":
                        case "56":
                        case "58":
                        case "62":
                        case "63":
                            // These codes expect the saved fields in the order id, mobile number,
                            // amount.
                            values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                            values.addProperty("mobileNumber", mp.fields.get(1).fieldValue);
                            values.addProperty("amount", mp.fields.get(2).fieldValue);
                            break;

                        case "57":
                        case "171":
                            // Only an entry with exactly four fields fills values; with any other
                            // count the form opens with an empty body. The second field's id picks
                            // the layout: "consumerAddress" keeps the saved ids for fields two to
                            // four, and otherwise those fields are read by position as mobile
                            // number, address and amount.
                            if (mp.fields.size() == 4) {

                                if (mp.fields.get(1).fieldId.equals("consumerAddress")) {
                                    values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                                    values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                                    values.addProperty(mp.fields.get(2).fieldId, mp.fields.get(2).fieldValue);
                                    values.addProperty(mp.fields.get(3).fieldId, mp.fields.get(3).fieldValue);
                                } else {


                                    values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                                    values.addProperty("mobileNumber", mp.fields.get(1).fieldValue);
                                    values.addProperty("address", mp.fields.get(2).fieldValue);
                                    values.addProperty("amount", mp.fields.get(3).fieldValue);

                                }
                            }

                            break;

                        case "163":
                        case "164":
                            // Three fields are sent here, with no amount key.
                            values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                            values.addProperty("mobileNumber", mp.fields.get(1).fieldValue);
                            values.addProperty("address", mp.fields.get(2).fieldValue);
                            break;
                        case "166":
                            try {
                                // Ids are matched in either capitalisation and renamed; for
                                // example, documentNumber becomes remarks and policyName becomes
                                // name. Ids not listed are dropped.
                                for (int i = 0; i < mp.fields.size(); i++) {
                                    switch (mp.fields.get(i).fieldId) {
                                        case "subscriber":
                                        case "Subscriber":
                                            values.addProperty("identificationUser", mp.fields.get(i).fieldValue);
                                            break;
                                        case "consumerAddress":
                                        case "ConsumerAddress":
                                            values.addProperty("address", mp.fields.get(i).fieldValue);
                                            break;
                                        case "consumerPhoneNumber":
                                        case "ConsumerPhoneNumber":
                                            values.addProperty("mobileNumber", mp.fields.get(i).fieldValue);
                                            break;
                                        case "policyName":
                                        case "PolicyName":
                                            values.addProperty("name", mp.fields.get(i).fieldValue);
                                            break;
                                        case "amount":
                                        case "Amount":
                                            values.addProperty("amount", mp.fields.get(i).fieldValue);
                                            break;
                                        case "documentNumber":
                                        case "DocumentNumber":
                                            values.addProperty("remarks", mp.fields.get(i).fieldValue);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // The toast is shown but the method carries on, so the form still
                                // opens with the keys set before the failure.
                                Toast.makeText(context, "Complete Data Unavailable", Toast.LENGTH_SHORT).show();
                            }


                            break;
                        default:
                            // Reached by codes "44" and "45", which send only the first value, as
                            // identificationUser.
                            values.addProperty("identificationUser", mp.fields.get(0).fieldValue);
                            break;

                    }
                    // The extra_value passed on is the first saved value, or "" for an entry with
                    // no fields.
                    if (myPaymentsMS.get(position).fields.size() > 0) {
                        intentData(position, opCode, "Internet", myPaymentsMS.get(position).fields.get(0).fieldValue, values, cardView);
                    } else {
                        intentData(position, opCode, "Internet", "", values, cardView);
                    }
                } else {
                    // Internet codes that are in neither group end here.
                    underConstruction(cardView);
                }
                break;
            case "Insurance":
                switch (opCode) {
                    // Codes "50", "64", "90", "91", "59", "60", "76", "65", "89", "88" and "87"
                    // also put the operator code in the body. Code "78" sends three fields without
                    // it, and "36" sends an empty body. Any other code leaves repoGetType "" and
                    // ends in underConstruction.
                    case "20":
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                        values.addProperty(mp.fields.get(2).fieldId, mp.fields.get(2).fieldValue);
                        repoGetType = "GetNlicBill";

                        break;
                    case "36":
                        repoGetType = "GetPrabhuInsurance";
                        break;
                    case "50":
                    case "64":
                    case "90":
                    case "91":
                        repoGetType = "CheckInsurancePolicy";
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                        values.addProperty(mp.fields.get(2).fieldId, mp.fields.get(2).fieldValue);
                        break;
                    case "59":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckPremierInsuranceInsurance";
                        break;
                    case "60":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckSagarmathaInsurance";
                        break;
                    case "76":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckAjodInsuranceInsurance";
                        break;
                    case "78":
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        values.addProperty(mp.fields.get(1).fieldId, mp.fields.get(1).fieldValue);
                        values.addProperty(mp.fields.get(2).fieldId, mp.fields.get(2).fieldValue);
                        repoGetType = "CheckInsurancePolicy";
                        break;
                    case "65":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckNlgInsurance";
                        break;
                    case "89":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckHimalayanGeneralInsurance";
                        break;
                    case "88":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckSiddharthaInsurance";
                        break;
                    case "87":
                        values.addProperty("operatorCode", opCode);
                        values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                        repoGetType = "CheckGeneralInsurance";
                        break;
                    default:
                        break;
                }
                // The response type "insurance" makes each success handler also forward
                // policyNumber, dob and DateStyle.
                internetDetails(position, opCode, "Insurance", values, repoGetType, mp.operatorName, cardView, "insurance");
                break;
            case "Landline":
                // Same shape as code "16": contact plus amount, with an amount of "" when only one
                // field was saved. The category passed on stays "Landline".
                if (myPaymentsMS.get(position).fields.size() > 1) {
                    values.addProperty("contact", myPaymentsMS.get(position).fields.get(0).fieldValue);
                    values.addProperty("amount", myPaymentsMS.get(position).fields.get(1).fieldValue);
                } else {
                    values.addProperty("contact", myPaymentsMS.get(position).fields.get(0).fieldValue);
                    values.addProperty("amount", "");
                }
                intentData(position, opCode, ctegory, mp.fields.get(0).fieldValue, values, cardView);
                break;
            case "Television":

                // Only the first field is sent, and only when the entry has one.
                if (mp.fields.size() > 0) {
                    values.addProperty(mp.fields.get(0).fieldId, mp.fields.get(0).fieldValue);
                }
                switch (opCode) {
                    case "19":
                        repoGetType = "GetDishHomeBill";
                        break;
                    case "33":
                        repoGetType = "GetSimTvBill";
                        break;
                    case "23":
                        repoGetType = "GetPrabhuTvOTTBill";
                        break;
                    case "46":
                        // Code "46" from this branch also ends on the sendPost path in
                        // internetDetails, with serviceType "wallet" and an empty stbId added to
                        // the body.
                        repoGetType = "GetSkyCableBill";
                        values.addProperty("serviceType", "wallet");
                        values.addProperty("stbId", "");

                        break;
                    case "47":
                        repoGetType = "PrabhuTv";
                        break;
                    case "82":
                        repoGetType = "GetMaxTvBill";
                        break;
                    case "97":
                        repoGetType = "GetMoMoTvBill";
                        break;
                    case "42":
                        repoGetType = "GetMeroTvBill";
                        break;
                    case "184":
                        repoGetType = "GetDishHomeComboDetails";
                        break;
                }
                // Codes without a case leave repoGetType "" and end in underConstruction.
                internetDetails(position, opCode, ctegory, values, repoGetType, mp.operatorName, cardView, "television");
                break;
            default:
                underConstruction(cardView);
                break;

        }

    }

    /**
     * Opens the payment form for a saved entry after looking up its product by category and
     * operator code. Two JSON strings travel as extras. INTENT_FORM_PREV_RES is built from the
     * entry's label, category and code plus the product's name, cashback and instructions.
     * INTENT_FORM_FIELD_DATA is values as openForm built it. The card and indicator are released
     * in onNext, onError and onComplete, so a lookup that completes without emitting also releases
     * them.
     */
    public void intentData(int position, String operatorCode, String category, String field, JsonObject values, CardView cardView) {
        JsonObject intents = new JsonObject();
        Intent intent = new Intent(context, FormActivity.class);
        intents.addProperty("save_name", myPaymentsMS.get(position).label);
        intents.addProperty("category", category);
        intents.addProperty("operatorCode", operatorCode);

        // extra_key repeats the category, and extra_value holds the first saved value that
        // openForm passed in.
        intents.addProperty("extra_key", category);
        intents.addProperty("extra_value", field);
        intents.addProperty(INTENT_EDITABLE, true);

        Log.e(TAG, "openForm: ccate " + category + " op " + operatorCode);
        // repoGet calls the products repo's getProductService with context, category and code; the
        // result is cast unchecked to an Observable of the product.
        Observable<IProductServicee> product = (Observable<IProductServicee>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getProductService", context, category, operatorCode);
        product.subscribe(new DisposableObserver<IProductServicee>() {
            @Override
            public void onNext(IProductServicee iProductServicee) {
                MyPaymentFragment.progressHelper.free(TAG);
                Log.e(TAG, "onNext: " + iProductServicee);

                // The product details also go on the intent as separate extras, alongside the JSON
                // strings.
                intent.putExtra("icon", iProductServicee.icon);
                intent.putExtra("denotions", iProductServicee.denotions);
                intent.putExtra("instructions", iProductServicee.instructions);

                intent.putExtra("reward", iProductServicee.reward);
                intent.putExtra("name", iProductServicee.name);

                intent.putExtra("category", category);
                intent.putExtra("operatorCode", operatorCode);

                // position is read again when the product arrives, so it refers to whichever entry
                // is at that index by then.
                if (myPaymentsMS.get(position).billPaymentType.equals("Phone TopUp")) {
                    intents.addProperty("name", myPaymentsMS.get(position).billPaymentType);
                } else {
                    intents.addProperty("name", iProductServicee.name);
                }
                intents.addProperty("reward", iProductServicee.cashBack);
                intents.addProperty("cashbackType", iProductServicee.cashBackType);

                // getAsJsonObject on a JsonObject returns the object itself, so this adds
                // instructions to intents.
                intents.getAsJsonObject().addProperty("instructions", iProductServicee.instructions);

                // intents is serialised only here, after the product fields have been added to it.
                String prevResJson = JsonUtils.gson.toJson(intents);
                intent.putExtra("INTENT_FORM_PREV_RES", prevResJson);


                String value = JsonUtils.gson.toJson(values);
                intent.putExtra("INTENT_FORM_FIELD_DATA", value);
                context.startActivity(intent);
                cardView.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                // On error nothing is shown to the user: the stack trace is printed and the card
                // and indicator are released.
                e.printStackTrace();
                cardView.setEnabled(true);
                MyPaymentFragment.progressHelper.free(TAG);
            }

            @Override
            public void onComplete() {
                // onComplete frees the indicator again after onNext has already done so.
                cardView.setEnabled(true);
                MyPaymentFragment.progressHelper.free(TAG);
            }
        });
    }

    /** Tells the user the saved payment can't be opened yet and frees the card and indicator. */
    private void underConstruction(CardView cardView) {
        Toast.makeText(context, "Process Under Construction", Toast.LENGTH_SHORT).show();
        cardView.setEnabled(true);
        MyPaymentFragment.progressHelper.free(TAG);
    }

    /**
     * Fetches the bill for a saved entry and opens the detail screen with the response. Codes "46"
     * and "191" go through CallRepo.sendPost with repoType as the request name, and "191" also
     * copies the counter values into the response. Any other code calls the products-repo method
     * named by repoType. Every success starts DetailActivity with the response JSON, code,
     * ResponseType, cashback and title, then re-enables the card and frees the indicator; every
     * failure does the same after passing the error to ExceptionHandler.
     */
    public void internetDetails(int positions, String operatorCode, String category, JsonObject values, String repoType, String title, CardView cardView, String ResponseType) {

        // Cleared first so that an earlier entry's date style never carries over into this one.
        dateStyle = "";
        try {
            // values holds "isNepDob" only when a saved field carries that id. Otherwise get
            // returns null, getAsBoolean throws, the catch logs it, and dateStyle stays "".
            if (values.get("isNepDob").getAsBoolean()) {
                // For example, "isNepDob": true gives "BS" and false gives "AD".
                dateStyle = "BS";
            } else {
                dateStyle = "AD";
            }

        } catch (Exception ex) {
            Log.e(TAG, "internetDetails: " + ex.getMessage());
        }

        Log.e(TAG, "openForm: ccate " + category + " op " + operatorCode);
        // This product lookup runs separately from the bill request started below, and nothing
        // here waits for it. The detail screen gets whatever cashBack and cashBackType hold when
        // the bill response arrives.
        cashBack = "";
        cashBackType = "";
        Observable<IProductServicee> product = (Observable<IProductServicee>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "getProductService", context, category, operatorCode);
        product.subscribe(new DisposableObserver<IProductServicee>() {
            @Override
            public void onNext(IProductServicee iProductServicee) {

                cashBack = iProductServicee.cashBack;
                cashBackType = iProductServicee.cashBackType;
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup leaves cashBack and cashBackType as "".
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });

        // Code "46" arrives from both the internet and the television branches of openForm, each
        // with a different repoType.
        if (operatorCode.equals("46")) {

            // This request reports through an ApiCallBack, which has no onComplete, so each of its
            // two callbacks must release the card and indicator itself.
            CallRepo.sendPost(context, repoType, values, true, true, new ApiCallBack() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    Log.e("Response", jsonObject.toString());
                    String responseObject = jsonObject.toString();
                    Intent detailActivity = new Intent(context, DetailActivity.class);
                    detailActivity.putExtra(RESPONSE_OBJ, responseObject);
                    detailActivity.putExtra(RESPONSE_OP, operatorCode);
                    detailActivity.putExtra(RESPONSE_TYPE, ResponseType);
                    detailActivity.putExtra(RESPONSE_CASHBACK, cashBack);
                    detailActivity.putExtra(RESPONSE_CASHBACKTYPE, cashBackType);
                    detailActivity.putExtra(RESPONSE_TITLE, title);
                    if (ResponseType.equals("insurance")) {
                        // safeString is given "" as its default, so an insurance body without
                        // policyNumber or dob still opens the screen.
                        detailActivity.putExtra("policyNumber", JsonUtils.safeString(values.get("policyNumber"), ""));
                        detailActivity.putExtra("dob", JsonUtils.safeString(values.get("dob"), ""));
                        detailActivity.putExtra("DateStyle", dateStyle);
                    }
                    context.startActivity(detailActivity);
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }

                @Override
                public void onFailure(Throwable e) {
                    // handleException gets the context cast to Activity, so the adapter must be
                    // built with an Activity context for failures here. The callback shows the
                    // error text only when the handler reports NOT_HANDLED.
                    ExceptionHandler.handleException((Activity) context, e, new ExceptionHandler.Callback() {
                        @Override
                        public void actionId(int id) {
                            if (id == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(context, e.getMessage());
                            }
                        }
                    });
                    // Runs right after handleException returns, whatever the callback did.
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }
            });

            return;
        } else if (operatorCode.equals("191")) {

            // Same request style as code "46"; only the success handler differs.
            CallRepo.sendPost(context, repoType, values, true, true, new ApiCallBack() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    if (operatorCode.equals("191")) {
                        // The request's counterCode and counter values are added to the response
                        // as officeCode and officeName, so the detail screen sees them alongside
                        // the bill.
                        jsonObject.addProperty("officeCode", values.get("counterCode").getAsString());
                        jsonObject.addProperty("officeName", values.get("counter").getAsString());
                    }
                    String responseObject = jsonObject.toString();
                    Intent detailActivity = new Intent(context, DetailActivity.class);
                    detailActivity.putExtra(RESPONSE_OBJ, responseObject);
                    detailActivity.putExtra(RESPONSE_OP, operatorCode);
                    detailActivity.putExtra(RESPONSE_TYPE, ResponseType);
                    detailActivity.putExtra(RESPONSE_CASHBACK, cashBack);
                    detailActivity.putExtra(RESPONSE_CASHBACKTYPE, cashBackType);
                    detailActivity.putExtra(RESPONSE_TITLE, title);
                    // openForm always passes "water" for code "191", so this block does not run on
                    // this path when called from there.
                    if (ResponseType.equals("insurance")) {
                        detailActivity.putExtra("policyNumber", values.get("policyNumber").getAsString());
                        detailActivity.putExtra("dob", values.get("dob").getAsString());
                        detailActivity.putExtra("DateStyle", dateStyle);
                    }
                    context.startActivity(detailActivity);
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }

                @Override
                public void onFailure(Throwable e) {
                    ExceptionHandler.handleException((Activity) context, e, new ExceptionHandler.Callback() {
                        @Override
                        public void actionId(int id) {
                            if (id == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(context, e.getMessage());
                            }
                        }
                    });
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }
            });

        } else {
            // repoType names a method on the products repo that is called reflectively with values
            // as its only argument. An empty name restores the card and indicator here; an unknown
            // name makes this call fail before anything is subscribed.
            if ("".equals(repoType)) {
                underConstruction(cardView);
                return;
            }
            // The cast is unchecked, so the named method has to return an Observable of JsonObject
            // for onNext to receive the bill.
            final Observable<JsonObject> bill = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, repoType, context, values);
            bill.subscribe(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(JsonObject jsonObject) {
                    String responseObject = jsonObject.toString();
                    Intent detailActivity = new Intent(context, DetailActivity.class);
                    detailActivity.putExtra(RESPONSE_OBJ, responseObject);
                    detailActivity.putExtra(RESPONSE_OP, operatorCode);
                    detailActivity.putExtra(RESPONSE_TYPE, ResponseType);
                    detailActivity.putExtra(RESPONSE_CASHBACK, cashBack);
                    detailActivity.putExtra(RESPONSE_CASHBACKTYPE, cashBackType);
                    detailActivity.putExtra(RESPONSE_TITLE, title);
                    if (ResponseType.equals("insurance")) {
                        // For insurance the ids "policyNumber" and "dob" are read from the saved
                        // fields, falling back to "" as on the code 46 path.
                        detailActivity.putExtra("policyNumber", JsonUtils.safeString(values.get("policyNumber"), ""));
                        detailActivity.putExtra("dob", JsonUtils.safeString(values.get("dob"), ""));
                        detailActivity.putExtra("DateStyle", dateStyle);
                    }
                    context.startActivity(detailActivity);
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }

                @Override
                public void onError(Throwable e) {
                    // Same error handling as on the sendPost paths.
                    ExceptionHandler.handleException((Activity) context, e, new ExceptionHandler.Callback() {
                        @Override
                        public void actionId(int id) {
                            if (id == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(context, e.getMessage());
                            }
                        }
                    });
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }

                @Override
                public void onComplete() {
                    // Also frees after onNext has already done so.
                    cardView.setEnabled(true);
                    MyPaymentFragment.progressHelper.free(TAG);
                }
            });
        }

    }

    /**
     * Looks up the row's views once. cardView is the tap target, and subList shows the entry's
     * saved fields.
     */
    public class MyPaymentViewHolder extends RecyclerView.ViewHolder {

        RecyclerView subList;
        TextView labels;
        ImageView options;
        CardView cardView, cardTextView;
        TextView billType;

        public MyPaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            subList = (RecyclerView) itemView.findViewById(R.id.sublists);
            labels = (TextView) itemView.findViewById(R.id.title);
            options = (ImageView) itemView.findViewById(R.id.more_icon);
            cardView = (CardView) itemView.findViewById(R.id.payment_item);
            cardTextView = (CardView) itemView.findViewById(R.id.payment_card_view);
            billType = (TextView) itemView.findViewById(R.id.type);
        }
    }

    /**
     * Callback that receives the card of a tapped field row.
     */
    public interface clickListener {
        void click(CardView cardView);
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the enclosing
     * MyPaymentAdapter. It shows one row per saved field.
     */
    public class MyPaymentViewAdapter extends RecyclerView.Adapter<MyPaymentViewAdapter.MyPaymentViewAdapterHolder> {

        List<Fields> fields;
        Context context;
        clickListener listener;

        public MyPaymentViewAdapter(List<Fields> fields, Context context, clickListener listener) {
            this.fields = fields;
            this.context = context;
            this.listener = listener;
        }

        @NonNull
        @Override
        public MyPaymentViewAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyPaymentViewAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_payment_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyPaymentViewAdapterHolder holder, int position) {
            // For example, fieldName "Amount" and fieldValue "500" are shown as "Amount 500".
            String labels = fields.get(position).fieldName + " " + fields.get(position).fieldValue;
            holder.labeling.setText(labels);
            holder.card.setOnClickListener(v -> {

                // listener is called without a null check, so the constructor must be given one.
                listener.click(holder.card);
            });
        }

        @Override
        public int getItemCount() {
            // An empty fields list shows no rows.
            return fields.size();
        }

        /**
         * Holds the text and inner card of one field row.
         */
        public class MyPaymentViewAdapterHolder extends RecyclerView.ViewHolder {

            TextView labeling;
            CardView card;

            public MyPaymentViewAdapterHolder(@NonNull View itemView) {
                super(itemView);
                labeling = (TextView) itemView.findViewById(R.id.extra_key_value);
                card = (CardView) itemView.findViewById(R.id.innerCard);

            }
        }
    }
}

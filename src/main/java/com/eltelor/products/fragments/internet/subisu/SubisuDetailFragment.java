/*
 * Shows a Subisu customer's account details from a lookup response and guides the user through
 * choosing a payment type, then an STB id or a package, and paying. newInstance stores the
 * response, operator code and subscriber in static fields. onViewCreated reads them, fills the
 * detail list and the current TV plan table, and builds the payment type dropdown. Choosing a type
 * switches which dropdowns and amount views are shown and fills the package dropdown from the
 * matching JSON array; each selection writes the amount text. Pay checks the visible dropdowns and
 * runs PaymentWall; on success a BillPayment request is sent, and its result opens
 * TransactionFinalActivity and finishes the host activity.
 */
package com.eltelor.products.fragments.internet.subisu;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.adapters.TableViewRecyclerAdapter;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.products.fragments.internet.InternetDetailsFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * The host must be a DetailActivity, because initViews casts requireActivity to that type. The
 * payment steps use the host's toolbar, setBusy and the static isBackPressed flag.
 */
public class SubisuDetailFragment extends Fragment {

    private LinearLayout tableCardView, amountContainer, cardViewCurrentTvPlan;
    private RecyclerView recyclerViewPaymentDetail, recyclerViewOfferTable, recyclerViewCurrentTvPlan;
    private DropdownViews dropdownPaymentType, dropdownSTBid, dropdownPackage;
    private TextView textViewAmountValue;
    private AnimButton btnPay;
    private Button btnCancel;
    private View overLay;
    private CountDownTimer timer;
    private DetailActivity parentActivity;
    /**
     * These three fields are static, so the values from the latest newInstance call are shared by
     * every instance of this fragment. They are read later in onViewCreated and handlePayment.
     */
    private static String subscriber;
    private static JsonObject obj_response;
    private static String opCode;
    /**
     * Rows for the account detail list: the label and value at the same index form one row. Both
     * lists are recreated in onCreateView, so a new view does not append to rows left from an
     * earlier one.
     */
    private ArrayList<String> mLabels;
    private ArrayList<String> mValues;


    /**
     * The arguments go into static fields, not fragment arguments, so this must run before the
     * fragment's view is created. The object must hold a data object with every key that
     * onViewCreated reads.
     */
    public static SubisuDetailFragment newInstance(JsonObject object, String operatorCode, String subscriberValue) {
        opCode = operatorCode;
        subscriber = subscriberValue;
        obj_response = object;
        return new SubisuDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLabels = new ArrayList<>();
        mValues = new ArrayList<>();

        return inflater.inflate(R.layout.fragment_subisu_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Cancel hands control to the host activity's back handling.
        btnCancel.setOnClickListener(view1 -> getActivity().onBackPressed());


        // JsonElement.toString returns JSON text, so a string value comes back wrapped in double
        // quotes and a JSON null comes back as the word null. The quotes are stripped below, and
        // setRecyclerViewData handles the null case for the internet plan.
        JsonObject dataObject = obj_response.get("data").getAsJsonObject();
        String subisuUserName = dataObject.get("subisuUserName").toString();
        String customerName = dataObject.get("customerName").toString();
        String customerAddress = dataObject.get("customerAddress").toString();
        String mobileNumber = dataObject.get("mobileNo").toString();
        String currentInternetPlan = dataObject.get("currentInternetPlan").toString();
        String expiryDate = dataObject.get("expiryDate").toString();

        setRecyclerViewData(
                subisuUserName.replace("\"", ""),
                customerName.replace("\"", ""),
                customerAddress.replace("\"", ""),
                mobileNumber.replace("\"", ""),
                currentInternetPlan.replace("\"", ""),
                expiryDate.replace("\"", "")
        );

        // The current TV plan table is filled first. getPaymentOptions may then auto-select a
        // single option, which immediately changes which views are visible.
        setupTableViewCurrentTvPlan(dataObject);
        getPaymentOptions(dataObject);

        btnPay.setOnClickListener(view1 -> {

            // The checks run in order and stop at the first failure, so only one error shows at a
            // time. The STB and package checks apply only when paymentTypeViewChanges has made
            // those dropdowns visible; for Clear Due neither is shown.
            if (dropdownPaymentType.isEmpty()) {
                dropdownPaymentType.setErrorText("Please select payment option");
                return;
            }

            if (dropdownSTBid.getVisibility() == View.VISIBLE && dropdownSTBid.isEmpty()) {
                dropdownSTBid.setErrorText("Please select STB id");
                return;
            }

            if (dropdownPackage.getVisibility() == View.VISIBLE && dropdownPackage.isEmpty()) {
                dropdownPackage.setErrorText("Please select package");
                return;
            }
            // The amount passed on is whatever the last selection, or the Clear Due branch, wrote
            // into textViewAmountValue.
            showBiometricsPrompt(textViewAmountValue.getText().toString().trim());
        });

    }


    /**
     * Fills the current TV plan table when currentTvPlan is not JSON null: a header row, then one
     * row per plan. The first WLinkTable argument is left empty, and each expiry is cut down to a
     * date by getExpiryDate. Missing fields become empty strings through safeString.
     */
    private void setupTableViewCurrentTvPlan(JsonObject dataObject) {
        ArrayList<InternetDetailsFragment.WLinkTable> wLinkTables;

        if (!dataObject.get("currentTvPlan").isJsonNull()) {
            wLinkTables = new ArrayList<>();

            InternetDetailsFragment.WLinkTable wLinkTable = new InternetDetailsFragment.WLinkTable("", "Stb id", "Current tv plan", "Expiry Date");
            wLinkTables.add(wLinkTable);

            JsonArray currentTvPlanArray = dataObject.getAsJsonArray("currentTvPlan");
            for (JsonElement element : currentTvPlanArray) {
                String planName = JsonUtils.safeString(element.getAsJsonObject().get("planName"), "");
                String stbId = JsonUtils.safeString(element.getAsJsonObject().get("stbId"), "");
                String expiryDate = JsonUtils.safeString(element.getAsJsonObject().get("expiryDate"),"");

                wLinkTable = new InternetDetailsFragment.WLinkTable("", stbId, planName, getExpiryDate(expiryDate));
                wLinkTables.add(wLinkTable);
            }

            // The header row is counted here, so an empty currentTvPlan array still shows the card
            // with only the header row.
            if (wLinkTables.size() > 0) {
                TableViewRecyclerAdapter tableViewAdapter = new TableViewRecyclerAdapter(requireContext(), wLinkTables, false);
                recyclerViewCurrentTvPlan.setAdapter(tableViewAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
                recyclerViewCurrentTvPlan.setLayoutManager(layoutManager);
                cardViewCurrentTvPlan.setVisibility(View.VISIBLE);
            } else {
                cardViewCurrentTvPlan.setVisibility(View.GONE);
            }
        } else {
            cardViewCurrentTvPlan.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the payment type dropdown; each option's name and value are both taken from the
     * option's value field. Zero options, or a JSON null array, show a dialog whose click handler
     * backs out of the screen. Exactly one option is selected automatically, and its views are
     * applied directly through paymentTypeViewChanges.
     */
    private void getPaymentOptions(JsonObject dataObject) {
        List<DropdownViews.NameValue> paymentOption;
        paymentOption = new ArrayList<>();

        if (!dataObject.get("paymentOptions").isJsonNull()) {
            JsonArray paymentOptionsArray = dataObject.getAsJsonArray("paymentOptions");

            for (JsonElement element : paymentOptionsArray) {
                String name = JsonUtils.safeString(element.getAsJsonObject().get("value"), "");
                String value = JsonUtils.safeString(element.getAsJsonObject().get("value"), "");

                paymentOption.add(new DropdownViews.NameValue(name, value));
            }

            dropdownPaymentType.setData(paymentOption);

            if (paymentOption.size() < 1) {
                QuickUI.showDialog(parentActivity, "Payment options are not available at the moment", (dialogInterface, i) -> parentActivity.onBackPressed());
            } else if (paymentOption.size() == 1) {
                dropdownPaymentType.setSelection(paymentOption.get(0).Value);
                paymentTypeViewChanges(paymentOption.get(0).Name, dataObject);
            }

            // The package dropdown's text is cleared before the new type's list is loaded, so a
            // package picked under the previous type is not left showing.
            dropdownPaymentType.setOnItemSelectedListener(value -> {
                dropdownPackage.clearText();
                paymentTypeViewChanges(value.Name, dataObject);
            });
        } else {
            QuickUI.showDialog(parentActivity, "Payment options are not available at the moment", (dialogInterface, i) -> parentActivity.onBackPressed());
        }
    }

    /**
     * Shows the views for one payment type and loads its data; any name other than the four cases
     * leaves every view as it was. Every case hides the offer table. Only Clear Due writes an
     * amount at once, from outstandingAmount; the other types show the amount only after a package
     * is chosen.
     */
    private void paymentTypeViewChanges(String name, JsonObject dataObject) {
        switch (name) {

            case "TV Payment":
                amountContainer.setVisibility(View.GONE);
                tableCardView.setVisibility(View.GONE);
                dropdownSTBid.setVisibility(View.VISIBLE);
                dropdownPackage.setVisibility(View.GONE);

                getSTBIdList(dataObject);

                break;

            case "Internet Payment":

                amountContainer.setVisibility(View.GONE);
                tableCardView.setVisibility(View.GONE);
                dropdownSTBid.setVisibility(View.GONE);
                dropdownPackage.setVisibility(View.VISIBLE);

                getInternetPackage(dataObject);
                break;

            case "Offer Payment":
                amountContainer.setVisibility(View.GONE);
                tableCardView.setVisibility(View.GONE);
                dropdownSTBid.setVisibility(View.GONE);
                dropdownPackage.setVisibility(View.VISIBLE);

                getOfferPackage(dataObject);
                break;

            case "Clear Due":
                amountContainer.setVisibility(View.VISIBLE);
                tableCardView.setVisibility(View.GONE);

                dropdownSTBid.setVisibility(View.GONE);
                dropdownPackage.setVisibility(View.GONE);

                textViewAmountValue.setText(JsonUtils.safeString(dataObject.get("outstandingAmount"), ""));
                break;

            default:
                break;
        }
    }

    /**
     * Parses offerPackage into OfferPackage objects, each with its own plan detail list, and into
     * dropdown entries. Selecting an entry rebuilds the plan table for the offer whose id equals
     * the entry's Id, and shows the entry's Description as the amount.
     */
    private void getOfferPackage(JsonObject dataObject) {

        List<DropdownViews.NameValue> offerPackageList;
        offerPackageList = new ArrayList<>();

        List<OfferPackage> offerPackages;
        offerPackages = new ArrayList<>();

        List<OfferPlanDetail> offerPlanDetails;
        offerPlanDetails = new ArrayList<>();

        JsonArray offerPackageArray = dataObject.getAsJsonArray("offerPackage");

        for (JsonElement element : offerPackageArray) {

            String offerName = JsonUtils.safeString(element.getAsJsonObject().get("offerName"), "");
            String offerId = JsonUtils.safeString(element.getAsJsonObject().get("offerId"), "");
            String validity = JsonUtils.safeString(element.getAsJsonObject().get("validity"), "");
            String amount = JsonUtils.safeString(element.getAsJsonObject().get("amount"), "");


            JsonArray planDetailsArray = element.getAsJsonObject().getAsJsonArray("planDetails");

            // A fresh list is made for each offer. Without it, every OfferPackage would hold the
            // same list, containing the plan details of all offers.
            offerPlanDetails = new ArrayList<>();

            for (JsonElement element02 : planDetailsArray) {

                String planType = JsonUtils.safeString(element02.getAsJsonObject().get("planType"), "");
                String serviceMedia = JsonUtils.safeString(element02.getAsJsonObject().get("serviceMedia"), "");
                String activationDate = JsonUtils.safeString(element02.getAsJsonObject().get("activationDateString"), "");
                String expiryDate = JsonUtils.safeString(element02.getAsJsonObject().get("expiryDateString"), "");

                offerPlanDetails.add(new OfferPlanDetail(planType, serviceMedia, activationDate, expiryDate));
            }

            offerPackages.add(new OfferPackage(amount, validity, offerName, offerId, offerPlanDetails));
            offerPackageList.add(new DropdownViews.NameValue(offerName, offerId, validity, amount));
        }

        dropdownPackage.setupHint("Select offer package");
        dropdownPackage.setData(offerPackageList);

        // With a single offer, it is selected directly, and the table and amount are filled the
        // same way the listener below fills them, so the user does not have to pick it.
        if (offerPackageList.size() == 1) {
            dropdownPackage.setSelection(offerPackageList.get(0).Value);

            ArrayList<InternetDetailsFragment.WLinkTable> wLinkTables = new ArrayList<>();
            // Header row. The third column stays blank in both the header and the data rows.
            InternetDetailsFragment.WLinkTable wLinkTable = new InternetDetailsFragment.WLinkTable("Plan type", "Service media", "", "Expiry Date");
            wLinkTables.add(wLinkTable);

            for (OfferPackage offerPackage : offerPackages) {
                if (offerPackage.getOfferId().equals(offerPackageList.get(0).Id)) {
                    for (OfferPlanDetail planDetailUsers : offerPackage.getOfferPlanDetails()) {
                        wLinkTable = new InternetDetailsFragment.WLinkTable(planDetailUsers.getPlanType(), planDetailUsers.getServiceMedia(), "", planDetailUsers.getExpiryDateString());
                        wLinkTables.add(wLinkTable);

                        // The adapter is rebuilt after every added row, so the adapter left in
                        // place after the loop holds the header plus all plan rows of the matched
                        // offer.
                        if (wLinkTables.size() > 0) {
                            TableViewRecyclerAdapter tableViewAdapter = new TableViewRecyclerAdapter(requireContext(), wLinkTables, false);
                            recyclerViewOfferTable.setAdapter(tableViewAdapter);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
                            recyclerViewOfferTable.setLayoutManager(layoutManager);
                            tableCardView.setVisibility(View.VISIBLE);
                        } else {
                            tableCardView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The amount is shown even if no offer id matched. In that case the table card keeps
            // the visibility it had before.
            amountContainer.setVisibility(View.VISIBLE);
            textViewAmountValue.setText(offerPackageList.get(0).Description);
        }

        // Repeats the single-offer branch for a user selection. The lambda captures offerPackages,
        // so it searches the list parsed in this call.
        dropdownPackage.setOnItemSelectedListener(value -> {

            ArrayList<InternetDetailsFragment.WLinkTable> wLinkTables = new ArrayList<>();
            InternetDetailsFragment.WLinkTable wLinkTable = new InternetDetailsFragment.WLinkTable("Plan type", "Service media", "", "Expiry Date");
            wLinkTables.add(wLinkTable);

            for (OfferPackage offerPackage : offerPackages) {
                if (offerPackage.getOfferId().equals(value.Id)) {
                    for (OfferPlanDetail planDetailUsers : offerPackage.getOfferPlanDetails()) {
                        wLinkTable = new InternetDetailsFragment.WLinkTable(planDetailUsers.getPlanType(), planDetailUsers.getServiceMedia(), "", planDetailUsers.getExpiryDateString());
                        wLinkTables.add(wLinkTable);

                        if (wLinkTables.size() > 0) {
                            TableViewRecyclerAdapter tableViewAdapter = new TableViewRecyclerAdapter(requireContext(), wLinkTables, false);
                            recyclerViewOfferTable.setAdapter(tableViewAdapter);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
                            recyclerViewOfferTable.setLayoutManager(layoutManager);
                            tableCardView.setVisibility(View.VISIBLE);
                        } else {
                            tableCardView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            amountContainer.setVisibility(View.VISIBLE);
            textViewAmountValue.setText(value.Description);
        });
    }

    /**
     * Fills the package dropdown from subisuInternetPackage, building each entry from packageName,
     * validity and amount. The amount text is taken from the entry's Value, both for the automatic
     * single-package selection and for later picks.
     */
    private void getInternetPackage(JsonObject dataObject) {

        List<DropdownViews.NameValue> internetPackage;
        internetPackage = new ArrayList<>();

        JsonArray packageArray = dataObject.getAsJsonArray("subisuInternetPackage");

        for (JsonElement element : packageArray) {
            String packageName = JsonUtils.safeString(element.getAsJsonObject().get("packageName"), "");
            String validity = JsonUtils.safeString(element.getAsJsonObject().get("validity"), "");
            String amount = JsonUtils.safeString(element.getAsJsonObject().get("amount"), "");

            internetPackage.add(new DropdownViews.NameValue(packageName, validity, amount));
        }

        dropdownPackage.setupHint("Select internet package");

        dropdownPackage.setData(internetPackage);

        if (internetPackage.size() == 1) {
            dropdownPackage.setSelection(internetPackage.get(0).Value);
            amountContainer.setVisibility(View.VISIBLE);
            textViewAmountValue.setText(internetPackage.get(0).Value);
        }

        dropdownPackage.setOnItemSelectedListener(value -> {
            amountContainer.setVisibility(View.VISIBLE);
            textViewAmountValue.setText(value.Value);
        });
    }

    /**
     * Parses subisuTvPackage with Gson into SubisuTVPackage objects and offers each STB id as both
     * the name and the value. Choosing an id clears the package dropdown and loads that STB's
     * packages. A JSON null array only shows a dialog and gives the STB dropdown no new data.
     */
    private void getSTBIdList(JsonObject dataObject) {
        List<DropdownViews.NameValue> stbId;
        stbId = new ArrayList<>();

        if (!dataObject.get("subisuTvPackage").isJsonNull()) {
            JsonArray jsonArray = dataObject.getAsJsonArray("subisuTvPackage");
            Gson gson = new Gson();

            SubisuTVPackage[] subisuPackages = gson.fromJson(jsonArray, SubisuTVPackage[].class);

            for (SubisuTVPackage subisuTVPackage : subisuPackages) {
                stbId.add(new DropdownViews.NameValue(subisuTVPackage.getStbId(), subisuTVPackage.getStbId()));
            }

            dropdownSTBid.setupHint("Select stb id");

            dropdownSTBid.setData(stbId);

            dropdownSTBid.setOnItemSelectedListener(value -> {
                dropdownPackage.clearText();
                // The lambda captures the parsed array, wrapped by Arrays.asList, so each
                // selection searches the same data without parsing it again.
                getSubisuStbPackages(value.Name, Arrays.asList(subisuPackages));
            });
        } else {
            QuickUI.showDialog(parentActivity, "STB ID are not available at the moment");
        }
    }

    /**
     * Collects the packages of every SubisuTVPackage whose STB id equals stbId. Example: two
     * entries with that id, the first with two packages and the second with null packages, give an
     * empty list, because the null case clears what was already collected.
     */
    private void getSubisuStbPackages(String stbId, List<SubisuTVPackage> subisuPackages) {
        List<DropdownViews.NameValue> subisuTvPackage;
        subisuTvPackage = new ArrayList<>();

        for (SubisuTVPackage subisuTVPackage : subisuPackages) {
            if (subisuTVPackage.getStbId().equals(stbId)) {
                if (subisuTVPackage.getPackages() == null) {
                    subisuTvPackage.clear();
                } else {
                    for (SubisuPackages subisuPackage : subisuTVPackage.getPackages()) {
                        subisuTvPackage.add(new DropdownViews.NameValue(subisuPackage.getPackageName(), subisuPackage.getAmount(), subisuPackage.getValidity()));
                    }
                }
            }
        }

        // The package dropdown is made visible here because the TV Payment case hid it until an
        // STB id was chosen.
        dropdownPackage.setupHint("Select a package");
        dropdownPackage.setVisibility(View.VISIBLE);
        dropdownPackage.setData(subisuTvPackage);

        // With no packages, a dialog appears but the empty dropdown stays visible. With one
        // package, it is selected and its Id is written as the amount, just as the listener below
        // does for a user pick.
        if (subisuTvPackage.size() == 0) {
            QuickUI.showDialog(parentActivity, "Packages are not available at the moment");
        } else if (subisuTvPackage.size() == 1) {
            dropdownPackage.setSelection(subisuTvPackage.get(0).Value);
            amountContainer.setVisibility(View.VISIBLE);
            textViewAmountValue.setText(subisuTvPackage.get(0).Id);
        }

        dropdownPackage.setOnItemSelectedListener(value -> {
            amountContainer.setVisibility(View.VISIBLE);
            textViewAmountValue.setText(value.Id);
        });
    }

    //auth payment
    private void showBiometricsPrompt(String amount) {

        // The button, the overlay and the host activity are marked busy before PaymentWall runs;
        // PaymentWall's onComplete undoes all three.
        btnPay.setBusy(true);
        overLay.setVisibility(View.VISIBLE);
        // The amount is used as text as it stands. For example, an amount of 500 gives the message
        // "Pay 500 for the internet?".
        final String message = "Pay " + amount + " for the internet?";
        parentActivity.setBusy(true);

        new PaymentWall.Builder(requireContext())
                .setAmount(amount)
                .setDescription(message)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        // Only onSuccess starts the bill payment request. onComplete just restores
                        // the busy state.
                        handlePayment();
                    }

                    @Override
                    public void onComplete() {
                        parentActivity.setBusy(false);
                        btnPay.setBusy(false);
                        overLay.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Stops the user leaving the screen while the request runs: cancel stops taking clicks,
     * DetailActivity.isBackPressed is cleared and the toolbar navigation listener is removed. Each
     * observer callback in handleInternetPayment restores these. The request always carries the
     * operator code, the subscriber and the shown amount, plus extra keys chosen by the selected
     * payment type name.
     */
    private void handlePayment() {
        showTimer();
        overLay.setVisibility(View.VISIBLE);
        btnCancel.setClickable(false);
        DetailActivity.isBackPressed = false;
        parentActivity.toolbar.setNavigationOnClickListener(null);

        JsonObject req = new JsonObject();
        req.addProperty("operatorCode", opCode);
        req.addProperty("subscriber", subscriber);
        req.addProperty("amount", textViewAmountValue.getText().toString().trim());

        // Any name outside the four cases sends only the common keys. Internet and TV send the
        // package entry's Name as scNo, while Offer sends its Id. TV also adds the chosen STB id
        // as packageSalesId. Each case sends the payment type name as consumerId.
        switch (dropdownPaymentType.getSelectedItem().Name) {

            case "Internet Payment":
                req.addProperty("consumerId", dropdownPaymentType.getSelectedItem().Name);
                req.addProperty("scNo", dropdownPackage.getSelectedItem().Name);
                break;

            case "TV Payment":
                req.addProperty("consumerId", dropdownPaymentType.getSelectedItem().Name);
                req.addProperty("scNo", dropdownPackage.getSelectedItem().Name);
                req.addProperty("packageSalesId", dropdownSTBid.getSelectedItem().Name);
                break;

            case "Offer Payment":
                req.addProperty("consumerId", dropdownPaymentType.getSelectedItem().Name);
                req.addProperty("scNo", dropdownPackage.getSelectedItem().Id);
                break;

            case "Clear Due":
                req.addProperty("consumerId", dropdownPaymentType.getSelectedItem().Name);
                break;
        }

        // The button is marked busy again here. The timer started above also turns busy back on at
        // each tick while it runs.
        btnPay.setBusy(true);
        handleInternetPayment(req);
    }

    private void handleInternetPayment(JsonObject req) {
        // The Observable comes from Reflect.repoGet, given the products repo URI, the name
        // BillPayment, the context and the request. The cast assumes it emits JsonObject.
        Observable<JsonObject> obs = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", requireContext(), req);

        obs.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject obj_response) {
                if (timer != null) {
                    timer.cancel();
                }

                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

                JsonObject dataObject = obj_response.get("data").getAsJsonObject();

                // A data.code of 000 counts as success. Any other code puts the server's message
                // and success false into the bundle only, and sets none of the intent's success
                // extras.
                if (!obj_response.get("data").getAsJsonObject().get("code").getAsString().equals("000")) {
                    btnPay.setBusy(false);
                    bundle.putBoolean("success", false);
                    bundle.putString("INTENT_MESSAGE", obj_response.get("data").getAsJsonObject().get("message").getAsString());
                } else {
                    String message = dataObject.get("message").getAsString();
                    String transactionId = dataObject.get("transactionId").getAsString();

                    // Parallel lists for the result screen: the transaction id, and the logged-in
                    // user's mobile number as the processor.
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();

                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionId);
                    values.add(UserCore.mobileNumber);

                    intent.putExtra("INTENT_MESSAGE", message);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);

                    bundle.putBoolean("success", true);
                    bundle.putString("type", "internet");
                    bundle.putString("INTENT_MESSAGE", obj_response.get("data").getAsJsonObject().get("message").getAsString());
                }
                parentActivity.setBusy(false);
                overLay.setVisibility(View.GONE);

                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

                DetailActivity.isBackPressed = true;

                // Both branches merge the bundle into the intent extras and open the result
                // screen. The host activity is then finished, so going back does not return to
                // this form.
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                if (timer != null) {
                    timer.cancel();
                }
                overLay.setVisibility(View.GONE);
                btnCancel.setClickable(true);
                btnPay.setBusy(false);
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

                DetailActivity.isBackPressed = true;

                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                intent.putExtra("INTENT_MESSAGE", e.getMessage());
                intent.putExtra("INTENT_IS_SUCCESS", false);
                intent.putExtra("error_type", "");
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onComplete() {
                if (timer != null) {
                    timer.cancel();
                }
                btnCancel.setClickable(true);
                parentActivity.setBusy(false);
                DetailActivity.isBackPressed = true;
                overLay.setVisibility(View.GONE);
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
            }
        });
    }

    /**
     * Adds the four fixed rows, then adds the plan and expiry rows only when a plan is present.
     * currentInternetPlan arrives as the text null when the JSON value was null, because of
     * toString in onViewCreated; both that value and N/A hide the two plan rows. In that case the
     * expiry date is never parsed.
     */
    private void setRecyclerViewData(String subisuUserName, String customerName, String customerAddress, String mobileNumber, String currentInternetPlan, String expiryDate) {

        mLabels.add("Subisu Username");
        mValues.add(subisuUserName);

        mLabels.add("Customer Name");
        mValues.add(customerName);

        mLabels.add("Customer Address");
        mValues.add(customerAddress);

        mLabels.add("Mobile Number");
        mValues.add(mobileNumber);

        if (currentInternetPlan.equals("null")) {
            currentInternetPlan = "";
        }

        if (!currentInternetPlan.isEmpty() && !currentInternetPlan.equals("N/A")) {
            mLabels.add("Current Internet Plan");
            mValues.add(currentInternetPlan);

            mLabels.add("Internet expiry date");
            mValues.add(getExpiryDate(expiryDate));
        }

        DetailRecyclerAdapter adapter = new DetailRecyclerAdapter(mLabels, mValues, requireActivity());
        recyclerViewPaymentDetail.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerViewPaymentDetail.setLayoutManager(layoutManager);
    }

    /**
     * Turns date-time text in the yyyy-MM-dd'T'HH:mm:ss form into an ISO yyyy-MM-dd date by
     * dropping the time. An empty string is returned unchanged. Any other non-empty text,
     * including text with a zone or fractional seconds, makes LocalDateTime.parse throw
     * DateTimeParseException.
     */
    private String getExpiryDate(String expiryDate) {
        if (!expiryDate.isEmpty()) {
            return LocalDateTime.parse(expiryDate, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")).toLocalDate().toString();
        } else {
            return expiryDate;
        }
    }


    public void showTimer() {
        // Runs for ten seconds, ticking about once a second; each tick turns the pay button's busy
        // state back on if something has cleared it. The timer is kept in a field so that
        // handleInternetPayment and stopTimer can cancel it. Any exception during a tick is only
        // printed.
        timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {

                try {
                    if (!btnPay.isBusy()) btnPay.setBusy(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Does nothing until showTimer has run at least once.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Must run before any other setup in onViewCreated, because every later step uses these
     * fields. The cast makes a host that is not a DetailActivity fail here with
     * ClassCastException.
     */
    private void initViews(View view) {
        tableCardView = view.findViewById(R.id.table_card_view);
        amountContainer = view.findViewById(R.id.amount_container);
        cardViewCurrentTvPlan = view.findViewById(R.id.card_view_current_tv_plan);
        textViewAmountValue = view.findViewById(R.id.text_view_amount_value);
        recyclerViewPaymentDetail = view.findViewById(R.id.recycler_payment_detail);
        recyclerViewOfferTable = view.findViewById(R.id.table_recycler_view);
        recyclerViewCurrentTvPlan = view.findViewById(R.id.recycler_view_current_tv_plan);
        dropdownPaymentType = view.findViewById(R.id.dropdown_payment_type);
        dropdownSTBid = view.findViewById(R.id.dropdown_stb_id);
        dropdownPackage = view.findViewById(R.id.dropdown_packages);
        btnPay = view.findViewById(R.id.btn_pay);
        btnCancel = view.findViewById(R.id.btn_cancel);

        overLay = view.findViewById(R.id.click_blocker_02);
        parentActivity = (DetailActivity) requireActivity();
    }
}

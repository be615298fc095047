/*
 * Shows a WebSurfer customer's details from a lookup response, lets the user pick an internet or
 * TV connection, fetches that connection's bill and renewal plans, and posts a bill payment.
 * newInstance puts the response, operator code and subscriber into static fields and also into the
 * arguments, and onCreate restores them from the arguments. onCreateView finds the views, wires
 * the listeners and fills the customer list and the connection dropdown. Picking a connection
 * calls GetWebSurferBill, whose reply fills the username, the current-plan table and the renewal
 * dropdown. Picking a plan sets the amount. Pay checks both choices, passes the PaymentWall and
 * posts BillPayment, and the instance fields those steps fill in turn make up the request.
 */
package com.eltelor.products.fragments.internet.websurfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.common.adapters.TableViewRecyclerAdapter;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.products.fragments.internet.InternetDetailsFragment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.ui.QuickUI;

import java.util.ArrayList;
import java.util.List;

public class WebSurferDetailFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares these three values, and each newInstance
     * call overwrites them.
     */
    private static JsonObject obj_response;
    private static String opCode, subscriber;
    private NestedScrollView nsvMainView;
    private RecyclerView rvCustomerInfo, rvCurrentPlan;
    private TextView tvUsername, tvDescription, tvAmount;
    private LinearLayout llAmount;
    private DropdownViews ddvConnectionType, ddvRenewalPlan;
    private CardView cvCurrentPlan;
    private DetailActivity parentActivity;
    private AnimButton btnPay;

    /**
     * Filled in stages: plan, consumerId and policyNumber come from the bill reply, and amount and
     * policyName come from the chosen renewal plan. proceedWithPayment reads all five.
     */
    private String consumerId, policyName, policyNumber, amount, plan;

    /**
     * The static fields make the values visible at once, and the Bundle keeps a string copy for
     * onCreate. A null response is stored in the arguments as a null string.
     */
    public static WebSurferDetailFragment newInstance(JsonObject jsonObject, String operatorCode, String subscriberNo) {
        opCode = operatorCode;
        subscriber = subscriberNo;
        obj_response = jsonObject;
        WebSurferDetailFragment fragment = new WebSurferDetailFragment();
        Bundle args = new Bundle();
        args.putString("response", jsonObject == null ? null : jsonObject.toString());
        args.putString("operatorCode", operatorCode);
        args.putString("subscriber", subscriberNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are read only when the static response is null, so values already in the
        // statics take precedence over this fragment's own arguments.
        if (obj_response == null && args != null && args.getString("response") != null) {
            obj_response = new JsonParser().parse(args.getString("response")).getAsJsonObject();
            opCode = args.getString("operatorCode");
            subscriber = args.getString("subscriber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_surfer_detail, container, false);

        initViews(view);
        // Must follow initViews, because setData writes into the views that initViews looks up.
        setData();
        return view;
    }

    private void initViews(View view) {
        nsvMainView = view.findViewById(R.id.nsv_main_view);

        rvCustomerInfo = view.findViewById(R.id.rv_customer_info);
        ddvConnectionType = view.findViewById(R.id.ddv_connection_type);
        tvUsername = view.findViewById(R.id.tv_username);
        cvCurrentPlan = view.findViewById(R.id.cv_current_plan);
        rvCurrentPlan = view.findViewById(R.id.rv_current_plan);
        ddvRenewalPlan = view.findViewById(R.id.ddv_renewal_plan);

        tvDescription = view.findViewById(R.id.tv_description);
        llAmount = view.findViewById(R.id.ll_amount);
        tvAmount = view.findViewById(R.id.tv_amount);
        btnPay = view.findViewById(R.id.btn_pay);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        // The cast throws ClassCastException unless the host is a DetailActivity, whose busy state
        // the later steps toggle.
        parentActivity = (DetailActivity) requireActivity();

        // The bill is fetched as soon as a connection is chosen. The entry's Description is passed
        // as the service type and its Value as the id. The subscriber field is read when the item
        // is picked, so the username that setData stored is the one used.
        ddvConnectionType.setOnItemSelectedListener(value -> getWebSurferBill(value.Description, value.Value, subscriber));
        ddvRenewalPlan.setOnItemSelectedListener(this::setupDescriptionAndAmount);

        // The PaymentWall prompt is shown only after both dropdowns pass isValid. The payment
        // request itself is sent from that prompt's success callback.
        btnPay.setOnClickListener(view1 -> {
            if (isValid()) {
                showBiometricPrompt();
            }
        });

        btnCancel.setOnClickListener(view1 -> requireActivity().onBackPressed());
    }

    private void setData() {
        // Requires a "data" object in the response; getAsJsonObject throws if it is missing or not
        // an object.
        JsonObject data = obj_response.get("data").getAsJsonObject();
        // Replaces the subscriber passed to newInstance with the response's username, or "N/A" if
        // it is absent. This value is shown in the list and sent with both server requests.
        subscriber = JsonUtils.safeString(data.get("websurferUserName"), "N/A");
        setCustomerInfoRecyclerView(data);
        setConnectionTypeDropDown(data);
    }

    /**
     * Labels and values are parallel lists, so each label pairs with the value at the same index.
     */
    private void setCustomerInfoRecyclerView(JsonObject data) {
        ArrayList<String> cMain = new ArrayList<>();
        ArrayList<String> cViceInfo = new ArrayList<>();

        cMain.add("WebSurfer Username");
        cViceInfo.add(subscriber);

        cMain.add("Customer Name");
        cViceInfo.add(JsonUtils.safeString(data.get("customerName"), "N/A"));

        cMain.add("Customer Status");
        cViceInfo.add(JsonUtils.safeString(data.get("customerStatus"), "N/A"));

        DetailRecyclerAdapter detailRecyclerAdapter = new DetailRecyclerAdapter(cMain, cViceInfo, requireActivity());
        rvCustomerInfo.setAdapter(detailRecyclerAdapter);
        rvCustomerInfo.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    /**
     * Internet entries are listed before TV entries. For example, userName "abc" with status
     * "Active" becomes "INTERNET - abc (Active)". A missing userName, stb or status throws, and
     * the catch then shows a toast without setting any entries.
     */
    private void setConnectionTypeDropDown(JsonObject data) {
        try {
            List<DropdownViews.NameValue> connections = new ArrayList<>();

            // Process internet connections
            if (data.has("internetConnection")) {
                for (JsonElement element : data.getAsJsonArray("internetConnection")) {
                    JsonObject conn = element.getAsJsonObject();
                    String userName = conn.get("userName").getAsString();
                    String status = conn.get("status").getAsString();
                    connections.add(new DropdownViews.NameValue("INTERNET - " + userName + " (" + status + ")", "0", userName, "internet"));
                }
            }

            // Process TV connections
            if (data.has("tvConnection")) {
                for (JsonElement element : data.getAsJsonArray("tvConnection")) {
                    JsonObject conn = element.getAsJsonObject();
                    String stbId = conn.get("stb").getAsString();
                    String status = conn.get("status").getAsString();
                    connections.add(new DropdownViews.NameValue("TV - " + stbId + " (" + status + ")", "1", stbId, "tv"));
                }
            }

            ddvConnectionType.setData(connections);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error in processing connection type.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous selection's plan text, username and amount before the call. The busy
     * state set here is cleared by setRenewalPlanDropDown on success, or by the failure branches
     * below.
     */
    private void getWebSurferBill(String serviceType, String stbId, String subscriber) {
        ddvConnectionType.clearError();
        ddvRenewalPlan.clearText();
        tvUsername.setVisibility(View.GONE);
        llAmount.setVisibility(View.GONE);
        parentActivity.setBusy(true);

        // The service type is kept in the plan field and later sent as planId in the payment
        // request.
        plan = serviceType;
        JsonObject getBillRequest = new JsonObject();
        getBillRequest.addProperty("serviceType", serviceType);
        getBillRequest.addProperty("stbId", stbId);
        getBillRequest.addProperty("subscriber", subscriber);

        CallRepo.sendPost(requireContext(), "BillPayment/GetWebSurferBill", getBillRequest, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jobjResponse) {
                if (jobjResponse.get("success").getAsBoolean()) {
                    JsonObject data = jobjResponse.get("data").getAsJsonObject();
                    // The checkoutId, or "N/A" if it is missing, becomes the policyNumber sent
                    // with the payment.
                    policyNumber = JsonUtils.safeString(data.getAsJsonObject().get("checkoutId"), "N/A");

                    // Setup UI with plan details
                    setConnectionUsername(serviceType, data);
                    setCurrentPlanRecyclerView(serviceType, data);
                    // Runs last because it is the step that clears the busy state on the success
                    // path.
                    setRenewalPlanDropDown(serviceType, data);
                } else {
                    parentActivity.setBusy(false);
                    QuickUI.showToast(getActivity(), JsonUtils.safeString(jobjResponse.get("message"), "Error in getting web surfer bill."));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                parentActivity.setBusy(false);
                // The toast with the throwable's message is shown only when ExceptionHandler
                // reports that it did not handle the error itself.
                ExceptionHandler.handleException(getActivity(), throwable, isSingle -> {
                    if (isSingle == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), throwable.getMessage());
                    }
                });
            }
        });
    }

    private void setConnectionUsername(String serviceType, JsonObject data) {
        // Only the exact string "internet" chooses the internet label; any other service type is
        // shown as an STB id.
        String username = serviceType.equals("internet") ?
                "Internet Username: " + JsonUtils.safeString(data.getAsJsonObject().get("internetUserName"), "N/A") :
                "STB Id: " + JsonUtils.safeString(data.getAsJsonObject().get("stbId"), "N/A");

        tvUsername.setText(username);
        tvUsername.setVisibility(View.VISIBLE);
    }

    private void setCurrentPlanRecyclerView(String serviceType, JsonObject data) {
        // Uses the same response field as the username label, and the value is later sent as
        // consumerId.
        consumerId = serviceType.equals("internet") ?
                JsonUtils.safeString(data.getAsJsonObject().get("internetUserName"), "N/A") :
                JsonUtils.safeString(data.getAsJsonObject().get("stbId"), "N/A");

        try {
            // Gson's get returns null for an absent key, so a missing currentPlans throws a
            // NullPointerException here, and the catch below hides the card.
            if (!data.get("currentPlans").isJsonNull()) {
                ArrayList<InternetDetailsFragment.WLinkTable> wLinkTable = new ArrayList<>();
                String titlePlan = serviceType.equals("internet") ? "Current Internet Plan" : "Current TV Plan";
                // The first row is a header whose middle column names the plan type. Each plan row
                // follows with missing dates or names shown as empty strings.
                wLinkTable.add(new InternetDetailsFragment.WLinkTable("", "Start Date", titlePlan, "Expiry Date"));

                for (JsonElement element : data.getAsJsonArray("currentPlans")) {
                    JsonObject plan = element.getAsJsonObject();
                    String startDate = JsonUtils.safeString(plan.get("planStartDate"), "");
                    String planName = JsonUtils.safeString(plan.get("planName"), "");
                    String expiryDate = JsonUtils.safeString(plan.get("planExpiryDate"), "");
                    wLinkTable.add(new InternetDetailsFragment.WLinkTable("", startDate, planName, expiryDate));
                }

                if (wLinkTable.size() > 0) {
                    TableViewRecyclerAdapter adapter = new TableViewRecyclerAdapter(requireContext(), wLinkTable, false);
                    rvCurrentPlan.setAdapter(adapter);
                    rvCurrentPlan.setLayoutManager(new LinearLayoutManager(requireContext()));
                    cvCurrentPlan.setVisibility(View.VISIBLE);
                } else {
                    cvCurrentPlan.setVisibility(View.GONE);
                }
            } else {
                cvCurrentPlan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cvCurrentPlan.setVisibility(View.GONE);
        }
    }

    private void setRenewalPlanDropDown(String serviceType, JsonObject data) {
        // This local variable hides the plan field, so the hint text leaves the stored service
        // type unchanged.
        String plan = serviceType.equals("internet") ? "Internet" : "TV";
        ddvRenewalPlan.setupHint("Select " + plan + " Renewal Plan");

        try {
            List<DropdownViews.NameValue> plans = new ArrayList<>();
            // Without a renewalPlans key, the dropdown is emptied and hidden.
            if (data.has("renewalPlans")) {
                for (JsonElement element : data.getAsJsonArray("renewalPlans")) {
                    JsonObject planJson = element.getAsJsonObject();
                    String planId = JsonUtils.safeString(planJson.get("planId"), "N/A");
                    // An absent amount defaults to "0", so the plan can still be chosen and shows
                    // "Rs. 0".
                    String planAmount = JsonUtils.safeString(planJson.get("planAmount"), "0");
                    String planName = JsonUtils.safeString(planJson.get("planName"), "N/A");
                    String planDesc = JsonUtils.safeString(planJson.get("planDescription"), "N/A");

                    plans.add(new DropdownViews.NameValue(planName, planId, planAmount, planDesc));
                }

                ddvRenewalPlan.setData(plans);
                ddvRenewalPlan.setVisibility(View.VISIBLE);
            } else {
                ddvRenewalPlan.setData(plans);
                ddvRenewalPlan.setVisibility(View.GONE);
            }
            // Ends the busy state that getWebSurferBill started.
            parentActivity.setBusy(false);
        } catch (Throwable throwable) {
            parentActivity.setBusy(false);
            ddvRenewalPlan.setVisibility(View.GONE);
            Toast.makeText(requireContext(), "Error in processing renewal plans.", Toast.LENGTH_SHORT).show();
            throwable.printStackTrace();
        }
    }

    private void setupDescriptionAndAmount(DropdownViews.NameValue value) {
        ddvRenewalPlan.clearError();
        amount = value.Value;
        // The plan's Id is stored as policyName and its Value as the amount, mirroring the order
        // in which setRenewalPlanDropDown built each entry.
        policyName = value.Id;

        // "N/A" is the default that setRenewalPlanDropDown substitutes for a missing description,
        // so both cases hide the text.
        if (value.Description.isEmpty() || value.Description.equals("N/A")) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(value.Description);
            tvDescription.setVisibility(View.VISIBLE);
        }

        // A Value of "1500" is shown as "Rs. 1500".
        tvAmount.setText(String.format("Rs. %s", value.Value));
        llAmount.setVisibility(View.VISIBLE);
    }

    private boolean isValid() {
        // An empty dropdown or a blank selected name fails the check. Only the connection error
        // scrolls the view back to that dropdown; the renewal error just sets its text.
        if (ddvConnectionType.isEmpty() || ddvConnectionType.getSelectedItem().Name.isEmpty()) {
            nsvMainView.smoothScrollTo(0, (int) ddvConnectionType.getY());
            ddvConnectionType.setErrorText("Please select your connection type!");
            return false;
        } else if (ddvRenewalPlan.isEmpty() || ddvRenewalPlan.getSelectedItem().Name.isEmpty()) {
            ddvRenewalPlan.setErrorText("Please select the renewal plan!");
            return false;
        }
        return true;
    }

    /**
     * Marks both the activity and the button busy while the PaymentWall runs. The onComplete
     * callback clears both, and proceedWithPayment sets them again for the server call.
     */
    private void showBiometricPrompt() {
        parentActivity.setBusy(true);
        btnPay.setBusy(true);
        String message = "Pay Rs. " + amount + " for WebSurfer internet?";

        new PaymentWall.Builder(requireContext())
                .setAmount(amount)
                .setDescription(message)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        WebSurferDetailFragment.this.proceedWithPayment();
                    }

                    @Override
                    public void onComplete() {
                        parentActivity.setBusy(false);
                        btnPay.setBusy(false);
                    }
                });
    }

    private void proceedWithPayment() {
        parentActivity.setBusy(true);
        btnPay.setBusy(true);
        // Built from state gathered earlier: opCode from newInstance, the response username as
        // subscriber, the service type as planId, the checkoutId as policyNumber, and the plan's
        // amount and Id.
        JsonObject paymentRequest = new JsonObject();
        paymentRequest.addProperty("isMPinEnable", UserCore.isMPINTrxnEnable);
        paymentRequest.addProperty("operatorCode", opCode);
        paymentRequest.addProperty("subscriber", subscriber);
        paymentRequest.addProperty("amount", amount);
        paymentRequest.addProperty("customerId", UserCore.customerId);
        paymentRequest.addProperty("planId", plan);
        paymentRequest.addProperty("consumerId", consumerId);
        paymentRequest.addProperty("policyName", policyName);
        paymentRequest.addProperty("policyNumber", policyNumber);
        paymentRequest.addProperty("requestFromFlag", 0);
        paymentRequest.addProperty("appVersion", "2.10.3-wallet");
        paymentRequest.addProperty("mpinNumber", UserCore.pinNumber);

        CallRepo.sendPost(requireContext(), "BillPayment/BillPayment", paymentRequest, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jobjResponse) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                // The data object is read before the outcome check, and both branches take the
                // message from it. A response without it is read as an empty object, so the
                // failure branch still runs.
                JsonObject data = jobjResponse.has("data") && jobjResponse.get("data").isJsonObject() ? jobjResponse.get("data").getAsJsonObject() : new JsonObject();

                // Success needs both a true success flag and a data code of exactly "00" or "000".
                // For example, success true with code "01" takes the failure branch.
                if (jobjResponse.get("success").getAsBoolean() && (JsonUtils.safeString(data.get("code"), "").equals("00") || JsonUtils.safeString(data.get("code"), "").equals("000"))) {
                    // Unlike the failure branch, these reads have no default, so a missing message
                    // or transactionId throws inside this callback.
                    String message = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();

                    ArrayList<String> cMain = new ArrayList<>();
                    ArrayList<String> cViceInfo = new ArrayList<>();

                    cMain.add("Transaction Id");
                    cViceInfo.add(transactionId);

                    cMain.add("Processed By");
                    // The second detail row shows the current user's mobile number as the
                    // processor.
                    cViceInfo.add(UserCore.mobileNumber);

                    intent.putExtra("INTENT_MESSAGE", message);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");
                    intent.putStringArrayListExtra("detail_labels", cMain);
                    intent.putStringArrayListExtra("detail_values", cViceInfo);

                    bundle.putBoolean("success", true);
                    bundle.putString("type", "internet");
                    bundle.putString("INTENT_MESSAGE", jobjResponse.get("data").getAsJsonObject().get("message").getAsString());
                } else {
                    bundle.putBoolean("success", false);
                    // The message falls back from data.message to the top-level message and then
                    // to "Payment failed.".
                    bundle.putString("INTENT_MESSAGE", JsonUtils.safeString(data.get("message"), JsonUtils.safeString(jobjResponse.get("message"), "Payment failed.")));
                }

                parentActivity.setBusy(false);
                btnPay.setBusy(false);

                // Both outcomes open TransactionFinalActivity with the bundle's flags merged into
                // the intent's extras. Finishing the host removes this screen from the back stack.
                intent.putExtras(bundle);
                startActivity(intent);
                requireActivity().finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a transport failure the user stays on this screen with the busy state
                // cleared, so Pay can be pressed again.
                parentActivity.setBusy(false);
                btnPay.setBusy(false);
                ExceptionHandler.handleException(getActivity(), throwable, isSingle -> {
                    if (isSingle == ExceptionHandler.NOT_HANDLED) {
                        QuickUI.showToast(getActivity(), throwable.getMessage());
                    }
                });
            }
        });
    }
}

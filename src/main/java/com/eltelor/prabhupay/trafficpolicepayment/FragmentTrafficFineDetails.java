/*
 * Shows the details of a looked-up bill and pays it. newInstance stores the response JSON and
 * operator code, and onCreate restores them. onViewCreated then fills a label/value list through
 * getData for code "121" or getDataTax for code "173", and those methods also set the amount,
 * biller, service-charge and subscriber fields used later. A pay click goes through
 * showBiometricPrompt to PaymentWall, whose success callback runs handlePayment; that sends the
 * stored fields to ProductsRepo.BillPayment and opens TransactionFinalActivity with the outcome.
 * While a payment is pending, the pay button, cancel button, toolbar back navigation and the
 * static DetailActivity.isBackPressed flag are locked together and unlocked together.
 */
package com.eltelor.prabhupay.trafficpolicepayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.trafficpolicepayment.model.BillItem;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FragmentTrafficFineDetails extends Fragment {
    private static final String TAG = "FragmentTrafficFine";
    private RecyclerView recyclerView;
    private DropdownViews dropdownTax;
    private AnimButton pay;
    private Button cancel;
    /**
     * Payment amount sent as "amount" and shown to PaymentWall; getData or getDataTax sets it, and
     * for package tax bills it changes each time a dropdown item is chosen.
     */
    private String totalAmount = "";
    private String billerCode = "";
    private String serviceCharge = "";
    DetailRecyclerAdapter adapter;
    /**
     * Static, so it is shared by every instance; each branch in onViewCreated, showBiometricPrompt
     * and handlePayment compares it with "121" or "173".
     */
    static String op_code;
    DetailActivity parentActivity;
    private LinearLayout containerBillAmount;
    private TextView textViewBillAmountValue;
    /**
     * Sent as "subscriber" for both operator codes; its source field in the response differs per
     * code and, for tax bills, per payment type.
     */
    private String chitNumber = "";
    /**
     * Only sent for code "121", where it becomes "planId".
     */
    private String lodgeId = "";

    static JsonObject res;

    /**
     * mLabels and mValues are parallel lists: the label at index i is shown with the value at
     * index i, so every add must come in pairs.
     */
    ArrayList<String> mLabels;
    ArrayList<String> mValues;

    // Factory method that receives the response object
    public static FragmentTrafficFineDetails newInstance(JsonObject responseObject, String operator_code) {
        // Both values are static, so every call overwrites them for all instances. They are also
        // kept in the arguments, and onCreate restores this fragment's own values from there.
        res = responseObject; // save response in static variable
        op_code = operator_code;
        FragmentTrafficFineDetails fragment = new FragmentTrafficFineDetails();
        Bundle args = new Bundle();
        args.putString("res", responseObject != null ? responseObject.toString() : null);
        args.putString("op_code", operator_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String resString = args.getString("res");
            // The static fields may have been overwritten by a later newInstance call, so they are
            // reset from this fragment's arguments; a missing "res" argument leaves res null.
            res = resString != null ? new Gson().fromJson(resString, JsonObject.class) : null;
            op_code = args.getString("op_code");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_traffic_fine_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);

        // op_code must be non-null here, or equals throws. A code other than "121" or "173" leaves
        // the list unset and totalAmount empty.
        if (op_code.equals("121")) {
            getData();
        } else if (op_code.equals("173")) {
            getDataTax();
        }

        pay.setOnClickListener(view -> {
            if (op_code.equals("121")) {
                showBiometricPrompt();
            } else {
                // The dropdown is only made visible for package tax bills, so that is the only
                // case where a selection is required before paying.
                if (dropdownTax.getVisibility() == View.VISIBLE) {
                    if (dropdownTax.isEmpty()) {
                        dropdownTax.setErrorText("Please select tax module");
                    } else {
                        dropdownTax.setErrorText(null);
                        showBiometricPrompt();
                    }
                } else {
                    showBiometricPrompt();
                }
            }
        });

        cancel.setOnClickListener(view -> getActivity().onBackPressed());
    }

    // Confirms the payment through the payment wall before paying
    private void showBiometricPrompt() {
        // Locks the screen before PaymentWall opens: the pay button spins, toolbar back navigation
        // and cancel stop working, and the host activity shows busy. onComplete below undoes each
        // of these steps.
        pay.setBusy(true);
        parentActivity.toolbar.setNavigationOnClickListener(null);
        cancel.setEnabled(false);
        String description;
        if(op_code.equals("173")){
            // Example: with totalAmount "1500" the prompt reads "Pay RS. 1500 for the Local Tax".
            description = "Pay RS. "+ totalAmount+" for the Local Tax";
        }else {
            description = "Pay for the Traffic Fine?";
        }
        setBusy(true);
        new PaymentWall.Builder(getContext())
                .setAmount(totalAmount)
                .setDescription(description)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        handlePayment();
                    }

                    @Override
                    public void onComplete() {
                        pay.setBusy(false);
                        // Restores the back-navigation listener that was cleared to null above.
                        parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                        cancel.setEnabled(true);
                        setBusy(false);
                    }
                });

    }

    CountDownTimer timer;

    /**
     * Locks the same controls as showBiometricPrompt again and starts the timer. The lock is
     * released by onError or by the delayed step in onComplete.
     */
    private void handlePayment() {
        pay.setBusy(true);
        showTimer();
        parentActivity.toolbar.setNavigationOnClickListener(null);
        cancel.setEnabled(false);
        setBusy(true);
        // flag back press disabled
        DetailActivity.isBackPressed = false;
        // Builds the request from fields set earlier by getData or getDataTax, so those must have
        // run for this op_code.
        JsonObject params = new JsonObject();
        params.addProperty("operatorCode", op_code);
        params.addProperty("amount", totalAmount);
        if (op_code.equals("121")) {
            params.addProperty("billerCode", billerCode);
            params.addProperty("serviceCharge", serviceCharge);
            params.addProperty("subscriber", chitNumber);
            params.addProperty("planId", lodgeId);
            // The fiscal year chosen on the form fragment is a static value; it goes out as
            // "policyNumber" here and as "officeCode" in the "173" branch.
            params.addProperty("policyNumber", FragmentTrafficPoliceForm.selectedFiscalYear);
        } else if (op_code.equals("173")) {
            JsonObject data = res.getAsJsonObject("data");
            String paymentType = JsonUtils.safeString(data.get("paymentType"),"");

            // For package bills, planId is the chosen dropdown item's Id; the pay handler has
            // already required a selection while the dropdown is visible.
            if (paymentType.equals("Package")){
                params.addProperty("planId", dropdownTax.getSelectedItem().Id);

            }else {
                // For non-package tax bills, billerCode holds the response's "billId", set at the
                // end of getDataTax.
                params.addProperty("planId", billerCode);
            }

            params.addProperty("officeCode", FragmentTrafficPoliceForm.selectedFiscalYear);
            params.addProperty("subscriber", chitNumber);
        }
        params.addProperty("requestFromFlag", 0);

        ProductsRepo.BillPayment(getContext(), params).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject resData) {
                // Cancelled as soon as any reply arrives, so its ticks stop forcing the pay button
                // back to busy.
                if (timer != null) {
                    timer.cancel();
                }
                // Reads "data", "success", "message" and "data.code" directly; the reply must
                // carry all of them or the getAs calls throw.
                JsonObject data = resData.get("data").getAsJsonObject();

                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                boolean inteSuccess = resData.get("success").getAsBoolean();
                String inteMessage = resData.get("message").getAsString();
                String code = data.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", inteSuccess);
                bundle.putString("INTENT_CODE", code);

                // On success the result screen gets the transaction id and message from "data",
                // and the host activity is finished. On failure it gets the top-level message, and
                // the host activity stays open.
                if (inteSuccess) {
                    String inteMsg = data.get("message").getAsString();
                    String inteId = data.get("transactionId").getAsString();
                    intent.putExtra("INTENT_MESSAGE", inteMsg);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", inteId);
                    intent.putExtra("INTENT_TYPE", "television");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();

                } else {
                    bundle.putString("INTENT_MESSAGE", inteMessage);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                pay.setBusy(false);
                if (timer != null) {
                    timer.cancel();
                }
                cancel.setEnabled(true);
                parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                DetailActivity.isBackPressed = true;
                // Only when ExceptionHandler reports NOT_HANDLED does the fragment open the
                // failure screen itself and finish the host activity.
                ExceptionHandler.handleException(getActivity(), e, errorCode -> {
                    if (errorCode == ExceptionHandler.NOT_HANDLED) {

                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onComplete() {
                if (timer != null) {
                    timer.cancel();
                }
                // Unlocks the controls 100 ms after completion rather than at once, on a Handler
                // bound to the current thread's looper.
                new Handler().postDelayed(() -> {
                    pay.setBusy(false);
                    cancel.setEnabled(true);
                    DetailActivity.isBackPressed = true;
                    parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                    setBusy(false);
                }, 100);
            }
        });
    }

    private void getData() {
        // Nine labels are paired with nine values in the same order. An absent field shows as an
        // empty string.
        mValues = new ArrayList();
        mLabels = new ArrayList();
        JsonObject data = res.getAsJsonObject("data");
        mLabels.add("Chit Number");
        mLabels.add("Fiscal Year");
        mLabels.add("Customer Name");
        mLabels.add("Office Name (Office Code)");
        mLabels.add("Bank Name");
        mLabels.add("Description");
        mLabels.add("Fine Amount (NPR)");
        mLabels.add("Service Charge (NPR)");
        mLabels.add("Total Bill Amount (NPR)");

        String chitNumberString = JsonUtils.safeString(data.get("chitNumber"), "");
        mValues.add(chitNumberString);
        mValues.add(FragmentTrafficPoliceForm.selectedFiscalYear);
        mValues.add(JsonUtils.safeString(data.get("customerName"), ""));
        mValues.add(JsonUtils.safeString(data.get("officeName"), "") + " (" + JsonUtils.safeString(data.get("officeCode"), "") + ")");
        mValues.add(JsonUtils.safeString(data.get("bankName"), ""));
        mValues.add(JsonUtils.safeString(data.get("description"), ""));
        mValues.add(JsonUtils.safeString(data.get("amount"), ""));
        mValues.add(JsonUtils.safeString(data.get("serviceCharge"), ""));
        mValues.add(JsonUtils.safeString(data.get("totalAmount"), ""));
        // The stored payment fields default to "0" when absent, while the displayed values above
        // default to "".
        totalAmount = JsonUtils.safeString(data.get("totalAmount"), "0");
        serviceCharge = JsonUtils.safeString(data.get("serviceCharge"), "0");
        billerCode = JsonUtils.safeString(data.get("billerCode"), "0");
        chitNumber = chitNumberString;
        lodgeId = JsonUtils.safeString(data.get("lodgeId"), "");
        // The adapter receives both lists and renders each label beside its value.
        adapter = new DetailRecyclerAdapter(mLabels, mValues, getActivity());// Pass labels and values to the recycler view adapter
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void getDataTax() {
        JsonObject data = res.getAsJsonObject("data");

        String TaxpayerCode = JsonUtils.safeString(data.get("taxPayerCodeNo"), "");
        String officeName = JsonUtils.safeString(data.get("officeName"), "");
        String customerName = JsonUtils.safeString(data.get("taxPayerName"), "");
        String district = JsonUtils.safeString(data.get("district"), "");
        // A missing "vdc" is shown as "N/A"; the other fields fall back to an empty string.
        String vdc = JsonUtils.safeString(data.get("vdc"), "N/A");
        String wardNo = JsonUtils.safeString(data.get("wardNo"), "");
        String tax = JsonUtils.safeString(data.get("totalTax"), "");
        String fineAmount = JsonUtils.safeString(data.get("totalFine"), "");
        String discount = JsonUtils.safeString(data.get("totalDiscount"), "");
        // This local variable hides the field with the same name; the field itself is set from the
        // same key near the end of the method.
        String serviceCharge = JsonUtils.safeString(data.get("totalServiceBillAmount"), "");
        String totalBillAmount = JsonUtils.safeString(data.get("totalBillAmount"), "");
        String paymentType = JsonUtils.safeString(data.get("paymentType"), "");

        mValues = new ArrayList();
        mLabels = new ArrayList();

        // Common labels
        mLabels.add("Tax Payer Code");
        mValues.add(TaxpayerCode);
        mLabels.add("Office Name");
        mValues.add(officeName);
        mLabels.add("Customer Name");
        mValues.add(customerName);
        mLabels.add("District");
        mValues.add(district);
        mLabels.add("VDC");
        mValues.add(vdc);
        mLabels.add("Ward No");
        mValues.add(wardNo);
        mLabels.add("Tax (NPR)");
        mValues.add(tax);
        mLabels.add("Fine Amount (NPR)");
        mValues.add(fineAmount);
        mLabels.add("Discount (NPR)");
        mValues.add(discount);
        mLabels.add("Service Charge (NPR)");
        mValues.add(serviceCharge);


        if (paymentType.equals("Package")) {
            ArrayList<BillItem> billItems;
            // Only package responses are read for "billItemsList"; if it is absent, get returns
            // null and getAsJsonArray throws.
            JsonArray billItemsList = data.get("billItemsList").getAsJsonArray();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the generic list type so Gson can build
            // BillItem objects from the array.
            billItems = gson.fromJson(billItemsList, new TypeToken<ArrayList<BillItem>>() {}.getType());
            ArrayList<BillItem> billItemArrayList = new ArrayList<BillItem>(billItems);

            List<DropdownViews.NameValue> dropDownTaxList = new ArrayList<>();

            for (BillItem item : billItemArrayList) {
                // taxModuleId as Id, tax as Value
                dropDownTaxList.add(new DropdownViews.NameValue(item.getTaxModule(), String.valueOf(item.getTaxModuleId()), String.valueOf(item.getTax())));
            }
            // The dropdown is shown and required, and the bill-amount row stays hidden until the
            // user picks an item.
            dropdownTax.setData(dropDownTaxList);
            dropdownTax.setVisibility(View.VISIBLE);
            dropdownTax.setRequired(true);
            dropdownTax.setEnabled(true);
            containerBillAmount.setVisibility(View.GONE);
            // Example: choosing an item whose tax is 500 shows "500" in the bill-amount row and
            // makes "500" the amount sent with the payment.
            dropdownTax.setOnItemSelectedListener(selectedItem -> {
                containerBillAmount.setVisibility(View.VISIBLE);
                textViewBillAmountValue.setText(selectedItem.Value);
                totalAmount = selectedItem.Value;
            });
            // Package bills send "taxPayerId" as subscriber, while other tax bills send the tax
            // payer code shown in the list.
            chitNumber = JsonUtils.safeString(data.get("taxPayerId"), "");
        } else {
            // Only for non-package type
            mLabels.add("Total Bill Amount (NPR)");
            mValues.add(totalBillAmount);
            dropdownTax.setVisibility(View.GONE);
            containerBillAmount.setVisibility(View.GONE);
            // For non-package bills, the total comes straight from "totalBillAmount", and no
            // selection is involved.
            totalAmount = JsonUtils.safeString(data.get("totalBillAmount"), "0");
            chitNumber = TaxpayerCode;
        }

        // Stored on the field, but handlePayment does not send serviceCharge for code "173".
        this.serviceCharge = JsonUtils.safeString(data.get("totalServiceBillAmount"), "0");
        this.billerCode = JsonUtils.safeString(data.get("billId"), "0");

        adapter = new DetailRecyclerAdapter(mLabels, mValues, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.traffic_pay_recycler);
        containerBillAmount = v.findViewById(R.id.container_bill_amount);
        textViewBillAmountValue = v.findViewById(R.id.text_view_bill_amount_value);
        dropdownTax = v.findViewById(R.id.drop_down_tax);
        pay = v.findViewById(R.id.pay_fine);
        cancel = v.findViewById(R.id.cancel_traffice_pay);
        // The cast requires the host to be a DetailActivity; otherwise it throws
        // ClassCastException. toolbar and setBusy are reached through it.
        parentActivity = ((DetailActivity) getActivity());


    }

    /**
     * Delegates the busy indicator to the host activity.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    public void showTimer() {
        // Runs for 10 seconds with a tick every second. Each tick sets the pay button back to busy
        // if something cleared it; exceptions from the view are swallowed. handlePayment's
        // observer cancels it when a reply, error or completion arrives.
        timer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millis) {
                try {
                    if (!pay.isBusy())
                        pay.setBusy(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }


}

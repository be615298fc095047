/*
 * Shows the details of a pending payment from a JSON response, asks the user to confirm through
 * PaymentWall, then submits a bill payment and opens TransactionFinalActivity with the result.
 * newInstance puts the response and operator code both into static fields and into the arguments,
 * and onCreate refills the statics from the arguments only when they are null. onViewCreated must
 * run initViews before getData, because getData fills the recycler and the amount fields that the
 * later payment request sends. While a payment runs, the pay button, the cancel button, the
 * toolbar navigation and the host's busy state are all locked, and the PaymentWall, RxJava and
 * timer callbacks unlock them again. Operator code "126" selects a separate set of labels, fields
 * and request keys.
 */
package com.eltelor.prabhupay.govermentpayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentGovPaymentDetails extends Fragment {
    /**
     * Filled by getData from the response. These strings are then resent in the payment request,
     * so they must be set before the pay button is used.
     */
    private String totalAmount = "";
    private String billerCode = "";
    private String serviceCharge = "";
    private String voucherCode = "";
    /**
     * Only the "126" branch fills this, from the response's policyNumber, and sends it back as
     * policyNumber.
     */
    private String emails = "";
    public String TAG = "FragmentGovPaymentDetails";

    private RecyclerView recyclerView;
    private AnimButton pay;
    private Button cancel;
    DetailRecyclerAdapter adapter;
    DetailActivity parentActivity;

    ArrayList<String> mLabels;
    ArrayList<String> mValues;

    /**
     * Static, so the values set by the latest newInstance are shared by all instances. The
     * arguments copy exists so onCreate can rebuild them when the statics are null.
     */
    static JsonObject res;
    static String op_code;
    CountDownTimer timer;

    public FragmentGovPaymentDetails() {

    }

    public static FragmentGovPaymentDetails newInstance(JsonObject response,String operator_code) {
        res = response;
        op_code = operator_code;
        FragmentGovPaymentDetails fragment = new FragmentGovPaymentDetails();
        Bundle args = new Bundle();
        args.putString("response", response != null ? response.toString() : null);
        args.putString("operator_code", operator_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String savedResponse = args.getString("response");
            if (res == null && savedResponse != null)
                res = new JsonParser().parse(savedResponse).getAsJsonObject();
            if (op_code == null)
                op_code = args.getString("operator_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gov_payment_details,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        getData();

        pay.setOnClickListener(v -> {
            governmentPayment();

        });


        cancel.setOnClickListener( v -> {

            // The host activity handles back. While a payment is running the cancel button is
            // disabled, so this cannot fire then.
            getActivity().onBackPressed();
        });
    }

    private void governmentPayment() {
        showBiometricPrompt();
    }

    private void showBiometricPrompt() {
            // Locks every way of leaving or resubmitting: busy pay button, no toolbar navigation,
            // disabled cancel, busy host. PaymentWall's onComplete undoes each of these.
            pay.setBusy(true);
            parentActivity.toolbar.setNavigationOnClickListener(null);
            cancel.setEnabled(false);
            setBusy(true);
            // For "126" the amount is parsed and shown with two decimals, e.g. "1500" becomes "Pay
            // 1500.00 for the Entrance fee?". A missing amount defaults to "0", giving 0.00, while
            // a non-numeric string throws NumberFormatException.
            String message = op_code.equals("126") ?
                    String.format(Locale.ENGLISH, "Pay %.2f for the Entrance fee?",
                            Float.parseFloat(totalAmount)) :
                    "Pay for the government?";

            new PaymentWall.Builder(getContext())
                    .setAmount(totalAmount)
                    .setDescription(message)
                    .build()
                    .submit(new PaymentWall.Callback() {
                        @Override
                        public void onSuccess() {
                            // Only a successful confirmation goes on to the network request.
                            handlePayment();
                        }

                        @Override
                        public void onComplete() {
                            pay.setBusy(false);

                            parentActivity.toolbar.setNavigationOnClickListener( v -> {
                                getActivity().onBackPressed();
                            });
                            cancel.setEnabled(true);
                            setBusy(false);
                        }
                    });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Clears the pay button's spinner whenever the fragment becomes visible again, for example
        // after returning from TransactionFinalActivity on a failure.
        pay.setBusy(false);
    }

    private void handlePayment() {

        pay.setBusy(true);
        parentActivity.toolbar.setNavigationOnClickListener(null);
        cancel.setEnabled(false);
        setBusy(true);
        // Static flag on DetailActivity. It is set false for the request and back to true in
        // onError and in the delayed onComplete restore.
        DetailActivity.isBackPressed = false;

        JsonObject request = new JsonObject();
        // Started before the request is sent, so it keeps the button busy from the start of the
        // call.
        showTimer();
        request.addProperty("operatorCode",op_code);
        if(!op_code.equals("126"))
        {
            request.addProperty("amount",totalAmount);
            request.addProperty("billerCode",billerCode);
            request.addProperty("serviceCharge",serviceCharge);
            request.addProperty("subscriber",voucherCode);
        }
        else
        {
            request.addProperty("amount",totalAmount);
            // In the "126" branch the fields hold what entrancePayment read: billerCode is the
            // subscriber, voucherCode is policyName and emails is policyNumber. They are sent back
            // under those same keys.
            request.addProperty("subscriber",billerCode);
            request.addProperty("policyName",voucherCode);
            request.addProperty("policyNumber",emails);
            request.addProperty("serviceCharge",serviceCharge);
        }

        request.addProperty("requestFromFlag",0);
        ProductsRepo.BillPayment(getContext(),request).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                if(timer != null)
                    timer.cancel();

                // Each of data, success, message and data.code must be present. Gson's get returns
                // null for a missing key, and the chained getAs call then throws.
                JsonObject data = response.get("data").getAsJsonObject();
                boolean isSuccess = response.get("success").getAsBoolean();
                String message = response.get("message").getAsString();
                String code = data.get("code").getAsString();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(),TransactionFinalActivity.class);

                bundle.putBoolean("INTENT_IS_SUCCESS",isSuccess);
                bundle.putString("INTENT_CODE",code);

                if(isSuccess) {

                    // On success the inner data.message replaces the top-level message. The
                    // bundle's INTENT_IS_SUCCESS and INTENT_CODE are merged into the same intent
                    // by putExtras.
                    message = data.get("message").getAsString();
                    String tID = data.get("transactionId").getAsString();

                    intent.putExtra("INTENT_MESSAGE",message);
                    intent.putExtra("INTENT_IS_SUCCESS",true);
                    intent.putExtra("INTENT_TRANSACTION_ID", tID);
                    intent.putExtra("INTENT_TYPE","television");

                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The host activity is finished only on success. On failure the final screen
                    // opens on top of this one, so the user can come back here.
                    getActivity().finish();
                }
                else {
                    bundle.putString("INTENT_MESSAGE", message);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the same locks set in handlePayment, then lets ExceptionHandler decide.
                // Only a NOT_HANDLED result opens the final screen with the error message and
                // finishes the host.
                pay.setBusy(false);
                if(timer != null)
                    timer.cancel();
                cancel.setEnabled(true);
                parentActivity.toolbar.setNavigationOnClickListener( v -> {
                    getActivity().onBackPressed();
                });
                DetailActivity.isBackPressed = true;
                setBusy(false);

                ExceptionHandler.handleException(getActivity(),e,result -> {
                    if(result == ExceptionHandler.NOT_HANDLED) {
                        Intent intent1 = new Intent(getContext(),TransactionFinalActivity.class);

                        intent1.putExtra("INTENT_MESSAGE",e.getMessage());
                        intent1.putExtra("INTENT_IS_SUCCESS",false);
                        intent1.putExtra("error_type","");

                        startActivity(intent1);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onComplete() {
                if(timer != null)
                    timer.cancel();

                // The unlock is posted 100 ms later through a Handler on the current thread's
                // looper, instead of running straight away in this callback.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    pay.setBusy(false);
                    cancel.setEnabled(true);
                    DetailActivity.isBackPressed = true;
                    parentActivity.toolbar.setNavigationOnClickListener( v -> {
                        getActivity().onBackPressed();
                    });
                    setBusy(false);
                }, 100);
            }
        });
    }
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    private void getData() {

        // op_code must be non-null here. It comes from newInstance or from the arguments restored
        // in onCreate.
        if (op_code.equals("126"))
            entrancePayment();
        else
            govPayment();
    }

    private void entrancePayment() {
        // Labels and values are index-aligned pairs for DetailRecyclerAdapter, five of each here.
        // Most values come from the top level of res, but serviceCharge comes from res.data.
        mValues = new ArrayList<>();
        mLabels = new ArrayList<>();

        JsonObject object = res.getAsJsonObject("data");
        mLabels.add("Full Name");
        mLabels.add("Mobile Number");
        mLabels.add("Email");
        mLabels.add("Service Charge");
        mLabels.add("Total Amount");

        mValues.add(JsonUtils.safeString(res.get("policyName"),""));
        mValues.add(JsonUtils.safeString(res.get("subscriber"),""));
        mValues.add(JsonUtils.safeString(res.get("policyNumber"),""));
        mValues.add(JsonUtils.safeString(object.get("serviceCharge"),""));
        mValues.add(JsonUtils.safeString(res.get("amount"),""));

        // Display values default to "" while amounts default to "0", so a missing amount still
        // formats as 0.00 in the prompt.
        totalAmount = JsonUtils.safeString(res.get("amount"),"0");
        serviceCharge = JsonUtils.safeString(object.get("serviceCharge"),"0");
        billerCode = JsonUtils.safeString(res.get("subscriber"),"");
        voucherCode = JsonUtils.safeString(res.get("policyName"),"");
        emails = JsonUtils.safeString(res.get("policyNumber"),"");

        adapter = new DetailRecyclerAdapter(mLabels,mValues, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Seven aligned label and value pairs, all read from res.data. billerCode and voucherCode
     * default to "0" rather than "".
     */
    private void govPayment() {
        mValues = new ArrayList<>();
        mLabels = new ArrayList<>();

        JsonObject object = res.getAsJsonObject("data");
        mLabels.add("Voucher Code");
        mLabels.add("Office Name");
        mLabels.add("Customer Name");
        mLabels.add("Bank Name");
        mLabels.add("Amount");
        mLabels.add("Service Charge");
        mLabels.add("Total Amount");

        mValues.add(JsonUtils.safeString(object.get("voucherCode"),""));
        mValues.add(JsonUtils.safeString(object.get("officeName"),""));
        mValues.add(JsonUtils.safeString(object.get("customerName"),""));
        mValues.add(JsonUtils.safeString(object.get("bankName"),""));
        mValues.add(JsonUtils.safeString(object.get("amount"),""));
        mValues.add(JsonUtils.safeString(object.get("serviceCharge"),""));
        mValues.add(JsonUtils.safeString(object.get("totalAmount"),""));

        totalAmount = JsonUtils.safeString(object.get("totalAmount"),"0");
        serviceCharge = JsonUtils.safeString(object.get("serviceCharge"),"0");
        billerCode = JsonUtils.safeString(object.get("billerCode"),"0");
        voucherCode = JsonUtils.safeString(object.get("voucherCode"),"0");

        adapter = new DetailRecyclerAdapter(mLabels,mValues, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.gov_pay_recycler);
        this.pay = view.findViewById(R.id.pay_gov);
        this.cancel = view.findViewById(R.id.cancel_gov_pay);

         // The cast assumes the host is a DetailActivity. Any other host throws ClassCastException
         // here.
         parentActivity = (DetailActivity)getActivity();
    }

    public void showTimer(){

        // A 10-second countdown ticking every second, about ten ticks. Each tick sets the pay
        // button busy again if something, such as onStart, has cleared it. All three request
        // callbacks cancel it, and onFinish does nothing.
        timer = new CountDownTimer(10000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + pay.isBusy() +"  " + millisUntilFinished);
                try {
                    if(!pay.isBusy()) {
                        pay.setBusy(true);
                        Log.e(TAG, "onTick: " + pay.isBusy());
                    }
                }catch (Exception e)
                {
                    // Exceptions from the button inside a tick are logged rather than rethrown, so
                    // the timer keeps running.
                    Log.e(TAG, "onTick: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }
}

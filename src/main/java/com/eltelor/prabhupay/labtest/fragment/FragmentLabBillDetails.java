/*
 * Shows the final bill for a lab booking and carries out its payment. When the view is created, it
 * reads the lab details and booked tests from the static SelectTestActivity.finalRequestObject. It
 * builds one bill row per test, an optional service charge row and a total row, and labels the pay
 * button with the total from the activity's shared FinalLabTestModel. A tap opens the PaymentWall,
 * and only its onSuccess path sends the booking through HospitalRepo. The result then opens
 * TransactionFinalActivity, and the parent's toolbar navigation is switched off during payment and
 * restored after an error or completion.
 */
package com.eltelor.prabhupay.labtest.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.labtest.activity.SelectTestActivity;
import com.eltelor.prabhupay.labtest.adapter.LabBillDetailsAdapter;
import com.eltelor.prabhupay.labtest.model.FinalLabTestModel;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FragmentLabBillDetails extends CoordinatedFragment {

    RecyclerView recyclerView;

    TextView labName, labPhone, labAddress;
    CircleImageView labLogo;

    AnimButton btnPay;

    LabBillDetailsAdapter adapter;
    /**
     * This is the same FinalLabTestModel object the parent activity holds, filled in by
     * FragmentLabTestForm.setValues. Its totalAmount, hscRequest and hscCharge drive the bill rows
     * and the amount charged here.
     */
    FinalLabTestModel finalLabTestModel;
    SelectTestActivity parentActivity;

    public static FragmentLabBillDetails newInstance() {
        return new FragmentLabBillDetails();
    }

    ArrayList<DropdownViews.NameValue> nameValues = new ArrayList<>();

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);

        // initView must run first because it assigns parentActivity and finalLabTestModel, which
        // the total rows and the pay button below read.
        initView(mView);

        labName.setText(SelectTestActivity.finalRequestObject.get("labName").getAsString());
        labAddress.setText("Address: " + SelectTestActivity.finalRequestObject.get("labAddress").getAsString());
        labPhone.setText("Phone: " + SelectTestActivity.finalRequestObject.get("labPhone").getAsString());
        // The logo is loaded only when the key exists and its string is non-empty; otherwise no
        // Glide request is made.
        if (SelectTestActivity.finalRequestObject.get("logo") != null && !SelectTestActivity.finalRequestObject.get("logo").getAsString().isEmpty()) {
            Glide.with(getContext()).load(SelectTestActivity.finalRequestObject.get("logo").getAsString()).into(labLogo);
        }
        // The rows are rebuilt from scratch on each view creation, so a recreated view does not
        // show duplicate rows.
        nameValues = new ArrayList<>();
        for (JsonElement element : SelectTestActivity.finalRequestObject.get("bookedTestList").getAsJsonArray()) {
            JsonObject bookedTest = element.getAsJsonObject();
            // rate and quantity are read as strings and parsed as doubles, so rate "500" and
            // quantity "2" give 1000.0, shown as "Rs. 1000.0 (Rs. 500 * 2)". A non-numeric value
            // throws NumberFormatException here.
            Double amount = Double.parseDouble(bookedTest.get("rate").getAsString()) * Double.parseDouble(bookedTest.get("quantity").getAsString());
            nameValues.add(new DropdownViews.NameValue(JsonUtils.safeString(bookedTest.get("testName"), ""), "Rs. " + amount.toString() + " (Rs. " + JsonUtils.safeString(bookedTest.get("rate"), "") + " * " + JsonUtils.safeString(bookedTest.get("quantity"), "") + ")"));
        }
        // The service charge row appears only when the form step recorded an HSC request, and the
        // Total row always comes last.
        if (finalLabTestModel.hscRequest) {
            nameValues.add(new DropdownViews.NameValue("Service Charge", "Rs. " + finalLabTestModel.hscCharge));
        }
        nameValues.add(new DropdownViews.NameValue("Total", "Rs. " + finalLabTestModel.totalAmount));
        adapter = new LabBillDetailsAdapter(getContext(), nameValues);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        btnPay.setClickable(true);

        // The label uses totalAmount exactly as stored, which the form writes with String.valueOf
        // on a double, so it reads like "PAY Rs.1400.0".
        btnPay.setText("PAY Rs." + finalLabTestModel.totalAmount);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clickable flag guards against repeated taps: a second tap within 500 ms
                // finds it false and is ignored, so a quick double tap opens only one payment
                // wall.
                if (btnPay.isClickable()) {
                    btnPay.setClickable(false);
                    showPayoutWall();
                    new Handler().postDelayed(() -> btnPay.setClickable(true), 500);
                }
            }
        });
    }

    private void setValues() {
        for (JsonElement element : SelectTestActivity.finalRequestObject.get("bookedTestList").getAsJsonArray()) {
            JsonObject bookedTest = element.getAsJsonObject();
            bookedTest.remove("testName");

        }
    }
    /**
     * Asks the user to confirm the amount through PaymentWall. payForLabTest runs only from
     * onSuccess, and the onComplete callback does nothing here.
     */
    private void showPayoutWall() {
        new PaymentWall.Builder(getContext())
                .setAmount(finalLabTestModel.totalAmount)
                .setDescription(String.format("Pay %s for the Lab Test ?", finalLabTestModel.totalAmount))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        // Clears isBackPressed and the toolbar's navigation listener before
                        // booking. The onError and onComplete handlers in payForLabTest set both
                        // back.
                        parentActivity.isBackPressed = false;
                        parentActivity.toolbar.setNavigationOnClickListener(null);
                        payForLabTest();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The model is serialized with Gson and reparsed into a JsonObject so that labName from
     * finalRequestObject can be added alongside the model's own fields in one request body.
     */
    private void payForLabTest() {
        // The busy state is cleared by onError at once and by onComplete after a 1000 ms delay.
        btnPay.setBusy(true);
        String json = new Gson().toJson(finalLabTestModel);
        JsonObject bookingRequest = (JsonObject) JsonUtils.parser.parse(json);
        bookingRequest.addProperty("labName", SelectTestActivity.finalRequestObject.get("labName").getAsString());
        parentActivity.isBackPressed = false;
        parentActivity.toolbar.setNavigationOnClickListener(null);
        HospitalRepo.healthCareBookLabAppiontment(getContext(), bookingRequest).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                // On success, the result screen gets the server message and the transaction id
                // (empty when absent). The hosting activity is then finished, so going back does
                // not return to the paid bill.
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                Bundle bundle = new Bundle();
                String message = response.get("message").getAsString();
                String transactionId = JsonUtils.safeString(response.get("transactionId"), "");
                bundle.putBoolean("INTENT_IS_SUCCESS", true);
                bundle.putString("INTENT_TYPE", "television");
                bundle.putString("INTENT_TRANSACTION_ID", transactionId);
                bundle.putString("INTENT_MESSAGE", message);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                btnPay.setBusy(false);
                // Navigation is restored after 500 ms, and any exception thrown while restoring it
                // is caught and ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parentActivity.isBackPressed = true;
                        try {
                            if (parentActivity.toolbar != null && parentActivity != null) {
                                parentActivity.toolbar.setNavigationOnClickListener(view -> parentActivity.onBackPressed());
                            }

                        } catch (Exception ex) {

                        }
                    }
                }, 500);
                // Errors that ExceptionHandler reports as NOT_HANDLED open a failure result screen
                // with the throwable's message. Other types are left to ExceptionHandler, and in
                // both cases the activity stays open so the user can retry.
                ExceptionHandler.handleException(getActivity(), e, exceptionType -> {
                    if (exceptionType == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {
                // After completion, the busy state and back navigation are restored with a 1000 ms
                // delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnPay.setBusy(false);
                        parentActivity.isBackPressed = true;
                        if (parentActivity != null) {
                            parentActivity.toolbar.setNavigationOnClickListener(view -> parentActivity.onBackPressed());
                        }
                    }
                }, 1000);
            }
        });
    }


    /**
     * Binds the views and takes parentActivity and its finalLabTestModel. The cast assumes the
     * host is SelectTestActivity; any other host throws ClassCastException.
     */
    private void initView(View mView) {

        recyclerView = mView.findViewById(R.id.lab_details_recycler_view);
        labName = mView.findViewById(R.id.selected_lab_name_001);
        labAddress = mView.findViewById(R.id.selected_lab_address_001);
        labPhone = mView.findViewById(R.id.selected_lab_time_001);
        labLogo = mView.findViewById(R.id.billDetail_labLogo);
        btnPay = mView.findViewById(R.id.btn_pay);

        parentActivity = (SelectTestActivity) getActivity();
        finalLabTestModel = parentActivity.finalLabTestModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lab_bill_details, container, false);
    }

    @Override
    public String getTitle() {
        return "Lab Details";
    }
}

/*
 * Shows a pay-per-view checkout for a television service and runs its payment. newInstance stores
 * the event JSON, title and other arguments in static fields, so each new view reads whatever the
 * latest call stored. onCreateView copies fields from that JSON into text views and wires Pay Now:
 * a PaymentWall confirmation runs first, and only its onSuccess calls handlePayment, which sends a
 * bill-payment request and subscribes to the reply. Both reply branches and the error path open
 * TransactionFinalActivity, and each path dismisses the progress dialog and re-enables the button.
 */
package com.eltelor.products.fragments.television;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class TVDishHomePPVCheckOutFragment extends Fragment {

    private String TAG = "TVDishHomePPVCheckOutFragment";
    static String tvTitle;
    Button btnPayNow;
    TextView textViewStartDate, textViewEndDate, textViewTotalAmount, textViewMovieName, textViewShowTime, textViewCasId;
    DetailActivity parentActivity;
    /**
     * Event data shared through static state; onCreateView needs it to hold casID, token, id,
     * displayTitle, ppvName, eventStart, eventEnd, channelId and price, because Gson's get returns
     * null for a missing key and the following toString call then throws.
     */
    static JsonObject obj;
    static String op_code, cash_back, cashback_type;
    ProgressDialog progressDialog;
    /**
     * Writes every argument into static fields instead of an arguments Bundle, so calling it again
     * changes what any later onCreateView of this class displays.
     */
    public static TVDishHomePPVCheckOutFragment newInstance(JsonObject ob, String operator_code, String cashBack, String title, String cashback_type) {
        tvTitle = title;
        obj = ob;
        op_code = operator_code;
        cash_back = cashBack;
        TVDishHomePPVCheckOutFragment.cashback_type = cashback_type;
        return new TVDishHomePPVCheckOutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_dish_home_ppv_check_out, container, false);
        textViewMovieName = view.findViewById(R.id.text_view_movie_name);
        textViewShowTime = view.findViewById(R.id.text_view_show_time);
        textViewCasId = view.findViewById(R.id.text_view_cas_id);
        textViewStartDate = view.findViewById(R.id.text_view_start_date);
        textViewEndDate = view.findViewById(R.id.text_view_end_date);
        textViewTotalAmount = view.findViewById(R.id.text_view_total_amount);
        btnPayNow = view.findViewById(R.id.btn_pay_now);
        // The host must be a DetailActivity or this cast throws; its toolbar is changed after a
        // failed or finished payment.
        parentActivity = (DetailActivity) getActivity();
        // Not cancelable, so the user cannot close it while the request runs; onSuccess shows it
        // and onNext, onError and onComplete dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Requesting");
        progressDialog.setCancelable(false);
        // toString gives JSON text, so a string value keeps its quotes; removing every double
        // quote turns "\"123\"" into 123, and also drops any quote inside the value.
        String casId = obj.get("casID").toString().replace("\"", "");
        String token = obj.get("token").toString().replace("\"", "");
        String id = obj.get("id").toString().replace("\"", "");
        String displayTitle = obj.get("displayTitle").toString().replace("\"", "");
        String ppvName = obj.get("ppvName").toString().replace("\"", "");
        String eventStart = obj.get("eventStart").toString().replace("\"", "");
        String eventEnd = obj.get("eventEnd").toString().replace("\"", "");
        final String channelId = obj.get("channelId").toString().replace("\"", "");
        String price = obj.get("price").toString().replace("\"", "");
        // Re-enables the Pay Now button held statically by TVDishHomePPV each time this view is
        // built; TVDishHomePPV clears it when its own view is destroyed.
        if (TVDishHomePPV.btnPayNow != null) TVDishHomePPV.btnPayNow.setEnabled(true);
        textViewMovieName.setText(displayTitle);
        textViewShowTime.setText(ppvName);
        textViewCasId.setText(casId);
        // Needs a T in the value: "<date>T<time>" shows as "<date> <time>", anything after a
        // second T is dropped, and a value with no T throws ArrayIndexOutOfBoundsException at
        // index 1.
        textViewStartDate.setText(eventStart.split("T")[0] +" "+eventStart.split("T")[1]);
        textViewEndDate.setText(eventEnd.split("T")[0]+" "+ eventEnd.split("T")[1]);
        textViewTotalAmount.setText("Rs. "+price);
        // Disables the button first so a second tap cannot start another confirmation; the
        // PaymentWall onComplete callback enables it again.
        btnPayNow.setOnClickListener(view1 -> {
            btnPayNow.setEnabled(false);
            PaymentWall.Builder builder = new PaymentWall.Builder(getContext());
            builder.setAmount(price);
            // With price 500 and title X the prompt reads "Pay 500 for the X ?".
            builder.setDescription(String.format("Pay %s for the %s ?", price, tvTitle));
            builder.build().submit(new PaymentWall.Callback() {
                @Override
                public void onSuccess() {
                    progressDialog.show();
                    // The values captured in onCreateView are passed on, so the request uses the
                    // JSON that was current when the view was built.
                    handlePayment(casId, token, id, displayTitle, ppvName, eventStart, eventEnd,channelId,price);
                }

                @Override
                public void onComplete() {
                    btnPayNow.setEnabled(true);
                }
            });
        });
        return view;
    }

    /**
     * Builds the request JSON, gets an Observable for it and turns the single reply into a
     * TransactionFinalActivity launch.
     */
    private void handlePayment(String casId, String token, String id, String displayTitle, String ppvName, String eventStart, String eventEnd, String channelId, String price) {
        btnPayNow.setEnabled(false);
        // This local obj hides the static obj; only the request body is built into it.
        JsonObject obj = new JsonObject();
        // The PPV fields are placed under the bill-payment keys below, for example eventStart
        // under consumerPhoneNumber and channelId under scNo.
        obj.addProperty("operatorCode", "170");
        obj.addProperty("subscriber", casId);
        obj.addProperty("policyNumber", token);
        obj.addProperty("planId", id);
        obj.addProperty("policyName", displayTitle);
        obj.addProperty("documentNumber", ppvName);
        obj.addProperty("consumerPhoneNumber", eventStart);
        obj.addProperty("consumerAddress", eventEnd);
        obj.addProperty("scNo", channelId);
        obj.addProperty("amount", price);
        // Reflect.repoGet is given the products repo URI, the name BillPayment, a context and the
        // body, and its result is cast unchecked to Observable; no scheduler is set here, so the
        // thread the callbacks run on depends on that Observable.
        Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), obj);
        observable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                progressDialog.dismiss();
                btnPayNow.setEnabled(true);
                // data must be a JSON object holding code even on failure, because code is read
                // before the success check and a missing value throws.
                JsonObject dataJsonObject = jsonObject.get("data").getAsJsonObject();
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                boolean isSuccess = jsonObject.get("success").getAsBoolean();
                String jsonObjectMessage = jsonObject.get("message").getAsString();
                String dataJsonObjectCode = dataJsonObject.get("code").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", isSuccess);
                bundle.putString("INTENT_CODE", dataJsonObjectCode);
                if (isSuccess) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();
                    String dataJsonObjectMessage = dataJsonObject.get("message").getAsString();
                    String transactionId = dataJsonObject.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");
                    values.add(transactionId);
                    // The second detail row shows the mobile number held in UserCore.
                    values.add(UserCore.mobileNumber);
                    intent.putExtra("INTENT_MESSAGE", dataJsonObjectMessage);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "television");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    // Adding the bundle puts INTENT_CODE on the intent and sets INTENT_IS_SUCCESS
                    // again with the same true value.
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing the host activity removes the checkout from the back stack once
                    // the success screen opens.
                    getActivity().finish();
                } else {
                    bundle.putString("INTENT_MESSAGE", jsonObjectMessage);
                    parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                    DetailActivity.isBackPressed = true;
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            @Override
            public void onError(@NonNull Throwable e) {
                btnPayNow.setEnabled(true);
                progressDialog.dismiss();
                parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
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
                btnPayNow.setEnabled(true);
                progressDialog.dismiss();
                // Handler() binds to the calling thread's Looper, so onComplete must run on a
                // thread that has one; the toolbar change waits 500 ms.
                new Handler().postDelayed(() -> {
                    parentActivity.toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
                    DetailActivity.isBackPressed = true;
                }, 500);
            }
        });
    }
}

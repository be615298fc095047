/*
 * Lets the user renew an internet subscription for the account named in the launching intent.
 * onCreate looks up the customer through the products repository, lists the name and username, and
 * fills a dropdown with renewal plans. Each onStart separately loads the bill-pay product list to
 * find this operator's reward rate and service name. Picking a plan stores its amount and id and
 * shows the cashback, which is recalculated whichever of the two responses arrives last. The
 * button confirms through PaymentWall, then posts the payment and passes the outcome to
 * TransactionFinalActivity; pending requests are disposed in onDestroy.
 */
package com.eltelor.IntentFilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the chosen plan, the subscriber and the operator's reward data in fields shared by the
 * asynchronous callbacks.
 */
public class IntentActivity extends AppCompatActivity {

    ProgressBar progressBar;
    LinearLayout detailLayout;
    RecyclerView recyclerView;
    AnimButton button;
    DetailRecyclerAdapter detailRecyclerAdapter;
    DropdownViews selectPlan;
    /**
     * Parallel lists of row labels and values for the detail list; index i of one matches index i
     * of the other.
     */
    ArrayList<String> mLabels;
    ArrayList<String> mValues;
    /**
     * Set only when a plan is selected; null means no plan has been picked yet, which the button
     * and the cashback refresh both check.
     */
    String requestAmount;
    String requestUsername;
    String requestPlanId;

    LinearLayout cashBackLayout;
    TextView cashBack;
    TextView amountValue;
    TextView amountLabel;
    Toolbar toolbar;
    String opCode;
    /**
     * Reward rate text such as "2%" taken from the matching product; null until a product with
     * this operator code is found.
     */
    String rewardPoint;
    /**
     * Starts as "" so the payment prompt still formats when no product matches.
     */
    String serviceName="";
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Runs on every start, so returning to the activity fetches the product list again and
     * overwrites the reward data on a match.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getBillPayCode();
    }

    private void getBillPayCode()
    {
        Intent intent=getIntent();
        // The operator code also becomes the operatorCode field of the payment request.
        opCode=intent.getStringExtra("operatorCode");
        disposables.add(ProductsRepo.getBillPayProducts(this).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                JsonArray dataArray=jsonObject.getAsJsonArray("data");
                Iterator<JsonElement> it=dataArray.iterator();
                while (it.hasNext())
                {
                    JsonObject dataObject=it.next().getAsJsonObject();
                    // Every matching entry overwrites the earlier one, so with duplicate operator
                    // codes the last match wins. If none match, rewardPoint stays null and serviceName
                    // stays "".
                    if(dataObject.get("operatorCode").getAsString().equals(opCode))
                    {
                        rewardPoint = JsonUtils.safeString(dataObject.get("rewardMessage"),"");
                        serviceName = JsonUtils.safeString(dataObject.get("serviceName"),"");
                    }
                }
                // Covers a plan picked before this response arrived; with no plan yet,
                // setFinalTransactionDetail computes the cashback later.
                if (requestAmount != null)
                    setCashBackVisibility();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));

    }

    private void hitAPI() {
        JsonObject object = new JsonObject();

        // The lookup body has one property whose name and value both come from the launching
        // intent's firstLabel and firstValue extras.
        object.addProperty(getIntent().getStringExtra("firstLabel"),getIntent().getStringExtra("firstValue"));
        // Gets the lookup Observable from Reflect.repoGet, using the products repository URI and
        // the name "GetClassicTechBill".
        Observable<JsonObject> apicall = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetClassicTechBill", this, object);
        disposables.add(apicall.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // The details stay hidden until this response arrives, so the progress bar gives
                // way to them here.
                progressBar.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                showDetails(jsonObject);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // Without details nothing can be paid, so dismissing the alert returns to
                // LandingActivity and closes this screen.
                QuickUI.showBasicAlertDialog(IntentActivity.this, "Sorry", e.getMessage(), false, new SimpleCallback() {
                    @Override
                    public void call() {
                        Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private void showDetails(JsonObject jsonObject) {
        mLabels.add("Username");
        mLabels.add("Customer Name");
        // toString gives the JSON text, so a string keeps its surrounding quotes; removing them
        // turns "\"ram\"" into ram.
        mValues.add(jsonObject.get("classicTechUserName").toString().replace("\"", ""));
        // Kept as the subscriber sent with the payment request.
        requestUsername = jsonObject.get("classicTechUserName").toString().replace("\"", "");
        mValues.add(jsonObject.get("customerName").toString().replace("\"", ""));
        detailRecyclerAdapter = new DetailRecyclerAdapter(mLabels, mValues, this);
        recyclerView.setAdapter(detailRecyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getPlans(jsonObject,"renewalPlans");

    }

    /**
     * Each element of the array under key must hold planName, planId and planAmount, read as
     * strings.
     */
    private void getPlans(JsonObject jsonObject,String key)
    {
        List<DropdownViews.NameValue> nameValues = new ArrayList<DropdownViews.NameValue>();
        JsonArray plans = jsonObject.getAsJsonArray(key);
        for (JsonElement jsonElement : plans) {
            nameValues.add(new DropdownViews.NameValue(
                    jsonElement.getAsJsonObject().get("planName").getAsString(),
                    jsonElement.getAsJsonObject().get("planId").getAsString(),
                    jsonElement.getAsJsonObject().get("planAmount").getAsString()
            ));
        }
        selectPlan.setData(nameValues);
        selectPlan.setVisibility(View.VISIBLE);
        // The selection callback reads item.Value as the amount and item.Id as the plan id.
        selectPlan.setOnItemSelectedListener(new DropdownViews.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownViews.NameValue item) {
                setFinalTransactionDetail(item.Value, item.Id);
            }
        });

    }

    /**
     * Records the chosen plan for the button check and billPayment, shows the amount and clears
     * any earlier "Please select plan" error.
     */
    private void setFinalTransactionDetail(String amount, String id) {
        amountValue.setText("Rs. " + amount);

        requestPlanId = id;
        requestAmount = amount;

        selectPlan.clearError();

        amountLabel.setVisibility(View.VISIBLE);
        amountValue.setVisibility(View.VISIBLE);

        setCashBackVisibility();

    }

    /**
     * Shows the cashback as a percentage of the chosen amount, or hides it when no rate is known
     * or a value will not parse.
     */
    private void setCashBackVisibility()
    {
        // rewardPoint stays null when the operator was not found or the product list failed to load
        if(rewardPoint == null || rewardPoint.isEmpty())
            cashBackLayout.setVisibility(View.GONE);
        else
        {
            try {
                // Strips the percent sign before parsing; with rewardPoint "2%" and requestAmount
                // "1000" the value is 2 * 1000 / 100 = 20.0, shown as "Rs.20.0".
                Float points= Float.parseFloat(rewardPoint.replace("%",""));
                Float amount=Float.parseFloat(requestAmount);
                Float val= (points*amount)/100;
                cashBackLayout.setVisibility(View.VISIBLE);
                cashBack.setText("Rs."+val.toString());
            }
            catch (Exception ex)
            {
                // A rate or amount that is not a number leaves no cashback to show.
                cashBackLayout.setVisibility(View.GONE);
                ex.getStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent);

        progressBar = findViewById(R.id.intent_progressbar);
        detailLayout = findViewById(R.id.details_layout_intent);
        recyclerView = findViewById(R.id.intent_recycler);
        button = findViewById(R.id.intent_button);
        selectPlan = findViewById(R.id.intent_plans);

        cashBackLayout=findViewById(R.id.include);
        cashBack=findViewById(R.id.cashback_indicator_value);
        amountLabel = findViewById(R.id.intent_amount_label);
        amountValue = findViewById(R.id.intent_amount_value);
        toolbar=findViewById(R.id.intent_toolbar);

        setToolBar();
        mLabels = new ArrayList<String>();
        mValues = new ArrayList<String>();
        // Stays hidden until the lookup succeeds and showDetails fills it.
        detailLayout.setVisibility(View.GONE);
        // The label and value lists must exist before this call, because showDetails appends to
        // them.
        hitAPI();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks payment until a plan has been chosen.
                if (requestAmount == null || requestAmount.isEmpty()) {
                    selectPlan.setErrorText("Please select plan");
                } else {
                    showPaymentWall();
                }

            }
        });
    }

    private void showPaymentWall() {
        // The button stays busy until PaymentWall reports completion, which keeps the payment from
        // being started twice while it runs.
        button.setBusy(true);
        new PaymentWall.Builder(IntentActivity.this)
                .setAmount(requestAmount)
                .setDescription(String.format("Pay %s for the %s ?", requestAmount, serviceName))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        billPayment();
                    }

                    @Override
                    public void onComplete() {
                        button.setBusy(false);
                    }
                });
    }

    private void setToolBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Toolbar back goes through the onBackPressed override below, so it also lands on
        // LandingActivity.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Sends the operator code, the subscriber username and the selected plan's amount and id, all
     * gathered earlier in the flow.
     */
    private void billPayment() {
        JsonObject request = new JsonObject();
        request.addProperty("operatorCode",opCode);
        request.addProperty("subscriber", requestUsername);
        request.addProperty("amount", requestAmount);
        request.addProperty("planId", requestPlanId);
        Observable<JsonObject> call = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getApplicationContext(), request);

        disposables.add(call.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getApplicationContext(), TransactionFinalActivity.class);
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                // Only code "000" counts as success; any other code goes to the final screen with
                // success false and the server's message.
                if (jsonObject.get("data").getAsJsonObject().get("code").getAsString().equals("000")) {
                    List<String> labels = new ArrayList<String>();
                    List<String> values = new ArrayList<String>();
                    String message = data.get("message").getAsString();
                    String transactionId = data.get("transactionId").getAsString();
                    labels.add("Transaction Id");
                    labels.add("Processed By");

                    values.add(transactionId);
                    // The signed-in user's mobile number is shown as the processor of the
                    // transaction.
                    values.add(UserCore.mobileNumber);

                    intent.putExtra("INTENT_MESSAGE", message);
                    intent.putExtra("INTENT_IS_SUCCESS", true);
                    intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                    intent.putExtra("INTENT_TYPE", "Internet");

                    intent.putStringArrayListExtra("detail_labels", (ArrayList<String>) labels);
                    intent.putStringArrayListExtra("detail_values", (ArrayList<String>) values);

                    bundle.putBoolean("success", true);
                    bundle.putString("type", "internet");
                    bundle.putString("INTENT_MESSAGE", jsonObject.get("data").getAsJsonObject().get("message").getAsString());
                } else {
                    bundle.putBoolean("success", false);
                    bundle.putString("INTENT_MESSAGE", jsonObject.get("data").getAsJsonObject().get("message").getAsString());
                }
                // Merges the bundle into the intent's extras; its INTENT_MESSAGE carries the same
                // text that was already put directly on the success path.
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // A failed request still leads to the final screen, marked unsuccessful and
                // carrying the error's message.
                Intent intent = new Intent(getApplicationContext(), TransactionFinalActivity.class);
                intent.putExtra("INTENT_MESSAGE", e.getMessage());
                intent.putExtra("INTENT_IS_SUCCESS", false);
                intent.putExtra("error_type", "");
                startActivity(intent);
                finish();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Disposes any pending lookups and the payment request, so their callbacks do not touch
        // this activity's views after it is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens LandingActivity and finishes this one, rather than returning to
        // whatever launched it.
        Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows the user's active digital-credit loans one at a time and lets them repay the one on
 * screen. On start it fetches credit details through Reflect.repoGet and keeps only entries whose
 * status is "active". The left and right arrows page through that list by moving counter and
 * calling sliderData. Pressing repay runs valid(), then a PaymentWall; only the wall's onSuccess
 * triggers repayData, which posts the amount and mobile and opens TransactionFinalActivity with
 * the outcome. The fragment drives its host DigitalCreditActivity's busy overlay, page number and
 * fragment swapping.
 */
package com.eltelor.prabhupay.apply_loan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PhoneInputView;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class ApplyLoanRepayFragment extends Fragment {
    public String TAG = "ApplyLoanRepayFragment";
    /**
     * Set in onCreateView by casting the host activity, so this fragment can only be hosted by
     * DigitalCreditActivity; any other host fails with a ClassCastException there.
     */
    DigitalCreditActivity parentActivity;
    EditText et_amt;
    PhoneInputView et_mob;
    TextInputLayout amtInput;
    ProgressBar progressBar;
    AnimButton repay;
    ApplyLoanHistoryAdapter adapter;
    CardView cardView;
    LinearLayout repayDetailLayout, payLayout, layout;
    TextView slideLeft;
    TextView slideRight;
    TextView status, merchantname, appAmt, appDuration,
            pDue, intDue, reqAmt;
    TextInputLayout mobInput;
    Button nodata;
    /**
     * Holds only the "active" entries from the latest GetCreditDetail response; it is cleared at
     * the start of every fetch.
     */
    List<MerchantDataHistory> merchantDataHistoryList = new ArrayList<>();
    /**
     * counter is the index of the entry sliderData shows, kept within 0..maxSize-1 by the arrow
     * handlers; maxSize is set only when a fetch returns at least one entry.
     */
    int counter = 0, maxSize;
    TextView seefullHistory;
    /**
     * Keeps the in-flight history request so a new fetch or onStop can cancel it.
     */
    Disposable historyDisposable;

    public ApplyLoanRepayFragment() {
        // Required empty public constructor
    }

    public static ApplyLoanRepayFragment newInstance() {
        return new ApplyLoanRepayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentActivity = (DigitalCreditActivity) getActivity();
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_apply_loan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardView = (CardView) view.findViewById(R.id.layoutIncluded);
        layout = (LinearLayout) view.findViewById(R.id.emptylist);
        // The empty-list button runs the parent's back handling, which leaves this page.
        nodata = (Button) view.findViewById(R.id.go_back);
        repay = (AnimButton) view.findViewById(R.id.repayButton);
        nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.onBackPressed();
            }
        });
        et_amt = (EditText) view.findViewById(R.id.et_amt);
        et_mob = (PhoneInputView) view.findViewById(R.id.et_mob);
        amtInput = (TextInputLayout) view.findViewById(R.id.amtInput);
        seefullHistory = (TextView) view.findViewById(R.id.seeFullHistory);
        amtInput.setHintTextAppearance(R.style.InputFieldLayout);
        amtInput.setErrorTextAppearance(R.style.InputFieldError);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_search);
        repayDetailLayout = (LinearLayout) view.findViewById(R.id.details_repay);
        payLayout = (LinearLayout) view.findViewById(R.id.pay_View);
        slideLeft = (TextView) view.findViewById(R.id.slideLeft);
        slideRight = (TextView) view.findViewById(R.id.slideRight);
        status = (TextView) view.findViewById(R.id.status);
        merchantname = (TextView) view.findViewById(R.id.merchant_name);
        appAmt = (TextView) view.findViewById(R.id.approved_amount);
        appDuration = (TextView) view.findViewById(R.id.approved_duration);
        pDue = (TextView) view.findViewById(R.id.principal_due);
        intDue = (TextView) view.findViewById(R.id.interest_due);
        reqAmt = (TextView) view.findViewById(R.id.amt_requested);

        // Page 2 of the parent is the history fragment.
        seefullHistory.setOnClickListener(view1 -> {
            parentActivity.swapFragment(2);
        });
        repay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // valid() sets the amount error text itself, so an invalid form does nothing more
                // here.
                if (valid()) {
                     showPaymentWall();

                }
            }
        });
        slideLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back to index 0 hides the left arrow, and the right one is shown
                // because the user just came from a later entry; if counter is already 0 the
                // arrows are only reset.
                if (counter > 0) {
                    --counter;
                    sliderData(counter);

                    if (counter > 0) {
                        //Visible the both left and right
                        slideLeft.setVisibility(View.VISIBLE);
                        slideRight.setVisibility(View.VISIBLE);

                    } else if (counter == 0) {
                        slideRight.setVisibility(View.VISIBLE);
                        // Invisible the left
                        slideLeft.setVisibility(View.INVISIBLE);

                    }
                } else {
                    slideRight.setVisibility(View.VISIBLE);
                    // Invisible the left
                    slideLeft.setVisibility(View.INVISIBLE);
                }
            }
        });

        slideRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with maxSize 3: from counter 1 a tap moves to 2, which equals maxSize -
                // 1, so the right arrow hides and the left one stays visible.
                if (counter < maxSize - 1) {
                    ++counter;
                    sliderData(counter);

                    if (counter > 0 && counter < maxSize - 1) {
                        //Visible the both left and right
                        slideLeft.setVisibility(View.VISIBLE);
                        slideRight.setVisibility(View.VISIBLE);

                    } else if (counter == (maxSize - 1)) {
                        // Invisible the right
                        slideRight.setVisibility(View.INVISIBLE);
                        slideLeft.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Invisible the right
                    slideRight.setVisibility(View.INVISIBLE);
                    slideLeft.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void showPaymentWall() {
        // Busy is set before the wall opens, and the wall's onComplete clears it; repayData sets
        // it again while the repayment request runs.
        repay.setBusy(true);
        // The wall only opens after valid() has accepted this text, so Float.parseFloat here reads
        // a number; the description shows two decimals, e.g. "25" becomes "Pay Rs. 25.00 for
        // Digital Credit Repayment".
        PaymentWall paymentWall = new PaymentWall.Builder(parentActivity)
                .setAmount(et_amt.getText().toString())
                .setDescription(String.format("Pay %s %.2f for Digital Credit Repayment",
                        "Rs.",
                        Float.parseFloat(et_amt.getText().toString())))
                .build();

        paymentWall.submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                repayData();
            }

            @Override
            public void onComplete() {
                repay.setBusy(false);
            }

        });

    }

    /**
     * Checks the phone field first and returns false without touching the amount error. The
     * trimmed amount must then parse as a float and be at least 10: "abc" shows "Invalid", "9.5"
     * fails with the amount message, and "10" passes and clears the error.
     */
    public boolean valid() {

        if (!et_mob.isValid()) {
            return false;
        }
        String amt = et_amt.getText().toString().trim();
        float value;
        try {
            value = Float.parseFloat(amt);
        } catch (NumberFormatException e) {
            amtInput.setError("Invalid");
            return false;
        }
        if (value < 10) {
            amtInput.setError("Amount must be greater than 10 ");
            return false;
        } else {
           amtInput.setError(null);
            return true;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the parent that page 3 is showing, so its back handling pops this fragment and
        // returns to page 1.
        parentActivity.ACTIVE_PAGE = 3;

    }

    /**
     * Sends the trimmed amount, the mobile number and requestFromFlag 0 as the "Repayment" call.
     * The value returned by Reflect.repoGet is cast to Observable<JsonObject> and subscribed to
     * directly.
     */
    public void repayData() {
        repay.setBusy(true);
        JsonObject data = new JsonObject();
        data.addProperty("amount", et_amt.getText().toString().trim());
        data.addProperty("mobile", et_mob.getText());
        data.addProperty("requestFromFlag", 0);
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,
                "Repayment",
                parentActivity,
                data)
        ).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject value) {
                Log.e(TAG, "onNext: " + value);
                repay.setBusy(false);
                Bundle b = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                // The response must carry a boolean "success" and a string "message"; if either
                // key is absent, the call on the null element throws here.
                boolean isSuccess = value.get("success").getAsBoolean();
                String message = value.get("message").getAsString();
                b.putBoolean("INTENT_IS_SUCCESS", isSuccess);
                // On success the result screen gets INTENT_TYPE "ApplyLoan" and the parent
                // activity finishes. On failure the result screen opens with only the flag and
                // message, and this screen stays underneath it.
                if (isSuccess) {
                    message = value.get("message").getAsString();

                    b.putString("INTENT_TYPE", "ApplyLoan");
                    b.putString("INTENT_MESSAGE", message);
                    intent.putExtras(b);
                    startActivity(intent);
                    parentActivity.finish();

                } else {
                    repay.setBusy(false);
                    b.putString("INTENT_MESSAGE", message);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                repay.setBusy(false);
                // Request errors are shown to the user in a dialog with the exception message.
                QuickUI.showDialog(parentActivity, e.getMessage());
                Log.e(TAG, "onError: " + e.toString());
            }

            @Override
            public void onComplete() {
                repay.setBusy(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart reloads the list each time the fragment comes back into view.
        getHistoryDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only an unfinished request is cancelled, and its busy state is cleared here because its
        // own callbacks will no longer run.
        if (historyDisposable != null && !historyDisposable.isDisposed()) {
            historyDisposable.dispose();
            setBusy(false);
        }
    }

    public void getHistoryDetail() {
        setBusy(true);
        // The earlier request is cancelled before the list is cleared, so its callback cannot add
        // entries to the new list.
        if (historyDisposable != null) {
            historyDisposable.dispose();
        }
        merchantDataHistoryList.clear();
        JsonObject data = new JsonObject();
        data.addProperty("transactionId", "");
        historyDisposable = ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,
                "GetCreditDetail",
                parentActivity,
                data)
        ).subscribeWith(
                new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        Log.e(TAG, "onNext: " + jsonObject);
                        // The "data" array must be present, and each element must have every key
                        // read below.
                        JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject obj = jsonArray.get(i).getAsJsonObject();
                            MerchantDataHistory d = new MerchantDataHistory();
                            d.merchantId = obj.get("merchantId").getAsString();
                            d.merchantName = obj.get("merchantName").getAsString();
                            d.requestAmount = obj.get("requestAmount").getAsString();
                            d.requestDuration = obj.get("requestDuration").getAsString();
                            d.status = obj.get("status").getAsString();
                            d.approvedAmount = obj.get("approvedAmount").getAsString();
                            d.approvedDuration = obj.get("approvedDuration").getAsString();
                            d.interestRate = obj.get("interestRate").getAsString();
                            d.interestDue = obj.get("interestDue").getAsString();
                            d.principalDue = obj.get("principalDue").getAsString();
                            d.partnerTxnId = obj.get("partnerTxnId").getAsString();
                            // The status is matched in lower case, so "Active" and "ACTIVE" are
                            // both kept while "Paid" is dropped.
                            if (d.status.toLowerCase().equals("active")) {
                                merchantDataHistoryList.add(d);
                            }
                        }
                        setBusy(false);
                        Log.e(TAG, "onNext: " + merchantDataHistoryList.size());
                        // With entries, the card shows the first one, and the right arrow appears
                        // only if there are more. With none, the card and details hide and the
                        // empty-list layout shows.
                        if (merchantDataHistoryList.size() > 0) {
                            repayDetailLayout.setVisibility(View.VISIBLE);
                            cardView.setVisibility(View.VISIBLE);
                            maxSize = merchantDataHistoryList.size();
                            layout.setVisibility(View.GONE);
                            // Keep the slider position in step with the item shown
                            counter = 0;
                            sliderData(0);

                            // A single entry needs neither arrow.
                            if (maxSize == 1) {
                                slideLeft.setVisibility(View.INVISIBLE);
                                slideRight.setVisibility(View.INVISIBLE);

                            } else {
                                slideLeft.setVisibility(View.INVISIBLE);
                                slideRight.setVisibility(View.VISIBLE);


                            }

                        } else {
                            cardView.setVisibility(View.GONE);
                            repayDetailLayout.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusy(false);
                        QuickUI.showDialog(parentActivity, e.getMessage());
                        Log.e(TAG, "onError: " + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                    }
                }
        );
    }

    /**
     * Fills the card from the entry at index, which must lie within the list. The status picks the
     * colour and whether the pay row shows: processing is yellow, active is green with the pay
     * row, rejected uses the primary colour and paid its own colour. Any other status keeps the
     * previous colour and pay-row visibility.
     */
    public void sliderData(int index) {
        MerchantDataHistory d = merchantDataHistoryList.get(index);

        status.setText(d.status);
        merchantname.setText(d.merchantName);
        appAmt.setText(d.approvedAmount);
        appDuration.setText(d.approvedDuration);
        pDue.setText(d.principalDue);
        reqAmt.setText("Rs. " + d.requestAmount + " requested");
        intDue.setText(d.interestDue);

        if (d.status.toLowerCase().equals("processing")) {
            status.setTextColor(getResources().getColor(R.color.colorYellow));
            payLayout.setVisibility(View.GONE);
        }
        if (d.status.toLowerCase().equals("active")) {
            status.setTextColor(getResources().getColor(R.color.colorGreen));
            payLayout.setVisibility(View.VISIBLE);
        }
        if (d.status.toLowerCase().equals("rejected")) {
            status.setTextColor(getResources().getColor(R.color.colorPrimary));
            payLayout.setVisibility(View.GONE);

        }
        if (d.status.toLowerCase().equals("paid")) {
            status.setTextColor(getResources().getColor(R.color.colorPaid));
            payLayout.setVisibility(View.GONE);
        }

    }

    /**
     * progressBar is null until onViewCreated runs, so calls made before then do nothing, not even
     * on the parent overlay. Clearing busy hides the overlay at once, but the bar drops 600 ms
     * later.
     */
    private void setBusy(boolean busy) {
        if (progressBar == null) {
            return;
        }
        parentActivity.setBusy(busy);
        if (busy) {
            progressBar.startAnimation(Balloon.up(parentActivity));
        } else {
            TimerUtils.setTimeout(() -> {
                progressBar.startAnimation(Balloon.down(parentActivity));
            }, 600L);
        }
    }
}

/*
 * Shows the details of a single redeem request, whose id arrives in the launching intent under
 * REDEEM_ID. onCreate binds the views and sends the detail request with the customer id. The
 * response's "data" object fills a header (title, rounded points, date, status colour) and a
 * two-column grid of label and value pairs drawn by HistoryDetailsActivity's adapter. The progress
 * helper is released on completion or error, and the observer is disposed in onDestroy.
 */
package com.eltelor.common.redeem;

import android.os.Bundle;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.RedeemRepo;
import com.eltelor.prabhupay.history.HistoryDetailsActivity;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.ProgressTrigger;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class RedeemHistoryDetailsActivity extends AppCompatActivity implements ProgressTrigger {
    /**
     * Intent extra key that callers must use to pass the redeem id.
     */
    public static final String REDEEM_ID = "id";
    private Toolbar toolBar;
    private TextView titleDetail;
    private TextView dateTimeDetail;
    private TextView statusDetail;
    private CardView statusHolder;
    private TextView amountDetail;
    private RecyclerView stackTopRecycler;
    private ProgressHelper progressHelper;
    private String _redeemId;
    /**
     * Held so that onDestroy can dispose the pending detail request.
     */
    private DisposableObserver<JsonObject> detailObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history_details);

        toolBar = findViewById(R.id.toolbar);
        getToolBarStatus();


        titleDetail = findViewById(R.id.titleDetail);
        dateTimeDetail = findViewById(R.id.dateTimeDetail);
        statusDetail = findViewById(R.id.statusText);
        amountDetail = findViewById(R.id.amountDetail);
        statusHolder = findViewById(R.id.status_holder);
        // Read before the request below, which sends it as the "id" property.
        _redeemId = getIntent().getStringExtra(REDEEM_ID);
        stackTopRecycler = findViewById(R.id.history_details_recycler_view);
        progressHelper = ProgressHelper.newInstance("TAG", this, (ProgressBar) findViewById(R.id.progress_bar));


        requestRedeemDetails(_redeemId);
    }

    private void getToolBarStatus() {
        // The toolbar must be installed first, so that getSupportActionBar returns the bar whose
        // title is set next.
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(getResources().getString(R.string.history_details));
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void requestRedeemDetails(String redeemId) {
        JsonObject object = new JsonObject();
        object.addProperty("customerId", UserCore.customerId);
        object.addProperty("id", redeemId);

        // The observer is assigned in the subscribe call itself, so onDestroy can dispose it.
        RedeemRepo.GetRedeemHistoryDetail(this, object).subscribe(detailObserver = new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull JsonObject object) {
                JsonObject data = object.getAsJsonObject("data");
                // Only the "data" object is passed on, and implementDetail reads flat fields from
                // it.
                implementDetail(data);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                setBusy("Done", false);
                // The error message is shown in a dialog, and the screen stays open.
                QuickUI.showDialog(RedeemHistoryDetailsActivity.this, e.getMessage());
            }

            @Override
            public void onComplete() {
                // The progress indicator is released when the request completes or fails.
                setBusy("Done", false);
            }
        });
    }

    private void implementDetail(JsonObject jsonObject) {
        titleDetail.setText(JsonUtils.safeString(jsonObject.get("optionUsed"), ""));
        // Requested points are rounded to a whole number and given a "pts" suffix, so "150.6"
        // shows as "151pts".
        amountDetail.setText(convertStringFloatToIntString(JsonUtils.safeString(jsonObject.get("requestedPoints"), "")) + "pts");
        dateTimeDetail.setText(JsonUtils.safeString(jsonObject.get("requestedDate"), ""));
        setStatusHolderColor(JsonUtils.safeString(jsonObject.get("currentStatus"), ""));

        ArrayList<Pair<String, String>> objects = new ArrayList<>();
        // A missing approval date shows as "---". The other text fields fall back to an empty
        // string.
        objects.add(new Pair<>("Approved Date", JsonUtils.safeString(jsonObject.get("approvedDate"), "---")));
        objects.add(new Pair<>("Current Status", JsonUtils.safeString(jsonObject.get("currentStatus"), "")));
        objects.add(new Pair<>("Requested Points", JsonUtils.safeString(jsonObject.get("requestedPoints"), "")));

        // Each point total shown is the reward points plus the top-up points, and a missing part
        // counts as "0.0".
        objects.add(new Pair<>("Previous Point", getSumTotalPoints(JsonUtils.safeString(jsonObject.get("previousRewardPoints"), "0.0"),
                JsonUtils.safeString(jsonObject.get("previousTopUpPoints"), "0.0"))));

        objects.add(new Pair<>("Remaining Point", getSumTotalPoints(JsonUtils.safeString(jsonObject.get("remainingRewardPoints"), "0.0"),
                JsonUtils.safeString(jsonObject.get("remainingTopUpPoints"), "0.0"))));

        objects.add(new Pair<>("Remarks", JsonUtils.safeString(jsonObject.get("remarks"), "")));

        stackToTop(objects);
    }

    private String getSumTotalPoints(String value1, String value2) {
        // Both values are parsed as floats and their sum is printed in float form, so "100" and
        // "50.5" give "150.5", and "100" and "50" give "150.0".
        float val1 = Float.parseFloat(value1);
        float val2 = Float.parseFloat(value2);
        return String.valueOf(val1 + val2);
    }

    private void stackToTop(ArrayList<Pair<String, String>> data) {
        HistoryDetailsActivity.HistoryDetailsRecyclerAdapter adapter = new HistoryDetailsActivity.HistoryDetailsRecyclerAdapter(data);
        stackTopRecycler.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the last item spans both columns. With the six pairs built above, positions
                // 0 to 3 fill two rows, "Remaining Point" at position 4 sits alone because the
                // full-width "Remarks" at position 5 cannot fit beside it, and "Remarks" takes the
                // last row.
                return position >= data.size() - 1 ? 2 : 1;
            }
        });
        stackTopRecycler.setLayoutManager(manager);
    }


    @Override
    protected void onDestroy() {
        // Disposing stops a late response from updating views after the activity is destroyed.
        if (detailObserver != null) detailObserver.dispose();
        super.onDestroy();
    }

    @Override
    public void setBusy(String reason, boolean b) {
        // true marks the helper busy and false frees it, with reason passed through in both cases.
        if (b) progressHelper.busy(reason);
        else progressHelper.free(reason);
    }

    private void setStatusHolderColor(String originalStatusValue) {
        String currentStatus = getLowerCaseString(originalStatusValue);

        // Matching is done on the lower-cased value, so "APPROVED" and "Approved" both pick the
        // green case, and the label shown is the fixed one, not the server text.
        switch (currentStatus) {
            case "approved":
                statusDetail.setText("Approved");
                statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_success_text_color));
                amountDetail.setTextColor(getResources().getColor(R.color.txn_success_text_color));
                break;
            case "pending":
                statusDetail.setText("Pending");
                statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_pending_text_color));
                amountDetail.setTextColor(getResources().getColor(R.color.txn_pending_text_color));
                break;
            case "disapproved":
                statusDetail.setText("Disapproved");
                statusHolder.setCardBackgroundColor(getResources().getColor(R.color.txn_failed_text_color));
                amountDetail.setTextColor(getResources().getColor(R.color.txn_failed_text_color));
                break;
            default:
                // An unknown or empty status is shown as received, in yellow.
                statusDetail.setText(originalStatusValue);
                statusHolder.setCardBackgroundColor(getResources().getColor(R.color.colorYellow));
                amountDetail.setTextColor(getResources().getColor(R.color.colorYellow));
                break;

        }

    }

    private String convertStringFloatToIntString(String stringFloatValue) {
        // Math.round on a float rounds half up to an int, so "12.5" gives "13" and "12.4" gives
        // "12".
        return String.valueOf((Math.round(Float.parseFloat(stringFloatValue))));
    }

    private String getLowerCaseString(String rawString) {
        return rawString.toLowerCase();
    }
}

/*
 * Shows the review page of the cable-car flow and submits the purchase. onCreateView fills the
 * contact details, total and terms from CableCarActivity's static finalReq and passenger arrays,
 * and the adapter lists one row per passenger entry grouped under trip-type headings. Confirm
 * opens a PaymentWall, and on its success the operator code picks the Manakamana request ("72") or
 * the Annapurna endpoint ("183"). While a request runs, the button and back navigation stay
 * locked. Success opens TransactionFinalActivity and finishes the host, while failure goes to
 * ExceptionHandler and setFree unlocks the page after half a second.
 */
package com.eltelor.prabhupay.cablecar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;

import io.reactivex.observers.DisposableObserver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FragmentCableCarDetail extends Fragment {
    RecyclerView recyclerView;
    TextView email, mobile, name;
    CardView detailsTermsCardView;
    TextView totalAmount, termsTextView;
    Toolbar toolbar;
    Button btnConfirm;
    ProgressBar progressBar;
    /**
     * Set true when a request starts and false in setFree; onStart reapplies it, so coming back to
     * the fragment mid-request keeps Confirm disabled.
     */
    boolean ticketPending;
    /**
     * passengerArray and displayPassengerArray alias the activity's static arrays, and index i of
     * each describes the same row. displayPassengerArray must be at least as long as
     * passengerArray, since the row count comes from passengerArray.
     */
    JsonArray passengerArray, array, displayPassengerArray;
    JsonObject finalRequest;
    CableCarActivity parentActivity;
    CableCarDetailAdapter adapter;

    /**
     * Raw amount string from finalReq, passed unchanged to the PaymentWall and parsed only for the
     * displayed total.
     */
    String amt = "";

    /**
     * Assigned only by showTimer; stopTimer checks for null, so the request callbacks can call it
     * even if no timer was started.
     */
    CountDownTimer timer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View detailView = inflater.inflate(R.layout.fragment_cable_car_details, null);
        initView(detailView);
        setUpToolbar();
        // Terms come from the form fragment's static field, and an empty string hides the whole
        // terms card.
        if (FragmentCableCarForm.terms.length() == 0) {
            detailsTermsCardView.setVisibility(View.GONE);
        } else {

            termsTextView.setText(FragmentCableCarForm.terms);
            detailsTermsCardView.setVisibility(View.VISIBLE);
        }


        // Each fresh array is replaced at once, so the fragment reads the very arrays the form
        // filled on CableCarActivity.
        passengerArray = new JsonArray();
        passengerArray = CableCarActivity.passengerArray;

        displayPassengerArray = new JsonArray();
        displayPassengerArray = CableCarActivity.displayPassengerArray;
        // Gson's get returns null for a missing key, so each of these four keys must be present in
        // finalReq or getAsString throws here.
        name.setText(CableCarActivity.finalReq.get("contactPerson").getAsString());
        email.setText(CableCarActivity.finalReq.get("email").getAsString());
        mobile.setText(CableCarActivity.finalReq.get("mobile").getAsString());
        amt = CableCarActivity.finalReq.get("amount").getAsString();
        DecimalFormat decim = new DecimalFormat("#####.##");
        Float amount = Float.parseFloat(amt);
        decim.format(amount);
        // String.format uses the device default locale, so the separator may differ from the
        // adapter's US-symbol output; for example "1500" becomes "NPR 1500.00".
        String formattedTotal = String.format("%.2f", amount);
        totalAmount.setText("NPR " + formattedTotal);

        adapter = new CableCarDetailAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Confirm only opens the payment sheet, and the purchase itself starts from the sheet's
        // success callback.
        ButtonUtils.clickListener(btnConfirm, view -> {
            showBottomSheet();
        });


        return detailView;
    }

    private void showBottomSheet() {

        // The amount goes in as the raw string; for amt "1500" the description reads "Pay Rs. 1500
        // to issue the ticket ?".
        new PaymentWall.Builder(getContext()).setAmount(amt).setDescription(String.format("Pay Rs. %s to issue the ticket ?", amt)).build().submit(new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                // Any operator code other than "72" or "183" sends no request after payment
                // succeeds.
                if (CableCarActivity.op_code.equals("72"))
                    issueTicket();
                else {
                    if (CableCarActivity.op_code.equals("183")) {
                        issueTicketAnnapurna();
                    }
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Counts down 10 seconds in 1-second ticks, disabling Confirm on each tick and ignoring any
     * exception from the button. onFinish does nothing, so the button stays disabled until setFree
     * or onStart enables it.
     */
    public void showTimer() {
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

                try {
                    if (btnConfirm.isEnabled()) {

                        btnConfirm.setEnabled(false);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        btnConfirm.setEnabled(!ticketPending);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();

        }
    }

    /**
     * Locks the page before the network call: it drops the toolbar back listener, clears the
     * activity's back flag and marks the request pending so Confirm cannot submit twice. setFree
     * undoes each of these steps.
     */
    private void issueTicket() {
        toolbar.setNavigationOnClickListener(null);
        CableCarActivity.isBackPressed = false;
        ticketPending = true;
        btnConfirm.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        btnConfirm.setText("");
        // Sends finalReq exactly as the form built it.
        MiscRepo.BuyManakamanaCableCarTicket(getContext(), CableCarActivity.finalReq).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {

                stopTimer();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                Bundle bundle = new Bundle();
                // The response must carry data.message and data.transactionId, and both are
                // forwarded to the result screen.
                String message = jsonObject.get("data").getAsJsonObject().get("message").getAsString();
                String transactionId = jsonObject.get("data").getAsJsonObject().get("transactionId").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", true);
                bundle.putString("INTENT_TYPE", "cablecar");
                bundle.putString("INTENT_TRANSACTION_ID", transactionId);
                bundle.putString("INTENT_MESSAGE", message);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing the host means back from the result screen does not return to this
                // paid form.
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                stopTimer();
                // A failure screen with the exception message opens only when ExceptionHandler
                // reports NOT_HANDLED; the host stays open in either case, so the user can retry.
                ExceptionHandler.handleException(getActivity(), e, option -> {
                    if (option == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
                // Runs whatever option the handler returned, so the page is always unlocked after
                // an error.
                setFree();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void issueTicketAnnapurna() {
        toolbar.setNavigationOnClickListener(null);
        CableCarActivity.isBackPressed = false;
        ticketPending = true;
        btnConfirm.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        btnConfirm.setText("");

        // Posts the same finalReq to the Annapurna purchase path and handles the reply exactly as
        // the Manakamana branch does.
        CallRepo.sendPost(requireContext(), "BillPayment/BuyAnnapurnaCableCarTicket", CableCarActivity.finalReq, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject success) {
                stopTimer();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                Bundle bundle = new Bundle();
                // Reads the same data.message and data.transactionId fields as the Manakamana
                // success path.
                String message = success.get("data").getAsJsonObject().get("message").getAsString();
                String transactionId = success.get("data").getAsJsonObject().get("transactionId").getAsString();
                bundle.putBoolean("INTENT_IS_SUCCESS", true);
                bundle.putString("INTENT_TYPE", "cablecar");
                bundle.putString("INTENT_TRANSACTION_ID", transactionId);
                bundle.putString("INTENT_MESSAGE", message);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(Throwable throwable) {


                ExceptionHandler.handleException(getActivity(), throwable, option -> {

                    if (option == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", throwable.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }

                });
                // Unlocks the page after the failure is handled, as in the Manakamana branch.
                setFree();
            }
        });

    }

    /**
     * Waits 500 ms on the calling thread's looper, then restores everything the issue methods
     * locked: the pending flag, the button and its "Confirm" text, the toolbar back listener and
     * the activity's back flag.
     */
    private void setFree() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ticketPending = false;
                btnConfirm.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                toolbar.setNavigationOnClickListener($ -> {
                    getActivity().onBackPressed();
                });
                CableCarActivity.isBackPressed = true;
                btnConfirm.setText("Confirm");
            }
        }, 500);
    }

    /**
     * Assumes the fragment's context is an AppCompatActivity; the title becomes, for example,
     * "Manakamana Darshan Details".
     */
    private void setUpToolbar() {
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener($ -> {
            getActivity().onBackPressed();
        });
        ((AppCompatActivity) getContext()).getSupportActionBar().setTitle(CableCarActivity.title+ " Details");
    }

    private void initView(View rootview) {
        name = rootview.findViewById(R.id.name_et);
        email = rootview.findViewById(R.id.email_et);
        mobile = rootview.findViewById(R.id.mobile_et);
        recyclerView = rootview.findViewById(R.id.cable_car_detail_recycler_view);
        toolbar = rootview.findViewById(R.id.cable_car_detail_toolbar);
        btnConfirm = rootview.findViewById(R.id.confirm_cable_car);
        progressBar = rootview.findViewById(R.id.progress_bar);
        parentActivity = (CableCarActivity) getActivity();
        totalAmount = rootview.findViewById(R.id.total_amount_cc);

        detailsTermsCardView = rootview.findViewById(R.id.details_terms_card_view);

        termsTextView = rootview.findViewById(R.id.details_terms_condition_textview);
    }

    /**
     * Binds one row per passengerArray entry and draws a trip-type heading wherever the trip type
     * changes.
     */
    public class CableCarDetailAdapter extends RecyclerView.Adapter<CableCarDetailAdapter.ViewHolder> {
        @NonNull
        @Override
        public CableCarDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View cableCarDetailItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.cable_car_passenger_item_layout, parent, false);
            return new ViewHolder(cableCarDetailItem);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull CableCarDetailAdapter.ViewHolder holder, int position) {
            // tripType, passengerNo and price come from passengerArray, while the label typeDesc
            // comes from displayPassengerArray at the same index.
            String way = passengerArray.get(position).getAsJsonObject().get("tripType").getAsString();
            String passengerNo = passengerArray.get(position).getAsJsonObject().get("passengerNo").getAsString();
            holder.type.setText(displayPassengerArray.get(position).getAsJsonObject().get("typeDesc").getAsString());
            // US symbols keep a dot separator so Double.parseDouble can read the result. For
            // example, a price of "750.456" formats to "750.46" and "750" stays "750".
            DecimalFormat decim = new DecimalFormat("#####.##", DecimalFormatSymbols.getInstance(Locale.US));
            String unitPrice = decim.format(Float.parseFloat(passengerArray.get(position).getAsJsonObject().get("price").getAsString()));
            // The row total is unit price times passenger count, so "750" with "3" gives 2250.0,
            // which shows as "NPR 2250.00" with " (3 * 750 )".
            Float total = Float.parseFloat(String.valueOf(Double.parseDouble(unitPrice) * Double.parseDouble(passengerNo)));
            decim.format(total);
            String formattedTotal = String.format("%.2f", total);
            holder.price.setText("NPR " + formattedTotal);
            holder.count.setText(" (" + passengerNo + " * " + unitPrice + " )");
            // A "Total Amount" entry is drawn as a summary row showing only "Rs. " plus its price;
            // passengerNo is still parsed above, so it must be numeric here too.
            if (way.equals("Total Amount")) {
                holder.count.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
                holder.totalAmount.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.GONE);
                holder.totalAmount.setText("Rs. " + unitPrice);
            } else {
                holder.count.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.VISIBLE);
                holder.totalAmount.setVisibility(View.GONE);

            }
            // Holders are recycled and the same-trip branch below changes the top padding, so each
            // bind first restores the padding captured at creation.
            holder.relativeLayout.setPadding(holder.defaultPadding[0], holder.defaultPadding[1], holder.defaultPadding[2], holder.defaultPadding[3]);
            // The first row always shows its heading without a divider. Later rows show heading
            // and divider only when the trip type differs from the previous row, so trip types
            // [One Way, One Way, Two Way] give headings on rows 0 and 2 and a divider only above
            // row 2.
            if (position == 0) {
                holder.way.setVisibility(View.VISIBLE);
                holder.way.setText(way);
                holder.lineView.setVisibility(View.GONE);
            } else {

                if (way.equals(passengerArray.get(position - 1).getAsJsonObject().get("tripType").getAsString())) {
                    holder.way.setVisibility(View.GONE);
                    holder.lineView.setVisibility(View.GONE);
                    // Continuation rows under the same heading get a fixed 8-pixel top padding in
                    // place of the layout default.
                    holder.relativeLayout.setPadding(0, 8, 0, 0);
                } else {
                    holder.way.setVisibility(View.VISIBLE);
                    holder.way.setText(way);
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public int getItemCount() {
            return passengerArray.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView way, type, count, price, totalAmount;
            View lineView;
            LinearLayout layout;
            RelativeLayout relativeLayout;
            int[] defaultPadding;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                way = itemView.findViewById(R.id.detail_way);
                type = itemView.findViewById(R.id.detail_type);
                count = itemView.findViewById(R.id.detail_count);
                price = itemView.findViewById(R.id.detail_price);
                lineView = itemView.findViewById(R.id.line_view);
                totalAmount = itemView.findViewById(R.id.total_amount_et);
                layout = itemView.findViewById(R.id.linear_layout);
                relativeLayout = itemView.findViewById(R.id.relative_layout);
                // Captured once from the inflated layout so every bind can reset the padding to
                // the layout's own values.
                defaultPadding = new int[]{relativeLayout.getPaddingLeft(), relativeLayout.getPaddingTop(), relativeLayout.getPaddingRight(), relativeLayout.getPaddingBottom()};
            }
        }
    }
}

/*
 * Shows a Sunfarmer bill lookup result as two lists of label and value rows, and pays the bill
 * after a confirmation prompt. The bill JSON and operator code given to newInstance are kept in
 * static fields. onCreateView reads them to fill the rows, and handlePayment reads them to build
 * the request. A pay tap with a non-empty amount opens the prompt, and its success callback marks
 * the screen busy and sends the payment. The result, whether success or error, opens
 * TransactionFinalActivity and finishes the host activity, and the pending subscription is
 * disposed when the view is destroyed.
 */
package com.eltelor.products.fragments.Sunfarmer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.biometric.BiometricCallback;
import com.eltelor.utils.biometric.BiometricManager;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FragmentDetailSunfarmer extends Fragment {
    /**
     * These are static, so every instance shares them: each newInstance call replaces the bill and
     * operator code that all instances read.
     */
    static JsonObject res;
    static String op_code;
    RecyclerView detail_recycler, amount_recycler;
    TextInputLayout amountLayout;
    TextInputEditText amount;
    AnimButton pay;
    DetailActivity parentActivity;
    /**
     * These are the row sources for the two inner adapters, which read the lists directly each
     * time they bind or count rows.
     */
    ArrayList<SunfarmerDetails> details = new ArrayList<>();
    ArrayList<SunfarmerDetails> amountDetails = new ArrayList<>();
    /**
     * Kept so onDestroyView can dispose the payment request; it stays null until a payment starts.
     */
    DisposableObserver<JsonObject> paymentObserver;

    public FragmentDetailSunfarmer() {

    }

    /**
     * This must run before the fragment's view is created, because onCreateView reads res with no
     * null check.
     */
    public static FragmentDetailSunfarmer newInstance(JsonObject responseObject, String operator_code) {
        res = responseObject;
        op_code = operator_code;
        return new FragmentDetailSunfarmer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sunfarmer_details, null);
        detail_recycler = view.findViewById(R.id.sunfarmer_recycler);
        amount_recycler = view.findViewById(R.id.sunfarmer_amount_recycler);
        amountLayout = view.findViewById(R.id.amount_sunfarmer_layout);
        amount = view.findViewById(R.id.sunfarmer_amount);
        pay = view.findViewById(R.id.sunfarmer_button);
        parentActivity = (DetailActivity) getActivity();
        // The adapters are attached before the lists are filled. The rows added below still
        // appear, because item counts and binding read the lists when the RecyclerView lays out.
        SunfarmerDetailRecycler recycler = new SunfarmerDetailRecycler();
        SunfarmerAmountRecycler amountRecycler = new SunfarmerAmountRecycler();
        detail_recycler.setAdapter(recycler);
        amount_recycler.setAdapter(amountRecycler);
        detail_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        amount_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every key read here must be present in the bill JSON. Gson returns null for a missing
        // member, so getAsString would throw and the view would not be created.
        details.add(new SunfarmerDetails("Customer Name", res.get("customerName").getAsString()));
        details.add(new SunfarmerDetails("Contact Number", res.get("customerPhone").getAsString()));
        details.add(new SunfarmerDetails("Quick Book Code", res.get("quickbooksCode").getAsString()));
        details.add(new SunfarmerDetails("Customer Address", res.get("customerName").getAsString()));
        amountDetails.add(new SunfarmerDetails("Monthly Amount", res.get("monthlyAmount").getAsString()));
        amountDetails.add(new SunfarmerDetails("Quarterly Amount", res.get("quarterlyAmount").getAsString()));
        amountDetails.add(new SunfarmerDetails("Payment Due Date", res.get("paymentDueDate").getAsString()));
        checkKeyListener();
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty amount only shows the error. Any non-empty text goes on to the prompt,
                // and that raw text is later sent as the amount.
                if (amount.getText().toString().isEmpty())
                    amountLayout.setError(getResources().getString(R.string.enter_amount));
                else showBiometricPrompt();

            }
        });
        return view;
    }

    private void checkKeyListener() {
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged runs before afterTextChanged, so every edit clears the error, and
                // the check below puts it back when the field has just been emptied.
                amountLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty())
                    amountLayout.setError(getResources().getString(R.string.enter_amount));
            }
        });
    }

    private void showBiometricPrompt() {
        final BiometricManager biometricManager = new BiometricManager.BiometricBuilder(parentActivity)
                .setFingerprintEnabled(false)
                .setPinEnabled(false)
                .setDialogEnabled(true)
                .setDescription(String.format("Pay for Sunfarmer?"))
                .build();

        //start authentication
        biometricManager.authenticate(new BiometricCallback() {
            @Override
            public void onSuccess(String message) {
                // The host activity and the button both go busy before the request starts. Only
                // the error path resets them, because success finishes the activity.
                setBusy(true);
                pay.setBusy(true);
                biometricManager.dismiss();
                handlePayment();
            }

            @Override
            public void onFailure(String message) {
                // A failed prompt only shows its message and closes; no payment is sent.
                QuickUI.showToast(parentActivity, message);
                biometricManager.dismiss();
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSubmitMpin(String mpin) {

            }
        });
    }

    private void handlePayment() {

        // The request body holds the operator code from newInstance, the amount text exactly as
        // typed, and the customer phone from the bill as the subscriber.
        JsonObject data = new JsonObject();
        data.addProperty("operatorCode", op_code);
        data.addProperty("amount", amount.getText().toString());
        data.addProperty("subscriber", res.get("customerPhone").getAsString());

        // The result is cast to Observable, so the repository call must return one; any other type
        // throws ClassCastException here, before anything is subscribed.
        Observable<JsonObject> ob = (Observable<JsonObject>) (Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BillPayment", getContext(), data));
        paymentObserver = ob.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                // Success ends the flow: the final screen opens with the success flag, and the
                // host activity is finished, so the busy state is left as it is.
                Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                i.putExtra("INTENT_IS_SUCCESS", true);
                startActivity(i);
                getActivity().finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // The error path resets busy, passes the throwable's message to the final screen
                // with an empty error_type, and also finishes the host activity.
                setBusy(false);
                pay.setBusy(false);
                Intent i = new Intent(getContext(), TransactionFinalActivity.class);
                i.putExtra("INTENT_MESSAGE", e.getMessage());
                i.putExtra("INTENT_IS_SUCCESS", false);
                i.putExtra("error_type", "");
                startActivity(i);
                getActivity().finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing stops callbacks that would call startActivity and getActivity() after the view
        // is gone. The null check covers screens where no payment was started.
        if (paymentObserver != null) {
            paymentObserver.dispose();
        }
        super.onDestroyView();
    }

    private void setBusy(boolean busy) {
        // Busy state lives on the host DetailActivity. parentActivity is only set in onCreateView,
        // so this must not run before that.
        parentActivity.setBusy(busy);
    }

    /**
     * A non-static inner adapter bound to details. It reads the outer list on every bind and
     * count, so it holds no data of its own.
     */
    public class SunfarmerDetailRecycler extends RecyclerView.Adapter<SunfarmerDetailRecycler.ViewHolder> {

        public SunfarmerDetailRecycler() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_recycler_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.textLabel.setText(details.get(position).Label);
            holder.textValue.setText(details.get(position).Value);
        }

        @Override
        public int getItemCount() {
            return details.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textLabel;
            TextView textValue;

            public ViewHolder(View itemView) {
                super(itemView);
                textLabel = itemView.findViewById(R.id.detail_label);
                textValue = itemView.findViewById(R.id.detail_value);
            }
        }
    }

    /**
     * Uses the same row layout and binding as SunfarmerDetailRecycler, but reads amountDetails.
     */
    public class SunfarmerAmountRecycler extends RecyclerView.Adapter<SunfarmerAmountRecycler.ViewHolder> {

        public SunfarmerAmountRecycler() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_recycler_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.textLabel.setText(amountDetails.get(position).Label);
            holder.textValue.setText(amountDetails.get(position).Value);
        }

        @Override
        public int getItemCount() {
            return amountDetails.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textLabel;
            TextView textValue;

            public ViewHolder(View itemView) {
                super(itemView);
                textLabel = itemView.findViewById(R.id.detail_label);
                textValue = itemView.findViewById(R.id.detail_value);
            }
        }
    }


    /**
     * A plain label and value pair for one row in either list.
     */
    public class SunfarmerDetails {
        public String Label;
        public String Value;

        public SunfarmerDetails(String label, String value) {
            Label = label;
            Value = value;
        }
    }

}

/*
 * Shows the saved deposit details for confirmation, asks for payment authorisation through
 * PaymentWall, then posts the transfer with MiscRepo.SendNchlIpsTransaction. The request model
 * comes from the parent BankDepositActivity, which also owns the progress overlay toggled through
 * setBusy. A successful response opens TransactionFinalActivity with the transaction id and
 * finishes the activity; a failed response shows its message inline; an error goes to
 * ExceptionHandler, which may retry the post or open the final screen as a failure. The observer
 * is kept so onDestroyView can dispose of it.
 */
package com.eltelor.prabhupay.bankdeposit;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.BankDeposit;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;

import io.reactivex.observers.DisposableObserver;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BankDepositDetailFragment extends Fragment {
    private TextView bankName;
    private TextView accountNumber;
    private TextView accountHolder;
    private TextView serviceCharge;
    private TextView amount;
    private TextView totalAmount;
    private TextView remarks;
    private TextView responseMessage;
    BankDepositActivity parentActivity;
    CountDownTimer timer;
    DisposableObserver<JsonObject> transferObserver;

    Button bankTransferCancel;
    AnimButton bankTransferConfirm;
    /**
     * This default is replaced in onCreateView by the host activity's model.
     */
    private BankDeposit.InitiateTransactionRequest depositModel=new BankDeposit.InitiateTransactionRequest();

    public static BankDepositDetailFragment newInstance() {
        return new BankDepositDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_bankdeposit_detail,null);
        // The cast means only BankDepositActivity can host this fragment; any other host throws
        // ClassCastException.
        parentActivity = (BankDepositActivity)getActivity();
        // Must run before setValuesFromModel, which reads every displayed field from this model.
        depositModel=parentActivity.getDepositModel();
        initViewComponents(view);
        setValuesFromModel();
        bankTransferConfirm.setOnClickListener(handleBankTransferConfirm);
        bankTransferCancel.setOnClickListener(handleBankTransferCancel);
        return view;
    }

    private void setValuesFromModel() {
        bankName.setText(depositModel.bankName);
        accountNumber.setText(depositModel.accountNumber);
        accountHolder.setText(depositModel.accountName);
        amount.setText(depositModel.amount);
        remarks.setText(depositModel.remarks);
        serviceCharge.setText(depositModel.serviceCharge);
        // amount and serviceCharge must be non-null numeric strings, or trim or the BigDecimal
        // constructor throws. Example: "100" plus " 5.50" gives 105.50.
        BigDecimal totalTransactionAmount=new BigDecimal(depositModel.amount.trim()).add(new BigDecimal(depositModel.serviceCharge.trim()));
        // Whole-number sums get one decimal place for display: "100" plus "5" gives 105 with scale
        // 0, shown as 105.0; sums with decimals keep their scale.
        if(totalTransactionAmount.scale()<1) totalTransactionAmount=totalTransactionAmount.setScale(1);
        totalAmount.setText(totalTransactionAmount.toPlainString());
        // message must be non-null; any value other than exactly "success" is shown in the message
        // view.
        if(depositModel.message.equals("success"))
        {
            responseMessage.setVisibility(View.GONE);
        }
        else {
            responseMessage.setText(depositModel.message);
            responseMessage.setVisibility(View.VISIBLE);
        }

    }

    private void initViewComponents(View view) {
        bankTransferConfirm = view.findViewById(R.id.sendBankTransfer);
        bankTransferCancel = view.findViewById(R.id.cancelBankTransfer);
        accountNumber = view.findViewById(R.id.accountNoDetail);
        accountHolder = view.findViewById(R.id.accountHolderDetail);
        serviceCharge = view.findViewById(R.id.serviceChargeDetail);
        amount = view.findViewById(R.id.amountDetail);
        totalAmount = view.findViewById(R.id.totalAmountDetail);
        remarks = view.findViewById(R.id.remarksDetail);
        responseMessage = view.findViewById(R.id.message_view);
        bankName = view.findViewById(R.id.bankNameDetail);
    }

    private View.OnClickListener handleBankTransferConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MiscUtils.hideKeyboard(getActivity());
            showBiometricPrompt();
        }
    };

    private View.OnClickListener handleBankTransferCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BankDepositActivity parentActivity = (BankDepositActivity)getActivity();
            parentActivity.onBackPressed();
        }
    };

    private void showBiometricPrompt(){
        setBusy(true);
        // The overlay and the confirm button stay busy until PaymentWall calls onComplete; the
        // transfer itself is only sent from onSuccess.
        bankTransferConfirm.setBusy(true);
        new PaymentWall.Builder(getContext())
                .setAmount(totalAmount.getText().toString())
                .setDescription(String.format("Pay %s for the Bank Transfer?", totalAmount.getText().toString()))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        handlePayment();
                    }

                    @Override
                    public void onComplete() {
                        setBusy(false);
                        bankTransferConfirm.setBusy(false);
                    }
                });
    }

    public void showTimer(){
        // For up to 10 seconds, checked every second, the confirm button is put back into the busy
        // state if something has cleared it; stopTimer ends this when the request finishes.
        // Exceptions from the button are swallowed.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if(!bankTransferConfirm.isBusy())
                        bankTransferConfirm.setBusy(true);
                } catch (Exception ignored) {}
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the confirm button is reset, so a busy state left over
        // while stopped doesn't block the user.
        bankTransferConfirm.setBusy(false);
    }

    public void stopTimer(){
        // Does nothing when showTimer has never run.
        if(timer != null) timer.cancel();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the callbacks below from touching views or the activity after the view
        // is gone.
        if(transferObserver != null) transferObserver.dispose();
        super.onDestroyView();
    }

    private void handlePayment(){
        showTimer();
        // remarks is sent under "extraInformation", and requestFromFlag is always 0 from this
        // screen.
        JsonObject requestPostDetails = new JsonObject();
        requestPostDetails.addProperty("accountName",depositModel.accountName);
        requestPostDetails.addProperty("accountNumber", depositModel.accountNumber);
        requestPostDetails.addProperty("amount", depositModel.amount);
        requestPostDetails.addProperty("bankCode", depositModel.bankCode);
        requestPostDetails.addProperty("extraInformation", depositModel.remarks);
        requestPostDetails.addProperty("serviceCharge", depositModel.serviceCharge);
        requestPostDetails.addProperty("requestFromFlag",0);
        MiscRepo.SendNchlIpsTransaction(getActivity(),requestPostDetails)
                .subscribe(transferObserver = new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        // Busy state and timer are cleared before branching, so both the success
                        // and failure paths leave the screen idle.
                        setBusy(false);
                        stopTimer(); bankTransferConfirm.setBusy(false);
                        // The response must contain "success". When it is false, the message is shown
                        // and the user stays here with the buttons re-enabled.
                        if(res.get("success").getAsBoolean()) {
                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<String> values = new ArrayList<>();
                            // The success branch requires "data.transactionId" and "message" in
                            // the response; a missing field throws here.
                            JsonObject resData = res.get("data").getAsJsonObject();
                            String message = res.get("message").getAsString();
                            String transactionId = resData.get("transactionId").getAsString();
                            // labels and values are parallel lists: each label pairs with the
                            // value at the same index on the final screen.
                            labels.add("Transaction Id");
                            labels.add("Processed By");
                            values.add(transactionId);
                            values.add(UserCore.mobileNumber);

                            Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
                            intent.putExtra("INTENT_MESSAGE", message);
                            intent.putExtra("INTENT_IS_SUCCESS", true);
                            intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                            intent.putExtra("INTENT_TYPE", "NCHL");
                            intent.putStringArrayListExtra("detail_labels", labels);
                            intent.putStringArrayListExtra("detail_values", values);
                            startActivity(intent);
                            // Finishing the host means back from the final screen doesn't return
                            // to this already-sent transfer.
                            getActivity().finish();
                        } else {
                            responseMessage.setText(res.has("message") && !res.get("message").isJsonNull()
                                    ? res.get("message").getAsString() : "Transaction failed.");
                            responseMessage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopTimer(); setBusy(false);
                        bankTransferConfirm.setBusy(false);
                        ExceptionHandler.handleException(getActivity(),e, errType -> {
                            // RETRY repeats the whole post, starting a new timer and replacing
                            // transferObserver; NOT_HANDLED opens the final screen as a failure
                            // with the exception message; any other outcome leaves the user here.
                            if(errType == ExceptionHandler.RETRY){
                                BankDepositDetailFragment.this.handlePayment();
                            }else if(errType == ExceptionHandler.NOT_HANDLED){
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
                        // Only the timer is stopped here; the busy flags were already cleared in
                        // onNext.
                        stopTimer();
                    }
                });
    }

    private void setBusy(boolean busy){
        // Delegates to the host's overlay, so it needs parentActivity set in onCreateView first.
        parentActivity.setBusy(busy);
    }
}

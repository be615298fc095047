/*
 * Shows a bottom sheet where the user enters a PIN to confirm a fund load from a linked account.
 * Submit checks the PIN through CheckMPINNumber, and a true success flag leads to
 * submitLoadFundRequest, which sends remarks, amount and token from the LinkedBanks object to the
 * NPSFundLoad repo method, found by reflection, then opens TransactionFinalActivity with the
 * server message. One ProgressDialog is shown before the check and dismissed by the error and
 * fund-load callbacks. A failed check shows the server text in an alert, and the code 97 logs the
 * user out. The keyboard is requested when the sheet opens and hidden on stop and destroy.
 */
package com.eltelor.utils.biometric;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.LinkedBanks;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.UserAPI;
import com.eltelor.prabhupay.core.prefs.UserPref;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.prabhupay.kyc.KycPref;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.PinInputVTwo;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class LinkAccountPinDialog extends BottomSheetDialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {
    private PinInputVTwo pinInput;
    /**
     * Static, so it refers to the button of the most recently created sheet while that sheet's
     * view exists.
     */
    public static ImageButton viewPin;
    /**
     * Whether the PIN digits are shown in clear; flipped by each viewPin tap and passed to
     * pinInput.viewPIN.
     */
    boolean pinVisible = false;
    /**
     * Set in onCreateView before the null-gateway check, so onStop and onDestroy can still hide
     * the keyboard when the sheet closes itself at once.
     */
    private InputMethodManager imm;

    /**
     * Supplies remarks, amount and token for the fund-load body; when it is null, onCreateView
     * closes the sheet before any request can be sent.
     */
    private LinkedBanks gateway;
    /**
     * Set only by the two-argument constructor; logoutUser and the fund-load error dialog rely on
     * it.
     */
    Context context;

    /**
     * Needed when the framework recreates the fragment. An instance built this way has no gateway
     * or context, so it closes itself, and the user opens it again from the account.
     */
    public LinkAccountPinDialog() { }

    public LinkAccountPinDialog(LinkedBanks linkedBanks, Context context){
        this.gateway = linkedBanks;
        this.context = context;
    }

    /**
     * Created in onCreateView and shared by checkApis, its error handler and the fund-load
     * callbacks.
     */
    private ProgressDialog dialogS;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.link_account_mpin_bottomsheet, container, false);
        new KeyboardUtils(requireActivity(), root);
        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (gateway == null) {
            dismiss();
            return null;
        }
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // Open keyboard of already created dialog
        new Handler().postDelayed(() -> imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0), 500);

        pinInput = (PinInputVTwo) root.findViewById(R.id.pinInput_field);
        Button submit = (Button) root.findViewById(R.id.pinInput_submit);
        Button cancel = (Button) root.findViewById(R.id.pinInput_cancel);
        viewPin = (ImageButton) root.findViewById(R.id.viewPin);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        pinInput.requestFocusDot();
        dialogS = new ProgressDialog(getActivity());

        // The view-PIN button starts hidden while the field is empty.
        viewPin.setVisibility(pinInput.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // Each tap flips pinVisible, shows ic_view_pin when digits become visible or ic_hide_pin
        // when they are masked, and then tells the input to match.
        viewPin.setOnClickListener(view -> {
            if (pinVisible) {
                pinVisible = false;
                viewPin.setBackground(getResources().getDrawable(R.drawable.ic_hide_pin));
            } else {
                pinVisible = true;
                viewPin.setBackground(getResources().getDrawable(R.drawable.ic_view_pin));
            }

            pinInput.viewPIN(pinVisible);
        });

        pinInput.keyButtonGo();

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Uses the window token of the host activity's content view to hide the keyboard requested
        // in onCreateView.
        View view = getActivity().findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        View view = getActivity().findViewById(android.R.id.content);
        super.onDestroy();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Clears the static field only when it still points to this sheet's button, so closing an
        // older sheet does not null the button of a newer one.
        if (getView() != null && viewPin == getView().findViewById(R.id.viewPin)) {
            viewPin = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Only cancel and submit are registered with this listener; any other id does nothing.
        int id = view.getId();
        if (id == R.id.pinInput_cancel) {
            this.dismissDialog();
        } else if (id == R.id.pinInput_submit) {
            submitMpin();
        }
    }

    public void submitMpin() {
        // An invalid entry stops here with a toast; no request is sent and the progress dialog is
        // not shown.
        if (!pinInput.isValid()) {
            Toast.makeText(getContext(), "Please enter valid PIN", Toast.LENGTH_SHORT).show();
            return;
        }
        String mPin = pinInput.getText();

        // The PIN is stored in the static UserCore.pinNumber before the server check, so it stays
        // set even when the check fails.
        UserCore.pinNumber = mPin;
        checkApis(mPin);
    }

    public void checkApis(String pinText){
        // Not cancelable, so the user cannot close it while requests run; only the callbacks below
        // dismiss it.
        dialogS.setMessage("Requesting...");
        dialogS.setCancelable(false);
        dialogS.show();

        JsonObject obj = new JsonObject();
        obj.addProperty("mpinNumber", pinText);
        obj.addProperty("requestFromFlag", 0);

        // safeSubscribe routes exceptions thrown inside these callbacks to onError, so a missing
        // success field ends up in the error alert.
        UserRepo.CheckMPINNumber(getActivity(), obj).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject response) {
                // A true flag starts the fund-load request, whose own callbacks dismiss the
                // progress dialog.
                if (response.get("success").getAsBoolean()) {
                    submitLoadFundRequest();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Splits the message on "! " into a code and text: "97! Session ended" gives
                // exxMsg[0] "97" and shows "Session ended", while a message without the separator
                // is shown whole and its whole text is compared with 97.
                String er = e.getMessage() != null ? e.getMessage() : e.toString();
                String erMessage;
                String exxMsg[] = er.split("! ");
                if(exxMsg.length>1){ erMessage = exxMsg[1]; } else { erMessage = exxMsg[0]; }

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Sorry!");
                dialog.setMessage(erMessage);
                // Tapping Ok asks for the keyboard again after 200 ms, giving the user a chance to
                // retype the PIN.
                dialog.setPositiveButton("Ok", (dialog1, which) -> {
                    new Handler().postDelayed(() -> imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0), 200);

                    //logout if the error code is 97
                    if(exxMsg[0].equals("97")){
                        logoutUser();
                    }
                });
                dialog.show();

                dialogS.dismiss();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Clears stored session and KYC data and the customer id, opens StarterActivity and finishes
     * every activity in the task's affinity, then sends a final logout request. The application
     * context is captured beforehand so the result toast still has a context after the activities
     * are gone.
     */
    private void logoutUser(){
        UserPref.clearUserSessionData(context);
        KycPref.clearDatas(context);
        // A failure to reset the customer id is only logged and does not stop the logout.
        try {
            UserPref pref = new UserPref();
            pref.setCustomerId(context, "");
        } catch (Exception e){
            e.printStackTrace();
        }

        Toast.makeText(requireContext(), "You are logged out", Toast.LENGTH_SHORT).show();

        startActivity(new Intent(requireContext(), StarterActivity.class));
        getActivity().finishAffinity();
        //last api call
        JsonObject body = new JsonObject();
        body.addProperty("uniqueId", UserPref.getUniqueId(requireContext()));
        Context appContext = requireContext().getApplicationContext();
        // Errors from this call are ignored, since local data is already cleared and the user
        // already sent to the start screen.
        UserAPI.logoutUser(requireContext(), body).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject JSONObject) {
                Toast.makeText(appContext, JSONObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Runs only after CheckMPINNumber reports success; gateway is non-null here because
     * onCreateView closes the sheet when it is null.
     */
    private void submitLoadFundRequest() {
        JsonObject mObj = new JsonObject();
        mObj.addProperty("remarks", gateway.finalRemarks);
        mObj.addProperty("amount", gateway.finalAmount);
        mObj.addProperty("token", gateway.Token);
        mObj.addProperty("ipAddress", "");
        mObj.addProperty("requestFromFlag", 0);

        // Looks up the NPSFundLoad method on the transaction repo by name and invokes it with the
        // activity and body; the cast expects it to return an Observable of JsonObject.
        Observable<JsonObject> npsTransfer = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "NPSFundLoad", getActivity(), mObj);
        npsTransfer.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                dialogS.dismiss();
                String message = jsonObject.get("message").getAsString();
                // The activity may be gone when the response arrives, so navigation only runs
                // while it is attached; the result screen then replaces the host activity.
                if(getActivity() != null) {
                    Intent i = new Intent(getActivity(), TransactionFinalActivity.class);
                    i.putExtra("INTENT_MESSAGE", message);
                    i.putExtra("INTENT_IS_SUCCESS", true);
                    startActivity(i);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                dialogS.dismiss();
                e.printStackTrace();
                // Shows the exception message in an error dialog on the context passed to the
                // constructor.
                QuickUI.errDialog(context, e.getMessage());
            }

            @Override
            public void onComplete() {
                // onNext already dismisses on success; this also closes the dialog for a stream
                // that completes without an item.
                dialogS.dismiss();
            }
        });
    }

}

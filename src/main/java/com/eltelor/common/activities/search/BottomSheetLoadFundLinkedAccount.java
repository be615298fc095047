/*
 * Shows the same amount and remarks sheet for a linked bank account, but proceed does not call the
 * network itself. After the same non-empty and minimum-10 checks, it writes the amount and remarks
 * onto the LinkedBanks object. If an mPin is set, it hands that object to LinkAccountPinDialog and
 * closes the sheet; otherwise it offers to open the mPin settings screen. Preset buttons and the
 * amount field share highlight state through toggleAt, as in the gateway sheet. loadFund
 * separately posts a request to the repository's "NPSFundLoad" method and reports only errors to
 * the user.
 */
package com.eltelor.common.activities.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.LinkedBanks;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.settings.SubAccountSettingActivity;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.biometric.LinkAccountPinDialog;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class BottomSheetLoadFundLinkedAccount extends BottomSheetDialogFragment implements DialogInterface.OnDismissListener {
    private Button previousToggled;

    /**
     * Linked bank shown in the header; proceed stores finalRemarks and finalAmount on this same
     * object before passing it to the PIN dialog.
     */
    private LinkedBanks gateway;
    EditText remarks;
    TextInputEditText amount;
    private Button proceed;
    LinearLayout loadFund;

    /**
     * Public no-argument constructor for the fragment framework. It leaves gateway null, so a
     * sheet re-created this way closes itself, and the user opens it again from the list.
     */
    @SuppressWarnings("unused")
    public BottomSheetLoadFundLinkedAccount() {
    }

    /**
     * Optional callback that both onDismiss and onCancel invoke.
     */
    private SimpleCallback cancelListener;

    public void setCancelListener(SimpleCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    public BottomSheetLoadFundLinkedAccount(LinkedBanks gateway) {
        this.gateway = gateway;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no bank, the sheet dismisses itself and returns no view, so none of the setup below
        // runs.
        if (gateway == null) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.bottomsheet_loadfund, container, false);
        TextView name = rootView.findViewById(R.id.name);
        ImageView logo = rootView.findViewById(R.id.logo);
        Button _500 = rootView.findViewById(R.id.loadfund_500);
        Button _1000 = rootView.findViewById(R.id.loadfund_1000);
        Button _2000 = rootView.findViewById(R.id.loadfund_2000);
        Button _3000 = rootView.findViewById(R.id.loadfund_3000);
        Button _5000 = rootView.findViewById(R.id.loadfund_5000);
        WebView message = rootView.findViewById(R.id.message);

        amount = rootView.findViewById(R.id.amount);
        remarks = rootView.findViewById(R.id.remarks);
        proceed = rootView.findViewById(R.id.proceed);
        loadFund = rootView.findViewById(R.id.balanceLoad);
        new KeyboardUtils(getActivity(), rootView);

        // clearOnDetach lets Glide clear the logo request when the image view is detached.
        Glide.with(getContext()).load(gateway.ImageUrl).into(logo).clearOnDetach();
        name.setText(gateway.BankName);
        // Each preset button highlights itself and fills the amount field; e.g. tapping 500 sets
        // the text to "500" and restyles the previous selection as inactive.
        _500.setOnClickListener(v -> {
            toggleAt(_500);
            selectAmount("500");
        });
        _1000.setOnClickListener(v -> {
            toggleAt(_1000);
            selectAmount("1000");
        });
        _2000.setOnClickListener(v -> {
            toggleAt(_2000);
            selectAmount("2000");
        });
        _3000.setOnClickListener(v -> {
            toggleAt(_3000);
            selectAmount("3000");
        });
        _5000.setOnClickListener(v -> {
            toggleAt(_5000);
            selectAmount("5000");
        });
        // Linked accounts never show the gateway message panel.
        message.setVisibility(View.GONE);
        // Gaining focus empties the amount field and clears the preset highlight, so typed and
        // preset amounts never appear together.
        amount.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                selectAmount("");
                toggleAt(null);
            }
        });

        proceed.setOnClickListener(v -> {

            // Both fields must be non-empty; unparseable text counts as 0, so it fails the minimum
            // check like any amount below 10.
            if (!amount.getText().toString().isEmpty() && !remarks.getText().toString().isEmpty()) {
                float parsedAmount;
                try {
                    parsedAmount = Float.parseFloat(amount.getText().toString());
                } catch (NumberFormatException e) {
                    parsedAmount = 0f;
                }
                if (parsedAmount < 10.0) {

                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10), Toast.LENGTH_SHORT).show();

                } else {
                    // toggleSoftInput flips the keyboard's current visibility, so the keyboard is
                    // usually closed after typing.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // The amount is kept as the typed text, e.g. "2000.5", not as the parsed
                    // float.
                    gateway.finalRemarks=remarks.getText().toString();
                    gateway.finalAmount=amount.getText().toString();

                    // The PIN dialog is shown on the activity's fragment manager before this sheet
                    // dismisses, so it does not depend on this fragment's lifecycle.
                    if (UserCore.isMpinSet){
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        LinkAccountPinDialog pinDialog = new LinkAccountPinDialog(gateway,getActivity());
                        pinDialog.show(fm, pinDialog.getTag());
                        dismiss();
                    }else{
                        // Without an mPin, a non-cancellable dialog offers to open
                        // SubAccountSettingActivity with title "mPin" and id "0"; "Later" has an
                        // empty handler, and this sheet stays open with its entries.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("MPin not set");
                        dialog.setMessage("Please set your mPin to Continue to load Fund.");
                        dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                Intent settings=new Intent(getActivity(), SubAccountSettingActivity.class);
                                settings.putExtra("title","mPin");
                                settings.putExtra("id","0");
                                startActivity(settings);
                            }
                        });
                        dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                            }
                        });
                        dialog.setCancellable(false);
                        dialog.show();
                    }

                }
            } else {

                Toast.makeText(getContext(), getContext().getResources().getString(R.string.fill_all_the_fields), Toast.LENGTH_SHORT).show();

            }

        });

        return rootView;
    }

    /**
     * Restyles the old selection as inactive and the new one as selected, then records it; passing
     * null only clears the old one.
     */
    private void toggleAt(Button toggleable) {
        if (previousToggled != null) {
            previousToggled.setBackground(getContext().getResources().getDrawable(R.drawable.btn_inactive_small));
            previousToggled.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
        }

        if (toggleable != null) {
            toggleable.setBackground(getContext().getResources().getDrawable(R.drawable.btn_selected_small));
            toggleable.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));

            previousToggled = toggleable;
        } else {
            previousToggled = null;
        }
    }

    private void selectAmount(String denomination) {
        amount.setText(denomination);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The framework's dismiss handling runs first, then the cancel listener; onCancel below
        // calls the listener as well.
        super.onDismiss(dialog);
        if (cancelListener != null) {
            cancelListener.call();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.call();
        }
    }

   /**
    * Posts the given JSON to the repository's "NPSFundLoad" method through Reflect; the observer
    * is subscribed directly without keeping a reference, onNext only logs the response, and errors
    * show both a toast and an error dialog.
    */
   public  void loadFund(JsonObject req){
        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "NPSFundLoad", getActivity(), req)).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonElements) {

               Log.e("LoanFund", "onNext: "+jsonElements );

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                Log.e("LoadFundFailed", "onError: "+e.toString() );

                Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();

                QuickUI.errDialog(getActivity(), e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });

   }

}

/*
 * Shows a bottom sheet where the user picks or types an amount and remarks for one payment
 * gateway, then asks the transaction repository for a payment link and opens it. The preset
 * buttons and a focus listener keep the amount field and a single highlighted button in step
 * through toggleAt and selectAmount. Proceed checks that both fields are filled and that the
 * amount is at least 10. It then disables itself and calls submitLoadFundRequest. That observer
 * re-enables the button on error or completion, and onDestroyView disposes it. onCreateView reads
 * the gateway passed to the two-argument constructor.
 */
package com.eltelor.common.activities.search;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.IGateway;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class BottomSheetLoadFund extends BottomSheetDialogFragment {
    /**
     * The preset button currently styled as selected, or null when none is; toggleAt restyles and
     * replaces it, so at most one preset looks selected.
     */
    private Button previousToggled;

    private IGateway gateway;
    private String gatewayType;
    private EditText remarks;
    private TextInputEditText amount;
    private Button proceed;
    /**
     * Subscription for the pending payment request, kept so onDestroyView can dispose it.
     */
    private DisposableObserver<String> loadFundObserver;

    @SuppressWarnings("unused")
    public BottomSheetLoadFund() {
    }

    /**
     * Optional callback that both onDismiss and onCancel invoke.
     */
    private SimpleCallback cancelListener;

    public void setCancelListener(SimpleCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * gateway and gatewayType are set only here; onCreateView reads gateway's logo, name and
     * message, and the request observer compares gatewayType.
     */
    public BottomSheetLoadFund(IGateway gateway, String gatewayType) {
        this.gateway = gateway;
        this.gatewayType = gatewayType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // Glide loads the gateway logo into the header image asynchronously.
        Glide.with(requireContext()).load(gateway.logo).into(logo);
        name.setText(gateway.name);
        // Each preset button highlights itself and writes its value into the amount field; e.g.
        // tapping 2000 restyles the previous selection as inactive and sets the text to "2000".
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
        // An empty gateway message hides the WebView; a non-empty one is rendered as UTF-8 HTML
        // with no base URL.
        if (gateway.message.isEmpty()) {
            message.setVisibility(View.GONE);
        } else {
            if (gateway.message.contains("<") || gateway.message.contains(">")) {
                message.loadDataWithBaseURL(null, gateway.message, "text/html", "utf-8", null);
            }
            message.loadDataWithBaseURL(null, gateway.message, "text/html", "utf-8", null);
        }
        // Gaining focus empties the amount field and removes the preset highlight, so a typed
        // amount is never shown next to a selected preset.
        amount.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                selectAmount("");
                toggleAt(null);
            }
        });
        proceed.setOnClickListener(v -> {

            // Both fields must be non-empty; text that Float.parseFloat rejects counts as 0, so
            // "abc" gets the same minimum-amount toast as "5".
            if (!amount.getText().toString().isEmpty() && !remarks.getText().toString().isEmpty()) {
                float parsedAmount;
                try {
                    parsedAmount = Float.parseFloat(amount.getText().toString());
                } catch (NumberFormatException e) {
                    parsedAmount = 0f;
                }
                // e.g. "9.99" parses to 9.99f and is rejected, while "10" passes and starts the
                // request.
                if (parsedAmount < 10.0) {
                    Toast.makeText(requireContext(), requireContext().getResources().getString(R.string.amount_should_be_greater_than_or_equal_to_10), Toast.LENGTH_SHORT).show();

                } else {
                    // The button stays disabled with the loading text until the observer's onError
                    // or onComplete restores it, so a second tap cannot send a duplicate request.
                    proceed.setText(requireContext().getResources().getString(R.string.loading));
                    proceed.setEnabled(false);
                    submitLoadFundRequest();
                }
            } else Toast.makeText(requireContext(), requireContext().getResources().getString(R.string.fill_all_the_fields), Toast.LENGTH_SHORT).show();

        });
        new KeyboardUtils(getActivity(), rootView);

        return rootView;
    }

    /**
     * Restyles the old selection as inactive with black text and the new one as selected with
     * white text, then records it; passing null only clears the old one.
     */
    private void toggleAt(Button toggleable) {
        if (previousToggled != null) {
            previousToggled.setBackground(requireContext().getResources().getDrawable(R.drawable.btn_inactive_small));
            previousToggled.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
        }

        if (toggleable != null) {
            toggleable.setBackground(requireContext().getResources().getDrawable(R.drawable.btn_selected_small));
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

    @Override
    public void onDestroyView() {
        // Disposing before super.onDestroyView keeps the observer from touching the proceed button
        // or starting activities after the view is gone.
        if (loadFundObserver != null) {
            loadFundObserver.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Sends remarks, the amount as typed text and the gateway id as JSON to the transaction
     * repository's "RequestPayment" method, found through Reflect, and treats the emitted string
     * as a URI to open.
     */
    private void submitLoadFundRequest() {
        JsonObject req = new JsonObject();
        req.addProperty("remarks", remarks.getText().toString());
        req.addProperty("amount", amount.getText().toString());
        req.addProperty("id", gateway.id);

        loadFundObserver = ((Observable<String>) Reflect.repoGet(UriContracts.URI_TRANSACTION_REPO, "RequestPayment", getActivity(), req)).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                int sdk = Build.VERSION.SDK_INT;
                // If the fragment is no longer attached when the link arrives, the link is dropped
                // without opening anything.
                if (getContext() != null) {
                    // On API 21 and below the link always opens with a plain ACTION_VIEW intent.
                    if (sdk <= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(s));
                        startActivity(intent);
                    } else {
                        // Above API 21, eBank gateways other than id 3 also use a plain
                        // ACTION_VIEW intent; every other case takes the new-task browser branch
                        // below.
                        if (gatewayType.equals("eBank") && Integer.parseInt(gateway.id) != 3) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(s));
                            startActivity(intent);
                        } else {
                            // open the browser
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            // No package is set, so the system chooses the handler; when none
                            // exists, the ActivityNotFoundException message is shown in an error
                            // dialog instead of crashing.
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            browserIntent.setPackage(null);

                            try {
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException ex) {
                                QuickUI.errDialog(requireContext(), ex.getMessage());
                            }
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Restores the proceed button so the user can retry after a failure.
                proceed.setText(getString(R.string.proceed));
                proceed.setEnabled(true);
                e.printStackTrace();
                // An error message of exactly "98" is replaced by the localized KYC-restriction
                // text; any other message, including null, is shown as it is.
                if (e.getMessage() != null &&e.getMessage().equals("98")){
                    QuickUI.errDialog(requireContext(), requireContext().getResources().getString(R.string.error_transaction_restricted_fill_kyc));
                }else {
                    QuickUI.errDialog(requireContext(), e.getMessage());

                }
            }

            @Override
            public void onComplete() {
                // Also restores the button after a successful emission, since onNext does not.
                proceed.setText(getString(R.string.proceed));
                proceed.setEnabled(true);
            }
        });
    }
}

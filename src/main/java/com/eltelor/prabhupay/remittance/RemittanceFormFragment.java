/*
 * Shows a form that takes a reference number and an amount, checks that both are filled, then
 * posts them with the stored customer id to MiscRepo.PayTXNCheck. While the request runs, the
 * parent activity and the button show a busy state, and every callback clears it. A success status
 * opens RemittanceDetailFragment with the whole response. The request is kept in pendingCheck so
 * onDestroyView can cancel it, text watchers flag a field as soon as it becomes empty, and
 * DecimalDigitsInputFilter limits what the amount field accepts.
 */
package com.eltelor.prabhupay.remittance;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemittanceFormFragment extends Fragment {
    private TextInputLayout referenceLayout, amountLayout;
    private TextInputEditText reference, amount;
    private AnimButton checkTransaction;
    private RemittanceActivity parentActivity;
    /**
     * The check request in flight; it is reassigned on each submit and disposed in onDestroyView.
     */
    private DisposableObserver<JsonObject> pendingCheck;

    public RemittanceFormFragment() {
        // Required empty public constructor
    }
    public static RemittanceFormFragment newInstance() {
        return new RemittanceFormFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remittance_form, container, false);
        initViewComponents(view);
        checkTransaction.setOnClickListener(handleCheckTransaction);
        // The watchers are added after initViewComponents because they need the bound fields; each
        // shows its message whenever its field becomes empty.
        inputErrorWatcher(amountLayout, amount, getContext().getResources().getString(R.string.enter_amount));
        inputErrorWatcher(referenceLayout, reference, getContext().getResources().getString(R.string.enter_reference_number));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the callbacks from touching the released views, so none of them will
        // clear the busy state; it is cleared here instead.
        if (pendingCheck != null && !pendingCheck.isDisposed()) {
            pendingCheck.dispose();
            setBusy(false);
        }
        pendingCheck = null;
        super.onDestroyView();
    }

    private void initViewComponents(View root) {
        referenceLayout = root.findViewById(R.id.referenceNoLayout);
        reference = root.findViewById(R.id.referenceNo);
        amountLayout = root.findViewById(R.id.amountLayout);
        amount = root.findViewById(R.id.amount);
        // Filter that only accepts a change when the resulting amount text has at most one
        // decimal digit (see DecimalDigitsInputFilter).
        amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
        checkTransaction = root.findViewById(R.id.checkTransaction);
        // The cast requires the host to be RemittanceActivity; setBusy relies on this field, so it
        // is usable only after onCreateView.
        parentActivity = (RemittanceActivity) getActivity();
    }

    private final View.OnClickListener handleCheckTransaction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The reference is checked before the amount, so only the first empty field gets an
            // error per tap; the request is sent only when both hold text.
            if (reference.getText().toString().isEmpty()) {
                referenceLayout.setError(getContext().getResources().getString(R.string.reference_number_is_required));
            }
            else if (amount.getText().toString().isEmpty()) {
                amountLayout.setError(getContext().getResources().getString(R.string.amount_is_required));
            }
            else {
                setBusy(true);
                checkTransaction.setBusy(true);
                checkTransactionAction(reference.getText().toString(), amount.getText().toString());
            }
        }
    };

    /**
     * The amount goes into the body as the raw field text, e.g. "12.5", not as a number.
     */
    private void checkTransactionAction (String payReference, String payAmount) {
        JsonObject object = new JsonObject();

        object.addProperty("refNo", payReference);
        object.addProperty("customerId", UserCore.customerId);
        object.addProperty("amount", payAmount);

        pendingCheck = MiscRepo.PayTXNCheck(requireActivity(), object).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy(false);
                checkTransaction.setBusy(false);
                // Either "000" or "00" counts as success; any other status keeps the user on the
                // form.
                if (jsonObject.get("status").getAsString().equals("000") || jsonObject.get("status").getAsString().equals("00")) {
                    changeFragment(jsonObject);
                } else {
                    Toast.makeText(getContext(), "Else case of transaction", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable e) {
                setBusy(false);
                checkTransaction.setBusy(false);
                // The throwable's message is shown in a dialog, and the fields keep their input.
                QuickUI.errDialog(getContext(), e.getMessage());
            }

            @Override
            public void onComplete() {
                setBusy(false);
                checkTransaction.setBusy(false);
            }
        });
    }
    /**
     * Hands the full check response to the detail fragment and swaps it in through the parent
     * activity under the tag FRAG_REMMIT_DETAIL.
     */
    private void changeFragment(JsonObject artifact) {
        ((RemittanceActivity)getActivity()).transitionFragment(RemittanceDetailFragment.newInstance(artifact), true, "FRAG_REMMIT_DETAIL");
    }

    private void inputErrorWatcher(final TextInputLayout holder, final TextInputEditText editable, final String errorMessage) {
        editable.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s, which holds the same text here; passing an
                // empty string clears the shown error.
                if (editable.getText().toString().isEmpty()) {
                    holder.setError(errorMessage);
                } else {
                    holder.setError("");
                }
            }
        });
    }

    private void setBusy(boolean isBusy) {
        parentActivity.setBusy(isBusy);
    }

    /**
     * Checks the text the field would hold after the change. If it fails to match, the change is
     * rejected. Example: "12.5" matches, but one more digit would give "12.53", so it is refused.
     */
    public static class DecimalDigitsInputFilter implements InputFilter {
        /**
         * Matches either digits followed by an optional dot with at most one digit, or an optional
         * lone dot, so "", ".", "7.", ".5" and "12.5" all pass while "1.2.3" fails.
         */
        private final Pattern mPattern = Pattern.compile("[0-9]*+((\\.[0-9]?)?)|(\\.)?");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Splices the change into the current text: the part before dstart, the new characters
            // from start to end, then the part after dend. Deleting the dot from "1.5" gives "15",
            // which passes.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            // An empty string drops the change, and null keeps the source text as typed.
            if (!matcher.matches())
                return "";
            return null;
        }
    }
}

/*
 * A discount calculator screen where the result views and the calculate button start hidden. One
 * shared watcher on both inputs shows the button only while both fields have text. Tapping it
 * parses the marked price and the rate as floats, computes price times rate over 100, and reveals
 * the result views.
 */
package com.eltelor.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.R;

public class FragmentDiscountCalculator extends Fragment {
    private Button discountCalculate;

    /**
     * The marked price and the discount rate inputs, both read by calculateDiscount() and
     * checkValidation().
     */
    private EditText discountRate, markedPrice;

    private TextView discountAmountTextView, amountTextView, discountLabelTextView, enterLabelTextView;

    public FragmentDiscountCalculator() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_discount_calculator, null);
        markedPrice = view.findViewById(R.id.marked_price);
        discountRate = view.findViewById(R.id.discount_rate);
        discountCalculate = view.findViewById(R.id.discount_calculate_button);
        amountTextView = view.findViewById(R.id.entered_amount_textView);
        discountAmountTextView = view.findViewById(R.id.discounted_amount_textView);
        enterLabelTextView = view.findViewById(R.id.enteredAmountTextView);
        discountLabelTextView = view.findViewById(R.id.discountAmountTextView);

        enterLabelTextView.setVisibility(View.GONE);
        discountLabelTextView.setVisibility(View.GONE);
        amountTextView.setVisibility(View.GONE);
        discountAmountTextView.setVisibility(View.GONE);

        markedPrice.addTextChangedListener(textWatcher);
        discountRate.addTextChangedListener(textWatcher);

        discountCalculate.setVisibility(View.GONE);

        // The button can only be tapped while visible, and checkValidation() shows it only when
        // both inputs are filled.
        discountCalculate.setOnClickListener(view1 -> calculateDiscount());

        return view;
    }

    private void calculateDiscount() {
        // Fires the Done editor action on the rate field as if it came from the keyboard, before
        // reading the inputs.
        discountRate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String amountString = markedPrice.getText().toString();
        String rateString = discountRate.getText().toString();
        // Empty or unparseable input shows the invalid_format message and leaves the result views
        // unchanged.
        if (amountString.isEmpty() || rateString.isEmpty()) {
            Toast.makeText(getContext(), getResources().getString(R.string.invalid_format), Toast.LENGTH_SHORT).show();
            return;
        }
        float amount;
        float rate;
        try {
            amount = Float.parseFloat(amountString);
            rate = Float.parseFloat(rateString);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), getResources().getString(R.string.invalid_format), Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: a price of 2500 at a rate of 10 gives 2500 × 10 / 100 = 250, shown as "250.00".
        // The float product is widened to double only for this division.
        double discountAmount = (amount * rate) / 100;
        // The marked price is shown as typed; only the discount amount is formatted to two
        // decimals, using the default locale.
        amountTextView.setText(amountString);
        discountAmountTextView.setText(String.format("%.2f", discountAmount));
        amountTextView.setVisibility(View.VISIBLE);
        discountAmountTextView.setVisibility(View.VISIBLE);
        discountLabelTextView.setVisibility(View.VISIBLE);
        enterLabelTextView.setVisibility(View.VISIBLE);
    }

    /**
     * A field initializer, so the watcher already exists when onCreateView attaches it to both
     * inputs.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkValidation();
        }
    };

    /**
     * Shows the calculate button when both inputs have text and hides it otherwise;
     * afterTextChanged calls it on every edit.
     */
    private void checkValidation() {
        String amount = markedPrice.getText().toString();
        String rate = discountRate.getText().toString();

        if (!amount.isEmpty() && !rate.isEmpty()) {
            discountCalculate.setVisibility(View.VISIBLE);
        } else {
            discountCalculate.setVisibility(View.GONE);
        }
    }
}

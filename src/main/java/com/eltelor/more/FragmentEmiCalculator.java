/*
 * An EMI calculator screen with an input panel and a result panel that replace each other. A
 * shared watcher shows the calculate button only while amount, rate and months are all filled.
 * Tapping it parses the inputs, applies the equal-instalment formula, writes the result and the
 * echoed inputs into the result panel, and hides the inputs; the go-back button switches the
 * panels back.
 */
package com.eltelor.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FragmentEmiCalculator extends Fragment {
    Button calculateButton;
    Button goBackButton;
    EditText editAmount, editRate, editMonth;
    TextView calculatedResult, loanAmountValue, rateOfInterestValue, numberOfMonthValue;
    LinearLayout userInputLayout, resultLayout;
    /**
     * Keep the last entered text and the formatted result between calls to calculateEmi().
     */
    String stringAmount, stringRate, stringMonth, results;

    public FragmentEmiCalculator() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_emicalculator, container, false);
        editAmount = (EditText) view.findViewById(R.id.amountDetail);
        editRate = (EditText) view.findViewById(R.id.interest);
        editMonth = (EditText) view.findViewById(R.id.month);
        calculatedResult = (TextView) view.findViewById(R.id.calculatedResult);
        calculateButton = (Button) view.findViewById(R.id.calculateButton);
        goBackButton = (Button) view.findViewById(R.id.goBack);

        userInputLayout = (LinearLayout) view.findViewById(R.id.userInput);
        resultLayout = (LinearLayout) view.findViewById(R.id.resultLayout);

        loanAmountValue = (TextView) view.findViewById(R.id.loanAmountValue);
        rateOfInterestValue = (TextView) view.findViewById(R.id.rateOfInterestValue);
        numberOfMonthValue = (TextView) view.findViewById(R.id.numberOfMonthValue);

        calculateButton.setVisibility(View.GONE);

        resultLayout.setVisibility(View.GONE);

        editAmount.addTextChangedListener(textWatcher);
        editRate.addTextChangedListener(textWatcher);
        editMonth.addTextChangedListener(textWatcher);

        // Only swaps the panels back; the input fields keep their text, so the button stays
        // visible.
        goBackButton.setOnClickListener(view1 -> {
            resultLayout.setVisibility(View.GONE);
            userInputLayout.setVisibility(View.VISIBLE);
        });

        calculateButton.setOnClickListener(view1 -> calculateEmi());

        return view;
    }

    private void calculateEmi() {
        stringAmount = editAmount.getText().toString();
        stringMonth = editMonth.getText().toString();
        stringRate = editRate.getText().toString();

        if (stringAmount.isEmpty() || stringMonth.isEmpty() || stringRate.isEmpty()) {
            Toast.makeText(getContext(), "Invalid Inputs!", Toast.LENGTH_SHORT).show();
            return;
        }
        Float r, n, amt;
        double answer, b, e, c;
        // Example: 100000 at 12% for 12 months gives r = 0.01 and (1.01)^12 ≈ 1.1268, so the EMI
        // is about 8884.88. A rate of 0 makes c zero, so the EMI is then the amount divided by n.
        try {
            // Turns an annual percentage into a monthly fraction by dividing by 12 and by 100, so
            // 12 becomes 0.01.
            r =  Float.parseFloat(stringRate) / 1200;
            n = Float.parseFloat(stringMonth);
            amt = Float.parseFloat(stringAmount);
        } catch (NumberFormatException ex) {
            Toast.makeText(getContext(), "Invalid Inputs!", Toast.LENGTH_SHORT).show();
            return;
        }
        // b, e and c are the parts of P·r·(1+r)^n / ((1+r)^n − 1), where P is the amount, r the
        // monthly rate and n the number of months.
        b = amt * r;
        e = Math.pow(1 + r, n);
        c = Math.pow(1 + r, n) - 1;
        answer = (r == 0) ? (double) amt / n : (b * e) / c;
        // US symbols keep the decimal separator a dot, so Double.parseDouble can read the text in
        // any locale. The "##.##" pattern keeps at most two decimals and parsing drops trailing
        // zeros, so an exact 5000 shows as "Rs.5000.0".
        results = "Rs." + Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(answer));
        calculatedResult.setText(results);
        loanAmountValue.setText(stringAmount);
        rateOfInterestValue.setText(stringRate);
        numberOfMonthValue.setText(stringMonth);
        // The input panel is hidden and the result panel shown in its place.
        userInputLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A field initializer shared by all three inputs; afterTextChanged calls checkTextStates()
     * after every edit.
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
            checkTextStates();
        }
    };

    /**
     * Shows the calculate button only when amount, months and rate all have text, and hides it
     * otherwise.
     */
    private void checkTextStates() {
        String amount = editAmount.getText().toString();
        String month = editMonth.getText().toString();
        String rate = editRate.getText().toString();

        if (!amount.isEmpty() && !month.isEmpty() && !rate.isEmpty()) {
            calculateButton.setVisibility(View.VISIBLE);
        } else {
            calculateButton.setVisibility(View.GONE);
        }
    }
}

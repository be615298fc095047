/*
 * Introductory screen of the free insurance flow, hosted by FreeInsuranceActivity, which it
 * reaches by casting the Context saved in onAttach. The proceed button asks that activity to swap
 * in the form details screen. The back button goes through the activity's own back handling. Below
 * them it builds a footer that ends with the underwriter's name, drawn in black by a span.
 */
package com.eltelor.prabhupay.free_insurance;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.AnimButton;

public class AboutFragment extends Fragment {
    public static final String TAG = "AboutFragment";

    Button back;
    TextView footerText;
    AnimButton proceed;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Saved in onAttach and cast to FreeInsuranceActivity by both click handlers, so this fragment
     * works only inside that activity.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        proceed = view.findViewById(R.id.proceed);
        back = view.findViewById(R.id.back);
        footerText = view.findViewById(R.id.footer);

        proceed.setOnClickListener(this::proceed);
        // Goes through the activity's onBackPressed, which counts swapped screens and finishes the
        // activity once the count reaches zero, rather than popping the back stack here.
        back.setOnClickListener(_view -> ((FreeInsuranceActivity) context).onBackPressed());

        setupFooterText(footerText);
    }

    private void proceed(View view) {
        // Busy is set and cleared around the swap call, so the indicator covers only the time
        // swapFragment takes to run.
        proceed.setBusy(true);
        ((FreeInsuranceActivity) context).swapFragment(FormDetailsFragment.newInstance(), "FormDetailsFragment");
        proceed.setBusy(false);
    }

    private void setupFooterText(TextView footerText) {
        String thisInsuranceUnderWrittenBy = getContext().getResources().getString(R.string.this_insurance_is_underwritten_by);
        getContext().getResources().getString(R.string.written);
        SpannableStringBuilder footerBuilder = new SpannableStringBuilder();
        footerBuilder.append(thisInsuranceUnderWrittenBy);
        footerBuilder.append("Northwind Assurance Corp");
        // The span runs from length minus 24 to the end, which is exactly the 24-character name
        // appended just before. Its click handler does nothing, so it only recolors the name
        // black.
        footerBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorBlack));
            }

            @Override
            public void onClick(@NonNull View widget) {
            }
        }, footerBuilder.length() - 24, footerBuilder.length(), 0);
        footerText.setText(footerBuilder);
    }
}

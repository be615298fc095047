/*
 * Shows a bottom sheet that prompts the user to fill in KYC details, offering one button that
 * opens the registration activity and one that dismisses the sheet. Views are looked up in
 * onCreateView, and their click listeners are attached afterwards in onViewCreated.
 */
package com.eltelor.prabhupay.kyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eltelor.prabhupay.R;

public class BottomSheetKycFillPrompt extends BottomSheetDialogFragment {
    private Button openKycForm;
    private ImageButton close;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout attributes on the layout's root element are
        // not applied.
        View view = inflater.inflate(R.layout.bottomsheet_kyc_fill_prompt, null);

        openKycForm = view.findViewById(R.id.open_kyc_form);
        close = view.findViewById(R.id.close);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are set here because the button fields are only assigned in onCreateView,
        // which runs before this method.
        openKycForm.setOnClickListener(view1 -> openKycForm());
        close.setOnClickListener(view1 -> closeDialog());
    }

    private void openKycForm() {
        // Launching the activity does not dismiss the sheet.
        Intent kycFormIntent = new Intent(getContext(), KYCDetailsRegistrationActivity.class);
        startActivity(kycFormIntent);
    }

    private void closeDialog() {
        dismiss();
    }
}

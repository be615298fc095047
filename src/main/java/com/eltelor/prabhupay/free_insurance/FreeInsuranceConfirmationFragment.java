/*
 * Shows the enrollment confirmation with styled text, the qualifying rules and three actions.
 * onCreateView inflates the layout and wires the call, email and history views to the listener
 * fields below. It then fills the text through setStyle, which needs those views already found.
 * The call view opens a contact dialog, and the email view opens a mail chooser. The history
 * button starts LandingActivity with a marker extra.
 */
package com.eltelor.prabhupay.free_insurance;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.customviews.AnimButton;

public class FreeInsuranceConfirmationFragment extends Fragment {

    /**
     * Extra key under which navToHistory passes the FREE_INSURANCE marker to LandingActivity.
     */
    private String INT_NAME = "name";

    public static final String TAG = "FreeInsuranceConfirmationFragment";
    TextView erollmentTextView,qualifyingTextView,insuranceUnderWritten;
    LinearLayout call,email;
    AnimButton btn_history;

    public static FreeInsuranceConfirmationFragment newInstance() {
        return new FreeInsuranceConfirmationFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_insurance_confirmation, null);
        erollmentTextView = view.findViewById(R.id.enrolled_textview);
        qualifyingTextView = view.findViewById(R.id.qualifier_list);
        insuranceUnderWritten = view.findViewById(R.id.under_written);
        call = view.findViewById(R.id.free_ins_call);
        email = view.findViewById(R.id.free_ins_email);
        btn_history = view.findViewById(R.id.free_ins_nav_button);
        call.setOnClickListener(showModal);
        email.setOnClickListener(goToEmail);
        btn_history.setOnClickListener(navToHistory);
        setStyle();
        return view;
    }

    /**
     * Builds a new Dialog from the contact layout on every tap. The transparent window background
     * lets the layout's own background show. The dialog closes on back, an outside touch or the
     * cancel text.
     */
    View.OnClickListener showModal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View dialog = ((LayoutInflater)getContext().getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_contact_us, null);
            Dialog modal = new Dialog(getContext());
            TextView cancel = dialog.findViewById(R.id.cancel);

            modal.setContentView(dialog);
            modal.setCancelable(true);
            modal.setCanceledOnTouchOutside(true);
            modal.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            modal.show();
            cancel.setOnClickListener((v) -> {
                modal.dismiss();
            });

        }
    };

    View.OnClickListener navToHistory = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), LandingActivity.class);
            intent.putExtra(INT_NAME, "FREE_INSURANCE");
            startActivity(intent);
        }
    };

    View.OnClickListener goToEmail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The recipient is passed through EXTRA_EMAIL as well as the mailto data. CC, subject
            // and body are left empty for the user to fill in.
            String[] emails = {"info@mail.example"};
            String[] cc = {""};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:" + "info@mail.example"));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_CC, cc);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                // The chooser lets the user pick a mail app. If none can take the intent,
                // ActivityNotFoundException is caught and a toast is shown.
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Span offsets are fixed character positions in the literals. In the first, 24 is just past
     * "You are now Enrolled in " and 75 is the full length, so the rest of the sentence becomes
     * bold and black. In the second, 34 is just past "This Insurance is underwritten by " and 58
     * is the end, which covers the 24-character name. Editing either literal means recounting
     * these offsets.
     */
    private void setStyle (){
        SpannableString ss = new SpannableString("You are now Enrolled in QuickCash Winter Insurance worth up to Rs 1 Lakh!!!");
        SpannableString ss1 = new SpannableString("This Insurance is underwritten by Northwind Assurance Corp");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
        ss.setSpan(blackSpan,24,75,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(boldSpan,24,75,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(blackSpan,34,58,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        erollmentTextView.setText(ss);
        qualifyingTextView.setText("1. Spend minimum Rs.500 on QuickCash during Qualifying Month.\n2. Fund Transfer and Load Fund are excluded.");
        insuranceUnderWritten.setText(ss1);

    }
}

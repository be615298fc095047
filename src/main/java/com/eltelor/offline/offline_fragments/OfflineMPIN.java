/*
 * The title passed in the arguments under Intent.EXTRA_TITLE drives the whole fragment: the action
 * bar text, the note shown and the request the button sends. onCreateView reads the title, sets
 * the note for that mode and attaches the click listener. On a click with a valid mPIN the
 * listener marks the button busy, builds an SMSSyntaxObject with a mode-specific code and the PIN,
 * and asks SMSHandler to send it. The callback passed to SMSHandler clears the busy state again.
 */
package com.eltelor.offline.offline_fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.contracts.SmsContracts;
import com.eltelor.offline.OfflineFormActivity;
import com.eltelor.utils.SMSHandler;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PinInput;

/**
 * This is check balance and statement  fragment class back side.
 */
public class OfflineMPIN extends Fragment {
    /**
     * Read by the click listener at click time, so it must be set in onCreateView before the
     * button can be pressed.
     */
    String title;
    Context context;
    private TextView note;
    private PinInput enterMPIN;
    private AnimButton submit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.offline_mpin_layout, container, false);
        initViews(view);
        // A missing title gives null, which makes the switch below throw NullPointerException.
        title = getArguments().getString(Intent.EXTRA_TITLE);
        ((OfflineFormActivity) context).getSupportActionBar().setTitle(title);

        switch (title) {
            case "Check Balance": {
                note.setText("");
                break;
            }
            case "Change MPIN": {

                break;
            }
            case "Statement": {
                note.setText("Please enter existing mpin and send it through sms to check the statement.");
                break;
            }
        }

        submit.setOnClickListener(buttonClickCheckCondition);
        return view;
    }

    /**
     * A click with an invalid PIN does nothing and never sets the button busy, so there is no busy
     * state to undo.
     */
    private View.OnClickListener buttonClickCheckCondition = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (title) {
                case "Check Balance": {
                    if (enterMPIN.isValid()) {
                        // The busy state stays on until SMSHandler runs the callback below; if it
                        // never does, the button stays busy.
                        submit.setBusy(true);
                        SmsContracts.SMSSyntaxObject smsSyntaxObject = new SmsContracts.SMSSyntaxObject();
                        // Check Balance and Statement build the same request and differ only in
                        // this code string and the label passed to the handler.
                        smsSyntaxObject.Code = "BL";
                        smsSyntaxObject.MPIN = enterMPIN.getText();
                        SMSHandler.sendSMSWithoutBiometric(getContext(), "Check Balance", smsSyntaxObject, false, () -> {
                            submit.setBusy(false);
                        });
                    }
                    break;
                }
                case "Statement": {
                    if (enterMPIN.isValid()) {
                        submit.setBusy(true);
                        SmsContracts.SMSSyntaxObject smsSyntaxObject = new SmsContracts.SMSSyntaxObject();
                        smsSyntaxObject.Code = "ST";
                        smsSyntaxObject.MPIN = enterMPIN.getText();
                        SMSHandler.sendSMSWithoutBiometric(getContext(), "Statement", smsSyntaxObject, false, () -> {
                            submit.setBusy(false);
                        });
                    }
                    break;
                }
            }
        }
    };

    /**
     * An initialization of whole view
     */
    private void initViews(View view) {
        note = view.findViewById(R.id.offline_note);
        enterMPIN = view.findViewById(R.id.etOldPin);
        submit = view.findViewById(R.id.btnConfirm);
    }
}

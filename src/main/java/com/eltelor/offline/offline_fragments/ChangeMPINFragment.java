/*
 * Lets the user either change an existing mPIN or register a new one, and sends the matching SMS
 * request. The fragment starts in CHANGE mode with the set-PIN panel hidden. Tapping the register
 * button switches the shared mode field to REGISTER and swaps the visible panel. From then on the
 * confirm button sends the registration request instead. Both paths check the inputs are valid and
 * that the two new PINs match before building an SMSSyntaxObject and passing it to SMSHandler.
 */
package com.eltelor.offline.offline_fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.contracts.SmsContracts;
import com.eltelor.offline.OfflineFormActivity;
import com.eltelor.utils.SMSHandler;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.PinInput;

public class ChangeMPINFragment extends Fragment {

    LinearLayout layoutChangeMpin, layoutSetMpin;
    PinInput etOldPin, etNewPin, etConfirmPin;
    PinInput setPin, setPinConfirm;
    AnimButton btnConfirm;
    TextView registerNew,note;
    /**
     * Saved in onAttach and later cast to OfflineFormActivity, so this fragment must be hosted by
     * that activity.
     */
    Context context;
    LinearLayout layout;

    private enum MODE {REGISTER, CHANGE}

    /**
     * Nothing in this class sets the mode back to CHANGE, so once registration is chosen the
     * fragment stays in that mode until it is recreated.
     */
    private MODE mode = MODE.CHANGE;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_mpin, container, false);
        initViews(view);
        registerNew.setOnClickListener(view1 -> {
            mode = MODE.REGISTER;
            switchToRegistrationMode();
        });
        // The single confirm button serves both panels; the current mode decides which request is
        // sent.
        btnConfirm.setOnClickListener(view12 -> {
            if (mode == MODE.CHANGE) {
                sendChangeSMS();
            } else {
                sendRegistrationSMS();
            }
        });
        return view;
    }

    private void sendChangeSMS() {
        if (etOldPin.isValid() && etNewPin.isValid() && etConfirmPin.isValid()) {
            // A mismatch shows a toast and sends nothing; if any field is invalid the method also
            // sends nothing, without a toast here.
            if (!etNewPin.getText().equals(etConfirmPin.getText())) {
                Toast.makeText(getContext(), "mPINs do not match", Toast.LENGTH_SHORT).show();
                return;
            }
            // The change request carries the code "PN" with both the current and the new PIN; the
            // confirmation copy is only used for the check above.
            SmsContracts.SMSSyntaxObject smsSyntaxObject = new SmsContracts.SMSSyntaxObject();
            smsSyntaxObject.CurrentMPIN = etOldPin.getText();
            smsSyntaxObject.NewMPIN = etNewPin.getText();
            smsSyntaxObject.Code = "PN";
            SMSHandler.sendSMSWithoutBiometric(getContext(), "Change MPIN", smsSyntaxObject, true, null);
        }
    }

    private void sendRegistrationSMS() {
        if (setPin.isValid() && setPinConfirm.isValid()) {
            if (!setPin.getText().equals(setPinConfirm.getText())) {
                Toast.makeText(getContext(), "mPINs do not match", Toast.LENGTH_SHORT).show();
                return;
            }
            // The registration request carries the code "RG" and only the new PIN, not an old one.
            SmsContracts.SMSSyntaxObject smsSyntaxObject = new SmsContracts.SMSSyntaxObject();
            smsSyntaxObject.Code = "RG";
            smsSyntaxObject.MPIN = setPin.getText();
            SMSHandler.sendSMSWithoutBiometric(getContext(), "Registration", smsSyntaxObject, false, null);
        }
    }

    private void switchToRegistrationMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Must run before the visibility changes below, because it records the current layout
            // and animates the changes that follow; the API level check guards a call that is not
            // present on older devices.
            TransitionManager.beginDelayedTransition(layout);
        }
        ((OfflineFormActivity) context).getSupportActionBar().setTitle("Set new mPIN");
        // The note that goes with change mode is cleared so it does not show under the
        // registration panel.
        note.setText("");
        layoutChangeMpin.setVisibility(View.GONE);
        layoutSetMpin.setVisibility(View.VISIBLE);
        registerNew.setVisibility(View.GONE);
    }

    private void initViews(View view) {

        note=view.findViewById(R.id.offline_note);
        layout = view.findViewById(R.id.root_layout);
        layoutChangeMpin = view.findViewById(R.id.layout_change_mpin);
        layoutSetMpin = view.findViewById(R.id.layout_set_mpin);

        etOldPin = view.findViewById(R.id.etOldPin);
        etNewPin = view.findViewById(R.id.etNewPin);
        etConfirmPin = view.findViewById(R.id.etNewPinConfirm);
        layoutChangeMpin = view.findViewById(R.id.layout_change_mpin);
        layoutSetMpin = view.findViewById(R.id.layout_set_mpin);

        setPin = view.findViewById(R.id.setPin);
        setPinConfirm = view.findViewById(R.id.setPinConfirm);

        btnConfirm = view.findViewById(R.id.btnConfirm);
        registerNew = view.findViewById(R.id.btnRegister);
        // Only the change panel shows at first, which matches the starting CHANGE mode.
        layoutSetMpin.setVisibility(View.GONE);
    }

}

package com.eltelor.common.activities.linkAccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Puts the digits of an incoming SMS into the last registered field. The EditText takes priority
 * over the TextInputEditText.
 */
public class OTP_loginReceiver extends BroadcastReceiver {
    private static final String TAG = "OTP_loginReceiver";
    private boolean editTexter = false;
    private boolean editTexterInput = false;
    private EditText editText;
    private TextInputEditText textInputEditText;

    public void setEditText(EditText editTextc) {
        editTexter = true;
        editText = editTextc;
    }

    public void setTextInputEditText(TextInputEditText textInputEditTextc) {
        editTexterInput = true;
        Log.e(TAG, "setTextInputEditText: "+ editTexterInput);
        textInputEditText = textInputEditTextc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        StringBuilder digits = new StringBuilder();
        for (SmsMessage msg : msgs) {
            String msgBody = msg.getMessageBody();
            // Keep only the digits of the SMS body
            String message = digits.append(msgBody.replaceAll("[^0-9]", "")).toString();
            Log.e(TAG, "onReceive: "+editTexterInput);
            Log.e(TAG, "onReceive: OTP received");
            if (editTexter) {
                // Every digit in the body is copied, not just the code.
                editText.setText(message);
            } else  if(editTexterInput){
                textInputEditText.setText(message);
            }
        }
        // One fill per setter call; later broadcasts are ignored until a setter runs again.
        editTexter = false;
        editTexterInput = false;
    }

}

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
 * Puts the code of an incoming SMS into the last registered field. The EditText takes priority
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
        StringBuilder fullBody = new StringBuilder();
        for (SmsMessage msg : msgs) {
            String msgBody = msg.getMessageBody();
            // Keep only the first number of the SMS body, the code
            String message = fullBody.append(msgBody).toString().replaceFirst("(?s)^\\D*(\\d*).*$", "$1");
            Log.e(TAG, "onReceive: "+editTexterInput);
            Log.e(TAG, "onReceive: OTP received");
            if (editTexter) {
                // Later numbers, such as a validity time, are not copied.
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

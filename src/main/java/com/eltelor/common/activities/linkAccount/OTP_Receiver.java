package com.eltelor.common.activities.linkAccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Copies digits from an incoming SMS into whichever fields were registered last. The six-box
 * setter wins over the single EditText, which wins over the TextInputEditText. The field
 * references are static and shared by all instances, but the flags belong to each instance.
 */
public class OTP_Receiver extends BroadcastReceiver {
    public static String TAG = "OTP_RECEIVER";
    private boolean editTexter = false;
    private boolean editTexterInput = false;
    private boolean verify = false;
    private static EditText editText;
    private static EditText editText0;
    private static EditText editText1;
    private static EditText editText2;
    private static EditText editText3;
    private static EditText editText4;
    private static EditText editText5;

    private static TextInputEditText textInputEditText;

    public void setEditText(EditText editTextc) {
        editTexter = true;
        editText = editTextc;
    }

    public void setTextInputEditText(TextInputEditText textInputEditTextc) {
        editTexterInput = true;
        textInputEditText = textInputEditTextc;
    }

    public void setEditText(EditText editTexte0, EditText editTexte1, EditText editTexte2, EditText editTexte3, EditText editTexte4, EditText editTexte5) {
        verify = true;
        editText0 = editTexte0;
        editText1 = editTexte1;
        editText2 = editTexte2;
        editText3 = editTexte3;
        editText4 = editTexte4;
        editText5 = editTexte5;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // The parts of a multipart message are joined, so each pass works on the whole text
        // received so far.
        StringBuilder fullBody = new StringBuilder();
        boolean filled = false;
        for (SmsMessage msg : msgs) {
            String msgBody = fullBody.append(msg.getMessageBody()).toString();
            // Keep only the digits of the SMS body
            String message = msgBody.replaceAll("[^0-9]", "");
            String code = msgBody.replaceFirst("(?s)^\\D*(\\d*).*$", "$1");
            if (verify) {
                // Example: "Code 482913, valid 5 min" becomes "4829135", and the boxes get 4, 8,
                // 2, 9, 1, 3. Fewer than six digits leaves the boxes unchanged.
                if (message.length() >= 6) {
                    filled = true;
                    editText0.setText(String.valueOf(message.charAt(0)));
                    editText1.setText(String.valueOf(message.charAt(1)));
                    editText2.setText(String.valueOf(message.charAt(2)));
                    editText3.setText(String.valueOf(message.charAt(3)));
                    editText4.setText(String.valueOf(message.charAt(4)));
                    editText5.setText(String.valueOf(message.charAt(5)));
                }
            } else if (editTexter) {
                // The first number of the body is the code; later ones, such as a validity time,
                // are left out. Example: "Code 482913, valid 5 min" gives "482913".
                filled = !code.isEmpty();
                editText.setText(code);
            } else if (editTexterInput) {
                filled = !code.isEmpty();
                textInputEditText.setText(code);
            }
        }
        // Flags reset once a code has been filled, so the setter must be called again for the next SMS.
        if (filled) {
            editTexter = false;
            editTexterInput = false;
            verify = false;
        }
    }

}

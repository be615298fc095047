/*
 * Sends a mobile top-up request by SMS for a number the user types or picks from contacts. A
 * picked contact comes back through onActivityResult, where the number is read from the contacts
 * provider, stripped to digits, trimmed of a leading prefix on some lengths and written into the
 * number field. On submit, getOpCode works out an operator code from the number's leading digits,
 * and the click listener maps that code to an operator name. The name, amount, number and code go
 * to SMSHandler.sendPaymentSMS, whose callback clears the button's busy state.
 */
package com.eltelor.offline.offline_fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.contracts.SmsContracts;
import com.eltelor.utils.SMSHandler;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.FormInputView;

public class OfflinePhone extends Fragment {

    Context context;
    ContactFetchWithIndicator enterMobileNo;
    FormInputView enterAmount;
    AnimButton submit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_phone, container, false);
        enterMobileNo = view.findViewById(R.id.enterMobileNo);
        enterAmount = view.findViewById(R.id.enterAmount);
        submit = view.findViewById(R.id.btnSendMoney);
        submit.setOnClickListener(smsPhone);


        // Request code 1 is the one onActivityResult and onContactFetch check for, so the three
        // must stay equal.
        enterMobileNo.onContactButtonClick(() -> startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so results from other pickers never reach the contact
        // code.
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }

    private void onContactFetch(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Cursor cursor = null;
                try {
                    Uri uri = data.getData();
                    // The picked URI points at a single phone row, so the first row after
                    // moveToFirst holds the chosen number.
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String phoneNumber = cursor.getString(phoneIndex);
                    cursor.getString(nameIndex);
                    // Removes every non-digit, so a number typed as "+12 (34) 5678" becomes
                    // "12345678".
                    phoneNumber = phoneNumber.replaceAll("[\\D]", "");
                    // Numbers of 10 digits or fewer are kept as they are, and so are longer ones
                    // of lengths other than 11 or 13.
                    if (phoneNumber.length() > 10) {
                        // Strip the country code prefix
                        switch (phoneNumber.length()) {
                            case 11: {
                                // For 11 digits the first three are dropped and a "0" is put in
                                // front, giving 9 digits; for 13 digits the first three are
                                // dropped, giving 10.
                                phoneNumber = "0" + phoneNumber.substring(3);
                                break;
                            }
                            case 13: {
                                phoneNumber = phoneNumber.substring(3);
                                break;
                            }
                        }
                    }
                    enterMobileNo.setText(phoneNumber, "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the cursor is released even when reading it throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }

    private View.OnClickListener smsPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (enterMobileNo.isValid() && enterAmount.isValid()) {
                // Set busy before the code is checked, which is why the invalid-number branch
                // below must clear it again.
                submit.setBusy(true);
                int opCode = getOpCode(enterMobileNo.getText());
                SmsContracts.SMSSyntaxObject smsSyntaxObject = new SmsContracts.SMSSyntaxObject();
                smsSyntaxObject.Code = "TP";
                smsSyntaxObject.Amount = enterAmount.getText();
                smsSyntaxObject.OperatorCode = String.valueOf(opCode);
                smsSyntaxObject.MobileNumber = enterMobileNo.getText();
                String operatorName;
                // getOpCode returns only 1, 2, 3, 4, 9, 14, 15, 18 or 0, and each nonzero value
                // has a case here, so the default branch is reached only for an unrecognised
                // number.
                switch (opCode) {
                    case 1:
                        operatorName = "Nepal Telecom Prepaid"; break;
                    case 9:
                        operatorName = "NT CDMA (Sky) Prepaid";
                        break;
                    case 14:
                        operatorName = "Nepal Telecom Post-Paid"; break;
                    case 2:
                        operatorName = "Ncell Prepaid"; break;
                    case 18:
                        operatorName = "UTL Fixed Line"; break;
                    case 3:
                        operatorName = "UTL Mobile"; break;
                    case 15:
                        operatorName = "NT Landline (PSTN / CDMA)"; break;
                    case 4:
                        operatorName = "Smart Cell Topup"; break;
                    default:
                        // An unrecognised number sends nothing and returns early, after clearing
                        // the busy state set above.
                        Toast.makeText(context, "Invalid Number", Toast.LENGTH_SHORT).show();
                        submit.setBusy(false);
                        return;
                }
                SMSHandler.sendPaymentSMS(context, operatorName, smsSyntaxObject, () -> submit.setBusy(false));
            }
        }
    };


    /**
     * Looks at the first three characters; for example "9841234567" gives prefix "984", whose
     * first digit is 9, so the first switch returns 1, while "0141234567" matches series "01" and
     * returns 15.
     */
    public int getOpCode(String mobileNumber) {
        String prefix = mobileNumber.substring(0, 3);
        String series = prefix.substring(0, 2);
        // Numbers starting with 9 or with 01 are matched on their whole three-digit prefix; any
        // prefix not listed returns 0.
        if (series.equals("01") || prefix.substring(0, 1).equals("9")) {
            switch (prefix) {
                case "980":
                case "981":
                case "982":
                    return 2;
                case "984":
                case "986":
                case "976":
                    return 1;
                case "985":
                    return 14;
                case "974":
                case "988":
                    return 9;
                case "961":
                case "962":
                    return 4;
                case "972":
                    return 3;
                case "014":
                case "015":
                case "016":
                    return 15;
                case "012":
                    return 18;
                default:
                    return 0;
            }
        } else {
            // Other numbers are judged by their fourth character, so "0214567890" gives "4" and
            // returns 15; this branch needs at least four characters, or substring throws.
            switch (mobileNumber.substring(3, 4)) {
                case "6":
                case "4":
                case "5":
                    return 15;
                case "2":
                    return 18;
                default:
                    return 0;
            }
        }
    }
}

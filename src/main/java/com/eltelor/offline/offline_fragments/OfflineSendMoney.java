/*
 * Collects a mobile number and an amount, then sends a wallet transfer by SMS instead of over the
 * network. The number can be typed or picked from the phone's contacts. The picker is launched
 * with request code 1, and its result comes back through onActivityResult into onContactFetch,
 * which normalises the digits and writes them into the number field. Submitting runs isValidForm
 * first, and only a valid form reaches sendMoneyOffline, which keeps the button busy until the SMS
 * handler calls back.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.contracts.SmsContracts;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.eltelor.utils.customviews.FormInputView;

public class OfflineSendMoney extends Fragment {

    private ContactFetchInput mobileNo;
    private FormInputView amount;
    private com.eltelor.utils.customviews.AnimButton submit;

    private Context context;
    private String CHANGEMPIN = "changeMpin";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so onContactFetch can reach the content resolver when the picker result arrives.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this component
        View viewByLayout =  inflater.inflate(R.layout.offline_send_money_layout, container, false);
        mobileNo = viewByLayout.findViewById(R.id.enterMobile);
        amount = viewByLayout.findViewById(R.id.enterAmount);
        submit = viewByLayout.findViewById(R.id.btnSendMoney);
        submit.setOnClickListener(v -> {
            if(isValidForm()){
                sendMoneyOffline();
            }
        });

        // The picker is limited to phone entries, so the returned URI points at a row that has
        // NUMBER and DISPLAY_NAME columns.
        mobileNo.onContactButtonClick(() -> {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
        });

        return viewByLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 matches the contact picker launched in onCreateView; other results are
        // ignored.
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, intent);
        }
    }

    private  void onContactFetch(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (reqCode == 1) {
                Cursor cursor = null;
                try {
                    Uri uri = data.getData();
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    // Only the first row is read. Any exception here or below is caught and
                    // printed, leaving the field unchanged, and the finally block closes the
                    // cursor either way.
                    cursor.moveToFirst();

                    int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String phoneNo = cursor.getString(phoneIdx);
                    String name = cursor.getString(nameIdx);
                    // Drops every non-digit, so "+1 (234) 567-8901" becomes "12345678901".
                    phoneNo = phoneNo.replaceAll("[\\D]", "");

                    // strip the country code prefix
                    if(phoneNo.length()>10) {
                        // Only lengths 11 and 13 are rewritten; 12 or 14 and more digits are kept
                        // as they are. For 13 digits the first three are dropped, so 1234567890123
                        // becomes 4567890123. For 11 digits the first three are replaced by a
                        // single 0, so 12345678901 becomes 045678901.
                        switch (phoneNo.length()) {
                            case 11:
                                phoneNo = "0" + phoneNo.substring(3);
                                break;
                            case 13:
                                phoneNo = phoneNo.substring(3);
                                break;
                        }
                    }
                    mobileNo.setText(phoneNo, "");
                }catch (Exception ex){
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            Log.e("Failed", "Not able to pick contact");
        }
    }

    private void sendMoneyOffline() {
        // Set before sending; only the SMS handler's callback clears it, so the button stays busy
        // for the whole send.
        submit.setBusy(true);
        SmsContracts.SMSSyntaxObject data = new SmsContracts.SMSSyntaxObject();
        // WT is the transaction code placed in the SMS syntax object, along with the number and
        // amount exactly as entered.
        data.Code = "WT";
        data.PrabhuPAYUser= mobileNo.getText();
        data.Amount= amount.getText();

        com.eltelor.utils.SMSHandler.sendPaymentSMS(getContext(),"Wallet Transfer", data, () -> {
            submit.setBusy(false);
        });
    }

    private boolean isValidForm() {
        // Both fields must pass their own checks and the amount must be at least 10, so "9.99"
        // fails and "10" passes.
        return(mobileNo.isValid()&& amount.isValid()) && (!(Float.parseFloat(amount.getText().toString())<10));
    }
}

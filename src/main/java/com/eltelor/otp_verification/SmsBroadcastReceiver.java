/*
 * Receives SMS Retriever broadcasts and hands either the one-time code or a timeout to an optional
 * listener set through setOnOtpListeners.
 */
package com.eltelor.otp_verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsBroadcastReceiver";
    /**
     * Stays null until setOnOtpListeners is called; while it is null, both the code and the
     * timeout are dropped without a callback.
     */
    OtpReceiveListener otpreceive = null;
    public void setOnOtpListeners(OtpReceiveListener otplistener) {
        otpreceive = otplistener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Only SUCCESS and TIMEOUT are acted on; any other status code falls through with no
            // callback.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.d(TAG, "onReceive: message received");
                    // Extract one-time code from the message and pass it to the listener
                    if (otpreceive != null) {
                        // Removes the fixed prefix text wherever it appears. Anything else in the
                        // message, such as text after the code, stays in the value passed to the
                        // listener.
                        String otp = message.replace("<#> Your OTP Code is ", "");
                        otpreceive.onOtpReceived(otp);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    Log.d(TAG, "onReceive: failure");
                    if (otpreceive != null) {
                        otpreceive.onOtpTimeout();
                    }
                    break;
            }
        }
    }

    public interface OtpReceiveListener {
        void onOtpReceived(String otp);
        void onOtpTimeout();
    }
}

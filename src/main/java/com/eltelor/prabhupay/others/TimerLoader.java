package com.eltelor.prabhupay.others;

import android.os.CountDownTimer;
import android.util.Log;

import com.eltelor.utils.customviews.AnimButton;

public class TimerLoader {
    static CountDownTimer countDownTimer;
    public static AnimButton busyButton;

    /**
     * Runs for 10 s with 1 s ticks, and each tick forces the button back to busy. Only the latest
     * timer and button are held; starting a new timer cancels the previous one.
     */
    public static void showTimer(AnimButton button, String tag) {
        stopTimer();
        busyButton = button;
        countDownTimer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(tag, "onTick: " + busyButton.isBusy() + "  " + millisUntilFinished);
                try {
                    if (!busyButton.isBusy()) {
                        busyButton.setBusy(true);
                        Log.e(tag, "onTick: " + busyButton.isBusy());
                    }
                } catch (Exception e) {
                    Log.e(tag, "onTick: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }

        }.start();
    }

    /**
     * Safe to call before any showTimer.
     */
    public static void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}

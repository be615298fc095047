/*
 * Counts nested busy and free calls so one progress indicator is shown on the first busy call and
 * hidden only when the last one is freed. Each call is logged under the given tag along with the
 * caller label as.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.eltelor.utils.anim.Balloon;

public class ProgressHelper{
    private int busyCount = 0;
    /**
     * Starts as false, like the hidden indicator, so the first busy() shows it.
     */
    private boolean isBusy = false;
    private String TAG;
    private Activity activity;
    private ProgressBar _progressBar;

    private ProgressHelper(String _TAG, Activity _activity, ProgressBar _pb){
        TAG = _TAG;
        activity = _activity;
        _progressBar = _pb;
    }

    public static ProgressHelper newInstance(String _TAG, Activity _activity, ProgressBar _pb){
        return new ProgressHelper(_TAG, _activity, _pb);
    }

    public void busy(String as){
       setBusy(true, as);
    }

    public void free(String as){
        setBusy(false, as);
    }

    private void setBusy(final boolean busy, final String as){
        Log.d(TAG, "setBusy; try: "+busy+"; count: "+busyCount+"; as: "+as);
        if(busy){
            busyCount ++;
        }else{
            busyCount --;
        }
        // Only toggle the indicator when the busy state actually changes
        boolean doAction = (isBusy && busyCount <= 0) || (!isBusy && busyCount > 0);
        // An extra free at count 0 gives -1. Since isBusy is false, no action runs, and the count
        // is reset to 0.
        if(busyCount < 0){
            busyCount = 0;
        }
        if(doAction){
            activity.runOnUiThread(() -> {
                // Up to API 19 visibility is toggled; later versions play the animation from
                // Balloon.up or Balloon.down instead.
                if (Build.VERSION.SDK_INT <= 19)
                    _progressBar.setVisibility(busy?View.VISIBLE:View.GONE);
                else
                    _progressBar.startAnimation(busy ? Balloon.up(activity) : Balloon.down(activity));
            });
            // Updated at once on the calling thread, while the visual change is posted to the UI
            // thread.
            isBusy = busy;
            Log.d(TAG, "setBusy; "+(busy?"BalloonUp":"BalloonDown"));
        }
    }
}

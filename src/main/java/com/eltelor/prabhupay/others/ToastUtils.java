/*
 * Shows one reused long toast only while the app's own activity tops the most recent task.
 * showNormalToast first cancels any held toast, then builds or retexts the shared toast and asks
 * ActivityManager for the running task before showing it.
 */
package com.eltelor.prabhupay.others;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.List;

public class ToastUtils {
    private static Toast mToast;

    private static Toast mToastNormal;
    private static View view;

    /**
     * Reads only the newest task and tests whether its top activity's component string contains
     * name; no task info gives false.
     */
    public static boolean isActivityRunning(String name, Context cxt)
    {
        android.app.ActivityManager am = (android.app.ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);

        List<android.app.ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String runningName = null;
        if (taskInfo != null && !taskInfo.isEmpty()) runningName = taskInfo.get(0).topActivity.toString();
        return (runningName != null ? runningName.contains(name) : false);
    }

    public static void showNormalToast(Context cxt,String msg){
        cancel();

        // Built once with the application context, and later calls only change its text.
        if (mToastNormal == null) {
            mToastNormal = Toast.makeText(cxt.getApplicationContext(), msg, Toast.LENGTH_LONG);
        }
        mToastNormal.setText(msg);
        if (isActivityRunning(cxt.getPackageName(), cxt)) {
            mToastNormal.show();
        }
    }
    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }


}

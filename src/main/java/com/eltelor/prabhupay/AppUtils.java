package com.eltelor.prabhupay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

@SuppressWarnings("ALL")
public class AppUtils  {
     public static final String manifestPackageName = "com.eltelor";

     public String applicationId(Context context) {
         return context.getApplicationContext().getPackageName();
     }

     /**
      * Returns the same value as applicationId, which is the package name at runtime, not
      * manifestPackageName.
      */
     public String releaseApplicationID(Context context) {
        return applicationId(context);
     }

     /**
      * Opens this app's store page so the user can install the update; the web page when no
      * store app is there.
      */
     public static void startAppUpdate(Activity activity) {
         String id = activity.getApplicationContext().getPackageName();
         try {
             activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
         } catch (ActivityNotFoundException e) {
             activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
         }
     }
}

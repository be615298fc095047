package com.eltelor.prabhupay;

import android.content.Context;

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
}

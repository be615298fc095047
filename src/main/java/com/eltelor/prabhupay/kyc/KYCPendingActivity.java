/*
 * Shows a pending-verification screen whose two exits, the logout text and the back button, both
 * log the user out. Logout clears the stored session and verification data, blanks the customer
 * id, restarts at the starter screen and closes the task, then notifies the server and ignores the
 * result.
 */
package com.eltelor.prabhupay.kyc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;
import com.eltelor.prabhupay.core.api.UserAPI;
import com.eltelor.prabhupay.core.prefs.UserPref;

import io.reactivex.observers.DisposableObserver;

public class KYCPendingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_pending);

        TextView logoutView;
        logoutView = findViewById(R.id.text_view_logout);

        logoutView.setOnClickListener(v -> logoutUser(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
       logoutUser(getApplicationContext());
    }

    /**
     * Local data is cleared and navigation done before the network call, so logout on the device
     * does not wait on the server response.
     */
    private void logoutUser(Context context) {
        UserPref.clearUserSessionData(context);
        KycPref.clearDatas(context);
        // A failure while setting the empty id is logged and does not stop the logout.
        try {
            new UserPref().setCustomerId(context, "");
        }catch (Exception ex){
            Log.e("Error Logging",ex.toString());
        }

        Intent intent = new Intent(context, StarterActivity.class);
        startActivity(intent);
        finishAffinity();

        JsonObject jsonObject = new JsonObject();
        // The request carries the unique id read from UserPref.
        jsonObject.addProperty("uniqueId", UserPref.getUniqueId(context));

        UserAPI.logoutUser(context,jsonObject)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        //Do nothing
                    }

                    @Override
                    public void onComplete() {
                        //Do nothing
                    }
                });
    }
}

/*
 * Entry screen for Firebase dynamic links: it asks the library to resolve a link from the
 * launching intent, starts DeepLinkActivity when one is found, and finishes itself whether the
 * lookup succeeds, finds nothing or fails.
 */
package com.eltelor.deeplink;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.eltelor.R;

public class DeepEntranceActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_entrance);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Result is null if no link is found
                    if (pendingDynamicLinkData != null) {
                        // The new intent has no extras or data, so DeepLinkActivity does not
                        // receive the link itself and picks its page from its own other sources.
                        startActivity(new Intent(this, DeepLinkActivity.class));
                    }
                    finish();
                })
                .addOnFailureListener(this, e -> {
                    // A failed lookup is only logged, and the screen closes without telling the
                    // user.
                    Log.w("this", "getDynamicLink:onFailure", e);
                    finish();
                });
    }
}

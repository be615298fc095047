/*
 * Shows a notification page whose toolbar navigation icon and notification_back button both go
 * through onBackPressed, so either one returns to the previous screen.
 */
package com.eltelor.common.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.R;

public class NotificationsActivity extends AppCompatActivity {

    Button btn_gobacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_page);

        getIntent();


        btn_gobacks = (Button) findViewById(R.id.notification_back);

        Toolbar toolbar = findViewById(R.id.toolbar_notification);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        getSupportActionBar().setTitle("Notification");

        btn_gobacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified NotificationsActivity.this is needed because inside the anonymous
                // listener a bare this refers to the listener.
                NotificationsActivity.this.onBackPressed();
            }
        });



    }
}

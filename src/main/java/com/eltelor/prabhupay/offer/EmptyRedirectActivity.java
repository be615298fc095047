/*
 * A standalone screen with a toolbar titled "Offers" whose back arrow calls onBackPressed, and a
 * button that calls finish, so both ways close the screen.
 */
package com.eltelor.prabhupay.offer;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.AnimButton;

public class EmptyRedirectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_redirect);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // getSupportActionBar works here only because setSupportActionBar ran on the line above.
        getSupportActionBar().setTitle("Offers");
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        AnimButton backBtn = findViewById(R.id.no_event_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

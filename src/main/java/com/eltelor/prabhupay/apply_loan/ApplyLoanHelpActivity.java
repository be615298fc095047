package com.eltelor.prabhupay.apply_loan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.prabhupay.R;

/**
 * Welcome page of digital credit, shown until the customer has read it once (PrefManager's
 * first-launch flag); it then leads to DigitalCreditActivity, where later visits go directly.
 */
public class ApplyLoanHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            openDigitalCredit();
            return;
        }
        setContentView(R.layout.activity_apply_loan_help);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.digital_credit);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        findViewById(R.id.proceed).setOnClickListener(v -> {
            prefManager.setIsFirstTimeLaunch(false);
            openDigitalCredit();
        });
    }

    private void openDigitalCredit() {
        startActivity(new Intent(this, DigitalCreditActivity.class));
        finish();
    }
}

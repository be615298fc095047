/*
 * Form host for one offline service: it reads the service key sent by OfflineActivity, sets the
 * toolbar title to match and places the chosen fragment in offline_second_frame. Statement and
 * Check Balance share one MPIN fragment, told apart only by the title argument. Change MPIN gets
 * its title under a different argument key. Wallet transfer and phone top-up get no arguments, and
 * every other key shows a not-ready placeholder.
 */
package com.eltelor.offline;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.common.fragments.NotReadyFragment;
import com.eltelor.offline.offline_fragments.ChangeMPINFragment;
import com.eltelor.offline.offline_fragments.OfflineMPIN;
import com.eltelor.offline.offline_fragments.OfflinePhone;
import com.eltelor.offline.offline_fragments.OfflineSendMoney;

public class OfflineFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_form);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Routes the toolbar arrow through onBackPressed, so it behaves exactly like the system
        // back action.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // A switch on a String throws NullPointerException when the value is null, so this screen
        // must be started with the EXTRA_INTENT string present.
        String title = getIntent().getStringExtra(Intent.EXTRA_INTENT);
        // A single bundle is created up front, but only the branches that pass arguments fill and
        // attach it.
        Bundle bundle = new Bundle();
        switch (title) {
            case "statement":
                getSupportActionBar().setTitle("Statement");
                // The statement and balance screens reuse OfflineMPIN; the Intent.EXTRA_TITLE
                // value ("Statement" here, "Check Balance" below) is what tells the fragment which
                // request it serves.
                Fragment statementFragment = new OfflineMPIN();
                bundle.putString(Intent.EXTRA_TITLE, "Statement");
                statementFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.offline_second_frame, statementFragment).commit();
                break;
            case "changeMpin":
                getSupportActionBar().setTitle("Change MPIN");
                Fragment changeMpinFragment = new ChangeMPINFragment();
                // ChangeMPINFragment receives its title under the plain key "title", not
                // Intent.EXTRA_TITLE as OfflineMPIN does.
                bundle.putString("title", "Change MPIN");
                changeMpinFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.offline_second_frame, changeMpinFragment).commit();
                break;
            case "sendMoney":
                getSupportActionBar().setTitle("Wallet Transfer");
                OfflineSendMoney offlinesendmoney = new OfflineSendMoney();
                getSupportFragmentManager().beginTransaction().replace(R.id.offline_second_frame, offlinesendmoney).commit();
                break;
            case "balance":
                getSupportActionBar().setTitle("Check Balance");
                Fragment balanceFragment = new OfflineMPIN();
                bundle.putString(Intent.EXTRA_TITLE, "Check Balance");
                balanceFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.offline_second_frame, balanceFragment).commit();
                break;
            case "Top up Phone":
                getSupportActionBar().setTitle("Top up Phone");
                OfflinePhone offlinephone = new OfflinePhone();
                getSupportFragmentManager().beginTransaction().replace(R.id.offline_second_frame, offlinephone).commit();
                break;
            // Catches every other key, including "Television", "Internet" and "RC Pin" sent by
            // OfflineActivity. No title is set in this branch.
            default:
                getSupportFragmentManager().beginTransaction().replace(R.id.offline_second_frame, new NotReadyFragment()).commit();
                break;
        }
    }
}

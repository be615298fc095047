/*
 * Product grid screen for the Internet, RC Pin and Television services. It reads the service key
 * from Intent.EXTRA_INTENT, uses it directly as the toolbar title, and passes the same key under
 * the same extra name to OfflineGridList in offlineFrame.
 */
package com.eltelor.offline;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.eltelor.R;
import com.eltelor.offline.offline_fragments.OfflineGridList;

public class OfflineProductActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_product_grid);
        Toolbar toolbar = findViewById(R.id.toolbar_offlines);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // The key doubles as the visible title, so the title text shown is exactly the case label
        // matched below.
        String title = getIntent().getStringExtra(Intent.EXTRA_INTENT);
        getSupportActionBar().setTitle(title);

        Bundle bundle = new Bundle();
        // A null key throws NullPointerException here. Any key other than the three listed leaves
        // offlineFrame without a fragment.
        switch (title) {
            case "Internet":
            case "RC Pin":
            case "Television":
                Fragment fragment = new OfflineGridList();
                bundle.putString(Intent.EXTRA_INTENT, title);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.offlineFrame, fragment).commit();
                break;
        }
    }
}

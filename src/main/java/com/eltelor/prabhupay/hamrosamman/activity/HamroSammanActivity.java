/*
 * Hosts the Hamro Samman screens in a navigation host container. It sets the toolbar as the action
 * bar, titles it from the hamro_samman string, and gives it a back arrow. Which screens appear,
 * and how they move between each other, is up to the fragments and their navigation actions.
 */
package com.eltelor.prabhupay.hamrosamman.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;

import com.eltelor.prabhupay.R;

public class HamroSammanActivity extends AppCompatActivity {

    private FragmentContainerView navHostFragment;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamro_samman);

        toolbar = findViewById(R.id.toolbar_hamro_samman);
        navHostFragment = findViewById(R.id.nav_host_fragment);

        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just been called with the toolbar.
        getSupportActionBar().setTitle(getResources().getString(R.string.hamro_samman));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Sends the toolbar arrow through onBackPressed, so it behaves like the system back
        // button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

}

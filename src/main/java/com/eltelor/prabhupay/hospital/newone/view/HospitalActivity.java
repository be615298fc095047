/*
 * Runs the hospital ticket flow inside a navigation host and ties the toolbar to its
 * NavController, so the title and up arrow follow the current destination. The patient-type screen
 * is the only top-level destination. On that screen the toolbar arrow is set by hand and calls
 * onBackPressed instead of navigating up. Every destination change also rebuilds the options menu.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.eltelor.prabhupay.R;

public class HospitalActivity extends AppCompatActivity {
    private AppBarConfiguration appBarConfiguration;
    private NavController navController;
    private String fragmentLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_new);

        Toolbar toolbar = findViewById(R.id.toolbar_hospital);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.patient_type));

        // With hospitalPatientTypeFragment as the only top-level destination, NavigationUI shows
        // no up arrow there and shows one on every other destination.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.hospitalPatientTypeFragment)
                .build();

        // findFragmentById returns null when the container does not hold a NavHostFragment, and
        // navController then stays unset for the calls below.
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_hospital);
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
        }

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);

        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {

            // String.valueOf turns a null label into "null", so the equals check below never runs
            // on null.
            fragmentLabel = String.valueOf(destination.getLabel());

            // The start destination closes the activity instead of navigating up
            if (fragmentLabel.equals("Patient Type")) {
                // NavigationUI hides the arrow on a top-level destination, so it is put back by
                // hand here.
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                toolbar.setNavigationOnClickListener(view -> onBackPressed());
            }

            supportInvalidateOptionsMenu();
        });
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            supportInvalidateOptionsMenu();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops to the previous destination in the graph. When there is nothing to pop, such as at
        // the top-level destination, it falls back to the activity's default up handling.
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.fragment_container_hospital),
                appBarConfiguration)
                || super.onSupportNavigateUp();
    }
}

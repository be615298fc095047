/*
 * Hosts the QR screen as a two-page pager: page 0 scans a code and page 1 shows the user's own
 * code. Two header labels act as tabs: tapping one moves the pager, and scrolling the pager
 * recolors the tabs. The "QR_TUNNEL" intent extra is copied into the static qrTunnel field, which
 * QRScanFragment reads to choose what to do with a scanned code. The value "QR_TUNNEL_DASH" also
 * makes back navigation open LandingActivity instead of returning to the previous screen.
 */
package com.eltelor.common.qr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltelor.R;
import com.eltelor.prabhupay.landing.LandingActivity;

public class QRScanActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView scanQR, viewMyQR;

    /**
     * Static so that QRScanFragment can read it without a reference to this activity. It holds the
     * raw extra from the most recent onCreate, so a second instance overwrites it for both.
     */
    public static String qrTunnel;

    @Override
    public void onBackPressed() {
        // In dashboard mode, back starts LandingActivity and finishes this screen. Any other mode
        // uses normal back handling.
        if (qrTunnel.equals("QR_TUNNEL_DASH")) {
            startActivity(new Intent(QRScanActivity.this, LandingActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);

        viewPager = findViewById(R.id.qr_scan_view_pager);
        scanQR = findViewById(R.id.scan_qr);
        viewMyQR = findViewById(R.id.my_qr);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The toolbar arrow goes through onBackPressed, so it follows the same dashboard rule as
        // the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        getSupportActionBar().setTitle("Scan QR");

        // Must run before a scan arrives, because QRScanFragment.handleResult compares this value
        // with "QR_TUNNEL_DASH".
        qrTunnel = getIntent().getStringExtra("QR_TUNNEL");

        // With BEHAVIOR_SET_USER_VISIBLE_HINT, pages the pager keeps alive are resumed even when
        // off screen. The scan page can therefore keep its camera running while page 1 is shown.
        QRSlidePagerAdapter qrSlidePagerAdapter = new QRSlidePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

        viewPager.setAdapter(qrSlidePagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses onPageScrolled rather than onPageSelected, so the tabs follow the drag.
                // Position is the page at the left edge: while dragging from page 0 toward page 1
                // it stays 0, and it becomes 1 once page 1 settles.
                updateActivePageTab(position);
            }
            @Override public void onPageSelected(int position) { }
            @Override public void onPageScrollStateChanged(int state) { }
        });

        // setActivePage recolors the tabs at once instead of waiting for the scroll callback.
        scanQR.setOnClickListener(v -> setActivePage(0));

        viewMyQR.setOnClickListener(v -> setActivePage(1));
    }

    private void setActivePage(int pageId) {
        viewPager.setCurrentItem(pageId);
        updateActivePageTab(pageId);
    }

    /**
     * Resets both tabs to black on white, then highlights exactly one. Page 0 highlights the scan
     * tab, and any other id highlights the my-QR tab.
     */
    private void updateActivePageTab(int pageId) {
        scanQR.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        scanQR.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        viewMyQR.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        viewMyQR.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        if(pageId == 0) {
            scanQR.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            scanQR.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryLight));
        } else {
            viewMyQR.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            viewMyQR.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryLight));
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity. FragmentStatePagerAdapter
     * creates pages on demand through getItem and can destroy and recreate them.
     */
    private static class QRSlidePagerAdapter extends FragmentStatePagerAdapter {
        public QRSlidePagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            // Position 0 gives a scanner and any other position gives the own-code view. Each call
            // creates a new fragment.
            return position == 0 ? new QRScanFragment() : new QRViewFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

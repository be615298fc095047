/*
 * Offline home screen: it shows a one-image banner carousel and wires each service tile to
 * OfflineFormActivity, passing a service key that the form screen switches on. The tickets tile
 * opens the tickets screen instead. The go-online button leaves this screen only when a
 * connectivity ping succeeds. Back navigation needs two presses within two seconds, tracked
 * through quitTimeout.
 */
package com.eltelor.offline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.mytickets.MyTicketsActivity;
import com.eltelor.utils.Connectivity;
import com.eltelor.utils.TimerUtils;
import com.eltelor.utils.reflection.Reflect;
import com.synnapps.carouselview.CarouselView;

public class OfflineActivity extends AppCompatActivity {


    /**
     * The carousel takes its page count from this array's length, so its single drawable gives
     * exactly one page, and each position the image listener receives indexes into it.
     */
    private final int[] sampleImage = {R.drawable.offline_banner};
    private CarouselView carouselView;

    /**
     * Holds whatever TimerUtils.setTimeout returned for the pending exit window; non-null means a
     * first back press happened less than 2000 ms ago.
     */
    private Object quitTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        // Must run before setImageListener because initViews is what assigns carouselView.
        initViews();

        // The listener is called per page position, and each call loads the matching drawable with
        // 16-pixel rounded corners into the view the carousel supplies.
        carouselView.setImageListener((position, imageView) -> {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setContentDescription(getResources().getString(R.string.offline_banner_CD));
            Glide.with(getApplicationContext())
                    .load(sampleImage[position])
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                    .into(imageView);
        });
        carouselView.setPageCount(sampleImage.length);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PrabhuPAY (Offline)");

        LinearLayout wallet_transfer = findViewById(R.id.wallet_transfer);
        LinearLayout check_balance = findViewById(R.id.check_balance);
        LinearLayout statement = findViewById(R.id.statement);
        LinearLayout change_mpin = findViewById(R.id.change_mpin);
        LinearLayout offline_television = findViewById(R.id.offline_television);
        LinearLayout offline_phone = findViewById(R.id.offline_phone);
        LinearLayout offline_internet = findViewById(R.id.offline_internet);
        LinearLayout offline_rcpin = findViewById(R.id.offline_rcpin);
        LinearLayout offline_my_tickets = findViewById(R.id.offline_my_tickets);
        carouselView = (CarouselView) findViewById(R.id.carouselView);
        Button goOnline = findViewById(R.id.goOnline);

        // Each key below must match a case in OfflineFormActivity's switch; "Television", "Top up
        // Phone" and the others are compared exactly, so a different spelling or case reaches its
        // default branch.
        wallet_transfer.setOnClickListener(v -> {
            navigateToOfflineFormActivity("sendMoney");
        });

        check_balance.setOnClickListener(v -> {
            navigateToOfflineFormActivity("balance");
        });

        statement.setOnClickListener(v -> {
            navigateToOfflineFormActivity("statement");
        });

        change_mpin.setOnClickListener(v -> {
            navigateToOfflineFormActivity("changeMpin");
        });

        offline_television.setOnClickListener(v -> {
            navigateToOfflineFormActivity("Television");
        });

        offline_phone.setOnClickListener(v -> {
            navigateToOfflineFormActivity("Top up Phone");
        });

        offline_internet.setOnClickListener(v -> {
            navigateToOfflineFormActivity("Internet");
        });

        offline_rcpin.setOnClickListener(v -> {
            navigateToOfflineFormActivity("RC Pin");
        });

        offline_my_tickets.setOnClickListener(v -> {
            myTicketsOnClick();
        });

        goOnline.setOnClickListener(v -> {
            goOnlineOnClick();
        });
    }


    /**
     * The key travels under Intent.EXTRA_INTENT, which OfflineFormActivity reads with
     * getStringExtra before choosing its fragment and toolbar title.
     */
    private void navigateToOfflineFormActivity(String titleCaller) {
        Intent requestform = new Intent(OfflineActivity.this, OfflineFormActivity.class);
        requestform.putExtra(Intent.EXTRA_INTENT, titleCaller);
        startActivity(requestform);
    }


    private void myTicketsOnClick() {
        Intent tickets = new Intent(OfflineActivity.this, MyTicketsActivity.class);
        tickets.putExtra("from", "1");
        startActivity(tickets);
    }

    /**
     * Stays on the offline screen and only shows a toast when Connectivity.ping returns false. On
     * success it calls finish, so this screen is not left behind the started activity.
     */
    private void goOnlineOnClick() {
        boolean isConnected = Connectivity.ping(this);
        if (isConnected) {
            // The target activity class comes from Reflect.classOnly applied to
            // UriContracts.URI_STARTER_ACT rather than from a direct class reference.
            startActivity(new Intent(this, Reflect.classOnly(UriContracts.URI_STARTER_ACT)));
            finish();
        } else {
            Toast.makeText(this, "No Internet Connection Detected!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows the hint and arms a 2000 ms timer whose callback clears
        // quitTimeout, so a press after the window counts as a first press again. A press while
        // the handle is still set falls through to the default back handling.
        if (quitTimeout == null) {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            quitTimeout = TimerUtils.setTimeout(() -> {
                TimerUtils.clearTimeout(quitTimeout);
                quitTimeout = null;
            }, 2000L);
        } else {
            super.onBackPressed();
        }
    }
}

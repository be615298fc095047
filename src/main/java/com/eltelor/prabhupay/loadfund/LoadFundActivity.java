/*
 * Shows the list of ways to add money to the wallet and sends the user on to the screen for
 * whichever option they tap. onCreate inflates the layout, and initView then sets up the toolbar,
 * attaches a click handler to each option view and requests a note text from the server. The bank
 * options open GatewaySelectActivity with a title, a gateway API name and a bank type as extras.
 * The card option also passes a prebuilt one-entry gateway list, and Connect IPS opens a bottom
 * sheet instead of a new screen. When the note request succeeds, its text goes into exceedMessage.
 */
package com.eltelor.prabhupay.loadfund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.eltelor.common.activities.linkAccount.LinkAccountActivity;
import com.eltelor.common.activities.search.BottomSheetLoadFund;
import com.eltelor.common.activities.search.GatewaySelectActivity;
import com.eltelor.core.models.IGateway;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.interfaces.ApiCallBack;

import java.util.ArrayList;

public class LoadFundActivity extends AppCompatActivity {

    /**
     * Written only from the network callback in getExceedMessage, so it must be bound in initView
     * before that request is made.
     */
    private TextView exceedMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_fund);


        // Must come after setContentView, because every findViewById in initView looks up views in
        // that layout.
        initView();


    }


    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on the toolbar having been made the support action bar on the line before;
        // without that, getSupportActionBar would not refer to this toolbar.
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.load_fund_option));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        View loadFromCard = findViewById(R.id.loadviacard);
        View eBanking = findViewById(R.id.ebanking);
        View mBanking = findViewById(R.id.mbanking);
        View connectIPS = findViewById(R.id.connectips);
        View linkAccount = findViewById(R.id.linkAccount);
        View linkManageCard = findViewById(R.id.linkmanagecard);
        exceedMessage = findViewById(R.id.text);

        loadFromCard.setOnClickListener(view -> loadViaCard());
        eBanking.setOnClickListener(view -> eBanking());
        mBanking.setOnClickListener(view -> mBanking());
        linkAccount.setOnClickListener(view -> linkAccountPressed());
        ButtonUtils.clickListener(connectIPS, view -> connectIPS());
        linkManageCard.setOnClickListener(view -> linkManageCard());
        // Called last so that exceedMessage is already bound when the callback writes to it.
        getExceedMessage();

    }

    /**
     * eBanking and mBanking differ only in their title and INTENT_BANK_TYPE ("eBank" or "mBank");
     * both ask GatewaySelectActivity to load gateways through "LoadGateWays". With
     * FLAG_ACTIVITY_REORDER_TO_FRONT, an instance already in the task is brought forward instead
     * of a second one being stacked.
     */
    private void eBanking() {

        Intent intent = new Intent(LoadFundActivity.this, GatewaySelectActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getApplicationContext().getResources().getString(R.string.eBanking));
        intent.putExtra("INTENT_GATEWAY_API", "LoadGateWays");
        intent.putExtra("INTENT_BANK_TYPE", "eBank");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void mBanking() {
        Intent intent = new Intent(LoadFundActivity.this, GatewaySelectActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getApplicationContext().getResources().getString(R.string.mobile_banking));
        intent.putExtra("INTENT_GATEWAY_API", "LoadGateWays");
        intent.putExtra("INTENT_BANK_TYPE", "mBank");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens LinkAccountActivity instead, with "NPSLinkAccountLists" as the list API and "mBank" as
     * the bank type.
     */
    private void linkAccountPressed() {
        Intent intent = new Intent(LoadFundActivity.this, LinkAccountActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getApplicationContext().getResources().getString(R.string.link_account));
        intent.putExtra("INTENT_GATEWAY_API", "NPSLinkAccountLists");
        intent.putExtra("INTENT_BANK_TYPE", "mBank");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Unlike the bank options, this puts a one-item gateway list (id "100") in INTENT_GATEWAY_LIST
     * next to the API name, so the next screen receives that gateway directly.
     */
    private void loadViaCard() {
        Intent intent = new Intent(LoadFundActivity.this, GatewaySelectActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, getApplicationContext().getResources().getString(R.string.load_via_card));
        ArrayList<IGateway> list = new ArrayList<>();
        IGateway iGateway = new IGateway("100", "https://payment.paywallet.example/Images/GatewayLogo/SCT.jpg", "SCT", "Card", "");
        list.add(iGateway);
        intent.putParcelableArrayListExtra("INTENT_GATEWAY_LIST", list);
        intent.putExtra("INTENT_GATEWAY_API", "LoadGateWays");
        intent.putExtra("INTENT_BANK_TYPE", "Card");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * Stays on this screen: shows a BottomSheetLoadFund dialog for the fixed gateway with id "39"
     * and the "nchl" argument, added without a fragment tag.
     */
    private void connectIPS() {
        IGateway iGateway = new IGateway("39", "https://payment.paywallet.example/Images/GatewayLogo/ConnectIPS.jpg", "NCHL Connect IPS", "connectIPS", "");
        BottomSheetLoadFund bottomSheetLoadFund = new BottomSheetLoadFund(iGateway, "nchl");
        bottomSheetLoadFund.show(getSupportFragmentManager(), null);
    }

    /**
     * Only shows a short toast; it does not navigate anywhere.
     */
    private void linkManageCard() {
        Toast.makeText(this, "Service Not Yet Available", Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts an empty JSON body to "PaymentGateway/GetFundLoadNoteMessage". On success the "data"
     * field is shown, with "" passed to JsonUtils.safeString as the fallback. On failure the text
     * view keeps whatever it showed before.
     */
    public void getExceedMessage() {
        CallRepo.getData(getApplicationContext(), "PaymentGateway/GetFundLoadNoteMessage", new JsonObject(), true, false, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject wholeBody) {
                exceedMessage.setText(JsonUtils.safeString(wholeBody.get("data"), ""));
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }
}

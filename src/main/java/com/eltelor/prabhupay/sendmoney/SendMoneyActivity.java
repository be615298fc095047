package com.eltelor.prabhupay.sendmoney;

import android.os.Bundle;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.dakshina.DashainDakshineActivity;

/**
 * Send money to a wallet user: the recipient is found by mobile number / email or by QR scan
 * (QR_TUNNEL_DASH opens the scanner at once) exactly as on the Digital Dakshina screen, then
 * SendMoneyDetail takes the amount. Only the title differs.
 */
public class SendMoneyActivity extends DashainDakshineActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getResources().getString(R.string.send_money_option));
    }
}

/*
 * Shows a menu screen and turns taps on its five entry layouts into launches of other screens, all
 * through one click handler that switches on the tapped view's id. The EMI, Sunfarmer and Discount
 * Calculator entries all open MoreFormActivity with a category string and a title, and that
 * activity switches on the same category constants to choose its fragment. The Sunfarmer launch
 * passes on the "cashBack" and "op_code" extras that this screen itself was started with. The
 * remaining entries open their own activities directly.
 */
package com.eltelor.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.R;
import com.eltelor.deeplink.DeepLinkActivity;
import com.eltelor.prabhupay.contracts.APIContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.covidinsurance.CovidInsuranceActivity;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.hamrosamman.activity.HamroSammanActivity;
import com.eltelor.utils.ui.QuickUI;

public class MoreActivity extends AppCompatActivity {

    /**
     * Extra keys and category values read by MoreFormActivity; a category string must equal one of
     * its switch cases exactly, or that screen shows no fragment.
     */
    public static final String INTENT_CATEGORY = "moreCategory";
    public static final String INTENT_TITLE = "moreTitle";
    public static final String EMI = "EMI";
    public static final String SUNFARMER = "Sunfarmer";
    public static final String DISCOUNTCALC = "Discount Calculator";
    /**
     * Each of these layouts is wired to handleClick in onCreate, so adding an entry also needs a
     * matching case there.
     */
    LinearLayout emiButton, sunfarmerButton, discountButton, financialLiteracyButton;
    LinearLayout digitalCreditLayout;
    /**
     * Shows the "cashBack" extra from the launching intent; a missing extra passes null to
     * setText.
     */
    TextView sunfarmerCashBack;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);


        emiButton = findViewById(R.id.emi_button);
        discountButton =  findViewById(R.id.discount_button);
        financialLiteracyButton = findViewById(R.id.financial_literacy);
        sunfarmerButton = findViewById(R.id.sunfarmer);
        sunfarmerCashBack = findViewById(R.id.sunfarmer_cashback);
        digitalCreditLayout = findViewById(R.id.digital_credit_layout);

        toolbar = findViewById(R.id.toolbar_more);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, otherwise getSupportActionBar returns null here.
        getSupportActionBar().setTitle(getResources().getString(R.string.more));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The same extras are read again in openSunfarmer from getIntent(), so this read only
        // feeds the cash-back label.
        Intent intent = getIntent();
        String cashBack = intent.getStringExtra("cashBack");
        String opcode = intent.getStringExtra("op_code");
        sunfarmerCashBack.setText(cashBack);

        // All five listeners share one method reference; the entry is told apart only by the view
        // id inside handleClick.
        emiButton.setOnClickListener(this::handleClick);
        discountButton.setOnClickListener(this::handleClick);
        financialLiteracyButton.setOnClickListener(this::handleClick);
        sunfarmerButton.setOnClickListener(this::handleClick);
        digitalCreditLayout.setOnClickListener(this::handleClick);
    }

    /**
     * Dispatches on the clicked view's id; an id with no case does nothing. The digital credit
     * layout leads to openHamroSamman, not openDigitalCredit.
     */
    private void handleClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.emi_button:
                openEmi();
                break;
            case R.id.discount_button:
                openDiscount();
                break;
            case R.id.financial_literacy:
                openFinancialLiteracy();
                break;
            case R.id.sunfarmer:
                openSunfarmer();
                break;
            case R.id.digital_credit_layout:
                openHamroSamman();
                break;
        }
    }

    /**
     * Requires KYC: when UserCore.isKycVerified is set, the web app base URL plus "digital-credit"
     * goes to DeepLinkActivity as "webRedirect" with a "title"; otherwise only the KYC alert is
     * shown.
     */
    private void openDigitalCredit(){
        if(UserCore.isKycVerified){
            Intent intent = new Intent(MoreActivity.this, DeepLinkActivity.class);
            intent.putExtra("webRedirect",
                    APIContracts.ppWebAppUrl+"digital-credit");
            intent.putExtra("title","Digital Credit");
            startActivity(intent);
        } else {
            QuickUI.showKycNotFilledAlert(this);
        }
    }

    private void openDigitialAudition() {
        Intent intent = new Intent(this, DigitalApplicationActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the target activity in this task to the
        // front instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openCovidInsurance(){
        Intent intent = new Intent(this, CovidInsuranceActivity.class);
        startActivity(intent);
    }

    private void openEmi() {
        Intent intent = new Intent(this, MoreFormActivity.class);
        intent.putExtra(INTENT_CATEGORY, EMI);
        intent.putExtra(INTENT_TITLE, getResources().getString(R.string.emi_calculator));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Forwards the two launch extras under the keys MoreFormActivity reads. The cash-back key
     * changes from "cashBack" to "cash_back", so both names must stay in step with their readers.
     */
    private void openSunfarmer() {
        Intent launchIntent = getIntent();
        String cashBack = launchIntent.getStringExtra("cashBack");
        String opcode = launchIntent.getStringExtra("op_code");

        Intent intent = new Intent(this, MoreFormActivity.class);
        intent.putExtra(INTENT_CATEGORY, SUNFARMER);
        intent.putExtra(INTENT_TITLE, getResources().getString(R.string.sunfarmer));
        intent.putExtra("op_code", opcode);
        intent.putExtra("cash_back", cashBack);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Same pattern as openEmi; only the category constant and title resource differ.
     */
    private void openDiscount() {
        Intent intent = new Intent(this, MoreFormActivity.class);
        intent.putExtra(INTENT_CATEGORY, DISCOUNTCALC);
        intent.putExtra(INTENT_TITLE, getResources().getString(R.string.discount_calculator));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void openFinancialLiteracy() {
        Intent intent = new Intent(this, FinancialLiteracyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens HamroSammanActivity with no extras.
     */
    private void openHamroSamman() {
        Intent intent = new Intent(this, HamroSammanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}

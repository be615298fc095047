/*
 * Offline payment request form sent over SMS. It reads the category, opCode and service extras and
 * shows either identification and amount fields (Internet, Television) or a dropdown of fixed
 * amounts (RC Pin). On submit it builds an SmsContracts.SMSSyntaxObject whose Code, Type or
 * CardCodeType are chosen from the opCode, and hands it with a display title to
 * SMSHandler.sendPaymentSMS. The submit button stays busy until that call's completion callback
 * runs.
 */
package com.eltelor.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltelor.R;
import com.eltelor.contracts.SmsContracts;
import com.eltelor.utils.SMSHandler;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.FormInputView;

public class OfflineRequestFormActivity extends AppCompatActivity {

    /**
     * Intent extra keys; only CATEGORY is public, so other classes can name only that key through
     * a constant.
     */
    private static final String OPCODE = "opCode";
    public static final String CATEGORY = "category";
    private static final String SERVICE = "service";

    private FormInputView identification, amount;
    private AnimButton submit;

    DropdownSelectView dropdown;
    String opCode, category, service;

    /**
     * Fixed recharge amounts per operator, picked by opCode in the RC Pin branch and given to the
     * dropdown as strings.
     */
    String Nt[] = {"50", "100", "200", "500", "1000"};
    String UTL[] = {"10", "20", "50", "100", "250", "500", "1000"};
    String Dish[] = {"400", "500", "600", "700", "1000", "2000", "3000", "4000", "5000", "6000", "7000", "9000", "10000"};
    String NETTV[] = {"50", "100"};
    String Mero[] = {"350", "500", "650"};
    String Broadlink[] = {"550", "1300", "1500", "2260"};
    String BroadTel[] = {"250", "500"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.offline_tv_layout);
        // Runs right after setContentView and before the category switch, because the switch and
        // the submit listener use the views initViews assigns.
        initViews();

        Intent requestform = getIntent();
        category = requestform.getStringExtra(CATEGORY);
        opCode = requestform.getStringExtra(OPCODE);
        service = requestform.getStringExtra(SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar_requestform);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(service);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        // A null category throws NullPointerException here. Any category other than the three
        // listed hides nothing and loads no dropdown data, and its submit does nothing.
        switch (category) {
            case "Internet":

                dropdown.setVisibility(View.GONE);
                break;
            case "Television":
                dropdown.setVisibility(View.GONE);
                break;
            case "RC Pin":
                this.identification.setVisibility(View.GONE);
                this.amount.setVisibility(View.GONE);
                // Codes "5" and "8" both use the Nt list. An opCode with no case leaves the
                // dropdown without data, so its validity check in functionRCpin decides what
                // happens next.
                switch (opCode) {
                    case "7":
                        dropdown.setData(UTL);
                        break;
                    case "8":
                        dropdown.setData(Nt);
                        break;
                    case "5":
                        dropdown.setData(Nt);
                        break;
                    case "13":
                        dropdown.setData(BroadTel);
                        break;
                    case "38":
                        dropdown.setData(Mero);
                        break;
                    case "12":
                        dropdown.setData(Broadlink);
                        break;
                    case "100":
                        dropdown.setData(NETTV);
                        break;
                    case "11":
                        dropdown.setData(Dish);
                        break;
                }
                break;
        }

        submit.setOnClickListener(v -> {
            switch (category) {
                case "Internet":
                    identification.setVisibility(View.VISIBLE);
                    amount.setVisibility(View.VISIBLE);
                    // Invalid input sends nothing. Both fields are checked again inside the called
                    // method.
                    if (identification.isValid() && amount.isValid()) {
                        functionInternet();
                    }
                    break;
                case "Television":
                    identification.setVisibility(View.VISIBLE);
                    amount.setVisibility(View.VISIBLE);
                    if (identification.isValid() && amount.isValid()) {
                        functionTelevsion();
                    }
                    break;
                case "RC Pin":
                    dropdown.setVisibility(View.VISIBLE);
                    functionRCpin();
                    break;
            }
        });
    }

    /**
     * Every television request uses Code "PY", with Type set from the opCode: for example, opCode
     * "19" gives Type "DH" and title "DishHome Topup". Any other opCode leaves Type unset and the
     * title empty, yet the SMS is still handed to SMSHandler.
     */
    private void functionTelevsion() {
        if (identification.isValid() && amount.isValid()) {
            submit.setBusy(true);
            SmsContracts.SMSSyntaxObject obj = new SmsContracts.SMSSyntaxObject();
            obj.Code = "PY";
            obj.UserName = this.identification.getText();
            obj.Amount = this.amount.getText();
            String title;
            switch (opCode) {
                case "47":
                    obj.Type = "PT";
                    title = "Prabhu TV Topup";
                    break;
                case "33":
                    obj.Type = "ST";
                    title = "Sim TV";
                    break;
                case "22":
                    obj.Code = "PY";
                    obj.Type = "SU";
                    title = "SUBISU Cable TV";
                    break;
                case "19":
                    obj.Type = "DH";
                    title = "DishHome Topup";
                    break;
                default:
                    title = "";
                    break;
            }
            // The busy state is cleared only inside this callback, so the button stays busy until
            // SMSHandler invokes it.
            SMSHandler.sendPaymentSMS(this, title, obj, () -> {
                submit.setBusy(false);
            });
        }
    }

    /**
     * Internet requests use Code "IN". Code "22" also appears for television, and only the
     * category chooses between Type "SU" with "SUBISU Internet" here and the cable TV path.
     */
    private void functionInternet() {
        if (identification.isValid() && amount.isValid()) {
            submit.setBusy(true);
            SmsContracts.SMSSyntaxObject obj = new SmsContracts.SMSSyntaxObject();
            obj.Code = "IN";
            obj.UserName = this.identification.getText();
            obj.Amount = this.amount.getText();
            String telecom;
            switch (opCode) {
                case "45":
                    obj.Type = "NF";
                    telecom = "NT FTTH Internet";
                    break;
                case "44":
                    obj.Type = "NW";
                    telecom = "NT WiMax Internet";
                    break;
                case "22":
                    obj.Type = "SU";
                    telecom = "SUBISU Internet";
                    break;
                case "16":
                    obj.Type = "NA";
                    telecom = "Nepal Telecom ADSL";
                    break;
                default:
                    telecom = "";
                    break;
            }
            SMSHandler.sendPaymentSMS(this, telecom, obj, () -> {
                submit.setBusy(false);
            });
        }
    }

    /**
     * Returns before marking the button busy when no valid dropdown choice exists. Otherwise
     * Amount is the Value of the selected item, and no UserName is set for recharge pins.
     */
    private void functionRCpin() {
        if (!dropdown.isValid()) {
            return;
        }
        submit.setBusy(true);
        SmsContracts.SMSSyntaxObject obj = new SmsContracts.SMSSyntaxObject();
        obj.Code = "RC";
        obj.Amount = dropdown.getSelectedItem().Value;
        // Starts with the UTL label because case "7" sets only CardCodeType. For example, opCode
        // "8" sets CardCodeType "SC" with "Smart Cell Recharge Pin". Codes with no case leave
        // CardCodeType unset and the provider empty.
        String provider = "UTL Recharge Pin";
        switch (opCode) {
            case "5":
                obj.CardCodeType = "NT";
                provider = "NT Recharge Pin";
                break;
            case "7":
                obj.CardCodeType = "UT";
                break;
            case "8":
                obj.CardCodeType = "SC";
                provider = "Smart Cell Recharge Pin";
                break;
            case "11":
                obj.CardCodeType = "DH";
                provider = "DishHome Recharge Pin";
                break;
            case "12":
                obj.CardCodeType = "BL";
                provider = ("Broadlink Recharge Pin");
                break;
            case "13":
                obj.CardCodeType = "BT";
                provider = ("BroadTel Recharge Pin");
                break;
            case "100":
                obj.CardCodeType = "NE";
                provider = ("NET TV (APP) Recharge Pin");
                break;
            default:
                provider = "";
                break;
        }
        SMSHandler.sendPaymentSMS(this, provider, obj, () -> {
            submit.setBusy(false);
        });
    }

    /**
     * Looks the views up in offline_tv_layout, so it is valid only after setContentView has run.
     */
    private void initViews() {
        identification = findViewById(R.id.userInfo);
        amount = findViewById(R.id.enterAmount);
        submit = findViewById(R.id.btnSendMoney);
        dropdown = findViewById(R.id.spinner);
    }
}

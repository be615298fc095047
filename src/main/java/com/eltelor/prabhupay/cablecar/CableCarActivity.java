/*
 * Hosts the two-step cable-car ticket flow, a form page followed by a detail page, switched
 * through the inherited pages array and transactTo. It reads the title and operator code from the
 * launching intent and falls back to the Manakamana title and code "72" when op_code is absent.
 * Flow state is kept in public static fields, so the form and detail fragments share passengers,
 * the final request and the back-press flag through this class rather than through arguments.
 */
package com.eltelor.prabhupay.cablecar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.ui.UIFragmentActivity;

public class CableCarActivity extends UIFragmentActivity {

    /**
     * Gates only the last branch of onBackPressed; the detail fragment clears it while a ticket
     * request is running and restores it in setFree.
     */
    public static boolean isBackPressed = true;
    /**
     * The detail fragment compares this to pick the purchase call: "72" goes to the Manakamana
     * request and "183" to the Annapurna endpoint.
     */
    public static String op_code="";
    public static String title="";
    CableCarRequest cableCarRequest=new CableCarRequest();
    public static JsonArray passengerArray=new JsonArray();
    public static JsonArray displayPassengerArray=new JsonArray();
    /**
     * Must hold contactPerson, email, mobile and amount before the detail page opens, because the
     * detail page reads each of them with getAsString.
     */
    public static JsonObject finalReq=new JsonObject();
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_car);
    try {
        // A missing extra (home section, banner) gives null, which takes the Manakamana fallback below.
        title=getIntent().getStringExtra(Intent.EXTRA_TITLE);
        op_code=getIntent().getStringExtra("op_code");
        if (op_code == null) throw new NullPointerException("op_code");
    }catch (Exception e){
        title="Manakamana Darshan";
        op_code="72";
    }

        // The page order matters: index 0 is the form, which is shown first, and index 1 is the
        // detail page.
        pages = new Fragment[]{ new FragmentCableCarForm(),new FragmentCableCarDetail()};
        transactTo(0);

    }


    @Override
    public void onBackPressed() {



        // A single support back-stack entry closes the activity. Otherwise the platform fragment
        // manager's stack is checked, and the default back action runs only while isBackPressed is
        // true.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // Close activity as there is only one instance of fragment on back stack
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            //  Pop fragment from current fragment manager
            getFragmentManager().popBackStack();
        } else if(isBackPressed ) {
            super.onBackPressed();
        }

    }



}

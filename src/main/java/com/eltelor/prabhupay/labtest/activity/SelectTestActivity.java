/*
 * Hosts the lab-test flow. onCreate reads the launching intent's extras, sets up the toolbar and
 * builds a three-page fragment array (lab selection, test form, bill details), then calls
 * transactTo with index 0, the FragmentSelectLab entry. Static fields hold selection and request
 * data that other classes can read and change during the flow, and they outlive any one activity
 * instance. Each back press is first offered to the lab-selection fragment and then gated by the
 * static isBackPressed flag.
 */
package com.eltelor.prabhupay.labtest.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.labtest.fragment.FragmentLabBillDetails;
import com.eltelor.prabhupay.labtest.fragment.FragmentLabTestForm;
import com.eltelor.prabhupay.labtest.fragment.FragmentSelectLab;
import com.eltelor.prabhupay.labtest.model.FinalLabTestModel;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.UIFragmentActivity;

public class SelectTestActivity extends UIFragmentActivity {
    /**
     * Static, so every instance shares one selection array and one request object, and starting a
     * new activity does not clear them.
     */
    public static JsonArray userSelectedArray = new JsonArray();
    public static JsonObject finalRequestObject = new JsonObject();
    public static boolean isBackPressed = true;
    public static String quantity = "";
    Boolean isFromTest = false;
    public FinalLabTestModel finalLabTestModel = new FinalLabTestModel();
    public Toolbar toolbar;
    JsonObject labDetail = new JsonObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_test);
        toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        isFromTest = intent.getBooleanExtra("isFromTest",false);
        // The "response" extra must hold a JSON object string; it is parsed here and handed to
        // FragmentSelectLab.
        labDetail = JsonUtils.parser.parse(intent.getStringExtra("response")).getAsJsonObject();
        try {
        // getStringExtra returns null when the extra is absent, so the static quantity is
        // overwritten with null in that case.
        quantity = intent.getStringExtra("quantity");}
        catch (Exception e){}

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        // This runs outside the null check, so the layout is expected to supply R.id.toolbar.
        getSupportActionBar().setTitle("Lab Test");

        pages = new Fragment[]{
                FragmentSelectLab.newInstance(labDetail,isFromTest,quantity), FragmentLabTestForm.newInstance(), FragmentLabBillDetails.newInstance()
        };
        transactTo( 0);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment!=null && fragment instanceof FragmentSelectLab){
            ((FragmentSelectLab)fragment).backPressed();
        }

        // Read after FragmentSelectLab.backPressed() has run; when false, the press is consumed
        // and the activity stays open.
        if (isBackPressed) {
            // A single back-stack entry means the first page is showing, so the activity finishes
            // rather than leave an empty container.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }
}

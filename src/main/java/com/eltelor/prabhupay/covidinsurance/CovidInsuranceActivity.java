/*
 * Shows two fragment pages, a selection screen and then a form, through UIFragmentActivity's pages
 * array and transactTo. onCreate must fill pages before transactTo(0) shows the first one.
 */
package com.eltelor.prabhupay.covidinsurance;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.covidinsurance.model.UserSelectedData;
import com.eltelor.utils.ui.UIFragmentActivity;

public class CovidInsuranceActivity extends UIFragmentActivity {

    private static final String TAG = "CovidInsuranceActivity";
    UserSelectedData userSelectedData = new UserSelectedData();

    /**
     * Listed in the same order as pages: index 0 is "Select" and index 1 is "Form".
     */
    String [] fragmentTags = new String[]{
            "Select",
            "Form"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covid_insurance);
        setupToolbar();
        // The order here sets the page indexes, with 0 as the selection fragment and 1 as the
        // form.
        pages = new Fragment[]{
                CovidSelectFragment.newInstance(),
                CovidFormFragment.newInstance()
        };
        transactTo(0);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        CovidSelectFragment fragment = CovidSelectFragment.newInstance();
        if (ev.getAction() == MotionEvent.ACTION_DOWN ) {
            if (fragment !=null && fragment instanceof CovidSelectFragment)
            {
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onBackPressed() {
        // With exactly one support back-stack entry the activity finishes instead of popping it,
        // closing the screen directly.
        if (getSupportFragmentManager().getBackStackEntryCount()==1){
            finish();
        }else if (getFragmentManager().getBackStackEntryCount()>1)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }
}

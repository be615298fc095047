/*
 * Runs a multi-step form as a stack of FormFragment pages, one per policy looked up for the form
 * name in the intent. onCreate seeds the shared FormCoordinator with previous and final responder
 * JSON from intent extras, loads the policies, fills in a blank first title from the intent, then
 * shows the first page. next stores the current prevResponder in prevStates and adds the following
 * page to the back stack, so prevStates and currentFragment move together. back drops one entry
 * and restores prevResponder from the entry now at currentFragment, and once no policy is left,
 * next hands off to end.
 */
package com.eltelor.dyform;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.dyform.contracts.FormContracts;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.ProgressTrigger;

import java.util.ArrayList;
import java.util.List;

public class FormCoordinatorActivity extends AppCompatActivity implements ProgressTrigger {

    public static final String INTENT_FORM_TITLE = "INTENT_FORM_TITLE"; // override the title if not policy fetched value is blank
    public static final String INTENT_FORM_PREV_RES = "INTENT_FORM_PREV_RES";
    public static final String INTENT_FORM_FINAL_RES = "INTENT_FORM_FINAL_RES";
    public static final String INTENT_FORM_POLICY = "INTENT_FORM_POLICY";
    public static final String INTENT_FORM_NAME = "INTENT_FORM_NAME";

    /**
     * Index into policies of the page on screen, and also the index of that page's snapshot in
     * coordinator.prevStates.
     */
    private int currentFragment = 0;
    private FormCoordinator coordinator;
    /**
     * Ordered page policies, with index 0 shown first; onCreate reads element 0, so the list must
     * not be empty.
     */
    List<FormContracts.FormPolicy> policies;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_coordinator);

        initToolbar();
        coordinator = new FormCoordinator();

        // A missing extra becomes an empty JsonObject, so pages can read prevResponder without a
        // null check.
        String _prevRes = getIntent().getExtras().getString(INTENT_FORM_PREV_RES, null);
        coordinator.prevResponder = _prevRes != null ? new JsonParser().parse(_prevRes).getAsJsonObject() : new JsonObject();

        String _finalRes = getIntent().getExtras().getString(INTENT_FORM_FINAL_RES, null);
        coordinator.finalResponder = _finalRes != null ? new JsonParser().parse(_finalRes).getAsJsonObject() : new JsonObject();

        String form_name = getIntent().getExtras().getString(INTENT_FORM_NAME);

        // Policies are looked up by form name with the current prevResponder passed in, and the
        // result is cast to a list of FormPolicy.
        policies = (ArrayList<FormContracts.FormPolicy>) Reflect.repoGet(UriContracts.URI_FORM_POLICIES, form_name, this, coordinator.prevResponder);
        String m_title = policies.get(0).title;
        // Only the first page gets this fallback: a null or empty title becomes the
        // INTENT_FORM_TITLE extra, or "" if that is absent; later pages keep their own titles.
        policies.get(0).title = (m_title == null || m_title.isEmpty()) ? getIntent().getExtras().getString(INTENT_FORM_TITLE, "") : m_title;

        start(coordinator);
    }

    /**
     * The snapshot stored at index 0 pairs with currentFragment 0, which back() relies on.
     */
    private void start(FormCoordinator coordinator) {
        FormFragment formFragment = FormFragment.newInstance(policies.get(0));
        formFragment.setCoordinator(coordinator);
        coordinator.prevStates.add(coordinator.prevResponder);
        transactFragment(formFragment);
    }

    /**
     * With 3 policies and currentFragment 2, 2 + 1 >= 3, so end is called and no page is added.
     */
    public void next(FormCoordinator coordinator) {
        if (currentFragment + 1 >= policies.size()) {
            end(coordinator);
            return;
        }
        FormFragment formFragment = FormFragment.newInstance(policies.get(currentFragment+1));
        // The snapshot is prevResponder as it stands after the current page has worked on it,
        // stored at the index the new page will have.
        coordinator.prevStates.add(coordinator.prevResponder);
        formFragment.setCoordinator(coordinator);
        transactFragment(formFragment);
        // Incremented only after the transaction, because the lookup above uses currentFragment +
        // 1.
        currentFragment++;
    }

    /**
     * With two snapshots and currentFragment 1, index 1 is removed, currentFragment becomes 0 and
     * prevResponder becomes snapshot 0; on the first page currentFragment drops to -1 and
     * prevResponder is left as it is.
     */
    public void back() {
        coordinator.prevStates.remove(currentFragment);
        if ((--currentFragment) >= 0) {
            coordinator.prevResponder = coordinator.prevStates.get(currentFragment);
        }
    }

    /**
     * On the first page the activity finishes; otherwise the top page transaction is popped, and
     * back() runs in both cases to keep prevStates in step.
     */
    @Override public void onBackPressed() {
        if (currentFragment <= 0) {
            super.onBackPressed();
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
        back();
    }

    /**
     * Pages are added, not replaced, so earlier pages stay in the container beneath, and
     * addToBackStack lets popBackStack remove only the top one.
     */
    private void transactFragment(Fragment fragment) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.form_container_recursive, fragment);
        tx.addToBackStack(null);
        tx.commit();
    }

    private void initToolbar() {
        Toolbar appBarLayout = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appBarLayout);

        appBarLayout.setNavigationIcon(R.drawable.ic_arrow_back);
        // The toolbar arrow takes the same path as the system back button.
        appBarLayout.setNavigationOnClickListener(view -> {onBackPressed();});

        // The starting toolbar title comes from Intent.EXTRA_TITLE; each FormFragment later sets
        // its own policy title.
        Bundle extras = getIntent().getExtras();
        if (extras == null && extras.getString(Intent.EXTRA_TITLE).isEmpty()) {
            getSupportActionBar().setTitle("");
        } else
            getSupportActionBar().setTitle(extras.getString(Intent.EXTRA_TITLE));
    }

    public void end(FormCoordinator coordinator) {

    }

    @Override public void setBusy(String message, boolean isBusy) {

    }
}

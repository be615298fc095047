/*
 * Hosts an array of page fragments and moves between them while keeping the toolbar title and an
 * index of the visible page in step. Subclasses call superOnCreate after their layout is set,
 * which wires the toolbar and progress bar if the layout has them. transactTo adds the chosen page
 * over the current one and records it in activePage. onBackPressedAction reverses that by popping
 * the back stack or finishing the activity.
 */
package com.eltelor.utils.ui;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltelor.R;
import com.eltelor.utils.anim.Balloon;

/**
 * 1. setupToolbar(); and setupProgressbar(); only if required
 * 2. Assign all the pages fragments
 * 3. Assign fragments type CoordinatedFragment to coordinate the ui (toolbar and title updation)
 * 4. Transact to a fragment index i.e transactTo(int pageIndex);
 */
public abstract class UIFragmentActivity extends AppCompatActivity {

    /**
     * The index of this activity's shown page; each activity keeps its own.
     */
    public int activePage = 0;
    /**
     * Page fragments indexed by page number; transactTo and onBackPressedAction read them by
     * activePage, so a subclass must fill this before either is called.
     */
    public Fragment[] pages;
    public ProgressHelper mProgressHelper;

    /**
     * Log tag supplied through superOnCreate; it stays null until that call.
     */
    private String TAG;
    /**
     * Read by transactTo for each transition; when true, every page shown becomes a back stack
     * entry that onBackPressedAction can pop.
     */
    protected boolean addToBackStack = true;

    /**
     * TAG is stored first because setupProgressbar passes it to ProgressHelper; both setup calls
     * look views up by id, so they find nothing unless the content view is already set.
     */
    protected void superOnCreate(String TAG) {
        this.TAG = TAG;
        setupToolbar();
        setupProgressbar();
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // The navigation arrow routes to onBackPressed, so toolbar and system back take the
            // same path.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

    protected void setupProgressbar() {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            // mProgressHelper stays null when the layout has no progress_bar view.
            mProgressHelper = ProgressHelper.newInstance(TAG, this, progressBar);

            Animation animation = Balloon.down(this);
            progressBar.startAnimation(animation);
            // On API level 19 and lower the bar is hidden right after its animation starts.
            if (Build.VERSION.SDK_INT <= 19) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the UI thread, so callers on any thread may use it. The fragment is added rather
     * than replaced, so earlier pages stay in the container beneath it. A commit is skipped while
     * the activity finishes, and a failing commit is logged instead of thrown.
     */
    public void transitionFragment(final Fragment fragment, final boolean addToBackStack, final String name) {
        runOnUiThread(() -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment);
            if (addToBackStack)
                transaction.addToBackStack(name);
            try {
                if (!isFinishing()) transaction.commit();
            } catch (Exception e) {
                Log.e(TAG, "Fragment commit failed", e);
            }
        });
    }

    /**
     * Only a CoordinatedFragment updates the title; a null title becomes the fixed default. That
     * title also names the back stack entry. For other fragments the entry name is the empty
     * string.
     */
    public void transactTo(int pageIndex) {
        if (pages.length == 0)
            throw new RuntimeException("No fragment pages were setup");
        String title = "";
        Fragment newFragment = pages[pageIndex];
        if (newFragment instanceof CoordinatedFragment) {
            title = ((CoordinatedFragment) newFragment).getTitle();
            title = title != null ? title : "WalletApp";
            Log.e("Form", title);
            updateToolbarTitle(title);
        }
        transitionFragment(pages[pageIndex], addToBackStack, title);

        // Set right after the transaction is posted to the UI thread, which may not have committed
        // yet.
        activePage = pageIndex;
    }

    public void setupforaccessibility() {

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                if (pages != null) {
                    for (Fragment fragment : pages) {
                    }
                }

            }
        });

    }

    public void updateToolbarTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    /**
     * Example: with activePage 2, it becomes 1, one entry is popped and the title comes from
     * pages[1]. At 0 the activity finishes and the title is still read from pages[0].
     * Non-coordinated pages get an empty title.
     */
    public void onBackPressedAction() {
        if (activePage <= 0) {
            finish();
        } else {
            activePage--;
            getSupportFragmentManager().popBackStack();
        }
        Fragment visibleFragment = pages[activePage];
        String title = "";
        if (visibleFragment instanceof CoordinatedFragment) {
            title = ((CoordinatedFragment) visibleFragment).getTitle();
        }
        updateToolbarTitle(title);
    }

}

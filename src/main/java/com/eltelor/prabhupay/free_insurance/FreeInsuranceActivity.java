/*
 * Hosts the free insurance screens and decides which one opens first, based on the customer status
 * returned by MiscRepo. After creation it requests that status and maps it to the about, form,
 * confirmation or ensured fragment. Every screen change goes through swapFragment, which the
 * fragments also call back into. STACK_COUNT is the shared state that decides whether back pops a
 * screen or finishes the activity. A back-stack listener keeps the toolbar title in step with the
 * visible fragment. The fragments also rely on setBusy and showErrorDialog from here.
 */
package com.eltelor.prabhupay.free_insurance;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

public class FreeInsuranceActivity extends UIFragmentActivity {
    private static final String TAG = "FreeInsuranceActivity";

    ProgressBar progressBar;
    /**
     * Number of screens back can still step through. swapFragment raises it, onBackPressed lowers
     * it, and it is forced to 1 on the two final screens.
     */
    int STACK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_insurance);
        progressBar = findViewById(R.id.progress_bar);
        superOnCreate(TAG);
        getSupportActionBar().setTitle(" Winter Insurance");
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On each back-stack change the title follows the fragment now in R.id.fragment. Reaching
        // the confirmation or ensured screen resets the count to 1, so one back press finishes the
        // activity instead of returning to the form.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (currFrag instanceof AboutFragment) {
                getSupportActionBar().setTitle(" Winter Insurance");
            } else if (currFrag instanceof FormDetailsFragment) {
                getSupportActionBar().setTitle(" Winter Insurance Details");
            } else if (currFrag instanceof FreeInsuranceConfirmationFragment) {
                getSupportActionBar().setTitle(" Winter Insurance Confirmation");
                this.STACK_COUNT = 1;
            } else if (currFrag instanceof FreeInsuranceEnsuredFragment) {
                getSupportActionBar().setTitle(" Winter Insurance Ensured");
                this.STACK_COUNT = 1;
            }
        });
        checkFreeInsuranceStatus();
    }

    private void checkFreeInsuranceStatus() {
        setBusy(true);
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("requestFromFlag", 0);
        MiscRepo.GetCustomerStatus(FreeInsuranceActivity.this, requestBody).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // currentStatus is read without a fallback. Missing dates become empty strings,
                // and only the qualified case uses them.
                String currentStatus = jsonObject.get("currentStatus").getAsString();
                String startDate = JsonUtils.safeString(jsonObject.get("startDate"), "");
                String endDate = JsonUtils.safeString(jsonObject.get("endDate"), "");
                switchStatus(currentStatus, startDate, endDate);
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handleException(FreeInsuranceActivity.this, e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int i) {
                        if (i == ExceptionHandler.NOT_HANDLED) {
                            QuickUI.showToast(FreeInsuranceActivity.this, e.getMessage());
                            // The count is zeroed first, so the next onBackPressed drops it below
                            // zero and finishes the activity instead of popping a screen.
                            STACK_COUNT = 0;
                            onBackPressed();
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                setBusy(false);
            }
        });
    }

    /**
     * notinterested and notregistered both open the about screen, and qualified passes the
     * coverage dates on to the ensured screen. Any other value shows the error dialog, which
     * finishes the activity when closed.
     */
    private void switchStatus(String currentStatus, String startDate, String endDate) {
        switch(currentStatus) {
            case "notinterested":
            case "notregistered":
                swapFragment(AboutFragment.newInstance(), "AboutFragment");
                break;
            case "interested":
                swapFragment(FormDetailsFragment.newInstance(), "FormDetailsFragment");
                break;
            case "enrolled":
                swapFragment(FreeInsuranceConfirmationFragment.newInstance(), "FreeInsuranceConfirmationFragment");
                break;
            case "qualified":
                swapFragment(FreeInsuranceEnsuredFragment.newInstance(startDate, endDate), "FreeInsuranceConfirmationFragment");
                break;
            default:
                FreeInsuranceActivity.this.showErrorDialog("Sorry! An Error Occurred", "Please try again later.");
                break;
        }
    }

    /**
     * Trace: status notregistered shows the about screen (count 1), and proceeding shows the form
     * (count 2). Back lowers the count to 1 and pops to the about screen. Back again lowers it to
     * 0 and finishes.
     */
    @Override
    public void onBackPressed() {
        if (--STACK_COUNT <= 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void swapFragment(Fragment frag, String fragmentName) {
        STACK_COUNT++;
        transitionFragment(frag, true, fragmentName);
    }

    /**
     * Both the Ok button and any dismissal finish the activity, so this dialog always ends the
     * flow.
     */
    public void showErrorDialog(String title, String message) {
        try {
            new AlertDialog.Builder(FreeInsuranceActivity.this).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        finish();
                    }).setOnDismissListener(dialogInterface -> {
                finish();
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * true shows the progress bar with the Balloon up animation; false hides it and plays Balloon
     * down.
     */
    public void setBusy(boolean b) {
        if (b) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(Balloon.up(this));
        }
        else {
            progressBar.setVisibility(View.GONE);
            progressBar.startAnimation(Balloon.down(this));
        }
    }
}

/*
 * Shows whether the user can claim the free subscription offer and lets them claim, re-claim or
 * open the partner app. onViewCreated binds the views and immediately asks
 * OTTOfferRepo.AllowSubscription for a status, and changeViewsByAPI then shows one of three
 * containers from the answer. The claim button goes through a confirmation dialog to
 * consumeActivationAPI, and on success the host OfferActivity moves to page 1. Every request's
 * subscription is held in one CompositeDisposable, which onDestroyView clears so no callback runs
 * after the views are gone.
 */
package com.eltelor.prabhupay.offer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.OTTOfferRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.CoordinatedFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class ClaimOfferFragment extends CoordinatedFragment {
    /**
     * These are only switch keys for changeViewsByAPI; checkStatusBeforeClaim maps the server's
     * status strings onto them.
     */
    private static final int VIEW_ACTIVATED = 0;
    private static final int VIEW_ELIGIBLE = 1;
    private static final int VIEW_NOT_ELIGIBLE = 11;

    public static ClaimOfferFragment newInstance() {
        return new ClaimOfferFragment();
    }

    /**
     * Set in onViewCreated by a cast, so hosting this fragment in any activity other than
     * OfferActivity throws ClassCastException.
     */
    private OfferActivity parentActivity;

    private KenBurnsView kenBurnsView;
    private Button btnReClaim;
    private ConstraintLayout containerAlreadyActivated;
    private AnimButton btnClaim, btnGoBack, btnOpenApp;
    private TextView tvEligibleText, tvNotEligibleText, tvAlreadyActiveText, tvAlreadyActiveInfo;
    private ConstraintLayout containerNotEligible;
    private ConstraintLayout containerEligible;
    /**
     * Collects the status, activation and re-claim requests so they can all be cancelled together
     * when the view is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer_claim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentActivity = (OfferActivity) getActivity();
        kenBurnsView = view.findViewById(R.id.kb);
        btnReClaim = view.findViewById(R.id.btn_reclaim_offer);
        LinearInterpolator interpolator = new LinearInterpolator();
        TransitionGenerator transitionGenerator = new TransitionGenerator(18000, interpolator);
        transitionGenerator.setTransitionInterpolator(interpolator);
        kenBurnsView.setTransitionGenerator(transitionGenerator);
        containerAlreadyActivated = (ConstraintLayout) view.findViewById(R.id.containerAlreadyActive);
        btnOpenApp = (AnimButton) view.findViewById(R.id.btn_redirect_ptv);
        tvAlreadyActiveText = view.findViewById(R.id.body_already_active);
        tvAlreadyActiveInfo = view.findViewById(R.id.body_already_active_info);
        containerNotEligible = (ConstraintLayout) view.findViewById(R.id.containerNotEligible);
        btnGoBack = view.findViewById(R.id.btn_noteligible);
        tvNotEligibleText = view.findViewById(R.id.body_noteligible);
        containerEligible = (ConstraintLayout) view.findViewById(R.id.containerEligible);
        btnClaim = (AnimButton) view.findViewById(R.id.btn_claim);
        tvEligibleText = view.findViewById(R.id.body_claim);

        // The status request is sent before the click listeners are attached. Until it answers,
        // the three containers keep the visibility the layout gives them.
        checkStatusBeforeClaim();

        //click listeners
        btnClaim.setOnClickListener(handleOfferSubscriptionCheck);
        btnGoBack.setOnClickListener(handleBackButtonAction);
        btnOpenApp.setOnClickListener(handleAppOpenAction);
        btnReClaim.setOnClickListener(handleReclaimAction);
    }

    /**
     * Calls OTTOfferRepo.ReActiveUser and reports the result in a dialog. It marks btnClaim, not
     * btnReClaim, as busy while the request runs.
     */
    private void reclaimOffer() {
        btnClaim.setBusy(true);
        disposables.add(OTTOfferRepo.ReActiveUser(getContext()).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // The busy flag is cleared on both success and error, so the button never stays
                // busy after a reply.
                btnClaim.setBusy(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Success")
                        .setMessage(JsonUtils.safeString(jsonObject.get("message"), ""))
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog1, which) -> {

                        })
                        .setCancellable(false)
                        .setButtonHighlight(Dialog.BUTTON_POSITIVE)
                        .show();
            }

            @Override
            public void onError(Throwable e) {
                btnClaim.setBusy(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.sorry))
                        .setMessage(e.getMessage())
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog1, which) -> {

                        })
                        .setCancellable(false)
                        .setButtonHighlight(Dialog.BUTTON_POSITIVE)
                        .show();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private View.OnClickListener handleReclaimAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reclaimOffer();
        }
    };

    private void checkStatusBeforeClaim() {
        // "data" is read only for status "01", so other responses need not carry an object "data".
        disposables.add(OTTOfferRepo.AllowSubscription(getContext()).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // The status picks the branch. "00" shows the activated view, "11" the
                // not-eligible view, and "01" the eligible view. Any other value shows the
                // server's message with only an exit button.
                String status = jsonObject.get("status").getAsString();
                switch (status) {
                    case "00":
                        changeViewsByAPI(VIEW_ACTIVATED, jsonObject);
                        break;
                    case "11":
                        changeViewsByAPI(VIEW_NOT_ELIGIBLE, jsonObject);
                        break;
                    case "01":
                        // For "01" the inner "data" object itself is passed, which is why the
                        // VIEW_ELIGIBLE case reads "dataMessage" directly. The other two cases
                        // unwrap "data" themselves.
                        changeViewsByAPI(VIEW_ELIGIBLE, jsonObject.get("data").getAsJsonObject());
                        break;
                    default:
                        usualAlerts("Sorry", jsonObject.get("message").getAsString());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // The dialog cannot be cancelled and its only button calls onBackPressedAction, so
                // a failed status check leaves the user no path to the claim screen.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Sorry")
                        .setMessage(e.getMessage())
                        .setPositiveButton("Okay", (dialog1, which) -> {
                            parentActivity.onBackPressedAction();
                        })
                        .setCancellable(false)
                        .setButtonHighlight(Dialog.BUTTON_POSITIVE)
                        .show();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private View.OnClickListener handleBackButtonAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            parentActivity.onBackPressedAction();
        }
    };

    private View.OnClickListener handleOfferSubscriptionCheck = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            claimConfirmationOffer();
        }
    };

    private View.OnClickListener handleAppOpenAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            try {
                // getLaunchIntentForPackage returns null when the package is not installed. The
                // catch also leaves intent null, so both cases fall through to the store page
                // below.
                intent = getContext().getPackageManager().getLaunchIntentForPackage("com.newitventure.nettv.nettvapp");
            } catch (Exception e) {

            }
            if (intent == null) {
                // When no launch intent is available, this opens the app's store listing through a
                // generic ACTION_VIEW intent instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.newitventure.nettv.nettvapp")));
            } else {
                startActivity(intent);
            }
        }
    };

    private void claimConfirmationOffer() {
        // Only the Yes button reaches consumeActivationAPI. No does nothing and the dialog cannot
        // be cancelled, so one of the two must be chosen.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.do_you_Want_to_activate_prabhutv_subscription_now))
                .setPositiveButton(getResources().getString(R.string.yes), (dialog1, which) -> {
                    consumeActivationAPI();
                })
                .setNegativeButton(getResources().getString(R.string.no), (dialog1, which) -> {

                })
                .setButtonHighlight(Dialog.BUTTON_POSITIVE)
                .setCancellable(false)
                .show();
    }

    /**
     * Shows an alert whose single button calls onBackPressedAction. Because it cannot be
     * cancelled, dismissing it always leads away from this screen.
     */
    private void usualAlerts(String title, String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.exit), (dialog1, which) -> parentActivity.onBackPressedAction())
                .setCancellable(false)
                .show();
    }

    /**
     * Each known viewType makes exactly one of the three containers visible and hides the other
     * two. The default case changes nothing, so an unknown type leaves the current visibility as
     * it is.
     */
    private void changeViewsByAPI(int viewType, JsonObject jsonObject) {
        switch (viewType) {
            case VIEW_ACTIVATED:
                // The label gets a trailing space so that, for example, the label text plus "X" is
                // shown as "label X".
                String str = getResources().getString(R.string.your_offer_expires_on) + " ";
                String expiryDate = JsonUtils.safeString(jsonObject.getAsJsonObject("data").get("expiryDate"), "");
                // An absent or empty expiryDate hides the expiry line completely rather than
                // showing the label on its own.
                if (!expiryDate.isEmpty()) {
                    tvAlreadyActiveText.setVisibility(View.VISIBLE);
                    tvAlreadyActiveText.setText(str + expiryDate);
                } else {
                    tvAlreadyActiveText.setVisibility(View.GONE);
                }
                tvAlreadyActiveInfo.setText(JsonUtils.safeString(jsonObject.get("message"), ""));

                containerAlreadyActivated.setVisibility(View.VISIBLE);
                containerNotEligible.setVisibility(View.GONE);
                containerEligible.setVisibility(View.GONE);
                break;
            case VIEW_ELIGIBLE:
                // Html.fromHtml turns markup in the server text into styled text, so tags such as
                // bold show as formatting rather than literally.
                tvEligibleText.setText(Html.fromHtml(jsonObject.get("dataMessage").getAsString()));
                containerAlreadyActivated.setVisibility(View.GONE);
                containerNotEligible.setVisibility(View.GONE);
                containerEligible.setVisibility(View.VISIBLE);
                break;
            case VIEW_NOT_ELIGIBLE:
                tvNotEligibleText.setText(Html.fromHtml(jsonObject.getAsJsonObject("data").get("dataMessage").getAsString()));
                containerAlreadyActivated.setVisibility(View.GONE);
                containerNotEligible.setVisibility(View.VISIBLE);
                containerEligible.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the claim button busy and calls OTTOfferRepo.ActivateFreeUser. Success shows the
     * full-screen confirmation and moves the activity on, while failure clears the busy flag and
     * shows the error.
     */
    private void consumeActivationAPI() {
        btnClaim.setBusy(true);
        disposables.add(OTTOfferRepo.ActivateFreeUser(getContext()).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // Busy is not cleared here because the page is replaced right after this.
                showFullScreenDialog();

                // Index 1 in OfferActivity's pages array is GotoAppOfferFragment.
                parentActivity.transactTo(1);
            }

            @Override
            public void onError(Throwable e) {
                btnClaim.setBusy(false);
                // requireActivity throws IllegalStateException if the fragment is detached when
                // the error arrives, where getActivity would return null.
                new AlertDialog.Builder(requireActivity())
                        .setTitle(getResources().getString(R.string.sorry))
                        .setMessage(e.getMessage())
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog1, which) -> {

                        })
                        .setCancellable(false)
                        .setButtonHighlight(Dialog.BUTTON_POSITIVE)
                        .show();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Shows a full-screen dialog that closes on a tap on its background or by itself after 1800
     * ms, whichever comes first.
     */
    public void showFullScreenDialog() {

        final Dialog dialog = new Dialog(requireActivity(), R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getLayoutInflater().inflate(R.layout.dilaog_fullscreen_ott_success, null);
        dialog.setContentView(view);

        // Sets the window's enter and exit animation style before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.ContactDialogAnim;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        LinearLayout dialog_background = view.findViewById(R.id.dialog_background);

        wlp.gravity = Gravity.CENTER;
        // Clears only the blur-behind bit with AND-NOT and keeps every other window flag.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Called after setContentView so the window fills the screen both ways.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

        dialog_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Created on the calling thread's looper, which here is the main thread, so the delayed
        // run is allowed to touch the dialog.
        final Handler handler = new Handler();
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // Removing the pending run on any dismiss means an early tap does not leave a stale
        // callback queued for 1800 ms.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(run);
            }
        });
        handler.postDelayed(run, 1800);

    }

    @Override
    public void onDestroyView() {
        // clear() disposes every request but keeps the composite usable, so a recreated view can
        // add new subscriptions. dispose() would instead reject later adds.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        // Returns a fixed page title; it does not vary with the offer state.
        return "Offers";
    }
}

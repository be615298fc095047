/*
 * Final page of the offer flow, shown after a successful claim. It runs the same pan-and-zoom
 * background animation as the claim page, and its one button opens the partner app if it is
 * installed, or otherwise its store listing. The fragment keeps no request state, so nothing needs
 * cancelling when the view is destroyed.
 */
package com.eltelor.prabhupay.offer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.CoordinatedFragment;

public class GotoAppOfferFragment extends CoordinatedFragment {

    public static GotoAppOfferFragment newInstance() {
        return new GotoAppOfferFragment();
    }

    private ImageView claimImage, shine;
    private AnimButton claimOffer;
    private KenBurnsView kenBurnsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer_gotoapp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        claimOffer = (AnimButton) view.findViewById(R.id.btn_claim);
        claimImage = (ImageView) view.findViewById(R.id.image_claim);
        shine = view.findViewById(R.id.shine);
        kenBurnsView = view.findViewById(R.id.kb);
        LinearInterpolator l = new LinearInterpolator();
        // Uses the same generator setup, duration and linear interpolator as ClaimOfferFragment,
        // so both pages animate alike.
        TransitionGenerator transitionGenerator = new TransitionGenerator(18000, l);
        transitionGenerator.setTransitionInterpolator(l);
        kenBurnsView.setTransitionGenerator(transitionGenerator);
        // This is the only listener attached. claimImage and shine are looked up but given no
        // behaviour here.
        claimOffer.setOnClickListener(handleNavigateToApp);
    }

    private View.OnClickListener handleNavigateToApp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            try {
                // A null result means the package is not installed. The empty catch also leaves
                // null, so any lookup failure falls back to the store page.
                intent = getContext().getPackageManager().getLaunchIntentForPackage("com.newitventure.nettv.nettvapp");
            } catch (Exception e) {

            }
            if (intent == null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.newitventure.nettv.nettvapp")));
            } else {
                startActivity(intent);
            }
        }
    };

    /**
     * Same auto-closing full-screen dialog as in ClaimOfferFragment. It closes on a background tap
     * or after 1800 ms, and it uses getActivity instead of requireActivity.
     */
    public void showFullScreenDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getLayoutInflater().inflate(R.layout.dilaog_fullscreen_ott_success, null);
        dialog.setContentView(view);

        dialog.getWindow().getAttributes().windowAnimations = R.style.ContactDialogAnim;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        LinearLayout dialog_background = view.findViewById(R.id.dialog_background);

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

        dialog_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dismiss listener below removes this pending run, so the timer never fires after a
        // manual close.
        final Handler handler = new Handler();
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(run);
            }
        });
        handler.postDelayed(run, 1800);

    }

    @Override
    public String getTitle() {
        return "Offers";
    }
}

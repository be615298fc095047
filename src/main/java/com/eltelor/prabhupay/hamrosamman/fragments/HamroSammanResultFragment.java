/*
 * Shows the details of one content item that were passed in as navigation arguments. The banner is
 * loaded through Glide, and the title, subtitle, description and applicable-from/to dates are
 * shown as text. An Apply button opens the item's web link in a browser. onCreateView binds the
 * views first, then reads the arguments, fills the views and decides whether Apply is shown. The
 * fields are written only by initViewComponent and read by populateViewComponentWithData, so that
 * order of calls is required.
 */
package com.eltelor.prabhupay.hamrosamman.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;

public class HamroSammanResultFragment extends Fragment {

    private ImageView imageViewBanner;
    private TextView textContentTitle;
    private TextView textContentDescription;
    private TextView textContentSubtitle;
    private TextView textContentApplicableFrom;
    private TextView textContentApplicableTo;
    private LinearLayout btnApply;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hamro_samman_result, container, false);

        // Must run before populateViewComponentWithData, because the view fields are null until it
        // assigns them.
        initViewComponent(view);

        // Each line calls fromBundle again on the same arguments and reads one value; seven calls
        // in all.
        String contentBannerImage = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getContentBannerImage();
        String contentTitle = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getContentTitle();
        String contentSubTitle = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getContentSubTitle();
        String contentDetail = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getContentDetail();
        String applicableFrom = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getApplicableFrom();
        String applicableTo = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getApplicableTo();
        String contentWebLink = HamroSammanResultFragmentArgs.fromBundle(getArguments()).getContentWebLink();

        populateViewComponentWithData(contentBannerImage,
                contentTitle,
                contentSubTitle,
                contentDetail,
                applicableFrom,
                applicableTo);

        // Apply shows only when a link was supplied, that is, when the link is a non-empty string.
        if (contentWebLink.equals("")) {
            btnApply.setVisibility(View.GONE);
        } else {
            btnApply.setVisibility(View.VISIBLE);
        }

        btnApply.setOnClickListener(v -> {
            //launch browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentWebLink));
            startActivity(browserIntent);
        });

        return view;
    }

    private void populateViewComponentWithData(String contentBannerImage,
                                               String contentTitle,
                                               String contentSubtitle,
                                               String contentDescription,
                                               String contentApplicableFrom,
                                               String contentApplicableTo) {

        // Glide.with needs a Context; when the fragment is not attached, nothing is filled and the
        // views keep their layout defaults.
        if (getContext() == null) return;

        // Glide loads the image asynchronously and places it into the banner ImageView when it is
        // ready.
        Glide.with(getContext()).load(contentBannerImage).into(imageViewBanner);
        textContentTitle.setText(contentTitle);
        textContentSubtitle.setText(contentSubtitle);
        textContentDescription.setText(contentDescription);
        textContentApplicableFrom.setText(contentApplicableFrom);
        textContentApplicableTo.setText(contentApplicableTo);
    }

    /**
     * Looks up each view by its id in the inflated layout and stores it in the matching field for
     * later writes.
     */
    private void initViewComponent(View view) {
        imageViewBanner = view.findViewById(R.id.image_view_banner);
        textContentTitle = view.findViewById(R.id.text_content_title);
        textContentSubtitle = view.findViewById(R.id.text_content_subtitle);
        textContentDescription = view.findViewById(R.id.text_content_description);
        textContentApplicableFrom = view.findViewById(R.id.text_content_applicable_from);
        textContentApplicableTo = view.findViewById(R.id.text_content_applicable_to);
        btnApply = view.findViewById(R.id.btn_apply);
    }


}

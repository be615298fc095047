/*
 * Shows the details of the selected application form and sends the apply button to the matching
 * form page. When its view is created, it takes the form list and selectedApplication from the
 * hosting NavigationActivities and finds the record whose event id and name match. It then fills
 * the text, banner and social-link buttons and sorts the form into typeData. A click on apply
 * copies name, amount and event id into a ConfirmApplication, hands it to the activity as
 * finalRequestSaver, and moves to page 1, 2 or 3 by that type. The button is disabled on click and
 * enabled again in onStart and onResume.
 */
package com.eltelor.prabhupay.dact.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.dact.activity.NavigationActivities;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.utils.DateFormatterUtils;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentDetails extends CoordinatedFragment {

    /**
     * Static, so it holds the button of the most recently created view. onStart and onResume
     * enable it again.
     */
    public static LinearLayout apply;
    /**
     * The form kind set by setUITextValues: "3" for a static form, "1" for a form with no type
     * label, and "0" for any other. It must be set before apply is clicked.
     */
    String typeData;

    private NavigationActivities.SelectedApplication selectedApplication = new NavigationActivities.SelectedApplication();
    public DEventViewModel eventViewModel;

    public static FragmentDetails newInstance() {
        return new FragmentDetails();
    }

    String TAG = "FragmentDetails";

    private ImageButton click_insta, click_yt, click_fb, click_web, click_twitter;
    private List<DigitalApplication> digitalApplicationList = new ArrayList<>();
    /**
     * Starts as an empty record, which stays in use when no listed form matches the selection.
     */
    private DigitalApplication currentDigitalApplication = new DigitalApplication();
    /**
     * Built on click and passed to the activity as the request data for the next page.
     */
    private ConfirmApplication form1SaverModel = new ConfirmApplication();
    private ImageView bannerImage;
    private TextView title, descriptionLabel, deadlineLabel, descriptionValue, deadlineValue, feeLabel, feeValue,
            organizerLabel, phoneLabel, emailLabel, tacLabel;
    private TextView phoneValue, emailValue, tacValue;
    private Context context;
    private NavigationActivities parentActivity;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate((R.layout.fragment_digital_app_detail), null, false);


        // The host must be NavigationActivities, or this cast throws ClassCastException. The list
        // and the selection are taken by reference, so they show whatever the activity has set by
        // now.
        parentActivity = ((NavigationActivities) getActivity());
        context = getActivity();
        this.digitalApplicationList = parentActivity.digitalApplicationsListModel;
        this.selectedApplication = parentActivity.selectedApplication;
        bannerImage = fragmentView.findViewById(R.id.digi_banner);
        title = fragmentView.findViewById(R.id.digi_title_name);
        deadlineLabel = fragmentView.findViewById(R.id.digi_deadline_label);
        deadlineValue = fragmentView.findViewById(R.id.digi_deadline_value);

        feeLabel = fragmentView.findViewById(R.id.digi_fee_label);
        feeValue = fragmentView.findViewById(R.id.digi_fee_value);

        descriptionLabel = fragmentView.findViewById(R.id.digi_desc_label);
        descriptionValue = fragmentView.findViewById(R.id.digi_desc_value);

        organizerLabel = fragmentView.findViewById(R.id.digi_contact_title_label);

        phoneLabel = fragmentView.findViewById(R.id.digi_phone_label);
        phoneValue = fragmentView.findViewById(R.id.digi_phone_value);

        emailLabel = fragmentView.findViewById(R.id.digi_email_label);
        emailValue = fragmentView.findViewById(R.id.digi_email_value);

        tacLabel = fragmentView.findViewById(R.id.digi_tac_label);
        tacValue = fragmentView.findViewById(R.id.digi_tac_value);

        click_yt = fragmentView.findViewById(R.id.digi_click_youtube);
        // Each social button starts hidden, and setUIClickIcons shows only those whose link is
        // present.
        click_yt.setVisibility(View.GONE);
        click_web = fragmentView.findViewById(R.id.digi_click_web);
        click_web.setVisibility(View.GONE);
        click_insta = fragmentView.findViewById(R.id.digi_click_insta);
        click_insta.setVisibility(View.GONE);
        click_fb = fragmentView.findViewById(R.id.digi_click_fb);
        click_fb.setVisibility(View.GONE);
        click_twitter = fragmentView.findViewById(R.id.digi_click_twitter);
        click_twitter.setVisibility(View.GONE);
        // Scoped to the activity, so the form pages share the values and inputs set in
        // setUITextValues.
        eventViewModel = ViewModelProviders.of(((FragmentActivity)context)).get(DEventViewModel.class);


        apply = fragmentView.findViewById(R.id.digi_apply);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // There is no break, so if several records match, the last one wins.
        for (DigitalApplication digitalApplication : this.digitalApplicationList) {
            if (digitalApplication.eventId.equals(this.selectedApplication.eventId) &&
                    digitalApplication.name.equals(this.selectedApplication.name)) {
                this.currentDigitalApplication = digitalApplication;
            }
        }
        // Must run before the click listener can fire, because it sets typeData.
        setUITextValues(this.currentDigitalApplication);
        setUIClickIcons(this.currentDigitalApplication);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches treats its argument as a regular expression over the whole string, which
                // for these plain digits is the same as equals. For example, a form with no
                // typeLabel whose formType is not "static" gets "1" and opens page 3, the dynamic
                // form.
                if (typeData.matches("1")) {
                    // Disabling the button stops a second tap from pushing the page twice.
                    apply.setEnabled(false);
                    form1SaverModel.eventName = currentDigitalApplication.name;
                    form1SaverModel.amount = currentDigitalApplication.amount;
                    form1SaverModel.eventId = currentDigitalApplication.eventId;
                    // The activity keeps this object itself, not a copy, so later changes to
                    // form1SaverModel show there too.
                    parentActivity.finalRequestSaver = form1SaverModel;
                    parentActivity.transactTo(3);
                } else if (typeData.matches("3")) {
                    form1SaverModel.eventName = currentDigitalApplication.name;
                    form1SaverModel.amount = currentDigitalApplication.amount;
                    form1SaverModel.eventId = currentDigitalApplication.eventId;
                    parentActivity.finalRequestSaver = form1SaverModel;
                    parentActivity.transactTo(2);

                    // handle disabling apply button
                    apply.setEnabled(false);

                } else {
                    // A form with a type label opens page 1, the first fixed form.
                    parentActivity.transactTo(1);
                }

                // handle disabling apply button
                apply.setEnabled(false);

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Enables the button again when the fragment becomes visible, for example on return from a
        // form page.
        apply.setEnabled(true);
    }

    /**
     * Fills every text view from currentData and sets typeData. For forms without a type label, it
     * also pushes the record and its input fields into eventViewModel for the dynamic form page.
     */
    private void setUITextValues(DigitalApplication currentData) {

        Log.e(TAG, "setUITextValues: " + currentData);

        // Glide fetches and decodes the banner asynchronously, then sets it on bannerImage.
        Glide.with((getContext()))
                .load(currentData.bannerImg)
                .into(bannerImage);

        title.setText(currentData.name);
        deadlineLabel.setText(getResources().getString(R.string.application_deadline));
        feeLabel.setText(getResources().getString(R.string.application_fee));

        // amount must parse as a float and is shown rounded to a whole number. For example,
        // "1200.4" becomes "Rs.1200" and "1500.5" becomes "Rs.1501". With no amount, the fee text
        // keeps its layout value.
        if (currentData.amount != null) {
            float feeAmount = Float.parseFloat(currentData.amount);
            feeValue.setText("Rs." + String.format("%.0f", feeAmount));
        }


        Boolean NoTypeLabel = true;

        Log.e(TAG, "setUITextValues: " + currentData.formType);

        // The static check runs first, so a static form gets "3" even when its typeLabel is null.
        if (currentData.formType != null && currentData.formType.equals("static")) {
            typeData = "3";
        } else if (currentData.typeLabel == null) {
            currentDigitalApplication = currentData;
            List<DigitalApplication> currentObjects = new ArrayList<>();
            currentObjects.add(currentData);

            // The dynamic form page reads this one-element list from the shared view model.
            eventViewModel.setValues(currentObjects);
            // Inputs are pushed only when the record has them, and the array is copied into a
            // mutable list first.
            if (currentDigitalApplication.inputFields != null) {
                List<DigitalApplication.InputField> inputFieldsList = new ArrayList<>(Arrays.asList(currentDigitalApplication.inputFields));
                eventViewModel.setInputs(inputFieldsList);

            }
            typeData = "1";
        } else {


            typeData = "0";

        }
        currentDigitalApplication.amount = currentData.amount;


        descriptionLabel.setText(getResources().getString(R.string.description));
        descriptionValue.setText(currentData.description);

        organizerLabel.setText(getResources().getString(R.string.organizer_contact_info));
        phoneLabel.setText(getResources().getString(R.string.phone_01));
        phoneValue.setText(currentData.contactNo);

        emailLabel.setText(getResources().getString(R.string.email)+":");
        emailValue.setText(currentData.email);


        // A date that DateFormatterUtils cannot handle is only logged, which leaves the deadline
        // text as laid out.
        try {
            deadlineValue.setText(DateFormatterUtils.getDate(currentData.endDate));
        } catch (Exception e) {

            Log.e(TAG, "setUITextValues: " + e.getMessage());

        }


        // The terms are stored as HTML and rendered through Html.fromHtml. Without them, the label
        // is hidden and the value is emptied.
        if (currentData.tac != null) {
            tacLabel.setText(getResources().getString(R.string.terms_and_condition));
            tacValue.setText(Html.fromHtml(currentData.tac));
        } else {
            tacValue.setText("");
            tacLabel.setVisibility(View.GONE);
        }


    }

    /**
     * Enables apply again on each resume, as onStart does.
     */
    @Override
    public void onResume() {
        super.onResume();
        // handle disabling apply button
        apply.setEnabled(true);

    }

    /**
     * Each tap opens the link with an ACTION_VIEW intent, so the system picks the app that handles
     * the URI.
     */
    private void setRedirectToWeb(ImageButton view, String link) {
        view.setOnClickListener(view1 -> {

            Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setData(Uri.parse(link));
            startActivity(intentBrowser);
        });
    }

    /**
     * Only buttons whose link is non-null are shown and wired; the others stay hidden as
     * onCreateView left them.
     */
    private void setUIClickIcons(DigitalApplication currentData) {

        if (currentData.web != null) {
            click_web.setVisibility(View.VISIBLE);
            setRedirectToWeb(click_web, currentData.web);
        }

        if (currentData.fb != null) {
            click_fb.setVisibility(View.VISIBLE);
            setRedirectToWeb(click_fb, currentData.fb);
        }

        if (currentData.twitter != null) {
            click_twitter.setVisibility(View.VISIBLE);
            setRedirectToWeb(click_twitter, currentData.twitter);
        }

        if (currentData.ig != null) {
            click_insta.setVisibility(View.VISIBLE);
            setRedirectToWeb(click_insta, currentData.ig);
        }

        if (currentData.yt != null) {
            click_yt.setVisibility(View.VISIBLE);
            setRedirectToWeb(click_yt, currentData.yt);
        }
    }


    /**
     * The title comes from a static field of DigitalApplicationActivity, not from the selected
     * form.
     */
    @Override
    public String getTitle() {
        return DigitalApplicationActivity.selectedTitleName;
    }
}

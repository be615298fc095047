/*
 * Shows the details of the application chosen in the parent activity and routes the apply button
 * to the next screen. onCreateView copies the activity's application list and selection and hides
 * every social icon. onViewCreated picks the matching application, fills the text through
 * setUITextValues, and shows only the icons whose links are set through setUIClickIcons.
 * setUITextValues also sets typeData and may push the application and its input fields into the
 * activity-scoped DEventViewModel. The apply click uses typeData to choose the screen number
 * passed to transactTo, disabling the button, which onStart and onResume enable again.
 */
package com.eltelor.prabhupay.digital.frags;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.utils.DateFormatterUtils;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentDigitalApplicationDetails extends CoordinatedFragment {

    String TAG = "FragmentDigitalApplicationDetails";
    private List<DigitalApplication> digitalApplicationList = new ArrayList<>();
    private DigitalApplication currentDigitalApplication = new DigitalApplication();
    private DigitalApplicationActivity.SelectedApplication selectedApplication = new DigitalApplicationActivity.SelectedApplication();
    private TextView deadlineValue, feeValue, descriptionValue, phoneValue, emailValue, tacValue, title, deadlineLabel, feeLabel, descriptionLabel, organizerLabel, phoneLabel, emailLabel, tacLabel;
    private ImageView bannerImage;
    private DigitalApplicationActivity parentActivity;
    private ConfirmApplication form1SaverModel = new ConfirmApplication();
    private Context  context;
    private TextView textViewApply;
    private ImageButton click_yt, click_insta, click_twitter, click_fb, click_web;
    /**
     * Route code set by setUITextValues: 3 for a static form, 6 for event ids 41 and 56, 1 when
     * typeLabel is null, otherwise 0. The apply click reads it.
     */
    String typeData ;
    /**
     * Static, so the view from the most recent onCreateView is the one that onStart and onResume
     * enable.
     */
    public static LinearLayout apply;
    public DEventViewModel eventViewModel;

    public static FragmentDigitalApplicationDetails newInstance() {
        return new FragmentDigitalApplicationDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the layout's root are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_digital_app_detail, null, false);
        parentActivity = ((DigitalApplicationActivity) getActivity());
        context  = getActivity();
        // Both values come from the host activity, which must be a DigitalApplicationActivity and
        // must have filled them before this fragment's view is created.
        digitalApplicationList = parentActivity.digitalApplicationsListModel;
        selectedApplication = parentActivity.selectedApplication;

        bannerImage = view.findViewById(R.id.digi_banner);
        title = view.findViewById(R.id.digi_title_name);

        /*Label*/
        deadlineLabel = view.findViewById(R.id.digi_deadline_label);
        deadlineValue = view.findViewById(R.id.digi_deadline_value);
        feeLabel = view.findViewById(R.id.digi_fee_label);
        feeValue = view.findViewById(R.id.digi_fee_value);
        descriptionLabel = view.findViewById(R.id.digi_desc_label);
        descriptionValue = view.findViewById(R.id.digi_desc_value);
        organizerLabel = view.findViewById(R.id.digi_contact_title_label);
        phoneLabel = view.findViewById(R.id.digi_phone_label);
        phoneValue = view.findViewById(R.id.digi_phone_value);
        emailLabel = view.findViewById(R.id.digi_email_label);
        emailValue = view.findViewById(R.id.digi_email_value);
        tacLabel = view.findViewById(R.id.digi_tac_label);
        tacValue = view.findViewById(R.id.digi_tac_value);

        /*Click Icons*/
        click_yt = view.findViewById(R.id.digi_click_youtube);
        // All five icons start hidden; setUIClickIcons shows only those that have a link.
        click_yt.setVisibility(View.GONE);
        click_web = view.findViewById(R.id.digi_click_web);
        click_web.setVisibility(View.GONE);
        click_insta = view.findViewById(R.id.digi_click_insta);
        click_insta.setVisibility(View.GONE);
        click_fb = view.findViewById(R.id.digi_click_fb);
        click_fb.setVisibility(View.GONE);
        click_twitter = view.findViewById(R.id.digi_click_twitter);
        click_twitter.setVisibility(View.GONE);

        // Scoped to the host activity, so values set here through setValues and setInputs are
        // visible to other fragments of the same activity.
        eventViewModel = ViewModelProviders.of((FragmentActivity) context).get(DEventViewModel.class);
        textViewApply = view.findViewById(R.id.text_view_button_label);
        apply = view.findViewById(R.id.digi_apply);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scans the whole list and keeps the last entry whose eventId and name both match the
        // selection; with no match, the default empty DigitalApplication stays in place.
        for (DigitalApplication application : digitalApplicationList) {
            if (application.eventId.equals(selectedApplication.eventId) && application.name.equals(selectedApplication.name)) {
                currentDigitalApplication = application;
            }
        }

        // setUITextValues must run before any click, because it sets typeData, which the click
        // handler reads.
        setUITextValues(currentDigitalApplication);
        setUIClickIcons(currentDigitalApplication);

        // Each routed branch stores the application's name, amount and eventId in
        // finalRequestSaver before calling transactTo, so the next screen can read them.
        // String.matches takes a regex, and these one-digit patterns match only that exact string.
        // Route 6 also sets the fixture screen's event id before moving to screen 5. Any other
        // code goes to screen 2.
        apply.setOnClickListener(v -> {
            if(typeData.matches("1")){
                apply.setEnabled(false);
                form1SaverModel.eventName = currentDigitalApplication.name;
                form1SaverModel.amount = currentDigitalApplication.amount;
                form1SaverModel.eventId = currentDigitalApplication.eventId;
                parentActivity.finalRequestSaver = form1SaverModel;
                parentActivity.transactTo(4);
            }else if(typeData.matches("3")){
                form1SaverModel.eventName = currentDigitalApplication.name;
                form1SaverModel.amount = currentDigitalApplication.amount;
                form1SaverModel.eventId = currentDigitalApplication.eventId;
                parentActivity.finalRequestSaver = form1SaverModel;
                parentActivity.transactTo(3);
                apply.setEnabled(false);
            }
            else if(typeData.matches("6")){
                form1SaverModel.eventName = currentDigitalApplication.name;
                form1SaverModel.amount = currentDigitalApplication.amount;
                form1SaverModel.eventId = currentDigitalApplication.eventId;
                parentActivity.finalRequestSaver = form1SaverModel;
                DigitalFixtureFragment.worldCupFixtureId="56";
                parentActivity.transactTo(5);
                apply.setEnabled(false);
            } else{
                parentActivity.transactTo(2);
            }

            // Disabling the button on every route stops a second tap from starting another
            // transition; onStart and onResume enable it again when this screen returns.
            apply.setEnabled(false);
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Enabled in both onStart and onResume so the button is usable whenever the screen becomes
        // visible again after a click disabled it.
        apply.setEnabled(true);
    }

    /*Sets data to UI views*/
    private void setUITextValues(DigitalApplication currentData) {
        Log.e(TAG, "setUITextValues: " + currentData.toString());
        Glide.with(getContext()).load(currentData.bannerImg).into(bannerImage);
        title.setText(currentData.name);
        // Event ids 41 and 56 get pre-booking labels and the fixtures button text; all others get
        // application labels and the apply text.
        if(currentData.eventId.equals("41")|| currentData.eventId.equals("56")){
            deadlineLabel.setText(getResources().getString(R.string.pre_booking_deadline));
            feeLabel.setText(getResources().getString(R.string.pre_booking_fee));
            textViewApply.setText(getResources().getString(R.string.fixtures));
        }
        else{
            deadlineLabel.setText(getResources().getString(R.string.application_deadline));
            feeLabel.setText(getResources().getString(R.string.application_fee));
            textViewApply.setText(getResources().getString(R.string.apply));
        }
        // amount is a numeric string. It is parsed as a float and printed with no decimals,
        // rounding half up, so "1500.0" shows as Rs.1500 and "99.5" as Rs.100. With a null amount,
        // the fee text is left unset.
        if (currentData.amount != null) feeValue.setText("Rs." + String.format("%.0f",Float.parseFloat(currentData.amount)));

        Log.e(TAG, "setUITextValues FormType: " + currentData.formType);
        // The static-form check comes first, so a static form with event id 41 or 56 still gets
        // route 3.
        if (currentData.formType != null && currentData.formType.equals("static")) {
            typeData = "3";
        }
        else if(currentData.eventId.equals("41")|| currentData.eventId.equals("56"))
        {
            // Routes 6 and 1 publish this application as a one-item list to the shared ViewModel,
            // along with its input fields when present, for the screens that follow; routes 3 and
            // 0 publish nothing.
            currentDigitalApplication = currentData;
            List<DigitalApplication> singleItem = new ArrayList<>();
            singleItem.add(currentData);
            eventViewModel.setValues(singleItem);
            if(currentDigitalApplication.inputFields !=null){
                // The inputFields array is copied into a new ArrayList before it is passed to
                // setInputs.
                ArrayList inputsList = new ArrayList<>(Arrays.asList(currentDigitalApplication.inputFields));
                eventViewModel.setInputs(inputsList);
            }
            typeData = "6";
        }
        else {
            if(currentData.typeLabel == null){
                currentDigitalApplication = currentData;
                List<DigitalApplication> singleItem = new ArrayList<>();
                singleItem.add(currentData);
                eventViewModel.setValues(singleItem);
                if(currentDigitalApplication.inputFields !=null){
                    ArrayList inputsList = new ArrayList<>(Arrays.asList(currentDigitalApplication.inputFields));
                    eventViewModel.setInputs(inputsList);
                }
                typeData = "1";}
            else typeData = "0";

        }

        currentDigitalApplication.amount = currentData.amount;
        descriptionLabel.setText(getResources().getString(R.string.description));
        descriptionValue.setText(currentData.description);
        organizerLabel.setText(getResources().getString(R.string.organizer_contact_info));
        phoneLabel.setText(getResources().getString(R.string.phone_01));
        phoneValue.setText(currentData.contactNo);
        emailLabel.setText(getResources().getString(R.string.email) + ":");
        emailValue.setText(currentData.email);

        try {
            // If getDate throws, the exception is only logged and the deadline text is left unset.
            deadlineValue.setText(DateFormatterUtils.getDate(currentData.endDate));
        } catch (Exception e) {
            Log.e(TAG, "setUITextValues: " + e.getMessage());
        }

        /*Extracting and highlight the a href link text*/
        if(currentData.tac!=null){
            tacLabel.setText(getResources().getString(R.string.terms_and_condition));
        // Terms with no anchor tag are shown as rendered HTML; with anchors, the rendered text is
        // kept and each link is made clickable by hand.
        if (!currentData.tac.contains("<a")) {
            tacValue.setText(Html.fromHtml(currentData.tac));
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(currentData.tac));
            // Matches only anchors written exactly as <a href="...">text</a>, with href as the
            // only attribute and in double quotes. Group 1 is the URL and group 2 the link text,
            // both non-greedy so adjacent anchors match separately.
            String regex = "<a\\s+href=\"(.*?)\">(.*?)</a>";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(currentData.tac);
            while (matcher.find()) {
                final String url = matcher.group(1);
                String linkText = matcher.group(2);

                // The link text is looked up in the rendered text, not the raw HTML, and indexOf
                // finds its first occurrence, so text used in two links marks only that first
                // place. Link text that renders differently, such as text with entities or nested
                // tags, is not found, and start is -1.
                int start = builder.toString().indexOf(linkText);
                int end = start + linkText.length();

                // Skips link text that was not found, so no span gets a negative range.
                if (start >= 0) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            if (ds != null) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                                // Draws the link underlined in the app's primary colour.
                                ds.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            }
                        }
                    };

                    builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set after the loop, so the terms show even when no link text is found.
            tacValue.setText(builder);
            // LinkMovementMethod is what makes the ClickableSpan respond to taps in a TextView.
            tacValue.setMovementMethod(LinkMovementMethod.getInstance());
        }
        }
        else {
            // With no terms, the label is hidden and the value is emptied.
            tacValue.setText("");
            tacLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables the button again when the user comes back to this screen after a click disabled
        // it.
        apply.setEnabled(true);
    }

    /*Goto web View Intent*/
    private void setRedirectToWeb(ImageButton view, String link) {
        // Each tap opens the link with an ACTION_VIEW intent, letting the system choose an app
        // that handles the URI.
        view.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link));
            startActivity(browserIntent);
        });
    }

    /*Sets Social Media Icons visibility*/
    private void setUIClickIcons(DigitalApplication currentData) {

        // Each icon is shown and wired only when its link is non-null.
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

    @Override
    public String getTitle() {
        // The title comes from a static field on DigitalApplicationActivity, so it shows whatever
        // that activity last stored there.
        return DigitalApplicationActivity.selectedTitleName;
    }
}

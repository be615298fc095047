/*
 * Runs the first step of a digital application form. It finds the application that matches the
 * parent activity's selection and lists its audition types. Choosing a type shows either a
 * location dropdown or a media link field. The user also picks a photo, and a valid submit copies
 * all choices into a ConfirmApplication that is handed to the parent. onCreateView binds views and
 * reads the parent's list and selection before onViewCreated matches the application and wires
 * listeners. The flags set by the audition listener decide both what isValid checks and what the
 * submit copies, while photo data flows from onActivityResult through updateImage into
 * photoBase64.
 */
package com.eltelor.prabhupay.digital.frags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentDigitalApplicationForm1 extends CoordinatedFragment {

    /**
     * Set only by the audition selection listener; both stay false until a type is picked, so
     * isValid checks neither location nor link before then.
     */
    boolean locationNeeded = false;
    boolean videoNeeded = false;
    /**
     * Parsed in onViewCreated from the application's string fields; they choose the instruction
     * text and the link hint, with video taking precedence over audio.
     */
    boolean hasAudioRequired = false;
    boolean hasVideoRequired = false;

    DropdownSelectView auditionType, location;

    AnimButton next;

    CardView photoselect,cardVideoInstruction;
    ImageView photoView;
    TextView videoInstruction;
    LinearLayout videoGroup;
    TextInputLayout videoLinkHolder;
    TextInputEditText videoLink;
    public DEventViewModel eventViewModel;
    /**
     * Static, so the value is shared by every instance and outlives the fragment; onViewCreated
     * sets it from the matched application's companyLabel and leaves it unchanged when nothing
     * matches.
     */
    public static Boolean shouldDisplayDynamicInput = true;

    private List<DigitalApplication> digitalApplicationList = new ArrayList<>();
    /**
     * Stays an empty DigitalApplication if no entry in the parent's list matches the selection.
     */
    private DigitalApplication currentDigitalApplication = new DigitalApplication();
    private DigitalApplicationActivity.SelectedApplication selectedApplication = new
            DigitalApplicationActivity.SelectedApplication();

    /**
     * One instance per fragment; each valid submit overwrites its fields and hands the same object
     * to the parent.
     */
    private ConfirmApplication form1SaverModel = new ConfirmApplication();
    /**
     * Empty means no usable photo; isValid blocks submission until it holds encoded data.
     */
    String photoBase64 = "";
    private DigitalApplicationActivity parentActivity;
    private Context context;
    /**
     * Remembered between the picker click and onActivityResult, because the result intent does not
     * carry the tapped view's id.
     */
    private int targetImageView;


    public  static FragmentDigitalApplicationForm1 newInstance() {
        return new FragmentDigitalApplicationForm1();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any busy state left on the button when the user returns to this step.
        next.setBusy(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_digital_app_form1, null, false);

        // The cast requires the hosting activity to be a DigitalApplicationActivity; any other
        // host throws ClassCastException here.
        parentActivity = (DigitalApplicationActivity) getActivity();

        // Keeps a reference to the parent's list, which onViewCreated searches for the selected
        // application.
        digitalApplicationList = parentActivity.digitalApplicationsListModel;

        selectedApplication = parentActivity.selectedApplication;

        context = getActivity();

        auditionType = view.findViewById(R.id.digi_auditiontype);

        location = view.findViewById(R.id.digi_location);
        // Hidden until an audition type that has matching location data is selected.
        location.setVisibility(View.GONE);

        photoselect = view.findViewById(R.id.customer_photoSelect_card);

        photoView = view.findViewById(R.id.photo_imageView);

        cardVideoInstruction = view.findViewById(R.id.cardVideoInstruction);
        videoGroup = view.findViewById(R.id.videoLinearGroup);
        videoGroup.setVisibility(View.GONE);
        videoLinkHolder = view.findViewById(R.id.videoLinkHolder);
        videoLink = view.findViewById(R.id.videoLink);
        // Shows a required-field error on the link holder while the field is empty.
        videoLink.addTextChangedListener(linkTextChangeListsner);


        videoInstruction = view.findViewById(R.id.videoInstuction);

        next = view.findViewById(R.id.nextFrom1);

        // Scoped to the activity, so other fragments of the same activity get the same ViewModel
        // and can read the application and input fields set below.
        eventViewModel = ViewModelProviders.of((FragmentActivity)context).get(DEventViewModel.class);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loop does not break, so if several entries match both eventId and name, the last one
        // wins.
        for (DigitalApplication application : digitalApplicationList
                ) {
            if(application.eventId.equals(selectedApplication.eventId) && application.name.equals(selectedApplication.name)){
                currentDigitalApplication = application;
                if (application.companyLabel != null && !currentDigitalApplication.companyLabel.isEmpty()){
                    shouldDisplayDynamicInput = true;
                } else shouldDisplayDynamicInput = false;
            }
        }

        // The ViewModel receives the current application as a one-element list.
        List<DigitalApplication> app = new ArrayList<>();
        app.add(currentDigitalApplication);
        eventViewModel.setValues(app);
        // The array is copied into a new ArrayList before it is passed to the ViewModel.
        ArrayList inputFields =
                new ArrayList<>(Arrays.asList(currentDigitalApplication.inputFields));
        eventViewModel.setInputs(inputFields);

        // A null string makes stringToBool throw, and the catch treats that, like any other
        // failure, as not required.
        try {
            hasAudioRequired = stringToBool(currentDigitalApplication.audioRequired);
        }catch (Exception e){
            hasAudioRequired = false;
        }

        try {
            hasVideoRequired = stringToBool(currentDigitalApplication.videoRequired);
        }catch (Exception e){
            hasVideoRequired = false;
        }

        // When both are required the video instruction is shown; when neither is, the whole
        // instruction card is hidden.
        if (hasVideoRequired){
            videoInstruction.setText(Html.fromHtml(currentDigitalApplication.videoInstruction));
        }else if (hasAudioRequired){
            videoInstruction.setText(Html.fromHtml(currentDigitalApplication.audioInstruction));
        }else{
            cardVideoInstruction.setVisibility(View.GONE);
        }

        // For example, video false and audio true gives the hint "Audio Link".
        videoLink.setHint(returnLinkType(hasVideoRequired,hasAudioRequired));

        auditionType.setData(getAuditionTypenameValue(currentDigitalApplication));

        photoselect.setOnClickListener(showImagePicker);

        next.setOnClickListener(onClickListener());

        auditionType.setOnItemSelectedListener(auditionSelection(currentDigitalApplication));

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Case-insensitive match on "true": "TRUE" gives true, "yes" gives false, and null throws,
     * which the callers catch.
     */
    private Boolean stringToBool(String toBool){

        if (toBool.toLowerCase().equals("true")){
            return true;
        }else return false;
    }

    /**
     * Walks locationData in order. With entries A (with locations) and B, selecting B first hits
     * A, which sets video mode, then matches B and switches to location mode. Selecting a type
     * with no entry leaves video mode on. An empty locationData changes nothing and keeps the
     * previous flags.
     */
    private DropdownSelectView.ItemSelectionListener auditionSelection(final DigitalApplication currentDigitalApplication){
        return new DropdownSelectView.ItemSelectionListener() {
            @Override
            public void onItemSelected(DropdownSelectView.NameValue selectedItem) {
                // Built fresh for each selection so options from an earlier type never carry over.
                List<DropdownSelectView.NameValue> nameValueList = new ArrayList<>();

                String selectedValue = selectedItem.Value;
                for (DigitalApplication.LocationData data :
                        currentDigitalApplication.locationData) {
                    if (selectedValue.equals(data.type)){
                        for (DigitalApplication.LocationData.Location locationAdded:
                                data.location) {
                            nameValueList.add(new DropdownSelectView.NameValue(locationAdded.label,
                                    locationAdded.value));
                        }
                        location.setData(nameValueList);
                        locationNeeded = true;
                        videoNeeded = false;
                        videoGroup.setVisibility(View.GONE);
                        location.setVisibility(View.VISIBLE);
                        // Returning stops the loop, so later non-matching entries cannot switch
                        // the form back to video mode.
                        return;
                    }else {
                        videoNeeded = true;
                        locationNeeded = false;
                        videoGroup.setVisibility(View.VISIBLE);
                        // The dropdown is given an empty list so it holds no stale locations while
                        // hidden.
                        nameValueList.clear();
                        location.setData(nameValueList);
                        location.setVisibility(View.GONE);
                    }
                }

            }
        };
    }


    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface.
     */
    private TextWatcher linkTextChangeListsner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String videoLinkString = videoLink.getText().toString();
            if (!videoLinkString.isEmpty()){
                // Once any text is present, the error message is replaced with an empty string.
                videoLinkHolder.setError("");
            }else videoLinkHolder.setError(getResources().getString(R.string.description_required));
        }
    };



    /**
     * Validates and then saves the form; nothing is stored when any check fails.
     */
    private View.OnClickListener onClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isValid()){

                    // Busy is set and cleared within the same click, before navigation.
                    next.setBusy(true);

                    form1SaverModel.eventName = currentDigitalApplication.name;
                    form1SaverModel.amount = currentDigitalApplication.amount;
                    form1SaverModel.eventId = currentDigitalApplication.eventId;
                    form1SaverModel.type = auditionType.getSelectedItem().Value;
                    // Location and video link are copied only in their respective modes; otherwise
                    // they are stored as empty strings, so a value from a hidden field is never
                    // sent.
                    if (locationNeeded){
                        form1SaverModel.location = location.getSelectedItem().Value;
                    }else form1SaverModel.location = "";

                    form1SaverModel.photoBase64 = photoBase64;
                    if (videoNeeded) {
                        form1SaverModel.videoDesc = videoLink.getText().toString();
                    }else {form1SaverModel.videoDesc = "";}

                    // The parent keeps this reference as the request data for later steps.
                    parentActivity.finalRequestSaver = form1SaverModel;
                    next.setBusy(false);
                    // Passes index 4 to the parent's transactTo to move to the next screen.
                    parentActivity.transactTo(4);
                }
            }
        };
    }

    private View.OnClickListener showImagePicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Records which view was tapped and opens the image picker; updateImage acts only when
            // this id is the photo card.
            targetImageView = v.getId();
            // Request code 101 is matched in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 101);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without a URI are ignored, keeping any previously chosen
        // photo.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            updateImage(targetImageView, data.getData());
    }

    /**
     * Checks run in order (audition type, location when needed, photo, link when video mode is on)
     * and stop at the first failure, so only one error shows at a time.
     */
    private boolean isValid() {

        if (auditionType.getSelectedItem().Value.isEmpty() || auditionType.getSelectedItem().Value == null) {
            auditionType.setErrorText(getResources().getString(R.string.select_audtion_type));
            return false;
        }

        if (locationNeeded){
            if (location.getSelectedItem().Value.isEmpty() || location.getSelectedItem().Value == null) {
                location.setErrorText(getResources().getString(R.string.select_location));
                return false;
            }
        }

        // photoBase64 is empty until a photo has been decoded and encoded, and it is reset to empty
        // on a failed read.
        if (photoBase64.isEmpty()){
            Toast.show(getActivity(),getResources().getString(R.string.please_upload_photo));
            return false;
        }

        if(videoNeeded && videoLink.getText().toString().isEmpty()) {
            videoLinkHolder.setError(getResources().getString(R.string.description_required));
            return false;
        }

        return true;
    }



    @Override
    public String getTitle() {
        // The title comes from a static field on the parent activity class.
        return DigitalApplicationActivity.selectedTitleName;
    }



    private void updateImage(int targetImageView, Uri uri) {

        // Ids other than the photo card are ignored, leaving photoBase64 unchanged.
        if (targetImageView == R.id.customer_photoSelect_card) {
            photoView.setVisibility(View.VISIBLE);
            // The preview is loaded straight from the URI; the image is decoded separately below
            // for encoding.
            photoView.setImageURI(uri);

            Bitmap bitmap = null;
            // The stream is closed by try-with-resources; a null bitmap from an undecodable image
            // leaves photoBase64 empty.
            try (InputStream stream = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(stream);
                photoBase64 = bitmap != null ? encodeImage(bitmap) : "";
            } catch (IOException e) {
                e.printStackTrace();
                photoBase64 = "";
            }

            Log.e("Form1Digital", "updateImage: "+photoBase64);
        }

    }


    /**
     * Builds options only from the first locationData entry; an empty locationData list makes
     * get(0) throw.
     */
    private List<DropdownSelectView.NameValue> getlocationNameValue(DigitalApplication currentData){

        List<DropdownSelectView.NameValue> nameValueList = new ArrayList<>();
        List<DigitalApplication.LocationData> myLocationData = new ArrayList<>();
        for (DigitalApplication.LocationData.Location locationAdded:
                currentData.locationData.get(0).location) {
            nameValueList.add(new DropdownSelectView.NameValue(locationAdded.label, locationAdded.value));
        }
        return nameValueList;
    }

    /**
     * Returns fixed hint strings, with video preferred over audio and "Link" when neither is
     * required.
     */
    private String returnLinkType(boolean videoRequired,boolean audioRequired){
        if (videoRequired){
            return "Video Link";
        }else if (audioRequired){
            return "Audio Link";
        }else return "Link";
    }
    private String encodeImage(Bitmap bm)
    {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 100, so any transparency in the source is lost.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();

        // Base64.DEFAULT inserts line breaks into the output, so the stored string contains
        // newlines.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Produces one option per typeData entry, in order; the label is shown and the value is what
     * getSelectedItem().Value later returns.
     */
    private List<DropdownSelectView.NameValue> getAuditionTypenameValue(DigitalApplication currentData){

        List<DropdownSelectView.NameValue> auditionTypeList = new ArrayList<>();
        List<DigitalApplication.TypeData> myLocationData = new ArrayList<>();
        for (DigitalApplication.TypeData auditionType:
                currentData.typeData) {
            auditionTypeList.add(new DropdownSelectView.NameValue(auditionType.label, auditionType.value));
        }
        return auditionTypeList;
    }

}

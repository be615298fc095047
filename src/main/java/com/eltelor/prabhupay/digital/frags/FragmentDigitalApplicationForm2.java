/*
 * Collects the second page of an audition application (personal details, country and Nepali
 * address, preferred audition location, one photo and two videos), takes payment through
 * PaymentWall, then uploads everything as one multipart request. The hosting
 * DigitalApplicationActivity owns the ConfirmApplication object that this fragment fills in, plus
 * static fields for the notification id and response message. Control runs from the submit click
 * through isValid to the payment prompt, and only a successful payment reaches
 * submitDigialRequest. Meanwhile dialogsShowingStyle shows a timed progress dialog that can offer
 * to leave for the landing screen. Media pickers and the two search screens report back through
 * onActivityResult, told apart by request code or by result code 100.
 */
package com.eltelor.prabhupay.digital.frags;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.DigitalApplicationRepo;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.FileUtils;
import com.eltelor.utils.HashChecker;
import com.eltelor.utils.JsonAsset;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FragmentDigitalApplicationForm2 extends CoordinatedFragment {

    private static final String TAG = "FragmentDigitalApplicat";
    private ScrollView svMainScrollView;
    private TextView tvMyself, tvOthers;
    private FormInputView fullname, address, phone, mobile, email,company;
    private DropdownSelectView gender, state, district, localbody;
    private DatePickerView dob;
    private AnimButton submit;
    private TextInputEditText countryCodeText;
    private TextInputLayout countryCodeLayout;
    private String[] countryLabels;
    private String[] auditionLocationName;
    /**
     * selectedCountry holds the countryName paired with the chosen label and is the value uploaded
     * as CountryName. selectedLocation holds the location text returned by the search screen, not
     * the matching value.
     */
    private String selectedCountry = "", selectedLocation = "";
    private TextInputLayout tilAuditionLocation;
    private TextInputEditText tietAuditionLocation;
    /**
     * Static, so every instance shares it. onCreateView resets it to 0, and the YES button of the
     * background prompt sets it to 1, which stops a later success response from opening the result
     * screen.
     */
    public static int finalTransactionValue = 0;
    private DigitalApplicationActivity parentActivity;
    private ProgressDialog dialogs;
    /**
     * timer ends the progress dialog after a delay, and buttonTimer keeps the submit button busy
     * during upload. Every response callback cancels both.
     */
    private CountDownTimer timer;
    private CountDownTimer buttonTimer;
    private FrameLayout flVideo1Layout, flVideo2Layout;
    private VideoView vvVideo1View, vvVideo2View;
    /**
     * Filesystem paths read from the media store's DATA column by getPath. They can be null when
     * the query returns no cursor.
     */
    private String videoPath = "", videoPath2 = "";
    /**
     * A null value means no video has been picked or the size check rejected it, and isValid
     * refuses to submit until both are set.
     */
    private Uri video, video2;
    private Button uploadVideo1, uploadVideo2;
    private TextView uploadVideoText, uploadVideoText2;
    /**
     * One builder is reused for every background prompt. androidDialog is created empty here, so
     * the isShowing checks in the response handlers never see null before a real prompt replaces
     * it.
     */
    AlertDialog.Builder myAlertDiaglog;
    AlertDialog androidDialog;
    /**
     * count only mirrors DigitalApplicationActivity.notificationId while it is incremented. noAnswerCount
     * is the number of NO answers to the background prompt.
     */
    int count = 0, noAnswerCount = 0;
    /**
     * Delay in ms before the prompt reappears after a NO answer. Each NO adds 30000, so the waits
     * run 20000, 50000, 80000 and so on.
     */
    int loadTimer = 20000;

    private Button btnUploadPhoto;
    private ImageView ivPhotoPreview;
    /**
     * Content URI of the chosen photo. It lives in the fragment, not the view, so onCreateView can
     * restore the preview if the view is rebuilt.
     */
    private Uri photoURI;
    /**
     * Each request code is used both for the permission request and for the picker, so
     * onRequestPermissionsResult can pass it straight back to checkPermission.
     */
    public static final int REQUEST_PICK_PHOTO = 6969;
    public static final int REQUEST_PICK_VIDEO = 3;
    public static final int REQUEST_PICK_VIDEO2 = 4;

    private final String[] genderList = {"Male", "Female", "Others"};
    /**
     * Replaced in onCreateView by the activity's finalRequestSaver, so the dropdown listeners
     * write straight into the activity's shared object. This fresh instance is kept only when
     * there is no activity.
     */
    private ConfirmApplication form2SaverModel = new ConfirmApplication(); // from page 1
    private JsonArray countryArray = new JsonArray();
    private JsonArray auditionLocationArray = new JsonArray();
    /**
     * Parallel lists filled by getCountry: index i of cLabel is the label shown to the user, and
     * index i of cName is the name that gets sent.
     */
    private final ArrayList<String> cName = new ArrayList<>();
    private final ArrayList<String> cLabel = new ArrayList<>();
    /**
     * Parallel lists filled by getAuditionLocations, holding each item's "text" and "value" at the
     * same index.
     */
    private final ArrayList<String> auditionLocationText = new ArrayList<>();
    private final ArrayList<String> auditionLocationValue = new ArrayList<>();
    /**
     * Loaded from bundled JSON assets in onCreateView. Each map carries "code" and "name", and the
     * state and district listeners filter on code prefixes.
     */
    private ArrayList<HashMap<String, String>> states, districts, municipalities;
    private List<DropdownSelectView.NameValue> selectedPermDistrictList = new ArrayList<>();
    private List<DropdownSelectView.NameValue> selectedPermMunicipalitiesList = new ArrayList<>();

    public static FragmentDigitalApplicationForm2 newInstance() {
        return new FragmentDigitalApplicationForm2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_digital_app_form2, container, false);

        parentActivity = (DigitalApplicationActivity) getActivity();
        if (parentActivity != null) {
            this.form2SaverModel = parentActivity.finalRequestSaver;
        }
        // Non-cancelable so the user cannot dismiss it while the upload runs. It is shown only by
        // dialogsShowingStyle.
        dialogs = new ProgressDialog(getActivity());
        dialogs.setCancelable(false);
        dialogs.setMessage("Requesting");
        myAlertDiaglog = new AlertDialog.Builder(getContext());
        androidDialog = myAlertDiaglog.create();
        svMainScrollView = v.findViewById(R.id.sv_main_scroll_view);
        tvMyself = v.findViewById(R.id.tv_myself);
        tvOthers = v.findViewById(R.id.tv_others);

        fullname = v.findViewById(R.id.fullName);
        btnUploadPhoto = v.findViewById(R.id.btn_upload_photo);
        ivPhotoPreview = v.findViewById(R.id.iv_photo_preview);
        dob = v.findViewById(R.id.dob_view);
        dob.setMaxDate(1, -14);
        dob.setMinDate(1, -32);
        gender = v.findViewById(R.id.gender);
        state = v.findViewById(R.id.perm_state);
        district = v.findViewById(R.id.perm_district);
        localbody = v.findViewById(R.id.perm_municipality);
        address = v.findViewById(R.id.p_address);
        phone = v.findViewById(R.id.phone);
        mobile = v.findViewById(R.id.mobile);
        email = v.findViewById(R.id.email);
        tietAuditionLocation = v.findViewById(R.id.tiet_preference_audition_location);
        tilAuditionLocation = v.findViewById(R.id.til_preference_audition_location);
        company = v.findViewById(R.id.school);
        // The company field's hint comes from the application type the activity has selected.
        company.updateHint(parentActivity.selectedApplication.companyLabel);
        submit = v.findViewById(R.id.submit);
        uploadVideo1 = v.findViewById(R.id.video1btn);
        flVideo1Layout = v.findViewById(R.id.fl_video_1_frame_layout);
        vvVideo1View = v.findViewById(R.id.vv_video_1_view);

        uploadVideo2 = v.findViewById(R.id.video2btn);
        flVideo2Layout = v.findViewById(R.id.fl_video_2_frame_layout);
        vvVideo2View = v.findViewById(R.id.vv_video_2_view);

        uploadVideoText = v.findViewById(R.id.video1text);
        uploadVideoText2 = v.findViewById(R.id.video2text);
        // Only the exact strings "0.00" and "0" count as free. For example, an amount of "500"
        // gives a label of the pay string, " Rs.500" and the pay_01 string, while "0" gives
        // "Register".
        if (!parentActivity.finalRequestSaver.amount.equals("0.00") && !parentActivity.finalRequestSaver.amount.equals("0"))
            submit.setText(getResources().getString(R.string.pay) + " Rs." + parentActivity.finalRequestSaver.amount + " " + getResources().getString(R.string.pay_01));
        else
            submit.setText("Register");
        countryCodeText = v.findViewById(R.id.countryText);
        countryCodeLayout = v.findViewById(R.id.country);

        // The view may be rebuilt while the fragment keeps its fields, so a photo picked earlier
        // is shown again.
        if (photoURI != null) {
            ivPhotoPreview.setVisibility(View.VISIBLE);
            ivPhotoPreview.setImageURI(photoURI);
        } else {
            ivPhotoPreview.setVisibility(View.GONE);
        }

        // District and local body stay disabled until a parent level is chosen. All three address
        // dropdowns stay hidden until onCountrySelected sees Nepal.
        district.setEnabled(false);
        localbody.setEnabled(false);

        state.setVisibility(View.GONE);
        district.setVisibility(View.GONE);
        localbody.setVisibility(View.GONE);

        // Clears address values left in the shared model, so an earlier visit to this page cannot
        // leak into the upload or into isValid.
        form2SaverModel.state = "";
        form2SaverModel.district = "";
        form2SaverModel.localLevel = "";



        finalTransactionValue = 0;
        btnUploadPhoto.setOnClickListener(v1 -> checkPermission(REQUEST_PICK_PHOTO));
        // Runs asynchronously. The country field stays disabled with "Please Wait..." until onNext
        // fills countryLabels and enables it.
        getCountry();
        countryCodeText.setOnClickListener(
                btnview -> {
                    Intent location = new Intent(getContext(), SearchActivity.class);
                    location.putExtra(Intent.EXTRA_TITLE, "Select Country");
                    location.putExtra("contains_extra_data", true);
                    location.putExtra("extra_data", "country");
                    location.putExtra("search_location", countryLabels);
                    // Both search screens use request 100. onActivityResult expects result code
                    // 100 and reads the "extra_data" tag ("country" or "location") from the
                    // returned intent to tell them apart.
                    startActivityForResult(location, 100);
                });

        // Audition Location
        getAuditionLocations();
        tietAuditionLocation.setOnClickListener(
                btnview -> {
                    Intent location = new Intent(getContext(), SearchActivity.class);
                    location.putExtra(Intent.EXTRA_TITLE, "Select Physical Audition Location");
                    location.putExtra("contains_extra_data", true);
                    location.putExtra("extra_data", "location");
                    location.putExtra("search_location", auditionLocationName);
                    startActivityForResult(location, 100);
                });
        uploadVideo1.setOnClickListener(v1 -> checkPermission(REQUEST_PICK_VIDEO));
        uploadVideo2.setOnClickListener(v1 -> checkPermission(REQUEST_PICK_VIDEO2));

        // The three tables are read once per view creation, and the state and district listeners
        // filter them by code prefix.
        final String states_json = JsonAsset.loadJSONFromAsset(requireContext(), "states_updated.json");
        final String district_json = JsonAsset.loadJSONFromAsset(requireContext(), "district.json");
        states = JsonAsset.getJSON(states_json, "states", "code", "name");
        districts = JsonAsset.getJSON(district_json, "districts", "code", "name");
        municipalities = JsonAsset.getJSON(district_json, "municipalities", "code", "name");

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gender.setData(genderList);
        submit.setOnClickListener(submitActionListener());

        // The checker always returns true, so every state is listed in asset order.
        final List<DropdownSelectView.NameValue> stateModels = getNameValueListFrom(states, hashMap -> true);
        state.setData(stateModels);

        /*GENDER*/
        gender.setOnItemSelectedListener(value -> {
            gender.setErrorText("");
            form2SaverModel.gender = value.Name;

        });

        /*ADDRESS*/

        state.setOnItemSelectedListener(value -> {
            district.setEnabled(true);
            district.clear();
            localbody.clear();
            selectedPermDistrictList = getNameValueListFrom(districts, hashMap ->
                    value.Value.equals(((String) hashMap.get("code")).substring(0, 1)));
            district.setData(selectedPermDistrictList);
            form2SaverModel.state = value.Name;
        });

        // Municipalities match when the first three characters of their code equal the district
        // code; for example, district "101" keeps "10105". The local body list is cleared first
        // for the same reason as above.
        district.setOnItemSelectedListener(value -> {
            localbody.setEnabled(true);
            localbody.clear();
            selectedPermMunicipalitiesList = getNameValueListFrom(municipalities, hashMap ->
                    value.Value.equals(((String) hashMap.get("code")).substring(0, 3)));
            localbody.setData(selectedPermMunicipalitiesList);
            form2SaverModel.district = value.Name;
        });

        // Only the name is stored. isValid checks localLevel only while the local body dropdown is
        // visible.
        localbody.setOnItemSelectedListener(value -> form2SaverModel.localLevel = value.Name);


        // Restarts looping previews for videos chosen before the view was recreated.
        if (vvVideo1View != null && video != null && flVideo1Layout != null)
            initializePlayer(vvVideo1View, video, flVideo1Layout);
        if (vvVideo2View != null && video2 != null && flVideo2Layout != null)
            initializePlayer(vvVideo2View, video2, flVideo2Layout);

        tvMyself.setOnClickListener(v -> tvMyselfClickListener());
        tvOthers.setOnClickListener(v -> tvOthersClickListener());

    }

    @Override
    public void onStart() {
        super.onStart();
        submit.setBusy(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        submit.setBusy(false);
    }

    @Override
    public String getTitle() {
        return DigitalApplicationActivity.selectedTitleName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_VIDEO && data != null) {
                video = data.getData();
                // getPath may return null. The File is then built from "", its length is 0, and
                // the size check passes with 0 MB.
                videoPath = getPath(video);
                Log.i(TAG, "onActivityResult: " + videoPath + " Video " + video);
                File selFile = new File(videoPath == null ? "" : videoPath);
                long fileSizeInBytes = selFile.length();
                // Integer division truncates. A 300 MB file (314572800 bytes) gives 307200 KB and
                // then 300 MB, which is over 280 and rejected. A file of 280 MB plus 1000 KB
                // truncates to 280 and is accepted.
                long fileSizeInKb = fileSizeInBytes / 1024;
                long fileSizeInMb = fileSizeInKb / 1024;
                Log.e(TAG, "onActivityResult: 11  " + (fileSizeInMb));
                if (fileSizeInMb > 280) {
                    // Clearing the URI makes isValid block submission until a smaller video is
                    // picked.
                    video = null;
                    Toast.makeText(getActivity(), "Video can't exceed 300MB", Toast.LENGTH_SHORT).show();
                } else {
                    uploadVideoText.setText(selFile.getName());
                    initializePlayer(vvVideo1View, video, flVideo1Layout);
                }
            }

            // Same flow as the first video, but for the second slot and its own preview.
            if (requestCode == REQUEST_PICK_VIDEO2 && data != null) {
                video2 = data.getData();
                videoPath2 = getPath(video2);
                Log.i(TAG, "onActivityResult: " + videoPath2 + " Video " + video2);
                File selFile = new File(videoPath2 == null ? "" : videoPath2);
                long fileSizeInBytes = selFile.length();
                long fileSizeInKb = fileSizeInBytes / 1024;
                long fileSizeInMb = fileSizeInKb / 1024;
                Log.e(TAG, "onActivityResult:22   " + (fileSizeInMb));
                if (fileSizeInMb > 280) {
                    video2 = null;
                    Toast.makeText(getActivity(), "Video can't exceed 300MB", Toast.LENGTH_SHORT).show();
                } else {
                    uploadVideoText2.setText(selFile.getName());
                    initializePlayer(vvVideo2View, video2, flVideo2Layout);
                }
            }

            // A photo has no size check. Its URI is kept and previewed straight away.
            if (requestCode == REQUEST_PICK_PHOTO && data != null) {
                photoURI = data.getData();
                updateImageVisibility(photoURI);
            }


        } else if (resultCode == 100) {
            if (data == null) return;
            if (JsonUtils.safeStringTypeTwo(data.getStringExtra("extra_data"), "").equals("country"))
                onCountrySelected(data, null);
            else if (JsonUtils.safeStringTypeTwo(data.getStringExtra("extra_data"), "").equals("location")) {
                String selected = JsonUtils.safeStringTypeTwo(data.getStringExtra(Intent.EXTRA_RETURN_RESULT), "");
                selectedLocation = selected;
                tietAuditionLocation.setText(selected.trim());
                tilAuditionLocation.setError("");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermission(requestCode);
        } else {
            Toast.makeText(requireContext(), "Permission for media access is needed to proceed!", Toast.LENGTH_LONG).show();

            final Dialog dialog = new Dialog(requireContext());
            dialog.setContentView(R.layout.dialog_request_permission);
            // getWindow() is non-null once a content view is set, so the layout and fade animation
            // can be applied before show().
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.getWindow().getAttributes().windowAnimations = R.style.fadeInOutAnimation;

            final TextView gotoSettings = dialog.findViewById(R.id.btn_go_to_settings);
            gotoSettings.setOnClickListener(v -> {
                dialog.dismiss();
                // Opens this package's details page in system settings, where the user can grant
                // media access by hand.
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireActivity().getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });

            final TextView cancel = dialog.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    /**
     * Fills the form from the logged-in user's profile in UserCore. Only "NP", "IN" and "IND" are
     * mapped to the names "Nepal" and "India" for onCountrySelected; any other code leaves the
     * country field unchanged.
     */
    private void tvMyselfClickListener() {
        tvMyself.setBackground(getResources().getDrawable(R.drawable.selected_color_10));
        tvMyself.setTextColor(getResources().getColor(R.color.colorWhite));
        tvOthers.setTextColor(getResources().getColor(R.color.colorBlack));
        tvOthers.setBackground(getResources().getDrawable(R.drawable.button_border_view));

        fullname.setText(UserCore.fullName);
        dob.setText(UserCore.engDob);
        gender.setSelection(DropdownSelectView.NameValue.getNameOfValue(UserCore.gender, KycContracts.genders()));

        if (UserCore.country.equals("NP")) {
            onCountrySelected(null, "Nepal");
        } else if (UserCore.country.equals("IN") || UserCore.country.equals("IND")) {
            onCountrySelected(null, "India");
        }

        // Runs after onCountrySelected, so for Nepal the address dropdowns are already visible
        // when their codes are selected.
        state.setSelection(UserCore.permanentStateCode);
        district.setSelection(UserCore.permanentDistrictCode);
        localbody.setSelection(UserCore.permanentLocalBodyCode);
        address.setText(UserCore.permanentAddress);

        mobile.setText(UserCore.mobileNumber);
        email.setText(UserCore.email);
    }

    /**
     * Empties every personal field so the user can apply on someone else's behalf, and hides the
     * address dropdowns again because the country is blanked.
     */
    private void tvOthersClickListener() {
        tvOthers.setBackground(getResources().getDrawable(R.drawable.selected_color_10));
        tvOthers.setTextColor(getResources().getColor(R.color.colorWhite));
        tvMyself.setTextColor(getResources().getColor(R.color.colorBlack));
        tvMyself.setBackground(getResources().getDrawable(R.drawable.button_border_view));

        fullname.setText("");
        dob.setText("");
        gender.removeSelection();
        countryCodeText.setText("");
        state.removeSelection();
        state.setVisibility(View.GONE);
        district.removeSelection();
        district.setVisibility(View.GONE);
        localbody.removeSelection();
        localbody.setVisibility(View.GONE);
        address.setText("");

        mobile.setText("");
        email.setText("");
    }

    /**
     * From Android 13 (TIRAMISU) the granular READ_MEDIA_IMAGES or READ_MEDIA_VIDEO permission is
     * used; older versions use READ_EXTERNAL_STORAGE. Only the first array entry is checked, and
     * the picker opens immediately when it is already granted.
     */
    private void checkPermission(int requestCode) {
        final String[] PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requestCode == REQUEST_PICK_PHOTO) PERMISSIONS = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
            else if (requestCode == REQUEST_PICK_VIDEO || requestCode == REQUEST_PICK_VIDEO2) PERMISSIONS = new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            else PERMISSIONS = new String[]{
                        ""
                };
        } else
            PERMISSIONS = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

        if (ContextCompat.checkSelfPermission(requireContext(), PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS, requestCode);
        } else {
            startPickActivity(requestCode);
        }
    }

    /**
     * ACTION_PICK filtered by MIME type. The result returns to onActivityResult with the same
     * request code, which decides whether a photo or a video slot is filled.
     */
    public void startPickActivity(int requestCode) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        if (requestCode == REQUEST_PICK_PHOTO) photoPickerIntent.setType("image/*");
        else if (requestCode == REQUEST_PICK_VIDEO || requestCode == REQUEST_PICK_VIDEO2)
            photoPickerIntent.setType("video/*");
        startActivityForResult(photoPickerIntent, requestCode);
    }

    /**
     * Downloads the country list and fills the parallel label and name lists. Calling toString()
     * on a JSON string value keeps its quotes, so they are stripped; for example "\"Nepal\""
     * becomes Nepal. countryLabels becomes the array passed to SearchActivity.
     */
    public void getCountry() {
        countryCodeText.setText("Please Wait...");
        countryCodeText.setEnabled(false);
        DigitalApplicationRepo.GetCountryList(getActivity()).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                countryCodeText.setText("");
                countryCodeText.setEnabled(true);
                countryArray = jsonObject.getAsJsonArray("data");
                cLabel.clear();
                cName.clear();
                for (JsonElement item : countryArray) {
                    cLabel.add(item.getAsJsonObject().get("countryLabel").toString().replace("\"", ""));
                    cName.add(item.getAsJsonObject().get("countryName").toString().replace("\"", ""));
                }
                countryLabels = cLabel.toArray(new String[cLabel.size()]);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                countryCodeText.setText("");
            }

            @Override
            public void onComplete() {
                countryCodeLayout.setError("");
            }
        });
    }

    /**
     * Same pattern as getCountry, for audition locations. The "text" entries become
     * auditionLocationName, the list passed to SearchActivity.
     */
    private void getAuditionLocations() {
        tietAuditionLocation.setText("Please Wait...");
        tietAuditionLocation.setEnabled(false);
        DigitalApplicationRepo.GetAuditionLocationList(getActivity()).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                tietAuditionLocation.setText("");
                tietAuditionLocation.setEnabled(true);
                auditionLocationArray = jsonObject.getAsJsonArray("data");
                auditionLocationText.clear();
                auditionLocationValue.clear();
                for (JsonElement item : auditionLocationArray) {
                    auditionLocationText.add(item.getAsJsonObject().get("text").toString().replace("\"", ""));
                    auditionLocationValue.add(item.getAsJsonObject().get("value").toString().replace("\"", ""));
                }
                auditionLocationName = auditionLocationText.toArray(new String[auditionLocationText.size()]);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                tietAuditionLocation.setText("");
            }

            @Override
            public void onComplete() {
                tilAuditionLocation.setError("");
            }
        });
    }

    /**
     * Takes the country either from a SearchActivity result (selected_data null) or from a name
     * given directly by the Myself button, so data must be non-null when selected_data is null. A
     * name containing "nepal" in any case shows the address dropdowns and caps the mobile number
     * at 10 characters; any other country caps it at 14.
     */
    private void onCountrySelected(Intent data, String selected_data) {
        String selected = "";
        if (selected_data == null) {
            selected = JsonUtils.safeStringTypeTwo(data.getStringExtra(Intent.EXTRA_RETURN_RESULT), "");
        } else {
            selected = selected_data;
        }

        countryCodeText.setText(selected.trim());
        countryCodeLayout.setError("");
        if (selected.toLowerCase().contains("nepal")) {
            state.setVisibility(View.VISIBLE);
            district.setVisibility(View.VISIBLE);
            localbody.setVisibility(View.VISIBLE);
            mobile.maxLength(10);
            // Drops the character at index 10 when the text is longer than 10. For example,
            // "98012345678" (11 characters) becomes "9801234567" followed by "", which is 10
            // characters.
            if (mobile.getText().length() > 10) {
                try {
                    mobile.setText(mobile.getText().substring(0, 10) + mobile.getText().substring(11));

                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: " + e.getMessage());
                }
            }
        } else {
            state.setVisibility(View.GONE);
            district.setVisibility(View.GONE);
            localbody.setVisibility(View.GONE);
            mobile.maxLength(14);

            // Non-Nepal countries have no state, district or local level, so stale values are
            // blanked before they can be uploaded.
            form2SaverModel.state = "";
            form2SaverModel.district = "";
            form2SaverModel.localLevel = "";
        }
        // selectedCountry changes only when a label equals the untrimmed selection exactly;
        // otherwise it keeps its previous value.
        for (int i = 0; i < cLabel.size(); i++) {
            if (cLabel.get(i).equals(selected))
                selectedCountry = cName.get(i).trim();
        }
    }

    /**
     * Points the VideoView at the URI, shows its frame with media controls anchored to it, and
     * starts playback.
     */
    private void initializePlayer(VideoView vv_view, Uri myUri, FrameLayout flFrame) {
        vv_view.setVideoURI(myUri);
        flFrame.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(requireContext());
        vv_view.setMediaController(mediaController);
        mediaController.setAnchorView(flFrame);
        // Restarts on completion, so the preview loops.
        vv_view.setOnCompletionListener(mp -> vv_view.start());
        vv_view.start();
    }

    private void updateImageVisibility(Uri photoURI) {
        ivPhotoPreview.setVisibility(View.VISIBLE);
        ivPhotoPreview.setImageURI(photoURI);
    }

    /**
     * Queries the content resolver for the DATA column and returns the first row's value. It
     * returns null when the query yields no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        Log.i(TAG, "getPath: " + cursor + " projection " + projection);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Keeps the maps that the checker accepts, in input order, as NameValue pairs built from
     * "name" and "code". Static, so it uses no fragment state.
     */
    public static List<DropdownSelectView.NameValue> getNameValueListFrom(final ArrayList<HashMap<String, String>> arr, HashChecker checker) {
        final List<DropdownSelectView.NameValue> list = new ArrayList<>();
        for (final HashMap<String, String> map : arr) {
            if (checker.check(map)) list.add(new DropdownSelectView.NameValue(map.get("name"), map.get("code")));
        }
        return list;
    }

    @SuppressLint("LongLogTag")
    private View.OnClickListener submitActionListener() {
        return sv -> {
            //Starting the process for combining model with form 2 inputs.
            if (isValid()) {
                form2SaverModel.customerId = UserCore.customerId;
                form2SaverModel.name = fullname.getText();
                form2SaverModel.fullName = fullname.getText();
                form2SaverModel.dob = dob.getText();
                form2SaverModel.address = address.getText();
                form2SaverModel.phone = phone.getText();
                form2SaverModel.mobile = mobile.getText();
                form2SaverModel.email = email.getText();
                form2SaverModel.company = company.getText();
                form2SaverModel.requestFromFlag = "0";
                Map<String, RequestBody> partMap = new HashMap<>();
                RequestBody videoBody1;
                if (videoPath != null) {
                    File videoFile = new File(videoPath);
                    videoBody1 = RequestBody.create(MediaType.parse("*/*"), videoFile);
                    partMap.put("file\"; filename=\"" + videoFile.getName() + "\"", videoBody1);

                }
                form2SaverModel.audioDesc = "";
                // Makes the activity's copy the one read by showBiometricPrompt and
                // submitDigialRequest.
                parentActivity.finalRequestSaver = form2SaverModel;

                Log.d("tag", "onClick: " + parentActivity.finalRequestSaver);

                showBiometricPrompt();
            }

        };
    }

    /**
     * Marks submit busy and asks PaymentWall to charge the activity's amount. Only onSuccess
     * starts the progress dialog, the notification and the upload, while onComplete clears the
     * busy state.
     */
    private void showBiometricPrompt() {
        submit.setBusy(true);
        new PaymentWall.Builder(getContext())
                .setAmount(parentActivity.finalRequestSaver.amount)
                .setDescription(String.format(getResources().getString(R.string.pay_rs) + " %s " + getResources().getString(R.string.for_audition), parentActivity.finalRequestSaver.amount))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        /*
                         * Payment Transaction done.
                         */
                        dialogsShowingStyle(5000);
                        // Raises the activity's static notification id by one before the channel-1
                        // notification is sent, and keeps a copy in count.
                        count = DigitalApplicationActivity.notificationId;
                        count++;
                        DigitalApplicationActivity.notificationId = count;
                        parentActivity.sendOnChannel1();
                        submitDigialRequest();
                    }

                    @Override
                    public void onComplete() {
                        submit.setBusy(false);
                    }
                });
    }

    /**
     * For 10 s, re-sets the busy state on submit every second. Any clear made elsewhere, such as
     * the payment callback's onComplete, is undone within a second while the upload starts.
     */
    public void showTimer() {
        buttonTimer = new CountDownTimer(10000, 1000) {
            @SuppressLint("LongLogTag")
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + submit.isBusy() + "  " + millisUntilFinished);
                try {
                    if (!submit.isBusy()) {
                        submit.setBusy(true);
                        Log.e(TAG, "onTick: " + submit.isBusy());

                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTick: " + e.getMessage());
                }
            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Checks fields top to bottom and stops at the first failure, scrolling to it and showing its
     * error, so the order decides which problem the user sees. Address dropdowns are checked only
     * while visible. The mobile number needs at least 10 characters for every country, and also
     * Validators.isValidPhone when the country is Nepal. The photo and both videos come last.
     */
    private boolean isValid() {
        /*VALIDATION*/

        if (!fullname.isValid()) {
            svMainScrollView.scrollTo(0, fullname.getScrollY());
            return false;
        } else if (!dob.isValid()) {
            svMainScrollView.scrollTo(0, dob.getScrollY());
            return false;
        } else if (gender.getSelectedItem() == null || gender.getSelectedItem().Name == null || gender.getSelectedItem().Name.isEmpty() || gender.getSelectedItem().Name.equals("")) {
            svMainScrollView.scrollTo(0, (int) gender.getY());
            gender.setErrorText(getResources().getString(R.string.please_select_gender));
            return false;
        } else if (countryCodeText.getText() == null || countryCodeText.getText().toString().length() < 3) {
            svMainScrollView.scrollTo(0, (int) countryCodeLayout.getY());
            countryCodeLayout.setError("Select Country");
            return false;
        } else if (state.getVisibility() == View.VISIBLE && (form2SaverModel.state == null || form2SaverModel.state.isEmpty())) {
            svMainScrollView.scrollTo(0, (int) state.getY());
            state.setErrorText(getResources().getString(R.string.select_state));
            return false;
        } else if (district.getVisibility() == View.VISIBLE && (form2SaverModel.district == null || form2SaverModel.district.isEmpty())) {
            svMainScrollView.scrollTo(0, (int) district.getY());
            district.setErrorText(getResources().getString(R.string.select_district));
            return false;
        } else if (localbody.getVisibility() == View.VISIBLE && (form2SaverModel.localLevel == null || form2SaverModel.localLevel.isEmpty())) {
            svMainScrollView.scrollTo(0, (int) localbody.getY());
            localbody.setErrorText(getResources().getString(R.string.select_local_body));
            return false;
        } else if (!address.isValid()) {
            svMainScrollView.scrollTo(0, (int) address.getY());
            return false;
        } else if (!phone.isValid()) {
            svMainScrollView.scrollTo(0, (int) phone.getY());
            return false;
        } else if (!mobile.isValid()) {
            svMainScrollView.scrollTo(0, (int) mobile.getY());
            return false;
        } else if (mobile.getText().length() < 10) {
            mobile.setError("Invalid Mobile Number");
            svMainScrollView.scrollTo(0, (int) mobile.getY());
            return false;
        } else if (selectedCountry.trim().toLowerCase().equals("nepal") && !Validators.isValidPhone(mobile.getText())) {
            mobile.setError("Invalid Mobile Number");
            svMainScrollView.scrollTo(0, (int) mobile.getY());
            return false;
        } else if (!email.isValid()) {
            svMainScrollView.scrollTo(0, (int) email.getY());
            return false;
        } else if (tietAuditionLocation.getText() == null || tietAuditionLocation.getText().toString().isEmpty()) {
            svMainScrollView.scrollTo(0, (int) tilAuditionLocation.getY());
            tilAuditionLocation.setError("Select Physical Audition Location");
            return false;
        } else if (photoURI == null) {
            MiscUtils.hideKeyboard(requireActivity());
            svMainScrollView.scrollTo(0, (int) submit.getY());
            shakeOnInvalid(btnUploadPhoto);
            Toast.makeText(getActivity(), "Please Upload Photo", Toast.LENGTH_SHORT).show();
            return false;
        } else if (video == null) {
            MiscUtils.hideKeyboard(requireActivity());
            svMainScrollView.scrollTo(0, (int) submit.getY());
            shakeOnInvalid(uploadVideo1);
            Toast.makeText(getActivity(), "Please Upload Video 1", Toast.LENGTH_SHORT).show();
            return false;
        } else if (video2 == null) {
            MiscUtils.hideKeyboard(requireActivity());
            svMainScrollView.scrollTo(0, (int) submit.getY());
            shakeOnInvalid(uploadVideo2);
            Toast.makeText(getActivity(), "Please Upload Video 2", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void shakeOnInvalid(View v) {
        Animation shake = AnimationUtils.loadAnimation(requireContext(), R.anim.shake);
        v.startAnimation(shake);
    }

    @NonNull
    public static RequestBody createPartFromString(String descriptionString) {
        if (descriptionString == null) descriptionString = "";
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }



    @SuppressLint("LongLogTag")
    private void submitDigialRequest() {
        showTimer();
        // Serialising and re-parsing the model serves only the debug log; the upload uses partMap
        // and fileParts.
        final String requestJson = JsonUtils.gson.toJson(parentActivity.finalRequestSaver);
        final String jsonresult = new Gson().fromJson(requestJson, JsonObject.class).toString();
        Log.d("tag", "submitDigialRequest: " + jsonresult);
        Map<String, RequestBody> partMap = new HashMap<>();
        RequestBody videoBody, videoBody2;
        File videoFile;
        if (videoPath == null) videoPath = "";
        videoFile = new File(videoPath);
        videoBody = RequestBody.create(MediaType.parse("*/*"), videoFile);
        if (videoPath2 == null) videoPath2 = "";
        videoFile = new File(videoPath);
        videoBody2 = RequestBody.create(MediaType.parse("*/*"), videoFile);
        partMap.put("FullName", createPartFromString(fullname.getText()));
        partMap.put("EventId", createPartFromString(form2SaverModel.eventId));
        partMap.put("Dob", createPartFromString(dob.getText()));
        partMap.put("Email", createPartFromString(email.getText()));
        partMap.put("CountryName", createPartFromString(selectedCountry));
        // getSelectedItem() is non-null here because isValid rejected a missing gender.
        partMap.put("Gender", createPartFromString(gender.getSelectedItem().Name));
        partMap.put("PreferredAuditionLocation", createPartFromString(selectedLocation));
        // The value of the phone field is sent under the SocialMediaLink key.
        partMap.put("SocialMediaLink", createPartFromString(phone.getText()));
        partMap.put("MobileNumber", createPartFromString(mobile.getText()));
        partMap.put("State", createPartFromString(form2SaverModel.state));
        partMap.put("District", createPartFromString(form2SaverModel.district));
        partMap.put("LocalBody", createPartFromString(form2SaverModel.localLevel));
        partMap.put("Address", createPartFromString(address.getText()));
        partMap.put("Amount", createPartFromString(form2SaverModel.amount));
        partMap.put("IpAddress", createPartFromString(""));
        Log.d("tag", "submitDigialRequest: " + partMap.toString());

        // Photo and videos are sent as separate file parts.
        ArrayList<MultipartBody.Part> fileParts = new ArrayList<>();
        // prepareFilePart returns null when a URI cannot be read, and removeAll drops those nulls
        // so the request still goes out with the files that could be prepared.
        if (photoURI != null) fileParts.add(prepareFilePart(getContext(), "PhotoOne", photoURI));
        if (video != null) fileParts.add(prepareFilePart(getContext(), "VideoOne", video));
        if (video2 != null) fileParts.add(prepareFilePart(getContext(), "VideoTwo", video2));
        fileParts.removeAll(Collections.singleton(null));
        Log.e(TAG, "submitDigialRequest: " + fileParts.size());
        for (MultipartBody.Part part : fileParts) {
            Log.e(TAG, "submitDigialRequest part: " + part.headers() + "  " + part.body());
        }
        DigitalApplicationRepo.ConfirmApplicationAll(getContext(), partMap, fileParts).subscribe(new DisposableObserver<JsonObject>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                Log.d("tag", jsonObject.toString());
                Log.e(TAG, "onNext: " + jsonObject);
                // Dialogs and timers are closed first, so dialogsShowingStyle's onFinish finds the
                // progress dialog dismissed and does not prompt.
                if (androidDialog.isShowing()) androidDialog.dismiss();
                if (timer != null) timer.cancel();
                if (buttonTimer != null) buttonTimer.cancel();
                if (dialogs.isShowing()) dialogs.dismiss();
                final JsonObject applicationJson = jsonObject.get("data").getAsJsonObject();
                final Bundle bundle = new Bundle();
                final boolean is_success = jsonObject.get("success").getAsBoolean();
                final String message = jsonObject.get("message").getAsString();
                // Stored in a static field on the activity so sendOnChannel2 can show it. The key
                // "applicatoinId" is read exactly as the response spells it.
                DigitalApplicationActivity.responseMessage = message + " ApplicationId- " + JsonUtils.safeString(applicationJson.get("applicatoinId"), "");
                parentActivity.sendOnChannel2();

                if (parentActivity == null) return;
                final Intent intent = new Intent(parentActivity, TransactionFinalActivity.class);
                bundle.putBoolean("INTENT_IS_SUCCESS", is_success);
                if (is_success) {
                    final ArrayList<String> labels = new ArrayList<>();
                    final ArrayList<String> values = new ArrayList<>();
                    labels.add("Application Id");
                    labels.add("Participant");
                    labels.add("Mobile Number");
                    values.add(JsonUtils.safeString(applicationJson.get("applicatoinId"), ""));
                    values.add(JsonUtils.safeString(applicationJson.get("fullName"), ""));
                    values.add(JsonUtils.safeString(applicationJson.get("mobileNumber"), ""));
                    bundle.putString("INTENT_TYPE", "DigitalForm");
                    intent.putStringArrayListExtra("detail_labels", labels);
                    intent.putStringArrayListExtra("detail_values", values);
                    intent.putExtras(bundle);
                    // A value of 1 means the user already left through the background prompt, so
                    // the result screen is not opened on top of the landing screen.
                    if (finalTransactionValue == 0)
                        startActivity(intent);
                } else {
                    // On a failure response, submit is re-enabled and the result screen shows the
                    // server's message.
                    submit.setBusy(false);
                    bundle.putString("INTENT_MESSAGE", message);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onError(@NonNull Throwable e) {
                // Network or parse failures close everything like a response would, then store the
                // error text for the activity's channel-3 notification.
                if (androidDialog.isShowing()) androidDialog.dismiss();
                if (timer != null) timer.cancel();
                if (buttonTimer != null) buttonTimer.cancel();
                DigitalApplicationActivity.responseMessage = e.getMessage();
                parentActivity.sendOnChannel3(); // sending notification regardless of activity state.
                if (dialogs.isShowing()) dialogs.dismiss();
                Log.e(TAG, "onError: " + e.getMessage());
                submit.setBusy(false);
                // Errors that ExceptionHandler reports as NOT_HANDLED are shown in a
                // non-cancelable alert with the exception message.
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int id) {
                        if (id == ExceptionHandler.NOT_HANDLED) {
                            new com.eltelor.utils.ui.AlertDialog.Builder(getActivity())
                                    .setTitle("Oops!")
                                    .setMessage(e.getMessage())
                                    .setCancellable(false)
                                    .show();
                        }
                    }
                });
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onComplete() {
                // Runs after onNext on a normal finish and clears the busy state in every case.
                if (androidDialog.isShowing()) androidDialog.dismiss();
                if (timer != null) timer.cancel();
                if (buttonTimer != null) buttonTimer.cancel();
                if (dialogs.isShowing()) dialogs.dismiss();
                submit.setBusy(false);
            }
        });
    }

    /**
     * Resolves the URI to a File through FileUtils and guesses the content type from the file
     * name, falling back to the provider's type. Returns null if any step throws.
     */
    private static MultipartBody.Part prepareFilePart(Context context, String partName, Uri _fileUri) {
        try {
            File file = FileUtils.getFile(context, _fileUri);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) type = context.getContentResolver().getType(_fileUri);
            // When neither the file name nor the content resolver gives a type, the body is
            // created without a media type.
            RequestBody requestFile = RequestBody.create(type == null ? null : MediaType.parse(type), file);
            return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Shows the progress dialog and, after milis ms, asks whether to continue in the background if
     * the upload has not yet dismissed it. YES sets finalTransactionValue to 1, opens
     * LandingActivity and finishes the activity. NO shows the dialog again for loadTimer ms. From
     * onSuccess the first wait is 5000 ms, then 20000, 50000 and so on.
     */
    public void dialogsShowingStyle(int milis) {
        dialogs.show();
        timer = new CountDownTimer(milis, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            @SuppressLint("LongLogTag")
            public void onFinish() {
                // The response callbacks dismiss dialogs, so a finished upload suppresses the
                // prompt.
                if (dialogs.isShowing()) {
                    dialogs.dismiss();
                    String message;
                    // noAnswerCount counts NO answers. From the fourth prompt onward (noAnswerCount of 3 or
                    // more), the wording changes.
                    if (noAnswerCount < 3) message = "Do you want to run service in background?";
                    else
                        message = "Its taking unexpectedly longer time. Do you want to run service in background?";
                    myAlertDiaglog.setTitle("Submitting Form...");
                    myAlertDiaglog.setMessage(message);
                    myAlertDiaglog.setCancelable(false);
                    myAlertDiaglog.setPositiveButton(
                            "YES",
                            (di, i) -> {
                                di.dismiss();
                                Intent intent = new Intent(parentActivity, LandingActivity.class);
                                finalTransactionValue = 1;
                                startActivity(intent);
                                parentActivity.finish();
                            });
                    myAlertDiaglog.setNegativeButton(
                            "NO",
                            (di, i) -> {
                                di.dismiss();
                                if (timer != null) timer.cancel();
                                Log.e(TAG, "onFinish: " + loadTimer + " Count " + noAnswerCount);
                                // The current loadTimer is used before it grows, so the first NO
                                // waits 20000 ms and sets up 50000 for the next.
                                dialogsShowingStyle(loadTimer);
                                loadTimer = loadTimer + 30000;
                                noAnswerCount = noAnswerCount + 1;
                            });

                    // A new dialog is built each time and kept in androidDialog, so the response
                    // callbacks can close whichever prompt is open.
                    androidDialog = myAlertDiaglog.create();
                    androidDialog.show();
                }

            }
        }.start();
    }
}

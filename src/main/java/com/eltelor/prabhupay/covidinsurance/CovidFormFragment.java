/*
 * Collects the beneficiary details for a Covid insurance purchase, checks them, takes payment and
 * then sends a policy-issue request. onCreateView takes the first page's selection from the host
 * CovidInsuranceActivity and binds the views, and onViewCreated then loads the district,
 * local-body and relation lists (whose completion builds one sub-form per family member), prefills
 * from KYC for verified users, and wires the date-mode toggles, image pickers and submit button.
 * Submit runs formValidation, copies the inputs into dataSubmitModel and a members JsonArray, and
 * opens PaymentWall. A successful payment calls issuePolicy, which posts the JSON and opens
 * TransactionFinalActivity. Picked images are held as Base64 strings in fields until submit and
 * are reset to empty in onDestroy.
 */
package com.eltelor.prabhupay.covidinsurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.covidinsurance.model.FamilyMemberData;
import com.eltelor.prabhupay.covidinsurance.model.UserFormData;
import com.eltelor.prabhupay.covidinsurance.model.UserSelectedData;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.utils.Converter;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CovidFormFragment extends CoordinatedFragment {

    /**
     * Created in onViewCreated and filled by the submit handler. issuePolicy only reads it, so it
     * depends on a submit click having filled it first.
     */
    private UserFormData dataSubmitModel;
    /**
     * The first page's selection, shared with the host activity. Its familyMember string goes
     * through Integer.parseInt in several places, so it must hold a decimal integer. For example,
     * "2" builds two member rows.
     */
    private UserSelectedData page1DataModel;
    private LayoutInflater layoutInflater;
    private CovidInsuranceActivity parentActivity;

    /**
     * Set in the combo onNext, or to an empty list in onError, before generateFamilyMemberForm
     * hands it to every relationship dropdown.
     */
    List<DropdownSelectView.NameValue> arrayRelation;


    private NameInputView name;
    private DatePickerView dobPicker;
    private DropdownSelectView dobModeDropdown;
    private ContactFetchWithIndicator phone;
    private FormInputView email;
    private FormInputView address;
    private NameInputView fatherName;
    private NameInputView grandFatherName;
    private FormInputView panNumber;
    private DropdownSelectView district;
    private DropdownSelectView localbody;
    private FormInputView wardnumber;
    private FormInputView toleName;
    private TextInputEditText citizenshipNumber;
    private DropdownSelectView citizenshipDistrict;
    private TextInputLayout citizenShipNumberLayout;
    private DatePickerView citizenshipDate;

    private ImageView pp_imageView;
    private ImageView docFront_imageView;
    private ImageView docBack_imageView;

    /**
     * Parallel arrays, where index i in each one belongs to the same inflated member row.
     * generateFamilyMemberForm creates them with a length equal to the member count.
     */
    private NameInputView[] familyMemberName;
    private DropdownSelectView[] familyMemberRelationship;
    private FormInputView[] familyMemberAge;
    private TextInputEditText[] familyMemberIdNo;
    LinearLayout dateViewParentLayout;
    LinearLayout citizenDateParentLayout;
    private LinearLayout familyMemberFormContainer;
    View overLay;
    /**
     * Replaced by the mapped KYC response in checkForKycData and then passed to setUpForm.
     */
    KycDetails model = new KycDetails();
    private AnimButton submit;

    /**
     * Each string stays empty until its image is picked and encoded. formValidation treats an
     * empty string as "not uploaded".
     */
    String baseTo64_Profile = "";
    String baseTo64_DocFront = "";
    String baseTo64_DocBack = "";

    private CardView ppImageCard;
    private CardView docFrontImageCard;
    private CardView docBackImageCard;

    private TextView dateMode;
    private TextView citizenshipDateMode;
    /**
     * Rebuilt on every submit click. issuePolicy sends it only when the member count is not zero.
     */
    JsonArray members;
    /**
     * The id of the image card tapped last. showImagePicker sets it and onActivityResult passes it
     * to updateImage.
     */
    private int targetImageView;

    public static CovidFormFragment newInstance() {
        return new CovidFormFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getTitle() {
        return "Beneficiary Details";
    }

    /**
     * Fetches KYC details through a repo found by URI via reflection, and casts the result to
     * Observable<JsonObject>. A failure is printed and the phone is still filled from the logged-in
     * user, and the form keeps whatever was typed.
     */
    private void checkForKycData(){
        // An empty JSON object is passed as the request argument to the repo's getKycDetail
        // method.
        JsonObject object = new JsonObject();
        Observable<JsonObject> o = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "getKycDetail",getContext(),object);

        o.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject res) {
                 // setUpForm also fills the phone, so both the success path and the error path end
                 // with the user's own mobile number in the phone field.
                 model = KycDetails.mapJsonToModel(res);
                 setUpForm(model);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                phone.setText(UserCore.mobileNumber,"");
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Copies each KYC value into its field only when the value is non-null and non-empty, so blank
     * KYC data never overwrites what the user typed.
     */
    private void setUpForm(KycDetails model){

        // The name is filled only when the first name is non-empty and the middle and last names
        // are non-null. They are joined with single spaces, so an empty middle name gives "A  B"
        // with two spaces.
        if(model.FirstName != null && !model.FirstName.isEmpty()
                && model.MiddleName != null && model.LastName != null){
            name.setText(model.FirstName +" "+ model.MiddleName +" "+ model.LastName);
        }
        if(!(model.DobEng == null || model.DobEng.isEmpty())){
            // The KYC date of birth is the English-calendar value, so the picker mode and the
            // toggle label are both set to "AD". The toggle's click listener reads that label text
            // to decide what to switch to.
            dobPicker.setText(model.DobEng);
            dobPicker.setDateMode("AD");
            dateMode.setText("AD");
        }
        phone.setText(UserCore.mobileNumber,"");
        if(!(model.Email == null || model.Email.isEmpty())){
            email.setText(model.Email);
        }
        if(!(model.PAddress == null || model.PAddress.isEmpty())){
            address.setText(model.PAddress);
        }
        // The ID number is copied only when the identification type is "citizenship", ignoring
        // case, because this field holds a citizenship number.
        if("citizenship".equalsIgnoreCase(model.IdentificationType)){
            if(!(model.IdentificationNo == null || model.IdentificationNo.isEmpty())){
                citizenshipNumber.setText(model.IdentificationNo);
            }
        }
        if(!(model.IdIssuedDateEng == null || model.IdIssuedDateEng.isEmpty())){
            citizenshipDate.setText(model.IdIssuedDateEng);
            // Only the label is switched to "AD" here. The citizenship date toggle in
            // onViewCreated reads this label on its next tap.
            citizenshipDateMode.setText("AD");
        }
        if(!(model.FatherName == null || model.FatherName.isEmpty())){
            fatherName.setText(model.FatherName);
        }
        if(!(model.GrandFatherName == null || model.GrandFatherName.isEmpty())){
            grandFatherName.setText(model.GrandFatherName);
        }
        if(!(model.PWardNo == null || model.PWardNo.isEmpty())){
            wardnumber.setText(model.PWardNo);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_covid_form, null);
        // The fragment must be hosted by CovidInsuranceActivity, or this cast throws
        // ClassCastException.
        parentActivity = (CovidInsuranceActivity) getActivity();

        page1DataModel = parentActivity.userSelectedData;

        // The views are bound before onCreateView returns, so the fields are ready when
        // onViewCreated uses them.
        initUIElements(v);

        return v;
    }

    /**
     * Expects a "data" object with "district", "localBodies" and "relation" arrays. District and
     * relation entries carry "label" and "value", and local-body entries carry "districtCode",
     * "localBodyName" and "localBodyCode".
     */
    private void getComboDataDetails(){
        MiscRepo.GetComboData(getActivity())
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        JsonObject allData = jsonObject.get("data").getAsJsonObject();
                        JsonArray districtArray = allData.get("district").getAsJsonArray();
                        JsonArray localBody = allData.get("localBodies").getAsJsonArray();
                        JsonArray relationship = allData.get("relation").getAsJsonArray();

                        List<DropdownSelectView.NameValue> districtAllString = new ArrayList<>();
                        List<DropdownSelectView.NameValue> localBodyString = new ArrayList<>();
                        arrayRelation = new ArrayList<>();

                        for(JsonElement i: districtArray){
                            JsonObject districtJson = i.getAsJsonObject();
                            districtAllString.add(new DropdownSelectView.NameValue(districtJson.get("label").getAsString(),districtJson.get("value").getAsString()));
                        }

                        for (JsonElement i:relationship){
                            JsonObject relationJson = i.getAsJsonObject();
                            arrayRelation.add(new DropdownSelectView.NameValue(relationJson.get("label").getAsString(),relationJson.get("value").getAsString()));
                        }
                        // One district list backs both the address district dropdown and the
                        // citizenship-issue district dropdown.
                        citizenshipDistrict.setData(districtAllString);
                        district.setData(districtAllString);
                        // local bodies are filtered by the selected district
                        district.setOnItemSelectedListener(value -> {
                            // Both the dropdown and the reused list are emptied before refilling,
                            // so local bodies of a previously chosen district do not stay. The
                            // lambda captures localBodyString and reuses it on every selection.
                            localbody.clear();
                            localBodyString.clear();

                            String selectedDistrictCode = district.getSelectedItem().Value;

                            for (JsonElement t:localBody){
                                JsonObject localBodyJson = t.getAsJsonObject();
                                // Keeps only local bodies of the chosen district. For example, a
                                // selected Value of "27" keeps entries whose districtCode is "27".
                                if(selectedDistrictCode.equals(t.getAsJsonObject().get("districtCode").getAsString())){
                                    localBodyString.add(new DropdownSelectView.NameValue(localBodyJson.get("localBodyName").getAsString(),localBodyJson.get("localBodyCode").getAsString()));
                                }
                            }
                            localbody.setData(localBodyString);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The relation list is left empty on failure, so member rows are still
                        // built but their relationship dropdowns have no options.
                        arrayRelation = new ArrayList<>();
                        generateFamilyMemberForm(Integer.parseInt(page1DataModel.familyMember));
                    }

                    @Override
                    public void onComplete() {
                        // Rows are built here rather than in onNext so that arrayRelation is
                        // already filled for every relationship dropdown. By the RxJava contract
                        // onComplete does not follow onError, so onError builds the member rows
                        // itself with an empty relation list when the combo request fails.
                        generateFamilyMemberForm(Integer.parseInt(page1DataModel.familyMember));
                    }
                });
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inflater is stored before getComboDataDetails is called because the combo callbacks
        // use it in generateFamilyMemberForm.
        layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The model exists before any callback or click handler can write into it.
        dataSubmitModel = new UserFormData();
        getComboDataDetails();
        // KYC-verified users get the form prefilled, and everyone else only gets their mobile
        // number in the phone field.
        if(UserCore.isKycVerified){
            checkForKycData();
        } else {
            phone.setText(UserCore.mobileNumber,"");
        }

        // Company code "47" makes the extra identity and address fields required. formValidation
        // checks the same code again. companyCode must be non-null because equals is called on it.
        if(page1DataModel.companyCode.equals("47")){
            setRequiredFields();
        }
        dobModeDropdown.setData(KycContracts.dateModes());

        // The two date rows are sized to 86% of the screen width in pixels, truncated by the int
        // cast. For example, 1080 px gives (int) 928.8 = 928.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        double screenWidth = displayMetrics.widthPixels;
        dateViewParentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth * 0.86), LinearLayout.LayoutParams.WRAP_CONTENT));

        citizenDateParentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth * 0.86), LinearLayout.LayoutParams.WRAP_CONTENT));

        // These image views are bound here rather than in initUIElements. updateImage uses them
        // once a picture comes back.
        pp_imageView = (ImageView) view.findViewById(R.id.pp_imageView);
        docFront_imageView = (ImageView) view.findViewById(R.id.front_imageView);
        docBack_imageView = (ImageView) view.findViewById(R.id.back_imageView);

        dateMode = view.findViewById(R.id.ad_text_view);
        // The picker starts in "AD" mode and is enabled here after initUIElements disabled it.
        dobPicker.updateDateMode("AD");
        dobPicker.setEnabled(true);
        // The label text is the toggle's state. A tap on "AD" switches label and picker to "BS",
        // and any other text switches both back to "AD".
        citizenshipDateMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(citizenshipDateMode.getText().equals("AD")) {
                    citizenshipDateMode.setText("BS");
                    citizenshipDate.updateDateMode("BS");
                }
                else {
                    citizenshipDateMode.setText("AD");
                    citizenshipDate.updateDateMode("AD");
                }
            }
        });
        dateMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dateMode.getText().equals("AD")) {
                    dateMode.setText("BS");
                    dobPicker.updateDateMode("BS");
                }
                else {
                    dateMode.setText("AD");
                    dobPicker.updateDateMode("AD");
                }
            }
        });

        ppImageCard = (CardView) view.findViewById(R.id.pp_photo_card);
        docFrontImageCard = (CardView) view.findViewById(R.id.document_front_photo_card);
        docBackImageCard = (CardView) view.findViewById(R.id.document_back_photo_card);


        // A tap records which card was chosen and opens the image picker. updateImage() switches on
        // this same card id to decide which preview and Base64 field to fill.
        ppImageCard.setOnClickListener(showImagePicker);
        docFrontImageCard.setOnClickListener(showImagePicker);
        docBackImageCard.setOnClickListener(showImagePicker);


        // Nothing is copied or charged unless formValidation passes.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(formValidation()) {

                    dataSubmitModel.customerId = UserCore.customerId;
                    dataSubmitModel.company = page1DataModel.company;
                    dataSubmitModel.companyCode = page1DataModel.companyCode;
                    dataSubmitModel.coverageAmount = page1DataModel.coverageAmount;
                    dataSubmitModel.amount = page1DataModel.amount;
                    dataSubmitModel.familyMember = page1DataModel.familyMember;
                    dataSubmitModel.name = name.getText().toString();
                    dataSubmitModel.mobile = phone.getText();
                    dataSubmitModel.fatherName = fatherName.getText().toString();
                    dataSubmitModel.grandFatherName = grandFatherName.getText().toString();
                    dataSubmitModel.email = email.getText().toString();
                    // The birth date is always read with the "AD" argument, whatever mode the
                    // picker shows.
                    dataSubmitModel.dob = dobPicker.getDate("AD").toString();
                    dataSubmitModel.address = address.getText().toString();
                    dataSubmitModel.idNumber = citizenshipNumber.getText().toString();

                    if(district.getSelectedItem().Name == null && district.getSelectedItem().Name.isEmpty()){
                        dataSubmitModel.district = "";
                    } else {
                        dataSubmitModel.district = district.getSelectedItem().Name;

                    }

                    if(district.getSelectedItem().Value == null && district.getSelectedItem().Value.isEmpty() ){
                        dataSubmitModel.districtCode = "";
                    } else {
                        dataSubmitModel.districtCode = district.getSelectedItem().Value;

                    }

                    if(localbody.getSelectedItem().Name == null && localbody.getSelectedItem().Name.isEmpty()) {
                        dataSubmitModel.localBody = "";
                    } else {
                        dataSubmitModel.localBody = localbody.getSelectedItem().Name;

                    }

                    if(localbody.getSelectedItem().Value == null && localbody.getSelectedItem().Value.isEmpty()){
                        dataSubmitModel.localBodyCode = "";
                    } else {
                        dataSubmitModel.localBodyCode = localbody.getSelectedItem().Value;

                    }

                    if(wardnumber.getText() == null && wardnumber.getText().isEmpty()){
                        dataSubmitModel.wardNo = "";
                    } else {
                        dataSubmitModel.wardNo = wardnumber.getText();
                    }

                    if(toleName.getText() == null && toleName.getText().isEmpty()){
                        dataSubmitModel.tole = "";
                    }else {
                        dataSubmitModel.tole = toleName.getText();
                    }

                    if(citizenshipDate.getDate("AD") == null && citizenshipDate.getDate("AD").isEmpty()){
                        dataSubmitModel.idIssueDate = "";
                    }else {
                        dataSubmitModel.idIssueDate = citizenshipDate.getDate("AD");
                    }

                    if(citizenshipDistrict.getSelectedItem().Name == null && citizenshipDistrict.getSelectedItem().Name.isEmpty()){
                        dataSubmitModel.issueDistrict = "";
                    }else {
                        dataSubmitModel.issueDistrict = citizenshipDistrict.getSelectedItem().Name;
                    }

                    if(citizenshipDistrict.getSelectedItem().Value ==null && citizenshipDistrict.getSelectedItem().Value.isEmpty()){
                        dataSubmitModel.idIssueDistrictCode = "";
                    }else {
                        dataSubmitModel.idIssueDistrictCode = citizenshipDistrict.getSelectedItem().Value;
                    }

                    // PAN is optional, so an empty input is sent as "".
                    if(!panNumber.isEmpty()) {
                        dataSubmitModel.panNumber = panNumber.getText().toString();
                    } else{
                        dataSubmitModel.panNumber = "";
                    }
                    ArrayList<FamilyMemberData> familyDataModel = new ArrayList<>();

                    // The array is rebuilt on each click, so a repeated submit does not pile up
                    // entries. Each row becomes one object with name, age, idNumber and
                    // relationCode.
                    members = new JsonArray();
                    for (int i=0; i<familyMemberRelationship.length; i++){
                        JsonObject memberJson = new JsonObject();

                        memberJson.addProperty("name", familyMemberName[i].getText());
                        memberJson.addProperty("age",familyMemberAge[i].getText());
                        memberJson.addProperty("idNumber",familyMemberIdNo[i].getText().toString());
                        memberJson.addProperty("relationCode", familyMemberRelationship[i].getSelectedItem().Value);

                        members.add(memberJson);
                    }
                    dataSubmitModel.members = familyDataModel;

                    // The Base64 strings held in the fields are copied into the model so
                    // issuePolicy can send them.
                    dataSubmitModel.idBackBase64 = baseTo64_DocBack;
                    dataSubmitModel.idFrontBase64 = baseTo64_DocFront;
                    dataSubmitModel.photoBase64 = baseTo64_Profile;

                    // The policy is not issued here. PaymentWall calls issuePolicy only on
                    // successful payment.
                    showBottomSheet();
                    Log.d("tagger",dataSubmitModel.toString());
                }
            }
        });
    }

    /**
     * Marks the button busy and shows the overlay to block taps while payment is open. The
     * description embeds the amount, so "500" gives "Pay 500 for the Covid-19 Insurance?".
     */
    private void showBottomSheet(){
        submit.setBusy(true);
        overLay.setVisibility(View.VISIBLE);
        new PaymentWall.Builder(getContext())
                .setAmount(page1DataModel.amount)
                .setDescription(String.format("Pay %s for the Covid-19 Insurance?",page1DataModel.amount))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        issuePolicy();
                    }

                    @Override
                    public void onComplete() {
                        // issuePolicy sets the busy state and overlay itself, so it does not rely
                        // on what this callback leaves.
                        submit.setBusy(false);
                        overLay.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Binds most views and sets their limits. It must run in onCreateView before onViewCreated
     * uses name, phone, submit and the other fields.
     */
    private void initUIElements(View v) {

        familyMemberFormContainer = (LinearLayout) v.findViewById(R.id.family_member_form);

        name = v.findViewById(R.id.name);
        overLay = v.findViewById(R.id.click_blocker_01);

        //date picker
        dobModeDropdown = v.findViewById(R.id.dob_mode_select);

        dobPicker = v.findViewById(R.id.dob_picker);
        // Disabled during binding and enabled in onViewCreated once the date mode has been set.
        dobPicker.setEnabled(false);
        dobPicker.setMaxDate(1,-16);
        dobPicker.setMinDate(1,-100);

        phone = v.findViewById(R.id.phone_covid);
        // The phone field is set to plain phone entry, with no operator name and no contact
        // picking.
        phone.utilType(ContactFetchWithIndicator.PhoneTYPE);
        phone.showOperatorName(false);
        phone.contactFetchEnabled(false);

        email = v.findViewById(R.id.email);
        address = v.findViewById(R.id.address);

        dateViewParentLayout = v.findViewById(R.id.linear_covid);
        citizenDateParentLayout = v.findViewById(R.id.linear_covid_citizenship);
        citizenshipDateMode = v.findViewById(R.id.ad_text_view_citizenship);

        citizenShipNumberLayout = v.findViewById(R.id.citizenship_number);
        citizenshipDate = v.findViewById(R.id.citizenship_date);
        citizenshipDate.setMaxDate(1,0);
        citizenshipDate.setMinDate(1,-100);

        citizenshipNumber = v.findViewById(R.id.citizen_ship_editttext);
        citizenshipDistrict = v.findViewById(R.id.citizenship_distirct);

        fatherName = v.findViewById(R.id.father_name);
        grandFatherName = v.findViewById(R.id.grandfatherhusband_name);

        district = v.findViewById(R.id.district);
        localbody = v.findViewById(R.id.localbody);

        wardnumber = v.findViewById(R.id.ward_number);
        // The ward number allows at most two characters. Together with the zero check in
        // formValidation, both "0" and "00" are rejected.
        wardnumber.maxLength(2);
        toleName = v.findViewById(R.id.tole);

        panNumber = v.findViewById(R.id.pan_number);

        submit = v.findViewById(R.id.submit);

        citizenshipNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is cleared once the text is longer than one character, so a single
                // typed character still shows it.
                if(s.length() > 1) {
                    citizenShipNumberLayout.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Inflates count rows and appends them to the container without clearing it first. A count of
     * 0 gives empty arrays and no rows.
     */
    private void generateFamilyMemberForm(int count){
        familyMemberName = new NameInputView[count];
        familyMemberRelationship = new DropdownSelectView[count];
        familyMemberAge = new FormInputView[count];
        familyMemberIdNo = new TextInputEditText[count];

        for (int i=0; i<count; i++){
            View v = layoutInflater.inflate(R.layout.covid_family_member_info, null);

            // A lone row gets an unnumbered heading. Otherwise headings count from 1, so a count
            // of 3 gives "Family Member 1 Information" through "Family Member 3 Information".
            if(count == 1) {
                TextView index = (TextView) v.findViewById(R.id.fm_index);
                index.setText("Family Member Information");
            } else {
                TextView index = (TextView) v.findViewById(R.id.fm_index);
                index.setText(String.format("Family Member %d Information", i+1));
            }

            familyMemberName[i] = v.findViewById(R.id.fm_name);
            familyMemberRelationship[i] = v.findViewById(R.id.fm_relationship);
            familyMemberAge[i] = v.findViewById(R.id.fm_age);
            familyMemberIdNo[i] = v.findViewById(R.id.fm_gov_id);

            // Every row shares the same relation list. It may be empty if the combo request
            // failed.
            familyMemberRelationship[i].setData(arrayRelation);
            // Age allows at most two characters, and formValidation then rejects a value of zero.
            familyMemberAge[i].maxLength(2);
            familyMemberFormContainer.addView(v);
        }
    }

    /**
     * Called only for company code "47". formValidation checks exactly these fields under the same
     * condition.
     */
    private void setRequiredFields(){
        citizenshipDate.setRequired(true);
        citizenshipDistrict.setRequired(true);
        fatherName.setRequired(true);
        grandFatherName.setRequired(true);
        district.setRequired(true);
        localbody.setRequired(true);
        wardnumber.setRequired(true);
        toleName.setRequired(true);
    }

    /**
     * One listener serves all three cards. It records the tapped card's id and opens the system
     * image chooser with request code 101, which onActivityResult checks for.
     */
    private View.OnClickListener showImagePicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            targetImageView = v.getId();
            Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose File"), 101);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without a URI are ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            updateImage(targetImageView, data.getData());
    }


    /**
     * Shows the picked image, then opens the URI again through the content resolver, decodes it to
     * a Bitmap and encodes it with Converter. try-with-resources closes the stream.
     */
    private void updateImage(int targetView, Uri val){
        switch (targetView){
            case R.id.pp_photo_card:
                pp_imageView.setVisibility(View.VISIBLE);
                pp_imageView.setImageURI(val);
                Bitmap profileBitmap;
                String base64Image = "";
                // FileNotFoundException from openInputStream is an IOException, so it is caught
                // below and the string stays "".
                try (InputStream in = getContext().getContentResolver().openInputStream(val)) {
                    profileBitmap = BitmapFactory.decodeStream(in);
                    base64Image = Converter.encodeImage(profileBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Assigned after the try, so a failed read replaces any earlier image with "".
                // formValidation then asks for the upload again.
                baseTo64_Profile = base64Image;
                break;

            case R.id.document_front_photo_card:
                docFront_imageView.setVisibility(View.VISIBLE);
                docFront_imageView.setImageURI(val);

                Bitmap frontBitmap;
                String frontBase64Image = "";
                try (InputStream in = getContext().getContentResolver().openInputStream(val)) {
                    frontBitmap = BitmapFactory.decodeStream(in);
                    frontBase64Image = Converter.encodeImage(frontBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Same steps as the profile photo, storing the result in the document front
                // string.
                baseTo64_DocFront = frontBase64Image;
                break;
            case R.id.document_back_photo_card:
                docBack_imageView.setVisibility(View.VISIBLE);
                docBack_imageView.setImageURI(val);

                Bitmap backBitmap;
                String backBase64Image = "";
                try (InputStream in = getContext().getContentResolver().openInputStream(val)) {
                    backBitmap = BitmapFactory.decodeStream(in);
                    backBase64Image = Converter.encodeImage(backBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Same steps, storing the result in the document back string.
                baseTo64_DocBack = backBase64Image;

                break;
        }
    }


    /**
     * Builds the request body from dataSubmitModel, which the submit handler filled just before
     * payment.
     */
    public void issuePolicy(){
        submit.setBusy(true);
        overLay.setVisibility(View.VISIBLE);
        JsonObject object = new JsonObject();
        object.addProperty("customerId", UserCore.customerId);
        object.addProperty("company",dataSubmitModel.company);
        object.addProperty("companyCode",dataSubmitModel.companyCode);
        object.addProperty("coverageAmount",dataSubmitModel.coverageAmount);
        object.addProperty("amount",dataSubmitModel.amount);
        object.addProperty("familyMember",dataSubmitModel.familyMember);
        object.addProperty("name",dataSubmitModel.name);
        object.addProperty("fatherName",dataSubmitModel.fatherName);
        object.addProperty("grandFatherName",dataSubmitModel.grandFatherName);
        object.addProperty("email", dataSubmitModel.email);
        object.addProperty("mobile",dataSubmitModel.mobile);
        object.addProperty("dob",dataSubmitModel.dob);
        object.addProperty("address",dataSubmitModel.address);
        object.addProperty("district",dataSubmitModel.district);
        object.addProperty("districtCode",dataSubmitModel.districtCode);
        object.addProperty("localBody",dataSubmitModel.localBody);
        object.addProperty("localBodyCode",dataSubmitModel.localBodyCode);
        object.addProperty("wardNo",dataSubmitModel.wardNo);
        object.addProperty("tole",dataSubmitModel.tole);
        object.addProperty("idNumber",dataSubmitModel.idNumber);
        object.addProperty("idIssueDate",dataSubmitModel.idIssueDate);
        object.addProperty("issueDistrict",dataSubmitModel.issueDistrict);
        object.addProperty("idIssueDistrictCode", dataSubmitModel.idIssueDistrictCode);
        object.addProperty("panNumber",dataSubmitModel.panNumber);
        object.addProperty("photoBase64",dataSubmitModel.photoBase64);
        object.addProperty("idFrontBase64",dataSubmitModel.idFrontBase64);
        object.addProperty("idBackBase64",dataSubmitModel.idBackBase64);
        // With a member count of "0", "members" is sent as an empty string. Otherwise the
        // JsonArray built on submit is sent.
        if(Integer.parseInt(page1DataModel.familyMember) == 0){
            object.addProperty("members","");
        } else {
            object.add("members", members);
        }

        object.addProperty("requestFromFlag", 0);

        MiscRepo.IssuePolicy(getContext(),object
        ).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject response) {
                // The response must contain "message" and "transactionId". The result screen is
                // opened and the host activity finished, so the user cannot go back to this form
                // after a successful issue.
                submit.setBusy(false);
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

                Bundle b = new Bundle();

                String message = response.get("message").getAsString();
                String transactionId = response.get("transactionId").getAsString();

                b.putBoolean("INTENT_IS_SUCCESS",true);
                b.putString("INTENT_TYPE"
                        ,"television");
                b.putString("INTENT_TRANSACTION_ID",transactionId);
                b.putString("INTENT_MESSAGE",message);

                intent.putExtras(b);

                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                // The overlay and button are restored first. ExceptionHandler gets the first
                // chance to handle the error, and only when it reports NOT_HANDLED is the failure
                // screen opened with the exception message. The host activity stays open in this
                // case.
                overLay.setVisibility(View.GONE);
                submit.setBusy(false);

                ExceptionHandler.handleException(getActivity(), e, flag->{

                    if(flag == ExceptionHandler.NOT_HANDLED){

                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);

                        intent.putExtra("INTENT_MESSAGE",e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS",false);
                        intent.putExtra("error_type","");

                        startActivity(intent);

                    }
                });
            }

            @Override
            public void onComplete() {
                overLay.setVisibility(View.GONE);
                submit.setBusy(false);
            }
        });
    }





    /**
     * Resets the mobile number and the three Base64 images in both the model and the fields when
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dataSubmitModel.mobile = "";
        dataSubmitModel.idBackBase64 = "";
        dataSubmitModel.idFrontBase64 = "";
        dataSubmitModel.photoBase64 = "";

        baseTo64_DocBack = "";
        baseTo64_DocFront = "";
        baseTo64_Profile = "";
    }

    /**
     * Runs the checks in order and returns false at the first one that fails. Toasts are shown
     * only for the checks made directly in this method.
     */
    public boolean formValidation(){
        if (!name.isValid()) {
            return false;
        }
        if (!(dobPicker.isValid())){
            return false;
        }
        if (!Validators.isValidPhone(phone.getText())) {
            Toast.show(getContext(), "Please enter valid mobile number");
            return false;
        }
        if (!email.isValid()) {
            return false;
        }
        if (!address.isValid()) {

            return false;
        }
        // An empty number sets an error on the layout. Otherwise the trimmed text may contain only
        // digits, hyphens and slashes, so "12-34/567" passes and "12 34" fails.
        if(citizenshipNumber.getText().toString().isEmpty()){
            citizenShipNumberLayout.setError("Citizenship is required");

             return false;
        } else {
            if(!citizenshipNumber.getText().toString().trim().matches("^[0-9-/]+$")){
                Toast.show(getContext(), "Please enter valid citizenship number");
                return false;
            }

        }

        // These checks apply only to company code "47", matching the fields made required in
        // setRequiredFields().
        if(page1DataModel.companyCode.equals("47")) {
            if (!citizenshipDate.isValid()) {
                return false;
            }

            if (!citizenshipDistrict.isValid()) {
                return false;
            }

            if (!fatherName.isValid()) {
                return false;
            }

            if (!grandFatherName.isValid()) {
                return false;
            }

            if (!district.isValid()) {
                return false;
            }

            if (!localbody.isValid()) {
                return false;
            }

            if (!wardnumber.isValid()) {
                return false;
            } else {
                // Reached only after isValid passes. The text is parsed, and zero is rejected,
                // including "00".
                if (Integer.parseInt(wardnumber.getText()) == 0) {
                    Toast.show(getContext(), "Please enter valid ward number");
                    return false;
                }
            }

            if (!toleName.isValid()) {
                return false;
            }
        }

                // Member rows are checked only when the count is above zero. All names are checked
                // first, then all relationships, then IDs, then ages.
                if (Integer.parseInt(page1DataModel.familyMember) > 0) {
                    for (NameInputView nivFmName : familyMemberName) {
                        if (!nivFmName.isValid()) {
                            return false;
                        }
                    }

                    for (DropdownSelectView dsvFmRelationship : familyMemberRelationship) {
                        if (!dsvFmRelationship.isValid()) {
                            return false;
                        }
                    }

                    for (TextInputEditText fmie : familyMemberIdNo) {
                        // The ID length is checked before trimming and must be 1 to 20 characters.
                        // It must then match the same pattern as the citizenship number.
                        if (fmie.getText().toString().length() == 0 || fmie.getText().toString().length() > 20) {
                            Toast.show(getContext(), "Please enter valid ID number");
                            return false;
                        } else {
                            if (!fmie.getText().toString().trim().matches("^[0-9-/]+$")) {
                                Toast.show(getContext(), "Please enter valid ID number");
                                return false;
                            }
                        }
                    }

                    for (FormInputView fivFmAge : familyMemberAge) {
                        if (!fivFmAge.isValid()) {
                            return false;
                        } else {
                            // After isValid passes, an age of zero is rejected.
                            if (Integer.parseInt(fivFmAge.getText()) == 0) {
                                Toast.show(getContext(), "Please enter valid age");
                                return false;
                            }
                        }
                    }

                }


                // All three images are required for every company code.
                if (baseTo64_Profile.isEmpty()) {
                    Toast.show(getContext(), "Please upload your photo");
                    return false;
                }

                if (baseTo64_DocFront.isEmpty()) {
                    Toast.show(getContext(), "Please upload your document front photo");
                    return false;
                }

                if (baseTo64_DocBack.isEmpty()) {
                    Toast.show(getContext(), "Please upload your document back photo");
                    return false;
                }


            // Reached only when every check above has passed.
            return true;
        }
    }

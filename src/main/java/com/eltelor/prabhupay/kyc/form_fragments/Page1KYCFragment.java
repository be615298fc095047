/*
 * Runs the first page of a multi-page KYC form: it binds the personal-detail inputs, fills them
 * from the host activity's working model with a second saved model as fallback, validates them,
 * writes them back into the activity's model and asks the activity to show page 2. The host must
 * be KYCDetailsRegistrationActivity, because the stored context is cast to it throughout.
 * onViewCreated binds views, loads both models and fills the form; onStart reloads both models and
 * refills; onResume refills again; onPause copies the inputs back through saveModel. The model
 * object is shared with the activity and changed in place by saveModel and the marital-status
 * listener.
 */
package com.eltelor.prabhupay.kyc.form_fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.KYCDetailsRegistrationActivity;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.prabhupay.kyc.KycPref;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.EmailInputView;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import java.util.Calendar;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class Page1KYCFragment extends Fragment {

    private static final String TAG = "Page1KYCFragment";
    private DatePickerView dobPicker;
    private DropdownSelectView dobModeDropdown, genderDropdown, maritalStatusDropdown, occupationDropdown;
    private FormInputView otpCode;
    private NameInputView first, middle, last;
    private NameInputView father, mother, grandFather, grandMother, husband;
    private EmailInputView email;
    TextView page2;
    private ScrollView scroll_kyc1;
    /**
     * model is the activity's live object, so writes here are seen by the activity; savedModel
     * only supplies fallback values for fields that model leaves empty or null.
     */
    KycDetails model, savedModel;

    private CardView rejectedInfo;
    private TextView verificationStatus, verificationStatusMsg;

    private ImageView infoClose;
    private Button next;
    private Context context;

    /**
     * Set only by verifyEmailAddress, which also sets it to true when the email is blank.
     */
    private boolean emailHasBeenVerified = false;

    public static Page1KYCFragment newInstance() {
        return new Page1KYCFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the many casts to KYCDetailsRegistrationActivity below; any other host makes
        // those casts throw ClassCastException.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page1_kyc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scroll_kyc1 = view.findViewById(R.id.scrollview_kyc1);
        otpCode = view.findViewById(R.id.otp_code);
        first = view.findViewById(R.id.first_name);
        middle = view.findViewById(R.id.middle_name);
        last = view.findViewById(R.id.last_name);
        occupationDropdown = view.findViewById(R.id.occupation_select);
        father = view.findViewById(R.id.father_name);
        mother = view.findViewById(R.id.mother_name);
        grandFather = view.findViewById(R.id.grandFather_name);
        grandMother = view.findViewById(R.id.grandMother_name);
        husband = view.findViewById(R.id.spouse_name);
        email = view.findViewById(R.id.email);
        // Hidden from the start; setupForm also makes it optional for both nationalities it
        // handles.
        email.setVisibility(View.GONE);
        page2 = view.findViewById(R.id.c2);
        page2.setOnClickListener(clickedView -> {
            // Disabling before submit and re-enabling after 500 ms means a second tap within half
            // a second does nothing; onResume also re-enables it.
            page2.setEnabled(false);
            submit();
            try {
                // Re-enable shortly afterwards to block repeated taps
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page2.setEnabled(true);
                    }
                }, 500);
            } catch (Exception e) {
                // The failure is only logged, so if posting fails the button stays disabled until
                // onResume.
                DebugMode.log(TAG, "Exceptions " + e.getMessage());
            }

        });

        dobModeDropdown = view.findViewById(R.id.dob_mode_select);
        genderDropdown = view.findViewById(R.id.gender_select);
        maritalStatusDropdown = view.findViewById(R.id.marital_status_select);
        dobPicker = view.findViewById(R.id.dob_picker);

        dobPicker.setMaxDate(Calendar.YEAR, -16);
        dobPicker.setMinDate(Calendar.YEAR, -100);

        next = view.findViewById(R.id.next_page_2);

        dobModeDropdown.setData(KycContracts.dateModes());
        genderDropdown.setData(KycContracts.genders());
        occupationDropdown.setData(KycContracts.occupations());
        maritalStatusDropdown.setData(KycContracts.maritalStatuses());

        dobModeDropdown.setOnItemSelectedListener(value -> {
            // The picker's calendar follows the dropdown; fillUpForm sets both together so they
            // stay in step.
            dobPicker.updateDateMode(value.Value);
        });

        maritalStatusDropdown.setOnItemSelectedListener(selectMaritalStatus);

        next.setOnClickListener(clickedView -> {
            submit();
        });

        rejectedInfo = view.findViewById(R.id.rejected_info);
        verificationStatus = view.findViewById(R.id.title);
        verificationStatusMsg = view.findViewById(R.id.text);
        infoClose = view.findViewById(R.id.close);
        infoClose.setVisibility(View.GONE);

        showVerificationStatusInfo();
        // Reads Nationality from the activity before model is assigned; it must be non-null,
        // because a switch on a null String throws NullPointerException.
        setupForm(((KYCDetailsRegistrationActivity) context).getModel().Nationality);

        model = ((KYCDetailsRegistrationActivity) context).getModel();
        // Loaded from KycPref here; onStart then replaces it with the activity's static
        // savedModels.
        savedModel = KycPref.getKycDetails(requireContext());

        // Both model and savedModel must be non-null here, since fillUpForm reads fields of each.
        fillUpForm();

    }

    /**
     * Only the second entry of maritalStatuses() shows the spouse field and makes it required; any
     * other value hides it and drops the requirement, so isValidForm does not block on it. The
     * value is written into model here because saveModel never sets MaritalStatus.
     */
    private DropdownSelectView.ItemSelectionListener selectMaritalStatus = item -> {
        String selectedItemValue = item.Value;
        model.MaritalStatus = item.Value;
        
        if (selectedItemValue.equals(KycContracts.maritalStatuses()[1])) {
            husband.setVisibility(View.VISIBLE);
            husband.setRequired(true);
        } else {
            husband.setVisibility(View.GONE);
            husband.setRequired(false);
        }
    };

    /**
     * "Indian" forces AD dates and hides the mode dropdown; "Nepali" hides the OTP field and keeps
     * the mode choice; any other value is only logged and leaves every field as laid out.
     */
    private void setupForm(String nationality) {
        switch (nationality) {
            case "Indian":
                dobPicker.setDateMode("AD");
                dobModeDropdown.setVisibility(View.GONE);
                email.setRequired(false);
                break;
            case "Nepali":
                otpCode.setVisibility(View.GONE);
                email.setRequired(false);
                break;
            default:
                android.util.Log.e(TAG, "setupForm:Invalid nationality");
        }
    }

    /**
     * Covers the name, email, dropdown and date fields, but not otpCode or the navigation
     * controls.
     */
    private void setFormEnabled(Boolean enabled) {
        first.setEnabled(enabled);
        middle.setEnabled(enabled);
        last.setEnabled(enabled);
        father.setEnabled(enabled);
        mother.setEnabled(enabled);
        grandFather.setEnabled(enabled);
        grandMother.setEnabled(enabled);
        husband.setEnabled(enabled);
        email.setEnabled(enabled);
        dobModeDropdown.setEnabled(enabled);
        genderDropdown.setEnabled(enabled);
        occupationDropdown.setEnabled(enabled);
        maritalStatusDropdown.setEnabled(enabled);
        dobPicker.setEnabled(enabled);
    }


    private void showVerificationStatusInfo() {
        String verificationStatusMessage = ((KYCDetailsRegistrationActivity) context).verificationStatusMessage;
        // Hidden first so that only "rejected" shows the card; "pending" sets the title text but
        // leaves the card hidden, and an empty or unknown status changes nothing else.
        rejectedInfo.setVisibility(View.GONE);
        if (TextUtils.isEmpty(UserCore.kycStatus)) return;
        switch (UserCore.kycStatus) {
            case "rejected":
                rejectedInfo.setVisibility(View.VISIBLE);
                verificationStatus.setText("Your KYC verification is rejected");
                verificationStatusMsg.setText(verificationStatusMessage);
                break;
            case "pending":
                verificationStatus.setText("Your KYC verification is on pending");
                break;
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
        // Saving on pause keeps typed values in the activity's model even when the form is not
        // valid.
        saveModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        KeyboardUtils.hideKeyboard(getActivity());
        model = ((KYCDetailsRegistrationActivity) context).getModel();
        // Replaces the KycPref copy loaded in onViewCreated; savedModels must be non-null because
        // the next line reads FirstName from it.
        savedModel = KYCDetailsRegistrationActivity.savedModels;
        Log.e(TAG, "onStart: " + savedModel.FirstName);
        fillUpForm();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fillUpForm overwrites the inputs from model, so edits survive only because onPause
        // copied them into model first.
        fillUpForm();
        page2.setEnabled(true);
    }

    /**
     * Each text field takes the model value, and if the field is then empty it takes the
     * savedModel value; for example model.FirstName "" and savedModel.FirstName "abc" shows "abc".
     */
    private void fillUpForm() {
        first.setText(model.FirstName);
        if (first.getText().length() == 0) {
            first.setText(savedModel.FirstName);
        }
        middle.setText(model.MiddleName);
        if (middle.getText().length() == 0) {
            middle.setText(savedModel.MiddleName);
        }
        last.setText(model.LastName);
        if (last.getText().length() == 0) {
            last.setText(savedModel.LastName);
        }
        father.setText(model.FatherName);
        if (father.getText().length() == 0) {
            father.setText(savedModel.FatherName);
        }
        mother.setText(model.MotherName);
        if (mother.getText().length() == 0) {
            mother.setText(savedModel.MotherName);
        }
        grandFather.setText(model.GrandFatherName);
        if (grandFather.getText().length() == 0) {
            grandFather.setText(savedModel.GrandFatherName);
        }
        grandMother.setText(model.GrandMotherName);
        if (grandMother.getText().length() == 0) {
            grandMother.setText(savedModel.GrandMotherName);
        }
        husband.setText(model.Spouse);
        if (husband.getText().length() == 0) {
            husband.setText(savedModel.Spouse);
        }

        email.setText(model.Email);
        if (email.getText().length() == 0 ){
            email.setText(savedModel.Email);
        }

        // Date precedence: model's BS date only for Nepali nationality with a non-empty DobNep,
        // then any non-null savedModel.DobNep, then model.DobEng, then savedModel.DobEng. So a
        // non-null savedModel.DobNep is shown in BS even when model.DobEng is set. Each branch
        // sets the picker mode, its text and the dropdown together.
        if (model.Nationality.equals("Nepali") && !TextUtils.isEmpty(model.DobNep)) {
            dobPicker.setDateMode("BS");
            dobPicker.setText(model.DobNep);
            dobModeDropdown.setSelection("BS");
        } else if (!(savedModel.DobNep == null)){
            dobPicker.setDateMode("BS");
            dobPicker.setText(savedModel.DobNep);
            dobModeDropdown.setSelection("BS");
        } else if (!(model.DobEng == null)) {
            dobPicker.setDateMode("AD");
            dobPicker.setText(model.DobEng);
            dobModeDropdown.setSelection("AD");
        } else if (!(savedModel.DobEng == null)){
            dobPicker.setDateMode("AD");
            dobPicker.setText(savedModel.DobEng);
            dobModeDropdown.setSelection("AD");
        }

        // Only null falls back here, so an empty string in model still wins over savedModel.
        if (!(model.Gender == null)) {
            genderDropdown.setSelection(model.Gender);
        } else if ( !(savedModel.Gender == null)) {
            genderDropdown.setSelection(savedModel.Gender);
        }

        if (!(model.Occupation == null)) {
            occupationDropdown.setSelection(model.Occupation);
        }else if (!(savedModel.Occupation == null)) {
            occupationDropdown.setSelection(savedModel.Occupation);
        }

        if (!(model.MaritalStatus == null)) {
            maritalStatusDropdown.setSelection(model.MaritalStatus);
        }else if (!(savedModel.MaritalStatus == null)) {
            maritalStatusDropdown.setSelection(savedModel.MaritalStatus);
        }
    }

    /**
     * On an invalid form nothing is saved: the page scrolls to the top and a toast appears. On a
     * valid one the scroll content is hidden from accessibility services, the activity is marked
     * busy, the model is saved, page 2 is swapped in and busy is cleared.
     */
    private void submit() {
        if (!isValidForm()) {
            scroll_kyc1.smoothScrollTo(0, 0);
            Toast.makeText(context, "Please fill in missing fields", Toast.LENGTH_SHORT).show();
            return;
        }

        scroll_kyc1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        ((KYCDetailsRegistrationActivity) context).setBusy(true);

        saveModel();

        ((KYCDetailsRegistrationActivity) context).swapFragment(2);
        ((KYCDetailsRegistrationActivity) context).setBusy(false);
    }

    private boolean isValidForm() {
        // The && chain stops at the first failing field, so isValid is not called on any field
        // after it.
        return otpCode.isValid() &&
                first.isValid() &&
                middle.isValid() &&
                last.isValid() &&
                father.isValid() &&
                genderDropdown.isValid() &&
                occupationDropdown.isValid() &&
                mother.isValid() &&
                grandFather.isValid() &&
                grandMother.isValid() &&
                maritalStatusDropdown.isValid() &&
                husband.isValid() &&
                email.isValid() &&
                dobPicker.isValid()
        ;
    }

    /**
     * Copies the inputs into the shared model and passes it to the activity; MaritalStatus is not
     * copied here but set by the dropdown listener, and Email is set to an empty string whatever
     * was typed.
     */
    private void saveModel() {
        android.util.Log.e(TAG, "saveModel: " + savedModel);
        model.FirstName = first.getText();
        model.MiddleName = middle.getText();
        model.LastName = last.getText();
        // Both calendar forms are read from the one picker, so a single chosen date fills both
        // DobEng and DobNep.
        model.DobEng = dobPicker.getDate("AD");
        model.DobNep = dobPicker.getDate("BS");
        model.Gender = genderDropdown.getSelectedItem().Value;
        model.Occupation = occupationDropdown.getSelectedItem().Value;
        model.FatherName = father.getText();
        model.MotherName = mother.getText();
        model.GrandFatherName = grandFather.getText();
        model.GrandMotherName = grandMother.getText();
        model.Spouse = husband.getText();
        model.Email = "";

        ((KYCDetailsRegistrationActivity) context).saveModel(model);
    }

    /**
     * A blank or whitespace-only email counts as verified with no request. Otherwise a JSON body
     * with an empty mobileNumber and the email is passed to Reflect.repoGet, which looks up the
     * call by repo URI and method name; the result is cast without a check. No scheduler is set
     * here, so the thread for the callbacks depends on the returned observable.
     */
    private void verifyEmailAddress() {
        if (TextUtils.isEmpty(email.getText().trim())) {
            emailHasBeenVerified = true;
            return;
        }

        JsonObject details = new JsonObject();
        details.addProperty("mobileNumber", "");
        details.addProperty("email", email.getText());

        Observable<JsonObject> verifyEmailObservable = (Observable<JsonObject>) Reflect
                .repoGet(UriContracts.URI_KYC_REPO, "CheckCustomerKYCEmailMobile", getContext(), details);

        verifyEmailObservable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(final JsonObject res) {
                emailHasBeenVerified = true;
                email.setError("");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                emailHasBeenVerified = false;
                // RETRY runs the whole check again, CANCEL leaves the field as it is, and any
                // other action puts the error message on the email field.
                ExceptionHandler.handleException(getActivity(), e, action -> {
                    if (action == ExceptionHandler.RETRY) {
                        verifyEmailAddress();
                    } else if (action != ExceptionHandler.CANCEL) {
                        email.setError(e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }
}

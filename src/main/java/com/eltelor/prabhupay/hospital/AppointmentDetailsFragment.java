/*
 * Collects the details for a hospital appointment in one of two modes. The "checker" argument is
 * "new" or "old", and the operator code read from the parent activity's prevRes picks the form.
 * When the code equals TEKU_HOSPITAL_OPERATOR_CODE, one lookup fills the dropdowns, and Next
 * either builds a new-patient JSON locally or fetches an existing patient's info, then moves to
 * PatientDetailsFragment. For any other operator, billing modes, departments and patient types
 * load in sequence; the user picks a date and a consultant, the bill amount is fetched, and Next
 * holds the consultant before moving on. Selections live in fields such as selectedBillingModeId,
 * parseDate and amount, which the request builders read; every subscription goes into one
 * CompositeDisposable that is cleared with the view.
 */
package com.eltelor.prabhupay.hospital;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.models.hospital.IHospitalBillingMode;
import com.eltelor.prabhupay.core.models.hospital.IHospitalConsultant;
import com.eltelor.prabhupay.core.models.hospital.IHospitalDepartment;
import com.eltelor.prabhupay.core.models.hospital.IHospitalPatientType;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.exceptions.ResponseAlterException;
import com.eltelor.utils.interfaces.SimpleCallback;
import com.eltelor.utils.ui.ProgressHelper;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Expects to be attached to HospitalHomeActivity: onCreateView, setBusy and the response handlers
 * cast the host or context to it and use its prevRes, appointmentDetails, transitionFragment and
 * setBusy members.
 */
public class AppointmentDetailsFragment extends Fragment {

    /**
     * Also passed to ProgressHelper.newInstance in initViews as the helper's tag.
     */
    public static final String TAG = "AppointmentDetailsFragment";

    /**
     * Compared for exact equality with merchantId in onCreateView and isValidated; a match
     * switches the screen to the lookup-driven form with patient fields and no consultant or date.
     */
    public static final String TEKU_HOSPITAL_OPERATOR_CODE = "+0YCpFFRciQF/EVWUaRpGm4Xy22tT8ML";
    /**
     * Key under which the parent activity's prevRes holds the operator code that becomes
     * merchantId.
     */
    public static final String OPERATOR_CODE_KEY = "operatorCode";
    /**
     * Expected values of checker; each decides which fields are shown and which branch of the Next
     * handlers runs.
     */
    private static final String NEW_PATIENT = "new";
    private static final String OLD_PATIENT = "old";

    /**
     * Stays empty until holdConsultant's old-patient branch copies hospitalNo_input into it; the
     * new-patient branch passes whatever value it holds at that moment.
     */
    private String hospitalNumber = "";
    /**
     * Shared by every instance. newInstance keeps the value in the fragment's arguments, and
     * onCreateView sets it from them, so the shown fragment's own value decides the layout and the
     * flow, also when the system restores the fragment without newInstance.
     */
    private static String checker;
    private TextInputLayout patientId_layout;
    private TextView consultDate_view, billMsg;
    private TextInputEditText patientId_input, hospitalNo_input;
    private TextInputLayout hospitalNo_layout;
    private TextInputLayout patientNameLayout, patientAddressLayout, patientMobileNumberLayout, patientEmailLayout, patientAgeLayout;
    private TextInputEditText patientNameInput, patientAddressInput, patientMobileNumberInput, patientEmailInput, patientAgeInput;
    private DropdownSelectView billingModeSp, departmentsSp, patientTypeSp, genderSp, ticketTypeSp, localBodiesSp;
    private DropdownSelectView consultant_input;
    private EditText consultDate_input;
    private AnimButton appointmentNext;
    private ProgressHelper progressHelper;
    private DatePickerDialog consultDateDialog;
    /**
     * Replaced by the parsed response in requestConsultant and emptied whenever the date, billing
     * mode, department or patient type dropdown is touched.
     */
    private List<IHospitalConsultant> consultants = new ArrayList<>();
    /**
     * Each holds the Value of the item last picked in its dropdown, set by the listeners in
     * setListeners. They gate the consultant request and are sent with the consultant, billing and
     * hold requests and by save.
     */
    private String selectedBillingModeId, selectedDepartmentId, selectedPatientTypeId;
    /**
     * Dates as yyyy-MM-dd strings. todayDate and tomorrowDate are computed once by getDates;
     * parseDate is the chosen consult date, sent with each consultant, billing and hold request.
     */
    private String parseDate, todayDate, tomorrowDate;
    /**
     * Set in initViews from getActivity, so initViews must run before onCreateView reads patient
     * data from it and before setBusy is called.
     */
    private HospitalHomeActivity parentActivity;
    /**
     * Holds every request subscription of this fragment so that onDestroyView can cancel them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stores checkStatus in the static checker and in the new fragment's arguments. The expected
     * values are NEW_PATIENT ("new") and OLD_PATIENT ("old"). With any other value, neither branch
     * of handleAppointmentNext does anything.
     */
    public static final AppointmentDetailsFragment newInstance(final String checkStatus) {
        checker = checkStatus;
        AppointmentDetailsFragment fragment = new AppointmentDetailsFragment();
        Bundle args = new Bundle();
        args.putString("checker", checkStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateView replaces it with the object from the parent's getPatientDetailSaver; onDestroy
     * nulls the fields of whichever object it holds at that time.
     */
    public  HospitalHomeActivity.PatientDetailData patientDetailData = new HospitalHomeActivity.PatientDetailData();
    /**
     * Quick-pick buttons for today and tomorrow; their colours show which of the two dates is the
     * current parseDate.
     */
    private Button today;
    private Button tomorrow;

    private String selectedConsultantId;


    /**
     * amount is set from the billing response's paidAmount and is null until that arrives;
     * referenceNumber comes from the hold response and is passed to the next screen.
     */
    private String amount, referenceNumber;

    /**
     * Read from prevRes in onCreateView; sent as merchantId with the init, consultant, billing,
     * hold and update-details requests and compared with the operator constant.
     */
    private String merchantId;

    /**
     * These three arrays are filled by getHospitalLookUp and passed to PatientDetailsFragment by
     * getPatientInfo and openNewPatientDetails; they stay null if the lookup has not succeeded.
     */
    private JsonArray ticketTypes;
    private JsonArray districts;
    private JsonArray localBodiesArray;

    /**
     * Hides the soft keyboard once the user drags the scroll view. Returning false leaves the
     * event unconsumed, so the ScrollView still scrolls.
     */
    private final View.OnTouchListener scrollTouch = (view, motionEvent) -> {
        if (motionEvent != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // Hide keyboard
                }
            }
        }
        return false;
    };
    /**
     * Next handler for the non-lookup form. save first copies the current selections into the
     * activity's appointmentDetails. A valid new patient goes straight to holdConsultant; a valid
     * existing patient is first looked up by requestCheckPatientExistsThenNav, which holds the
     * consultant on success.
     */
    private final View.OnClickListener handleAppointmentNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkPatientId(() -> {
                save();
                // isValidated runs only for the mode that matches checker because &&
                // short-circuits, so only that mode's error messages are shown.
                if (checker.equals(NEW_PATIENT) && isValidated(NEW_PATIENT)) {
                    setBusy(true);
                    appointmentNext.setBusy(true);
                    holdConsultant(NEW_PATIENT);
                } else if (checker.equals(OLD_PATIENT) && isValidated(OLD_PATIENT)) {
                    setBusy(true);
                    appointmentNext.setBusy(true);
                    requestCheckPatientExistsThenNav();
                }
            });
        }
    };
    /**
     * Opening the picker also drops the consultant choice and bill message, because both depend on
     * the date and must be fetched again for the new one.
     */
    private final View.OnClickListener handleConsultDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            consultDateDialog.show();
            consultants.clear();
            consultant_input.clear();
            consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
            selectedConsultantId = "";
            consultant_input.setErrorText("");
            billMsg.setText("");
            consultant_input.setEnabled(true);
        }
    };
    /**
     * Rebuilds parseDate in the same yyyy-MM-dd form as todayDate and tomorrowDate, so a plain
     * string comparison can decide which quick-pick button to highlight.
     */
    private final DatePickerDialog.OnDateSetListener
            dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker,
                              int year, int month, final int dayOfMonth) {
            // DatePicker months are zero-based, so a picked March arrives as 2 and becomes 3, then
            // "03"; day 7 becomes "07", giving a value like YYYY-03-07.
            month = month + 1;
            // pad the month so the date matches the yyyy-MM-dd format of todayDate and tomorrowDate
            String monthStr = month < 10 ? "0" + month : String.valueOf(month);
            consultant_input.setEnabled(true);
            if (dayOfMonth < 10) {
                String day = "0" + dayOfMonth;
                parseDate = year + "-" + monthStr + "-" + day;
            } else {
                parseDate = year + "-" + monthStr + "-" + dayOfMonth;
            }

            consultDate_input.setText(parseDate);
            // Picking today or tomorrow in the dialog goes through the same path as the buttons,
            // which also clears the consultant and resyncs the dialog; any other date leaves both
            // buttons unselected.
            if (parseDate.equals(todayDate)) {
                selectToday();

            } else if (parseDate.equals(tomorrowDate)) {
                selectTomorrow();
            } else {
                today.setTextColor(getResources().getColor(R.color.colorBlack));
                today.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_notselected_shape));
                tomorrow.setTextColor(getResources().getColor(R.color.colorBlack));
                tomorrow.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_notselected_shape));
            }

        }
    };
    /**
     * Set in onAttach and cast to HospitalHomeActivity in onCreateView to read prevRes.
     */
    private Context context;

    /**
     * Order matters here: checker is restored from the arguments before anything reads it,
     * initViews sets parentActivity and the views before they are used, and merchantId must be
     * known before the operator branch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_appointment_detail, container, false);
        // Reading from the arguments resets the shared static to this fragment's own mode, even
        // after another newInstance call or a system restore.
        checker = requireArguments().getString("checker");
        // Sets the process-wide default locale, which every default-locale formatter then uses,
        // including the SimpleDateFormat instances in this class that are built without a locale.
        Locale.setDefault(new Locale("en", "np"));
        initViews(v);

        patientDetailData = parentActivity.getPatientDetailSaver();


        // Starts the consultant dropdown empty; it is only filled by requestConsultant.
        consultant_input.setData(new String[]{});
        // An empty operator code only raises a toast; execution continues into the comparison and
        // setup below.
        merchantId = ((HospitalHomeActivity)context).prevRes.get(OPERATOR_CODE_KEY).getAsString();
        if(TextUtils.isEmpty(merchantId)) {
            Toast.makeText(getContext(), "CRIT_ERR: Something went wrong. MID is wrong", Toast.LENGTH_SHORT).show();
        }
        // The lookup-driven form reuses the billing mode, department and patient type dropdowns as
        // age type, department and district pickers, so their hints are relabelled.
        if(merchantId.equals(TEKU_HOSPITAL_OPERATOR_CODE)) {
            billingModeSp.setupHint("Age types");
            departmentsSp.setupHint("Department");
            patientTypeSp.setupHint("District");

            // New patient: the free-text patient fields and all lookup dropdowns are shown and the
            // patient id is hidden.
            if(checker.equals(NEW_PATIENT)) {
                // it has the patientId field, set it to gone

                ((ViewGroup.MarginLayoutParams)billingModeSp.getLayoutParams()).topMargin = 50;

                patientId_layout.setVisibility(View.GONE);
                patientTypeSp.setVisibility(View.GONE);

                patientNameLayout.setVisibility(View.VISIBLE);
                patientAddressLayout.setVisibility(View.VISIBLE);
                patientMobileNumberLayout.setVisibility(View.VISIBLE);
                patientEmailLayout.setVisibility(View.VISIBLE);
                patientAgeLayout.setVisibility(View.VISIBLE);

                // patientTypeSp was hidden above, but this later VISIBLE call wins, so the
                // district dropdown ends up shown.
                billingModeSp.setVisibility(View.VISIBLE);
                departmentsSp.setVisibility(View.VISIBLE);
                patientTypeSp.setVisibility(View.VISIBLE);
                localBodiesSp.setVisibility(View.VISIBLE);
                genderSp.setVisibility(View.VISIBLE);
                ticketTypeSp.setVisibility(View.VISIBLE);

            } else {

                // Existing patient: of these inputs only the patient id remains visible.
                // patientTypeSp ends hidden because the later GONE below overrides this VISIBLE.
                patientId_layout.setVisibility(View.VISIBLE);
                patientTypeSp.setVisibility(View.VISIBLE);

                patientNameLayout.setVisibility(View.GONE);
                patientAddressLayout.setVisibility(View.GONE);
                patientMobileNumberLayout.setVisibility(View.GONE);
                patientEmailLayout.setVisibility(View.GONE);
                patientAgeLayout.setVisibility(View.GONE);

                billingModeSp.setVisibility(View.GONE);
                departmentsSp.setVisibility(View.GONE);
                patientTypeSp.setVisibility(View.GONE);
                localBodiesSp.setVisibility(View.GONE);
                genderSp.setVisibility(View.GONE);
                ticketTypeSp.setVisibility(View.GONE);
            }

            // This form never uses the hospital number, consultant or consult date, so they are
            // hidden in both modes.
            hospitalNo_layout.setVisibility(View.GONE);
            hospitalNo_input.setVisibility(View.GONE);
            consultant_input.setVisibility(View.GONE);
            consultDate_input.setVisibility(View.GONE);
            consultDate_view.setVisibility(View.GONE);
            today.setVisibility(View.GONE);
            tomorrow.setVisibility(View.GONE);

            // Fills every dropdown of this form; the arrays it keeps are later passed on to
            // PatientDetailsFragment.
            getHospitalLookUp();

            // A new patient who passes validation goes straight to openNewPatientDetails. Every other case
            // calls getPatientInfo, which clears the busy state itself when no patient id was
            // entered.
            appointmentNext.setOnClickListener(view -> {
                setBusy(true);
                appointmentNext.setBusy(true);
                // When the new-patient check fails, control reaches getPatientInfo, and with the
                // patient id field empty that call sets an error and clears the busy state again.
                if (checker.equals(NEW_PATIENT) && isValidated(NEW_PATIENT)) {
                    openNewPatientDetails();
                } else {
                    getPatientInfo();

                }
            });



        } else {
            // any other operator
            if(checker.equals(NEW_PATIENT)) {
                ((ViewGroup.MarginLayoutParams)billingModeSp.getLayoutParams()).topMargin = 50;
            }


            else if (checker.equals(OLD_PATIENT)) {
                // Existing patients of other operators also see the patient type dropdown and the
                // hospital number field, whose text holdConsultant reads later.
                patientId_layout.setVisibility(View.VISIBLE);
                patientTypeSp.setVisibility(View.VISIBLE);
                hospitalNo_layout.setVisibility(View.VISIBLE);
                hospitalNo_input.setVisibility(View.VISIBLE);
                // Removes a shown patient id error as soon as the user edits the id.
                patientId_input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        patientId_layout.setError("");
                        patientId_layout.setErrorEnabled(false);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
            }

            // Both quick-pick buttons go through the same reset path as a dialog pick, so the
            // consultant choice is always cleared when the date changes here.
            today.setOnClickListener(view -> selectToday());
            tomorrow.setOnClickListener(view -> selectTomorrow());
            consultDate_input.setOnClickListener(handleConsultDate);
            appointmentNext.setOnClickListener(handleAppointmentNext);


            // requestInitData runs asynchronously, while getDates finishes at once and sets
            // parseDate to today, so the default date is ready before any consultant request.
            requestInitData();
            getDates();

            setListeners();
        }




        return v;


    }

    /**
     * Lookup-form path for an existing patient. An empty id shows an error and clears both busy
     * indicators before any request. Otherwise it fetches the patient by id and moves to
     * PatientDetailsFragment in old-patient mode, with empty reference and hospital numbers and
     * the lookup arrays.
     */
    private void getPatientInfo() {
        String patientId = patientId_input.getText().toString();
        if(patientId.isEmpty() ) {
            patientId_layout.setError("Please set an id");
            setBusy(false);
            appointmentNext.setBusy(false);
            return;
        }
        JsonObject js = new JsonObject();
        js.addProperty("patientId", patientId);

        disposables.add(HospitalRepo.getPatientInfo(requireContext(), js).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject s) {
                setBusy(false);
                appointmentNext.setBusy(false);
                // Writes the typed id back into the response so that the next screen can read it
                // from appointmentDetails together with the server's data.
                s.addProperty("patientId", patientId);
                ((HospitalHomeActivity) requireActivity()).appointmentDetails = s;
                ((HospitalHomeActivity)requireActivity()).transitionFragment(PatientDetailsFragment.newInstance(OLD_PATIENT, "", "", ticketTypes, districts, localBodiesArray),true);
            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                appointmentNext.setBusy(false);
                // A failure only shows the error message; the user stays on this screen with the
                // busy state already cleared.
                QuickUI.errDialog(getContext(), e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        }));

    }



    /**
     * No request is made here. It builds the new-patient details from the form,
     * stores them on the activity and moves to PatientDetailsFragment. It is only reached after
     * isValidated(NEW_PATIENT) has read every selected item, and "subscriber" and "name" both
     * carry the patient name.
     */
    private void openNewPatientDetails() {
        String subscriber = patientNameInput.getText().toString().trim();
        String address = patientAddressInput.getText().toString().trim();
        String mobileNumber = patientMobileNumberInput.getText().toString().trim();
        String email = patientEmailInput.getText().toString().trim();
        String age = patientAgeInput.getText().toString().trim();
        // Age type and gender are sent by Name only, while department, district, local body and
        // ticket type send both Name and Value (as the id).
        String ageType = billingModeSp.getSelectedItem().Name;
        String department = departmentsSp.getSelectedItem().Name;
        String departmentId = departmentsSp.getSelectedItem().Value;
        String district = patientTypeSp.getSelectedItem().Name;
        String districtId = patientTypeSp.getSelectedItem().Value;
        String localBody = localBodiesSp.getSelectedItem().Name;
        String localBodyId = localBodiesSp.getSelectedItem().Value;
        String gender = genderSp.getSelectedItem().Name;
        String ticketType = ticketTypeSp.getSelectedItem().Name;
        String ticketTypeId = ticketTypeSp.getSelectedItem().Value;

        JsonObject js = new JsonObject();
        js.addProperty("subscriber", subscriber);
        js.addProperty("name", subscriber);
        js.addProperty("address", address);
        js.addProperty("mobileNo", mobileNumber);
        js.addProperty("email", email);
        js.addProperty("age", age);
        js.addProperty("ageTypes", ageType);
        js.addProperty("department", department);
        js.addProperty("departmentId", departmentId);
        js.addProperty("district", district);
        js.addProperty("districtId", districtId);
        js.addProperty("localBody", localBody);
        js.addProperty("localBodyId", localBodyId);
        js.addProperty("gender", gender);
        js.addProperty("ticketType", ticketType);
        js.addProperty("ticketTypeId", ticketTypeId);

        ((HospitalHomeActivity) requireActivity()).appointmentDetails = js;

        ((HospitalHomeActivity) requireActivity()).transitionFragment(PatientDetailsFragment.newInstance(NEW_PATIENT,"","", ticketTypes, districts, localBodiesArray), true);

        // Nothing asynchronous happens in this method, so the busy state can be cleared right
        // after the transition is requested.
        setBusy(false);
        appointmentNext.setBusy(false);

    }
    /**
     * The blocking dialog cannot be cancelled and stays up until the lookup answers. Only code
     * "000" is treated as success. Districts, local bodies and ticket types are kept in fields
     * because getPatientInfo and openNewPatientDetails pass them on.
     */
    private void getHospitalLookUp() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.getting_data) );
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonObject js = new JsonObject();
        js.addProperty("customerId", UserCore.customerId);

        disposables.add(HospitalRepo.getHospitalLookup(requireContext(), js).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                progressDialog.dismiss();
                // The message is read first because both the failure branch and empty-array cases
                // show it as a toast.
                String msg = jsonObject.get("message").getAsString();
                if(jsonObject.get("code").getAsString().equals("000")) {
                    // success status
                    JsonArray ageType = jsonObject.get("ageTypes").getAsJsonArray();
                    setDropdownViewData(ageType, billingModeSp, msg);

                    JsonArray departmentsArray = jsonObject.get("departments").getAsJsonArray();
                    setDropdownViewData(departmentsArray, departmentsSp, msg);

                    // The districts array fills the patient type dropdown, matching its "District"
                    // hint; it is kept in a field for the next screen.
                    districts = jsonObject.get("districts").getAsJsonArray();
                    setDropdownViewData(districts, patientTypeSp, msg);

                    localBodiesArray = jsonObject.get("localBodies").getAsJsonArray();
                    setDropdownViewData(localBodiesArray, localBodiesSp, msg);

                    JsonArray gendersArray = jsonObject.get("genders").getAsJsonArray();
                    setDropdownViewData(gendersArray, genderSp, msg);

                    // Ticket types are handled separately because their entries carry their key
                    // under "id" rather than "value", which setDropdownViewData expects.
                    ticketTypes = jsonObject.get("ticketTypes").getAsJsonArray();
                    if(!ticketTypes.isJsonNull()) {
                        List<DropdownSelectView.NameValue> nameValues = new ArrayList<>();
                        for(JsonElement ticketTypeEl: ticketTypes) {
                            String name = ticketTypeEl.getAsJsonObject().get("name").getAsString();
                            String id = ticketTypeEl.getAsJsonObject().get("id").getAsString();
                            String regularRate = ticketTypeEl.getAsJsonObject().get("regularRate").getAsString();
                            String followupRate = ticketTypeEl.getAsJsonObject().get("followupRate").getAsString();

                            // Each entry shows the ticket name and keeps the ticket id as its
                            // Value, which openNewPatientDetails later sends as ticketTypeId.
                            nameValues.add(new DropdownSelectView.NameValue(name, id));
                        }
                        ticketTypeSp.setData(nameValues);
                    } else {
                        QuickUI.showToast(getActivity(), msg);
                    }


                } else {
                    // not success status
                    QuickUI.showToast(getActivity(), msg);
                }

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // RETRY repeats the whole lookup with a new dialog; CANCEL leaves the screen by
                // popping the back stack; any other answer shows the message and also leaves.
                ExceptionHandler.handleException(getActivity(), e, (res) -> {
                    if (res == ExceptionHandler.RETRY) {
                        getHospitalLookUp();
                    } else if (res == ExceptionHandler.CANCEL) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        QuickUI.showToast(getActivity(), e.getMessage());
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        }));

    }

    /**
     * Generic filler for any lookup dropdown. Every element must
     * be an object with string "name" and "value" members, which become the Name and Value of each
     * entry.
     */
    private void setDropdownViewData(JsonArray jsonArray, DropdownSelectView dropdownSelectView, String msg) {
        // A JSON-null array leaves the dropdown's current data unchanged and shows the server
        // message instead.
        if (!jsonArray.isJsonNull()) {
            List<DropdownSelectView.NameValue> nameValues = new ArrayList<>();
            for (JsonElement item : jsonArray) {
                String name = item.getAsJsonObject().get("name").getAsString();
                String value = item.getAsJsonObject().get("value").getAsString();
                nameValues.add(new DropdownSelectView.NameValue(name, value));
            }
            dropdownSelectView.setData(nameValues);
        } else {
            QuickUI.showToast(requireContext(), msg);
        }
    }

    /**
     * Computes todayDate and tomorrowDate in yyyy-MM-dd and makes today the default consult date.
     */
    private void getDates() {
        // for tomorrows date
        Calendar cal = Calendar.getInstance();
        // Adding to DAY_OF_YEAR lets Calendar roll over month and year, so on the last day of a
        // month tomorrow becomes the first of the next month.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = cal.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        tomorrowDate = dateFormat.format(tomorrow);

        // for todays date
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        todayDate = dateFormat.format(today);
        // Defaulting parseDate to today lets the user request consultants without ever opening the
        // picker.
        parseDate = todayDate;
        consultDate_input.setText(parseDate);

    }

    /**
     * Two patterns repeat here: a click on a selection dropdown clears the consultant and bill
     * message, since the consultant list depends on all three choices, and picking an item stores
     * its Value as the selected id and clears the related errors.
     */
    private void setListeners() {
        billingModeSp.setOnClickListener(v -> {
            consultant_input.clear();
            consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
            selectedConsultantId = "";
            consultants.clear();
            billMsg.setText("");
            consultant_input.setEnabled(true);
        });
        billingModeSp.setOnItemSelectedListener(nameValue -> {
            selectedBillingModeId = nameValue.Value;
            consultant_input.setErrorText("");
            billingModeSp.setErrorText("");
        });
        departmentsSp.setOnClickListener(v -> {
            consultant_input.clear();
            consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
            selectedConsultantId = "";
            billMsg.setText("");
            consultants.clear();
            consultant_input.setEnabled(true);
        });
        departmentsSp.setOnItemSelectedListener(nameValue -> {
            selectedDepartmentId = nameValue.Value;
            consultant_input.setErrorText("");
            departmentsSp.setErrorText("");
        });
        patientTypeSp.setOnClickListener(v -> {
            consultant_input.clear();
            consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
            selectedConsultantId = "";
            consultant_input.setErrorText("");
            billMsg.setText("");
            consultants.clear();
            consultant_input.setEnabled(true);
        });
        patientTypeSp.setOnItemSelectedListener(nameValue -> {
            selectedPatientTypeId = nameValue.Value;
            patientTypeSp.setErrorText("");
        });

        // Checks the ids in order billing mode, department, patient type and flags only the first
        // one missing; the consultant list is requested only when all three are set.
        consultant_input.setOnClickListener(v -> {
            if (TextUtils.isEmpty(selectedBillingModeId)) {
                billingModeSp.setErrorText(getContext().getResources()
                        .getString(R.string.please_select_billing_mode));
            } else if (TextUtils.isEmpty(selectedDepartmentId)) {
                departmentsSp.setErrorText(getContext().getResources()
                        .getString(R.string.please_select_department));
            } else if (TextUtils.isEmpty(selectedPatientTypeId)) {
                patientTypeSp.setErrorText(getContext().getResources()
                        .getString(R.string.please_select_patient_type));
            } else {
                consultant_input.setErrorText("");
                requestConsultant();
            }
        });
        // Choosing a consultant starts the billing request at once; amount changes only when that
        // request answers.
        consultant_input.setOnItemSelectedListener(nameValue -> {
            billMsg.setText("");
            selectedConsultantId = nameValue.Value;
            requestBilling();
        });

    }

    /**
     * Binds the views, hides the patient id and hospital number fields until onCreateView decides
     * otherwise, and prepares the date dialog.
     */
    private void initViews(final View v) {

        final ScrollView scrollView = v.findViewById(R.id.scroll_appointment);
        scrollView.setOnTouchListener(scrollTouch);

        today = v.findViewById(R.id.today);
        tomorrow = v.findViewById(R.id.tomorrow);

        // Must be set before onCreateView reads getPatientDetailSaver from it.
        parentActivity = (HospitalHomeActivity) getActivity();
        patientId_layout = v.findViewById(R.id.patientId_layout);
        patientId_layout.setVisibility(View.GONE);
        patientId_input = v.findViewById(R.id.patientId_input);
        patientId_layout.setVisibility(View.GONE);
        hospitalNo_layout = v.findViewById(R.id.hospitalNo_layout);
        hospitalNo_layout.setVisibility(View.GONE);
        hospitalNo_input = v.findViewById(R.id.hospitalNo_input);
        hospitalNo_input.setVisibility(View.GONE);

        patientNameLayout = v.findViewById(R.id.patient_name_layout);
        patientNameInput = v.findViewById(R.id.patient_name_input);

        patientAddressLayout = v.findViewById(R.id.patient_address_layout);
        patientAddressInput = v.findViewById(R.id.patient_address_input);

        patientMobileNumberLayout = v.findViewById(R.id.patient_mobile_no_layout);
        patientMobileNumberInput = v.findViewById(R.id.patient_mobile_no_input);

        patientEmailLayout = v.findViewById(R.id.patient_email_layout);
        patientEmailInput = v.findViewById(R.id.patient_email_input);

        patientAgeLayout = v.findViewById(R.id.patient_age_layout);
        patientAgeInput = v.findViewById(R.id.patient_age_input);

        billingModeSp = v.findViewById(R.id.billingMode_input);
        departmentsSp = v.findViewById(R.id.department_input);
        patientTypeSp = v.findViewById(R.id.patientType_input);

        consultDate_input = v.findViewById(R.id.consult_date);
        consultant_input = v.findViewById(R.id.consultant_input);

        localBodiesSp = v.findViewById(R.id.local_bodies_input);
        genderSp = v.findViewById(R.id.gender_input);
        ticketTypeSp = v.findViewById(R.id.ticket_types_input);
        billMsg = v.findViewById(R.id.bill_msg);
        consultDate_view = v.findViewById(R.id.consultDate_view);
        appointmentNext = v.findViewById(R.id.appointmentNext);

        final ProgressBar progressBar = v.findViewById(R.id.progress_bar);
        // The progress bar is driven through this helper with named keys, such as "billingNow" in
        // requestBilling.
        progressHelper = ProgressHelper.newInstance(TAG, getActivity(), progressBar);

        // The dialog opens on today's date; updateCalendarDialog moves it when a quick-pick button
        // is used.
        consultDateDialog = new DatePickerDialog(getContext(),
                dateSetListener, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The minimum is set one second before now, so today stays selectable while earlier days
        // are blocked.
        consultDateDialog.getDatePicker()
                .setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * The parameter shadows the static checker and decides only where to go after a successful
     * hold. The request carries the current selections, parseDate and amount, always with
     * isFollowUp set to "No".
     */
    private void holdConsultant(final String checker) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("merchantId", merchantId);
        jsonObject.addProperty("billingModeId", selectedBillingModeId);
        jsonObject.addProperty("departmentId", selectedDepartmentId);
        jsonObject.addProperty("patientType", selectedPatientTypeId);
        jsonObject.addProperty("consultantDate", parseDate);
        jsonObject.addProperty("consultantId", selectedConsultantId);
        jsonObject.addProperty("amount", amount);
        jsonObject.addProperty("isFollowUp", "No");

        disposables.add(HospitalRepo.holdConsultant(getContext(), jsonObject)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(final JsonObject jsonObject) {
                        setBusy(false);
                        appointmentNext.setBusy(false);
                        // The hold response must contain a data object with referenceNo; that
                        // reference number is handed to PatientDetailsFragment.
                        JsonObject jo = jsonObject.get("data").getAsJsonObject();
                        referenceNumber = jo.get("referenceNo").getAsString();

                        if (checker.equals(NEW_PATIENT)) {
                            ((HospitalHomeActivity) getActivity()).transitionFragment(
                                    PatientDetailsFragment.newInstance(NEW_PATIENT,
                                            referenceNumber, hospitalNumber,null, null, null), true);
                        }else {
                            // The hospital number is read from the field only for existing
                            // patients, just before it is passed on.
                            hospitalNumber = hospitalNo_input.getText().toString();
                            ((HospitalHomeActivity) getActivity()).transitionFragment(
                                    PatientDetailsFragment.newInstance(OLD_PATIENT, referenceNumber,
                                            hospitalNumber, null, null, null), true);
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // On failure the error is shown and the user stays here with the
                        // selections intact, so Next can be pressed again.
                        setBusy(false);
                        appointmentNext.setBusy(false);
                        QuickUI.errDialog(getContext(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Writes the current selections into the activity's existing appointmentDetails object in
     * place, under the keys exactly as spelled here. It runs before validation, so every press of
     * Next records the current state.
     */
    private void save() {
        JsonObject js = ((HospitalHomeActivity) getActivity()).appointmentDetails ;
        js.addProperty("paitentID", patientId_input.getText().toString());
        js.addProperty("intBillingModeID", selectedBillingModeId);
        js.addProperty("srtDepartment", selectedDepartmentId);
        js.addProperty("strPaitentType", selectedPatientTypeId);
        js.addProperty("consultDate", parseDate);
        js.addProperty("intConsultantID", selectedConsultantId);
        js.addProperty("amount", amount);
        js.addProperty("customerId", UserCore.customerId);
        js.addProperty("merchantId", merchantId);

    }
    /**
     * Same keys and values as save, but written into the given object; it merges the selections
     * into the update-details response before that response becomes appointmentDetails.
     */
    private void saveTo(JsonObject res) {
        res.addProperty("paitentID", patientId_input.getText().toString());
        res.addProperty("intBillingModeID", selectedBillingModeId);
        res.addProperty("srtDepartment", selectedDepartmentId);
        res.addProperty("strPaitentType", selectedPatientTypeId);
        res.addProperty("consultDate", parseDate);
        res.addProperty("intConsultantID", selectedConsultantId);
        res.addProperty("amount", amount);
        res.addProperty("customerId", UserCore.customerId);
        res.addProperty("merchantId", merchantId);
    }


    /**
     * Runs the callback at once and checks nothing, so the Next handler continues straight away.
     */
    private void checkPatientId(final SimpleCallback callback) {
        callback.call();
    }

    /**
     * The dropdown is disabled and shows a wait hint while loading, then is re-enabled in onNext
     * or onError. An empty list shows a not-found error; otherwise consultants is replaced by the
     * parsed list and the dropdown opens. A failed request shows its error.
     */
    private void requestConsultant() {
        JsonObject jsonObject = new JsonObject();
        // The consultant list depends on department, billing mode and the chosen date; follow-up
        // is always "No".
        jsonObject.addProperty("departmentId", selectedDepartmentId);
        jsonObject.addProperty("billingModeId", selectedBillingModeId);
        jsonObject.addProperty("followUp", "No");
        jsonObject.addProperty("date", parseDate);
        jsonObject.addProperty("merchantId", merchantId);

        consultant_input.setupHint(getContext().getResources().getString(R.string.please_wait_looking_up_consultant));
        consultant_input.setEnabled(false);
        consultant_input.clear();

        disposables.add(HospitalRepo.getConsultantList(getContext(), jsonObject)
                .subscribeWith(new DisposableObserver<JsonArray>() {
                    @Override
                    public void onNext(final JsonArray jsonArray) {
                        if (jsonArray.size() == 0) {
                            consultant_input.hideDropDown();
                            consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
                            consultant_input.setErrorText(getContext().getResources().
                                    getString(R.string.sorry_no_any_consultant_found));
                            consultant_input.setEnabled(true);
                        } else {
                            consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
                            consultant_input.setEnabled(true);
                            // consultants becomes the list parsed from this response, and the
                            // dropdown entries are built from it.
                            consultants = JsonUtils.gson.fromJson(jsonArray,
                                    new TypeToken<List<IHospitalConsultant>>() {
                                    }.getType());
                            consultant_input.setData(IHospitalConsultant.mapModelToNameValue(consultants));
                            consultant_input.showDropDown();
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
                        consultant_input.setEnabled(true);
                        QuickUI.errDialog(getContext(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Shows the progress bar under the key "billingNow" and frees it in onComplete or onError. The
     * body carries the same fields as the consultant request, without the consultant id.
     */
    private void requestBilling() {
        progressHelper.busy("billingNow");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("departmentId", selectedDepartmentId);
        jsonObject.addProperty("billingModeId", selectedBillingModeId);
        jsonObject.addProperty("followUp", "No");
        jsonObject.addProperty("date", parseDate);
        jsonObject.addProperty("merchantId", merchantId);

        disposables.add(HospitalRepo.getRateForBilling(getContext(), jsonObject)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(final JsonObject jsonObject) {
                        // The message puts currency and amount next to each other, so currency "X"
                        // and paidAmount "500" read as "X500" between the two text resources.
                        amount = jsonObject.get("paidAmount").getAsString();
                        String msg = getResources().getString(R.string.your_billing_amount_is) + " " +
                                UserCore.currency + amount + " " +
                                getResources().getString(R.string.your_bill_amount_is_nepali);
                        billMsg.setText(msg);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        ExceptionHandler.handleException(getActivity(), e, (res) -> {
                            // Only errors that ExceptionHandler reports as NOT_HANDLED produce a
                            // toast here.
                            if (res == ExceptionHandler.NOT_HANDLED) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                                if (e instanceof ResponseAlterException) {
                                }
                            }
                        });
                        progressHelper.free("billingNow");
                    }

                    @Override
                    public void onComplete() {
                        progressHelper.free("billingNow");
                    }
                }));
    }


    /**
     * Loads the non-lookup dropdowns in strict sequence: billing modes first, then departments,
     * then patient types. Each map step fills its dropdown as a side effect. A blocking dialog
     * stays up until the chain emits, completes or fails.
     */
    private void requestInitData() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.getting_data) );
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("merchantId", merchantId);

        // billing modes are required; departments and patient types are loaded after them
        disposables.add(HospitalRepo.getBillingMode(getContext(), jsonObject)
                .map(jsonArray -> {
                    // A missing billing mode response throws, which ends the chain in onError, so
                    // departments and patient types are never requested.
                    if (jsonArray == null) throw new Error("No Billing Mode found");

                    List<IHospitalBillingMode> modes = JsonUtils.gson.fromJson(
                            jsonArray,
                            new TypeToken<List<IHospitalBillingMode>>() {
                            }.getType()
                    );
                    ArrayAdapter<IHospitalBillingMode> modeArrayAdapter = new ArrayAdapter<>(
                            getContext(),
                            android.R.layout.simple_spinner_item,
                            modes);
                    modeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    billingModeSp.setData(IHospitalBillingMode.mapModelToNameValue(modes));
                    return jsonArray;

                })
                .flatMap((jsonArray -> reqDepartment()))
                .flatMap((modes -> reqPatientTypes()))
                .subscribeWith(new DisposableObserver<List<IHospitalPatientType>>() {
                    @Override
                    public void onNext(final List<IHospitalPatientType> iHospitalPatientTypes) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // The retry and cancel answers are handled as in getHospitalLookUp: RETRY
                        // reruns the whole chain, any other answer leaves the screen.
                        ExceptionHandler.handleException(getActivity(), e, (res) -> {
                            if (res == ExceptionHandler.RETRY) {
                                requestInitData();
                            } else if (res == ExceptionHandler.CANCEL) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                QuickUI.showToast(getActivity(), e.getMessage());
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                }));

    }

    /**
     * Parses the patient type response, fills patientTypeSp with it and passes the list on as the
     * last value of the init chain.
     */
    private ObservableSource<List<IHospitalPatientType>> reqPatientTypes() {
        JsonObject js = new JsonObject();
        js.addProperty("merchantId", merchantId);
        return HospitalRepo.getPatientTypeList(getContext(), js)
                .map((patientTypeJson) -> {
                    List<IHospitalPatientType> types = JsonUtils.gson.fromJson(
                            patientTypeJson, new TypeToken<List<IHospitalPatientType>>() {
                            }.getType());

                    patientTypeSp.setData(IHospitalPatientType.mapModelToNameValue(types));
                    return types;
                });
    }

    /**
     * Parses the department response, fills departmentsSp with it and passes the list on to the
     * next flatMap.
     */
    private Observable<List<IHospitalDepartment>> reqDepartment() {
        JsonObject js = new JsonObject();
        js.addProperty("merchantId", merchantId);
        return HospitalRepo.getDepartmentList(getContext(), js)
                .map(departmentJson -> {
                    List<IHospitalDepartment> departments = JsonUtils.gson
                            .fromJson(departmentJson,
                                    new TypeToken<List<IHospitalDepartment>>() {
                                    }.getType());
                    departmentsSp.setData(IHospitalDepartment.mapModelToNameValue(departments));
                    return departments;
                });
    }

    /**
     * Highlights today, sets parseDate to todayDate, drops the consultant choice and bill message,
     * and moves the picker dialog to today so that both controls agree.
     */
    public void selectToday() {
        today.setTextColor(getResources().getColor(R.color.white_color));
        today.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_shape));
        tomorrow.setTextColor(getResources().getColor(R.color.colorBlack));
        tomorrow.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_notselected_shape));

        parseDate = todayDate;
        consultDate_input.setText(parseDate);

        consultant_input.clear();
        consultants.clear();
        consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
        selectedConsultantId = "";
        consultant_input.setErrorText("");
        billMsg.setText("");
        consultant_input.setEnabled(true);

        updateCalendarDialog(todayDate);

    }

    /**
     * Mirror of selectToday for tomorrow's date.
     */
    private void selectTomorrow() {
        tomorrow.setTextColor(getResources().getColor(R.color.white_color));
        tomorrow.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_shape));
        today.setTextColor(getResources().getColor(R.color.colorBlack));
        today.setBackground(getResources().getDrawable(R.drawable.btn_hospital_date_notselected_shape));

        parseDate = tomorrowDate;
        consultDate_input.setText(parseDate);

        consultant_input.clear();
        consultants.clear();
        consultant_input.setupHint(getContext().getResources().getString(R.string.consultant));
        selectedConsultantId = "";
        consultants.clear();
        consultant_input.setErrorText("");
        billMsg.setText("");
        consultant_input.setEnabled(true);


        updateCalendarDialog(tomorrowDate);

    }

    /**
     * Parses a yyyy-MM-dd string so the picker dialog opens on the same date as the quick-pick
     * buttons. A string that does not parse is only logged, and the dialog keeps its previous
     * date.
     */
    private void updateCalendarDialog(String date) {
        Calendar calendar = Calendar.getInstance();

        try {
            Date newDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            calendar.setTime(newDate);
            consultDateDialog.updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Existing-patient path of the non-lookup form. It fetches the patient's stored details by id
     * and merchantId, merges the current selections into the response, stores it as
     * appointmentDetails and then holds the consultant, which performs the transition.
     */
    private void requestCheckPatientExistsThenNav() {
        String patId = patientId_input.getText().toString();
        if(patId.isEmpty()) {
            patientId_layout.setError("Please set an id");
            return;
        }

        JsonObject js = new JsonObject();
        js.addProperty("id", patId);
        js.addProperty("merchantId", merchantId);

        disposables.add(HospitalRepo.getUpdateDetails(getActivity(), js)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {
                        saveTo(res);
                        // A date of birth that carries a time part is cut to its yyyy-MM-dd date;
                        // when parsing fails, the original string stays in the response.
                        String dob = JsonUtils.safeString(res.get("dtmDOB"), "");
                        if(!dob.isEmpty()) {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date date = null;
                            try {
                                date = df.parse(dob);
                                res.addProperty("dtmDOB", new SimpleDateFormat("yyyy-MM-dd").format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        ((HospitalHomeActivity)getActivity()).appointmentDetails = res;
                        holdConsultant(OLD_PATIENT);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setBusy(false);
                        appointmentNext.setBusy(false);
                        e.printStackTrace();
                        ExceptionHandler.handleException(getActivity(), e, (res) -> {
                            // Taken together, this condition lets only NOT_HANDLED errors raise
                            // the toast.
                            if (res != ExceptionHandler.RETRY && res == ExceptionHandler.NOT_HANDLED) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }
    /**
     * Returns false at the first failing check and marks only that field, so the user sees one
     * error at a time. An existing patient needs an id before anything else. The patient text
     * fields and the local body, gender and ticket type lists are checked only for the
     * lookup-driven form, while billing mode, department and patient type always need a selected
     * item with a non-empty Name.
     */
    private boolean isValidated(String checker){
        if(checker.equals(OLD_PATIENT) && patientId_input.getText().toString().isEmpty()){
            patientId_layout.setError(getResources().getString(R.string.please_input_patient_id));
            patientId_layout.setErrorEnabled(true);
            return false;
        }

        String patientNameStr = patientNameInput.getText().toString().trim();
        String addressStr = patientAddressInput.getText().toString().trim();
        String mobileStr = patientMobileNumberInput.getText().toString().trim();
        String emailStr = patientEmailInput.getText().toString().trim();
        String ageStr = patientAgeInput.getText().toString().trim();

        // Reads Name from each dropdown's selected item; a dropdown with no pick gives a Name that
        // fails the emptiness checks below.
        String billingModeStr = billingModeSp.getSelectedItem().Name;
        String departmentStr = departmentsSp.getSelectedItem().Name;
        String patientTypeStr = patientTypeSp.getSelectedItem().Name;
        String localBodiesStr = localBodiesSp.getSelectedItem().Name;
        String genderStr = genderSp.getSelectedItem().Name;
        String ticketTypeStr = ticketTypeSp.getSelectedItem().Name;
        // The patient fields and the local body, gender and ticket type lists belong to the Teku
        // form only; other hospitals never show or fill them.
        boolean teku = merchantId.equals(TEKU_HOSPITAL_OPERATOR_CODE);

        if (teku && TextUtils.isEmpty(patientNameStr)) {
            patientNameLayout.setError(getString(R.string.please_enter_patient_name));
            return false;
        }

        else if(teku && TextUtils.isEmpty(addressStr)){
            patientAddressLayout.setError(getString(R.string.please_enter_patient_address));
            return false;
        }
        else if(teku && TextUtils.isEmpty(mobileStr)){
            patientMobileNumberLayout.setError(getString(R.string.please_enter_valid_mobile_number));
            return false;
        }
        else if(teku && TextUtils.isEmpty(emailStr)){
            patientEmailLayout.setError(getString(R.string.please_enter_a_valid_email_address));
            return false;
        }
        else if(teku && TextUtils.isEmpty(ageStr)){
            patientAgeLayout.setError(getString(R.string.please_enter_age));
            return false;
        }

        else if(TextUtils.isEmpty(billingModeStr)){
            billingModeSp.setErrorText(getContext().getResources().getString(R.string.please_select_age_types));
            return false;
        }
        else if(TextUtils.isEmpty(departmentStr)){
            departmentsSp.setErrorText(getContext().getResources().getString(R.string.please_select_department));
            return false;
        }
        else if(TextUtils.isEmpty(patientTypeStr)){
            patientTypeSp.setErrorText(getContext().getResources().getString(R.string.please_select_district));
            return false;
        }
        else if(teku && TextUtils.isEmpty(localBodiesStr)){
            localBodiesSp.setErrorText(requireContext().getResources().getString(R.string.please_select_local_body));
            return false;
        }
        else if(teku && TextUtils.isEmpty(genderStr)){
            genderSp.setErrorText(requireContext().getResources().getString(R.string.please_select_gender));
            return false;
        }
        else if(teku && TextUtils.isEmpty(ticketTypeStr)){
            ticketTypeSp.setErrorText(requireContext().getResources().getString(R.string.please_select_ticket_type));
            return false;
        }

        return true;
    }
    /**
     * The busy overlay belongs to the parent activity, so this fragment only toggles it there.
     */
    private void setBusy(final boolean busy) {
        parentActivity.setBusy(busy);
    }

    /**
     * Keeps the context for onCreateView, which casts it to HospitalHomeActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        // Requests still running end with the view; the busy overlay they would clear goes too.
        disposables.clear();
        setBusy(false);
        super.onDestroyView();
    }

    /**
     * Clears the fields of the patient detail object held at this point, which onCreateView took
     * from the parent's getPatientDetailSaver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        patientDetailData.FirstName = null ;
        patientDetailData.LastName = null;
        patientDetailData.DateFormat = null;
        patientDetailData.DateOfBirth = null;
        patientDetailData.Gender = null;
        patientDetailData.MobileNumber = null;
        patientDetailData.District = null;
        patientDetailData.Municipality = null;
        patientDetailData.WardNo = null;
        patientDetailData.HospitalNo = null;
        patientDetailData.DistrictId = null;
        patientDetailData.MunicipalityId = null;

    }

}

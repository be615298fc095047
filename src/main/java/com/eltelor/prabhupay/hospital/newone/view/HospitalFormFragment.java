/*
 * Collects the details for a hospital appointment, fetches a service charge and then navigates to
 * the detail screen with an AppointmentDetail. The patientType argument picks one of two paths.
 * For any type other than NEW_PATIENT, Next looks the patient up by id through
 * HospitalRepo.getPatientInfo and builds the appointment from the reply. For NEW_PATIENT, the
 * lookup lists are loaded into the dropdowns, and Next validates the form and builds the
 * appointment from the typed and selected values. Both paths end in getServiceCharge, which sends
 * the ticket rate and navigates only on a "000" code. Picking a district reloads the local body
 * dropdown through getLocalBodies.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.hospital.newone.constant.HospitalConstant;
import com.eltelor.prabhupay.hospital.newone.model.AppointmentDetail;
import com.eltelor.prabhupay.hospital.newone.model.HospitalDepartment;
import com.eltelor.prabhupay.hospital.newone.model.HospitalDistrict;
import com.eltelor.prabhupay.hospital.newone.model.HospitalLocalBody;
import com.eltelor.prabhupay.hospital.newone.model.HospitalTicketType;
import com.eltelor.prabhupay.hospital.newone.model.response.PatientInfoResponse;
import com.eltelor.prabhupay.hospital.newone.validation.GeneralValidation;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.KeyboardUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.DropdownSelectView.NameValue;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View fields are bound once in initViews, and every handler below reads them, so initViews must
 * run before handleView and before any listener can fire.
 */
public class HospitalFormFragment extends Fragment {

    private TextInputEditText patientIdEditText;
    private TextInputLayout patientIdTextLayout;

    private TextInputEditText patientNameEditText;
    private TextInputLayout patientNameTextLayout;

    private TextInputEditText addressEditText;
    private TextInputLayout addressTextLayout;

    private TextInputEditText mobileEditText;
    private TextInputLayout mobileTextLayout;

    private TextInputEditText emailEditText;
    private TextInputLayout emailTextLayout;

    private TextInputEditText ageEditText;
    private TextInputLayout ageTextLayout;

    private TextInputEditText wardNoEditText;
    private TextInputLayout wardNoLayout;

    private DropdownSelectView ageTypeDropdown;
    private DropdownSelectView departmentDropdown;
    private DropdownSelectView districtDropdown;
    private DropdownSelectView localBodyDropdown;
    private DropdownSelectView genderDropdown;
    private DropdownSelectView ticketTypesDropdown;

    private AnimButton btnNext;

    private final GeneralValidation generalValidation = new GeneralValidation();

    /**
     * Parsed from the lookup reply and assigned only in getHospitalLookup's success branch, so it
     * is null until then. The new-patient Next handler searches it by the selected ticket id to
     * get the rates, which the dropdown's NameValue pairs do not carry.
     */
    private HospitalTicketType[] hospitalTicketTypes;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_hospital_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because handleView and the click listeners set up below dereference
        // the view fields.
        initViews(view);

        // requireArguments throws if the fragment has no arguments bundle, and fromBundle throws
        // if patientType is missing, so this screen cannot open without a patient type.
        final int patientType = HospitalFormFragmentArgs.fromBundle(requireArguments()).getPatientType();


        // Visibility is applied before listeners are attached, so the user only sees the fields
        // that match the chosen path.
        handleView(patientType);

        // Any value other than NEW_PATIENT takes this lookup-by-id path, while handleView shows
        // the id field only for OLD_PATIENT.
        if (patientType != HospitalConstant.NEW_PATIENT) {


            btnNext.setOnClickListener(v -> {
                KeyboardUtils.hideKeyboard(requireActivity());

                // The button stays busy until the request settles. Each exit below clears it,
                // either directly or, on success, through getServiceCharge, which sets and clears
                // it again.
                btnNext.setBusy(true);

                final String patientId = patientIdEditText.getText().toString().trim();

                // An empty id is rejected on the spot, so no request is sent for it.
                if (patientId.isEmpty()) {
                    patientIdEditText.setError("Please set an id");
                    btnNext.setBusy(false);
                    return;
                }

                // The request body is a single field, for example {"patientId": "P1"}.
                JsonObject jo = new JsonObject();
                jo.addProperty("patientId", patientId);

                HospitalRepo
                        .getPatientInfo(requireContext(),jo)
                        .subscribe(new DisposableObserver<JsonObject>() {
                            @Override
                            public void onNext(@NonNull JsonObject jsonObject) {

                                // The reply is parsed before its code is checked, so error replies
                                // are parsed too, but only the success branch reads the result.
                                final PatientInfoResponse response = JsonUtils.gson.fromJson(
                                        jsonObject,
                                        new TypeToken<PatientInfoResponse>(){}.getType());

                                // A patient record without a code is a found patient.
                                final String code = JsonUtils.safeString(jsonObject.get("code"), "000");
                                if (!code.equals("000")) {
                                    btnNext.setBusy(false);
                                    QuickUI.showToast(requireContext(),
                                            JsonUtils.safeString(jsonObject.get("message"), "Something went wrong"));
                                    return;
                                }

                                // The found record's ids and names are wrapped in the same model
                                // types that the new-patient path builds from its dropdowns, so
                                // getServiceCharge and AppointmentDetail receive one shape from
                                // both paths.
                                final HospitalDepartment hospitalDepartment = new HospitalDepartment(
                                        response.getDepartmentId(),
                                        response.getDepartment());

                                final HospitalDistrict hospitalDistrict = new HospitalDistrict(
                                        response.getDistrictId(),
                                        response.getDistrict());

                                final HospitalLocalBody hospitalLocalBody = new HospitalLocalBody(
                                        response.getLocalBodyId(),
                                        response.getLocalBody());

                                // The constructor's third and fourth slots hold the new-patient
                                // and old-patient rates, as the call in the new-patient path
                                // shows. Here the regular rate fills the new slot and the
                                // follow-up rate fills the old slot. Because this path's type is
                                // not NEW_PATIENT, getServiceCharge sends the follow-up rate.
                                final HospitalTicketType hospitalTicketType = new HospitalTicketType(
                                        response.getTicketTypeId(),
                                        response.getTicketType(),
                                        response.getRegularRate(),
                                        response.getFollowupRate());

                                getServiceCharge(
                                        view,
                                        patientType,
                                        patientId,
                                        response.getName(),
                                        response.getAddress(),
                                        response.getWardNo(),
                                        response.getMobileNo(),
                                        response.getEmail(),
                                        response.getGender(),
                                        response.getAgeType(),
                                        response.getAge(),
                                        hospitalDepartment,
                                        hospitalDistrict,
                                        hospitalLocalBody,
                                        hospitalTicketType
                                );
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                btnNext.setBusy(false);
                                // Transport or stream errors are shown in a dialog with the
                                // throwable's message, and the form stays as it was.
                                QuickUI.errDialog(requireContext(),e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });

        } else {
            // The dropdown lists are fetched only for new patients, once when the view is created.
            getHospitalLookup();

            btnNext.setOnClickListener(v -> {
                // All values are read before validation but are used only if isTekuFormValid
                // returns true.
                final String patientName = patientNameEditText.getText().toString().trim();
                final String patientAddress = addressEditText.getText().toString().trim();
                final String patientMobileNo = mobileEditText.getText().toString().trim();
                final String patientEmail = emailEditText.getText().toString().trim();
                final String patientAge = ageEditText.getText().toString().trim();

                final String ageType = ageTypeDropdown.getSelectedItem().Name;
                final String department = departmentDropdown.getSelectedItem().Name;
                final String departmentId = departmentDropdown.getSelectedItem().Value;
                final String district = districtDropdown.getSelectedItem().Name;
                final String districtId = districtDropdown.getSelectedItem().Value;
                final String localBody = localBodyDropdown.getSelectedItem().Name;
                final String localBodyId = localBodyDropdown.getSelectedItem().Value;
                final String wardNo = wardNoEditText.getText().toString().trim();
                final String gender = genderDropdown.getSelectedItem().Name;
                final String ticketTypeId = ticketTypesDropdown.getSelectedItem().Value;


                // Validation takes the layouts and dropdowns rather than the strings read above.
                // On false, nothing is sent and the button is never set busy.
                if (generalValidation.isTekuFormValid(
                        requireContext(),
                        patientNameTextLayout,
                        addressTextLayout,
                        mobileTextLayout,
                        emailTextLayout,
                        ageTextLayout,
                        ageTypeDropdown,
                        departmentDropdown,
                        districtDropdown,
                        localBodyDropdown,
                        genderDropdown,
                        ticketTypesDropdown,
                        wardNoLayout)) {

                    final HospitalDepartment hospitalDepartment = new HospitalDepartment(departmentId, department);
                    final HospitalDistrict hospitalDistrict = new HospitalDistrict(districtId, district);
                    final HospitalLocalBody hospitalLocalBody = new HospitalLocalBody(localBodyId, localBody);

                    // Stays null unless the selected id equals an entry's id in
                    // hospitalTicketTypes. The loop does not break, so if ids repeat, the last
                    // match wins. Its rates are copied from the looked-up entry.
                    HospitalTicketType hospitalTicketType = null;

                    for (HospitalTicketType ticketType : hospitalTicketTypes) {
                        if (ticketTypeId.equals(ticketType.getId())) {
                            hospitalTicketType = new HospitalTicketType(
                                    ticketType.getId(),
                                    ticketType.getName(),
                                    ticketType.getNewPatientRate(),
                                    ticketType.getOldPatientRate());
                        }
                    }

                    // A new patient passes an empty string as the patient id into
                    // AppointmentDetail.
                    getServiceCharge(view,
                            patientType,
                            "",
                            patientName,
                            patientAddress,
                            wardNo,
                            patientMobileNo,
                            patientEmail,
                            gender,
                            ageType,
                            patientAge,
                            hospitalDepartment,
                            hospitalDistrict,
                            hospitalLocalBody,
                            hospitalTicketType
                    );
                }

            });
        }
    }


    /**
     * Sends the ticket rate to get the service charge. On a "000" reply it builds
     * AppointmentDetail from the arguments plus the returned charge and navigates to the detail
     * screen with the patient type. Both Next handlers call it once their inputs are ready, and
     * from here on it owns the busy state of the button.
     */
    private void getServiceCharge(
            @NonNull View view,
            final int patientType,
            final String patientId,
            final String patientName,
            final String patientAddress,
            final String wardNo,
            final String patientMobileNo,
            final String patientEmail,
            final String gender,
            final String ageType,
            final String patientAge,
            final HospitalDepartment hospitalDepartment,
            final HospitalDistrict hospitalDistrict,
            final HospitalLocalBody hospitalLocalBody,
            final HospitalTicketType hospitalTicketType
    ) {

        KeyboardUtils.hideKeyboard(requireActivity());

        btnNext.setBusy(true);

        final JsonObject jo = new JsonObject();
        // The new-patient rate is sent for NEW_PATIENT and the old-patient rate for every other
        // type. For example, rates 100 and 50 send 100 for a new patient and 50 otherwise.
        jo.addProperty("amount", Double.valueOf(patientType == HospitalConstant.NEW_PATIENT ?
                hospitalTicketType.getNewPatientRate() : hospitalTicketType.getOldPatientRate()));

        // safeSubscribe routes exceptions thrown inside onNext, such as a failed read of sCharge,
        // to onError, which clears the busy state and shows a dialog.
        HospitalRepo.getTekuHospitalServiceCharge(requireContext(),jo)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        // code and message fall back to defaults when missing. sCharge is read
                        // without a fallback, only on success replies.
                        final String code = JsonUtils.safeString(jsonObject.get("code"), "-1");
                        final String message = JsonUtils.safeString(jsonObject.get("message"), "Something went wrong");

                        // Only "000" leads to navigation. Any other code, including the "-1"
                        // fallback for a missing code, shows the message instead.
                        if (code.equals("000")) {
                            final double serviceCharge = jsonObject.get("sCharge").getAsDouble();

                            final AppointmentDetail appointmentDetail = new AppointmentDetail(
                                    patientId,
                                    patientName,
                                    patientAddress,
                                    wardNo,
                                    patientMobileNo,
                                    patientEmail,
                                    gender,
                                    ageType,
                                    patientAge,
                                    hospitalDepartment,
                                    hospitalDistrict,
                                    hospitalLocalBody,
                                    hospitalTicketType,
                                    serviceCharge
                            );

                            // Navigation goes through the view passed in from onViewCreated. The
                            // action carries the appointment detail and the patient type as
                            // arguments to the detail screen.
                            Navigation.findNavController(view)
                                    .navigate(HospitalFormFragmentDirections
                                            .actionFormToDetail(appointmentDetail, patientType));
                        } else {
                            QuickUI.showToast(requireContext(), message);
                        }

                        // Reached after both branches, so the button is released whether
                        // navigation happened or a toast was shown.
                        btnNext.setBusy(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        btnNext.setBusy(false);
                        QuickUI.errDialog(requireContext(),e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }


    /**
     * Loads the genders, age types, departments, districts and ticket types for the new-patient
     * form behind a progress dialog. On success it fills the dropdowns, stores the ticket types
     * and wires the district listener that drives getLocalBodies.
     */
    private void getHospitalLookup() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.getting_data));
        // The dialog cannot be cancelled, so the form is blocked until onNext or onError dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final JsonObject jo = new JsonObject();
        // The request is scoped by the customer id held in UserCore.
        jo.addProperty("customerId", UserCore.customerId);

        HospitalRepo
                .getHospitalLookup(requireContext(),jo)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        // Dismissed before any parsing, so the dialog closes even if the reply is
                        // an error.
                        progressDialog.dismiss();
                        // Code and message are read directly here. A "000" reply must carry the
                        // genders, ageTypes, departments, districts and ticketTypes arrays.
                        final String message = jsonObject.get("message").getAsString();
                        if (jsonObject.get("code").getAsString().equals("000")) {
                            final JsonArray gendersJsonArray = jsonObject.get("genders").getAsJsonArray();
                            setDropdownViewData(gendersJsonArray, genderDropdown);

                            final JsonArray ageTypesJsonArray = jsonObject.get("ageTypes").getAsJsonArray();
                            setDropdownViewData(ageTypesJsonArray, ageTypeDropdown);

                            final JsonArray departmentJsonArray = jsonObject.get("departments").getAsJsonArray();
                            setDropdownViewData(departmentJsonArray, departmentDropdown);

                            final JsonArray districtJsonArray = jsonObject.get("districts").getAsJsonArray();
                            setDropdownViewData(districtJsonArray, districtDropdown);

                            // Local bodies stay hidden until a district is picked and
                            // getLocalBodies fills them.
                            localBodyDropdown.setVisibility(View.GONE);

                            // Each district pick clears the old local bodies before fetching the
                            // new district's list, so options from a previously chosen district do
                            // not linger.
                            districtDropdown
                                    .setOnItemSelectedListener(nameValue -> {
                                        localBodyDropdown.clear();
                                        getLocalBodies(nameValue.Value);
                                    });

                            final JsonArray ticketTypesJsonArray = jsonObject.get("ticketTypes").getAsJsonArray();

                            // The full objects are kept because the new-patient handler needs
                            // their rates, not just the name and id.
                            hospitalTicketTypes = new Gson().fromJson(ticketTypesJsonArray, HospitalTicketType[].class);

                            if (!ticketTypesJsonArray.isJsonNull()) {
                                List<NameValue> data = new ArrayList<>();
                                // Ticket types take their value from the "id" key, while
                                // setDropdownViewData reads "value", so this list is built here
                                // instead.
                                for (JsonElement ticketType : ticketTypesJsonArray) {
                                    String name = ticketType.getAsJsonObject().get("name").getAsString();
                                    String id = ticketType.getAsJsonObject().get("id").getAsString();
                                    data.add(new NameValue(name, id));
                                }
                                ticketTypesDropdown.setData(data);
                            } else {
                                QuickUI.showToast(getActivity(), "Data not available");
                            }

                        } else {
                            QuickUI.showToast(getActivity(), message);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        progressDialog.dismiss();

                        // The user's choice decides what happens next. Retry runs the whole lookup
                        // again, cancel pops the back stack, and any other choice shows the
                        // message and then pops.
                        ExceptionHandler.handleException(getActivity(), e, choice -> {
                            if (choice == ExceptionHandler.RETRY) {
                                getHospitalLookup();
                            } else if (choice == ExceptionHandler.CANCEL) {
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
                });
    }

    /**
     * Fetches the local bodies of one district and shows the local body dropdown once they are
     * set. On error, retry repeats the call with the same district id. Unlike the lookup, cancel
     * only shows the message and keeps the form open, and any other choice shows it and pops the
     * back stack.
     */
    private void getLocalBodies(String districtId) {

        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.getting_data));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final JsonObject jo = new JsonObject();
        jo.addProperty("districtId", districtId);
        // The district id comes from the selected district's Value, and the customer id is sent
        // alongside it, as in the lookup.
        jo.addProperty("customerId", UserCore.customerId);

        HospitalRepo
                .getHospitalLocalBody(requireContext(),jo)
                .safeSubscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        // The dialog closes first, so it goes away whatever the reply code is.
                        progressDialog.dismiss();
                        final String message = jsonObject.get("message").getAsString();
                        if (jsonObject.get("code").getAsString().equals("000")) {
                            final JsonArray localBodiesJsonArray = jsonObject.get("localBodies").getAsJsonArray();
                            setDropdownViewData(localBodiesJsonArray, localBodyDropdown);

                            // The dropdown is made visible only on a successful reply. On failure
                            // it keeps its previous visibility but stays cleared by the district
                            // listener.
                            localBodyDropdown.setVisibility(View.VISIBLE);

                        } else {
                            QuickUI.showToast(getActivity(), message);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        progressDialog.dismiss();
                        ExceptionHandler.handleException(getActivity(), e, choice -> {
                            if (choice == ExceptionHandler.RETRY) {
                                getLocalBodies(districtId);
                            } else if (choice == ExceptionHandler.CANCEL) {
                                QuickUI.showToast(getActivity(), e.getMessage());
                            } else {
                                QuickUI.showToast(getActivity(), e.getMessage());
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Turns an array of objects with "name" and "value" keys into NameValue pairs and replaces the
     * dropdown's data. For example, [{"name":"A","value":"1"}] becomes one option labelled A with
     * value 1.
     */
    private void setDropdownViewData(JsonArray jaData, DropdownSelectView dropdownSelectView) {
        if (!jaData.isJsonNull()) {
            List<NameValue> data = new ArrayList<>();
            for (JsonElement element : jaData) {
                String name = element.getAsJsonObject().get("name").getAsString();
                String value = element.getAsJsonObject().get("value").getAsString();
                data.add(new NameValue(name, value));
            }
            dropdownSelectView.setData(data);
        } else {
            QuickUI.showToast(requireContext(), "Data not available");
        }
    }

    /**
     * Shows the id field only for OLD_PATIENT and the full form only for NEW_PATIENT, so any other
     * value hides both groups. Each view maps to exactly one visibility, so HashMap iteration
     * order does not affect the result.
     */
    private void handleView(int patientType) {
        int patientIdVisibility = patientType == HospitalConstant.OLD_PATIENT ? View.VISIBLE : View.GONE;
        int customerVisibility = patientType == HospitalConstant.NEW_PATIENT ? View.VISIBLE : View.GONE;

        final Map<View, Integer> map = new HashMap<>();
        map.put(patientIdTextLayout, patientIdVisibility);
        map.put(patientNameTextLayout, customerVisibility);
        map.put(addressTextLayout, customerVisibility);
        map.put(mobileTextLayout, customerVisibility);
        map.put(emailTextLayout, customerVisibility);
        map.put(ageTextLayout, customerVisibility);
        map.put(ageTypeDropdown, customerVisibility);
        map.put(departmentDropdown, customerVisibility);
        map.put(districtDropdown, customerVisibility);
        map.put(localBodyDropdown, customerVisibility);
        map.put(wardNoLayout, customerVisibility);
        map.put(genderDropdown, customerVisibility);
        map.put(ticketTypesDropdown, customerVisibility);

        for (Map.Entry<View, Integer> v
                :
                map.entrySet()) {
            (v.getKey()).setVisibility(v.getValue());
        }
    }

    private void initViews(View view) {
        // This screen signals loading with ProgressDialog, so the layout's progress bar is hidden
        // from the start.
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        // Each text input is bound as a layout plus its edit text. Layouts are passed to
        // validation and to handleView, while edit texts are read for values.
        patientIdTextLayout = view.findViewById(R.id.patient_id_text_input_layout);
        patientIdEditText = view.findViewById(R.id.patient_id_edit_text);

        patientNameTextLayout = view.findViewById(R.id.patient_name_text_input_layout);
        patientNameEditText = view.findViewById(R.id.patient_name_edit_text);

        addressTextLayout = view.findViewById(R.id.patient_name_address_input_layout);
        addressEditText = view.findViewById(R.id.patient_address_edit_text);

        mobileTextLayout = view.findViewById(R.id.mobile_number_text_input_layout);
        mobileEditText = view.findViewById(R.id.mobile_number_edit_text);

        emailTextLayout = view.findViewById(R.id.email_text_input_layout);
        emailEditText = view.findViewById(R.id.email_edit_text);

        ageTextLayout = view.findViewById(R.id.age_text_input_layout);
        ageEditText = view.findViewById(R.id.age_edit_text);

        wardNoLayout = view.findViewById(R.id.ward_no_text_input_layout);
        wardNoEditText = view.findViewById(R.id.ward_no_edit_text);

        ageTypeDropdown = view.findViewById(R.id.age_type_dropdown);
        departmentDropdown = view.findViewById(R.id.department_dropdown);
        districtDropdown = view.findViewById(R.id.district_dropdown);
        localBodyDropdown = view.findViewById(R.id.local_body_dropdown);
        genderDropdown = view.findViewById(R.id.gender_dropdown);
        ticketTypesDropdown = view.findViewById(R.id.ticket_types_dropdown);

        btnNext = view.findViewById(R.id.btn_next);
    }
}

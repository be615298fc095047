/*
 * Collects or shows a hospital patient's details and turns them into either a ticket bill payment
 * or an appointment registration. The factory stores its arguments in static fields that later
 * view setup reads, so it must run before a fragment is created. onCreateView picks one of two
 * flows by the parent activity's operator code. One flow shows a read-only summary with a ticket
 * amount and pays through PaymentWall and ProductsRepo.BillPayment. The other shows an editable
 * form whose values round-trip through the activity's PatientDetailData across view recreation,
 * with district and municipality lookups via SearchActivity, and registers through PaymentWall and
 * HospitalRepo.postRegistration.
 */
package com.eltelor.prabhupay.hospital;

import static com.eltelor.utils.JsonUtils.safeString;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.HospitalRepo;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.hospital.newone.constant.HospitalConstant;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.ArrayUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.ContactFetchWithIndicator;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for entering or confirming patient details before a hospital ticket is paid or an
 * appointment is registered. It also acts as the phone contact picker callback for its mobile
 * number widget.
 */
public class PatientDetailsFragment extends Fragment implements ContactFetchWithIndicator.ContactInterface {
    private static final String TAG = "PatientDetailsFragment";
    private static final String OLD_PATIENT = "old";
    private static final String NEW_PATIENT = "new";
    /**
     * These static fields are shared by every instance and are overwritten by each newInstance
     * call. A fragment therefore reads whatever the latest factory call stored, not values
     * captured when it was created.
     */
    private static String patientType;
    private static String refNo;
    private static String hospitalNo;
    private static final int DISTRICT_CODE = 100;
    private static final int MUNICIPALITY_CODE = 101;
    private static JsonArray districtsArray;
    private static JsonArray localBodiesArray;

    /**
     * Stores all arguments in static fields and returns a fresh fragment, so it has no Bundle
     * arguments of its own. type is compared with "old" and "new" elsewhere, and a null type
     * throws here. hospitalNumber is kept only for old patients. For a new patient, hospitalNo
     * keeps whatever an earlier call stored until submit reads it from the form.
     */
    public static PatientDetailsFragment newInstance(String type, String referenceNo, String hospitalNumber, JsonArray ticketTypes, JsonArray districtArray, JsonArray localBodiesArr) {
        refNo = referenceNo;
        patientType = type;
        PatientDetailsFragment.ticketTypes = ticketTypes;
        districtsArray = districtArray;
        localBodiesArray = localBodiesArr;
        if (type.equals(OLD_PATIENT)) {
            hospitalNo = hospitalNumber;
        }
        return new PatientDetailsFragment();
    }

    HospitalHomeActivity parentActivity;

    private TextInputLayout firstName_layout, lastName_layout, ward_layout;
    private TextInputEditText firstName_input, lastName_input, ward_input;
    private TextInputLayout oldPatient_MobileLayout, hospitalNoDetail_layout, district_view, municipality_view;
    private TextInputEditText oldPatientMobileNumber, hospitalNoDetail_input, districtInput, municipalityInput;
    TextView myself, others;
    LinearLayout formPopup;
    DropdownSelectView gender_input;
    ContactFetchWithIndicator mobile_input;
    AnimButton getAppointment;
    private DatePickerView dob_input;
    private DropdownSelectView dobModeDropdown;
    String selectedGender = null;
    String selectedDistrictId, selectedMunicipalityId;
    /**
     * This default object is replaced in onCreateView by the activity's own saver object. Edits
     * written here therefore outlive this fragment's view and can be restored by checkModelSaver.
     */
    public HospitalHomeActivity.PatientDetailData patientDetailData = new HospitalHomeActivity.PatientDetailData();
    ScrollView patientDetails;

    private RecyclerView recyclerViewPatientDetail;
    private ArrayList<String> mLabel = new ArrayList<>();
    private ArrayList<String> mValue = new ArrayList<>();
    ArrayList<String> genderData = new ArrayList<>();
    private View clickBlocker;
    private ConstraintLayout oldPatientContainer, newPatientContainer;
    private LinearLayout amountContainer;
    private TextView tvAmountTitle;
    private TextView tvAmountValue;
    private AnimButton btnGetAppointment;
    private String patientId;
    private String name;
    private String age;
    private String ageTypes;
    private String gender;
    private String address;
    private String email;
    private String department;
    private String departmentId;
    private String mobileNo;
    private String district;
    private String districtId;
    private String localBody;
    private String localBodyId;
    private String wardNo;
    private String ticketType;
    private String ticketTypeId;
    private static JsonArray ticketTypes;
    private String merchantId;

    /**
     * On MotionEvent.ACTION_MOVE, that is dragging the scroll view, an open keyboard is hidden.
     * Returning false leaves the event to the ScrollView so it still scrolls.
     */
    private final View.OnTouchListener scrollTouch = (v, event) -> {
        if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isAcceptingText()) {
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        v.performClick();
        return false;
    };

    /**
     * Cached lookup lists as (id, display name) pairs, in the order used by onActivityResult. A
     * null or empty list makes the matching input fetch it again from the server on the next tap.
     */
    List<Pair<String, String>> municipalities, districts;

    /**
     * Builds the view and picks the flow. When the operator code equals the Teku constant, it
     * shows a read-only summary and amount, and its button pays via submitPayment. Otherwise it
     * shows the editable form, restores saved values and, for old patients, locks the form into a
     * display of the existing record. Form views are always bound first, because onDestroyView
     * saves from them in both flows.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_details, container, false);
        // Keeps the soft keyboard closed when the screen opens, so the form is not covered before
        // the user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        patientDetails = view.findViewById(R.id.patientDetails);
        patientDetails.setOnTouchListener(scrollTouch);

        // Must run before the next line: initViewComponents is where parentActivity is assigned,
        // and patientDetailData is read from it.
        initViewComponents(view);
        patientDetailData = parentActivity.getPatientDetailSaver();

        // Throws if prevRes has no "operatorCode" entry or it is JSON null. The resulting id is
        // also sent as merchantId in every lookup and registration body of the form flow.
        merchantId = ((HospitalHomeActivity) getActivity()).prevRes.get("operatorCode").getAsString();
        if (merchantId.equals(AppointmentDetailsFragment.TEKU_HOSPITAL_OPERATOR_CODE)) {
            JsonObject appointmentDetails = ((HospitalHomeActivity) getActivity()).appointmentDetails;

            newPatientContainer = view.findViewById(R.id.container_new_patient);
            oldPatientContainer = view.findViewById(R.id.container_old_patient);
            amountContainer = view.findViewById(R.id.amount_container);
            tvAmountTitle = view.findViewById(R.id.text_view_amount_title);
            tvAmountValue = view.findViewById(R.id.text_view_amount_value);
            recyclerViewPatientDetail = view.findViewById(R.id.recycler_view_old_patient);
            btnGetAppointment = view.findViewById(R.id.btn_get_appointment);

            // In this flow the old-patient container is reused as a read-only summary for both
            // patient types, and the editable new-patient container is hidden.
            oldPatientContainer.setVisibility(View.VISIBLE);
            newPatientContainer.setVisibility(View.GONE);
            amountContainer.setVisibility(View.VISIBLE);
            tvAmountValue.setVisibility(View.VISIBLE);
            tvAmountTitle.setVisibility(View.VISIBLE);

            // Both branches fill the same fields from appointmentDetails, with missing keys
            // becoming empty strings through safeString. New patients already carry every id. Old
            // patients carry only names for district, local body and ticket type, so those ids are
            // looked up from the arrays passed to newInstance.
            if (patientType.equals(NEW_PATIENT)) {
                // New patients have no hospital id yet, so this fixed marker is what submitPayment
                // sends as both subscriber and patientId.
                patientId = "newPatient";
                name = safeString(appointmentDetails.get("name"), "");
                ageTypes = safeString(appointmentDetails.get("ageTypes"), "");
                age = safeString(appointmentDetails.get("age"), "");
                gender = safeString(appointmentDetails.get("gender"), "");
                district = safeString(appointmentDetails.get("district"), "");
                districtId = safeString(appointmentDetails.get("districtId"), "");
                localBody = safeString(appointmentDetails.get("localBody"), "");
                localBodyId = safeString(appointmentDetails.get("localBodyId"), "");
                wardNo = safeString(appointmentDetails.get("wardNo"), "");
                department = safeString(appointmentDetails.get("department"), "");
                departmentId = safeString(appointmentDetails.get("departmentId"), "");
                mobileNo = safeString(appointmentDetails.get("mobileNo"), "");
                email = safeString(appointmentDetails.get("email"), "");
                address = safeString(appointmentDetails.get("address"), "");
                ticketType = safeString(appointmentDetails.get("ticketType"), "");
                ticketTypeId = safeString(appointmentDetails.get("ticketTypeId"), "");
            } else {
                // The old-patient record uses "ageType" where the new-patient branch reads
                // "ageTypes".
                patientId = safeString(appointmentDetails.get("patientId"), "");
                name = safeString(appointmentDetails.get("name"), "");
                ageTypes = safeString(appointmentDetails.get("ageType"), "");
                age = safeString(appointmentDetails.get("age"), "");
                gender = safeString(appointmentDetails.get("gender"), "");
                district = safeString(appointmentDetails.get("district"), "");
                // The lookup is a linear scan by exact display name. With duplicate names the last
                // match wins. With no match, districtId keeps its default null and is sent that
                // way in the payment body.
                for (JsonElement districtElement : districtsArray) {
                    JsonObject districtObject = districtElement.getAsJsonObject();
                    String name = districtObject.get("name").getAsString();
                    if (name.equals(district)) {
                        districtId = districtObject.get("value").getAsString();
                    }
                }
                localBody = safeString(appointmentDetails.get("localBody"), "");
                // Same exact-name scan as for districts, but over the local bodies array.
                // localBodyId stays null when no name matches.
                for (JsonElement localBodyElement : localBodiesArray) {
                    JsonObject localBodyObject = localBodyElement.getAsJsonObject();
                    String name = localBodyObject.get("name").getAsString();
                    if (name.equals(localBody)) {
                        localBodyId = localBodyObject.get("value").getAsString();
                    }
                }
                wardNo = safeString(appointmentDetails.get("wardNo"), "");
                department = safeString(appointmentDetails.get("department"), "");
                departmentId = safeString(appointmentDetails.get("departmentId"), "");
                mobileNo = safeString(appointmentDetails.get("mobileNo"), "");
                email = safeString(appointmentDetails.get("email"), "");
                address = safeString(appointmentDetails.get("address"), "");
                ticketType = safeString(appointmentDetails.get("ticketType"), "");
                // Maps the ticket type name to its id from the ticketTypes array given to
                // newInstance. Entries here use the key "id" rather than "value".
                for (JsonElement ticketTypeElement : ticketTypes) {
                    JsonObject ticketTypeObject = ticketTypeElement.getAsJsonObject();
                    String name = ticketTypeObject.get("name").getAsString();
                    if (name.equals(ticketType)) {
                        ticketTypeId = ticketTypeObject.get("id").getAsString();
                    }
                }
            }

            // Finds the rate of the chosen ticket type and shows it as the amount, which is later
            // read back from the TextView as the payment amount. Each entry must have "name",
            // "followupRate" and "regularRate", or getAsString throws. If no name matches, the
            // amount text keeps its layout default.
            for (JsonElement ticketTypeElement : ticketTypes) {
                JsonObject ticketTypeObject = ticketTypeElement.getAsJsonObject();
                String name = ticketTypeObject.get("name").getAsString();
                String followUpRate = ticketTypeObject.get("followupRate").getAsString();
                String regularRate = ticketTypeObject.get("regularRate").getAsString();
                // Only an exact "old" type is billed at the follow-up rate; any other type pays
                // the regular rate. For example, with regularRate "500" and followupRate "200", a
                // new patient sees 500 and an old patient sees 200.
                String rate = !patientType.equals(OLD_PATIENT) ? regularRate : followUpRate;
                if (name.equals(ticketType)) {
                    tvAmountValue.setText(rate);
                }
            }

            // Passes the fields as resolved above. Ids are not shown; only display names go into
            // the summary.
            setPatientDetailRecyclerView(name, ticketType, age, gender, district, localBody, wardNo, department, mobileNo, email, address);

            // Marks the button and the activity busy before PaymentWall opens. onComplete clears
            // both whether or not the user confirmed, and only onSuccess starts the bill payment.
            btnGetAppointment.setOnClickListener(v -> {
                String amount = tvAmountValue.getText().toString().trim();
                btnGetAppointment.setBusy(true);
                setBusy(true);
                new PaymentWall.Builder(requireContext())
                        .setDescription("Are you sure to buy ticket?")
                        .setAmount(amount)
                        .build()
                        .submit(new PaymentWall.Callback() {
                            @Override
                            public void onSuccess() {
                                // Sends the ids resolved in onCreateView, which may be null for
                                // old patients whose names matched nothing.
                                submitPayment(patientId, ageTypes, age, gender, wardNo, address, email, mobileNo, districtId, localBodyId, departmentId, ticketTypeId);
                            }

                            @Override
                            public void onComplete() {
                                btnGetAppointment.setBusy(false);
                                setBusy(false);
                            }
                        });
            });
        } else {
            initViewComponents(view);

            if (TextUtils.isEmpty(merchantId)) {
                Toast.makeText(getContext(), "Something went wrong. MID is wrong", Toast.LENGTH_SHORT).show();
            }

            checkModelSaver();
            setErrorWatchers();

            if (patientType.equals(OLD_PATIENT)) {
                initForOldPatients();
            }
        }

        return view;
    }

    /**
     * Builds a bill payment body with the fixed Teku product code and the displayed amount, and
     * nests the patient fields under "jSonBillHospitalSoftTechExtras". On success it opens
     * TransactionFinalActivity with the server message, or a default one, and finishes the host
     * activity. On error it restores the UI and shows the message in a dialog.
     */
    private void submitPayment(String patientId, String ageTypes, String age, String gender, String wardNo, String address, String email, String mobileNo, String districtId, String localBodyId, String departmentId, String ticketTypeId) {
        // Removing the toolbar back handler, together with showing the click blocker, keeps the
        // user from leaving or editing while the request runs. Both onError and onComplete put the
        // back handler back.
        parentActivity.toolbar.setNavigationOnClickListener(null);
        btnGetAppointment.setBusy(true);
        clickBlocker.setVisibility(View.VISIBLE);

        // The operator code sent here is the HospitalConstant value, not the merchantId string
        // read from prevRes.
        int productId = HospitalConstant.TEKU_HOSPITAL_OP_CODE;
        JsonObject appointmentDetails = new JsonObject();
        appointmentDetails.addProperty("operatorCode", productId);
        appointmentDetails.addProperty("amount", tvAmountValue.getText().toString().trim());
        appointmentDetails.addProperty("subscriber", patientId);

        JsonObject additionalObject = new JsonObject();
        additionalObject.addProperty("patientId", patientId);
        // Follow-up is true only for "old" patients, matching the follow-up rate chosen in
        // onCreateView.
        additionalObject.addProperty("isFollowUp", patientType.equals(OLD_PATIENT));
        additionalObject.addProperty("ticketTypeId", ticketTypeId);
        additionalObject.addProperty("age", age);
        additionalObject.addProperty("ageType", ageTypes);
        additionalObject.addProperty("gender", gender);
        additionalObject.addProperty("districtId", districtId);
        additionalObject.addProperty("localBodyId", localBodyId);
        additionalObject.addProperty("departmentId", departmentId);
        // An empty ward number is replaced by a fixed literal, so the field is never sent blank.
        additionalObject.addProperty("wardNo", wardNo.isEmpty() ? "23" : wardNo);
        additionalObject.addProperty("address", address);
        additionalObject.addProperty("email", email);
        additionalObject.addProperty("mobileNumber", mobileNo);

        // The extras object must be complete before this add, since everything is serialised when
        // the body is sent.
        appointmentDetails.add("jSonBillHospitalSoftTechExtras", additionalObject);

        // The subscription is not kept or disposed, so the callbacks can still run after the view
        // is destroyed.
        ProductsRepo.BillPayment(requireContext(), appointmentDetails)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Only the first emission is acted on, because getActivity().finish()
                        // closes the host right after starting the result screen.
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_TYPE", "Hospital");
                        intent.putExtra("INTENT_MESSAGE", safeString(jsonObject.get("message"), "Payment is successful"));
                        intent.putExtra("INTENT_IS_SUCCESS", true);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        btnGetAppointment.setBusy(false);
                        setBusy(false);
                        clickBlocker.setVisibility(View.GONE);
                        parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                        e.printStackTrace();
                        QuickUI.errDialog(getContext(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        btnGetAppointment.setBusy(false);
                        setBusy(false);
                        clickBlocker.setVisibility(View.GONE);
                        parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                    }
                });

    }

    /**
     * Rebuilds the two parallel label and value lists and binds them to a fresh adapter. Entry i
     * of mLabel always pairs with entry i of mValue. Empty strings are skipped, so the summary
     * lists only known fields, in the fixed order below. A null argument would throw on isEmpty,
     * but every caller passes safeString results.
     */
    private void setPatientDetailRecyclerView(String name, String ticketType, String age, String gender, String district, String localBody, String wardNo, String department, String mobileNo, String email, String address) {
        mLabel.clear();
        mValue.clear();
        if (!name.isEmpty()) {
            mLabel.add("Name");
            mValue.add(name);
        }
        if (!ticketType.isEmpty()) {
            mLabel.add("Ticket Type");
            mValue.add(ticketType);
        }
        if (!age.isEmpty()) {
            mLabel.add("Age");
            mValue.add(age);
        }
        if (!gender.isEmpty()) {
            mLabel.add("Gender");
            mValue.add(gender);
        }
        if (!district.isEmpty()) {
            mLabel.add("District");
            mValue.add(district);
        }
        if (!localBody.isEmpty()) {
            mLabel.add("Local body");
            mValue.add(localBody);
        }
        if (!wardNo.isEmpty()) {
            mLabel.add("Ward no");
            mValue.add(wardNo);
        }
        if (!department.isEmpty()) {
            mLabel.add("Department");
            mValue.add(department);
        }
        if (!mobileNo.isEmpty()) {
            mLabel.add("Mobile number");
            mValue.add(mobileNo);
        }
        if (!email.isEmpty()) {
            mLabel.add("Email");
            mValue.add(email);
        }
        if (!address.isEmpty()) {
            mLabel.add("Address");
            mValue.add(address);
        }
        // The adapter gets the same list instances that are cleared at the top of this method, so
        // a later call reuses them.
        DetailRecyclerAdapter adapter = new DetailRecyclerAdapter(mLabel, mValue, requireActivity());
        recyclerViewPatientDetail.setAdapter(adapter);
        recyclerViewPatientDetail.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    /**
     * Saves form input before the view is torn down, so checkModelSaver can restore it when the
     * fragment's view is created again.
     */
    @Override
    public void onDestroyView() {
        savePatientData();
        super.onDestroyView();
    }

    /**
     * Copies form input into the shared PatientDetailData, writing only non-empty values. Clearing
     * a field therefore leaves the previously saved value in place. District and municipality
     * names are saved only together with their selected ids, so a name without an id is never
     * stored.
     */
    private void savePatientData() {
        if (!firstName_input.getText().toString().isEmpty())
            patientDetailData.FirstName = firstName_input.getText().toString();

        if (!lastName_input.getText().toString().isEmpty())
            patientDetailData.LastName = lastName_input.getText().toString();

        // Saves the date mode first because the next check reads the date back in that same mode.
        // The stored date string thus always matches the stored format.
        if (!dobModeDropdown.getSelectedItem().Name.isEmpty())
            patientDetailData.DateFormat = dobModeDropdown.getSelectedItem().Name;

        if (!dob_input.getDate(patientDetailData.DateFormat).isEmpty())
            patientDetailData.DateOfBirth = dob_input.getDate(patientDetailData.DateFormat);

        // selectedGender is set by the dropdown listener or by checkModelSaver. The dropdown's
        // display Name is what gets saved, and checkModelSaver passes it back to setSelection.
        if (selectedGender != null && !selectedGender.isEmpty())
            patientDetailData.Gender = gender_input.getSelectedItem().Name;

        if (!mobile_input.getText().isEmpty())
            patientDetailData.MobileNumber = mobile_input.getText().toString();

        // selectedDistrictId is set only by a SearchActivity pick or by restore, so typed text
        // alone never reaches the saver.
        if (selectedDistrictId != null && !selectedDistrictId.isEmpty()) {
            patientDetailData.District = districtInput.getText().toString();
            patientDetailData.DistrictId = selectedDistrictId;
        }

        if (selectedMunicipalityId != null && !selectedMunicipalityId.isEmpty()) {
            patientDetailData.Municipality = municipalityInput.getText().toString();
            patientDetailData.MunicipalityId = selectedMunicipalityId;
        }

        if (!ward_input.getText().toString().isEmpty())
            patientDetailData.WardNo = ward_input.getText().toString();

        if (!hospitalNoDetail_input.getText().toString().isEmpty())
            patientDetailData.HospitalNo = hospitalNoDetail_input.getText().toString();
    }

    /**
     * Pushes every saved value back into the form, including nulls on a fresh start. It also
     * restores the selection fields, so validated() accepts a restored district, municipality and
     * gender without the user picking them again. The date mode is set before the date text,
     * matching the order savePatientData uses.
     */
    private void checkModelSaver() {
        firstName_input.setText(patientDetailData.FirstName);
        lastName_input.setText(patientDetailData.LastName);
        dobModeDropdown.setSelection(patientDetailData.DateFormat);
        dob_input.setText(patientDetailData.DateOfBirth);
        gender_input.setSelection(patientDetailData.Gender);
        mobile_input.setText(patientDetailData.MobileNumber, "");
        districtInput.setText(patientDetailData.District);
        municipalityInput.setText(patientDetailData.Municipality);
        ward_input.setText(patientDetailData.WardNo);
        hospitalNoDetail_input.setText(patientDetailData.HospitalNo);
        selectedGender = patientDetailData.Gender;
        selectedDistrictId = patientDetailData.DistrictId;
        selectedMunicipalityId = patientDetailData.MunicipalityId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the price from the activity's appointmentDetails, so it throws if "amount" is missing
     * or JSON null. After PaymentWall confirms, submit() sends the registration. onComplete clears
     * the busy state in every case.
     */
    private void showBiometricPrompt() {
        JsonObject appointmentDetails = ((HospitalHomeActivity) getActivity()).appointmentDetails;
        String amount = appointmentDetails.get("amount").getAsString();
        getAppointment.setBusy(true);
        setBusy(true);
        new PaymentWall.Builder(getContext())
                .setDescription("Are you sure to buy ticket?")
                .setAmount(amount)
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        submit();
                    }

                    @Override
                    public void onComplete() {
                        getAppointment.setBusy(false);
                        setBusy(false);
                    }
                });
    }

    /**
     * Asks the server for the municipalities of the selected district, sending its id and the
     * merchant id. On success it caches the list and opens the picker at once. On error it clears
     * the cache so the next tap fetches again.
     */
    private void getMunicipalities() {
        JsonObject body = new JsonObject();
        body.addProperty("id", selectedDistrictId);
        body.addProperty("merchantId", merchantId);
        HospitalRepo.GetMunicipalityByDistricts(getContext(), body)
                .subscribe(new DisposableObserver<List<Pair<String, String>>>() {
                    @Override
                    public void onNext(List<Pair<String, String>> o) {
                        // This list is what onActivityResult matches the picked name against for
                        // MUNICIPALITY_CODE.
                        municipalities = o;
                        searchMunicipalities();
                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        // Leaves municipalities null, which the municipality tap handler treats as
                        // "fetch again".
                        municipalities = null;

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the district list for this merchant and opens the picker when it arrives.
     */
    private void getDistrict() {
        JsonObject body = new JsonObject();
        body.addProperty("merchantId", merchantId);
        HospitalRepo.GetDistrictList(getContext(), body)
                .subscribe(new DisposableObserver<List<Pair<String, String>>>() {
                    @Override
                    public void onNext(List<Pair<String, String>> pairs) {
                        districts = pairs;
                        // Drops cached municipalities because they belong to a district chosen
                        // from the previous list.
                        municipalities = null;
                        searchDistricts();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A null list makes the next tap on the district field call the server
                        // again.
                        districts = null;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Turns the form into a read-only view of an existing patient record. Name, date of birth and
     * mobile number come from appointmentDetails under the server's field keys. The click blocker
     * stays visible and every editable field except first name and date is hidden. The submit
     * button's handler skips validation for old patients, so this hidden data is never checked.
     */
    private void initForOldPatients() {
        clickBlocker.setVisibility(View.VISIBLE);

        JsonObject appointmentDetails = ((HospitalHomeActivity) getActivity()).appointmentDetails;
        String name = safeString(appointmentDetails.get("name"), "");
        String lastName = safeString(appointmentDetails.get("strLname"), "");
        String dob = safeString(appointmentDetails.get("dtmDOB"), "");
        String mobile = safeString(appointmentDetails.get("intMobile"), "");

        // Input type 0 removes the text input class, so the keyboard does not open for these
        // fields while their values remain visible.
        firstName_input.setInputType(0);
        firstName_input.setText(name);
        lastName_input.setInputType(0);
        lastName_input.setText(lastName);
        lastName_input.setVisibility(View.GONE);
        dob_input.setText(dob);
        dobModeDropdown.setVisibility(View.GONE);
        gender_input.setVisibility(View.GONE);
        mobile_input.setVisibility(View.GONE);
        // The old-patient mobile field replaces the contact-picking mobile widget, which has no
        // read-only mode here.
        oldPatient_MobileLayout.setVisibility(View.VISIBLE);
        oldPatientMobileNumber.setVisibility(View.VISIBLE);
        oldPatientMobileNumber.setInputType(0);
        oldPatientMobileNumber.setText(mobile);
        ward_layout.setVisibility(View.GONE);
        ward_input.setVisibility(View.GONE);
        hospitalNoDetail_layout.setVisibility(View.GONE);
        hospitalNoDetail_input.setVisibility(View.GONE);

        district_view.setVisibility(View.GONE);
        districtInput.setVisibility(View.GONE);
        municipality_view.setVisibility(View.GONE);
        municipalityInput.setVisibility(View.GONE);
    }

    /**
     * Binds every form view and installs its listeners. It also assigns parentActivity, so it must
     * run before anything reads that field. It reads the static patientType and so relies on
     * newInstance having run. The click blocker is hidden here only for new patients; for old ones
     * it keeps its layout state until initForOldPatients shows it.
     */
    private void initViewComponents(View view) {
        clickBlocker = view.findViewById(R.id.click_blocker);
        if (patientType.equals(NEW_PATIENT)) {
            clickBlocker.setVisibility(View.GONE);
        }
        firstName_layout = view.findViewById(R.id.firstName_layout);
        firstName_input = view.findViewById(R.id.firstName_input);
        oldPatientMobileNumber = view.findViewById(R.id.old_patient_mobile_no);
        oldPatient_MobileLayout = view.findViewById(R.id.old_patient_mobile_layout);
        parentActivity = (HospitalHomeActivity) getActivity();
        lastName_layout = view.findViewById(R.id.lastName_layout);
        lastName_input = view.findViewById(R.id.lastName_input);


        // Old patients have some fields above last name hidden, and this margin sets the spacing
        // above the last name field.
        if (patientType.equals(OLD_PATIENT)) {
            ((ViewGroup.MarginLayoutParams) lastName_layout.getLayoutParams()).topMargin = 20;
        }

        formPopup = view.findViewById(R.id.formPopUp);
        myself = view.findViewById(R.id.myself);
        others = view.findViewById(R.id.others);

        dob_input = view.findViewById(R.id.dob_view);
        dobModeDropdown = view.findViewById(R.id.dob_mode_select);
        dob_input.setFragmentActivity(getActivity());
        // The date view starts in AD mode to match the dropdown's initial selection. Each later
        // dropdown choice passes its Value to updateDateMode, so typed dates are read in the
        // chosen calendar.
        dob_input.setDateMode("AD");
        dob_input.setMaxDate(5, 0);
        dobModeDropdown.setData(KycContracts.dateModes());
        dobModeDropdown.setSelection("AD");
        dobModeDropdown.setOnItemSelectedListener(value -> dob_input.updateDateMode(value.Value));

        gender_input = view.findViewById(R.id.gender_input);
        setGenderSpinnerValues();
        mobile_input = view.findViewById(R.id.mobile_input);
        // Contact button taps call back into onContactClick on this fragment, which opens the
        // system contact picker.
        mobile_input.utilType(ContactFetchWithIndicator.PhoneTYPE);
        mobile_input.selfNumberEnabled(true);
        mobile_input.onContactButtonClick(this);
        mobile_input.showOperatorName(false);

        ward_layout = view.findViewById(R.id.ward_layout);
        ward_input = view.findViewById(R.id.ward_input);
        hospitalNoDetail_layout = view.findViewById(R.id.hospitalNoDetail_layout);
        hospitalNoDetail_input = view.findViewById(R.id.hospitalNoDetail_input);

        district_view = view.findViewById(R.id.district_view);
        districtInput = view.findViewById(R.id.district_input);
        // The first tap fetches districts and opens the picker from the network callback. Later
        // taps reuse the cached list and open SearchActivity directly.
        districtInput.setOnClickListener(v -> {
            if (districts == null || districts.size() == 0) {
                getDistrict();
            } else {
                searchDistricts();
            }
        });

        municipality_view = view.findViewById(R.id.municipality_view);
        municipalityInput = view.findViewById(R.id.municipality_input);
        municipalityInput.setOnClickListener(v -> {
            // A municipality can be chosen only after a district, because the municipality request
            // is keyed by selectedDistrictId. Choosing a new district clears this cache in
            // onActivityResult.
            if (selectedDistrictId == null || selectedDistrictId.isEmpty()) {
                Toast.makeText(parentActivity, getContext().getResources().getString(R.string.please_select_district_first), Toast.LENGTH_SHORT).show();
                return;
            }
            if (municipalities == null || municipalities.size() == 0) {
                getMunicipalities();
            } else {
                searchMunicipalities();
            }
        });

        getAppointment = view.findViewById(R.id.getAppointment);
        // Old patients go straight to payment confirmation because their fields come from the
        // existing record. New patients must pass every check in validated() first.
        getAppointment.setOnClickListener(v -> {
            if (patientType.equals(OLD_PATIENT)) {
                showBiometricPrompt();
            } else if (validated()) {
                showBiometricPrompt();
            }
        });

        // The myself or others choice is offered only to KYC-verified users, since "myself" copies
        // the user's own profile into the form.
        if (UserCore.isKycVerified) {
            formPopup.setVisibility(View.VISIBLE);
        }

        myself.setOnClickListener(v -> {
            // Collapses one level of double spaces and splits on single spaces. The first word
            // becomes the first name and the last word the last name. For example, "Ram Bahadur
            // Thapa" gives "Ram" and "Thapa". A one-word name fills both fields with that same
            // word.
            String[] array = UserCore.fullName.replace("  ", " ").split(" ");
            String first_name = array[0];
            String last_name = array[array.length - 1];
            setDatas(first_name, last_name, UserCore.nepDob, UserCore.mobileNumber);
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });

        others.setOnClickListener(v -> {
            // Empty strings clear the name, date and mobile fields so another person's details can
            // be typed in.
            setDatas("", "", "", "");// set blank to others
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });
    }

    /**
     * Fills the form with the given values and moves each name cursor to the end of its text. The
     * date mode is switched to "BS" before the date is written, so BS_DOB is read as a BS date.
     * Gender, district, municipality and ward are left unchanged.
     */
    public void setDatas(String first_name, String last_name, String BS_DOB, String mobile_no) {
        firstName_input.setText(first_name);
        firstName_input.setSelection(firstName_input.getText().toString().length());
        lastName_input.setText(last_name);
        lastName_input.setSelection(lastName_input.getText().toString().length());
        dobModeDropdown.setSelection("BS");
        dob_input.setText(BS_DOB);
        mobile_input.setText(mobile_no, "");
    }

    /**
     * Handles results from district and municipality searches and from the contact picker. The
     * picked display name comes back in EXTRA_RETURN_RESULT and is matched to an id in the cached
     * list. A null Intent, such as from a cancelled pick, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        String pickedName = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
        // Matches by exact display name, so with duplicate names the last match sets the id. The
        // municipality text, id and cache are reset because they belong to the previous district.
        // Clearing the error lets a later validation pass without a stale message.
        if (requestCode == DISTRICT_CODE) {
            for (int i = 0; i < districts.size(); i++) {
                if (districts.get(i).second.equals(pickedName)) {
                    selectedDistrictId = districts.get(i).first;
                    districtInput.setText(districts.get(i).second);
                    municipalityInput.setText("");
                    selectedMunicipalityId = null;
                    municipalities = null;
                    district_view.setError("");
                    district_view.setErrorEnabled(false);
                }
            }
        } else if (requestCode == MUNICIPALITY_CODE) {
            for (int i = 0; i < municipalities.size(); i++) {
                if (municipalities.get(i).second.equals(pickedName)) {
                    selectedMunicipalityId = municipalities.get(i).first;
                    municipalityInput.setText(municipalities.get(i).second);
                    municipality_view.setError("");
                    municipality_view.setErrorEnabled(false);
                }
            }
        }

        // Request code 1 comes from onContactClick. onContactFetch then checks the result code on
        // its own.
        if (requestCode == 1) {
            onContactFetch(requestCode, resultCode, data);
        }
    }

    /**
     * Checks the new-patient form top to bottom and stops at the first failure, showing its error
     * on that field. Only one error is shown per attempt, and true means every field has a value
     * the submit request can use.
     */
    private boolean validated() {
        if (firstName_input.getText().toString().isEmpty()) {
            firstName_layout.setError(getContext().getResources().getString(R.string.please_enter_valid_first_name));
            firstName_layout.setErrorEnabled(true);
            return false;
        }

        // After trimming, the name must start with at least two letters, followed by at most two
        // more words of letters, each after a single space. "Ram" and "Ram Kumar Sita" pass. "R",
        // "Ram2" and "Ram Kumar Sita Hari" fail.
        if (!firstName_input.getText().toString().trim().matches("^[a-zA-Z]{2,}(?: [a-zA-Z]+){0,2}")) { // Allows spaces
            firstName_layout.setError(getContext().getResources().getString(R.string.please_enter_valid_first_name));
            firstName_layout.setErrorEnabled(true);
            return false;
        }

        if (lastName_input.getText().toString().isEmpty()) {
            lastName_layout.setError(getContext().getResources().getString(R.string.please_enter_valid_last_name));
            lastName_layout.setErrorEnabled(true);
            return false;
        }

        // The date view shows its own error, so nothing is set here.
        if (!dob_input.isValid())
            return false;

        // Null means no gender was picked in this session and none was restored from the saver.
        if (selectedGender == null) {
            gender_input.setErrorText(getContext().getResources().getString(R.string.select_gender));
            return false;
        }

        // An empty number is rejected before Validators.isValidPhone is called. The old error is
        // cleared before showError, so the indicator reflects this check.
        String mobile = mobile_input.getText();
        if (mobile.isEmpty() || !Validators.isValidPhone(mobile)) {
            mobile_input.clearError();
            mobile_input.showError();
            return false;
        }

        // Only the ids count: a district or municipality name shown without an id from a search
        // pick or restore still fails here.
        if (TextUtils.isEmpty(selectedDistrictId)) {
            district_view.setError(getContext().getResources().getString(R.string.select_district));
            district_view.setErrorEnabled(true);
            return false;
        }

        if (TextUtils.isEmpty(selectedMunicipalityId)) {
            municipality_view.setError(getContext().getResources().getString(R.string.select_municipality));
            municipality_view.setErrorEnabled(true);
            return false;
        }

        if (ward_input.getText().toString().isEmpty()) {
            ward_layout.setError(getContext().getResources().getString(R.string.please_enter_ward_number));
            ward_layout.setErrorEnabled(true);
            return false;
        }

        // Ward numbers below 1 are rejected, for example "0" or "0.5", while "1" and above pass.
        if (Float.parseFloat(ward_input.getText().toString()) < 1) {
            ward_layout.setError(getContext().getResources().getString(R.string.please_enter_ward_number));
            ward_layout.setErrorEnabled(true);
            return false;
        }

        // A second gender check that reads the dropdown's current item instead of the listener's
        // field.
        if (gender_input.getSelectedItem().Name.isEmpty()) {
            gender_input.setErrorText(getContext().getResources().getString(R.string.select_gender));
            return false;
        }

        return true;
    }

    /**
     * Sends the registration for the appointment held in the activity's appointmentDetails, adding
     * to that same object. New patients add their form values, with the date of birth always sent
     * in AD whatever mode was used for entry. Every request carries the follow-up flag "No", the
     * customer id, the reservation ref and the file number. On success the saved form data is
     * cleared and TransactionFinalActivity opens with a label/value summary of the response.
     */
    private void submit() {
        // For new patients the file number comes from the hospital number field. Old patients keep
        // the number given to newInstance.
        if (patientType.equals(NEW_PATIENT))
            hospitalNo = hospitalNoDetail_input.getText().toString();
        parentActivity.toolbar.setNavigationOnClickListener(null);
        getAppointment.setBusy(true);
        clickBlocker.setVisibility(View.VISIBLE);
        JsonObject appointmentDetails = ((HospitalHomeActivity) getActivity()).appointmentDetails;
        // Old patients send no personal fields here because their record already exists on the
        // server. The district and municipality keys carry ids, not names.
        if (patientType.equals(NEW_PATIENT)) {
            appointmentDetails.addProperty("srtFname", firstName_input.getText().toString());
            appointmentDetails.addProperty("strLname", lastName_input.getText().toString());
            appointmentDetails.addProperty("strGender", selectedGender);
            appointmentDetails.addProperty("intMobile", mobile_input.getText());
            appointmentDetails.addProperty("strAddress", ward_input.getText().toString());
            appointmentDetails.addProperty("strDistrict", selectedDistrictId);// send districtId
            appointmentDetails.addProperty("municipality", selectedMunicipalityId);// send municipalityId
            appointmentDetails.addProperty("merchantId", merchantId);
            appointmentDetails.addProperty("dtmDOB", dob_input.getDate("AD"));
            appointmentDetails.addProperty("merchantId", merchantId);
        }
        appointmentDetails.addProperty("strIsFollowUp", "No");
        appointmentDetails.addProperty("customerId", UserCore.customerId);
        appointmentDetails.addProperty("reserveRef", refNo);
        appointmentDetails.addProperty("fileNumber", hospitalNo);
        HospitalRepo.postRegistration(getContext(), appointmentDetails)
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject res) {
                        getAppointment.setBusy(false);
                        setBusy(false);
                        clickBlocker.setVisibility(View.GONE);
                        // Clears the saved form once the server accepts it, so a later form starts
                        // empty. The view is destroyed after this, but savePatientData only copies
                        // non-empty fields, so what it writes afterwards comes from the form's
                        // current text.
                        clearModelSaver();

                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        Bundle bundle = new Bundle();
                        // label and value are parallel lists in the same order and are sent as
                        // "detail_labels" and "detail_values". A missing response field shows as
                        // an empty string.
                        ArrayList<String> label = new ArrayList<>();
                        ArrayList<String> value = new ArrayList<>();

                        label.add("MerchantId");
                        label.add("Patient Id");
                        label.add("First Name");
                        label.add("Last Name");
                        label.add("Consult Date");
                        label.add("Department");
                        label.add("Consultant Name");
                        label.add("Room No.");
                        label.add("Queue No.");
                        label.add("Amount");

                        value.add(safeString(res.get("merchantId"), ""));
                        value.add(safeString(res.get("patientID"), ""));
                        value.add(safeString(res.get("srtFname"), ""));
                        value.add(safeString(res.get("strLname"), ""));
                        value.add(safeString(res.get("consultDate"), ""));
                        value.add(safeString(res.get("departmentName"), ""));
                        value.add(safeString(res.get("consultantName"), ""));
                        value.add(safeString(res.get("roomNo"), ""));
                        value.add(safeString(res.get("queueNo"), ""));
                        value.add(safeString(res.get("amount"), ""));

                        bundle.putString("MerchantId", safeString(res.get("merchantId"), ""));
                        bundle.putString("Patient Id", safeString(res.get("paitentID"), ""));
                        bundle.putString("First Name", safeString(res.get("srtFname"), ""));
                        bundle.putString("Last Name", safeString(res.get("strLname"), ""));
                        bundle.putString("Consult Date", safeString(res.get("consultDate"), ""));
                        bundle.putString("Department", safeString(res.get("departmentName"), ""));
                        bundle.putString("Consultant Name", safeString(res.get("consultantName"), ""));
                        bundle.putString("Room No.", safeString(res.get("roomNo"), ""));
                        bundle.putString("Queue No.", safeString(res.get("queueNo"), ""));
                        bundle.putString("Amount", safeString(res.get("amount"), ""));


                        intent.putExtra("INTENT_TYPE", "Hospital");
                        intent.putExtra("INTENT_IS_SUCCESS", true);
                        intent.putStringArrayListExtra("detail_labels", label);
                        intent.putStringArrayListExtra("detail_values", value);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    // Unlocks the screen and restores the toolbar back handler so the user can
                    // retry or leave, then shows the server message.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getAppointment.setBusy(false);
                        setBusy(false);
                        clickBlocker.setVisibility(View.GONE);
                        parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                        e.printStackTrace();
                        QuickUI.errDialog(getContext(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        getAppointment.setBusy(false);
                        setBusy(false);
                        clickBlocker.setVisibility(View.GONE);
                        parentActivity.toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
                    }
                });
    }

    /**
     * Resets every saved field to null, so checkModelSaver on the next creation fills the form
     * with blanks and clears the selected ids.
     */
    private void clearModelSaver() {
        patientDetailData.FirstName = null;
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

    /**
     * Shows a live error as soon as a field becomes empty and clears it when text returns. The
     * message is chosen by the layout's hint text: "First Name", "Last Name" and "Ward" get their
     * own messages, and any other hint gets a generic invalid input message. The hint must be set,
     * since toString is called on it.
     */
    private void setErrorWatcher(TextInputLayout holder, TextInputEditText editables) {
        editables.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editables.getText().toString().isEmpty()) {
                    switch (holder.getHint().toString()) {
                        case "First Name":
                            holder.setError(getContext().getResources().getString(R.string.please_enter_first_name));
                            holder.setErrorEnabled(true);
                            break;

                        case "Last Name":
                            holder.setError(getContext().getResources().getString(R.string.please_enter_last_name));
                            holder.setErrorEnabled(true);
                            break;

                        case "Ward":
                            holder.setError(getContext().getResources().getString(R.string.please_enter_ward_number));
                            holder.setErrorEnabled(true);
                            break;

                        default:
                            holder.setError(getContext().getResources().getString(R.string.invalid_input));
                            holder.setErrorEnabled(true);
                            break;
                    }
                } else {
                    // Disabling the error also removes the space the error text took under the
                    // field.
                    holder.setError("");
                    holder.setErrorEnabled(false);
                }
            }
        });
    }


    /**
     * Busy state is held by the parent activity, so this fragment and the activity show the same
     * indicator.
     */
    private void setBusy(boolean isBuzzing) {
        parentActivity.setBusy(isBuzzing);
    }

    /**
     * Opens SearchActivity with the display names of the cached districts. The picked name comes
     * back under DISTRICT_CODE and is matched to its id in onActivityResult. districts must not be
     * null here; both callers reach this only with a list.
     */
    private void searchDistricts() {
        Intent transitionIntent = new Intent(getContext(), SearchActivity.class);
        transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        transitionIntent.putExtra(Intent.EXTRA_TITLE, getContext().getResources().getString(R.string.select_district));
        // Only the display names are sent. Ids stay in the cached pairs and are recovered by name
        // on return.
        transitionIntent.putExtra("search_location", ArrayUtils.pairToStringValuesList(districts).toArray(new String[districts.size()]));
        transitionIntent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "District Name");
        startActivityForResult(transitionIntent, DISTRICT_CODE);
    }

    private void searchMunicipalities() {
        Intent transitionIntent = new Intent(getContext(), SearchActivity.class);
        transitionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        transitionIntent.putExtra(Intent.EXTRA_TITLE, getContext().getResources().getString(R.string.select_municipality));
        transitionIntent.putExtra("search_location", ArrayUtils.pairToStringValuesList(municipalities).toArray(new String[municipalities.size()]));
        transitionIntent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Municipality Name");
        startActivityForResult(transitionIntent, MUNICIPALITY_CODE);
    }

    /**
     * Fills the gender dropdown with three fixed labels and records the chosen item's Value in
     * selectedGender. validated() relies on that field to know a gender was picked.
     */
    private void setGenderSpinnerValues() {
        genderData.clear();
        genderData.add("Male");
        genderData.add("Female");
        genderData.add("Others");
        gender_input.setData(genderData.toArray(new String[0]));
        gender_input.setOnItemSelectedListener(value -> selectedGender = value.Value);
    }

    /**
     * Empty-field watchers are added only for new patients. Old-patient fields are filled from the
     * record and made read-only.
     */
    private void setErrorWatchers() {
        if (patientType.equals(NEW_PATIENT)) {
            setErrorWatcher(firstName_layout, firstName_input);
            setErrorWatcher(lastName_layout, lastName_input);
            setErrorWatcher(ward_layout, ward_input);
        }
    }


    /**
     * Called by the mobile widget's contact button. It opens the system phone contact picker with
     * request code 1, which onActivityResult routes to onContactFetch.
     */
    @Override
    public void onContactClick() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 1);

    }

    /**
     * Reads the picked contact's phone number, strips every non-digit and shortens long numbers
     * before writing the result into the mobile field. A cancelled pick is only logged. Query or
     * cursor failures are caught and printed, leaving the field unchanged, and the cursor is
     * closed in every case.
     */
    private void onContactFetch(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                Cursor cursor = null;
                try {
                    // getData() method will have the Content Uri of the selected contact
                    Uri uri = data.getData();
                    //Query the content uri
                    cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    // The picked URI points to a single phone row, so only the first row is read.
                    // An empty cursor makes getString throw, which the catch below handles.
                    cursor.moveToFirst();
                    // column index of the phone number
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // column index of the contact name
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String number = cursor.getString(phoneIndex);
                    String name = cursor.getString(nameIndex);


                    // Removes spaces, dashes, plus signs and other non-digit characters, so "+123
                    // 4567-890123" becomes "1234567890123".
                    number = number.replaceAll("[\\D]", "");

                    // Numbers of 10 digits or fewer are kept as they are. 11 digits drop the first
                    // three and gain a leading 0, so "12345678901" becomes "045678901". 13 digits
                    // drop the first three, so "1234567890123" becomes "4567890123". Lengths of 12
                    // or above 13 are kept unchanged.
                    if (number.length() > 10) {
                        switch (number.length()) {
                            case 11:
                                number = "0" + number.substring(3);
                                break;

                            case 13:
                                number = number.substring(3);
                                break;

                        }
                    }

                    // The empty second argument is the same value every setText call on this
                    // widget in this fragment passes.
                    mobile_input.setText(number, "");


                } catch (Exception e) {
                    // A failure leaves the mobile field as it was. The finally block still closes
                    // the cursor.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {

            // Any result other than RESULT_OK, such as a cancelled pick, leaves the field
            // unchanged.
            Log.e("Failed", "Not able to pick contact");

        }
    }

}

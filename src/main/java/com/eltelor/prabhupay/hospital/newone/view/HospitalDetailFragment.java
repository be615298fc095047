/*
 * Shows the confirmation screen for a hospital ticket. It reads the patient type and
 * AppointmentDetail from navigation arguments, lists the non-empty patient fields, and shows the
 * service charge and the total. The purchase button opens a PaymentWall, and only its success
 * callback calls submitPayment. submitPayment joins the createRequestBody fields with the nested
 * object from createJsonBillHospitalSoftTechExtras and sends them through
 * ProductsRepo.BillPayment. A response opens TransactionFinalActivity and finishes the host
 * activity, while an error re-enables the button and shows a dialog. The request's subscription is
 * kept in disposables and dropped in onDestroyView, so no callback touches views that are gone.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.ProductsRepo;
import com.eltelor.prabhupay.hospital.newone.constant.HospitalConstant;
import com.eltelor.prabhupay.hospital.newone.model.AppointmentDetail;
import com.eltelor.prabhupay.hospital.newone.model.HospitalTicketType;
import com.eltelor.products.fragments.DetailRecyclerAdapter;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class HospitalDetailFragment extends Fragment {

    private TextView textViewAmountValue;
    private TextView textViewServiceChargeValue;
    private RecyclerView recyclerViewPatientDetail;
    private AnimButton btnGetAppointment;
    /**
     * Holds the in-flight bill-payment subscription. onDestroyView calls clear rather than
     * dispose, so the same container accepts new subscriptions if the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospital_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fromBundle throws IllegalArgumentException when either argument is missing, so this
        // screen cannot open without both.
        HospitalDetailFragmentArgs args = HospitalDetailFragmentArgs.fromBundle(requireArguments());
        int patientType = args.getPatientType();
        AppointmentDetail appointmentDetail = args.getAppointmentDetail();

        initView(view);

        HospitalTicketType hospitalTicketType = appointmentDetail.getHospitalTicketType();
        // Old patients get getOldPatientRate and any other type gets getNewPatientRate. This
        // string becomes the "Ticket price" row.
        String amount = patientType == HospitalConstant.OLD_PATIENT ?
                String.valueOf(hospitalTicketType.getOldPatientRate())
                : String.valueOf(hospitalTicketType.getNewPatientRate());
        textViewAmountValue.setText(amount);

        double price = patientType == HospitalConstant.OLD_PATIENT ?
                appointmentDetail.getHospitalTicketType().getOldPatientRate()
                : appointmentDetail.getHospitalTicketType().getNewPatientRate();
        // The total is the ticket rate plus the service charge. For example, a rate of 100.0 and a
        // charge of 10.0 give 110.0, and that is the amount PaymentWall shows. The request itself
        // sends the rate and the charge as separate fields.
        double amountPaid = price + appointmentDetail.getServiceCharge();

        textViewServiceChargeValue.setText(String.valueOf(appointmentDetail.getServiceCharge()));
        // This replaces the rate text set above, so the amount field ends up showing the total.
        textViewAmountValue.setText(String.valueOf(amountPaid));

        setPatientDetailRecyclerView(appointmentDetail, amount);

        // The payment request is sent only from onSuccess. onComplete is left empty, so closing
        // the wall without paying changes nothing.
        btnGetAppointment.setOnClickListener(v ->
                new PaymentWall.Builder(requireContext())
                .setDescription("Are you sure to buy ticket?")
                .setAmount(String.valueOf(amountPaid))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        submitPayment(patientType, appointmentDetail);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    private void submitPayment(int patientType, AppointmentDetail appointmentDetail) {
        // Marks the button busy for the length of the request. Both onError and onComplete set it
        // back.
        btnGetAppointment.setBusy(true);
        JsonObject jo = createRequestBody(patientType, appointmentDetail);
        // The provider-specific details sit under the key "jSonBillHospitalSoftTechExtras", next
        // to the top-level operator, amount, service charge and subscriber fields.
        jo.add("jSonBillHospitalSoftTechExtras",
                createJsonBillHospitalSoftTechExtras(appointmentDetail, patientType));


        disposables.add(ProductsRepo.BillPayment(requireContext(), jo)
                .subscribeWith(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // Start the payment result

                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        // Reads the response's "data" object and passes its message to the result
                        // screen, flagged as a success, with "Payment is successful" given to
                        // JsonUtils.safeString as the fallback.
                        Intent intent = new Intent(requireContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_TYPE", "Hospital");
                        intent.putExtra("INTENT_MESSAGE", JsonUtils.safeString(data.get("message"), "Payment is successful"));
                        intent.putExtra("INTENT_IS_SUCCESS", true);
                        startActivity(intent);
                        // Finishing the host activity removes the whole hospital flow, so pressing
                        // back on the result screen does not return here.
                        requireActivity().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Frees the button so the user can try again after the error dialog.
                        btnGetAppointment.setBusy(false);
                        e.printStackTrace();
                        QuickUI.errDialog(requireContext(), e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        btnGetAppointment.setBusy(false);
                    }
                }));

    }


    /**
     * Builds the extras from ids taken from the nested ticket type, district, local body and
     * department objects, plus the patient's own fields. isFollowUp is true only for OLD_PATIENT,
     * and getGender is sent under both genderId and gender.
     */
    private JsonObject createJsonBillHospitalSoftTechExtras(AppointmentDetail appointmentDetail, int patientType) {
        JsonObject jo = new JsonObject();
        jo.addProperty("patientId", appointmentDetail.getId());
        jo.addProperty("isFollowUp", patientType == HospitalConstant.OLD_PATIENT);
        jo.addProperty("ticketTypeId", appointmentDetail.getHospitalTicketType().getId());
        jo.addProperty("age", appointmentDetail.getAge());
        jo.addProperty("ageType", appointmentDetail.getAgeTypes());
        jo.addProperty("genderId", appointmentDetail.getGender());
        jo.addProperty("gender", appointmentDetail.getGender());
        jo.addProperty("districtId", appointmentDetail.getHospitalDistrict().getId());
        jo.addProperty("localBodyId", appointmentDetail.getHospitalLocalBody().getId());
        jo.addProperty("departmentId", appointmentDetail.getHospitalDepartment().getId());
        jo.addProperty("wardNo", appointmentDetail.getWardNo());
        jo.addProperty("address", appointmentDetail.getAddress());
        jo.addProperty("email", appointmentDetail.getEmail());
        jo.addProperty("mobileNumber", appointmentDetail.getMobileNo());
        return jo;
    }

    /**
     * The amount field carries the ticket rate alone, because the service charge has its own key.
     * The patient name goes in as subscriber.
     */
    private JsonObject createRequestBody(int patientType, AppointmentDetail appointmentDetail) {
        JsonObject jo = new JsonObject();

        jo.addProperty("operatorCode", HospitalConstant.TEKU_HOSPITAL_OP_CODE);
        jo.addProperty("amount", patientType == HospitalConstant.OLD_PATIENT ?
                appointmentDetail.getHospitalTicketType().getOldPatientRate()
                : appointmentDetail.getHospitalTicketType().getNewPatientRate());
        jo.addProperty("serviceCharge", appointmentDetail.getServiceCharge());
        jo.addProperty("subscriber", appointmentDetail.getName());

        return jo;
    }


    /**
     * Builds parallel label and value lists for DetailRecyclerAdapter. The lists stay the same
     * length because addItemIfNotEmpty adds to both or to neither. The ticket price row always
     * appears, since the "Rs. " prefix makes it non-empty.
     */
    private void setPatientDetailRecyclerView(AppointmentDetail appointmentDetail, String amount) {
        ArrayList<String> mLabel = new ArrayList<>();
        ArrayList<String> mValue = new ArrayList<>();

        addItemIfNotEmpty(mLabel, mValue, "Name", appointmentDetail.getName());
        addItemIfNotEmpty(mLabel, mValue, "Gender", appointmentDetail.getGender());
        addItemIfNotEmpty(mLabel, mValue, "Age", appointmentDetail.getAge());
        addItemIfNotEmpty(mLabel, mValue, "Age type", appointmentDetail.getAgeTypes());
        addItemIfNotEmpty(mLabel, mValue, "Mobile number", appointmentDetail.getMobileNo());
        addItemIfNotEmpty(mLabel, mValue, "Email", appointmentDetail.getEmail());
        addItemIfNotEmpty(mLabel, mValue, "Address", appointmentDetail.getAddress());
        addItemIfNotEmpty(mLabel, mValue, "Department", appointmentDetail.getHospitalDepartment().getName());
        addItemIfNotEmpty(mLabel, mValue, "District", appointmentDetail.getHospitalDistrict().getName());
        addItemIfNotEmpty(mLabel, mValue, "Local body", appointmentDetail.getHospitalLocalBody().getName());
        addItemIfNotEmpty(mLabel, mValue, "Ward no", appointmentDetail.getWardNo());
        addItemIfNotEmpty(mLabel, mValue, "Ticket Type", appointmentDetail.getHospitalTicketType().getName());
        addItemIfNotEmpty(mLabel, mValue, "Ticket price", "Rs. " + amount);

        DetailRecyclerAdapter detailRecyclerAdapter =
                new DetailRecyclerAdapter(mLabel, mValue, requireActivity());
        recyclerViewPatientDetail.setAdapter(detailRecyclerAdapter);
        recyclerViewPatientDetail.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so such fields are dropped instead of
     * showing as blank rows.
     */
    private void addItemIfNotEmpty(ArrayList<String> mLabel, ArrayList<String> mValue, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            mLabel.add(label);
            mValue.add(value);
        }
    }

    private void initView(View v) {
        textViewAmountValue = v.findViewById(R.id.text_view_amount_value);
        textViewServiceChargeValue = v.findViewById(R.id.text_view_service_charge_value);
        recyclerViewPatientDetail = v.findViewById(R.id.recycler_view_patient_detail);
        btnGetAppointment = v.findViewById(R.id.btn_get_appointment);
    }
}

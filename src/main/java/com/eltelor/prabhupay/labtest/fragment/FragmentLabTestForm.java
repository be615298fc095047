/*
 * Collects patient and appointment details for a lab booking and writes them, with the computed
 * total, into the parent SelectTestActivity's shared FinalLabTestModel. When the view is created,
 * it binds the views, restores earlier entries from that model and shows the HSC checkbox only
 * when the lab offers it. The confirm button validates the inputs, fills the model through
 * setValues and asks the activity to move to step 2. KYC-verified users also get a Myself/Others
 * toggle that fills the name, mobile and email fields from UserCore or clears them.
 */
package com.eltelor.prabhupay.labtest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.labtest.activity.SelectTestActivity;
import com.eltelor.prabhupay.labtest.adapter.LabBillDetailsAdapter;
import com.eltelor.prabhupay.labtest.model.FinalLabTestModel;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DatePickerView;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.FormInputView;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentLabTestForm extends CoordinatedFragment {

    TextView labName, labAddress, labPhone;
    RecyclerView recyclerView;
    LabBillDetailsAdapter adapter;
    CheckBox hscRequest;
    /**
     * Starts false and changes only through the checkbox listener, so a hidden or untouched
     * checkbox leaves the HSC charge out of the total.
     */
    Boolean isHSCRequest = false;
    FinalLabTestModel finalLabTestModel;
    SelectTestActivity parentActivity;
    LinearLayout formPopup;
    DatePickerView appointmentDate;

    FormInputView patientName, mobileNumber, email, address;
    AnimButton btnPay, btnConfirm;

    double totalAmount = 0;
    TextView  myself,others;
    private BottomSheetDialog dialog;
    public static FragmentLabTestForm newInstance() {
        return new FragmentLabTestForm();
    }

    ArrayList<DropdownViews.NameValue> nameValues = new ArrayList<>();

    @Override
    public void onViewCreated(View mView, Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);
        initView(mView);
        // parentActivity must be set before restoreForm runs, because restoreForm skips restoring
        // when parentActivity is null.
        parentActivity = (SelectTestActivity) getActivity();
        restoreForm();
        finalLabTestModel = parentActivity.finalLabTestModel;

        // isHscAvailable must be present in finalRequestObject; Gson's get returns null for a
        // missing key, and getAsBoolean would then throw.
        if (SelectTestActivity.finalRequestObject.get("isHscAvailable").getAsBoolean()) {
            hscRequest.setVisibility(View.VISIBLE);
        } else {
            hscRequest.setVisibility(View.GONE);
        }

        hscRequest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHSCRequest = isChecked;
            }
        });


        btnConfirm.setOnClickListener(view -> {
            // Any invalid input leaves the form in place, and the model is written only when all
            // five checks pass.
            if (isValid()) {
                setValues();
                parentActivity.transactTo(2);
            } else return;
        });

    }

    private void setValues() {
        // The total is reset here, so repeated confirms recompute it rather than accumulate.
        totalAmount = 0;
        // The new array holds the same JsonObject instances as finalRequestObject's list, not
        // copies.
        JsonArray bookedTests = new JsonArray();
        for (JsonElement element : SelectTestActivity.finalRequestObject.get("bookedTestList").getAsJsonArray()) {
            JsonObject bookedTest = element.getAsJsonObject();
            bookedTests.add(bookedTest);
            int quantity = bookedTest.get("quantity").getAsInt();
            double rate = bookedTest.get("rate").getAsDouble();
            // For rate 500 × quantity 2 plus rate 300 × quantity 1, this loop gives 1300.0.
            totalAmount += quantity * rate;
        }
        // The HSC charge is parsed from its string form as a float and added, so hscCharge "100"
        // turns 1300.0 into 1400.0.
        if (isHSCRequest) {
            float hscCharge = Float.parseFloat(SelectTestActivity.finalRequestObject.get("hscCharge").getAsString());
            totalAmount += hscCharge;
        }

        finalLabTestModel.operatorId = "95";
        finalLabTestModel.customerId = UserCore.customerId;
        finalLabTestModel.labId = SelectTestActivity.finalRequestObject.get("labId").getAsString();
        finalLabTestModel.name = patientName.getText();
        finalLabTestModel.mobile = mobileNumber.getText();
        finalLabTestModel.email = email.getText();
        finalLabTestModel.address = address.getText();
        finalLabTestModel.appointmentDate = appointmentDate.getText();
        // String.valueOf on a double keeps the decimal part, so a total of 1400 is stored as
        // "1400.0".
        finalLabTestModel.totalAmount = String.valueOf(totalAmount);
        finalLabTestModel.hscRequest = isHSCRequest;
        // hscCharge is set to "0" when no HSC is requested, so the model does not keep a charge
        // from an earlier confirm made with the box checked.
        if (isHSCRequest)
            finalLabTestModel.hscCharge = SelectTestActivity.finalRequestObject.get("hscCharge").getAsString();
        else
            finalLabTestModel.hscCharge = "0";
        finalLabTestModel.bookedTestList = bookedTests;
        finalLabTestModel.requestFromFlag = 0;
    }

    /**
     * Checks stop at the first invalid field, so later fields are not checked in that call.
     */
    private boolean isValid() {
        if (!patientName.isValid()) return false;
        if (!mobileNumber.isValid()) return false;
        if (!email.isValid()) return false;
        if (!address.isValid()) return false;
        if (!appointmentDate.isValid()) return false;

        return true;
    }

    private void initView(View mView) {
        btnConfirm = mView.findViewById(R.id.pay_btn);
        patientName = mView.findViewById(R.id.patient_name);
        mobileNumber = mView.findViewById(R.id.lab_mobile);
        email = mView.findViewById(R.id.lab_email);
        address = mView.findViewById(R.id.lab_address);
        appointmentDate = mView.findViewById(R.id.lab_date_picker);
        hscRequest = mView.findViewById(R.id.lab_check_box);
        // The clock is read once when the view is built, so the minimum date does not change if
        // the form stays open past noon.
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int min = instance.get(Calendar.MINUTE);
        // At 12:30 or 13:00 the second argument is 1. At exactly 12:00 the minute is 0, so it is
        // 0.
        if (hour > 12 || (hour == 12 && min > 0))
            appointmentDate.setMinDate(5, 1);
        else
            appointmentDate.setMinDate(5, 0);
        appointmentDate.setMaxDate(5, 10);
        formPopup = mView.findViewById(R.id.formPopUp);
        myself = mView.findViewById(R.id.myself);
        others = mView.findViewById(R.id.others);
        // The Myself/Others popup is made visible only for KYC-verified users; otherwise it keeps
        // the visibility set in the layout.
        if(UserCore.isKycVerified){
            formPopup.setVisibility(View.VISIBLE);
        }
        myself.setOnClickListener(view1 -> {
            // Double spaces in the stored full name are collapsed pair by pair, so a name with two
            // spaces between its parts ends up with one.
            setDatas(UserCore.fullName.replace("  ", " "), UserCore.mobileNumber, UserCore.email);
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });
        others.setOnClickListener(view -> {
            // Others clears only the name, mobile and email; the address and date keep what the
            // user entered.
            setDatas("", "", "");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));

        });
    }
    public void setDatas(String name, String mobileNumber,String email) {
        this.patientName.setText(name);
        this.mobileNumber.setText(mobileNumber);
        this.email.setText(email);
    }
    /**
     * Restores only non-null, non-empty values from the shared model, so returning to this step
     * shows the earlier input while untouched fields keep their defaults.
     */
    private void restoreForm() {
        if (parentActivity != null) {
            if (parentActivity.finalLabTestModel.name != null && !parentActivity.finalLabTestModel.name.isEmpty()) {
                patientName.setText(parentActivity.finalLabTestModel.name);
            }
            if (parentActivity.finalLabTestModel.mobile != null && !parentActivity.finalLabTestModel.mobile.isEmpty()) {
                mobileNumber.setText(parentActivity.finalLabTestModel.mobile);
            }
            if (parentActivity.finalLabTestModel.email != null && !parentActivity.finalLabTestModel.email.isEmpty()) {
                email.setText(parentActivity.finalLabTestModel.email);
            }
            if (parentActivity.finalLabTestModel.address != null && !parentActivity.finalLabTestModel.address.isEmpty()) {
                address.setText(parentActivity.finalLabTestModel.address);
            }
            if (parentActivity.finalLabTestModel.appointmentDate != null && !parentActivity.finalLabTestModel.appointmentDate.isEmpty()) {
                appointmentDate.setText(parentActivity.finalLabTestModel.appointmentDate);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lab_test_form_layout, container, false);
    }

    @Override
    public String getTitle() {
        return "Form";
    }

}

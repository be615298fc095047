/*
 * Shows a patient-type screen with two cards, and each card navigates to the form, passing either
 * the new-patient or the old-patient constant as the patient type.
 */
package com.eltelor.prabhupay.hospital.newone.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.hospital.newone.constant.HospitalConstant;

public class HospitalPatientTypeFragment extends Fragment {

    public HospitalPatientTypeFragment(){}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_hospital_patient_type, container, false);
        CardView cardNewPatient = view.findViewById(R.id.card_new_patient);
        cardNewPatient.setOnClickListener((e)-> {
            // The lambda captures the inflated view, so the controller is looked up from the view
            // hierarchy at click time.
            Navigation.findNavController(view).navigate(HospitalPatientTypeFragmentDirections.actionPatientTypeToForm(HospitalConstant.NEW_PATIENT));
        });

        CardView cardOldPatient = view.findViewById(R.id.card_old_patient);
        cardOldPatient.setOnClickListener((e)-> {
            Navigation.findNavController(view).navigate(HospitalPatientTypeFragmentDirections.actionPatientTypeToForm(HospitalConstant.OLD_PATIENT));
        });
        return view;
    }
}

/*
 * Shows the patient type choice as two cards. Tapping either asks the hosting HospitalHomeActivity
 * to add an AppointmentDetailsFragment for "old" or "new" patients.
 */
package com.eltelor.prabhupay.hospital;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;

public class PatientSelectFragment extends Fragment {

    private static final String NEW_PATIENT = "new";
    private static final String OLD_PATIENT = "old";
    private CardView oldPatientContainer, newPatientContainer;

    public static PatientSelectFragment newInstance() {
        return new PatientSelectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_type, container, false);
        initViewsComponents(view);

        // Attached after initViewsComponents has found both cards; the listener fields are set
        // when the fragment is constructed, so they already exist here.
        oldPatientContainer.setOnClickListener(handleOldPatient);
        newPatientContainer.setOnClickListener(handleNewPatient);

        return view;
    }

    private void initViewsComponents(View mView) {
        oldPatientContainer = mView.findViewById(R.id.container_oldPatient);
        newPatientContainer = mView.findViewById(R.id.container_newPatient);
    }

    /**
     * Passing true puts this step on the back stack, so a back press removes the appointment
     * screen and returns to this choice.
     */
    private final View.OnClickListener handleOldPatient = view -> {
        ((HospitalHomeActivity)getActivity()).transitionFragment(
                AppointmentDetailsFragment.newInstance(OLD_PATIENT), true);
    };

    private final View.OnClickListener handleNewPatient = view -> {
        ((HospitalHomeActivity)getActivity()).transitionFragment(
                AppointmentDetailsFragment.newInstance(NEW_PATIENT), true);

    };


}

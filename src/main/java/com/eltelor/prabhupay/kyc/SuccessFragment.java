/*
 * Shows the last screen of the KYC registration flow. When the finish button is tapped, it closes
 * the hosting registration activity and opens StarterActivity.
 */
package com.eltelor.prabhupay.kyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.StarterActivity;

public class SuccessFragment extends Fragment {

    Button finishRegistration;
    KYCDetailsRegistrationActivity parentActivity;

    public static SuccessFragment newInstance() {
        return new SuccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type. The reference is kept for the click handler.
        parentActivity = (KYCDetailsRegistrationActivity) getActivity();
        return inflater.inflate(R.layout.fragment_kyc_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        finishRegistration = view.findViewById(R.id.finish);
        // finish only marks the activity to close, so startActivity still runs through the
        // fragment's live host afterward. The registration screen then leaves the back stack.
        finishRegistration.setOnClickListener(v -> {
            parentActivity.finish();
            startActivity(new Intent(parentActivity, StarterActivity.class));
        });
    }
}

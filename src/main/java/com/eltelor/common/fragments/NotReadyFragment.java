/*
 * Shows a fixed placeholder layout for a feature that is not available yet, with no state or
 * logic.
 */
package com.eltelor.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltelor.R;

public class NotReadyFragment extends Fragment {

    private static final String TAG = "NotReadyFragment";

    /**
     * Builds and returns a new fragment with no arguments; because it is an instance method, a
     * caller needs an existing instance to call it.
     */
    public NotReadyFragment newInstance() {
        return new NotReadyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_not_yet_available, container, false);
    }
}

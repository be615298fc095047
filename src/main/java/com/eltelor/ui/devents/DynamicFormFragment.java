/*
 * A coordinated fragment whose only custom behaviour is reporting the fixed title "Please Fill
 * Form"; attaching just defers to the parent.
 */
package com.eltelor.ui.devents;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eltelor.utils.ui.CoordinatedFragment;

public class DynamicFormFragment extends CoordinatedFragment {
    private static final String TAG = "DynamicFormFragment";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public String getTitle() {
        return "Please Fill Form";
    }
}

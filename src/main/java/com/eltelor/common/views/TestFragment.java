/*
 * Fragment that only inflates a test form layout and gives a fixed title through
 * CoordinatedFragment's getTitle.
 */
package com.eltelor.common.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltelor.R;
import com.eltelor.utils.ui.CoordinatedFragment;

@SuppressWarnings("ConstantConditions")
public class TestFragment extends CoordinatedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_only_form, container, false);
    }

    @Override
    public String getTitle() {
        return "Test Title";
    }


}

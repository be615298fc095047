package com.eltelor.utils.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet showing the given layout; the binder wires its views once inflated.
 */
public class BottomsheetMaker extends BottomSheetDialogFragment {

    public interface ViewBinder {
        void bind(View view);
    }

    private int layoutId;
    private ViewBinder binder;

    /**
     * Needed when the framework recreates the fragment; such an instance is dismissed at once.
     */
    public BottomsheetMaker() { }

    public BottomsheetMaker(int layoutId, ViewBinder binder) {
        this.layoutId = layoutId;
        this.binder = binder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layoutId == 0) {
            dismissAllowingStateLoss();
            return null;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (binder != null) binder.bind(view);
    }
}

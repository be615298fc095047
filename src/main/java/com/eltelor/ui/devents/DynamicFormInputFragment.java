/*
 * Shows a dynamic input form inside a vertical RecyclerView and reports its title for the
 * surrounding screen. newInstance writes the title into the form's argument bundle. onViewCreated
 * reads the title back from that bundle and falls back to "Input Form" when none was set.
 */
package com.eltelor.ui.devents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;
import com.eltelor.utils.ui.FragmentMeta;

public class DynamicFormInputFragment extends com.eltelor.utils.ui.dynamic_form.DynamicFormFragment
        implements FragmentMeta {
    public static final String TITLE = "FRAGMENT_TITLE";
    private String _title = "Input Form";

    /**
     * Writes the title into the caller's own bundle before attaching it, so formArguments must be
     * non-null and is changed in place.
     */
    public static DynamicFormInputFragment newInstance(String title, Bundle formArguments) {
        DynamicFormInputFragment f = new DynamicFormInputFragment();
        formArguments.putString(TITLE, title);
        f.setArguments(formArguments);
        return f;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_input, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The parent's setup runs first; only the title and layout manager are handled here, and
        // no adapter is attached in this class.
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Reading the title from arguments rather than a constructor lets it survive the
            // fragment being re-created from its saved arguments.
            _title = getArguments().getString(TITLE, _title);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, which is why
     * arguments carry the data instead.
     */
    public DynamicFormInputFragment() {
    }

    @Override
    public String getTitle() {
        return _title;
    }

}

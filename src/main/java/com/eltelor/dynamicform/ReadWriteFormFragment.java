/*
 * Form fragment with two panels, each filled from the same FormMeta argument. The submit button
 * runs onResult, which checks only the write-panel items. If all of them pass, it hands them to
 * the host activity along with the tag stored under OBX_NAME and the meta.
 */
package com.eltelor.dynamicform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltelor.R;
import com.eltelor.dynamicform.utils.FormItem;
import com.eltelor.dynamicform.utils.FormMeta;

import java.util.List;

public class ReadWriteFormFragment extends FormCreatorFragment {
    private LinearLayout readOnlyContainer;
    private LinearLayout writeOnlyContainer;
    private Button submit;

    private List<FormItem> readOnlyItems;
    private List<FormItem> writeOnlyItems;


    /**
     * The bundle must hold a FormMeta under INTENT_FORM_META and a tag under OBX_NAME before
     * onCreateView runs.
     */
    public static ReadWriteFormFragment newInstance(Bundle b) {
        ReadWriteFormFragment readWriteFormFragment = new ReadWriteFormFragment();
        readWriteFormFragment.setArguments(b);
        return readWriteFormFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_read_write_form, container, false);

        readOnlyContainer = v.findViewById(R.id.read_only_container);
        writeOnlyContainer = v.findViewById(R.id.write_only_container);
        submit = v.findViewById(R.id.submit);

        submit.setOnClickListener(view -> onResult());

        getArguments();

        readOnlyItems = createDynamicForm(INTENT_FORM_META);
        // A second call is needed because a View can have only one parent; adding the first list's
        // views to a second container would throw.
        writeOnlyItems = createDynamicForm(INTENT_FORM_META);

        addAllViewsTo(readOnlyContainer, readOnlyItems);
        addAllViewsTo(writeOnlyContainer, writeOnlyItems);

        return v;
    }

    @Override
    protected void onResult() {

        // Stops at the first failing item and shows a toast, so nothing is submitted unless every
        // item validates.
        for (FormItem item : writeOnlyItems)
            if (!item.validate()) {
                Toast.makeText(getContext(), "Not validated", Toast.LENGTH_SHORT).show();
                return;
            }
        // The host activity must implement DynamicFormContainer, or the cast on the next line
        // fails.
        String obxName = getArguments().getString(OBX_NAME);
        ((DynamicFormContainer) getActivity()).submitAllInput(obxName, writeOnlyItems, (FormMeta) getArguments().getParcelable(INTENT_FORM_META));

    }

}

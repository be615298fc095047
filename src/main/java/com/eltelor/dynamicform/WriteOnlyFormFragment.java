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

/**
 * Single-form fragment whose button validates every item and passes them to the host activity.
 */
public class WriteOnlyFormFragment extends FormCreatorFragment {

    private LinearLayout formContainer;
    private Button paymentDetails;
    private List<FormItem> formItemList;

    public static WriteOnlyFormFragment newInstance(Bundle b) {
        WriteOnlyFormFragment writeOnlyFormFragment = new WriteOnlyFormFragment();
        writeOnlyFormFragment.setArguments(b);
        return writeOnlyFormFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_write_only_form, container, false);

        formContainer = v.findViewById(R.id.form_container_recursive);
        paymentDetails = v.findViewById(R.id.payment_details);
        paymentDetails.setOnClickListener(view -> onResult());

        // A fresh item list and fresh views are built on every onCreateView call.
        formItemList = createDynamicForm(INTENT_FORM_META);

        addAllViewsTo(formContainer, formItemList);

        return v;
    }

    @Override
    public void onResult() {

        // Stops at the first invalid item and shows a toast, so nothing is submitted.
        for (FormItem formItem : formItemList)
            if (!formItem.validate()) {
                Toast.makeText(getContext(), "Form not validated", Toast.LENGTH_SHORT).show();
                return;
            }

        // The host activity must implement DynamicFormContainer, or the cast throws
        // ClassCastException.
        String obxName = getArguments().getString(OBX_NAME);

        ((DynamicFormContainer) getActivity()).submitAllInput(obxName, formItemList,(FormMeta) getArguments().getParcelable(INTENT_FORM_META));

    }


}

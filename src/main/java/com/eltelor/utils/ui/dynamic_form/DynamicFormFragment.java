/*
 * Reads parcelled FormItem lists from the fragment arguments and turns each item into a view
 * through FormCreatorFactory. Subclasses first call createDynamicForm with a key, then pass the
 * list to addAllViewsTo with a container.
 */
package com.eltelor.utils.ui.dynamic_form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltelor.ui.devents.FormCreatorFactory;

import java.util.ArrayList;
import java.util.List;

abstract public class DynamicFormFragment extends Fragment {

    public static final String INTENT_FORM_META = "INTENT_FORM_META";
    protected Context context;

    /**
     * Reads the FormItems stored under the given key in the fragment arguments
     *
     * @return list of FormItems
     */
    protected ArrayList<FormItem> createDynamicForm(String formMetaKey) {
        Bundle bundle = getArguments();
        if (bundle == null) throw new RuntimeException("Bundle is null; Should contain FormItems");
        // Items are rebuilt through FormItem.CREATOR; a missing key yields whatever
        // getParcelableArrayList returns for it.
        return bundle.getParcelableArrayList(formMetaKey);
    }

    /**
     * Uses the context stored in onAttach, so it is meant to run only once the fragment is
     * attached.
     */
    protected void addAllViewsTo(ViewGroup viewGroup, List<FormItem> formItems) {
        for (FormItem formItem : formItems) {
            View view = FormCreatorFactory.create(context, formItem);
            viewGroup.addView(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

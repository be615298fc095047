/*
 * Base fragment that builds form views from a FormMeta kept in its arguments bundle and attaches
 * them to a layout. createDynamicForm reads the parcelable meta under a given key, makes one view
 * per named field through ViewFormFactory, and wraps each view in a FormItem. addAllViewsTo then
 * adds those views in list order. Subclasses must set the arguments before the view is created,
 * and they decide in onResult what to do with the items.
 */
package com.eltelor.dynamicform;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltelor.dynamicform.utils.FormItem;
import com.eltelor.dynamicform.utils.FormMeta;
import com.eltelor.dynamicform.utils.ViewFormFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FormCreatorFragment extends Fragment {


    public static final String INTENT_FORM_META = "INTENT_FORM_META";
    public static final String OBX_NAME = "OBX_NAME";

    protected abstract void onResult();

    protected List<FormItem> createDynamicForm(String metaDataKey) {
        Bundle args = getArguments();

        // Arguments are required, since the metadata can only be read from them.
        if (args == null) throw new RuntimeException("Bundle is null");

        List<FormItem> formItemList = new ArrayList<>();
        FormMeta formMeta = args.getParcelable(metaDataKey);

        Map<String, String> formMetaTypes = formMeta.getAllFormMetaTypes();
        Map<String, ViewFormFactory.Validations> formMetaValidations = formMeta.getFormMetaValidations();
        Map<String, ViewFormFactory.Validations> formMetaRestrictions = formMeta.getFormMetaRestrictions();
        formMeta.getFormMetaExtra();

        // FormMeta's maps are HashMaps, so field order on screen follows hash order, not the order
        // in which fields were added.
        for (String key : formMetaTypes.keySet()) {
            // addFormMeta puts each name into all four maps, so these lookups line up per key; a
            // null stored there is passed to ViewFormFactory as is.
            formItemList.add(new FormItem(key,
                    ViewFormFactory.getView(getContext(), formMetaTypes.get(key),
                            formMetaValidations.get(key), formMetaRestrictions.get(key)),
                    formMetaTypes.get(key),
                    formMetaValidations.get(key),
                    formMetaRestrictions.get(key)));
        }

        return formItemList;
    }

    protected void addAllViewsTo(ViewGroup container, List<FormItem> formItems) {

        for (FormItem item : formItems)
            container.addView(item.getView());

    }


}

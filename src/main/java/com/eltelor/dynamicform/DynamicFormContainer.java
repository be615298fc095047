/*
 * Callback through which a form fragment hands its items, its tag and its metadata to the host
 * activity.
 */
package com.eltelor.dynamicform;

import com.eltelor.dynamicform.utils.FormItem;
import com.eltelor.dynamicform.utils.FormMeta;

import java.util.List;

public interface DynamicFormContainer {
    void submitAllInput(String OBXName, List<FormItem> formItemList, FormMeta formMeta);
}

/*
 * Configures form widgets from an instructions Bundle whose keys are a field prefix plus a suffix,
 * such as "et1." plus "title." giving "et1.title.". A "res." key names an entry in the
 * coordinator's prevResponder, so values from earlier form steps can fill later ones. mapTo works
 * the other way and writes a widget value into a JsonObject under a property name taken from the
 * Bundle.
 */
package com.eltelor.dyform.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.utils.JsonUtils;

import java.util.ArrayList;

public class ViewTransformer {
    /**
     * Applies the hint, input type, fixed value, disabled state and prevResponder value in that
     * order, so a "res." value replaces a "value." text. An empty or absent title hides both the
     * layout and the field.
     */
    public static void initEditText(Bundle instructions, FormCoordinator coordinator, String key, TextInputLayout editTextLayout, TextInputEditText editText) {
        String hint = instructions.getString(key + "title.", "");
        int inputType = instructions.getInt(key + "input_type.", -1);
        int validationType = instructions.getInt(key + "validation_type.", -1);
        String value = instructions.getString(key + "value.", null);
        String res = instructions.getString(key + "res.", null);
        boolean disabled = instructions.getBoolean(key + "disabled.", false);
        editTextLayout.setHint(hint);

        // -1 is the default when no input type is given, so the field keeps the type from its
        // layout.
        if (inputType != -1) {
            editText.setInputType(inputType);
        }

        if (value != null) {
            editText.setText(value);
        }

        if (disabled) {
            editText.setEnabled(false);
        }

        if (res != null) {
            // res is looked up through JsonUtils.from against prevResponder, and the result must
            // be readable as a string.
            JsonElement e = JsonUtils.from(coordinator.prevResponder, res);
            editText.setText(e.getAsString());
        }

        if (hint.isEmpty()) {
            editTextLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the spinner from the string list under "value.". When "res." is set, the list comes
     * from prevResponder instead: a JSON array is used directly, and any other value is read as a
     * string and parsed as a JSON array, so the string ["a","b"] gives the items a and b. With no
     * list from either source the spinner is hidden.
     */
    public static void initSpinners(Bundle instructions, FormCoordinator coordinator, Context context, String key, Spinner spinner) {

        ArrayList<String> data = instructions.getStringArrayList(key + "value.");
        String res = instructions.getString(key + "res.", null);
        if (res != null) {
            if (coordinator.prevResponder.get(res).isJsonArray()) {
                data = JsonUtils.toList(coordinator.prevResponder.get(res).getAsJsonArray());
            } else {
                data = JsonUtils.toList(new JsonParser().parse(coordinator.prevResponder.get(res).getAsString()).getAsJsonArray());
            }
        }

        if (data != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, data);
            spinner.setAdapter(adapter);
        }
        else {
            if(data==null)spinner.setVisibility(View.GONE);
        }

    }
    /**
     * When both "res." and "value." are set, the fixed value is applied last and wins.
     */
    public static void initTextView(Bundle instructions, FormCoordinator coordinator, String key, TextView textView) {
        // extras response
        String res = instructions.getString(key + "res.", null);
        if (res != null) {
            textView.setText(coordinator.prevResponder.get(res).getAsString());
        }

        //extras value;
        String value = instructions.getString(key + "value.", null);
        if (value != null) {
            textView.setText(value);
        }
    }
    /**
     * Only the label is set here; click handling stays with the caller.
     */
    public static void initButton(Bundle instructions, FormCoordinator coordinator, String key, Button submit) {
        String label = instructions.getString(key + "title.", null);
        if (label != null) {
            submit.setText(label);
        }
    }
    /**
     * groupKey is the full Bundle key, such as "et1.map_to_name.", and its value names the JSON
     * property to write. With no such entry, nothing is written.
     */
    public static void mapTo(Bundle instructions,JsonObject obj,String groupKey,String value){
        String fWrite=instructions.getString(groupKey,null);
        if (fWrite != null) {
            obj.addProperty(fWrite,value);
        }
    }
}

/*
 * Base for form child fragments: init takes the argument bundle as instructions, throws if there
 * is none, then hands it to the subclass's getInstructions. Helpers read values from the shared
 * coordinator, copy mapped values into finalResponder and test instruction keys.
 */
package com.eltelor.dyform;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.dyform.utils.IForm;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.ui.ProgressTrigger;

public abstract class IFormFragment extends Fragment implements IForm, ProgressTrigger {

    protected Bundle instructions;
    protected FormCoordinator coordinator;

    /**
     * Call only after setCoordinator, since getInstructions implementations read coordinator.
     */
    protected void init() {
        instructions = getArguments();
        if (instructions == null) {
            throw new Error("instructions not specified");
        }

        getInstructions(instructions);
    }

    protected abstract void getInstructions(Bundle arguments);

    @Override public void setCoordinator(FormCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    /**
     * When both responders hold the key, prevResponder wins.
     */
    protected String getFromRes(String key) {
        JsonElement p = coordinator.prevResponder.get(key);
        if (p != null) return p.getAsString();
        return coordinator.finalResponder.get(key).getAsString();
    }

    /**
     * For key "form_write_to_final.res.id" with value "uid", finalResponder.uid becomes the "id"
     * value found in prevResponder via JsonUtils.from, else prevResponder's own "uid", else null.
     */
    protected void mapFromNextToFinal() {

        for (String i : instructions.keySet()) {
            if (i.startsWith(FormFragment.F_WRITE_TO_FINAL_RESPONDER + FormFragment.F_FROM_RES_KEY)) {
                String from = i.replace(FormFragment.F_WRITE_TO_FINAL_RESPONDER + FormFragment.F_FROM_RES_KEY, "");
                String to = instructions.getString(i);

                JsonElement fromElement = JsonUtils.from(coordinator.prevResponder, from);
                String deductedValue =
                    fromElement != null
                    ? fromElement.getAsString()
                    : null;
                JsonElement toElement = coordinator.prevResponder.get(to);
                deductedValue = deductedValue == null && toElement != null ? toElement.getAsString() : deductedValue;

                coordinator.finalResponder.addProperty(to, deductedValue);
                // just map from prev to final dont do anything else
            }
        }
    }

    /**
     * True if one instruction key contains both substrings anywhere, e.g. key "rv_" with part
     * "filter." matches "rv_filter.".
     */
    protected boolean hasKeyPart(String key, String keyPart) {
        for (String i : instructions.keySet()) {
            if (i.contains(keyPart) && i.contains(key)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * A form step with up to four text inputs, an extra text view and a submit button, each set up
 * from instructions through ViewTransformer. On submit, the field texts are written into the
 * coordinator's prevResponder, and prevResponder may be reset when "clear_prev_res." is true. If
 * "request_name." is set, a repository request is then sent with prevResponder; its response
 * replaces prevResponder and moves the activity to the next step. Without a request name the step
 * advances at once. The observer of the latest request is disposed with the view.
 */
package com.eltelor.dyform.writeforms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.dyform.FormCoordinatorActivity;
import com.eltelor.dyform.IFormFragment;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.dyform.utils.ViewTransformer;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class TextFieldsWriteFragment extends IFormFragment implements IWritableForm {
    /**
     * Kept to 23 characters, the log tag length limit on older Android versions.
     */
    public static final String TAG = "SingleFieldWriteFragmen";
    public static final String F_ET1 = "et1.";
    public static final String F_ET2 = "et2.";
    public static final String F_ET3 = "et3.";
    public static final String F_ET4 = "et4.";
    public static final String F_SUBMIT = "submit.";
    public static final String F_EXTRA = "extra.";

    private TextInputEditText et1, et2, et3, et4;
    private TextInputLayout et1Layout, et2Layout, et3Layout, et4Layout;
    private Button submit;
    private TextView extra;
    /**
     * Only the most recent request's observer is kept here; onDestroyView disposes that one.
     */
    private DisposableObserver<JsonObject> requestObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dy_form_single_et_field, container, false);
        et1 = view.findViewById(R.id.et1);
        et1Layout = view.findViewById(R.id.et1_layout);
        et2 = view.findViewById(R.id.et2);
        et2Layout = view.findViewById(R.id.et2_layout);
        et3 = view.findViewById(R.id.et3);
        et3Layout = view.findViewById(R.id.et3_layout);
        et4 = view.findViewById(R.id.et4);
        et4Layout = view.findViewById(R.id.et4_layout);
        extra = view.findViewById(R.id.extra);
        submit = view.findViewById(R.id.submit);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Null when no request has been made yet, for example before the first submit or when no
        // "request_name." is set.
        if (requestObserver != null) {
            requestObserver.dispose();
        }
        super.onDestroyView();
    }

    @Override
    protected void getInstructions(Bundle instructions) {
        initETs();
        initExtra();
        initSubmit();
    }

    @Override
    public void setCoordinator(FormCoordinator args) {
        coordinator = args;
    }

    private void initETs() {
        ViewTransformer.initEditText(instructions, coordinator, F_ET1, et1Layout, et1);
        ViewTransformer.initEditText(instructions, coordinator, F_ET2, et2Layout, et2);
        ViewTransformer.initEditText(instructions, coordinator, F_ET3, et3Layout, et3);
        ViewTransformer.initEditText(instructions, coordinator, F_ET4, et4Layout, et4);
    }

    private void initExtra() {
        ViewTransformer.initTextView(instructions, coordinator, F_EXTRA, extra);
    }

    private void initSubmit() {
        ViewTransformer.initButton(instructions, coordinator, F_SUBMIT, submit);
        submit.setOnClickListener(view -> {
            onSubmit();
        });
    }


    public void onSubmit() {
        if (!validated()) {
            return;
        }
        // Values are mapped before the request is built, because the request takes prevResponder
        // as its input.
        mapResponders();
        setBusy(TAG, true);
        request();
    }

    /**
     * Each field is first written into prevResponder under its "form_write_to_final." name, and
     * then mapFromNextToFinal runs. Clearing comes after that call, so the call still sees those
     * values. After the reset only the "map_to_name." entries written below reach the request.
     */
    private void mapResponders() {
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et1.form_write_to_final.", et1.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et2.form_write_to_final.", et2.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et3.form_write_to_final.", et3.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et4.form_write_to_final.", et4.getText().toString());
        mapFromNextToFinal();
        if (instructions.getBoolean("clear_prev_res.", false)) {
            // A new object replaces the old one rather than emptying it, so any other holder of
            // the old JsonObject keeps its contents.
            coordinator.prevResponder = new JsonObject();
        }
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et1.map_to_name.", et1.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et2.map_to_name.", et2.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et3.map_to_name.", et3.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et4.map_to_name.", et4.getText().toString());
    }

    private void request() {
        // With no request name the coordinator advances at once, using the prevResponder built in
        // mapResponders.
        if (instructions.getString("request_name.", null) != null) {
            String requestName = instructions.getString("request_name.");
            Observable<JsonObject> res = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, requestName, getContext(), coordinator.prevResponder);
            requestObserver = res.subscribeWith(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(@NonNull JsonObject res) {
                    // The response becomes prevResponder, so the next step reads this step's
                    // result instead of the field values.
                    coordinator.prevResponder = res;
                    ((FormCoordinatorActivity)getActivity()).next(coordinator);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Errors are only printed; the step does not advance.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            ((FormCoordinatorActivity)getActivity()).next(coordinator);
        }
    }

    /**
     * When "merge_perm_temp" is present, every top-level key of prevResponder is copied into
     * finalResponder, and JsonObject.add replaces any value already stored under the same key.
     */
    private void mergePrevToFinalResponders() {
        if (instructions.getString("merge_perm_temp", null) != null) {
            for (String key : coordinator.prevResponder.getAsJsonObject().keySet()) {
                coordinator.finalResponder.add(key, coordinator.prevResponder.get(key));
            }
        }
    }

    /**
     * Uses the bundle passed in rather than the field. A field whose "form_write_to_final." name
     * is absent is skipped, so only configured fields reach finalResponder.
     */
    private void writeToFinalResponder(Bundle instructions) {
        String et1Name = instructions.getString("et1.form_write_to_final.", null);
        String et2Name = instructions.getString("et2.form_write_to_final.", null);
        String et3Name = instructions.getString("et3.form_write_to_final.", null);
        String et4Name = instructions.getString("et4.form_write_to_final.", null);
        if (et1Name != null) {
            coordinator.finalResponder.addProperty(et1Name, et1.getText().toString());
        }
        if (et2Name != null) {
            coordinator.finalResponder.addProperty(et2Name, et2.getText().toString());
        }
        if (et3Name != null) {
            coordinator.finalResponder.addProperty(et3Name, et3.getText().toString());
        }
        if (et4Name != null) {
            coordinator.finalResponder.addProperty(et4Name, et4.getText().toString());
        }
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {

    }

    public boolean validated() {
        return true;
    }
}

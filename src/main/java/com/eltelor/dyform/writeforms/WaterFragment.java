/*
 * A form step with one text field, a spinner of offices loaded by a repository request, an extra
 * text view and a submit button. The spinner data is a JSON array of objects with "office" and
 * "officeCode". It is kept in spinnerData: office names are shown, and at submit the selected name
 * is turned back into its code. Submit writes the field text and the office code into the
 * coordinator's finalResponder and prevResponder. Then it sends the request named by
 * "request_name." with prevResponder; the response replaces prevResponder and advances the
 * activity. Both subscriptions share a CompositeDisposable that is cleared with the view.
 */
package com.eltelor.dyform.writeforms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.dyform.FormCoordinatorActivity;
import com.eltelor.dyform.IFormFragment;
import com.eltelor.dyform.utils.ViewTransformer;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class WaterFragment extends IFormFragment {
    public static final String TAG = "WaterFragment";
    public static final String F_ET1 = "et1.";
    public static final String F_SPINNER = "spinner.";
    public static final String F_EXTRA = "extra.";
    public static final String F_SUBMIT = "submit.";

    private TextView extra;
    private Spinner spinner;
    private Button submit;
    private TextInputEditText et1;
    private TextInputLayout et1Layout;
    /**
     * Null until the spinner request emits; mapResponders checks for this before looking up an
     * office code.
     */
    private JsonArray spinnerData;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dy_form_text_n_spinner_combo, container, false);
        et1 = v.findViewById(R.id.et1);
        et1Layout = v.findViewById(R.id.et1_layout);
        spinner = v.findViewById(R.id.spinner);
        extra = v.findViewById(R.id.extra);
        submit = v.findViewById(R.id.submit);
        init();
        return v;
    }

    @Override
    protected void getInstructions(Bundle instructions) {
        initEt1();
        initSpinner();
        initExtra();
        initSubmit();
    }

    private void initEt1() {
        // The title doubles as the hint; without one the whole input layout is hidden.
        String title = instructions.getString(F_ET1 + "title.", null);
        if (title != null) {
            et1.setHint(title);
        } else {
            et1Layout.setVisibility(View.GONE);
        }
    }

    private void initSpinner() {
        // getString without a default returns null when "spinner.request_name." is absent, which
        // hides the spinner.
        String requestName = instructions.getString(F_SPINNER + "request_name.");
        if (requestName != null) {
            // The data arrives asynchronously, so a submit before it lands finds no selection and
            // maps a null office code.
            Observable<JsonArray> requestSpinnerDataObs = requestSpinnerData(requestName);
            disposables.add(requestSpinnerDataObs.subscribeWith(new DisposableObserver<JsonArray>() {
                @Override
                public void onNext(@NonNull JsonArray jsonArray) {
                    // Each emission replaces both the stored data and the adapter, so the
                    // spinner's item i always matches element i of spinnerData.
                    spinnerData = jsonArray;
                    spinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, strArrFromOfficeCodeObj(spinnerData)));
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            }));
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    private void initExtra() {
        // Reads "extra.value."; without it the view is hidden rather than left empty.
        String text = instructions.getString(F_EXTRA + "value.", null);
        if (text != null) {
            extra.setText(text);
        } else {
            extra.setVisibility(View.GONE);
        }
    }

    private void initSubmit() {
        submit.setOnClickListener(view -> {
            setBusy(TAG, true);
            onSubmit();
        });
    }

    /**
     * Unlike the submit request, this one is sent with no parameter object.
     */
    private Observable<JsonArray> requestSpinnerData(String apiName) {
        return (Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, apiName, getContext());
    }

    private void onSubmit() {
        if (!validated()) {
            return;
        }
        setBusy(TAG, true);
        mapResponders();
        requestNext();
    }

    /**
     * Keeps the order of the array, so spinner indexes line up with spinnerData. Every element
     * must be an object with a string "office".
     */
    private List<String> strArrFromOfficeCodeObj(JsonArray arr) {
        List<String> strs = new ArrayList<>();
        for (JsonElement ele : arr) {
            strs.add(ele.getAsJsonObject().get("office").getAsString());
        }
        return strs;
    }

    /**
     * Linear search by display name that returns the first match's "officeCode", so duplicate
     * names resolve to the earliest entry. For example, with
     * [{"office":"North","officeCode":"N1"}] the name "North" gives "N1"; an unknown name gives
     * null.
     */
    private String getOfficeId(String office) {
        for (JsonElement ele : spinnerData) {
            if (ele.getAsJsonObject().get("office").getAsString().equals(office)) {
                return ele.getAsJsonObject().get("officeCode").getAsString();
            }
        }
        return null;
    }

    private void mapResponders() {
        Object selected = spinner.getSelectedItem();
        // officeId stays null when nothing is selected or the spinner data never arrived, and that
        // null is passed on to mapTo.
        String officeId = (selected != null && spinnerData != null) ? getOfficeId(selected.toString()) : null;
        ViewTransformer.mapTo(instructions, coordinator.finalResponder, "et1.form_write_to_final.", et1.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.finalResponder, "spinner.form_write_to_final.", officeId);
        mapFromNextToFinal();
        // Clearing happens after the finalResponder writes and mapFromNextToFinal, so only the
        // "map_to_name." entries below reach the request.
        if (instructions.getBoolean("clear_prev_res.", false)) {
            coordinator.prevResponder = new JsonObject();
        }
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "et1.map_to_name.", et1.getText().toString());
        ViewTransformer.mapTo(instructions, coordinator.prevResponder, "spinner.map_to_name.", officeId);
    }

    private void requestNext() {
        // Without "request_name." nothing further happens, and the step does not advance.
        String requestName = instructions.getString("request_name.", null);
        if (requestName != null) {
            Observable<JsonObject> resObs = (Observable<JsonObject>) Reflect.repoGet(
                    UriContracts.URI_PRODUCTS_REPO, requestName, getContext(),
                    coordinator.prevResponder
            );

            disposables.add(resObs.subscribeWith(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(@NonNull JsonObject jsonObject) {
                    // The response replaces prevResponder, so the next step reads this request's
                    // result.
                    coordinator.prevResponder = jsonObject;
                    ((FormCoordinatorActivity)getActivity()).next(coordinator);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // The error goes to ExceptionHandler first, and a toast with the exception
                    // message is shown only when it reports NOT_HANDLED.
                    ExceptionHandler.handleException(WaterFragment.this.getActivity(), e,
                            new ExceptionHandler.Callback() {
                                @Override
                                public void actionId(int which) {
                                    if (which == ExceptionHandler.NOT_HANDLED) {
                                        QuickUI.showToast(WaterFragment.this.getActivity(), e.getMessage());
                                    }
                                }
                            });
                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes both the spinner and submit subscriptions, so neither callback touches
        // views that no longer exist.
        disposables.clear();
        super.onDestroyView();
    }

    private boolean validated() {
        return true;
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {

    }
}

/*
 * A form step with two spinners, a caption for each, an extra text view and a submit button, all
 * set up from the instructions bundle through ViewTransformer using the key prefixes below. On
 * submit, the selected item of each visible spinner is written into the coordinator's
 * prevResponder and finalResponder. Then one of two things happens. If "request_name." is set, a
 * repository request is sent with prevResponder and its first emission moves the activity to the
 * next step. Otherwise a "final_request_name" value is copied into coordinator.extra before
 * advancing. The request subscription lives in a CompositeDisposable that is cleared when the view
 * is destroyed.
 */
package com.eltelor.dyform.writeforms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.dyform.FormCoordinatorActivity;
import com.eltelor.dyform.IFormFragment;
import com.eltelor.dyform.utils.ViewTransformer;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class SpinnersFragment extends IFormFragment {
    public static final String TAG = "SpinnersFragment";
    /**
     * Prefixes are joined to sub-keys to find each view's settings, e.g. "spinner1." +
     * "map_to_name." gives "spinner1.map_to_name.".
     */
    public static final String F_SPINNER1 = "spinner1.";
    public static final String F_SPINNER2 = "spinner2.";
    public static final String F_EXTRA = "extra.";
    public static final String F_SUBMIT = "submit.";
    private TextView spinnerText1, spinnerText2, extra;
    private Spinner spinner1, spinner2;
    private Button submit;
    /**
     * Holds the submit request's subscription; clear() disposes it but leaves the container usable
     * if the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dy_form_dual_spinner, container, false);
        spinner1 = v.findViewById(R.id.spinner1);
        spinner2 = v.findViewById(R.id.spinner2);
        spinnerText1 = v.findViewById(R.id.spinner_text1);
        spinnerText2 = v.findViewById(R.id.spinner_text2);
        submit = v.findViewById(R.id.submit);
        extra = v.findViewById(R.id.extra);
        // Every view is looked up before init() so that instruction handling can read and change
        // them.
        init();
        return v;
    }

    @Override
    protected void getInstructions(Bundle instructions) {
        initSpinners();
        initSubmit();
        initExtra();
    }

    private void initSpinners() {
        ViewTransformer.initSpinners(instructions, coordinator, getContext(),
                F_SPINNER1, spinner1);
        // Each caption follows its spinner. A spinner left INVISIBLE or GONE after initSpinners
        // takes its label out of the layout too.
        if (spinner1.getVisibility() !=  View.VISIBLE) {
            spinnerText1.setVisibility(View.GONE);
        }
        ViewTransformer.initSpinners(instructions, coordinator, getContext(),
                F_SPINNER2, spinner2);
        if (spinner2.getVisibility() != View.VISIBLE) {
            spinnerText2.setVisibility(View.GONE);
        }
    }

    private void initSubmit() {
        ViewTransformer.initButton(instructions, coordinator, F_SUBMIT,
                submit);
        // The ViewTransformer setup runs first, and the click handler is attached after it.
        submit.setOnClickListener(view -> {
            onSubmit();
        });
    }

    private void initExtra() {
        ViewTransformer.initTextView(instructions, coordinator, F_EXTRA, extra);
    }

    private void onSubmit() {
        if (!validated()) {
            return;
        }
        // mapResponders runs before the request so that prevResponder already carries the
        // selections the request is built from.
        setBusy(TAG, true);
        mapResponders();
        // "request_name." wins. "final_request_name" is read only when it is absent, and if
        // neither is set a click changes the responders but does not advance.
        String requestName = instructions.getString("request_name.", null );
        if (requestName != null) {

            Observable<JsonObject> resObs = (Observable<JsonObject>) Reflect.repoGet(
                    UriContracts.URI_PRODUCTS_REPO, requestName, getContext(),
                    coordinator.prevResponder
            );

            disposables.add(resObs.subscribeWith(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(@NonNull JsonObject response) {
                    ((FormCoordinatorActivity)getActivity()).next(coordinator);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // On error the failure is only printed, and the form stays on this step.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            }));
        } else {
            String finalRequestName = instructions.getString("final_request_name", null);
            if (finalRequestName != null) {
                // Stored in coordinator.extra so that a later step can find which final request to
                // run.
                coordinator.extra.putString(
                        "final_request_name", instructions.getString("final_request_name")
                );
                ((FormCoordinatorActivity)getActivity()).next(coordinator);
            }
        }
    }

    /**
     * Hidden spinners are skipped, so getSelectedItem is only called on visible ones. Each
     * selection is written twice: under "map_to_name." into prevResponder for the request, and
     * under "form_write_to_final." into finalResponder.
     */
    private void mapResponders() {
        if (spinner1.getVisibility() == View.VISIBLE) {
            ViewTransformer.mapTo(instructions, coordinator.prevResponder, "spinner1.map_to_name.",
                    spinner1.getSelectedItem().toString());
            ViewTransformer.mapTo(instructions, coordinator.finalResponder, "spinner1.form_write_to_final.",
                    spinner1.getSelectedItem().toString());
        }
        if (spinner2.getVisibility() == View.VISIBLE) {
            ViewTransformer.mapTo(instructions, coordinator.prevResponder, "spinner2.map_to_name.",
                    spinner2.getSelectedItem().toString());
            ViewTransformer.mapTo(instructions, coordinator.finalResponder, "spinner2.form_write_to_final.",
                    spinner2.getSelectedItem().toString());
        }
        mapFromNextToFinal();
    }

    private boolean validated() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Disposing before super keeps a late response from calling next() on a fragment whose
        // view is gone.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void setBusy(String reason, boolean isBusy) {

    }
}

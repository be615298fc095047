/*
 * Shows one spinner and a submit button for a single form step. setCoordinator must run before the
 * view is created, because building the view reads prevResponder through the coordinator. On
 * submit, the selected item is written to finalResponder under a name taken from the arguments.
 * With no "request_name." argument, the hosting FormCoordinatorActivity is then told to end.
 */
package com.eltelor.dyform.writeforms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.eltelor.R;
import com.eltelor.dyform.FormCoordinatorActivity;
import com.eltelor.dyform.utils.FormCoordinator;
import com.eltelor.dyform.utils.IForm;
import com.eltelor.utils.ui.ProgressTrigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicSpinnerWriteFragment extends Fragment implements IForm, ProgressTrigger {

    //keys
    public static final String F_HEADER = "header.";
    public static final String F_SPINNER = "spinner.";
    public static final String F_SUBMIT = "submit.";

    public static final String TAG = "BasicSpinnerWriteFragment";

    // view elements
    private Spinner spinner1;
    private Button submit;

    // state for the form
    private FormCoordinator coordinator;

    public BasicSpinnerWriteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_dy_form_single_sp_field, container, false);

        spinner1=view.findViewById(R.id.spinner1);
        submit=view.findViewById(R.id.submit);

        // Needs the views above to be bound and the arguments to be set, since getArguments() is
        // not checked for null.
        getInstructions();

        return view;
    }

    @Override
    public void setCoordinator(FormCoordinator args) {
        coordinator=args;
    }

    private void getInstructions(){
        Bundle args=getArguments();

        ////spinner
        //initial value for spinner from preResponder
        String res=args.getString("res.","");
        if(!res.isEmpty()){
            List<String> items=new ArrayList<>();
            // The named prevResponder entry must be a JSON array of strings, and each element
            // becomes one spinner item.
            for(JsonElement s:coordinator.prevResponder.get(res).getAsJsonArray()){
                items.add(s.getAsString());
            }
            setSpinner1(items);
        }else{
            if(null!=args.getStringArray("value.")){
                setSpinner1(Arrays.asList(args.getStringArray("value.")));
            }
        }


        // Falls back to the label "Submit" when no "submit.value." is given.
        String submitTitle=args.getString("submit.value.","Submit");
        submit.setText(submitTitle);
        submit.setOnClickListener(v -> {
            setBusy(TAG,true);
            submit();
        });
    }

    /**
     * Replaces any previous adapter, and each item is shown as a standard dropdown row.
     */
    public void setSpinner1(List<String> items){
        ArrayAdapter<String> adapter=new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item,android.R.id.text1,items);
        spinner1.setAdapter(adapter);
    }

    @Override
    public void setBusy(String requestId, boolean busy) {

    }

    private void submit(){
        Bundle args=getArguments();

        //set final responder
        String spinnerKey=args.getString(F_SPINNER+"form_write_to_final.",null);
        // The cast assumes the adapter holds strings, and a missing selection is passed on as
        // null.
        if(spinnerKey!=null)coordinator.finalResponder.addProperty(spinnerKey, (String) spinner1.getSelectedItem());

        // target
        String res=args.getString("request_name.",null);
        if(res!=null){
        }else {
            // Without a request name the form ends here and hands over the coordinator with
            // finalResponder filled. The cast requires the host activity to be a
            // FormCoordinatorActivity.
            FormCoordinatorActivity activity = (FormCoordinatorActivity) getActivity();
            activity.end(coordinator);
        }

    }

}

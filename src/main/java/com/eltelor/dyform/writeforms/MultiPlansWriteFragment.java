/*
 * Form step that offers a spinner of account areas above a vertical list, and sends a request each
 * time a spinner item is selected. The options depend on prevResponder: "Tv" appears when its "tv"
 * count is above zero and "Internet" when its "internet" count is above zero, while "Wallet" is
 * always added last. Each selection sends the request named by the "relist_req_name." argument,
 * with prevResponder as its input.
 */
package com.eltelor.dyform.writeforms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.core.api.ApiCore;
import com.eltelor.dyform.IFormFragment;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class MultiPlansWriteFragment extends IFormFragment implements IWritableForm {
    public static final String TAG = "MultiPlansWriteFragment";

    public static final String F_SPINNER = "spinner.";

    public static final String F_RELIST_REQ_NAME = "relist_req_name.";
    public static final String F_RELIST_REQ_PARAM_NAME = "relist_req_param_name";

    //fields
    private TextView header;
    private Spinner spinner1;
    private RecyclerView rv1;

    //possible other options to choose
    private ArrayList<String> options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dy_form_multi_plans, container, false);

        spinner1 = view.findViewById(R.id.spinner1);
        header=view.findViewById(R.id.header);
        rv1=view.findViewById(R.id.rv1);

        super.init();

        return view;
    }

    @Override
    protected void getInstructions(Bundle bundle) {
        // The header text is optional; without it, the layout's own text stays.
        String dHeader=bundle.getString("header.",null);
        if(dHeader!=null){
            header.setText(dHeader);
        }
        initSpinner();
        initRV1();
    }

    private void initSpinner(){
        //has tv or not?
        boolean hasTv=coordinator.prevResponder.get("tv").getAsInt()>0;
        boolean hasInternet=coordinator.prevResponder.get("internet").getAsInt()>0;
        options=new ArrayList<>();
        if(hasTv)options.add("Tv");
        if(hasInternet) options.add("Internet");
        options.add("Wallet");
        // The adapter gets an array copy of options, so later changes to the list do not reach the
        // spinner.
        spinner1.setAdapter(new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_item,android.R.id.text1,options.toArray(new String[options.size()])));
        // Spinner does not support item click listeners, so react to selection instead
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner usually reports its initial selection once it is laid out, so a
                // request can be sent before the user picks anything.
                requestForRV(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initRV1(){
        rv1.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
    }

    private void requestForRV(int selectedInx){
        Bundle args=getArguments();

        String requestKey=args.getString(F_RELIST_REQ_NAME,null);
        // A missing request name is treated as a configuration error and throws, instead of
        // skipping the request.
        if(requestKey==null)throw new Error("Relist request cannot be null");

        ApiCore.send(getActivity(),requestKey, coordinator.prevResponder
        ).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                jsonObject.get(requestKey).getAsJsonArray();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Relist request failed", e);
                if(getActivity()!=null){
                    // The toast is posted to the UI thread because the failure may be reported on
                    // another thread. It is skipped once the fragment has no activity or context.
                    getActivity().runOnUiThread(() -> {
                        if(getContext()!=null){
                            Toast.makeText(getContext(), "Could not load the list", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void setBusy(String requestId, boolean busy) {

    }
}

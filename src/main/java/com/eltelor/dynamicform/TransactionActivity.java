/*
 * Activity that hosts the dynamic form flow. On create it sets up the toolbar and reads the two
 * API names from the intent extras. It then fetches a FormMeta by reflection for the write-only
 * API and shows a WriteOnlyFormFragment tagged FRAG_WRITE_ONLY. As DynamicFormContainer it
 * receives submitted items and marks itself busy. Depending on the tag, it either builds a JSON
 * request and sends it through ApiCore, or just clears the busy state.
 */
package com.eltelor.dynamicform;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.api.ApiCore;
import com.eltelor.dynamicform.utils.FormItem;
import com.eltelor.dynamicform.utils.FormMeta;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Objects;

public class TransactionActivity extends UIFragmentActivity implements DynamicFormContainer {


    public static final String OBX_CONFIRM = "OBX_CONFIRM";
    public static final String OBX_FINAL_DETAILS = "OBX_FINAL_DETAILS";
    public static final String FRAG_WRITE_ONLY = "WRITE_ONLY_FRAG";
    public static final String FRAG_WRITE_READ = "READ_WRITE_FRAG";

    public static final String INTENT_API_WRITE_ONLY_SEND = "INTENT_API_WRITE_ONLY_SEND";
    public static final String INTENT_API_READ_WRITE_SEND = "INTENT_API_READ_WRITE_SEND";
    public static final String INTENT_FORM_META = "INTENT_FORM_META";
    public static final String TAG = "TransactionActivity";
    /**
     * Set in initFragment from the intent extras and read when a submission is sent.
     */
    private String writeOnlyApi;

    private String writeReadApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        superOnCreate(TAG);

        initView();
        // initFragment dereferences getExtras directly, so the launching intent must carry extras.
        initFragment();

    }

    private void initView() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        getSupportActionBar().setTitle("Transaction Activity");

    }

    private void initFragment() {

        writeOnlyApi = getIntent().getExtras().getString(INTENT_API_WRITE_ONLY_SEND);
        writeReadApi = getIntent().getExtras().getString(INTENT_API_READ_WRITE_SEND);

        Bundle b = new Bundle();
        // The meta comes from a reflective call, with the write-only API name as its argument, and
        // the result is cast to FormMeta.
        b.putParcelable(INTENT_FORM_META, (FormMeta) Reflect.invokeStaticVerify(UriContracts.URI_TRANSACTION_FORM_CONTRACT, "RepoGetter", "formMeta",writeOnlyApi));

        // This tag travels with the fragment and comes back as OBXName in submitAllInput, where it
        // picks the branch.
        b.putString(FormCreatorFragment.OBX_NAME, FRAG_WRITE_ONLY);

        transitionFragment(WriteOnlyFormFragment.newInstance(b), true, FRAG_WRITE_ONLY);
    }


    @Override
    public void submitAllInput(String OBXName, List<FormItem> formItemList, FormMeta formMeta) {
        // The CONFIRM and FINAL_DETAILS branches free this state at once; the two send branches
        // free it when the request completes or fails.
        mProgressHelper.busy("processing");
        // OBXName must be non-null, since equals is called on it.
        if (OBXName.equals(FRAG_WRITE_ONLY)) {

            JsonObject jsonObject = new JsonObject();

            for (FormItem formItem : formItemList) {

                // Each value is keyed by the APIPARAMNAME string in that field's extra bundle. For
                // example, an extra mapping APIPARAMNAME to amount with the text 50 adds
                // "amount":"50". A missing extra bundle or a null name throws.
                jsonObject.addProperty(Objects.
                        requireNonNull(
                                formMeta.getFormMetaExtra().get(formItem.getName()).getString("APIPARAMNAME")), formItem.value());

            }

            send(writeOnlyApi, jsonObject);

        } else if (OBXName.equals(FRAG_WRITE_READ)) {

            // Sends to the read-write API named in the intent extras. Responses and errors are
            // only logged.
            send(writeReadApi, convertFormItemList(formItemList));

        } else if (OBXName.equals(OBX_CONFIRM)) {
            mProgressHelper.free("processing");
        } else if (OBXName.equals(OBX_FINAL_DETAILS)) {
            mProgressHelper.free("processing");
        }


    }

    /** Responses and errors are only logged; either way the busy state ends. */
    private void send(String api, JsonObject request) {
        ApiCore.send(this, api, request).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                Log.i(TAG, "onNext: " + jsonObject.toString());
            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
                mProgressHelper.free("processing");
            }

            @Override
            public void onComplete() {
                mProgressHelper.free("processing");
            }
        });
    }



    private JsonObject convertFormItemList(List<FormItem> formItemList) {
        return new JsonObject();
    }


}

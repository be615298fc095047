/*
 * Takes a subscriber ID and looks up its Sunfarmer bill through MiscRepo. When the lookup returns
 * usable data, it opens DetailActivity with the bill JSON, the operator code and the type
 * sunfarmer. The operator code comes from newInstance through a static field. While the lookup
 * runs, both the host MoreFormActivity and the button are marked busy, and onComplete or onError
 * clears them.
 */
package com.eltelor.products.fragments.Sunfarmer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.more.MoreFormActivity;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

public class FragmentSunFarmer extends Fragment {

    /**
     * These are the intent extra keys under which the bill lookup result is passed to
     * DetailActivity.
     */
    private static final String RESPONSE_OPCODE = "op_code";
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_TITLE = "title";
    MoreFormActivity parentActivity;
    AnimButton seeDetails;
    /**
     * This is static, so a later newInstance call changes the code used by every instance.
     */
    static String opCode;
    TextInputLayout sunfarmerTextInputLayout;
    TextInputEditText subscriberNo;

    /**
     * Stores op_code for handleButton to read later, and returns a fragment built with no
     * arguments.
     */
    public static FragmentSunFarmer newInstance(String cashBack, String op_code) {
        opCode = op_code;
        return new FragmentSunFarmer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sunfarmer, container, false);
        sunfarmerTextInputLayout = view.findViewById(R.id.text_input_layout);
        subscriberNo = view.findViewById(R.id.edit_text_subsriber);
        seeDetails = view.findViewById(R.id.anim_sunfarmer_button);
        parentActivity = ((MoreFormActivity) getActivity());
        // handleButton is a field built when the fragment is constructed, so it already exists
        // here. It reads the input views only when clicked.
        seeDetails.setOnClickListener(handleButton);
        checkKeyListener();
        return view;
    }

    private void checkKeyListener() {
        subscriberNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears an error that handleButton has set.
                sunfarmerTextInputLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty())
                    sunfarmerTextInputLayout.setError("");
            }
        });
    }

    View.OnClickListener handleButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty ID shows the error and sends nothing; otherwise the ID text is sent as the
            // subscriber.
            if (subscriberNo.getText().toString().isEmpty())
                sunfarmerTextInputLayout.setError(getResources().getString(R.string.enter_id));
            else {
                setBusy(true);
                seeDetails.setBusy(true);

                JsonObject data = new JsonObject();
                data.addProperty("subscriber", subscriberNo.getText().toString());

                MiscRepo.GetSunfarmerBill(getActivity(), data)
                        .subscribe(new DisposableObserver<JsonObject>() {
                            @Override
                            public void onNext(JsonObject jsonObject) {
                                // Only a response whose success field is true is acted on. With
                                // success false, nothing else happens before onComplete clears
                                // busy.
                                if (jsonObject.get("success").getAsBoolean()) {
                                    JsonObject response = jsonObject.getAsJsonObject("data");
                                    // A data code of 011 shows the server's message in an error
                                    // dialog instead of opening the detail screen. Any other code,
                                    // for example 000, passes the whole data object on.
                                    if (response.get("code").getAsString().equals("011"))
                                        QuickUI.errDialog(getContext(), response.get("message").getAsString());
                                    else {
                                        Intent i = new Intent(getContext(), DetailActivity.class);
                                        // The data object travels as a JSON string, so the
                                        // receiving screen has to parse it back.
                                        i.putExtra(RESPONSE_OBJ, response.toString());
                                        i.putExtra(RESPONSE_OPCODE, opCode);
                                        i.putExtra(RESPONSE_TYPE, "sunfarmer");
                                        startActivity(i);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Busy is cleared here as well as in onComplete, because RxJava
                                // calls only one of onError and onComplete.
                                setBusy(false);
                                seeDetails.setBusy(false);
                                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                                    @Override
                                    public void actionId(int actionId) {
                                        // A toast with the raw message is the fallback when
                                        // ExceptionHandler reports the error as not handled.
                                        if (actionId == ExceptionHandler.NOT_HANDLED) {
                                            QuickUI.showToast(getActivity(), e.getMessage());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                // This runs after onNext, so busy clears whether the dialog was
                                // shown, the detail screen was started or nothing happened.
                                setBusy(false);
                                seeDetails.setBusy(false);
                            }
                        });
            }
        }
    };

    private void setBusy(boolean busy) {
        // Delegates busy state to the host MoreFormActivity, which is set in onCreateView.
        parentActivity.setBusy(busy);
    }

}

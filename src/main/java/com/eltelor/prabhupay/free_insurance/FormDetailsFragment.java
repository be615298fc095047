/*
 * Second step of the free insurance flow. It shows the user's identity details in a read-only
 * two-column grid, collects a beneficiary name and relation, and submits them once the terms box
 * is ticked. On view creation it first fills the grid with labelled rows whose values are empty.
 * Then, for KYC-verified users only, it loads the stored KYC record and swaps in a filled adapter.
 * Submitting validates the inputs and sends a store-offer request through MiscRepo; on success it
 * asks the hosting FreeInsuranceActivity to show the confirmation screen. Busy state lives in the
 * activity's progress bar while loading and in the submit button while sending.
 */
package com.eltelor.prabhupay.free_insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.eltelor.common.activities.WebActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.api.UrlsContracts;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FormDetailsFragment extends Fragment {
    public static final String TAG = "FormDetailsFragment";

    /**
     * Captured in onAttach. Every call into the hosting activity casts it to
     * FreeInsuranceActivity.
     */
    private Context context;
    PersonalDetailsAdapter adapter;

    NameInputView beneficiaryName;
    DropdownSelectView relationSelect;
    CheckBox agreeTermsAndConditions;
    AnimButton submit;

    RecyclerView recyclerView;

    /**
     * Relation options read from a string array resource in onViewCreated, then handed to the
     * relation dropdown.
     */
    String[] beneficiaries;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static FormDetailsFragment newInstance() {
        return new FormDetailsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fest_insurance_form_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        beneficiaries = context.getResources().getStringArray(R.array.beneficiaries);
        this.recyclerView = view.findViewById(R.id.personal_details);
        this.beneficiaryName = view.findViewById(R.id.beneficiaryName);
        this.relationSelect = view.findViewById(R.id.beneficiaries);
        this.agreeTermsAndConditions = view.findViewById(R.id.agree_terms_and_conditions);
        TextView agreeTermsAndConditionsText = view.findViewById(R.id.agree_terms_and_conditions_text);
        submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(this::submit);
        // Two columns, so the six detail rows lay out as three rows of two cells.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        fetchPersonalDetailsFromKyc();
        setupTermsAndConditionsTextView(agreeTermsAndConditionsText);
        this.relationSelect.setData(beneficiaries);
    }

    /**
     * The placeholder list uses the same six labels in the same order as the filled list built in
     * onNext, so the grid keeps its shape when real values arrive. Unverified users get the KYC
     * alert and no request is made, which leaves the empty values showing.
     */
    private void fetchPersonalDetailsFromKyc() {
        ((FreeInsuranceActivity) context).setBusy(true);
        List<Pair<String,String>> personalDetails = new ArrayList<>();
        personalDetails.add(new Pair<>("Full Name",""));
        personalDetails.add(new Pair<>("ID Type",""));
        personalDetails.add(new Pair<>("ID Number",""));
        personalDetails.add(new Pair<>("Date of Birth",""));
        personalDetails.add(new Pair<>("Phone Number",""));
        personalDetails.add(new Pair<>("Permanent Address",""));
        this.adapter = new PersonalDetailsAdapter(personalDetails);
        this.recyclerView.setAdapter(adapter);

        if (!UserCore.isKycVerified) {
            QuickUI.showKycNotFilledAlert(getActivity());
            return;
        }

        // The KYC repository is reached by name through Reflect rather than a direct call, so the
        // method name string and the cast to Observable<JsonObject> have to match what that
        // repository returns.
        Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(
                UriContracts.URI_KYC_REPO,
                "getKycDetail",
                context,
                new JsonObject()
        );

        observable.subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                KycDetails kycDetails = KycDetails.mapJsonToModel(jsonObject);
                // A new list and adapter replace the placeholders rather than editing the old
                // list. The phone number comes from UserCore, not from the KYC record.
                List<Pair<String,String>> personalDetails = new ArrayList<>();
                personalDetails.add(new Pair<>("Full Name", kycDetails.FirstName + " " + kycDetails.MiddleName + " " + kycDetails.LastName));
                personalDetails.add(new Pair<>("ID Type", kycDetails.IdentificationType));
                personalDetails.add(new Pair<>("ID Number", kycDetails.IdentificationNo));
                personalDetails.add(new Pair<>("Date of Birth", kycDetails.DobEng));
                personalDetails.add(new Pair<>("Phone Number", UserCore.mobileNumber));
                personalDetails.add(new Pair<>("Permanent Address", kycDetails.PAddress));

                adapter = new PersonalDetailsAdapter(personalDetails);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable e) {
                // ExceptionHandler gets the first chance at the error. Only when it reports
                // NOT_HANDLED is the error dialog shown, and closing that dialog finishes the
                // whole activity.
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int i) {
                        if (i == ExceptionHandler.NOT_HANDLED) {
                            ((FreeInsuranceActivity) context).showErrorDialog("Sorry!", "Cannot get your info now. Please try again later.");
                        }
                    }
                });
                // An Rx stream that errors never calls onComplete, so this path has to clear busy
                // itself.
                e.printStackTrace();
                ((FreeInsuranceActivity) context).setBusy(false);
            }

            // A completed stream clears the busy indicator, as does an error.
            @Override
            public void onComplete() {
            ((FreeInsuranceActivity) context).setBusy(false);
            }
        });
    }

    /**
     * Runs only after isValid passes. While the request is in flight, the submit button shows busy
     * and the name field loses focusability so it cannot be edited. The error path restores both,
     * and a success moves to another screen.
     */
    private void submit(View view) {
        if (!isValid()) return;
        submit.setBusy(true);
        beneficiaryName.setFocusable(false);
        MiscUtils.hideKeyboard(view, context);
        JsonObject storeOfferRequest = new JsonObject();
        // The interest flag is always true, and the relation sent is the Value of the selected
        // dropdown item. requestFromFlag 0 matches the flag the activity sends when it checks
        // status.
        storeOfferRequest.addProperty("isInterested", true);
        storeOfferRequest.addProperty("beneficiaryName", beneficiaryName.getText());
        storeOfferRequest.addProperty("beneficiaryRelation", relationSelect.getSelectedItem().Value);
        storeOfferRequest.addProperty("requestFromFlag", 0);

        // onNext swaps to the confirmation screen. The activity's back-stack listener treats that
        // screen as a final step, so the next back press closes the flow.
        MiscRepo.StoreInsuranceOfferDetail(getActivity(), storeOfferRequest).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                ((FreeInsuranceActivity) context).swapFragment(FreeInsuranceConfirmationFragment.newInstance(), "FreeInsuranceConfirmationFragment");
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handleException(getActivity(), e, new ExceptionHandler.Callback() {
                    @Override
                    public void actionId(int i) {
                        if (i == ExceptionHandler.NOT_HANDLED) {
                            // Unhandled errors fall back to a toast of the exception message, not
                            // the activity-closing dialog used when loading, so the user stays on
                            // the form and can retry.
                            QuickUI.showToast(getActivity(), e.getMessage());
                        }
                    }
                });
                submit.setBusy(false);
                beneficiaryName.setFocusable(true);
            }

            @Override
            public void onComplete() {
                submit.setBusy(false);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears. A missing
     * beneficiary name or relation is reported before an unticked terms box.
     */
    public boolean isValid() {
        if (!beneficiaryName.isValid() || !relationSelect.isValid()) {
            Toast.makeText(context, getContext().getResources().getString(R.string.please_fill_in_missing_fields_and_try_again),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!agreeTermsAndConditions.isChecked()) {
            Toast.makeText(
                    context,
                    getContext().getResources().getString(R.string.please_agree_to_our_terms_and_conditions),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        return true;
    }

    /**
     * Each clickable span is set right after its phrase is appended, so the builder length minus
     * the phrase length is where the phrase starts. Changing a phrase without matching its length,
     * or appending more text before setSpan, shifts the range. For example, after the 14-character
     * privacy phrase is appended, its span covers the last 14 characters.
     */
    private void setupTermsAndConditionsTextView(TextView agreeTermsAndConditionsText) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("I confirm the above information is correct." +
                " I agree to the ");

        spannableStringBuilder.append("Insurance Terms & Conditions");
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                showWebView(UrlsContracts.TERMS_AND_CONDITIONS);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Both links are drawn in linkColor with no underline, replacing the default link
                // look.
                ds.setColor(FormDetailsFragment.this.getResources().getColor(R.color.linkColor));
                ds.setUnderlineText(false);
            }
        }, spannableStringBuilder.length() - "Insurance Terms & Conditions".length(), spannableStringBuilder.length(), 0);

        spannableStringBuilder.append(" and QuickCash ");

        spannableStringBuilder.append("Privacy Policy");
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                showWebView(UrlsContracts.PRIVACY_POLICY);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(FormDetailsFragment.this.getResources().getColor(R.color.linkColor));
                ds.setUnderlineText(false);
            }
        }, spannableStringBuilder.length() - "Privacy Policy".length(), spannableStringBuilder.length(), 0);

        spannableStringBuilder.append(" related to the Personal Accident Insurance ");

        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick handlers;
        // without it the phrases would only be colored.
        agreeTermsAndConditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeTermsAndConditionsText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Opens WebActivity, passing the URL and a toolbar flag as extras under the keys shown.
     */
    private void showWebView(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("TOOLBAR_VISIBLE", true);
        intent.putExtra("EXTRA_URL", url);
        startActivity(intent);
    }

    /**
     * Renders label and value pairs, one per grid cell, from the list it was given. The data is
     * never changed afterwards, so new values mean a new adapter.
     */
    private class PersonalDetailsAdapter extends RecyclerView.Adapter<PersonalDetailsAdapter.ViewHolder> {
        List<Pair<String, String>> data;
        public PersonalDetailsAdapter(List<Pair<String,String>> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public PersonalDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.title_text_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PersonalDetailsAdapter.ViewHolder holder, int position) {
            // first is the row label and second its value, which is empty until KYC data arrives.
            Pair<String, String> pair = data.get(position);
            holder.title.setText(pair.first);
            holder.text.setText(pair.second);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView text;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                text = itemView.findViewById(R.id.text);
            }
        }
    }
}

/*
 * Shows the second KYC page: identity document number, type, issue date and issuing place, the
 * customer photo, both sides of the ID, and disability details where they apply. As on the first
 * page, onCreateView binds the views and captures the parent activity, and onViewCreated fills
 * them from that activity's model. Glide loads the images as bitmaps, with each request tied to
 * the activity. The disability type's display name comes from a repository request, whose observer
 * is kept in a field so onDestroyView can dispose it.
 */
package com.eltelor.prabhupay.kyc.view_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.kyc.KYCViewDetailsActivity;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class FragmentKYCViewPage1 extends Fragment {

    private static final String PLACEHOLDER = "https://upload.wikimedia.org/wikipedia/commons/1/1b/Square_200x200.png";

    public static final String TAG = "FragmentKYCViewPage1";
    KYCViewDetailsActivity parentActivity;

    TextView tv_identiNo, tv_identiType, tv_issuedFrom, tv_issuedDate, tv_issuedFromLabel, disabilityType;
    ImageView img_ppsize, img_idenDoc1, img_idenDoc2, disabilityDocument;
    LinearLayout disabilityInfo;
    /**
     * Null until setDisabilityLabel runs, which only happens for disabled Nepali records; that is
     * why onDestroyView checks it before disposing.
     */
    private DisposableObserver<JsonArray> disabilityTypesObserver;

    @Override
    public void onDestroyView() {
        if (disabilityTypesObserver != null) {
            disabilityTypesObserver.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kycview_1, container, false);

        tv_identiNo = v.findViewById(R.id.tv_kycview1_identiNo);
        tv_identiType = v.findViewById(R.id.tv_kycview1_identiType);
        tv_issuedFromLabel = v.findViewById(R.id.tv_kycview1_issuedfrom_label);
        tv_issuedFrom = v.findViewById(R.id.tv_kycview1_issuedfrom);
        tv_issuedDate = v.findViewById(R.id.tv_kycview1_issueddate);

        img_ppsize = v.findViewById(R.id.tv_kycview1_ppsize);
        img_idenDoc1 = v.findViewById(R.id.tv_kycview1_identidoc1);
        img_idenDoc2 = v.findViewById(R.id.tv_kycview1_identidoc2);

        disabilityInfo = v.findViewById(R.id.disability_info);
        disabilityDocument = v.findViewById(R.id.disability_document);
        disabilityType = v.findViewById(R.id.disability_type);

        parentActivity = (KYCViewDetailsActivity) getActivity();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KycDetails detail = parentActivity.getModel();

        if (detail == null) {
            Log.e(TAG, "onCreateView: null detail");
            return;
        }

        tv_identiNo.setText(detail.IdentificationNo);
        tv_identiType.setText(detail.IdentificationType);
        tv_issuedDate.setText(detail.IdIssuedDateNep);
        tv_issuedFrom.setText(detail.IdIssuedFrom);

        RequestOptions ro = new RequestOptions();
        // All three requests share one default RequestOptions instance, and each is bound to the
        // activity's lifecycle rather than to this fragment's.
        Glide.with(parentActivity).asBitmap().load(detail.CustomerImgBlob).apply(ro).into(img_ppsize);
        Glide.with(parentActivity).asBitmap().load(detail.IdFrontImgBlob).apply(ro).into(img_idenDoc1);
        Glide.with(parentActivity).asBitmap().load(detail.IdBackImgBlob).apply(ro).into(img_idenDoc2);

        // The disability section appears only when the record is flagged disabled and the
        // nationality is exactly "Nepali"; in every other case that section and the issued-from
        // label and value are hidden, so the issuing place is shown only in this branch.
        if (detail.IsDisabled && detail.Nationality.equals("Nepali")) {
            disabilityInfo.setVisibility(View.VISIBLE);
            setDisabilityLabel(detail.DisabilityType);
            Glide.with(parentActivity).asBitmap().load(detail.DisabilityVerificationDocUrl).apply(ro).into(disabilityDocument);
        } else {
            disabilityInfo.setVisibility(View.GONE);
            tv_issuedFromLabel.setVisibility(View.GONE);
            tv_issuedFrom.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the list of disability types as key/value objects and shows the value whose key
     * equals the stored code; for example, an element {"key":"X","value":"Y"} with code "X" sets
     * the label to "Y". The last match wins, and with no match the label keeps its layout text.
     */
    private void setDisabilityLabel(String disabilityTypeInitials) {
        // An empty JsonObject is passed as the request argument, and the returned subscription
        // replaces whatever the field held before.
        disabilityTypesObserver = ((Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "GetDisabilityTypes", getContext(), new JsonObject()))
                .subscribeWith(new DisposableObserver<JsonArray>() {
                    @Override
                    public void onNext(JsonArray jsonElements) {

                        for (JsonElement je : jsonElements) {
                            JsonObject jo = je.getAsJsonObject();
                            if (jo.get("key").getAsString().equals(disabilityTypeInitials)) {
                                disabilityType.setText(jo.get("value").getAsString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}

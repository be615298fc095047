/*
 * Shows the first, read-only page of a customer's KYC record: verification status, names, gender,
 * occupation, email, birth dates, parents' names and permanent address. All data comes from the
 * model held by the hosting KYCViewDetailsActivity. onCreateView binds the views and captures that
 * activity, and onViewCreated then fills them, so it relies on that order. Province names arrive
 * asynchronously from a repository method called through Reflect.repoGet, and those subscriptions
 * are gathered in a CompositeDisposable that is cleared when the view is destroyed. For Nepali
 * records, stored district and local body codes are turned into names using the bundled
 * district.json asset.
 */
package com.eltelor.prabhupay.kyc.view_fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.kyc.KYCViewDetailsActivity;
import com.eltelor.prabhupay.kyc.KycContracts;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.utils.ArrayUtils;
import com.eltelor.utils.JsonAsset;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class FragmentKYCViewPage0 extends Fragment {


    private KYCViewDetailsActivity parentActivity;
    /**
     * Collects the province lookup subscriptions so that one clear() call in onDestroyView stops
     * all of them before their onNext can touch views that no longer exist.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static final String TAG = "FragmentKYCViewPage0";
    private TextView kycStatus, kycRemarks;
    private TextView tv_fname, tv_lname, tv_gender,emailLabel, tv_email,
            tv_dobNp, tv_dobEn, tv_occupation,
            tv_address, tv_state, tv_district, tv_localbody, tv_ward,
            tv_fathername, tv_mothername, tv_gfathername;

    /**
     * Takes no arguments because the fragment reads everything from its parent activity instead of
     * from a Bundle.
     */
    public static FragmentKYCViewPage0 init() {
        return new FragmentKYCViewPage0();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kycview_0, container, false);

        kycStatus = v.findViewById(R.id.verification_status);
        kycRemarks = v.findViewById(R.id.verification_status_message);

        tv_fname = v.findViewById(R.id.tv_kycview0_fname);
        tv_lname = v.findViewById(R.id.tv_kycview0_lname);
        tv_gender = v.findViewById(R.id.tv_kycview0_gender);

        emailLabel = v.findViewById(R.id.email_label);
        tv_email = v.findViewById(R.id.tv_kycview0_email);
        tv_dobNp = v.findViewById(R.id.tv_kycview0_dobNP);
        tv_occupation = v.findViewById(R.id.tv_kycview0_occupation);

        tv_dobEn = v.findViewById(R.id.tv_kycview0_dobEN);
        tv_fathername = v.findViewById(R.id.tv_kycview0_fathername);
        tv_mothername = v.findViewById(R.id.tv_kycview0_mothername);
        tv_gfathername = v.findViewById(R.id.tv_kycview0_grandfather);

        tv_address = v.findViewById(R.id.tv_kycview0_address);

        tv_district = v.findViewById(R.id.tv_kycview0_district);
        tv_state = v.findViewById(R.id.tv_kycview0_state);
        tv_localbody = v.findViewById(R.id.tv_kycview0_localbody);
        tv_ward = v.findViewById(R.id.tv_kycview0_wardno);

        // The cast means only a KYCViewDetailsActivity can host this fragment; any other host
        // makes this line throw ClassCastException.
        parentActivity = (KYCViewDetailsActivity) getActivity();
        return v;
    }

    @Override
    public void onDestroyView() {
        // clear() disposes every pending lookup but keeps the container usable, so a view
        // recreated on the same fragment instance can add new subscriptions.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KycDetails detail = parentActivity.getModel();

        // Without a model the views keep their layout defaults and no province request is sent.
        if (detail == null) {
            Log.e(TAG, "onCreateView: null detail");
            return;
        }

        showInfoCard(parentActivity.kycStatus, parentActivity.kycRemarks);
        tv_fname.setText(detail.FirstName);
        tv_lname.setText(detail.LastName);
        tv_occupation.setText(detail.Occupation);

        // TextUtils.isEmpty is true for both null and "", so in either case the label and the
        // value are hidden together rather than showing an empty field.
        if (!TextUtils.isEmpty(detail.Email)) {
            tv_email.setText(detail.Email);
        } else {
            emailLabel.setVisibility(View.GONE);
            tv_email.setVisibility(View.GONE);
        }

        tv_dobEn.setText(detail.DobEng);
        tv_dobNp.setText(detail.DobNep);

        tv_fathername.setText(detail.FatherName);
        tv_mothername.setText(detail.MotherName);
        tv_gfathername.setText(detail.GrandFatherName);
        tv_address.setText(detail.PAddress);
        tv_ward.setText(detail.PWardNo);

        // The model stores gender as a value code, which is mapped back to its display name
        // through the KycContracts.genders() list.
        String gender = DropdownSelectView.NameValue.getNameOfValue(detail.Gender, KycContracts.genders());

        tv_gender.setText(gender);


        // Only "Indian" and "Nepali" fill province, district and local body; for any other
        // nationality those three views stay as laid out.
        switch (detail.Nationality) {
            case "Indian":
                // For Indian records, district and local body are shown exactly as stored, and
                // only the province is looked up by code.
                showProvince("IN", detail.PContactState);
                tv_district.setText(detail.PContactDistrict);
                tv_localbody.setText(detail.PLocalBody);
                break;

            case "Nepali":
                // District and municipality codes are resolved to names from the bundled asset
                String nepJson = JsonAsset.loadJSONFromAsset(parentActivity, "district.json");
                ArrayList districts = JsonAsset.getJSON(nepJson, "districts", "code", "name");
                ArrayList localbodies = JsonAsset.getJSON(nepJson, "municipalities", "code", "name");

                ArrayList<String> districtNames = ArrayUtils.getArrayFrom(districts, "name", data -> true);
                ArrayList<String> localbodyNames = ArrayUtils.getArrayFrom(localbodies, "name", data -> true);

                // Each index is found in the source list and then read from the matching names
                // list, which relies on both lists keeping the same order, one entry per entry.
                int index = ArrayUtils.getIndexOfMatchedCode(districts, districtNames, detail.PContactDistrict);
                int index2 = ArrayUtils.getIndexOfMatchedCode(localbodies, localbodyNames, detail.PLocalBody);

                String distname = districtNames.get(index);
                String localbodyName = localbodyNames.get(index2);

                showProvince("NP", detail.PContactState);
                tv_district.setText(distname);
                tv_localbody.setText(localbodyName);
                break;
        }
    }

    /**
     * Only the exact, case-sensitive status "pending" turns the banner on; null or any other
     * status leaves it at its layout visibility.
     */
    private void showInfoCard(String kycStatus, String kycRemarks) {
        if (kycStatus == null)
            return;

        if (kycStatus.equals("pending")) {
            this.kycStatus.setVisibility(View.VISIBLE);
            this.kycStatus.setText("VERIFICATION PENDING: Your KYC is under manual verification");
        }
    }

    /**
     * Fetches every province of the given country and shows the one whose id equals provinceCode;
     * for example, countryCode "NP" with provinceCode "3" shows the provinceName of the element
     * whose id is "3".
     */
    private void showProvince(String countryCode, String provinceCode) {
        JsonObject jo = new JsonObject();

        jo.addProperty("countryCode", countryCode);

        // The repository method is looked up by name, and its result is cast to
        // Observable<JsonArray>; the subscription is added to disposables so it is cancelled with
        // the view.
        disposables.add(((Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "GetProvinceByCountryCode", getContext(), jo))
                .subscribeWith(new DisposableObserver<JsonArray>() {
                    @Override
                    public void onNext(JsonArray jsonElements) {

                        // Every element is checked, so if several ids match, the last one's name
                        // wins; if none matches, tv_state keeps its previous text.
                        for (JsonElement je : jsonElements) {
                            JsonObject jo = je.getAsJsonObject();
                            if (jo.get("id").getAsString().equals(provinceCode))
                                tv_state.setText(jo.get("provinceName").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}

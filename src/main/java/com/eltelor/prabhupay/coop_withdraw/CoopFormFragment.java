/*
 * Collects a payout district, a cooperative branch in COOP mode, and an amount, then requests a
 * service-charge quote and, on success, replaces itself with CoopDetailFragment carrying the quote
 * and the choices. District and branch lists come from MiscRepo calls triggered by taps. Each list
 * opens SearchActivity for a result, and onActivityResult maps the chosen name back to its id
 * through parallel lists filled in the same loop. A static mode flag, "WT" or "COOP", decides the
 * hints, whether the branch field shows, the request flag and which validation runs on submit.
 */
package com.eltelor.prabhupay.coop_withdraw;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.products.model.ComplianceModel;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The four lists form two parallel pairs: agentName[i] goes with locationId[i], and branchName[i]
 * with branchCode[i]. Only the shared index, taken from the order of the server response, links a
 * display name to its id.
 */
public class CoopFormFragment extends Fragment {
    public String TAG = "CoopFormFragment";

    //search activity
    private static final int DISTRICT_SEARCH = 100;
    /**
     * Request codes that let onActivityResult tell which SearchActivity call has returned.
     */
    private static final int COOP_SEARCH = 101;
    private static String checkFlag;
    /**
     * Shared by every instance and replaced each time onCreateView runs. req carries the mode flag
     * for district lookups; locId carries the chosen locationId for branch lookups.
     */
    static JsonObject req;
    static JsonObject locId;
    ArrayList<String> agentName = new ArrayList<>();
    ArrayList<String> locationId = new ArrayList<>();
    ArrayList<String> branchName = new ArrayList<>();
    ArrayList<String> branchCode = new ArrayList<>();
    TextInputEditText amount;
    TextInputLayout amountLayout;
    TextInputEditText locationList;
    TextInputLayout locationLabel;
    TextInputLayout branchLabel;
    TextInputEditText branchList;
    private ClipboardManager myClipboard;
    AnimButton getServiceCharge;
    /**
     * agentId holds the locationId of the chosen district and branchId the branchCode of the
     * chosen branch. Both stay null until onActivityResult matches a name, and both are sent by
     * checkServiceCharge.
     */
    String agentId;
    String branchId;
    String[] agents;
    String[] branches;
    /**
     * Display names of the current choices, passed on to CoopDetailFragment with the quote.
     */
    String district;
    String branch;
    CoopActivity parentActivity;
    private ArrayList<ComplianceModel> complianceModelArrayList;
    TextView complianceView;

    public CoopFormFragment() {
    }

    /**
     * The flag is kept in the fragment's arguments and copied into a static field shared by every
     * instance, so the most recently created view decides the mode. It has to be "WT" or "COOP"
     * before the view is created, because a null flag makes the switch in onCreateView throw a
     * NullPointerException.
     */
    public static CoopFormFragment newInstance(String flag) {
        checkFlag = flag;
        CoopFormFragment fragment = new CoopFormFragment();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View coView = inflater.inflate(R.layout.fragment_coop_form, null);
        // The argument takes priority over the static value, so a recreated fragment restores its
        // own mode even if another instance has changed checkFlag since.
        if (getArguments() != null && getArguments().getString("flag") != null)
            checkFlag = getArguments().getString("flag");
        // initViewComponents reads checkFlag to hide the branch views in WT mode, so the flag must
        // be settled before this call.
        initViewComponents(coView);
        req = new JsonObject();
        locId = new JsonObject();
        parentActivity = (CoopActivity) getActivity();
        // Caps the amount at five characters, so "99999" is the largest value that can be typed.
        amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // Adds live validation of the amount as the user types; submit runs its own checks again.
        setInputHolder(amountLayout, amount);
        // A flag other than these two sets no hints and puts no flag into req, but the district
        // lookup is still wired below.
        switch (checkFlag) {
            case "WT":
                locationLabel.setHint(getContext().getResources().getString(R.string.receiving_district));
                req.addProperty("flag", "WT");
                // WT mode makes no compliance request and shows a fixed settlement note instead of
                // limits.
                complianceView.setText("Please note that it might take up to 24 hours to settle the payments");
                break;
            case "COOP":
                locationLabel.setHint(getContext().getResources().getString(R.string.coop_district));
                branchLabel.setHint(getContext().getResources().getString(R.string.coop_name));
                req.addProperty("flag", "COOP");
                // Branch lookup is wired only in COOP mode; in WT mode the branch views are hidden
                // by initViewComponents.
                branchList.setOnClickListener(view1 -> getBranches());
                getComplianceCoop("COOP");
                break;
        }

        // Only installs a click listener; the first request goes out when the district field is
        // tapped.
        getAgents();

        getServiceCharge.setOnClickListener(handleServiceCharge);
        return coView;
    }

    private void getBranches() {
        // A district must be chosen first, because the branch request sends its agentId as
        // locationId.
        if (locationList.getText().toString().isEmpty()) {
            locationLabel.setError(getContext().getResources().getString(R.string.please_select_the_district_first));
        } else {
            locationLabel.setError("");
            // Both lists are cleared together before the request so their indexes stay aligned
            // with the new response.
            branchName.clear();
            branchCode.clear();
            locId.addProperty("locationId", agentId);
            MiscRepo.GetBranches(getActivity(), locId).subscribe(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(JsonObject jsonObject) {
                    Log.e(TAG, "onNext: " + jsonObject);
                    JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                    for (JsonElement jsonElement : jsonArray) {

                        // toString on a JSON string yields it with its quotes, e.g. "\"Branch
                        // A\"", so the replace strips them. It also strips any double quote inside
                        // the name itself.
                        branchName.add(jsonElement.getAsJsonObject().get("branchName").toString().replace("\"", ""));
                        branchCode.add(jsonElement.getAsJsonObject().get("branchCode").toString().replace("\"", ""));
                    }
                    branches = branchName.toArray(new String[branchName.size()]);
                    // If the fragment was detached while the request ran, the lists are still
                    // filled but no search screen is opened.
                    if (getActivity() == null)
                        return;
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(Intent.EXTRA_TITLE, "Select Agent");
                    intent.putExtra("search_location", branches);
                    intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Agent Name");
                    // The chosen branch name comes back to onActivityResult under COOP_SEARCH.
                    startActivityForResult(intent, COOP_SEARCH);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // RETRY repeats the whole branch lookup, CANCEL does nothing, and any other
                    // status shows a short toast.
                    ExceptionHandler.handleException(getActivity(), e, status -> {
                        if (status == ExceptionHandler.RETRY) {
                            getBranches();
                        } else if (status != ExceptionHandler.CANCEL)
                            Toast.makeText(getActivity(), "Error getting location", Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void getAgents() {
        // Each tap sends a fresh request with the shared req, so the district list is fetched
        // again every time the field is tapped.
        locationList.setOnClickListener(view -> MiscRepo.GetAgents(getActivity(), req).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                JsonArray jsonArray = jsonObject.getAsJsonArray("data");
                // The lists are cleared only once a response arrives, so a failed request leaves
                // the previous lists and ids usable.
                agentName.clear();
                locationId.clear();
                for (JsonElement jsonElement : jsonArray) {
                    agentName.add(jsonElement.getAsJsonObject().get("agentName").toString().replace("\"", ""));
                    locationId.add(jsonElement.getAsJsonObject().get("locationId").toString().replace("\"", ""));
                }
                agents = agentName.toArray(new String[agentName.size()]);
                if (getActivity() == null)
                    return;
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Intent.EXTRA_TITLE, "Select District");
                intent.putExtra("search_location", agents);
                intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "Agent Name");
                startActivityForResult(intent, DISTRICT_SEARCH);
            }

            @Override
            public void onError(Throwable e) {
                ExceptionHandler.handleException(getActivity(), e, status -> {
                    if (status == ExceptionHandler.RETRY) {
                        // Retrying fires the same click listener, which resends the request.
                        locationList.callOnClick();
                    } else if (status != ExceptionHandler.CANCEL)
                        Toast.makeText(getActivity(), "Error getting agents", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Fetches every compliance setup through a repository looked up by Reflect.repoGet, keeps the
     * entry whose transactionType equals coopFlag, and hands it to setComplianceView.
     */
    private void getComplianceCoop(String coopFlag) {
        ((Observable) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "GetComplainceSetupList", getContext())).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // If no entry matches, this fresh model is passed on unchanged.
                ComplianceModel compcliance = new ComplianceModel();
                JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ComplianceModel>>() {
                }.getType();
                complianceModelArrayList = gson.fromJson(jsonArray, type);
                for (ComplianceModel complianceModel : complianceModelArrayList
                ) {
                    // Later matches overwrite earlier ones, so the last matching entry in the list
                    // wins.
                    if (complianceModel.transactionType.equals(coopFlag)) compcliance = complianceModel;
                }
                setComplianceView(compcliance);
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup only hides the limits panel; the form stays usable.
                complianceView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void setComplianceView(ComplianceModel complianceModel) {
        String compClianceStr;
        // A non-null remarks value only gates the display; the text shows the three limits, e.g.
        // perTxn 5000 gives "Per transaction limit : Rs.5000", and not the remarks themselves.
        if (complianceModel.remarks != null) {
            StringBuilder compcilanceSB = new StringBuilder();
            compcilanceSB.append("Per transaction limit").append(" : Rs.").append(complianceModel.perTxn).append("\n\n");
            compcilanceSB.append("Per day limit").append(" : Rs.").append(complianceModel.perDay).append("\n\n");
            compcilanceSB.append("Per month limit").append(" : Rs.").append(complianceModel.perMonth).append("\n\n");
            compClianceStr = compcilanceSB.toString();
        } else {
            complianceView.setVisibility(View.GONE);
            return;
        }
        complianceView.setText(compClianceStr);
    }

    private void initViewComponents(@NonNull View coView) {
        locationLabel = coView.findViewById(R.id.locationCoopLabel);
        locationList = coView.findViewById(R.id.locationCoop);
        branchLabel = coView.findViewById(R.id.branchCoopLabel);
        branchList = coView.findViewById(R.id.branchCoop);
        amountLayout = coView.findViewById(R.id.amountCoopLayout);
        amount = coView.findViewById(R.id.amountCoop);
        complianceView = coView.findViewById(R.id.complianceView);
        amount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        getServiceCharge = coView.findViewById(R.id.getServiceCharge);

        // checkFlag must be non-null here, since equals is called on it.
        if (checkFlag.equals("WT")) {
            branchList.setVisibility(View.GONE);
            branchLabel.setVisibility(View.GONE);
        }

        // Screen readers hear the chosen value plus the "selected" string once a district is set.
        // While the text is null or still equals the placeholder, they hear a prompt plus the
        // dropdown string. Clearing the class name stops the node from being announced as an
        // editable field.
        ViewCompat.setAccessibilityDelegate(locationList, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info.getText() != null && !(info.getText().toString().equals("Cooperative District"))) {
                    info.setClassName(null);
                    info.setContentDescription(info.getText() + getResources().getString(R.string.selected_CD));
                } else {
                    info.setClassName(null);
                    info.setContentDescription(getResources().getString(R.string.select_coop_district_CD) + getResources().getString(R.string.dropdown_CD));
                }
            }
        });

        // Same announcement scheme for the branch field, keyed on its own placeholder text.
        ViewCompat.setAccessibilityDelegate(branchList, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info.getText() != null && !(info.getText().toString().equals("Cooperative Name"))) {
                    info.setClassName(null);
                    info.setContentDescription(info.getText() + getResources().getString(R.string.selected_CD));
                } else {
                    info.setClassName(null);
                    info.setContentDescription(getResources().getString(R.string.select_coop_name_CD) + getResources().getString(R.string.dropdown_CD));
                }
            }
        });
    }

    /**
     * Builds its own local request instead of the shared static req, adding branchCode only in
     * COOP mode and sending the amount as the raw typed string.
     */
    private void checkServiceCharge() {
        // The activity and the button both stay busy until onNext or onError clears them.
        setBusy(true);
        getServiceCharge.setBusy(true);
        JsonObject req = new JsonObject();
        String payoutAmount = amount.getText().toString();
        req.addProperty("locationId", agentId);
        if (checkFlag.equals("COOP"))
            req.addProperty("branchCode", branchId);
        req.addProperty("payoutAmount", payoutAmount);
        req.addProperty("flag", checkFlag);
        MiscRepo.GetCoopServiceCharge(getActivity(), req).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                setBusy(false);
                getServiceCharge.setBusy(false);
                Boolean success = jsonObject.get("success").getAsBoolean();
                // When success is false, only the busy state is cleared and the form stays as it
                // is.
                if (success) {
                    // payoutAmount was read before the request, so the detail screen gets the same
                    // amount that was quoted, even if the field changed meanwhile.
                    CoopDetailFragment amountDetail = CoopDetailFragment.newInstance(checkFlag, jsonObject, district, branch, payoutAmount, agentId, branchId);
                    // No back-stack entry is added, so Back does not return to this form from the
                    // detail screen.
                    getFragmentManager().beginTransaction().replace(R.id.fragment, amountDetail).commit();
                }
            }


            @Override
            public void onError(Throwable e) {
                setBusy(false);
                getServiceCharge.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, status -> {
                    if (status == ExceptionHandler.RETRY) {
                        // A retry rebuilds the request from the current field values and ids.
                        checkServiceCharge();
                    } else if (status != ExceptionHandler.CANCEL)
                        QuickUI.errDialog(getContext(), e.getMessage());
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Checks run in order, and the first failing case sets its errors and stops. In WT mode the
     * amount needs at least two characters and a value of at least 10: "9" fails the length check,
     * "09" passes it but parses to 9 and fails, and "10" passes. COOP mode has no length check, so
     * "5" fails only the value check.
     */
    private View.OnClickListener handleServiceCharge = view -> {
        if (checkFlag.equals("WT")) {
            if (locationList.getText().toString().isEmpty() && amount.getText().toString().isEmpty()) {
                locationLabel.setError(getContext().getResources().getString(R.string.select_location));
                amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
            } else if (locationList.getText().toString().isEmpty()) {
                locationLabel.setError(getContext().getResources().getString(R.string.select_location));
            } else if (amount.getText().toString().isEmpty() || amount.getText().length() < 2) {
                amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
            } else if (Float.parseFloat(amount.getText().toString()) < 10) {
                amountLayout.setError(getContext().getResources().getString(R.string.please_enter_valid_amount));
            } else {
                checkServiceCharge();
            }
        } else if (checkFlag.equals("COOP")) {
            // Only these three combinations report several errors at once. With the location and
            // branch both empty but an amount given, only the location error appears first.
            if (locationList.getText().toString().isEmpty() && amount.getText().toString().isEmpty() && branchList.getText().toString().isEmpty()) {
                locationLabel.setError(getContext().getResources().getString(R.string.select_location));
                amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                branchLabel.setError(getContext().getResources().getString(R.string.select_branch));
            } else if (locationList.getText().toString().isEmpty() && amount.getText().toString().isEmpty()) {
                locationLabel.setError(getContext().getResources().getString(R.string.select_location));
                amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
            } else if (amount.getText().toString().isEmpty() && branchList.getText().toString().isEmpty()) {
                amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
                branchLabel.setError(getContext().getResources().getString(R.string.select_branch));
            } else if (locationList.getText().toString().isEmpty()) {
                locationLabel.setError(getContext().getResources().getString(R.string.select_location));
            } else if (amount.getText().toString().isEmpty()) {
                amountLayout.setError(getContext().getResources().getString(R.string.enter_amount));
            } else if (Float.parseFloat(amount.getText().toString()) < 10) {
                amountLayout.setError(getContext().getResources().getString(R.string.please_enter_valid_amount));
            } else if (branchList.getText().toString().isEmpty()) {
                branchLabel.setError(getContext().getResources().getString(R.string.select_branch));
            } else {
                checkServiceCharge();
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes when the search screen returns no data.
        if (data == null) {
            return;
        }
        //Retrieve the searched Value and display it in the TextView
        String result = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
        data.getStringExtra(Intent.EXTRA_ASSIST_CONTEXT);
        switch (requestCode) {
            case DISTRICT_SEARCH:
                locationLabel.setError("");
                locationList.setText(result);
                district = result;
                // A new district clears the shown branch, since branches were fetched for the
                // previous district.
                branchList.setText("");
                // Linear scan where the last equal name wins on duplicates; if no name matches,
                // agentId keeps its previous value.
                for (int i = 0; i < agentName.size(); i++) {
                    if (agentName.get(i).equals(result)) {
                        agentId = locationId.get(i);
                    }
                }

                break;
            case COOP_SEARCH:
                branchLabel.setError("");
                branch = result;
                branchList.setText(result);
                // Same lookup for the branch code, with the same duplicate and no-match behaviour.
                for (int i = 0; i < branchName.size(); i++) {
                    if (branchName.get(i).equals(result)) {
                        branchId = branchCode.get(i);
                    }
                }
                break;
        }
    }

    /**
     * Validates after every edit using the same threshold as submit: empty shows the enter-amount
     * error, a value below 10 shows the invalid-amount error, and anything else resets the error.
     */
    public void setInputHolder(TextInputLayout holder, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String userInput = editText.getText().toString();
                if (userInput.isEmpty()) {
                    holder.setError(getContext().getResources().getString(R.string.enter_amount));
                } else if (Float.parseFloat(userInput.toString()) < 10) {
                    holder.setError(getContext().getResources().getString(R.string.please_enter_valid_amount));
                } else {
                    holder.setError("");
                }
            }
        });
    }

    /**
     * parentActivity is assigned in onCreateView, so this only works after the view has been
     * created.
     */
    private void setBusy(boolean flag) {
        parentActivity.setBusy(flag);
    }
}

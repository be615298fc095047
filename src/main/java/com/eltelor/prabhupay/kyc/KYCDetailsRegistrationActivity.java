/*
 * Runs a three-page identity-verification form plus a completion page inside one fragment
 * activity. On creation it loads the stored draft, reads the user's verification status and either
 * finishes or opens a bottom-sheet nationality picker. For a rejected status it can first fetch
 * the earlier submission from the repository. The picker's submit button starts a chain of network
 * calls: disability types, then the NP provinces for Nepali nationality, or the IN and then NP
 * provinces otherwise. Only the last call's success dismisses the picker and shows page 1.
 * swapFragment and onBackFragmentAction share ACTIVE_PAGE and the fragmentTags titles, and the
 * busy flag set by setBusy blocks back navigation.
 */
package com.eltelor.prabhupay.kyc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.kyc.form_fragments.Page1KYCFragment;
import com.eltelor.prabhupay.kyc.form_fragments.Page2KYCFragment;
import com.eltelor.prabhupay.kyc.form_fragments.Page3KYCFragment;
import com.eltelor.prabhupay.kyc.models.KycDetails;
import com.eltelor.prabhupay.landing.LandingActivity;
import com.eltelor.utils.anim.Balloon;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.AlertDialog;
import com.eltelor.utils.ui.QuickUI;
import com.eltelor.utils.ui.UIFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class KYCDetailsRegistrationActivity extends UIFragmentActivity implements KYCDetailsModelSaver, KYCDetailsActivityTransactioner {

    private static final String TAG = "KYCFormActivity";
    private static final int PERMISSIONS_REQUEST_LOCATION_AND_STORAGE = 100;
    /**
     * Titles indexed by page number minus one: page 1 uses index 0, and the completion page 4 uses
     * index 3, "Complete".
     */
    String[] fragmentTags = {"KYC Verification (1/3)","KYC Verification (2/3)","KYC Verification (3/3)","Complete"};
    /**
     * Replaced with the picked country each time the radio selection changes.
     */
    KycContracts.Country country = new KycContracts.Country();
    /**
     * Draft form data that the pages reach through getModel and saveModel.
     */
    KycDetails model = new KycDetails();
    /**
     * Dropdown entries filled by fetchProvinceList and fetchDisabilityTypes before the form
     * starts; each callback replaces the whole list rather than adding to it.
     */
    public List<DropdownSelectView.NameValue> stateListIN = new ArrayList<>(),stateListNP = new ArrayList<>(),disabilityTypes = new ArrayList<>();

    /**
     * Created once in onCreate and reused by swapFragment, so each page's entered state lives with
     * these instances.
     */
    Page1KYCFragment page1;
    Page2KYCFragment page2;
    Page3KYCFragment page3;
    SuccessFragment successFragment;

    Toolbar toolbar;
    @Override
    public void setupToolbar(){
    }

    /**
     * busy is true between setBusy(true) and setBusy(false); onBackFragmentAction ignores back
     * presses while it is set.
     */
    ProgressBar progressBar; View progressWindow; boolean busy;

    /**
     * Current page, 1 to 4, where 4 is the completion page.
     */
    int ACTIVE_PAGE = 1;
    /**
     * Draft read from KycPref in onCreate; being static, it is shared by every instance of this
     * activity.
     */
    public static KycDetails savedModels;
    private AnimButton nationalitySubmit ;

    private BottomSheetDialog nationalityDialog;
    /**
     * Remarks from the last fetched submission, or null when none came back.
     */
    public String verificationStatusMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_details);

        // Looked up after setContentView and before checkKycStatus, whose setBusy call uses these
        // views.
        this.progressBar = findViewById(R.id.progress_bar);
        this.progressWindow = findViewById(R.id.progress_window);

        superOnCreate(TAG);

        // Pages exist before checkKycStatus, because its dialogs can lead on to swapFragment.
        page1 = Page1KYCFragment.newInstance();
        page2 = Page2KYCFragment.newInstance();
        page3 = Page3KYCFragment.newInstance();
        successFragment = SuccessFragment.newInstance();

        checkPermissions();
        this.setupToolbar();

        savedModels = KycPref.getKycDetails(getApplicationContext());

        // Pending, approved or any other unlisted status finishes the activity here.
        checkKycStatus(UserCore.kycStatus);

        // A back-stack count of 1 to 4 is read as pages 1 to 4, and that page's root view is
        // marked important for accessibility; any other count does nothing.
        this.getSupportFragmentManager().addOnBackStackChangedListener(() -> {

            switch ( getSupportFragmentManager().getBackStackEntryCount() ) {
                case 1:
                    page1.requireView().findViewById(R.id.scrollview_kyc1).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    break;
                case 2:
                    page2.requireView().findViewById(R.id.scrollview_kyc2).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    break;
                case 3:
                    page3.requireView().findViewById(R.id.scrollview_kyc3).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    break;
                case 4:
                    successFragment.requireView().findViewById(R.id.kyc_success_root).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    break;
            }
        });

        // Runs on every creation, so the stored images are cleared even when the draft model is
        // kept.
        clearSavedImages();

    }

    /**
     * The notice cannot be cancelled, so OK is the only way on, and it opens the nationality
     * picker.
     */
    public void show_Dialog(){
        new AlertDialog.Builder(this)
                .setTitle("Notice")
                .setMessage("As per guidelines of Nepal Rastra Bank (NRB), all the customers of SampleWallet need to complete their KYC. Please complete your KYC Details. Thank you !!")
                .setCancellable(false)
                .setPositiveButton("OK", (dia,x)-> {
                    dia.dismiss();
                    showNationalityChooserDialog();

                }).setButtonHighlight(DialogInterface.BUTTON_POSITIVE).show();
    }

    /**
     * Removes the stored customer, ID front, ID back and disability-document images under these
     * four keys.
     */
    private void clearSavedImages() {
        KycPref.clearImage(this, "CustomerImg");
        KycPref.clearImage(this, "IdFront");
        KycPref.clearImage(this, "IdBack");
        KycPref.clearImage(this, "DisabilityDocument");
    }

    /**
     * Routes by status string. "not_filled" goes to the picker, after the notice when
     * pleaseFillKyc is set. "rejected" asks whether to reload the earlier submission. Every other
     * value finishes the activity.
     */
    private void checkKycStatus(String kycStatus) {

        switch ( kycStatus ){
            case "not_filled":
                if(UserCore.pleaseFillKyc){
                    show_Dialog();
                } else {
                    showNationalityChooserDialog();
                }
                setBusy(false);
                // Copies the signed-in email into the draft; an empty or null email leaves the
                // model unchanged.
                if(!TextUtils.isEmpty(UserCore.email)){
                    this.model.Email = UserCore.email;
                    this.saveModel(model);
                }
                break;
            case "rejected":
                // Same notice as show_Dialog, but OK leads to the reload question instead of the
                // picker.
                if(UserCore.pleaseFillKyc){
                    new AlertDialog.Builder(this)
                            .setTitle("Notice")
                            .setMessage("As per guidelines of Nepal Rastra Bank (NRB), all the customers of SampleWallet need to complete their KYC. Please complete your KYC Details. Thank you !!")
                            .setCancellable(false)
                            .setPositiveButton("OK", (dia,x)-> {
                                dia.dismiss();
                                show_rejectedDialog();
                            }).setButtonHighlight(DialogInterface.BUTTON_POSITIVE).show();
                } else {
                    show_rejectedDialog();
                }
                break;
            case "pending":
            case "approved":
            default:
                finish();
                break;
        }
    }

    /**
     * Both buttons fetch the earlier submission. Only Yes copies it into the draft, while No still
     * takes the remarks from the response.
     */
    private void show_rejectedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Your KYC form has been rejected")
                .setMessage("Do you want to load Previously Submitted data?")
                .setPositiveButton("Yes", (d, x) -> requestKycDetails(true))
                .setNegativeButton("No", (d, x) -> requestKycDetails(false))
                .setButtonHighlight(DialogInterface.BUTTON_NEGATIVE)
                .setCancellable(false)
                .show();
    }


    /**
     * Fetches the stored submission. On success it can map it into the draft, keeps the remarks
     * and opens the picker. On error the handler's RETRY reissues the same request, and CANCEL or
     * any other response finishes the activity.
     */
    private void requestKycDetails(boolean shouldLoadForm) {

        setBusy(true);

        ((Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "getKycDetail", this, new JsonObject()))
                .subscribe(new DisposableObserver<JsonObject>() {
                    @Override
                    public void onNext(JsonObject res) {

                        if ( shouldLoadForm ){
                            // Replaces the draft entirely with the server's copy.
                            model = KycDetails.mapJsonToModel( res );
                            saveModel(model);
                        }
                        // A missing or null "remarks" value leaves the message null.
                        JsonElement remarks = res.get("remarks");
                        verificationStatusMessage = (remarks == null || remarks.isJsonNull()) ? null : remarks.getAsString();
                        showNationalityChooserDialog();
                        // Runs after the mapping, so the signed-in email overrides any email in
                        // the fetched record.
                        if(!TextUtils.isEmpty(UserCore.email)){
                            model.Email = UserCore.email;
                            saveModel(model);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ExceptionHandler.handleException(KYCDetailsRegistrationActivity.this, e, resp -> {
                            if( resp == ExceptionHandler.RETRY ) {
                                requestKycDetails(shouldLoadForm);
                            } else if( resp == ExceptionHandler.CANCEL ) {
                                finish();
                            } else {
                                Toast.makeText(KYCDetailsRegistrationActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                        setBusy(false);

                    }

                    @Override
                    public void onComplete() { setBusy(false); }
                });
    }

    @Override
    public void onBackPressed(){
        // System back goes through the page logic instead of popping fragments directly.
        onBackFragmentAction();
    }

    @Override
    public void updateToolbarTitle(String title){
        if(this.getSupportActionBar()!=null){
            this.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Requests location and storage together when either fine location or storage read is missing.
     * Below API 23 no runtime request is made, because those permissions are granted at install
     * time.
     */
    private void checkPermissions() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            requestPermissions(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_LOCATION_AND_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( requestCode == PERMISSIONS_REQUEST_LOCATION_AND_STORAGE ) {
            // The storage result is checked. An empty result array, as when the request is
            // interrupted, also shows the toast.
            boolean storageDenied = grantResults.length <= 0;
            // Bounded by both arrays, so differing lengths cannot index past either one.
            for ( int i = 0; i < grantResults.length && i < permissions.length; i++ ) {
                if ( Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
                    storageDenied = true;
                }
            }
            if ( storageDenied ) {
                Toast.makeText(this, "Storage permission is required to fill in the form", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void saveModel(KycDetails m) {
        KycPref.setKycDetails(this, this.model);
        this.model = m;
    }

    @Override
    public KycDetails getModel() {  return this.model; }

    /**
     * Ignored while busy. On page 1 it asks to exit; on pages 2 and 3 it steps back one page and
     * pops the back stack; on page 4 it stays put. Example: ACTIVE_PAGE 3 becomes 2, and the title
     * becomes "KYC Verification (2/3)".
     */
    public void onBackFragmentAction() {
        if( busy ) return;

        if( ACTIVE_PAGE <= 1 ){
            showWarningOnExit();
        } else if ( ACTIVE_PAGE != 4 ) {
            --ACTIVE_PAGE;
            getSupportFragmentManager().popBackStack();
        }
        // Runs on every branch, setting the title again from the current page.
        updateToolbarTitle(fragmentTags[ACTIVE_PAGE-1]);
    }

    /**
     * Confirming clears pleaseFillKyc, logs a "KYC_return" analytics event, closes every activity
     * in the task and ends the process.
     */
    private void showWarningOnExit() {

        new AlertDialog.Builder(this)
                .setTitle("Are you sure you want to exit?")
                .setMessage("All changes will be discarded.")
                .setNegativeButton("Cancel",(d,x)->d.dismiss())
                .setPositiveButton("Ok", (d, x)-> {
                    UserCore.pleaseFillKyc = false;
                    FirebaseAnalytics.getInstance(KYCDetailsRegistrationActivity.this).logEvent("KYC_return", null);
                    finishAffinity();
                    System.exit(0);
                })
                .setButtonHighlight(DialogInterface.BUTTON_NEGATIVE)
                .show();
    }

    /**
     * Sets ACTIVE_PAGE and the title before the transition, so back handling sees the new page. An
     * index outside 1 to 4 throws on the fragmentTags lookup, for example 0 reads index -1.
     */
    @Override
    public void swapFragment(int index) {
        ACTIVE_PAGE = index;
        String tag = fragmentTags[index-1];
        updateToolbarTitle(tag);

        if( index == 1 ) {
            transitionFragment(page1, true, tag);
        } else if( index == 2 ) {
            transitionFragment(page2, true, tag);
        } else if( index == 3 ){
            transitionFragment(page3, true, tag);
        } else if ( index == 4 ) {
            transitionFragment(successFragment, true, tag);
        }
    }

    public void hideToolbar() {
        this.toolbar.setVisibility(View.GONE);
    }

    /**
     * true shows the progress window with a fade-in and raises the bar; false plays the reverse
     * animations and hides the window.
     */
    public void setBusy(boolean flag) {
        this.busy = flag;

        if( flag ) {
            this.progressWindow.setVisibility(View.VISIBLE);
            this.progressWindow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            this.progressBar.startAnimation( Balloon.up(this) );

        } else {
            this.progressBar.startAnimation( Balloon.down(this) );
            this.progressWindow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            this.progressWindow.setVisibility(View.GONE);
        }
    }

    private void showNationalityChooserDialog(){

        // Without a known country the user is sent to the landing screen and this activity ends.
        if(UserCore.country == null){
            startActivity(new Intent(this,LandingActivity.class));
            this.finish();
            return;
        }

        String country = UserCore.country.toUpperCase();
        // "NP" or "NEPAL", in any letter case, gets the nationality radio list; any other country
        // gets a dismiss sheet whose button sets Nepali nationality.
        if( country.equals("NP") || country.equals("NEPAL") ){
            nationalityDialog = new BottomSheetDialog(this);

            View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_country_picker, null);
            RadioGroup rgroup = (RadioGroup) v.findViewById(R.id.country_radiogroup);
            nationalitySubmit = (AnimButton) v.findViewById(R.id.submit);
            // One radio button per entry of KycContracts.countries(), in the same order, so a
            // button's array index equals its country's list index.
            RadioButton[] rbs = new RadioButton[KycContracts.countries().size()];
            for (int i = 0; i < rbs.length; i++) {
                KycContracts.Country c = KycContracts.countries().get(i);
                rbs[i] = new RadioButton(this);
                rbs[i].setTextSize( 22.0f );

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                lparams.setMargins(0, 24, 0, 0);
                rbs[i].setLayoutParams(lparams);

                rbs[i].setText( String.format("%s %s", c.Flag, c.Nationality) );
                rgroup.addView(rbs[i]);

                // Pre-checks the button that matches a saved nationality.
                if( model.Nationality!= null && model.Nationality.equals(c.Nationality) ) {
                    rbs[i].setChecked(true);
                }
            }

            nationalityDialog.setContentView(v);
            nationalityDialog.setCancelable(false);
            nationalityDialog.show();


            // Attached before the default check below, so that check also fills country and
            // model.Nationality.
            rgroup.setOnCheckedChangeListener((rg,id) -> {
                this.country = findCountryInRadioGroupWithId(id, rbs, KycContracts.countries());
                model.Nationality = findCountryNameInRadioGroupWithId(id, rbs, KycContracts.countries());
            });
            // With no saved nationality the first country is chosen; an unmatched saved name also
            // falls back to index 0.
            if( TextUtils.isEmpty(model.Nationality) ) {
                rbs[0].setChecked(true);
            } else {
                rbs[findRadioButtonInRadioGroupWithName(model.Nationality, rbs, KycContracts.countries())].setChecked(true);
            }

            nationalitySubmit.setOnClickListener(v1 -> {
                // Nepali needs the disability types first, and that call then loads the NP
                // provinces.
                if( model.Nationality.equals("Nepali") ){

                    fetchDisabilityTypes();

                }else{
                    // The IN list is loaded first, then the NP list, whose arrival starts the form.
                    fetchProvinceList("IN");

                    // Non-Nepali users carry no disability data, so these fields are reset.
                    model.IsDisabled = false;
                    model.DisabilityType = "";
                    model.DisabilityVerificationDoc = null;

                        // A permanent district of exactly 3 characters together with a local body
                        // of exactly 5 characters is cleared.
                        if (model.PContactDistrict!=null && model.PContactDistrict.length() == 3 && model.PLocalBody !=null && model.PLocalBody.length()==5) {
                            model.PContactDistrict = "";
                            model.PLocalBody = "";
                        }
                }
            });
        } else {
            nationalityDialog = new BottomSheetDialog(this);

            View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_dismiss_kyc, null);
            nationalitySubmit = (AnimButton) v.findViewById(R.id.submit);

            nationalityDialog.setContentView(v);
            nationalityDialog.setCancelable(false);
            nationalityDialog.show();

            // Sets Nepali and saves it before fetching.
            nationalitySubmit.setOnClickListener(view -> {
                model.Nationality = "Nepali";
                saveModel(model);
                fetchDisabilityTypes();
            });
        }
    }

    /**
     * Loads the provinces for countryCode as name/value pairs of provinceName and id. An IN result
     * chains to the NP request, and the NP result ends in startForm. Any error shows a toast and
     * finishes the activity.
     */
    private void fetchProvinceList( String countryCode ) {
        nationalitySubmit.setBusy(true);

        JsonObject p = new JsonObject();
        p.addProperty("countryCode", countryCode);

        ((Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "GetProvinceByCountryCode", this,  p))
                .subscribe(new DisposableObserver<JsonArray>() {
                    @Override
                    public void onNext(JsonArray jsonArray) {
                        List<DropdownSelectView.NameValue>provinces = new ArrayList<>();

                        for(JsonElement e: jsonArray ) {
                            JsonObject o = e.getAsJsonObject();
                            provinces.add(new DropdownSelectView.NameValue(o.get("provinceName").getAsString(), o.get("id").getAsString()));
                        }

                        if (countryCode.equals("NP")) {
                            stateListNP = provinces;
                            startForm();
                        } else {
                            stateListIN = provinces;
                            fetchProvinceList("NP");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        QuickUI.showToast(KYCDetailsRegistrationActivity.this, "Could not get province data for " + countryCode);
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    /**
     * Loads disability types as name/value pairs with value as the label and key as the id, then
     * chains to the NP province request. On error, RETRY repeats the call, CANCEL leaves the
     * picker open, and anything else shows an alert whose OK finishes the activity.
     */
    private void fetchDisabilityTypes() {
        nationalitySubmit.setBusy(true);

        ((Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_KYC_REPO, "GetDisabilityTypes", this,  new JsonObject()))
                .subscribe(new DisposableObserver<JsonArray>() {
                    @Override
                    public void onNext(JsonArray jsonArray) {
                        List<DropdownSelectView.NameValue> types = new ArrayList<>();

                        for(JsonElement e: jsonArray ) {
                            JsonObject o = e.getAsJsonObject();
                            types.add(new DropdownSelectView.NameValue(o.get("value").getAsString(),
                                    o.get("key").getAsString()));
                        }

                        disabilityTypes = types;

                        fetchProvinceList("NP");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enables the submit button so it can be pressed again after a cancel.
                        nationalitySubmit.setBusy(false);
                        ExceptionHandler.handleException(KYCDetailsRegistrationActivity.this, e, code -> {

                            if ( code == ExceptionHandler.RETRY ){
                                fetchDisabilityTypes();
                            } else if ( code == ExceptionHandler.CANCEL ) {
                                return;
                            } else {
                                new AlertDialog.Builder(KYCDetailsRegistrationActivity.this)
                                        .setTitle("Error")
                                        .setMessage(e.getMessage())
                                        .setPositiveButton("OK", (d,x) -> finish())
                                        .setCancellable(false)
                                        .show();
                            }

                        });

                    }

                    @Override
                    public void onComplete() {}

                });

    }

    /**
     * Final step of every fetch chain: clears both busy states, closes the picker and shows page
     * 1.
     */
    private void startForm() {
        setBusy(false);
        nationalitySubmit.setBusy(false);
        nationalityDialog.dismiss();
        swapFragment(1);
    }

    /**
     * Maps a checked radio id to the nationality at the same index; returns null when no button
     * has that id.
     */
    private String findCountryNameInRadioGroupWithId(int id, RadioButton[] rbs, List<KycContracts.Country> all){
        for (int i = 0; i < rbs.length; i++) {
            if ( id == rbs[i].getId() ){
                return all.get(i).Nationality;
            }
        }
        return null;
    }

    /**
     * Same index lookup as above, but returns the whole country entry, or null.
     */
    private KycContracts.Country findCountryInRadioGroupWithId(int id, RadioButton[] rbs, List<KycContracts.Country> all){
        for (int i = 0; i < rbs.length; i++) {
            if ( id == rbs[i].getId() ){
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * Index of the country whose nationality equals name, or 0 when none matches.
     */
    private int findRadioButtonInRadioGroupWithName(String name, RadioButton[] rbs, List<KycContracts.Country> all){
        for (int i = 0; i < rbs.length; i++) {
            if ( name.equals(all.get(i).Nationality) ){
                return i;
            }
        }
        return 0;
    }
}

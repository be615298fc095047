/*
 * Builds a dynamic application form from the input fields in the activity-scoped DEventViewModel,
 * then submits it after payment. The fields are split into a non-recursive "Details" group and a
 * recursive group, and each group is shown in its own RecyclerView through
 * DynamicFormRecyclerAdapterDA. Tapping the next button validates both lists by walking their view
 * holders. If they are valid, it copies the entered values into the view model's reserving model
 * and into form2SaverModel.recursiveFields, writes the fixed request fields and opens a payment
 * prompt. When payment succeeds, the activity's finalRequestSaver is serialized and posted through
 * DigitalApplicationRepo, and the reply opens TransactionFinalActivity. The static non-recursive
 * list lets checkFunction pass activity results to the file fields of the live form.
 */
package com.eltelor.prabhupay.digital.frags;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.core.models.devents.DEvent;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.DigitalApplicationRepo;
import com.eltelor.prabhupay.digital.DigitalApplicationActivity;
import com.eltelor.prabhupay.digital.model.ConfirmApplication;
import com.eltelor.prabhupay.digital.model.DigitalApplication;
import com.eltelor.prabhupay.others.DebugMode;
import com.eltelor.ui.devents.DEventViewModel;
import com.eltelor.ui.devents.dform.DFormGroup;
import com.eltelor.ui.devents.dform.DFormViewHolder;
import com.eltelor.ui.devents.dform.DFormWrapper;
import com.eltelor.ui.devents.dform.DWrappedCheckBox;
import com.eltelor.ui.devents.dform.DWrappedDate;
import com.eltelor.ui.devents.dform.DWrappedDropDown;
import com.eltelor.ui.devents.dform.DWrappedFiles;
import com.eltelor.ui.devents.dform.DWrappedNumber;
import com.eltelor.ui.devents.dform.DWrappedRadio2;
import com.eltelor.ui.devents.dform.DWrappedText2;
import com.eltelor.ui.devents.dform.DynamicFormRecyclerAdapterDA;
import com.eltelor.ui.devents.dform.Validators;
import com.eltelor.ui.devents.dform.view.DynamicDataStore;
import com.eltelor.utils.HashChecker;
import com.eltelor.utils.JsonAsset;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.ui.CoordinatedFragment;
import com.eltelor.utils.ui.Toast;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen title comes from getTitle, which returns DigitalApplicationActivity.selectedTitleName
 * rather than a value held by the fragment.
 */
public class DynamicFormFragmentDA extends CoordinatedFragment {
    /**
     * Set in onAttach and later cast to FragmentActivity for the ViewModel lookup, so the host
     * must be a FragmentActivity. It is also the context given to the adapters and to
     * DynamicDataStore.
     */
    private Context context;
    private DigitalApplicationActivity parentActivity;
    private RecyclerView recursiveFormList;
    /**
     * Static, so it outlives this instance. checkFunction reads it, and onDestroyView clears it
     * only when it still points at this fragment's view.
     */
    public static RecyclerView nonrecursiveFormList;
    private AnimButton next;
    String TAG = "DynamicFormFragmentDA";
    private List<DigitalApplication> digitalApplicationList = new ArrayList<>();
    private List<DigitalApplication.InputField> inputFields = new ArrayList<>();
    /**
     * Replaced in onViewCreated by the activity's finalRequestSaver, so from then on both names
     * refer to the same object.
     */
    public ConfirmApplication form2SaverModel = new ConfirmApplication();
    private DigitalApplicationActivity.SelectedApplication selectedApplication = new DigitalApplicationActivity.SelectedApplication();
    private DigitalApplication currentDigitalApplication = new DigitalApplication();
    public DEventViewModel eventViewModel;
    public DigitalApplication digitalApplication;
    /**
     * Created anew by showTimer for each submission and cancelled in every response callback.
     */
    CountDownTimer timer;
    ProgressDialog progressDialog;
    /**
     * Static, like nonrecursiveFormList, and cleared with it in onDestroyView.
     */
    public static DynamicFormRecyclerAdapterDA adapterDA;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();

        // next is found in onViewCreated, which runs before onStart, so it is set here. This
        // clears any busy state left from an earlier submission when the screen returns.
        next.setBusy(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_da_form, container, false);

        // Scoped to the host activity, so any caller using the same activity gets this same
        // instance, with the same input fields and reserving model.
        eventViewModel = ViewModelProviders.of((FragmentActivity) context)
                .get(DEventViewModel.class);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentActivity = (DigitalApplicationActivity) getActivity();
        // From here on, writing to form2SaverModel also changes parentActivity.finalRequestSaver,
        // because both names refer to one object.
        form2SaverModel=parentActivity.finalRequestSaver;
        // Cannot be cancelled. It is shown only after payment succeeds and dismissed in onNext,
        // onError and onComplete.
        progressDialog = new ProgressDialog(parentActivity);
        progressDialog.setMessage("Requesting...");
        progressDialog.setCancelable(false);
        // These resets must run before createNonRecursiveWrappedGroup. identifyWrappers
        // reads form2SaverModel.district and the DynamicDataStore district while building the
        // LocalBody dropdown, and empty values make it list every municipality.
        form2SaverModel.district = "";
        form2SaverModel.state = "";

        nonrecursiveFormList = view.findViewById(R.id.form_container_non_recursive);
        new DynamicDataStore(context).setStateD("");
        new DynamicDataStore(context).setDistrictD("");
        // A null group means no field is non-recursive. The list is then hidden and adapterDA is
        // not assigned here.
        DFormGroup group = createNonRecursiveWrappedGroup(eventViewModel.getInputFields());
        if (group == null) {
            nonrecursiveFormList.setVisibility(View.GONE);
        } else {
            nonrecursiveFormList.setLayoutManager(new LinearLayoutManager(context));
            adapterDA = new DynamicFormRecyclerAdapterDA(context, group);
            adapterDA.notifyDataSetChanged();
            nonrecursiveFormList.setAdapter(adapterDA);
        }

        recursiveFormList = view.findViewById(R.id.form_container_recursive);
        recursiveFormList.setLayoutManager(new LinearLayoutManager(context));

        // createRecursiveWrappedGroup always returns a list holding exactly one group, so this
        // test hides the list and no adapter is set on it. Each of the up to three calls rebuilds
        // every wrapper from the input fields.
        if (createRecursiveWrappedGroup(eventViewModel.getInputFields()) == null || createRecursiveWrappedGroup(eventViewModel.getInputFields()).size() == 1) {
            recursiveFormList.setVisibility(View.GONE);
        } else {
            recursiveFormList.setVisibility(View.VISIBLE);
            recursiveFormList.setAdapter(new DynamicFormRecyclerAdapterDA(context, createRecursiveWrappedGroup(eventViewModel.getInputFields())));
        }
        next = view.findViewById(R.id.next);
// Exact string match: "0.00" shows "Proceed", while any other text, including "0", builds the pay
// label. For example, "150.00" gives the pay string, " Rs.150.00 " and the pay_01 string.
if (parentActivity.finalRequestSaver.amount.equals("0.00")){
    next.setText("Proceed");}
else
{
    next.setText(getResources().getString(R.string.pay)+" Rs."+parentActivity.finalRequestSaver.amount+" "+getResources().getString(R.string.pay_01));
}
        // Order matters. Validation runs first, then both forms are copied into the models, and
        // writeFinalRequestParams goes last because it opens the payment prompt that leads to
        // submission.
        next.setOnClickListener(view1 -> {

            if (isFormValid()) {

                implementRecursiveModel();
                implementNonRecursiveModel();
                writeFinalRequestParams();
            }
        });


    }

    /**
     * Copies each recursive form's values into reservingModel.recursiveValues, keyed by ticket
     * rateId and list position. The map is replaced on every call, so earlier entries are dropped.
     */
    private void implementRecursiveModel() {
        DEventViewModel.ReservingModel model = eventViewModel.reservingModel();

        model.recursiveValues = new LinkedHashMap<String, LinkedHashMap<String, String>>();

        // tickets and ticketCounts are read as parallel lists by index, and only rateIds with a
        // count above zero are kept. A rateId that appears twice is kept if either entry
        // qualifies.
        List<String> validRecTickets = new ArrayList<>();
        for (int idx = 0; idx < model.tickets.size(); idx++) {
            if (model.ticketCounts.get(idx) > 0)
                validRecTickets.add(model.tickets.get(idx).rateId);
        }

        // With no adapter, fullCount stays 0 and the ticket loop adds nothing. This is the case
        // whenever onViewCreated has hidden the recursive list.
        int fullCount = 0;
        if (recursiveFormList.getAdapter() != null) {
            fullCount = recursiveFormList.getAdapter().getItemCount();
        }



        for (DEvent.Ticket ticket : eventViewModel.reservingModel().tickets) {
            if (!validRecTickets.contains(ticket.rateId))
                continue;



            for (int count = 0; count < fullCount; count++) {

                // findViewHolderForAdapterPosition returns null for positions that are not laid
                // out, so this relies on every row being bound.
                DynamicFormRecyclerAdapterDA.DynamicFormViewHolder holder =
                        (DynamicFormRecyclerAdapterDA.DynamicFormViewHolder) recursiveFormList.findViewHolderForAdapterPosition(count);


                int itemCount = holder.dForm.getAdapter().getItemCount();

                if (holder.ticket.rateId.equals(ticket.rateId)) {
                    LinkedHashMap<String, String> formVals = new LinkedHashMap<>();
                    JsonObject jsonObject = new JsonObject();
                    for (int idx = 0; idx < itemCount; idx++) {
                        DFormViewHolder viewHolder = (DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx);
                        formVals.put(viewHolder.getWrapper().getName(), (String) viewHolder.getValue());
                        jsonObject.addProperty(viewHolder.getWrapper().getName(), (String) viewHolder.getValue());
                    }
                    // The key joins rateId and list position, for example rateId "R1" at position
                    // 2 gives "R1--2". Rows with the same rateId therefore stay apart.
                    String key = ticket.rateId + "--" + count;

                    model.recursiveValues.put(key, formVals);
                }
            }
        }
    }

    /**
     * Reads the single Details group, which is row 0 of the outer list, field by field through its
     * nested dForm. It fills reservingModel.nonRecursiveValues and a one-object recursiveFields
     * array for the request.
     */
    private void implementNonRecursiveModel() {
        DEventViewModel.ReservingModel model = eventViewModel.reservingModel();

        model.nonRecursiveValues = new LinkedHashMap<String, String>();

        // No adapter means createNonRecursiveWrappedGroup returned null, so there are no
        // non-recursive fields to collect.
        if (nonrecursiveFormList.getAdapter() == null) {
            model.nonRecursiveValues = new LinkedHashMap<String, String>();
            return;
        }

        if (nonrecursiveFormList.getAdapter().getItemCount() < 1)
            return;

        // The outer adapter has one row per group, and this list only ever gets the one Details
        // group.
        DynamicFormRecyclerAdapterDA.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapterDA.DynamicFormViewHolder)
                nonrecursiveFormList.findViewHolderForAdapterPosition(0);

        int itemCount = holder.dForm.getAdapter().getItemCount();

        Log.e(TAG, "implementNonRecursiveModel: " + holder.dForm.findViewHolderForAdapterPosition(0));
        LinkedHashMap<String, String> formVals = new LinkedHashMap<>();
        JsonObject jsonObject = new JsonObject();

        // Each field's value is cast to String, so getValue must return a String or null for every
        // field type placed in this group.
        for (int idx = 0; idx < itemCount; idx++) {
            formVals.put(((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx)).getWrapper().getName(),
                    (String) ((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx)).getValue());
            String name = (((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx)).getWrapper().getName());
            String value = ((String) ((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx)).getValue());

            // Event 56 sends the selected fixture as a number
            if (parentActivity.finalRequestSaver.eventId.equals("56")){
                // Only the fixtureId field is replaced. Its value comes from
                // DigitalFixtureFragment.evtId, not from the form, and Integer.valueOf throws
                // NumberFormatException if that text is not an integer.
                if (name.equals("fixtureId")){
                   Integer fixtureId= Integer.valueOf(DigitalFixtureFragment.evtId);
                    jsonObject.addProperty(name,fixtureId);

                }
                else {
                    jsonObject.addProperty(name,value);
                }}

            else {
                jsonObject.addProperty(name, value);
            }


        }
                // A new array is made on each call, so tapping next more than once still sends a
                // single object holding the latest values.
                form2SaverModel.recursiveFields = new JsonArray();
        form2SaverModel.recursiveFields.getAsJsonArray().add(jsonObject);
        // formVals keeps fields in adapter order because it is a LinkedHashMap.
        model.nonRecursiveValues = formVals;


    }



    /**
     * Fills the fixed request fields and blanks the personal ones. The user's input reaches the
     * server only through recursiveFields. The assignment to parentActivity.finalRequestSaver matters because
     * submitDigialRequest serializes parentActivity.finalRequestSaver, not form2SaverModel.
     */
    private void writeFinalRequestParams(){
        // finalRequestSaver and form2SaverModel are the same object since onViewCreated, so
        // eventId and amount keep the values already held.
        form2SaverModel.eventId=parentActivity.finalRequestSaver.eventId;
        form2SaverModel.customerId= UserCore.customerId;
        form2SaverModel.dob="";
        form2SaverModel.amount=parentActivity.finalRequestSaver.amount;
        form2SaverModel.name="";
        form2SaverModel.email="";
        form2SaverModel.mobile="";
        form2SaverModel.address="";
        form2SaverModel.phone="";
        form2SaverModel.company="";
        form2SaverModel.requestFromFlag="0";
        form2SaverModel.audioDesc="";

        parentActivity.finalRequestSaver=form2SaverModel;
        Log.d("tag","onClick: "+parentActivity.finalRequestSaver);
        // The payment flow starts only after every request field has been set, because a
        // successful payment serializes finalRequestSaver right away.
        showBiometricPrompt();
    }

    /**
     * Both checks run before the && is taken, so every required field in both lists is checked
     * even when the first list already fails.
     */
    private boolean isFormValid() {
        boolean rec = isRecursiveFormValid();
        boolean nonRec = isNonRecursiveFormValid();
        return rec && nonRec;
    }

    /**
     * Returns false if any required field in a qualifying recursive row fails isValid. Like
     * implementRecursiveModel, it also resets reservingModel.recursiveValues to an empty map.
     */
    private boolean isRecursiveFormValid() {
        DEventViewModel.ReservingModel model = eventViewModel.reservingModel();

        model.recursiveValues = new LinkedHashMap<String, LinkedHashMap<String, String>>();

        List<String> validRecTickets = new ArrayList<>();
        for (int idx = 0; idx < model.tickets.size(); idx++) {
            if (model.ticketCounts.get(idx) > 0)
                validRecTickets.add(model.tickets.get(idx).rateId);
        }

        // Uses the same condition that hid the recursive list in onViewCreated. Since the group
        // list always has size 1, fullCount stays 0 and this method returns true.
        int fullCount = 0;
        if (createRecursiveWrappedGroup(eventViewModel.getInputFields()) != null &&
                createRecursiveWrappedGroup(eventViewModel.getInputFields()).size() != 1)
            fullCount = recursiveFormList.getAdapter().getItemCount();

        boolean isValid = true;
        for (DEvent.Ticket ticket : eventViewModel.reservingModel().tickets) {
            if (!validRecTickets.contains(ticket.rateId))
                continue;


            for (int count = 0; count < fullCount; count++) {

                DynamicFormRecyclerAdapterDA.DynamicFormViewHolder holder =
                        (DynamicFormRecyclerAdapterDA.DynamicFormViewHolder) recursiveFormList.findViewHolderForAdapterPosition(count);


                int itemCount = holder.dForm.getAdapter().getItemCount();

                if (holder.ticket.rateId.equals(ticket.rateId)) {
                    for (int idx = 0; idx < itemCount; idx++) {
                        DFormViewHolder viewHolder = (DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx);

                        // Only required fields are checked, so an optional field passes whatever
                        // it holds.
                        if (viewHolder.getWrapper().getValidators().isRequired) {
                            if (!viewHolder.isValid()) isValid = false;
                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * An absent or empty Details list counts as valid, so the next button can proceed with no
     * non-recursive fields.
     */
    private boolean isNonRecursiveFormValid() {
        if (nonrecursiveFormList.getAdapter() == null)
            return true;

        if (nonrecursiveFormList.getAdapter().getItemCount() < 1)
            return true;

        DynamicFormRecyclerAdapterDA.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapterDA.DynamicFormViewHolder) nonrecursiveFormList.findViewHolderForAdapterPosition(0);

        int itemCount = holder.dForm.getAdapter().getItemCount();

        boolean isValid = true;
        for (int idx = 0; idx < itemCount; idx++) {
            DFormViewHolder viewHolder = (DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx);

            if (viewHolder.getWrapper().getValidators().isRequired) {
                if (!viewHolder.isValid()) isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Returns null instead of an empty group so the caller can hide the list.
     */
    public DFormGroup createNonRecursiveWrappedGroup(List<DigitalApplication.InputField> model) {
        List<DFormWrapper> wrappers = createNonRecursiveWrappers(model);

        if (wrappers.size() == 0)
            return null;

        return new DFormGroup("Details", wrappers);
    }

    /**
     * Always returns one group, even when no field is recursive and the wrapper list is empty.
     */
    private List<DFormGroup> createRecursiveWrappedGroup(List<DigitalApplication.InputField> model) {
        List<DFormGroup> finalGroups = new ArrayList<>();


        List<DFormWrapper> wrappers = createRecursiveWrappers(model);
        DFormGroup group = new DFormGroup(wrappers);
        finalGroups.add(group);

        return finalGroups;
    }

    /**
     * Keeps input order and skips recursive fields. Boolean.parseBoolean treats only "true" (in
     * any case) as true, so a null or other isRecursive value puts the field in this group.
     */
    private List<DFormWrapper> createNonRecursiveWrappers(List<DigitalApplication.InputField> model) {
        List<DFormWrapper> wrappers = new ArrayList<>();
        // Logs every field type before building, including recursive fields that are skipped
        // below.
        for (DigitalApplication.InputField inputField :
                model) {
            Log.e(TAG, "createNonRecursiveWrappers: " + inputField.fieldType);
        }
        for (DigitalApplication.InputField inputField :
                model) {

            if (Boolean.parseBoolean(inputField.isRecursive))
                continue;
            wrappers.add(identifyWrappers(inputField));
        }

        return wrappers;
    }

    /**
     * Picks only fields whose isRecursive parses as true, which is the complement of
     * createNonRecursiveWrappers.
     */
    private List<DFormWrapper> createRecursiveWrappers(List<DigitalApplication.InputField> model) {
        List<DFormWrapper> wrappers = new ArrayList<>();

        for (DigitalApplication.InputField inputField :
                model) {
            if (Boolean.parseBoolean(inputField.isRecursive)) {
                wrappers.add(identifyWrappers(inputField));
            }

        }
        return wrappers;
    }

    /**
     * Chooses a wrapper class by comparing fieldType with each DFormWrapper.Type paramName. An
     * unmatched type throws RuntimeException, which escapes from onViewCreated when the form is
     * built. Every branch turns isMandatory into the validator with Boolean.parseBoolean.
     */
    private DFormWrapper identifyWrappers(DigitalApplication.InputField inputField) {

        DFormWrapper retWrapper;
        if (inputField.fieldType.equals(DFormWrapper.Type.TEXT.paramName)) {

            // String.matches with a plain word requires the whole name to equal "State". Fields
            // named State, District or LocalBody become dropdowns even though their type is TEXT.
            if (inputField.fieldName.matches("State")) {
                // Every state from the bundled asset's "states" array is offered, since the filter
                // below always returns true.
                ArrayList<HashMap<String, String>> stateHashMap = JsonAsset.getJSON(
                        JsonAsset.loadJSONFromAsset(getContext(), "states.json"),
                        "states",
                        "code", "name");
                List<DropdownSelectView.NameValue> localBodyCodes = new ArrayList<>();

                List<DropdownSelectView.NameValue> statecode = getNameValueListFrom(stateHashMap,
                        (map -> {
                            return true;
                        }));

                retWrapper = new DWrappedDropDown(inputField.fieldName,
                        inputField.fieldLabel,
                        Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                        statecode, true);

            } else if (inputField.fieldName.matches("District")) {
                ArrayList<HashMap<String, String>> districtHashMap = JsonAsset.getJSON(
                        JsonAsset.loadJSONFromAsset(getContext(), "district.json"),
                        "districts",
                        "code", "name");
                List<DropdownSelectView.NameValue> localBodyCodes = new ArrayList<>();
                List<DropdownSelectView.NameValue> districtcode;
                // With no state in the view model, all districts are listed. Otherwise a district
                // is kept when the first character of its code equals the state text; for example,
                // state "3" keeps code "304" but not "405". A district with an empty code makes
                // substring throw.
                if (eventViewModel.getState() != null) {

                    // Districts belong to a state by the first character of their code
                    districtcode = getNameValueListFrom(districtHashMap,
                            (map -> {

                                String stateName = eventViewModel.getState();
                                String district = map.get("code").substring(0, 1);

                                return stateName.equals(district);
                            }));
                } else {
                    districtcode = getNameValueListFrom(districtHashMap,
                            (map -> {
                                return true;
                            }));
                }
                retWrapper = new DWrappedDropDown(inputField.fieldName,
                        inputField.fieldLabel,
                        Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                        districtcode, false);


            } else if (inputField.fieldName.matches("LocalBody")) {
                ArrayList<HashMap<String, String>> municipalityHashMap = JsonAsset.getJSON(
                        JsonAsset.loadJSONFromAsset(getContext(), "district.json"),
                        "municipalities",
                        "code", "name");
                List<DropdownSelectView.NameValue> localBodyCodes = new ArrayList<>();
                List<DropdownSelectView.NameValue> localcode;
                // form2SaverModel.district was set to "" in onViewCreated, so on first build this
                // takes the else branch and lists every municipality.
                if (!form2SaverModel.district.matches("")) {
                    localcode = getNameValueListFrom(municipalityHashMap,
                            (map -> {

                                // The filter compares the stored district with the first character
                                // of each municipality code in the same way as the district filter
                                // above.
                                String district = new DynamicDataStore(context).getDistrictD();

                                String stateCode = map.get("code").substring(0, 1);

                                return district.equals(stateCode);
                            }));
                } else {
                    localcode = getNameValueListFrom(municipalityHashMap,
                            (map -> {
                                return true;
                            }));
                }
                retWrapper = new DWrappedDropDown(inputField.fieldName,
                        inputField.fieldLabel,
                        Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                        localcode, false);

            } else {
                // Lengths stay 0 when fieldData is empty or cannot be parsed. getInt reads
                // maxLength before minLength, so {"maxLength":10} gives max 10 and min 0 after the
                // exception is logged.
                int fieldMaxLength = 0;
                int fieldMinLength = 0;

                if (inputField.fieldData.length() != 0) {
                    try {
                        JSONObject json = new JSONObject(inputField.fieldData);
                        fieldMaxLength = json.getInt("maxLength");
                        fieldMinLength = json.getInt("minLength");

                    } catch (JSONException e) {
                        e.printStackTrace();

                        Log.e(TAG, "identifyWrappers: " + e.getMessage());
                    }
                }
                retWrapper = new DWrappedText2(inputField.fieldName, inputField.fieldLabel, Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                        fieldMinLength, fieldMaxLength);
            }
        } else if (inputField.fieldType.equals(DFormWrapper.Type.MOBILENUMBER.paramName)) {

            // MOBILENUMBER, MOBILE, PHONE and PHONENUMBER all build the same DWrappedNumber with
            // the same arguments.
            retWrapper = new DWrappedNumber(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        } else if (inputField.fieldType.equals(DFormWrapper.Type.MOBILE.paramName)) {

            retWrapper = new DWrappedNumber(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        } else if (inputField.fieldType.equals(DFormWrapper.Type.PHONE.paramName)) {

            retWrapper = new DWrappedNumber(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        } else if (inputField.fieldType.equals(DFormWrapper.Type.PHONENUMBER.paramName)) {

            retWrapper = new DWrappedNumber(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        } else if (inputField.fieldType.equals(DFormWrapper.Type.FILE.paramName)) {

            // File types also pass fieldId and fieldType. checkFunction later sends activity
            // results to fields whose type text is "file".
            retWrapper = new DWrappedFiles(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)), inputField.fieldId, inputField.fieldType);
        } else if (inputField.fieldType.equals(DFormWrapper.Type.FILEPDF.paramName)) {

            retWrapper = new DWrappedFiles(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)), inputField.fieldId, inputField.fieldType);
        } else if (inputField.fieldType.equals(DFormWrapper.Type.EMAIL.paramName)) {

            // EMAIL, FULLNAME and VIDEOFILE all become plain DWrappedText2 fields with no length
            // limits.
            retWrapper = new DWrappedText2(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        }
        else if (inputField.fieldType.equals(DFormWrapper.Type.FULLNAME.paramName)) {

            retWrapper = new DWrappedText2(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        }
        else if (inputField.fieldType.equals(DFormWrapper.Type.VIDEOFILE.paramName)) {

            retWrapper = new DWrappedText2(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        }
        else if (inputField.fieldType.equals(DFormWrapper.Type.NUMBER.paramName)) {

            retWrapper = new DWrappedNumber(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)));
        }
        else if (inputField.fieldType.equals(DFormWrapper.Type.HIDDEN.paramName)) {

            // The validator gets the inverse of isMandatory, so a hidden field marked "true" is
            // built as not required and one marked "false" as required.
            retWrapper = new DWrappedNumber(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(!Boolean.parseBoolean(inputField.isMandatory)),
                    true);
        }
        else if (inputField.fieldType.equals(DFormWrapper.Type.RADIO.paramName)) {
            // fieldData must be a JSON array of objects with both "Value" and "Label". A missing
            // key ends parsing, and only the options read before it are kept. Each radio option
            // gets only its Value.
            ArrayList<DWrappedRadio2.RadioMeta> myListData = new ArrayList<>();
            if (inputField.fieldData.length() != 0) {
                try {
                    JSONArray jsonArray = new JSONArray(inputField.fieldData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String value = obj.getString("Value");
                        String label = obj.getString("Label");
                        myListData.add(new DWrappedRadio2.RadioMeta(value));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Log.e(TAG, "identifyWrappers: " + e.getMessage());
                }
            }
            retWrapper = new DWrappedRadio2(inputField.fieldName, inputField.fieldLabel, Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)), myListData);
        } else if (inputField.fieldType.equals(DFormWrapper.Type.DATE.paramName)) {
            // Dates default to empty text. Because maxDate is read first, fieldData holding only
            // maxDate keeps that bound and leaves minDate empty.
            String maxDate = "";
            String minDate = "";
            if (inputField.fieldData.length() != 0) {
                try {
                    JSONObject json = new JSONObject(inputField.fieldData);
                    maxDate = json.getString("maxDate");
                    minDate = json.getString("minDate");

                } catch (JSONException e) {
                    e.printStackTrace();

                    Log.e(TAG, "identifyWrappers: " + e.getMessage());
                }
            }
            retWrapper = new DWrappedDate(inputField.fieldName, inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                    minDate, maxDate);
        } else if (inputField.fieldType.equals(DFormWrapper.Type.DROPDOWNS.paramName)) {
            // Unlike radio and checkbox options, dropdown entries keep both parts, with Label as
            // the shown name and Value as the value.
            List<DropdownSelectView.NameValue> myListData = new ArrayList<>();
            if (inputField.fieldData.length() != 0) {
                try {
                    JSONArray jsonArray = new JSONArray(inputField.fieldData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String value = obj.getString("Value");
                        String label = obj.getString("Label");
                        myListData.add(new DropdownSelectView.NameValue(label, value));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Log.e(TAG, "identifyWrappers: " + e.getMessage());
                }
            }
            retWrapper = new DWrappedDropDown(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                    myListData, true);
        } else if (inputField.fieldType.equals(DFormWrapper.Type.CHECKBOX.paramName)) {
            // Same parsing as the radio branch: each checkbox option takes only its Value, and
            // parsing stops at the first entry missing a key.
            ArrayList<DWrappedCheckBox.CheckBoxMeta> myListData = new ArrayList<>();
            if (inputField.fieldData.length() != 0) {
                try {
                    JSONArray jsonArray = new JSONArray(inputField.fieldData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String value = obj.getString("Value");
                        String label = obj.getString("Label");
                        myListData.add(new DWrappedCheckBox.CheckBoxMeta(value));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "identifyWrappers: " + e.getMessage());
                }
            }
            retWrapper = new DWrappedCheckBox(inputField.fieldName,
                    inputField.fieldLabel,
                    Validators.newInstance(Boolean.parseBoolean(inputField.isMandatory)),
                    myListData);

        } else throw new RuntimeException("Unknown InputField type");

        return retWrapper;
    }

    /**
     * Keeps the input order and adds a NameValue of the map's "name" and "code" for each map the
     * checker accepts. An empty input list gives an empty result.
     */
    public static List<DropdownSelectView.NameValue> getNameValueListFrom(ArrayList<HashMap<String, String>> map,
                                                                          HashChecker hashChecker) {
        List<DropdownSelectView.NameValue> nameValueList = new ArrayList<>();
        for (HashMap<String, String> hashMap :
                map) {
            if (hashChecker.check(hashMap)) {
                nameValueList.add(new DropdownSelectView.NameValue(hashMap.get("name"), hashMap.get("code")));
            }
        }
        return nameValueList;
    }

    /**
     * Runs for 10 seconds with a tick every second. CountDownTimer also ticks right after start,
     * so the button turns busy at once and is forced busy again if anything clears it before the
     * timer is cancelled or ends.
     */
    public void showTimer() {
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + next.isBusy() + "  " + millisUntilFinished);
                try {
                    if (!next.isBusy()) {
                        next.setBusy(true);
                        Log.e(TAG, "onTick: " + next.isBusy());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onTick: " + e.getMessage());
                }

            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Marks the button busy, then asks PaymentWall to collect payment for the request amount. The
     * title is put after "for" in the description and the amount fills %s. onComplete clears the
     * busy state, and onSuccess shows the progress dialog and starts submission.
     */
    private void showBiometricPrompt() {
        next.setBusy(true);
        new PaymentWall.Builder(getContext())
                .setAmount(parentActivity.finalRequestSaver.amount)
                .setDescription(String.format(getResources().getString(R.string.pay_rs)+" %s for " + DigitalApplicationActivity.selectedTitleName, parentActivity.finalRequestSaver.amount))
                .build()
                .submit(new PaymentWall.Callback() {
                    @Override
                    public void onSuccess() {
                        progressDialog.show();

                        submitDigialRequest();


                    }

                    @Override
                    public void onComplete() {
                        next.setBusy(false);
                    }
                });
    }

    /**
     * Serializes finalRequestSaver with the shared JsonUtils.gson, then reads the text back as a
     * JsonObject, because the repository call takes a JsonObject.
     */
    private void submitDigialRequest() {
        showTimer();
        String jsonString= JsonUtils.gson.toJson(parentActivity.finalRequestSaver);
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(jsonString, JsonObject.class);
        DebugMode.log(TAG,jsonObject.toString());
        // The reply callbacks touch views and start activities, so they must be delivered where UI
        // work is allowed.
        DigitalApplicationRepo.ConfirmApplication(getContext(), jsonObject).subscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject result) {

                if (timer != null) {
                    timer.cancel();
                }
                progressDialog.dismiss();
                Log.d("tag",result.toString());
                // "data" is read before "success" is checked. A missing or null data object
                // leaves it null, which only the success branch reads.
                JsonObject data = result.has("data") && result.get("data").isJsonObject()
                        ? result.get("data").getAsJsonObject() : null;
                Bundle extras = new Bundle();
                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                // The reply must hold "success" and "message". JsonObject.get returns null for a
                // missing member, and calling getAs on null throws.
                boolean success = result.get("success").getAsBoolean();
                String message = result.get("message").getAsString();
                extras.putBoolean("INTENT_IS_SUCCESS", success);
                // On success the detail labels and values are filled as parallel lists, so each
                // index pairs a label with its value. "Participant" is added only when a non-empty
                // name is returned, and the host activity is then finished.
                if (success) {
                    String success_msg = result.get("message").getAsString();
                    ArrayList<String> detailLabels = new ArrayList<>();
                    ArrayList<String> detailValues = new ArrayList<>();
                    detailLabels.add("Application Id");
                    detailLabels.add("Event Name");
                    detailLabels.add("Amount");
                    detailValues.add(JsonUtils.safeString(data.get("applicationId"),""));
                    detailValues.add(JsonUtils.safeString(data.get("eventName"),""));
                    detailValues.add(JsonUtils.safeString(data.get("amount"),""));
                    if (!JsonUtils.safeString(data.get("name"),"").matches("")) {
                        detailLabels.add("Participant");
                        detailValues.add(JsonUtils.safeString(data.get("name"), ""));
                    }
                    extras.putString("INTENT_TYPE", "DigitalForm");
                    extras.putString("INTENT_MESSAGE", success_msg);
                    intent.putStringArrayListExtra("detail_labels", detailLabels);
                    intent.putStringArrayListExtra("detail_values", detailValues);
                    intent.putExtras(extras);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    next.setBusy(false);
                    extras.putString("INTENT_MESSAGE", message);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (timer != null) {
                    timer.cancel();
                }
                next.setBusy(false);
                progressDialog.dismiss();
                ExceptionHandler.handleException(getActivity(), e, errorCode -> {
                    if (errorCode == ExceptionHandler.NOT_HANDLED) {
                        Toast.show(getActivity(), e.getMessage());
                    }
                });
                Log.e(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
                if (timer != null) {
                    timer.cancel();
                }
                next.setBusy(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a busy state that may remain when returning from another screen, such as the
        // payment or result screen.
        next.setBusy(false);
        Log.e(TAG, "onResume: ");
    }

    @Override
    public void onDestroyView() {
        // Clears the static fields only when they still point at this fragment's list, so a newer
        // instance that has already set them keeps its form.
        if (getView() != null && nonrecursiveFormList == getView().findViewById(R.id.form_container_non_recursive)) {
            nonrecursiveFormList = null;
            adapterDA = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return DigitalApplicationActivity.selectedTitleName;
    }

    /**
     * Entry point for activity results meant for file fields. It returns early when there is no
     * live Details form, and otherwise passes the result to each matching field holder in row 0's
     * nested list.
     */
    public void checkFunction(int requestCode, int resultCode, Intent data) {
        if (nonrecursiveFormList == null)
            return;

        if (nonrecursiveFormList.getAdapter() == null)
            return;

        if (nonrecursiveFormList.getAdapter().getItemCount() < 1)
            return;

        DynamicFormRecyclerAdapterDA.DynamicFormViewHolder holder = (DynamicFormRecyclerAdapterDA.DynamicFormViewHolder) nonrecursiveFormList.findViewHolderForAdapterPosition(0);

        int itemCount = holder.dForm.getAdapter().getItemCount();


        // Forward the activity result to every file field
        for (int idx = 0; idx < itemCount; idx++) {
            DFormViewHolder formViewHolder = (DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx);
            // getType is turned into text with String.valueOf and compared with "file" ignoring
            // case. Only exactly that text matches, so a type such as "filepdf" does not receive
            // the result.
            String type = String.valueOf((((DFormViewHolder) holder.dForm.findViewHolderForAdapterPosition(idx)).getWrapper().getType()));
            if (type.equalsIgnoreCase("file")) {
                formViewHolder.onActivityResult(requestCode, resultCode, data);


            }

        }

    }


}

/*
 * Looks up an internet bill from an account identifier the user types and opens DetailActivity
 * with the server response. Operator metadata comes from the static artifact object set by
 * newInstance. onCreateView reads it to choose the field label, the repository method name and the
 * request key. A click on the check button validates the input, marks this screen and the parent
 * FormActivity busy, and dispatches through handleRequest or getSkyCableDetail; every response
 * callback clears busy and sets FormActivity.isBackPressed back to true. The save button opens a
 * bottom sheet whose callbacks set saveName and the reminder fields before savePaymentDetails
 * builds and stores a saved-payment record. newInstance must run before the view is created,
 * because onCreateView reads artifact straight away.
 */
package com.eltelor.products.fragments.internet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.common.views.PaymentsSaveBottomSheet;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.CallRepo;
import com.eltelor.prabhupay.landing.AddMyPayment;
import com.eltelor.prabhupay.landing.fragments.MyPaymentFragment;
import com.eltelor.products.activities.DetailActivity;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.products.fragments.internet.repositories.InternetRepository;
import com.eltelor.products.fragments.internet.viewmodels.InternetViewModel;
import com.eltelor.products.fragments.internet.viewmodels.InternetViewModelFactory;
import com.eltelor.products.interfaces.SavablePayment;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.ApiCallBack;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class InternetFromUserFragment extends Fragment implements SavablePayment {

    /**
     * Static, so every instance shares it and the latest newInstance call wins. onCreateView,
     * savePaymentDetails and the save click handler all read it, so it must be non-null before the
     * view is created.
     */
    private static JsonObject artifact;
    /**
     * Static title set by newInstance and forwarded unchanged as the "title" extra on every
     * DetailActivity launch.
     */
    static String internetTitle;


    /**
     * Extra keys for the DetailActivity intent; each success path puts the same seven extras under
     * these keys.
     */
    private static final String RESPONSE_OBJ = "response_obj";
    private static final String RESPONSE_OP = "op_code";
    private static final String RESPONSE_TYPE = "response_type";
    private static final String SUBSCRIBER = "subscriber";
    private static final String RESPONSE_CASHBACK = "cashback";
    private static final String RESPONSE_CASHBACKTYPE = "cashback_type";
    private static final String RESPONSE_TITLE = "title";
    /** Subisu phone number and amount as the older details page (InterntDetailsFragment) reads them. */
    public static String SUBISUPHONENUMBER = "";
    public static String SUBISUAMOUNTS = "";
    public static String SUBISUAMOUNT = "";

    private InternetViewModel viewModel;
    TextInputLayout idHolder;
    TextInputEditText identificationUser;
    TextView instruction;
    /**
     * Operator code with JSON quotes stripped; it drives the switches in onCreateView,
     * handleRequest, the check-button handler and savePaymentDetails.
     */
    private String OP;
    /**
     * Method name passed to Reflect.repoGet; left null for codes without a case in onCreateView,
     * such as "195" and "46", which are routed through other calls.
     */
    private String repoGetType;
    /**
     * JSON key under which the default branch of handleRequest sends the typed identifier, for
     * example "userIdentity", "subscriber" or "username".
     */
    private String requestType;
    AnimButton checkInternetAccount;
    FormActivity parentActivity;
    /**
     * Request body rebuilt from scratch by each handleRequest call.
     */
    JsonObject req;
    View save;
    /**
     * Kept so onDestroyView can dispose a bill request that is still running.
     */
    private DisposableObserver<JsonObject> billObserver;

    TextInputLayout mobileNumberHolder;
    TextInputEditText mobileNumber;
    TextInputLayout amountholder;
    TextInputEditText amount;

    /**
     * Set by the two bottom-sheet save callbacks just before savePaymentDetails reads them to
     * decide which reminder object to attach.
     */
    boolean reminders = false;
    String reminderDate, reminderType;

    /**
     * Static values copied from the artifact's "reward" and "cashbackType" in onCreateView and
     * forwarded as DetailActivity extras.
     */
    static String cashBack, cashbackType;
    /**
     * Static; written by the bottom-sheet listeners before savePaymentDetails uses it as the new
     * label and save name.
     */
    static String saveName;

    /**
     * Only fieldData goes into the argument Bundle, where restorePaymentDetails later reads it.
     * The artifact and title go into static fields, so they are not part of the fragment's saved
     * arguments.
     */
    public static InternetFromUserFragment newInstance(JsonObject artifacts, String fieldData, String title) {
        artifact = artifacts;

        internetTitle = title;

        InternetFromUserFragment fragment = new InternetFromUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_FORM_FIELD_DATA", fieldData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_internet_user, container, false);
        // initView must run first, because every later step, including restorePaymentDetails
        // through setSavePaymentSettings, touches the views it binds.
        initView(view);
        setupViewModel(requireContext());

        // safeString falls back to "" when a key is missing, so the cashback extras are never
        // null.
        cashBack = JsonUtils.safeString(artifact.get("reward"), "");
        cashbackType = JsonUtils.safeString(artifact.get("cashbackType"), "");

        // Clears the error on the identifier field as soon as the user edits it; the mobile-number
        // watcher below does the same for its own field.
        identificationUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idHolder.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileNumberHolder.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // JsonElement.toString returns JSON text, so a string code arrives as "\"22\""; the
        // replace strips the quotes to give "22". A missing operatorCode key makes get return null
        // and this line throw.
        OP = artifact.get("operatorCode").toString().replace("\"", "");

        // The instructions are rendered as HTML; if reading or rendering throws, a fixed English
        // prompt is shown instead.
        try{
            String s = JsonUtils.safeString(artifact.get("instructions"), "");
            instruction.setText(Html.fromHtml(s));
        }catch (Exception e){
            instruction.setText("Please enter you Internet Identification");
        }

        // Both branches hide the mobile-number and amount fields; only case "46" below shows the
        // mobile field again.
        if(OP.equals("22")){
            mobileNumberHolder.setVisibility(View.GONE);
            amountholder.setVisibility(View.GONE);
        }else{
            amountholder.setVisibility(View.GONE);
            mobileNumberHolder.setVisibility(View.GONE);
        }

        // Each case sets the hint and, for most codes, the repository method and request key. For
        // example, for "28" the typed text is sent as {"subscriber": text} to the method named
        // "GetClassicTechBill", while for "177" the key is "disHomeFiberCustID".
        switch (OP) {
            // "195" only sets a label; handleRequest sends its request to a fixed URL through the
            // ViewModel, so it needs no repository name or key.
            case "195":
                setFloatingLabel("Username");
                break;
            case "165":
                repoGetType = "GetLifeNetPackageBill";
                setFloatingLabel("Life Net Username");
                requestType = "userIdentity";
                break;
            case "129":
                repoGetType = "GetBroadBandPackageBill";
                setFloatingLabel("Broad Band net Username");
                requestType = "userIdentity";
                break;
            case "128":
                repoGetType = "GetChitrawanUniqueNetBill";
                setFloatingLabel("Chitrawan Unique net Username");
                requestType = "userIdentity";
                break;
            case "127":
                repoGetType = "GetPrimeNetBill";
                setFloatingLabel("PrimeNet Username");
                requestType = "userIdentity";
                break;
            case "29":
                repoGetType = "BroadLinkPaymentDetails";
                requestType = "userIdentity";
                setFloatingLabel("Customer Id");
                break;
            case "30":
                repoGetType = "ReliantTechnoPaymentDetails";
                requestType = "userIdentity";
                setFloatingLabel("Username");
                break;
            case "28":
                repoGetType = "GetClassicTechBill";
                requestType = "subscriber";
                setFloatingLabel("Username");
                break;
            case "83":
                repoGetType = "GetLoopNetworkBill";
                setFloatingLabel("Loop Username");
                requestType = "subscriber";
                break;
            case "34":
                repoGetType = "WorldLinkPaymentDetails";
                setFloatingLabel("Username");
                requestType = "userIdentity";
                break;
            case "22":
                repoGetType = "GetSubisuAccount";
                setFloatingLabel("Subisu Username");
                requestType = "username";
                break;
            case "51":
                repoGetType = "GetWebSurferBill";
                setFloatingLabel("Customer ID");
                requestType = "userIdentity";
                break;
            case "53":
                repoGetType = "GetTechmindsBill";
                setFloatingLabel("Username");
                requestType = "subscriber";
                break;
            case "86":
                repoGetType = "GetUltranetCommunicationBill";
                setFloatingLabel("Customer ID");
                requestType = "userIdentity";
                break;
            case "39":
                repoGetType = "VianetPaymentDetails";
                setFloatingLabel("Customer ID");
                requestType = "userIdentity";
                break;
            case "52":
                repoGetType = "GetArrowNetBill";
                setFloatingLabel("Username");
                requestType = "subscriber";
                break;
            case "61":
                repoGetType = "GetAlishaCommunicationPackageBill";
                setFloatingLabel("Alisha Communication Username");
                requestType = "userIdentity";
                break;
            case "70":
                repoGetType = "BarahiInternetPaymentDetails";
                setFloatingLabel("Username");
                requestType = "userIdentity";
                break;
            case "92":
                repoGetType = "AskinaCableNetworkPaymentDetails";
                setFloatingLabel("Askina Username");
                requestType = "userIdentity";
                break;
            case "93":
                repoGetType = "PalsNetworkPaymentDetails";
                setFloatingLabel("Pals Username");
                requestType = "userIdentity";
                break;
            case "94":
                repoGetType = "FirstLinkInternetCommunicationDetails";
                setFloatingLabel("FirstLink Username");
                requestType = "userIdentity";
                break;
            case "177":
                repoGetType = "DishHomeFiberDetails";
                setFloatingLabel("DishHome Fiber Customer ID");
                requestType = "disHomeFiberCustID";
                break;
            // "46" reuses the mobile-number field as a second required input for the username and
            // switches it to plain text input so it accepts letters; its request goes through
            // getSkyCableDetail.
            case "46":
                setFloatingLabel("Customer ID*");
                mobileNumberHolder.setVisibility(View.VISIBLE);
                mobileNumber.setVisibility(View.VISIBLE);
                mobileNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                mobileNumberHolder.setHint("Username*");
                break;
            default:
                break;
        }

        // Both listeners read OP, so they are attached only after the switch above has run.
        checkInternetAccount.setOnClickListener(handleCheckInternetAccount);
        setSavePaymentSettings();
        return view;
    }

    /**
     * The ViewModel is obtained with the activity as owner, so the same InternetViewModel instance
     * is returned to every caller in that activity; the factory supplies a fresh
     * InternetRepository only when the instance is first created.
     */
    private void setupViewModel(Context context) {
        InternetRepository repository = new InternetRepository(context);
        InternetViewModelFactory factory = new InternetViewModelFactory(repository);
        viewModel = new ViewModelProvider(requireActivity(), factory).get(InternetViewModel.class);
    }

    /**
     * Builds the request body for the current OP and picks the transport. "51" adds the customer
     * id, PIN and fixed fields from UserCore and posts through CallRepo. "195" goes through the
     * ViewModel. "22" and every other code go through the reflective repository call. "51" sends
     * requestFromFlag as the number 0, while "22" sends it as the string "0".
     */
    private void handleRequest() {
        req = new JsonObject();

        switch (OP) {
            case "51":
                req.addProperty("userIdentity", identificationUser.getText().toString());
                req.addProperty("customerId", UserCore.customerId);
                req.addProperty("requestFromFlag", 0);
                req.addProperty("mpinNumber", UserCore.pinNumber);
                req.addProperty("appVersion", "2.10.3-wallet");
                req.addProperty("promoCode", "");
                requestDynamicInternetDetails(req, "BillPayment/GetWebsurferCustomerInfo");
                break;
            case "22":
                req.addProperty("username", identificationUser.getText().toString());
                req.addProperty("requestFromFlag", "0");
                reqeustInterntDetails(req);
                break;
            case "195":
                req.addProperty("shikharNetUserName", identificationUser.getText().toString());
                requestInternetPaymentDetail(req, "BillPayment/GetShikharNetPackage");
                break;
            default:
                // Default case: the identifier is stored under the key chosen in onCreateView, so
                // {"userIdentity": text} for "34", for example.
                req.addProperty(requestType, identificationUser.getText().toString());
                reqeustInterntDetails(req);
                break;
        }
    }

    /**
     * The observer is tied to the view lifecycle owner, so no callback runs after the view is
     * destroyed. Only SUCCESS and ERROR are handled, and any other status leaves the busy state as
     * it is.
     */
    private void requestInternetPaymentDetail(JsonObject req, String url) {
        viewModel.getInternetPaymentDetail(req, url)
                .observe(getViewLifecycleOwner(), resource -> {
                    switch (resource.status) {
                        case SUCCESS:
                            setBusy(false);
                            checkInternetAccount.setBusy(false);
                            FormActivity.isBackPressed = true;
                            String s = resource.data.toString();
                            Intent intent = new Intent(getContext(), DetailActivity.class);
                            intent.putExtra(RESPONSE_OBJ, s);
                            intent.putExtra(RESPONSE_OP, OP);
                            intent.putExtra(RESPONSE_TYPE, "internet");
                            intent.putExtra(SUBSCRIBER, identificationUser.getText().toString());
                            intent.putExtra(RESPONSE_CASHBACK, cashBack);
                            intent.putExtra(RESPONSE_CASHBACKTYPE, cashbackType);
                            intent.putExtra(RESPONSE_TITLE, internetTitle);
                            startActivity(intent);
                            break;
                        case ERROR:
                            setBusy(false);
                            FormActivity.isBackPressed = true;
                            checkInternetAccount.setBusy(false);
                            // ExceptionHandler gets the first chance to deal with the error; a
                            // toast with the raw message is shown only when it reports
                            // NOT_HANDLED.
                            ExceptionHandler.handleException(getActivity(), resource.throwable, type -> {
                                if (type == ExceptionHandler.NOT_HANDLED)
                                    QuickUI.showToast(getActivity(), resource.throwable.getMessage());
                            });
                            break;
                    }
                });
    }

    private void initView(View root) {
        idHolder = root.findViewById(R.id.identificationUserHolder);
        identificationUser = root.findViewById(R.id.identificationUser);
        instruction = root.findViewById(R.id.instruction);
        checkInternetAccount = root.findViewById(R.id.checkInternetAccount);
        save = root.findViewById(R.id.save_payment);
        mobileNumberHolder = root.findViewById(R.id.mobile_number_layout);
        mobileNumber = root.findViewById(R.id.mobileNumber);
        amountholder = root.findViewById(R.id.amount_layout);
        amount = root.findViewById(R.id.amounts);
        // The host must be a FormActivity; any other activity makes this cast throw, and setBusy
        // depends on the stored reference.
        parentActivity = (FormActivity) getActivity();
    }

    private void setFloatingLabel(String hintText) {
        idHolder.setHint(hintText);
    }

    /**
     * Reflect.repoGet resolves the products repository from UriContracts.URI_PRODUCTS_REPO and
     * calls the method named by repoGetType with the context and request. The unchecked cast
     * assumes it returns Observable<JsonObject>. isBackPressed stays false until one of the three
     * callbacks sets it back to true.
     */
    @SuppressWarnings("unchecked")
    private void reqeustInterntDetails(JsonObject req) {
        FormActivity.isBackPressed = false;
        Observable<JsonObject> observable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, repoGetType, getContext(), req);
        // subscribeWith returns the observer itself, which is stored so onDestroyView can cancel
        // it.
        billObserver = observable.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                Log.e("Response", jsonObject.toString());
                setBusy(false);
                checkInternetAccount.setBusy(false);
                FormActivity.isBackPressed = true;
                String s = jsonObject.toString();
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra(RESPONSE_OBJ, s);
                intent.putExtra(RESPONSE_OP, OP);
                intent.putExtra(RESPONSE_TYPE, "internet");
                intent.putExtra(SUBSCRIBER, identificationUser.getText().toString());
                intent.putExtra(RESPONSE_CASHBACK, cashBack);
                intent.putExtra(RESPONSE_CASHBACKTYPE, cashbackType);
                intent.putExtra(RESPONSE_TITLE, internetTitle);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                setBusy(false);
                FormActivity.isBackPressed = true;
                checkInternetAccount.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, type -> {
                    if (type == ExceptionHandler.NOT_HANDLED)
                        QuickUI.showToast(getActivity(), e.getMessage());
                });
            }

            // onComplete also clears the busy state, so a stream that completes without emitting
            // an item does not leave the screen busy.
            @Override
            public void onComplete() {
                setBusy(false);
                checkInternetAccount.setBusy(false);
                FormActivity.isBackPressed = true;
            }
        });
    }

    /**
     * Disposing stops the callbacks from touching views that are being destroyed. Because no
     * callback will run afterwards, the busy flag and isBackPressed are reset here instead. Only
     * the reflective repository request is tracked this way.
     */
    @Override
    public void onDestroyView() {
        if (billObserver != null && !billObserver.isDisposed()) {
            billObserver.dispose();
            setBusy(false);
            FormActivity.isBackPressed = true;
        }
        super.onDestroyView();
    }

    /**
     * Posts the request to the named endpoint through CallRepo. The response opens DetailActivity
     * only when its "success" field is true; otherwise its "message", or "Error" when that field
     * is missing, is shown as a toast.
     */
    private void requestDynamicInternetDetails(JsonObject req, String urlName) {
        CallRepo.sendPost(requireContext(), urlName, req, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                setBusy(false);
                checkInternetAccount.setBusy(false);
                FormActivity.isBackPressed = true;
                if (jsonObject.get("success").getAsBoolean()) {
                    String s = jsonObject.toString();
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra(RESPONSE_OBJ, s);
                    intent.putExtra(RESPONSE_OP, OP);
                    intent.putExtra(RESPONSE_TYPE, "internet");
                    intent.putExtra(SUBSCRIBER, identificationUser.getText().toString());
                    intent.putExtra(RESPONSE_CASHBACK, cashBack);
                    intent.putExtra(RESPONSE_CASHBACKTYPE, cashbackType);
                    intent.putExtra(RESPONSE_TITLE, internetTitle);
                    startActivity(intent);
                } else {
                    QuickUI.showToast(getActivity(), JsonUtils.safeString(jsonObject.get("message"), "Error"));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                setBusy(false);
                FormActivity.isBackPressed = true;
                checkInternetAccount.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, type -> {
                    if (type == ExceptionHandler.NOT_HANDLED)
                        QuickUI.showToast(getActivity(), e.getMessage());
                });
            }
        });
    }

    /**
     * Forwards to the parent FormActivity bound in initView, so it needs initView to have run.
     */
    private void setBusy(boolean busy) {
        parentActivity.setBusy(busy);
    }

    /**
     * The "22" branch and the final branch behave the same: an untrimmed empty check, then an
     * error built from the hint (hint "Username" gives "Enter Username"). The "46" branch trims
     * both fields and reports only the first empty one. It does not set busy here, because
     * getSkyCableDetail does that itself.
     */
    private final View.OnClickListener handleCheckInternetAccount = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(OP.equals("22")){
                if (identificationUser.getText().toString().isEmpty()) {
                    idHolder.setError("Enter " + idHolder.getHint());
                    return;
                }else{
                    setBusy(true);
                    checkInternetAccount.setBusy(true);
                    handleRequest();
                }
            }else if(OP.equals("46")){
                if(identificationUser.getText().toString().trim().isEmpty()){
                    idHolder.setError("Enter customer ID");
                    return;
                }else if(mobileNumber.getText().toString().trim().isEmpty()){
                    mobileNumberHolder.setError("Enter username");
                    return;
                }else{
                    idHolder.setError("");
                    mobileNumberHolder.setError("");
                    getSkyCableDetail();
                }
            }else{
                if (identificationUser.getText().toString().isEmpty()) {
                    idHolder.setError("Enter " + idHolder.getHint());
                    return;
                }else{
                    setBusy(true);
                    checkInternetAccount.setBusy(true);
                    handleRequest();
                }
            }
        }
    };

    /**
     * overwriteOldSave first receives the artifact's intent_editable flag, its previous save_name
     * and the new saveName. The record is then assembled as operatorId, label, an OP-specific
     * fields array and a reminder object, and handed to AddMyPayment. The read of saveName
     * requires a bottom-sheet callback to have set it first.
     */
    @Override
    public void savePaymentDetails() {
        MyPaymentFragment.overwriteOldSave(getContext(),
                JsonUtils.safeBoolean(
                        artifact.get("intent_editable"), false),
                JsonUtils.safeString(
                        artifact.get("save_name"), ""),
                saveName
        );
        JsonObject save = new JsonObject();
        save.addProperty("save_name", saveName);
        save.addProperty("name", artifact.get("name").getAsString());
        save.addProperty("category", artifact.get("category").getAsString());
        save.addProperty("operatorCode", artifact.get("operatorCode").getAsString());
        save.addProperty("extra_key", idHolder.getHint().toString());
        save.addProperty("extra_value", identificationUser.getText().toString());



        JsonObject customer = new JsonObject();
        customer.addProperty("customerId", identificationUser.getText().toString());

        JsonObject payment = new JsonObject();
        payment.addProperty("operatorId", OP);
        payment.addProperty("label", saveName);

        // Field layout by code: "46" stores customer id and username, "22" stores username, mobile
        // number and amount, "177" stores one field under "disHomeFiberCustID", "51" stores the
        // identifier under "subscriber" plus fixed serviceType "wallet" and an empty stbId, and
        // any other code stores one field under "userIdentity".
        JsonArray fieldArray = new JsonArray();
        JsonObject obj1 = new JsonObject();

        // sky1 and sky2 are reused as scratch objects by several cases; each case creates them
        // fresh before filling them.
        JsonObject sky1,sky2;
        switch (OP){
            case "46":
                obj1.addProperty("fieldName", idHolder.getHint().toString());
                obj1.addProperty("fieldId", "skyCableCustId");
                obj1.addProperty("fieldValue", identificationUser.getText().toString().trim());
                obj1.addProperty("fieldIcon", "");
                fieldArray.add(obj1);

                sky1 = new JsonObject();
                sky1.addProperty("fieldName", mobileNumberHolder.getHint().toString());
                sky1.addProperty("fieldId", "username");
                sky1.addProperty("fieldValue", mobileNumber.getText().toString().trim());
                sky1.addProperty("fieldIcon", "");
                fieldArray.add(sky1);
                break;
            case "22":
                obj1.addProperty("fieldName", idHolder.getHint().toString());
                obj1.addProperty("fieldId", "userName");
                obj1.addProperty("fieldValue", identificationUser.getText().toString());
                obj1.addProperty("fieldIcon", "");
                fieldArray.add(obj1);

                sky1 = new JsonObject();
                sky1.addProperty("fieldName", mobileNumberHolder.getHint().toString());
                sky1.addProperty("fieldId", "mobileNumber");
                sky1.addProperty("fieldValue", mobileNumber.getText().toString());
                sky1.addProperty("fieldIcon", "");
                fieldArray.add(sky1);

                sky2 = new JsonObject();
                sky2.addProperty("fieldName", amountholder.getHint().toString());
                sky2.addProperty("fieldId", "amount");
                sky2.addProperty("fieldValue", amount.getText().toString());
                sky2.addProperty("fieldIcon", "");
                fieldArray.add(sky2);
                break;
            case "177":
                obj1.addProperty("fieldName", idHolder.getHint().toString());
                obj1.addProperty("fieldId", "disHomeFiberCustID");
                obj1.addProperty("fieldValue", identificationUser.getText().toString());
                obj1.addProperty("fieldIcon", "");
                fieldArray.add(obj1);
                break;

            case "51":
                obj1 = new JsonObject();
                obj1.addProperty("fieldName", idHolder.getHint().toString());
                obj1.addProperty("fieldId", "subscriber");
                obj1.addProperty("fieldValue", identificationUser.getText().toString());
                obj1.addProperty("fieldIcon", "");
                fieldArray.add(obj1);

                JsonObject obj2 = new JsonObject();
                obj2.addProperty("fieldName", "");
                obj2.addProperty("fieldId", "serviceType");
                obj2.addProperty("fieldValue", "wallet");
                obj2.addProperty("fieldIcon", "");
                fieldArray.add(obj2);

                sky1 = new JsonObject();
                sky1.addProperty("fieldName", "");
                sky1.addProperty("fieldId", "stbId");
                sky1.addProperty("fieldValue", "");
                sky1.addProperty("fieldIcon", "");
                fieldArray.add(sky1);
                break;

            default:
                obj1.addProperty("fieldName", idHolder.getHint().toString());
                obj1.addProperty("fieldId", "userIdentity");
                obj1.addProperty("fieldValue", identificationUser.getText().toString());
                obj1.addProperty("fieldIcon", "");
                fieldArray.add(obj1);
                break;
        }

        payment.add("fields", fieldArray);

        // A reminder key is always present: it is built from the bottom sheet's date and type when
        // reminders is true, and from empty strings with false otherwise.
        JsonObject reminder = new JsonObject();
        AddMyPayment add = new AddMyPayment();
        if (reminders){
            reminder = add.reminders(reminderDate, reminderType, true);
            payment.add("reminder", reminder);
        }else {
            reminder = add.reminders("", "", false);
            payment.add("reminder", reminder);
        }

        add.addPayment(getContext(), payment);
    }

    /**
     * The key argument is not used. The identifier is refilled from the "customerId" property of
     * the JSON passed to newInstance, and nothing changes when that argument was null.
     * getArguments is non-null for instances made by newInstance.
     */
    @Override
    public void restorePaymentDetails(String key) {
        String fieldData = getArguments().getString("INTENT_FORM_FIELD_DATA");
        if (fieldData == null) return;

        JsonObject jsonObject = JsonUtils.parser.parse(fieldData).getAsJsonObject();

        identificationUser.setText(jsonObject.get("customerId").getAsString());
    }

    /**
     * Checks for an empty string without trimming, so whitespace alone passes. With hint
     * "Username" the error reads "Username " followed by the cannot_be_empty string resource; on
     * success the error is cleared.
     */
    private boolean isIdentificationUserValid(String identification) {
        if (identification.isEmpty()) {
            idHolder.setError(idHolder.getHint() + " " + getResources().getString(R.string.cannot_be_empty));
            return false;
        }

        idHolder.setError("");
        return true;
    }

    /**
     * Sends the trimmed customer id and username as skyCableCustId and username. The success
     * callback opens DetailActivity with the response as it arrives, without the "success" check
     * used in requestDynamicInternetDetails.
     */
    public void getSkyCableDetail() {
        checkInternetAccount.setBusy(true);
        setBusy(true);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("skyCableCustId", identificationUser.getText().toString().trim());
        jsonObject.addProperty("username", mobileNumber.getText().toString().trim());

        CallRepo.sendPost(requireContext(), "BillPayment/GetSkyCableInternetBill", jsonObject, true, true, new ApiCallBack() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                setBusy(false);
                checkInternetAccount.setBusy(false);
                FormActivity.isBackPressed = true;
                String s = jsonObject.toString();
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra(RESPONSE_OBJ, s);
                intent.putExtra(RESPONSE_OP, OP);
                intent.putExtra(RESPONSE_TYPE, "internet");
                intent.putExtra(SUBSCRIBER, identificationUser.getText().toString());
                intent.putExtra(RESPONSE_CASHBACK, cashBack);
                intent.putExtra(RESPONSE_CASHBACKTYPE, cashbackType);
                intent.putExtra(RESPONSE_TITLE, internetTitle);
                startActivity(intent);
            }

            // On failure the busy indicators and isBackPressed are reset, and the error is
            // reported to the user.
            @Override
            public void onFailure(Throwable e) {
                setBusy(false);
                FormActivity.isBackPressed = true;
                checkInternetAccount.setBusy(false);
                ExceptionHandler.handleException(getActivity(), e, type -> {
                    if (type == ExceptionHandler.NOT_HANDLED)
                        QuickUI.showToast(getActivity(), e.getMessage());
                });
            }
        });
    }

    /**
     * restorePaymentDetails runs first so the field shows any saved identifier before the user can
     * save again. The click handler validates the identifier, and for "46" also the trimmed
     * username, before the bottom sheet is built from the artifact's icon, name and save_name plus
     * the current label and value.
     */
    private void setSavePaymentSettings() {
        restorePaymentDetails(null);
        save.setOnClickListener((view) -> {
            if (!isIdentificationUserValid(identificationUser.getText().toString())) return;
            if(OP.equals("46") && mobileNumber.getText().toString().trim().isEmpty()){
                mobileNumberHolder.setError("username is required");
                return;
            }

            String iconName = JsonUtils.safeString(artifact.get("icon"), "");
            String displayName = artifact.get("name").getAsString();
            String saveHint = JsonUtils.safeString(artifact.get("save_name"), "");
            String nameHint = idHolder.getHint().toString();
            String value = identificationUser.getText().toString();
            PaymentsSaveBottomSheet saveBottomSheet = new PaymentsSaveBottomSheet(
                    iconName,
                    displayName,
                    saveHint,
                    nameHint,
                    value
            );
            // The value from the sheet is written back into the field because savePaymentDetails
            // reads the identifier from the field, not from the callback.
            saveBottomSheet.setSaveListener((saveName, currentValue) -> {
                // The lambda parameter shadows the static field, so the class-qualified name is
                // needed to assign it.
                InternetFromUserFragment.saveName = saveName;
                identificationUser.setText(currentValue);
                reminders = false;
                savePaymentDetails();
                saveBottomSheet.dismiss();
            });

            // Same as the plain save, except reminders is set to true and the date and type are
            // stored for savePaymentDetails to place in the reminder object.
            saveBottomSheet.setSaveRemidnerListener((saveName, currentValue, reminderDate, reminderType) -> {
                InternetFromUserFragment.saveName = saveName;
                identificationUser.setText(currentValue);
                reminders = true;
                this.reminderDate = reminderDate;
                this.reminderType = reminderType;
                savePaymentDetails();
                saveBottomSheet.dismiss();
            });
            // The sheet checks the edited value with the same non-empty rule, which also sets the
            // error on the identifier field.
            saveBottomSheet.checkExtraFieldListener(value1 -> {
                if (!isIdentificationUserValid(value1)) return false;
                return true;
            });

            // Shown through the activity's fragment manager, so the fragment must still be
            // attached when the save button is clicked.
            saveBottomSheet.show(getActivity().getSupportFragmentManager(), null);
        });
    }
}

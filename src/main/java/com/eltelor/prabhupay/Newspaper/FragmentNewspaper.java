/*
 * Runs a newspaper subscription form inside a FormActivity host and sends the order through a
 * repository purchase call. newInstance stores the event JSON in a static field that onCreateView
 * reads, so it must be called before the view is created. onCreateView parses the event's
 * amountFormat string into eventFormat, fills the duration dropdown from it, loads district names
 * from a bundled asset and wires the listeners. The subscribe button validates the fields and asks
 * PaymentWall to confirm; on success handlePayment posts the order and opens
 * TransactionFinalActivity. The duration listener sets selectedDuration and the discounted-amount
 * label, and handlePayment later reads both.
 */
package com.eltelor.prabhupay.Newspaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eltelor.common.activities.SearchActivity;
import com.eltelor.common.activities.TransactionFinalActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.models.misc.Districts;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.products.activities.FormActivity;
import com.eltelor.utils.Assets;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.MiscUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.customviews.AnimButton;
import com.eltelor.utils.customviews.DropdownSelectView;
import com.eltelor.utils.customviews.EmailInputView;
import com.eltelor.utils.customviews.NameInputView;
import com.eltelor.utils.customviews.PhoneInputView;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FragmentNewspaper extends Fragment {
    Toolbar toolbar;
    NameInputView fullName;
    PhoneInputView mobileNumber;
    TextInputLayout landlineNumberLayout;
    EditText landlineNumber;
    EmailInputView email;
    NameInputView deliveryAddress;
    TextInputLayout streetNameLayout;
    EditText streetName;
    NameInputView district;
    DropdownSelectView duration;
    /**
     * Holds a placeholder entry first, then one entry per amountFormat element; the duration
     * listener looks its selection up here by name.
     */
    ArrayList<NewspaperRequest> mList = new ArrayList<>();
    TextView actualAmount, discountedAmount, savedAmount;
    /**
     * Name of the chosen duration; handlePayment matches it against each amountFormat element's
     * Name to build the order line.
     */
    String selectedDuration;
    AnimButton btnSubscribe;
    CardView discountLayout;
    ScrollView scrollView;
    FormActivity parentActivity;

    List<String> durations = new ArrayList<>();
    /**
     * Parsed from the event's amountFormat string in onCreateView; read both to fill the durations
     * and to build the order.
     */
    JsonArray eventFormat;
    /**
     * Started by showTimer when a payment is sent and cancelled by stopTimer once the request
     * ends.
     */
    CountDownTimer timer;
    ArrayList<JsonArray> amountFormat = new ArrayList<>();
    String[] districtName;
    Float beforeDiscountedAmount, afterDiscountedAmount;
    Boolean isDiscountedAmountOne = false;
    ArrayList<String> arrayList;

    LinearLayout formPopup;
    DisposableObserver<JsonObject> buyObserver;

    TextView myself;
    TextView others;
    /**
     * Static, so the most recent newInstance call decides what every later view creation reads,
     * whichever instance it is.
     */
    static JsonObject obj;

    /**
     * The data goes into the static obj rather than into fragment arguments; onCreateView reads
     * its "amountFormat" and handlePayment reads its "id".
     */
    static public FragmentNewspaper newInstance(JsonObject data, String param2) {
        obj = data;
        return new FragmentNewspaper();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The theme is set on the host context before onCreateView inflates the layout, so
        // inflation resolves styles against it.
        context.setTheme(R.style.InputFieldLayout);
    }

    /**
     * One duration option with its prices kept as strings; toString returns the duration so a
     * plain list shows the name.
     */
    public static class NewspaperRequest {
        /**
         * initDurationValues passes each element's Quantity as the third value, and the duration
         * listener treats it as the discounted price.
         */
        public NewspaperRequest(String duration, String amount, String discountedAmount) {
            this.duration = duration;
            this.amount = amount;
            this.discountedAmount = discountedAmount;
        }

        public String duration;
        public String amount;
        public String discountedAmount;

        @Override
        public String toString() {
            return this.duration;
        }


        /**
         * Linear scan that returns the first entry whose duration equals the argument, or null
         * when none does; with duplicate names the earliest entry wins.
         */
        public static NewspaperRequest getObjectByDuration(List<NewspaperRequest> list, String duration) {
            for (NewspaperRequest object : list) {

                if (object.duration.equals(duration)) {
                    return object;
                }
            }
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the host attaches the returned root.
        View root = inflater.inflate(R.layout.fragment_newspaper, null);
        toolbar = root.findViewById(R.id.newspaper_toolbar);
        scrollView = root.findViewById(R.id.scrollview);
        fullName = root.findViewById(R.id.full_name);
        mobileNumber = root.findViewById(R.id.mobile_number);
        landlineNumberLayout = root.findViewById(R.id.landlineNumberHolder);
        landlineNumber = root.findViewById(R.id.landline_number);
        email = root.findViewById(R.id.email);
        deliveryAddress = root.findViewById(R.id.delivery_address);
        streetNameLayout = root.findViewById(R.id.streetNameLayout);
        streetName = root.findViewById(R.id.street_name);
        district = root.findViewById(R.id.district);
        duration = root.findViewById(R.id.duration);
        actualAmount = root.findViewById(R.id.actualAmountValue);
        discountedAmount = root.findViewById(R.id.discountedValue);
        btnSubscribe = root.findViewById(R.id.btn_subscribe);
        discountLayout = root.findViewById(R.id.discountLayout);
        actualAmount = root.findViewById(R.id.actualAmount);
        discountedAmount = root.findViewById(R.id.discountedAmount);
        savedAmount = root.findViewById(R.id.savedAmount);

        // Both plain EditTexts clear their layout's error as soon as the user edits them.
        removeErrorWhileTyping(streetName, streetNameLayout);
        removeErrorWhileTyping(landlineNumber, landlineNumberLayout);

        arrayList = new ArrayList<>();
        parentActivity = (FormActivity) getActivity();
        // amountFormat holds a JSON string, not an array, so it is parsed a second time here; this
        // must run before initDurationValues, which iterates eventFormat.
        eventFormat = new JsonParser().parse(obj.get("amountFormat").getAsString()).getAsJsonArray();

        initDurationValues();

        Districts mDistricts = new Districts();
        // The bundled district.json is deserialized into Districts, replacing the empty instance
        // created just above.
        String json = Assets.loadJSONFromAsset(getContext(), "district.json");
        mDistricts = JsonUtils.gson.fromJson(json, Districts.class);

        // Copies each district name in list order; the resulting array is what SearchActivity gets
        // to search over.
        int position = 0;
        int districtCount = mDistricts.districts.size();
        Districts.District[] districts = new Districts.District[districtCount];
        mDistricts.districts.toArray(districts);

        while (position < districtCount){
            arrayList.add(districts[position].name);
            position++;
        }

        districtName = arrayList.toArray(new String[arrayList.size()]);

        // The district is picked only through the search screen, not typed.
        district.setEditable(false);

        formPopup = root.findViewById(R.id.formPopUp);
        myself = (TextView)root.findViewById(R.id.myself);
        others = (TextView)root.findViewById(R.id.others);

        // The myself/others chooser is shown only for KYC-verified users; it stays in its layout
        // default state otherwise.
        if(UserCore.isKycVerified){
            formPopup.setVisibility(View.VISIBLE);
        }

        myself.setOnClickListener(v-> {
           // Fills name, mobile and email from UserCore; each double space in the name becomes
           // one, so four spaces shrink to two, not one.
           setDatas(UserCore.fullName.replace("  "," "), UserCore.mobileNumber, UserCore.email );
            myself.setBackground(getResources().getDrawable(R.drawable.selected_color));
            myself.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setBackground(getResources().getDrawable(R.drawable.button_border));
        });

        others.setOnClickListener(v ->{
            // Clears the three contact fields so another person's details can be entered.
            setDatas("","","");
            myself.setBackground(getResources().getDrawable(R.drawable.button_border));
            myself.setTextColor(getResources().getColor(R.color.colorBlack));
            others.setTextColor(getResources().getColor(R.color.colorWhite));
            others.setBackground(getResources().getDrawable(R.drawable.selected_color));
        });


        // Opens SearchActivity over districtName with request code 100, which onActivityResult
        // matches to fill the district field.
        district.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent( getContext(),SearchActivity.class );
                // Brings an existing SearchActivity forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Intent.EXTRA_TITLE, "Select District");
                intent.putExtra("search_location",districtName);
                intent.putExtra(Intent.EXTRA_ASSIST_CONTEXT, "District");
                startActivityForResult(intent, 100);
            }

        } );

        btnSubscribe.setOnClickListener(v -> {
            subscribe();
        });

        return root;
    }

    private void subscribe() {

        MiscUtils.hideKeyboard( getActivity() );

        // An invalid form stops here, before PaymentWall is shown.
        if(!isValid()) {
            // there is validation error scroll to top
            scrollView.smoothScrollTo( 0, 0 );
            return;
        }

        // Payment confirmation and the actual purchase happen only from PaymentWall's success
        // callback.
        showBiometricPrompt();
    }
    /**
     * Writes the three contact fields; used by both the myself and others buttons.
     */
    public void setDatas(String fullname, String mobile, String emails){
        fullName.setText(fullname);
        mobileNumber.setText(mobile);
        email.setText(emails);
    }

    /**
     * Each custom view validates itself in order; && stops at the first failing field, so later
     * fields are not checked, and the street name is checked only when all of them pass. The
     * landline field is not part of this check.
     */
    private boolean isValid() {

        boolean isAllValid =
                fullName.isValid()
                        && mobileNumber.isValid()
                        && email.isValid()
                        && deliveryAddress.isValid()
                        && district.isValid()
                        && duration.isValid();

        if(!isAllValid) {
            return false;
        }

        if (TextUtils.isEmpty(streetName.getText())) {
            streetNameLayout.setError(getContext().getResources().getString(R.string.street_name_or_home_number_required));
            return false;
        } else {
            // Clears an error left from an earlier failed attempt.
            streetNameLayout.setError("");
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 100) {
            // A null result means the search screen returned without a choice, so the field keeps
            // its value.
            if(data == null) { return; }
            String locationName = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String title = data.getStringExtra(Intent.EXTRA_ASSIST_CONTEXT);
            // The returned name is written as is; if the extra is missing the field gets null.
            district.setText(locationName);
        }
    }

    /**
     * Runs on each dropdown pick: it finds the matching NewspaperRequest, stores its duration and
     * fills the price labels.
     */
    DropdownSelectView.ItemSelectionListener handleDurationSelection = new DropdownSelectView.ItemSelectionListener() {
        @Override
        public void onItemSelected(DropdownSelectView.NameValue item) {
            NewspaperRequest requestedNewspaper = NewspaperRequest.getObjectByDuration(mList, item.Value);
            selectedDuration = requestedNewspaper.duration;

            // The discount branch runs only when a discounted value exists and is above 1; for
            // example "450" takes it, while "1" or "0.5" falls to the else branch, which shows the
            // full amount twice.
            if (requestedNewspaper.discountedAmount != null && !(Float.parseFloat(requestedNewspaper.discountedAmount) <= 1)) {
                isDiscountedAmountOne = false;
                discountLayout.setVisibility(View.VISIBLE);
                beforeDiscountedAmount = Float.parseFloat(requestedNewspaper.amount);
                afterDiscountedAmount = Float.parseFloat(requestedNewspaper.discountedAmount);

                // With amount "500" and discounted "450" this gives 50.0, and the saved text shows
                // that float between the two string resources.
                float newAmount = beforeDiscountedAmount - afterDiscountedAmount;
                savedAmount.setVisibility(View.VISIBLE);
                savedAmount.setText(getContext().getResources().getString(R.string.you_have_saved_rs)+newAmount+getContext().getResources().getString(R.string.saved));
                actualAmount.setText("Rs. "+requestedNewspaper.amount);
                // This label text is what PaymentWall and handlePayment read back, with the "Rs. "
                // prefix stripped where a bare number is needed.
                discountedAmount.setText("Rs. "+requestedNewspaper.discountedAmount);

            } else {
                discountLayout.setVisibility(View.VISIBLE);
                isDiscountedAmountOne = true;
                actualAmount.setText("Rs. "+requestedNewspaper.amount);
                discountedAmount.setText("Rs. "+requestedNewspaper.amount);
                savedAmount.setVisibility(View.GONE);

            }
        }
    };


    /**
     * mList gets a placeholder entry but durations does not, so the dropdown shows only real
     * names. toString plus quote removal turns both a string "\"1 Month\"" and a number 500 into
     * bare text.
     */
    private void initDurationValues() {
        mList.add(new NewspaperRequest(getContext().getResources().getString(R.string.tap_to_select), "", ""));

        for (JsonElement jsonElement : eventFormat) {
            JsonObject json = jsonElement.getAsJsonObject();
            mList.add(new NewspaperRequest(json.get("Name").toString().replace("\"", ""), json.get("Amount").toString().replace("\"", ""), json.get("Quantity").toString().replace("\"", "")));
            durations.add(json.get("Name").getAsString());
        }

        // The dropdown is given names only; the listener maps each name back to its prices through
        // mList.
        duration.setData(durations.toArray(new String[durations.size()]));
        duration.setOnItemSelectedListener(handleDurationSelection);
    }

    /**
     * PaymentWall gets the discounted label's amount without its "Rs. " prefix. onSuccess marks
     * host and button busy and sends the order; onComplete clears both flags.
     */
    private void showBiometricPrompt() {
        PaymentWall paymentWall = new PaymentWall.Builder(getContext())
                .setAmount(discountedAmount.getText().toString().replace("Rs. ", ""))
                .setDescription(String.format("Are you sure you want to subscribe?"))
                .build();


        paymentWall.submit( new PaymentWall.Callback() {
            @Override
            public void onSuccess() {
                setBusy(true);
                btnSubscribe.setBusy(true);
                handlePayment();
            }

            @Override
            public void onComplete() {

                setBusy(false);
                btnSubscribe.setBusy(false);

            }
        } );


    }

    public void showTimer() {
        // Runs for 10 seconds with a tick each second, turning the button's busy state back on if
        // something cleared it while the request is pending.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Any exception here is swallowed, for instance if the button is no longer usable
                // when a tick arrives.
                try {
                    if (!btnSubscribe.isBusy()) {
                        btnSubscribe.setBusy(true);
                    }
                } catch (Exception e){};
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * The null check covers calls before any payment has started the timer.
     */
    public void stopTimer() {
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Builds the purchase body: one amountFormat entry for the selected duration and one buyer
     * record, each turned into a string with single quotes and wrapped in a JSON array, plus event
     * and total fields.
     */
    private void handlePayment() {
        JsonObject obj_ = new JsonObject();

        JsonObject amountfrmt = new JsonObject(), buyObj = new JsonObject();
        JsonArray amountfrmtArr = new JsonArray(), jArray = new JsonArray();

        showTimer();

        // Every element whose Name matches writes into the same object, so with duplicate names
        // the last match's Id and Name remain.
        for (JsonElement jsonElement : eventFormat) {
            JsonObject json = jsonElement.getAsJsonObject();
            if (json.get("Name").toString().replace("\"", "").equals(selectedDuration)) {
                amountfrmt.addProperty("Id", json.get("Id").toString().replace("\"", ""));
                amountfrmt.addProperty("Name", json.get("Name").toString().replace("\"", ""));
                // Quantity is fixed at 1; Amount is the full label text including "Rs. ", while
                // totalAmount below strips that prefix.
                amountfrmt.addProperty("Quantity", 1);
                amountfrmt.addProperty("Amount", discountedAmount.getText().toString());
            }
        }

        // Double quotes become single quotes, so {"Id":"3"} is added as the string {'Id':'3'}, and
        // the array then serializes as a one-element JSON array of that string.
        amountfrmtArr.add(amountfrmt.toString().replace("\"", "'").replace("\"",""));

        buyObj.addProperty("fullname", fullName.getText());
        buyObj.addProperty("email", email.getText());
        buyObj.addProperty("mobile", mobileNumber.getText());
        buyObj.addProperty("deliveryaddress", deliveryAddress.getText());
        buyObj.addProperty("district", district.getText());
        buyObj.addProperty("landline", landlineNumber.getText().toString());
        buyObj.addProperty("streetname", streetName.getText().toString());
        // The buyer record goes through the same quote swap and is wrapped in a one-element array
        // for buyerInfo.
        jArray.add(buyObj.toString().replace("\"", "'").replace("\"",""));

        //Events Purchase Call
        obj_.addProperty("eventParticipantId", "123");
        // eventId comes from the JSON given to newInstance.
        obj_.addProperty("eventId", obj.get("id").getAsString());
        obj_.addProperty("merchantId", "YOUR_MERCHANT_ID");
        obj_.addProperty("requestDate", "2019-06-19T13:11:01.315Z");
        obj_.addProperty("cashBack", 0);
        obj_.addProperty("amountFormat", amountfrmtArr.toString());
        obj_.addProperty("totalAmount", discountedAmount.getText().toString().replace("Rs. ", ""));
        obj_.addProperty("buyerInfo", jArray.toString());
        obj_.addProperty("extraField", "");
        obj_.addProperty("isCancel", true);
        obj_.addProperty("status", true);
        obj_.addProperty("remarks", "test");
        obj_.addProperty("updatedDate", "2019-06-19T13:11:01.315Z");
        obj_.addProperty("updatedBy", "string");
        obj_.addProperty("deletedDate", "2019-06-19T13:11:01.315Z");
        obj_.addProperty("deletedBy", "string");
        obj_.addProperty("canceledDate", "2019-06-19T13:11:01.315Z");

        // The purchase observable is fetched by name from the products repository through Reflect,
        // with obj_ as its argument, and cast to Observable<JsonObject>.
        Observable<JsonObject> buyObservable = (Observable<JsonObject>) Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO, "BuyEvents", getContext(), obj_);
        // The subscription is kept in buyObserver so onDestroy can dispose it.
        buyObserver = buyObservable.subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject object) {

                setBusy(false);
                stopTimer();
                btnSubscribe.setBusy(false);

                // Reads data.message and data.transactionId; the labels and values lists are
                // paired by index on the result screen.
                JsonObject jsonObject = object.get("data").getAsJsonObject();
                ArrayList<String> detailLabels = new ArrayList<>();
                ArrayList<String> detailValues = new ArrayList<>();
                String message = jsonObject.get("message").getAsString();
                String transactionId = jsonObject.get("transactionId").getAsString();
                detailLabels.add("Transaction Id");
                detailLabels.add("Processed By");
                detailValues.add(transactionId);
                detailValues.add(UserCore.mobileNumber);

                Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                intent.putExtra("INTENT_MESSAGE", message);
                intent.putExtra("INTENT_IS_SUCCESS", true);
                intent.putExtra("INTENT_TRANSACTION_ID", transactionId);
                intent.putExtra("INTENT_TYPE", "television");
                intent.putStringArrayListExtra("detail_labels", detailLabels);
                intent.putStringArrayListExtra("detail_values", detailValues);
                startActivity(intent);
                // The host activity is closed after the success screen starts, so back does not
                // return to the filled form.
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {

                setBusy(false);
                stopTimer();
                btnSubscribe.setBusy(false);

                // ExceptionHandler gets the first chance at the error; only when it reports
                // NOT_HANDLED does the failure screen open with the exception's message.
                ExceptionHandler.handleException(getActivity(), e, id -> {
                    if (id == ExceptionHandler.NOT_HANDLED) {
                        Intent intent = new Intent(getContext(), TransactionFinalActivity.class);
                        intent.putExtra("INTENT_MESSAGE", e.getMessage());
                        intent.putExtra("INTENT_IS_SUCCESS", false);
                        intent.putExtra("error_type", "");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onComplete() {
                // Also stops the timer on a normal end of the stream.
                stopTimer();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resets the button when the fragment becomes visible again, such as after returning from
        // the search or payment screens.
        btnSubscribe.setBusy(false);
    }

    @Override
    public void onDestroy() {
        // Disposing the pending purchase keeps its callbacks from touching views or starting
        // activities after the fragment is gone.
        if (buyObserver != null) {
            buyObserver.dispose();
        }
        super.onDestroy();
    }

    /**
     * Delegates to the host activity; parentActivity is set in onCreateView, so this must not run
     * before then.
     */
    private void setBusy(boolean busy) { parentActivity.setBusy(busy); }

    /**
     * The error is cleared after any edit, including one that leaves the field empty; validation
     * runs again only on the next subscribe.
     */
    private void removeErrorWhileTyping(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                TextUtils.isEmpty(s);
                til.setError("");
            }
        });
    }
}

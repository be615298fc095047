/*
 * Form step that takes a contact number and one text field, works out an operator code from the
 * number's prefix and passes the result on. Whether the number is a landline comes from an
 * "isLandline" flag that an earlier step leaves in prevResponder; this step reads that flag and
 * then removes it. On submit, the step stores operatorCode in finalResponder and copies the field
 * values into prevResponder and finalResponder under names from the instructions. It then either
 * sends a repository request and moves to the next step when a response arrives, or records a
 * final request name and moves on at once.
 */
package com.eltelor.dyform.writeforms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.R;
import com.eltelor.contracts.UriContracts;
import com.eltelor.dyform.FormCoordinatorActivity;
import com.eltelor.dyform.IFormFragment;
import com.eltelor.dyform.utils.ViewTransformer;
import com.eltelor.utils.customviews.ContactFetchInput;
import com.eltelor.utils.reflection.Reflect;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class ContactFragment extends IFormFragment {
    public static final String TAG="ContactFragment";


    public static final String F_CONTACT_IS_LANDLINE="contact_type.";
    public static final String F_CONTACT="contact.";
    public static final String F_ET1="et1.";
    public static final String F_SUBMIT="submit.";
    public static final String F_EXTRA="extra.";

    private ContactFetchInput contact;
    private TextInputLayout et1Layout;
    private TextInputEditText et1;
    /**
     * Holds the request subscription so that it can be cleared when the view is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Button submit;
    /**
     * Overwritten by initContact with the flag from prevResponder.
     */
    private boolean isLandline=true;
    private TextView extra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_dy_form_contact, container, false);
        contact=view.findViewById(R.id.contact);
        et1Layout=view.findViewById(R.id.et1_layout);
        et1=view.findViewById(R.id.et1);
        submit=view.findViewById(R.id.submit);
        extra=view.findViewById(R.id.extra);
        init();
        return view;
    }

    @Override
    protected void getInstructions(Bundle args) {

        // initContact runs first, so the flag is read and removed before anything else uses
        // prevResponder.
        initContact();
        initEts();

        initExtra();
        initSubmit();
    }

    private void initContact(){
        // Throws if the earlier step left no "isLandline" entry. Removing the entry keeps the flag
        // out of prevResponder, which onSubmit later passes as request input.
        isLandline=coordinator.prevResponder.get("isLandline").getAsBoolean();
        coordinator.prevResponder.remove("isLandline");
    }

    private void initEts(){

        ViewTransformer.initEditText(instructions,coordinator,F_ET1,et1Layout,et1);
    }


    private void initExtra(){
        ViewTransformer.initTextView(instructions,coordinator,F_EXTRA,extra);
    }

    private void initSubmit(){

        ViewTransformer.initButton(instructions,coordinator,F_SUBMIT,submit);
        submit.setOnClickListener(v -> {
            onSubmit();
        });

    }

    private void onSubmit(){
        if(!validated()){
            return;
        }

        setBusy(TAG,true);

        // The operator code is written into finalResponder here, next to the values that
        // mapResponders adds.
        if(isLandline){
            resolveLandlineNumber();
        }
        else{
            resolvePhoneNumber();
        }
        // Runs before the request, so the mapped values are already in prevResponder when it is
        // passed as request input.
        mapResponders();

        String res=instructions.getString("request_name.",null);
        if(res!=null){
            // Reflect.repoGet returns an Object that is cast to an Observable of JsonObject, with
            // prevResponder as the request data. Each emitted response calls next on the activity,
            // and the response body itself is not read.
            Object o= Reflect.repoGet(UriContracts.URI_PRODUCTS_REPO,res,getContext(),coordinator.prevResponder);
            disposables.add((DisposableObserver<JsonObject>) ((Observable)o).subscribeWith(new DisposableObserver<JsonObject>() {
                @Override
                public void onNext(JsonObject jsonObject) {
                    FormCoordinatorActivity a = (FormCoordinatorActivity) ContactFragment.this.getActivity();
                    a.next(coordinator);
                }

                @Override
                public void onError(Throwable e) {
                    // An error only prints the stack trace, and the step does not advance.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            }));
        }
        else if(instructions.getString("final_request_name",null)!=null){
            // The "final_request_name" key has no trailing dot, unlike the other keys. Its value
            // is handed on through coordinator.extra for a later step. When neither key is
            // present, submit stops after writing the responders.
            coordinator.extra.putString("final_request_name",instructions.getString("final_request_name"));
            FormCoordinatorActivity a= (FormCoordinatorActivity) getActivity();
            a.next(coordinator);
        }


    }

    /**
     * Writes the contact number and the et1 text to prevResponder under the "map_to_name." names
     * for the next step, and to finalResponder under the "form_write_to_final." names. Any absent
     * name skips that one write.
     */
    private void mapResponders(){
        //forward
        ViewTransformer.mapTo(instructions,coordinator.prevResponder,"contact.map_to_name.", contact.getText());
        ViewTransformer.mapTo(instructions,coordinator.prevResponder,"et1.map_to_name.", et1.getText().toString());
        //finalResp
        ViewTransformer.mapTo(instructions,coordinator.finalResponder,"contact.form_write_to_final.", contact.getText());
        ViewTransformer.mapTo(instructions,coordinator.finalResponder,"et1.form_write_to_final.", et1.getText().toString());
    }

    /**
     * The first three digits pick the operator code. For example "9841234567" starts with "984"
     * and gives "1". Unknown prefixes, and input of fewer than three characters, store a null code.
     */
    private void resolvePhoneNumber(){
        String contactNo = contact.getText();

        // A length above 2 keeps substring(0, 3) in range.
        if (contactNo.length() > 2) {
            // A number such as "9721234567" matches "972" and stores "3". Any unlisted prefix,
            // including one with non-digits, goes to the default.
            switch (contactNo.substring(0, 3)) {
                case "980":
                case "981":
                case "982":
                {
                    //ncell
                    setProviderNameAndOperatorCode("NCell", "2");
                    break;
                }
                case "984":
                case "986":{
                    //nt prepaid
                    setProviderNameAndOperatorCode("NT Prepaid", "1");
                    break;
                }
                case "985":{
                    //nt postpaid
                    setProviderNameAndOperatorCode("NT Postpaid", "14");
                    break;
                }
                case "988":
                case "961": {
                    //smart
                    setProviderNameAndOperatorCode("Smart Cell (STPL) Topup", "4");
                    break;
                }
                case "976":
                case "974":{
                    // nt cdma
                    setProviderNameAndOperatorCode("NT CDMA Prepaid", "9");
                    break;
                }
                case "975":{
                    // nt cdma
                    setProviderNameAndOperatorCode("NT CDMA Postpaid", "10");
                    break;
                }
                case "972":{
                    // UTL Mobile
                    setProviderNameAndOperatorCode("United Telecom (UTL) Mobile", "3");
                    break;
                }
                default:
                {
                    setProviderNameAndOperatorCode("Invalid Number", null);
                    break;
                }
            }
        } else {
            setProviderNameAndOperatorCode("", null);
        }

    }

    /**
     * Input too short to be judged by these rules stores a null code.
     * Prefixes 012 and 014–016 decide directly. Any other number starting with 0 is judged by its
     * fourth character: "0612345" has "2" there and gives "18".
     */
    private void resolveLandlineNumber() {
        String contactNo = contact.getText();
        // Three characters are the least that the prefix check below needs.
        if (contactNo.length() < 3) {
            setProviderNameAndOperatorCode("Invalid No", null);
            return;
        }
        String codeCheck = contactNo.substring(0, 3);
        String startAtZero = contactNo.substring(0, 1);

        if(!codeCheck.equals("014")
                &&
                !codeCheck.equals("016")
                &&
                !codeCheck.equals("015")
                &&
                !codeCheck.equals("012")) {

            // The length check keeps substring(3, 4) in range. For example, "0441234" has "1" at
            // index 3, so it falls to the default and stores a null code. A number that does not
            // start with 0 is invalid at once.
            if(startAtZero.equals("0") && contactNo.length() > 3) {
                switch (contactNo.substring(3, 4)) {
                    case "6":
                    case "5":
                    case "4": {
                        //nt pstn
                        setProviderNameAndOperatorCode("NT PSTN", "15");
                        break;
                    }
                    case "2": {
                        //utl fixed
                        setProviderNameAndOperatorCode("UTL Fixed", "18");
                        break;
                    }
                    default: {
                        setProviderNameAndOperatorCode("Invalid No", null);
                        break;
                    }
                }
            } else {
                setProviderNameAndOperatorCode("Invalid No", null);
            }
        } else {
            // Only the four listed prefixes reach this switch, so the default case cannot be
            // taken.
            switch (contactNo.substring(0, 3)) {
                case "016":
                case "015":
                case "014": {
                    setProviderNameAndOperatorCode("NT PSTN", "15");
                    break;
                }
                case "012": {
                    setProviderNameAndOperatorCode("UTL Fixed", "18");
                    break;
                }
                default: {
                    setProviderNameAndOperatorCode("Invalid No", null);
                    break;
                }
            }
        }
    }
    /**
     * Only the operator code is written into finalResponder. A null code is stored as JSON null
     * and replaces any earlier operatorCode.
     */
    private void setProviderNameAndOperatorCode(String providerName, String operatorCode) {
        coordinator.finalResponder.addProperty("operatorCode", operatorCode);
    }
    private boolean validated(){
        return true;
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes the pending request, so its callback cannot call next once the view is
        // gone.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void setBusy(String requestId, boolean busy) {

    }


}

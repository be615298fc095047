/*
 * Shows PIN-management rows for either an mPin or an E-Commerce Pin, and a click on a matching row
 * opens a bottom-sheet dialog to set up, update or reset that PIN. The row position, the `id` mode
 * string and the exact `title` text together choose which dialog opens. Each dialog is shown on
 * the shared FragmentManager under a fixed tag, and its buttons look the sheet up by that same tag
 * to dismiss it. Submits check input locally, disable buttons during the request, call a UserRepo
 * endpoint through an RxJava observer, and re-enable the buttons from the callbacks. A successful
 * setup can replace the list with Update/Reset rows and switch `id` to "1".
 */
package com.eltelor.prabhupay.settings.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.PaymentWall;
import com.eltelor.utils.Validators;
import com.eltelor.utils.customviews.DropdownViews;
import com.eltelor.utils.customviews.PinInput;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.talkback.TalkBackUtils;
import com.eltelor.utils.ui.BottomsheetMaker;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

public class AccountSettingAdapter extends RecyclerView.Adapter<AccountSettingAdapter.ViewHolder> {

    Context context;
    /**
     * Rows to display: Name is the row title and Value its description. The status-update methods
     * replace this list wholesale, so getItemCount follows the replacement.
     */
    ArrayList<DropdownViews.NameValue> titleList;
    FragmentManager supportFragmentManager;
    /**
     * Mode string read by the click dispatch. "0" offers setup at position 0. "1" offers update at
     * 0 and reset at 1. "2" offers setup, update and reset at 0, 1 and 2. It is set to "1" after a
     * successful setup.
     */
    String id;
    /**
     * Must equal exactly "E-Commerce Pin" or "mPin" for any dialog to open, and is spliced into
     * the rebuilt row texts such as "Update mPin".
     */
    String title;

    /**
     * Keeps the caller's list reference as the row source; the mode and PIN kind are fixed here
     * until a status update changes them.
     */
    public AccountSettingAdapter(Context context, ArrayList<DropdownViews.NameValue> titleList, FragmentManager supportFragmentManager, String title, String id) {
        this.context=context;
        this.titleList=titleList;
        this.supportFragmentManager=supportFragmentManager;
        this.title=title;
        this.id = id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // passed only so layout params resolve.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_setting_item_view,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.title.setText(titleList.get(position).Name);
        holder.description.setText(titleList.get(position).Value);
        // Dispatch table, for example id "2", position 1, title "mPin" leads to
        // showUpdatePinDialog. Any other id, position or title combination does nothing on click.
        ButtonUtils.clickListener(holder.layout, v -> {
            if(id.equals("0")){
                if (position == 0) {
                    if (title.equals(("E-Commerce Pin"))) {
                        showSetupTransactionPinDialog(v);
                    } else if (title.equals(("mPin"))) {
                        showSetupPinDialog(v);
                    }
                }
            }
            else if(id.equals("1")){
                if (position == 0){
                    if(title.equals(("E-Commerce Pin"))){
                        showUpdateTransactionPinDialog(v);
                    }
                    else if(title.equals(("mPin"))){
                        showUpdatePinDialog(v);
                    }
                }
                else if (position == 1){
                    if(title.equals(("E-Commerce Pin"))){
                        showResetTransactionPinDialog(v);
                    }
                    else if(title.equals(("mPin"))){
                        showResetPinDialog(v);
                    }
                }
            }
            else if(id.equals("2")){
                if (position == 0) {
                    if (title.equals(("E-Commerce Pin"))) {
                        showSetupTransactionPinDialog(v);
                    } else if (title.equals(("mPin"))) {
                        showSetupPinDialog(v);
                    }
                }
                else if (position == 1){
                    if(title.equals(("E-Commerce Pin"))){
                        showUpdateTransactionPinDialog(v);
                    }
                    else if(title.equals(("mPin"))){
                        showUpdatePinDialog(v);
                    }
                }
                else if(position == 2){
                    if(title.equals(("E-Commerce Pin"))){
                        showResetTransactionPinDialog(v);
                    }
                    else if(title.equals(("mPin"))){
                        showResetPinDialog(v);
                    }
                }
            }

        });
    }




    /**
     * Reset sheet for the E-Commerce Pin. It takes one new PIN with no confirmation field, plus
     * the account password, and resets through submitResetTranscationPin.
     */
    private void showResetTransactionPinDialog(View v) {
        BottomsheetMaker resetDialog = new BottomsheetMaker(R.layout.dialog_reset_transactionpin, bottomsheet -> {

            PinInput new_pin = bottomsheet.findViewById(R.id.new_pin);
            TextInputLayout password_layout = bottomsheet.findViewById(R.id.password_layout);
            EditText password = bottomsheet.findViewById(R.id.password);
            Button submit = bottomsheet.findViewById(R.id.submit);
            Button cancel = bottomsheet.findViewById(R.id.cancel);

            // Attaches a watcher that overwrites the password field's error on every keystroke.
            textChangeErrors(password_layout,password);

            cancel.setOnClickListener(view -> {
                // Looks the sheet up by the same tag passed to show at the end of this method; if
                // the two tags differ, cancel and success cannot find the sheet to dismiss it.
                BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("RESET_TRANSACTION_PIN");
                if (bottomsheetMaker!= null) bottomsheetMaker.dismiss();
            });
            submit.setOnClickListener(view -> {
                // Checks run in order: PIN validity, then password rules through Validators, which
                // is also given the layout to show its error. The request is sent only if both
                // pass.
                if (!new_pin.isValid()) return;
                if(!Validators.validatePassword(password, password_layout)) return;
                // Both buttons stay disabled until the callback fires, so a second submit or a
                // cancel cannot race the pending request.
                submit.setEnabled(false);
                cancel.setEnabled(false);
                submitResetTranscationPin(new_pin.getText(), password.getText().toString(),
                        new BasicResponseCallback() {
                            @Override
                            public void onSuccess() {
                                submit.setEnabled(true);
                                cancel.setEnabled(true);

                                BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("RESET_TRANSACTION_PIN");
                                if (bm!= null ) bm.dismiss();
                            }

                            @Override
                            public void onFailure() {
                                submit.setEnabled(true);
                                cancel.setEnabled(true);
                            }
                        });
            });
        });
        resetDialog.show(supportFragmentManager,"RESET_TRANSACTION_PIN");
    }


    /**
     * Update sheet for the E-Commerce Pin. It needs the old PIN and the new PIN typed twice, and
     * calls UserRepo.updateTrxnPin directly rather than through a helper.
     */
    private void showUpdateTransactionPinDialog(View view) {

            BottomsheetMaker updateDialog = new BottomsheetMaker(R.layout.dialod_update_transaction_pin, bottomsheet -> {
                PinInput oldPin = bottomsheet.findViewById(R.id.old_pin);
                PinInput newPin = bottomsheet.findViewById(R.id.new_pin);
                PinInput newPin2 = bottomsheet.findViewById(R.id.new_pin_confirm);
                Button submit = bottomsheet.findViewById(R.id.submit);
                Button cancel = bottomsheet.findViewById(R.id.cancel);
                TextView forgotPin = bottomsheet.findViewById(R.id.forgotPin);

                cancel.setOnClickListener(v -> {
                    BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("UPDATE_TRANSACTION_PIN");
                    if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
                });

                submit.setOnClickListener(v -> {
                    // All three inputs must be valid before the match check. A mismatch only shows
                    // a toast and leaves the buttons enabled.
                    if (!oldPin.isValid() || !newPin.isValid() || !newPin2.isValid()) return;
                    if (newPin.getText().equals(newPin2.getText())) {
                        submit.setEnabled(false);
                        cancel.setEnabled(false);

                        JsonObject json = new JsonObject();
                        json.addProperty("newPin", newPin.getText());
                        json.addProperty("oldPin", oldPin.getText());
                        // requestFromFlag is sent as 0 on every PIN request in this adapter.
                        json.addProperty("requestFromFlag", 0);
                        UserRepo.updateTrxnPin(context, json).safeSubscribe(new DisposableObserver<JsonObject>() {
                            @Override
                            public void onNext(@NonNull JsonObject jsonObject) {
                                // Shows the response's "message" field, with the literal text
                                // passed to safeString as the default.
                                Toast.makeText(context, JsonUtils.safeString(jsonObject.get("message"), "E-Commerce Pin updated."), Toast.LENGTH_SHORT).show();
                                BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("UPDATE_TRANSACTION_PIN");
                                // Dismisses by tag first, then re-enables the buttons; the
                                // re-enable runs even though the sheet is going away.
                                if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
                                submit.setEnabled(true);
                                cancel.setEnabled(true);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // The throwable's message is shown as is. Both buttons come back
                                // so the user can retry or cancel.
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                submit.setEnabled(true);
                                cancel.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else {
                        Toast.makeText(context, "New E-Commerce pins do no match. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });

                // Closes the update sheet before opening the reset sheet, so the two never stack
                // under different tags at once.
                forgotPin.setOnClickListener(v -> {
                    BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("UPDATE_TRANSACTION_PIN");
                    if (bottomsheetMaker != null) bottomsheetMaker.dismiss();
                    showResetTransactionPinDialog(v);
                });
            });
        updateDialog.show(supportFragmentManager,"UPDATE_TRANSACTION_PIN");

    }



    /**
     * Sends newPin, password and requestFromFlag 0 to UserRepo.resetTrxnPin. It shows the server
     * message, or the default text, then reports the result to the dialog through the callback.
     * onComplete adds nothing after onNext.
     */
    private void submitResetTranscationPin(String newPin,String password,BasicResponseCallback callback ) {
        JsonObject json = new JsonObject();
        json.addProperty("newPin",newPin);
        json.addProperty("password",password);
        json.addProperty("requestFromFlag",0);
        UserRepo.resetTrxnPin(context,json).safeSubscribe(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(@NonNull JsonObject jsonObject) {
                Toast.makeText(context, JsonUtils.safeString(jsonObject.get("message"),"Transaction Pin reset successfully."), Toast.LENGTH_SHORT).show();
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Toast.makeText(context,e.getMessage(), Toast.LENGTH_SHORT).show();
                callback.onFailure();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * On every text change, sets the password layout's error to a single-space string, replacing
     * any earlier validation error text.
     */
    private void textChangeErrors(TextInputLayout password_layout, EditText password) {

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password_layout.setError(" ");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Setup sheet for the E-Commerce Pin. The PIN is typed twice, and the password is first
     * checked through PaymentWall; only after that check succeeds is setTrxnPin called.
     */
    private void showSetupTransactionPinDialog(View v) {
        BottomsheetMaker setupDialog = new BottomsheetMaker(R.layout.dialog_setup_transactionpin, bottomsheet -> {

            PinInput new_pin = bottomsheet.findViewById(R.id.new_pin);
            PinInput new_pin_confirm = bottomsheet.findViewById(R.id.new_pin_confirm);
            Button submit = bottomsheet.findViewById(R.id.submit);
            Button cancel = bottomsheet.findViewById(R.id.cancel);
            TextInputLayout password_layout = bottomsheet.findViewById(R.id.password_layout);
            EditText password = bottomsheet.findViewById(R.id.password);

            password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    password_layout.setError("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Fetched once while the sheet builds its views, not on each click as the other
            // dialogs do. Both cancel and the success path use this captured reference.
            BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("SETUP_TRASNSACTION_PIN");
            cancel.setOnClickListener(view -> {
                if (bm!=null) bm.dismiss();
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation order is first PIN, confirm PIN, password rules, then equality.
                    // Each failure returns before any button is disabled.
                    if (!new_pin.isValid()) return;
                    if (!new_pin_confirm.isValid()) return;
                    if (!Validators.validatePassword(password, password_layout))return;
                    if (!new_pin.getText().equals(new_pin_confirm.getText())) {
                        Toast.makeText(context, "E-commerce pin doesn't match",Toast.LENGTH_SHORT).show();
                        return;
                    };
                    submit.setEnabled(false);
                    cancel.setEnabled(false);
                    // Password verification is a separate async step. Its onFailure is reported to
                    // the user as "Invalid password", whatever caused it.
                    PaymentWall paymentWall = new PaymentWall();
                    paymentWall.validatePassword(context, password.getText().toString(), new BasicResponseCallback() {
                        @Override
                        public void onSuccess() {
                            JsonObject json = new JsonObject();
                            // The setup request carries only the new PIN and the flag; the
                            // password was consumed by the PaymentWall check above.
                            json.addProperty("newPin",new_pin.getText());
                            json.addProperty("requestFromFlag",0);
                            UserRepo.setTrxnPin(context,json).safeSubscribe(new DisposableObserver<JsonObject>() {
                                @Override
                                public void onNext(@NonNull JsonObject jsonObject) {
                                    submit.setEnabled(true);
                                    cancel.setEnabled(true);
                                    bm.dismiss();
                                    Toast.makeText(context, JsonUtils.safeString(jsonObject.get("message"),""), Toast.LENGTH_SHORT).show();
                                    // Rebuilds the rows only if UserCore.isTrxnPinSet is already
                                    // true at this point; otherwise the list stays as it was.
                                    updateViewPerTransactionPinStatus();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    submit.setEnabled(true);
                                    cancel.setEnabled(true);
                                    Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(context, "Invalid password",Toast.LENGTH_SHORT).show();
                            submit.setEnabled(true);
                            cancel.setEnabled(true);
                        }
                    });
                }

            });
        });
        // The tag here must match the lookup string above, spelling included, for cancel and
        // dismiss to work.
        setupDialog.show(supportFragmentManager, "SETUP_TRASNSACTION_PIN");
    }



    /**
     * Setup sheet for the mPin. It follows the same password-then-PIN order as the transaction
     * setup, but only submit is disabled, so cancel stays usable during the request.
     */
    private void showSetupPinDialog(View v) {
        BottomsheetMaker setupDialog = new BottomsheetMaker(R.layout.dialog_setup_pin, bottomsheet -> {

            PinInput new_pin = bottomsheet.findViewById(R.id.new_pin);
            PinInput new_pin_confirm = bottomsheet.findViewById(R.id.new_pin_confirm);
            Button submit = bottomsheet.findViewById(R.id.submit);
            Button cancel = bottomsheet.findViewById(R.id.cancel);
            TextInputLayout password_layout = bottomsheet.findViewById(R.id.password_layout);
            EditText password = bottomsheet.findViewById(R.id.password);

            cancel.setOnClickListener(view -> {
                BottomsheetMaker bottomsheetMaker = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("SETUP");
                if (bottomsheetMaker!= null) bottomsheetMaker.dismiss();
            });

            submit.setOnClickListener(view -> {
                // Either PIN being invalid gives one shared toast. The match check comes next, and
                // password rules come last.
                if (!new_pin.isValid() || !new_pin_confirm.isValid()) {
                    Toast.makeText(context, "Please enter a valid mPIN",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!new_pin.getText().equals(new_pin_confirm.getText())) {
                    Toast.makeText(context, "mPINs do not match. Please try again.",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!Validators.validatePassword(password, password_layout)) return;

                // First verify password
                submit.setEnabled(false);
                PaymentWall paymentWall = new PaymentWall();
                paymentWall.validatePassword(context, password.getText().toString(), new BasicResponseCallback() {
                    @Override
                    public void onSuccess() {
                        submitNewMPin(new_pin.getText(), new BasicResponseCallback() {
                            @Override
                            public void onSuccess() {
                                // The flag must be set before updateViewPerMpinStatus, which
                                // checks it. Without this line the rows would not switch to
                                // Update/Reset.
                                UserCore.isMpinSet=true;
                                submit.setEnabled(true);
                                BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("SETUP");
                                if (bm!= null ) bm.dismiss();
                                updateViewPerMpinStatus();
                            }

                            @Override
                            public void onFailure() {
                                // On failure only submit is re-enabled; submitNewMPin has already
                                // shown the error toast.
                                submit.setEnabled(true);
                            }
                        });
                    }
                    @Override
                    public void onFailure() {
                        Toast.makeText(context, "Invalid password",Toast.LENGTH_SHORT).show();
                        submit.setEnabled(true);
                    }
                });
            });
        });
        setupDialog.show(supportFragmentManager, "SETUP");
    }

    /**
     * When the mPin is marked set, swaps in two rows and sets id to "1". For example, with title
     * "mPin" the rows become "Update mPin" / "Change your existing mPin" and "Reset mPin" /
     * "Request a new mPin", so position 0 now opens update and position 1 opens reset. If the flag
     * is false, nothing changes.
     */
    private void updateViewPerMpinStatus() {
        if (UserCore.isMpinSet == true){
            titleList = new ArrayList<>();
            titleList.add(new DropdownViews.NameValue("Update "+ title,"Change your existing "+ title));
            titleList.add(new DropdownViews.NameValue("Reset "+ title,"Request a new "+ title));
            id="1";
            // The whole list object was replaced, so a full data-set refresh is used rather than
            // item-level notifications.
            notifyDataSetChanged();
        };
    }

    /**
     * Same rebuild as the mPin version, gated on UserCore.isTrxnPinSet instead.
     */
    private void updateViewPerTransactionPinStatus() {
        if (UserCore.isTrxnPinSet == true){
            titleList = new ArrayList<>();
            titleList.add(new DropdownViews.NameValue("Update "+ title,"Change your existing "+ title));
            titleList.add(new DropdownViews.NameValue("Reset "+ title,"Request a new "+ title));
            id="1";
            notifyDataSetChanged();
        };
    }


    /**
     * Sends the new PIN under the key "mPin" to UserRepo.SetMPin. The emitted string is shown as a
     * toast before the callback succeeds. It uses plain subscribe, not safeSubscribe as the
     * transaction-PIN calls do.
     */
    private void  submitNewMPin(String newpin, BasicResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("mPin", newpin);
        json.addProperty("requestFromFlag",0);
        UserRepo.SetMPin(context, json).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String s) {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors are printed, shown through QuickUI, then passed on as onFailure so the
                // dialog re-enables its button.
                e.printStackTrace();
                QuickUI.showToast(context, e.getMessage());
                callback.onFailure();
            }

            @Override
            public void onComplete() {

            }
        });
    }



    /**
     * Update sheet for the mPin. It needs the old PIN and the new PIN twice. On success it only
     * dismisses the sheet; the rows are not rebuilt.
     */
    private void showUpdatePinDialog(View v) {
        BottomsheetMaker updateDialog = new BottomsheetMaker(R.layout.dialog_update_pin, bottomsheet -> {
            PinInput oldPin = bottomsheet.findViewById(R.id.old_pin);
            PinInput newPin = bottomsheet.findViewById(R.id.new_pin);
            PinInput newPin2 = bottomsheet.findViewById(R.id.new_pin_confirm);
            Button submit = bottomsheet.findViewById(R.id.submit);
            Button cancel = bottomsheet.findViewById(R.id.cancel);
            TextView forgotPin = bottomsheet.findViewById(R.id.forgotPin);

            cancel.setOnClickListener(view -> {
                BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("UPDATE");
                if (bm!= null) bm.dismiss();
            });

            submit.setOnClickListener(view -> {
                // Any invalid field gives one toast. On a PIN mismatch no request is sent and
                // submit stays enabled.
                if (!oldPin.isValid() || !newPin.isValid() || !newPin2.isValid()) {
                    Toast.makeText(context, "Please enter valid mPIN",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (newPin.getText().equals(newPin2.getText())) {
                    submit.setEnabled(false);
                    submitUpdateMPin(oldPin.getText(), newPin.getText(), new BasicResponseCallback() {
                        @Override
                        public void onSuccess() {
                            submit.setEnabled(true);
                            BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("UPDATE");
                            if (bm!= null ) bm.dismiss();
                        }
                        @Override
                        public void onFailure() {
                            submit.setEnabled(true);
                        }
                    });
                } else {
                    Toast.makeText(context, "PINs do no match. Please try again",Toast.LENGTH_SHORT).show();
                }
            });

            // Dismisses the update sheet, then opens the mPin reset sheet in its place.
            forgotPin.setOnClickListener(view -> {
                BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("UPDATE");
                if (bm!= null) bm.dismiss();
                showResetPinDialog(view);
            });
        });
        updateDialog.show(supportFragmentManager, "UPDATE");
    }



    /**
     * The new PIN goes under "mPin" and the old one under "oldPin". The reset call below uses
     * "newPin" instead.
     */
    private void submitUpdateMPin(String oldPin, String newPin, BasicResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("mPin",newPin);
        json.addProperty("oldPin",oldPin);
        json.addProperty("requestFromFlag",0);
        UserRepo.UpdateMPin(context, json).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String s) {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                QuickUI.showToast(context, e.getMessage());
                callback.onFailure();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Reset sheet for the mPin. It takes one new PIN and the password, and only the PIN is
     * validated locally.
     */
    private void showResetPinDialog(View v) {
        BottomsheetMaker resetDialog = new BottomsheetMaker(R.layout.dialog_reset_pin, bottomsheet -> {
            PinInput new_pin = bottomsheet.findViewById(R.id.new_pin);
            TextInputLayout password_layout = bottomsheet.findViewById(R.id.password_layout);
            EditText password = bottomsheet.findViewById(R.id.password);
            Button submit = bottomsheet.findViewById(R.id.submit);
            Button cancel = bottomsheet.findViewById(R.id.cancel);
            // The password show/hide toggle is turned off while TalkBack is active and on
            // otherwise.
            if (TalkBackUtils.talkBackActive(context)) {
                password_layout.setPasswordVisibilityToggleEnabled(false);
            }
            else {
                password_layout.setPasswordVisibilityToggleEnabled(true);
            }

            cancel.setOnClickListener(view -> {
                BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("RESET");
                if (bm!= null ) bm.dismiss();
            });

            submit.setOnClickListener(view -> {
                if (!new_pin.isValid()) {
                    Toast.makeText(context, "Please enter a valid mPIN",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only submit is disabled; cancel stays usable while the reset request runs.
                submit.setEnabled(false);
                // The password is sent to the request exactly as typed, with no Validators check.
                submitResetMPin(new_pin.getText(), password.getText().toString(), new BasicResponseCallback() {
                    @Override
                    public void onSuccess() {
                        // On success submit is left disabled and the sheet is dismissed by its
                        // tag.
                        submit.setEnabled(false);
                        BottomsheetMaker bm = (BottomsheetMaker) supportFragmentManager.findFragmentByTag("RESET");
                        if (bm!= null) bm.dismiss();
                    }
                    @Override
                    public void onFailure() {
                        submit.setEnabled(true);
                    }
                });
            });
        });
        resetDialog.show(supportFragmentManager, "RESET");

    }



    /**
     * Sends newPin, password and the flag to UserRepo.ResetMpin. It toasts the returned string, or
     * prints and shows the error, then reports to the dialog's callback.
     */
    private void submitResetMPin(String newPin, String password,BasicResponseCallback callback) {
        JsonObject json = new JsonObject();
        json.addProperty("newPin",newPin);
        json.addProperty("password",password);
        json.addProperty("requestFromFlag",0);
        UserRepo.ResetMpin(context, json).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(@NonNull String s) {
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                callback.onSuccess();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                QuickUI.showToast(context, e.getMessage());
                callback.onFailure();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public int getItemCount() {
        // Follows the current titleList, which holds two rows after either status update.
        return titleList.size();
    }

    /**
     * Looks up the title, description and clickable container views once per holder;
     * onBindViewHolder fills the text and sets the click listener on the container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title,description;
        ConstraintLayout layout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.acc_title);
            description=itemView.findViewById(R.id.acc_desc);
            layout= itemView.findViewById(R.id.pin_layout);
        }
    }

}

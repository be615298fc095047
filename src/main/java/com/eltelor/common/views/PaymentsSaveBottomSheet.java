/*
 * Shows a bottom sheet that collects a name for a payment, an extra value and, if the user asks, a
 * reminder date and repeat type, then hands them to a listener the caller registered. The caller
 * builds it with the five-argument constructor and sets the listeners before showing it.
 * onCreateView finds the views, fills the reminder spinner and sets the date to today. initView
 * then copies the constructor values into the views and wires the save button. On save, the name
 * must be non-empty and the extra value must pass the extra-check callback; the reminder checkbox
 * decides which of the two save listeners receives the data.
 */
package com.eltelor.common.views;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;
import com.eltelor.utils.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ConstantConditions")
public class PaymentsSaveBottomSheet extends BottomSheetDialogFragment {



    /**
     * Backs the reminder-type spinner; onCreateView fills it before the adapter is created.
     */
    ArrayList<String> reminderTypeList = new ArrayList<String>();
    private ImageView titleIcon;
    private TextView title;
    private TextInputLayout saveNameLayout;
    private TextInputEditText saveName;
    private TextInputLayout extraLayout;
    private TextInputEditText extra;
    private CheckBox setReminder;
    private TextView reminderDateText;
    private EditText selectDate;
    /**
     * Reminder date as MM/dd/yyyy with US formatting, kept apart from the display text in
     * selectDate; this is the value the reminder listener receives.
     */
    String selectedDate;
    private Spinner reminderType;
    private Button save;
    private PaymentsSaveCallback saveCallback;
    /**
     * Receives the save when the reminder box is checked; set through setSaveRemidnerListener.
     */
    private PaymentWithReminder saveCallbackReminder;
    /**
     * Decides whether the extra value is valid; isExtraFieldValidated calls it on every save
     * attempt that passes the name check, so it must be set before the user taps save.
     */
    private PaymentExtraCheckCallback extraCheckCallback;

    /**
     * Display values from the constructor; a null mExtraValue marks a sheet re-created without
     * them, which onCreateView closes at once.
     */
    private String mTitleIcon, mTitle, mName, mExtraKey, mExtraValue;
    private TextView reminderTypes;

    /**
     * For the fragment framework. The values and listeners are not set, so a sheet re-created this
     * way closes itself, and the user opens it again from the screen.
     */
    public PaymentsSaveBottomSheet() {
    }

    /**
     * Stores the values that initView later puts into the views; extraValue must be non-null or
     * the sheet dismisses itself on creation.
     */
    public PaymentsSaveBottomSheet(String titleIcon, String title, String name, String extraKey, String extraValue) {
        mTitleIcon = titleIcon;
        mTitle = title;
        mName = name;
        mExtraKey = extraKey;
        mExtraValue = extraValue;
    }

    /**
     * Listener for a save without a reminder; if unset, such a save does nothing.
     */
    public void setSaveListener(PaymentsSaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }
    /**
     * Listener for a save with a reminder; if unset, a save with the box checked does nothing.
     */
    public void setSaveRemidnerListener(PaymentWithReminder saveCallbackReminder){
        this.saveCallbackReminder = saveCallbackReminder;
}


    /**
     * Only stores the validator; nothing is checked until save is tapped.
     */
    public void checkExtraFieldListener(PaymentExtraCheckCallback extraCheckCallback) {
        this.extraCheckCallback = extraCheckCallback;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null extra value means the constructor values are absent, so the sheet dismisses and
        // returns no view.
        if (mExtraValue == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.payment_save_bottom_sheet, container, false);
        // REFS
        titleIcon = view.findViewById(R.id.title_icon);
        title = view.findViewById(R.id.title);
        saveNameLayout = view.findViewById(R.id.save_name_layout);
        saveName = view.findViewById(R.id.save_name);
        extraLayout = view.findViewById(R.id.extra_layout);
        extra = view.findViewById(R.id.extra);
        save = view.findViewById(R.id.save);
        setReminder = view.findViewById(R.id.setReminder);
        reminderDateText = view.findViewById(R.id.reminderText);
        selectDate = view.findViewById(R.id.date_select);
        reminderType = view.findViewById(R.id.reminderType);
        reminderTypes = view.findViewById(R.id.remindertypes);

        reminderTypeList.add("Weekly");
        reminderTypeList.add("Monthly");
        reminderTypeList.add("Yearly");


        // Makes screen readers announce the extra field as its text followed by its hint, with no
        // class name and not as clickable.
        ViewCompat.setAccessibilityDelegate(extra, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                host.setClickable(false);
                host.setLongClickable(false);
                info.setClassName(null);
                info.setContentDescription(extra.getText().toString() + extraLayout.getHint());
            }
        });

        // Focusing clears the name error; leaving the field runs the empty-name check, so the
        // error can show before save is tapped.
        saveName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                saveNameLayout.setError("");
            else
                isSaveNameValidated();
        });

        // The reminder widgets follow the checkbox: shown when checked, removed from the layout
        // when unchecked.
        setReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                   visibles(View.VISIBLE);
                }
                else{
                    visibles(View.GONE);

                }

            }
        });

        // The spinner's selected item string is what the reminder listener receives as the
        // reminder type.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1,reminderTypeList);
        reminderType.setAdapter(arrayAdapter);
        selectDate.setOnClickListener(dateSelectListener);
        // Sets the stored and shown date to today, so selectedDate has a value even if the user
        // never opens the picker.
        Calendar calendar = Calendar.getInstance();
        updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));




        // Sets the same delegate again, replacing the one above; the announced text is read each
        // time node info is built, so it follows later edits.
        ViewCompat.setAccessibilityDelegate(extra, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                host.setClickable(false);
                host.setLongClickable(false);
                info.setClassName(null);
                info.setContentDescription(extra.getText().toString() + extraLayout.getHint());
            }
        });
        initView();
    return view;
    }

    /**
     * Shows or hides all four reminder widgets together; state is a View visibility constant such
     * as VISIBLE or GONE.
     */
    public void visibles(int state){
        reminderType.setVisibility(state);
        reminderDateText.setVisibility(state);
        selectDate.setVisibility(state);
        reminderTypes.setVisibility(state);
    }
    /**
     * Opens a date picker set to today; a chosen date goes through updateDate.
     */
    View.OnClickListener dateSelectListener = view -> {
       Calendar calendar = Calendar.getInstance();
       DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),(datePicker, year, month, dayOfMonth) -> {
           updateDate(year,month,dayOfMonth);
       },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
       // The minimum is the current instant, so today stays selectable while earlier days are not.
       datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
       datePickerDialog.show();
    };
    /**
     * Builds a Calendar from the picked fields and writes two forms: selectedDate for the listener
     * and the field's text for display. month is zero-based as Calendar and the picker give it, so
     * month 2 and day 7 give a selectedDate starting 03/07/.
     */
    private void updateDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
       calendar.set(Calendar.YEAR,year);
       calendar.set(Calendar.MONTH,month);
       calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (Locale.getDefault().toString().contains("ne")){
            selectedDate = simpleDateFormat.format(calendar.getTime());
            // The display pattern uses the default locale, so weekday and month names follow the
            // device language and no year is shown.
            selectDate.setText(new SimpleDateFormat("EEE, dd MMMM").format(calendar.getTime()));
        }else{
            selectedDate = simpleDateFormat.format(calendar.getTime());
            selectDate.setText(new SimpleDateFormat("EEE, dd MMMM").format(calendar.getTime()));

        }

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The KeyboardUtils instance is created with the activity and the root view and not
        // stored.
        new KeyboardUtils(getActivity(), view);
    }

    private void initView() {
        // Loads the title icon from mTitleIcon and shows the placeholder drawable until it
        // arrives; clearOnDetach lets Glide clear the request when the view is detached.
        Glide.with(getContext())
                .load(mTitleIcon)
                .placeholder(getResources().getDrawable(R.drawable.prabhu_logo))
                .into(titleIcon)
                .clearOnDetach();

        title.setText(mTitle);
        saveName.setText(mName);
        extraLayout.setHint(mExtraKey);
        extra.setText(mExtraValue);
        // The value "txnHistory" hides the extra field, though its text is still set and still
        // passed to validation and save.
        if (mExtraValue.equals("txnHistory")){
            extra.setVisibility(View.GONE);
        }
        Log.e("MyPaymentBottom", "initView: " + mExtraValue );

        save.setOnClickListener(view -> {
            // && stops early, so the extra check and its error only run once the name is
            // non-empty.
            if (isSaveNameValidated() && isExtraFieldValidated()) {
               // The checkbox picks the listener; a null listener on the chosen path makes the tap
               // do nothing, and the other listener is not tried.
               if (!setReminder.isChecked()) {
                    if (saveCallback != null)
                        saveCallback.save(saveName.getText().toString(), extra.getText().toString());
                } else {
                   if (saveCallbackReminder != null)
                       saveCallbackReminder.save(saveName.getText().toString(), extra.getText().toString(), selectedDate, reminderType.getSelectedItem().toString());
               }
            }
        });

        // Any edit to the name clears its error at once; the check runs again on focus loss or
        // save.
        saveName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveNameLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Returns false and shows the please-type-name error when the name is empty; a name of only
     * spaces passes. Otherwise it clears the error.
     */
    private boolean isSaveNameValidated() {
        if (saveName.getText().toString().isEmpty()) {
            saveNameLayout.setError(getResources().getString(R.string.please_type_name));
            return false;
        }
        saveNameLayout.setError("");
        return true;
    }

    /**
     * Leaves the rule to extraCheckCallback with the current text, then sets or clears the invalid
     * error to match its answer.
     */
    private boolean isExtraFieldValidated() {
        if (extraCheckCallback.isValid(extra.getText().toString())) {
            extraLayout.setError("");
            return true;
        }
        extraLayout.setError(getResources().getString(R.string.invalid));
        return false;
    }

    /**
     * Receives the name and extra text when saving without a reminder.
     */
    public interface PaymentsSaveCallback {
        void save(String name, String extra);
    }
    /**
     * Receives the name, the extra text, the MM/dd/yyyy date and the spinner label (Weekly,
     * Monthly or Yearly) when saving with a reminder.
     */
    public interface PaymentWithReminder{
        void save(String name, String extra, String date, String reminderType);
    }

    /**
     * Returns whether the given extra text is acceptable; the caller supplies the rule.
     */
    public interface PaymentExtraCheckCallback {
        boolean isValid(String extra);
    }
}

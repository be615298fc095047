/*
 * Phone-number input made of a text field, a contact-name label and a button, inflated into a
 * FrameLayout. Button clicks go to the ContactInterface registered through onContactButtonClick,
 * and are ignored when none is set. Validation runs when the field loses focus, or when isValid is
 * called. Its messages appear on contactFetchLayout, and any edit clears them. setText fills the
 * number and the name together.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;

public class ContactFetchInput extends FrameLayout {
    protected TextInputLayout textInputLayout;
    protected TextInputLayout contactFetchLayout;
    protected EditText editText;
    protected TextView contactName;
    protected ImageButton button;
    private String title;
    private String inputType;
    String hint;
    boolean required;
    AppCompatActivity activity;

    public ContactFetchInput(Context context, AttributeSet attrs){
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContactFetchInput, 0, 0);
        // The hint comes from styleable index 2 and the required flag from index 0, which defaults
        // to false when unset.
        hint = typedArray.getString(2);
        required = typedArray.getBoolean(0, false);
        typedArray.recycle();

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_contact_fetch_input, this, true);

        //Initialize Views
        textInputLayout = view.findViewById(R.id.contact_fetch_layout);
        contactFetchLayout = view.findViewById(R.id.contact_input_holder);
        editText = view.findViewById(R.id.contact_input_contact);
        contactName = view.findViewById(R.id.contactName);
        button = view.findViewById(R.id.contact_input_button);
        // Styling goes to textInputLayout, but the hint and all error messages are set on
        // contactFetchLayout.
        textInputLayout.setHintTextAppearance(R.style.InputFieldLayout);
        textInputLayout.setErrorTextAppearance(R.style.InputFieldError);

        button.setOnClickListener(handleButtonClick);
        editText.addTextChangedListener(handleTextChange);
        editText.setOnFocusChangeListener(handleFocusChange);
        // Error display is enabled here, before any setError call can reach the holder layout.
        contactFetchLayout.setErrorEnabled(true);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action hides the soft keyboard. Returning false keeps the editor's
                // default handling for every action.
                if(i == EditorInfo.IME_ACTION_DONE) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }catch (Exception exception){
                        exception.getStackTrace();
                    }
                }
                return false;
            }
        });

        // Runs after the views are found, because it writes the hint to contactFetchLayout.
        setupHint();
    }

    TextWatcher handleTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit clears the error, so a Required or Invalid message stays only until the
            // user types again.
            contactFetchLayout.setError("");
        }
    };
    OnFocusChangeListener handleFocusChange = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Validates only when focus is lost (b is false), not when it is gained.
            if(!b)
                isValid();
        }
    };

    OnClickListener handleButtonClick = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if(contactInterface !=null)
                contactInterface.onContactClick();
        }
    };


    private void setupHint() {
        if(hint!=null){
            // A required field shows the hint as given. An optional field gets a suffix, so
            // "Phone" becomes "Phone (optional)". A null hint leaves the layout's hint untouched.
            if(required)
                contactFetchLayout.setHint(hint);
            else
                contactFetchLayout.setHint(hint+" (optional)");
        }
    }

    /**
     * Empty text passes with the error cleared unless the field is required, in which case it
     * shows Required and returns false. Non-empty text passes only if PhoneInputView.isValidPhone
     * accepts it, otherwise Invalid is shown.
     */
    public boolean isValid(){
        if(TextUtils.isEmpty(editText.getText())){
            if(required) {
                contactFetchLayout.setError("Required");
                return false;
            }else {
                contactFetchLayout.setError("");
            }
        }else if(PhoneInputView.isValidPhone(getText())){
            contactFetchLayout.setError("");
        }else {
            contactFetchLayout.setError("Invalid");
            return false;
        }
        return true;
    }

    public interface ContactInterface{
        void onContactClick();
    }
    public ContactInterface contactInterface;
    /**
     * Keeps a single listener; a later call replaces the earlier one, and null turns button clicks
     * into no-ops.
     */
    public void onContactButtonClick(ContactInterface iContact) {
        contactInterface = iContact;
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setError(String error) {
        // Writes straight to the holder layout, so the next edit or focus-loss validation can
        // overwrite this message.
        contactFetchLayout.setError(error);
    }

    public void setText(String phone, String name) {
        // Setting the number triggers the text watcher and clears any error, but it does not run
        // isValid.
        editText.setText(phone);
        contactName.setText(name);
    }
}

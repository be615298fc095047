/*
 * Wraps a non-focusable Material text field in a frame so that a tap opens an AlertDialog list
 * built from data, and choosing a row stores it in selected, shows its name and calls the Picked
 * listener. Subclasses supply nameOf, valueOf and fromText, which every lookup, display and
 * string-array load goes through. The hint field keeps the bare label, while the layout shows it
 * with an " (optional)" suffix when the field is not required. isValid uses the bare label in its
 * message.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltelor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only field showing the chosen item's name; a tap opens the list of items to choose from.
 * Choosing an item (by tap or setSelection) shows it and reports it to the item listener.
 */
abstract class DropdownBase<T> extends FrameLayout {

    /**
     * Single-method callback that subclasses adapt their own listener types to through setPicked.
     */
    interface Picked<T> {
        void picked(T item);
    }

    protected final TextInputLayout textInputLayout;
    protected final TextInputEditText editText;
    protected final List<T> data = new ArrayList<>();
    /**
     * Null means no selection; isEmpty and isValid test only this field, not the field text.
     */
    protected T selected;
    /**
     * Bare label without the " (optional)" suffix; stays "" when the layout gives no hint and
     * setupHint is never called.
     */
    protected String hint = "";
    /**
     * Defaults to true here when the layout omits the attribute.
     */
    protected boolean required = true;
    private Picked<T> picked;
    /**
     * Holds only the most recent dialog from showDropDown, so hideDropDown can dismiss it.
     */
    private AlertDialog listDialog;
    private View.OnClickListener layoutClick;
    private View.OnClickListener click;

    DropdownBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        textInputLayout = new TextInputLayout(new ContextThemeWrapper(context, R.style.InputFieldLayout));
        textInputLayout.setErrorEnabled(true);
        editText = new TextInputEditText(textInputLayout.getContext());
        // Not focusable and with no cursor, so a tap fires the click listener instead of opening
        // the keyboard for typing.
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_caret, 0);
        editText.setOnClickListener(v -> {
            // A layout click listener takes over fully: the list is not opened and the plain click
            // listener is not run.
            if (layoutClick != null) layoutClick.onClick(this);
            else {
                if (click != null) click.onClick(this);
                showDropDown();
            }
        });
        textInputLayout.addView(editText);
        addView(textInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // formHint (2) and formRequired (7) of the FormInputView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormInputView, 0, 0);
        required = a.getBoolean(7, true);
        String layoutHint = a.getString(2);
        a.recycle();
        // With no hint attribute setupHint is skipped, leaving the layout without a hint.
        if (layoutHint != null) setupHint(layoutHint);
    }

    protected abstract String nameOf(T item);

    protected abstract String valueOf(T item);

    protected abstract T fromText(String text);

    void setPicked(Picked<T> picked) {
        this.picked = picked;
    }

    /**
     * Resets the selection and text without calling the listener and without clearing any shown
     * error.
     */
    protected void replaceData(List<? extends T> items) {
        data.clear();
        if (items != null) data.addAll(items);
        selected = null;
        editText.setText("");
    }

    public void setData(String[] items) {
        List<T> list = new ArrayList<>();
        // Each string becomes an item through fromText, so what it turns into depends on the
        // subclass.
        if (items != null) for (String s : items) list.add(fromText(s));
        replaceData(list);
    }

    /** Shows the item and reports it to the listener. */
    protected void select(T item) {
        selected = item;
        // Null clears the field but keeps any error and does not call the listener.
        editText.setText(item == null ? "" : nameOf(item));
        if (item != null) textInputLayout.setError(null);
        if (item != null && picked != null) picked.picked(item);
    }

    /** Selects the item whose value (else name) equals the given text; nothing when none does. */
    public void setSelection(String valueOrName) {
        if (valueOrName == null) return;
        // Values are tried in a full pass before any names, so with items (Cash, 1) and (1, 2),
        // setSelection("1") picks Cash by its value, not the second item by its name.
        for (T item : data) {
            if (valueOrName.equals(valueOf(item))) {
                select(item);
                return;
            }
        }
        for (T item : data) {
            if (valueOrName.equals(nameOf(item))) {
                select(item);
                return;
            }
        }
    }

    public T getSelectedItem() {
        return selected;
    }

    /**
     * Clears without notifying the listener or touching the error text.
     */
    public void removeSelection() {
        selected = null;
        editText.setText("");
    }

    public void clearText() {
        removeSelection();
    }

    /** Drops the items and the selection. */
    public void clear() {
        replaceData(null);
    }

    public boolean isEmpty() {
        return selected == null;
    }

    public void setupHint(String hint) {
        this.hint = hint == null ? "" : hint;
        // E.g. hint "Bank" shows as "Bank" when required and "Bank (optional)" when not;
        // setRequired calls this again so the suffix follows the flag.
        textInputLayout.setHint(required ? this.hint : this.hint + " (optional)");
    }

    public String getHint() {
        return hint;
    }

    public void setRequired(boolean required) {
        this.required = required;
        setupHint(hint);
    }

    /** Null or "" clears the error. */
    public void setErrorText(String error) {
        textInputLayout.setError(TextUtils.isEmpty(error) ? null : error);
    }

    public void clearError() {
        textInputLayout.setError(null);
    }

    /** A required dropdown needs a selection; shows "Please select ..." when it has none. */
    public boolean isValid() {
        if (required && selected == null) {
            // E.g. hint "Bank" gives "Please select Bank"; an empty hint gives "Please select an
            // option". Optional dropdowns always pass and have their error cleared.
            textInputLayout.setError("Please select " + (TextUtils.isEmpty(hint) ? "an option" : hint));
            return false;
        }
        textInputLayout.setError(null);
        return true;
    }

    /** A tap on the field runs this, then opens the list. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.click = listener;
    }

    /** A tap on the field runs this instead of opening the list. */
    public void setOnLayoutClickListener(View.OnClickListener listener) {
        this.layoutClick = listener;
    }

    public void setonFocus(View.OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    public void showDropDown() {
        // Does nothing when there are no items or the view is disabled.
        if (data.isEmpty() || !isEnabled()) return;
        String[] names = new String[data.size()];
        // Names are built in data order, so the dialog's which index maps straight back to
        // data.get(which).
        for (int i = 0; i < data.size(); i++) names[i] = nameOf(data.get(i));
        // Each call builds a new dialog; only the latest is kept in listDialog.
        listDialog = new AlertDialog.Builder(getContext())
                .setTitle(TextUtils.isEmpty(hint) ? null : hint)
                .setItems(names, (d, which) -> select(data.get(which)))
                .create();
        listDialog.show();
    }

    public void hideDropDown() {
        if (listDialog != null && listDialog.isShowing()) listDialog.dismiss();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner field is disabled too, and showDropDown also checks this view's enabled flag.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}

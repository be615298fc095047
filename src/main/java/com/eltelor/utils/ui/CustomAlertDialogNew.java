/*
 * Wraps an Android Dialog around the alert_dialog_message_new layout and exposes fluent setters
 * that each return this, so calls can be chained. The constructor already shows the dialog, so
 * each later setter changes a dialog that is on screen, and show() only shows the same inner
 * Dialog again. Button clicks call the supplied listener with this wrapper as the DialogInterface
 * and then dismiss the inner dialog. Because the class implements DialogInterface, listeners get
 * the wrapper rather than the inner Dialog.
 */
package com.eltelor.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelor.R;

public class CustomAlertDialogNew implements DialogInterface {

    private Activity activity;
    private LayoutInflater inflater;

    private String title;
    private String message;

    private String positiveText;
    private String negativeText;

    private int alertImageLayoutColor;
    private Drawable alertDrawable;
    private ImageView alertImage;
    private boolean cancellable;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    Dialog dialog;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvPositive;
    private TextView tvNegative;

    private LinearLayout imageLayout;

    View separator;

    int primaryColor;

    private int buttonHighlight;

    public CustomAlertDialogNew(Activity context) {
        activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view becomes the dialog's whole content view.
        View v = inflater.inflate(R.layout.alert_dialog_message_new, null);

        dialog = new Dialog(activity);
        tvTitle = v.findViewById(R.id.alertTitle);
        tvMessage = v.findViewById(R.id.alertMessage);
        tvPositive = v.findViewById(R.id.positive);
        tvNegative = v.findViewById(R.id.negative);
        separator = v.findViewById(R.id.separator);
        imageLayout = (LinearLayout) v.findViewById(R.id.alertImageLayout);
        alertImage = v.findViewById(R.id.alertImage);
        dialog.setContentView(v);
        // The cancellable field still has its default false here, so the dialog cannot be
        // cancelled by back press or an outside touch until setCancelable(true) is called.
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * A null or empty title leaves the view's text and visibility as they were.
     */
    public CustomAlertDialogNew setTitle(String title) {
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        return this;
    }

    public CustomAlertDialogNew setMessage(String message) {
        if(!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        return this;
    }

    /**
     * Both the text and the listener are optional. With a null listener no click handler is set,
     * so the button does nothing when tapped.
     */
    public CustomAlertDialogNew setPositiveButton(String text, final DialogInterface.OnClickListener listener) {

        if(!TextUtils.isEmpty(text)) {
            tvPositive.setVisibility(View.VISIBLE);
            tvPositive.setText(text);
        }


        if(null != listener) {
            tvPositive.setOnClickListener(v -> {
                // The listener always gets 0 as the button index, so it cannot tell which button
                // fired by that argument.
                listener.onClick(CustomAlertDialogNew.this, 0);
                dialog.dismiss();
            });
        }
        return this;
    }

    public CustomAlertDialogNew setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        if(!TextUtils.isEmpty(text)) {
            tvNegative.setVisibility(View.VISIBLE);
            tvNegative.setText(text);
        }


        // Unlike the positive button, the negative button always dismisses when tapped, even with
        // a null listener.
        if(null != listener) {
            tvNegative.setOnClickListener(v -> {
                listener.onClick(CustomAlertDialogNew.this, 0);
                dialog.dismiss();
            });
        } else {
            tvNegative.setOnClickListener(v -> dialog.dismiss());
        }

        return this;
    }

    public CustomAlertDialogNew setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        // The lambda passes the wrapper rather than the inner Dialog to the listener; a null
        // listener clears it.
        dialog.setOnDismissListener(null == listener ? null : d -> listener.onDismiss(CustomAlertDialogNew.this));
        return this;
    }

    public CustomAlertDialogNew setButtonHighlight(int which) {
        this.buttonHighlight = which;
        return this;
    }

    /**
     * Sets the text colour at once on the visible button.
     */
    public CustomAlertDialogNew setHighlightButtonColorPositive(int color) {
        tvPositive.setTextColor(color);
        return this;
    }

    public CustomAlertDialogNew setHighlightButtonColorNegative(int color) {
        tvNegative.setTextColor(color);
        return this;
    }

    public CustomAlertDialogNew setAlertImage(Drawable drawable, int bgColor) {
        alertImageLayoutColor = bgColor;
        alertDrawable = drawable;
        return this;
    }

    public CustomAlertDialogNew setAlertImage(Drawable drawable) {
        alertDrawable = drawable;
        return this;
    }

    public CustomAlertDialogNew show() {
        dialog.show();
        return this;
    }

    /**
     * Updates both back-press cancelling and outside-touch cancelling on the already shown dialog.
     */
    public CustomAlertDialogNew setCancelable (boolean cancellable) {
        this.cancellable = cancellable;
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable);
        return this;
    }

    @Override
    public void cancel() {
        // Dismissing first means a listener set through setOnDismissListener runs too, before the
        // cancel listener.
        dialog.dismiss();
        if(null != cancelListener) {
            cancelListener.onCancel(CustomAlertDialogNew.this);
        }
    }

    @Override
    public void dismiss() {
        // The dismiss listener is notified through the inner dialog.
        dialog.dismiss();
    }
}

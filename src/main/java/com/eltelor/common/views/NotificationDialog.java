/*
 * Full-screen dialog that shows a title, a description, an optional image loaded with Glide and a
 * button labelled "Close". Its content arrives only through the argument constructor and lives in
 * instance fields. A dialog the framework re-creates with the no-argument constructor has no
 * context and dismisses itself in onCreateDialog. A tap on the background or on the button
 * dismisses the dialog.
 */
package com.eltelor.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.eltelor.R;

public class NotificationDialog extends DialogFragment {
    private Context context;
    /**
     * Public; reset to false every time setNextListener runs during onCreateView.
     */
    public boolean hasNext = false;

    private String _title;
    private String _description;
    private String _image;
    private View.OnClickListener _listener;

    private View base;
    private TextView title;
    private TextView description;
    private ImageView image;
    private View buttonContainer;
    private TextView buttonText;

    /**
     * For the fragment framework. The context and content are not set, so a dialog re-created this
     * way closes itself; the screen that showed it shows it again.
     */
    public NotificationDialog() {
    }

    public NotificationDialog(Context context, String title, String description, String image, View.OnClickListener listener) {
        this.context = context;
        _title = title;
        _description = description;
        _image = image;
        _listener = listener;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null context means the fragment was re-created without its content; it dismisses and
        // returns the default dialog so the framework still gets a Dialog.
        if (context == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        // Builds the dialog with the app's full-dialog style, using the context given to the
        // constructor.
        return new Dialog(context, R.style.AppTheme_UI_FullDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        base = inflater.inflate(R.layout.dialog_notification, container, false);
        title = base.findViewById(R.id.title);
        description = base.findViewById(R.id.description);
        image = base.findViewById(R.id.image);
        buttonContainer = base.findViewById(R.id.button_container);
        buttonText = base.findViewById(R.id.process);

        // A transparent window background and MATCH_PARENT size let the inflated layout cover the
        // whole screen. The window is adjusted here, after onCreateDialog has created the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        title.setText(_title);
        description.setText(_description);
        _setImage(_image);
        setNextListener(_listener);

        // The root view covers the whole screen, so a tap anywhere outside a child that handles
        // its own clicks closes the dialog.
        base.setOnClickListener(view -> {
            dismiss();
        });

        return base;
    }

    /**
     * The string is handed to Glide as given. The catch covers only exceptions thrown while the
     * load starts; errors Glide reports later leave the image visible.
     */
    private void _setImage(String base64Image) {
        try {
            if (base64Image != null) {
                image.setVisibility(View.VISIBLE);
                Glide.with(context).load(base64Image).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Whatever the argument, the button always reads "Close" and dismisses the dialog.
     */
    private void setNextListener(View.OnClickListener listener) {
        buttonText.setText("Close");
        buttonContainer.setOnClickListener(l -> {
            getDialog().dismiss();
        });
        hasNext = false;
    }
}

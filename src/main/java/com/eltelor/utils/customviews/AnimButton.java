/*
 * Wraps an inflated Button and ProgressBar in a FrameLayout, and forwards clicks on the inner
 * button to one stored listener, passing this wrapper as the source view. setBusy(true) disables
 * the button, grays its text and shows the progress bar at once. setBusy(false) schedules the
 * reverse through a Handler. isBusy only reads the inner button's enabled flag, so clickable()
 * also changes what it reports.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.eltelor.R;
import com.eltelor.utils.anim.Balloon;

public class AnimButton extends FrameLayout implements View.OnClickListener{

    private static final String TAG = "AnimButton";

    String text = "Button";
    Button button;
    ProgressBar progressBar;
    Context context;

    public AnimButton(Context context){
        this(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_anim_button, this, true);

        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.AnimButton, 0,0);
        // Reads the first attribute of the AnimButton styleable, which gives null when the layout
        // does not set it.
        text = typedArray.getString(0);
        typedArray.recycle();

        button = view.findViewById(R.id.anim_button);
        progressBar = view.findViewById(R.id.anim_progressBar);
        setText(text);
        button.setOnClickListener(this);
        progressBar.setVisibility(GONE);
    }

    public void setText(String text){
        button.setText(text);
    }
    public void doClick(){
        button.performClick();
    }
    public void setBackground(Drawable color){
        button.setBackground(color);
    }
    public void setTextColor(int color){
        button.setTextColor(color);
    }

    View.OnClickListener onClickListener;
    /**
     * Overrides the View method, so no listener is attached to the frame itself. The stored
     * listener is reached only through onClick on the inner button.
     */
    public void setOnClickListener(View.OnClickListener l) {
        onClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if(onClickListener!=null)
            onClickListener.onClick(this);
    }

    public boolean isBusy(){
        return !button.isEnabled();
    }
    Handler resetHandler;
    Runnable resetRunnable;
    public void setBusy(boolean state){
        // Drops any pending re-enable before applying the new state. Calling setBusy(false) twice
        // in a row therefore restarts the full delay.
        if(resetHandler!=null)
            resetHandler.removeCallbacks(resetRunnable);
        if(state){
            button.setEnabled(false);
            button.setTextColor(getResources().getColor(R.color.gray));
            progressBar.setVisibility(View.VISIBLE);
            if(context!=null)
                progressBar.setAnimation(Balloon.up(context));
        }else {
            // Re-enabling waits 2000 ms, and isBusy stays true until then. A setBusy(true) made
            // within that window cancels this delayed reset. A Handler with no looper
            // argument uses the calling thread's looper.
            resetRunnable = () -> {
                button.setEnabled(true);
                button.setTextColor(getResources().getColor(R.color.white));
                progressBar.setVisibility(View.GONE);
                if(context!=null)
                    progressBar.setAnimation(Balloon.down(context));
            };
            resetHandler = new Handler();
            resetHandler.postDelayed(resetRunnable, 2000);
        }
    }
    public void clickable(boolean val){
        // Changes the enabled flag directly, without the color or progress bar changes. After
        // clickable(false), isBusy returns true even though no spinner is shown.
        button.setEnabled(val);
    }

}

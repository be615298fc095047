/*
 * Shows a pulsing placeholder by re-tinting the three color stops of the view's background
 * gradient on every frame of an endlessly reversing animator. The animation starts on
 * construction. It is cancelled on detach and restarted on reattach. stopAnimation ends it with a
 * short fade to transparent, and calling startAnimation again brings the view back.
 */
package com.eltelor.utils.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.eltelor.R;

public class Loader extends ImageView {

    /**
     * Holds the current looping animator so that a later start, stop or detach can cancel it
     * before another one is created.
     */
    private ValueAnimator mAnimator;

    public Loader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Loader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Loader(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.loader);
        startAnimation();
    }

    public void startAnimation() {
        final int start = Color.parseColor("#e0e0e0");
        final int mid = Color.parseColor("#88f9f9f9");
        final int end = Color.parseColor("#e0e0e0");
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        // Resets visibility and alpha so that a view faded out by stopAnimation becomes visible
        // again.
        setVisibility(View.VISIBLE);
        setAlpha(1f);
        final GradientDrawable gradient = (GradientDrawable) getBackground();

        // Cancelling first keeps two animators from writing to the same gradient at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator colorAnimator = TimeAnimator.ofFloat(0F, 1F);
        mAnimator = colorAnimator;
        colorAnimator.setDuration(1500);
        // A repeat count of -1 is ValueAnimator.INFINITE, and with REVERSE each 1500 ms cycle
        // plays forward and then back.
        colorAnimator.setRepeatCount(-1);
        colorAnimator.setRepeatMode(TimeAnimator.REVERSE);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = animation.getAnimatedFraction();
                // Each stop blends two colors by the current fraction. Because start and end parse
                // the same string, the first stop stays constant while the other two shift; at
                // fraction 0.5 the middle stop is halfway between mid and start.
                int[] colors = {
                        (Integer) evaluator.evaluate(f, start, end),
                        (Integer) evaluator.evaluate(f, mid, start),
                        (Integer) evaluator.evaluate(f, end, mid),
                };
                gradient.setColors(colors);
            }
        });
        colorAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f);
        animator.setDuration(125);
        animator.start();
    }

}

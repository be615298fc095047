/*
 * Draws a grey track with a coloured segment and two thumbs, and lets the user drag the thumbs to
 * pick a sub-range. toX and toValue convert between values and pixels, leaving one thumb radius of
 * margin at each end. A touch moves the thumb nearer the finger, redraws on each move, and reports
 * the final pair on ACTION_UP. The selected values stay inside the range, and min never rises
 * above max.
 */
package com.eltelor.utils.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between the range values (e.g. a price filter). Releasing a
 * thumb reports the new (min, max) to the listener.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, float minValue, float maxValue);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float rangeMin = 0f;
    private float rangeMax = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    /**
     * True while the min thumb is the one being dragged; it is chosen on ACTION_DOWN and kept for
     * the moves that follow.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangeValues(float min, float max) {
        rangeMin = min;
        // A max below min is raised to min, which gives a zero span; toX then draws both thumbs at
        // the left edge.
        rangeMax = Math.max(min, max);
        selectedMin = clamp(selectedMin);
        selectedMax = clamp(selectedMax);
        invalidate();
    }

    public void setSelectedMinValue(float value) {
        selectedMin = Math.min(clamp(value), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(float value) {
        selectedMax = Math.max(clamp(value), selectedMin);
        invalidate();
    }

    public float getSelectedMinValue() {
        return selectedMin;
    }

    public float getSelectedMaxValue() {
        return selectedMax;
    }

    private float clamp(float v) {
        return Math.max(rangeMin, Math.min(rangeMax, v));
    }

    private float toX(float value) {
        float width = getWidth() - 2 * thumbRadius;
        float span = rangeMax - rangeMin;
        // Example: with width 220px, thumbRadius 10 and range 0..100, the value 25 gives 10 + 0.25
        // * 200 = 60.
        return thumbRadius + (span == 0 ? 0 : (value - rangeMin) / span * width);
    }

    private float toValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // When the view is no wider than two thumb radii, as before layout, every touch maps to
        // rangeMin instead of dividing by a non-positive width.
        if (width <= 0) return rangeMin;
        return clamp(rangeMin + (x - thumbRadius) / width * (rangeMax - rangeMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height of three radii leaves half a radius above and below the thumb's
        // diameter; resolveSize lets the parent's spec override it.
        int height = (int) (thumbRadius * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, linePaint);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, rangePaint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, thumbPaint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the min thumb. When both thumbs sit on one spot, the min thumb is
                // picked, and it can then only move left.
                draggingMin = Math.abs(x - toX(selectedMin)) <= Math.abs(x - toX(selectedMax));
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float value = toValue(x);
                // Each thumb stops at the other, so the two can meet but never cross.
                if (draggingMin) selectedMin = Math.min(value, selectedMax);
                else selectedMax = Math.max(value, selectedMin);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

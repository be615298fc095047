/*
 * Swaps a real view for a shimmer placeholder while content loads, then swaps back. The TextView
 * overloads copy the real text into the placeholder so both have the same content. The stop
 * methods defer the swap back through TimerUtils.setTimeout. The ViewGroup overloads only toggle
 * visibility.
 */
package com.eltelor.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

public class ShimmerUtils {
    /**
     * Delay passed to TimerUtils.setTimeout before the placeholder is hidden.
     */
    private static final int STOP_DELAY = 500;

    public static void start(final ShimmerFrameLayout shimmerFrameLayout,
                             final TextView actualText,
                             final TextView tempText) {
        shimmerFrameLayout.startShimmer();
        tempText.setText(actualText.getText());
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        actualText.setVisibility(View.GONE);
    }

    public static void stop(final ShimmerFrameLayout shimmerFrameLayout,
                            final TextView actualText,
                            final TextView tempText) {
        // Copies again, because the real text may have changed since start.
        tempText.setText(actualText.getText());

        TimerUtils.setTimeout(() -> {
            shimmerFrameLayout.setVisibility(View.GONE);
            actualText.setVisibility(View.VISIBLE);
            // Stops the animation only after the views are swapped, so it keeps running until the
            // placeholder is hidden.
            shimmerFrameLayout.stopShimmer();
        }, STOP_DELAY);

    }

    public static void start(final ViewGroup actual, final ViewGroup shimmer) {
        actual.setVisibility(View.GONE);
        shimmer.setVisibility(View.VISIBLE);
    }

    public static void stop(final ViewGroup actual, final ViewGroup shimmer) {
        TimerUtils.setTimeout(() -> {
            shimmer.setVisibility(View.GONE);
            actual.setVisibility(View.VISIBLE);
        }, STOP_DELAY);

    }
}

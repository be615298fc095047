/*
 * Compares rectangle aspect ratios after rounding each to two decimals; for example 1920×1080 and
 * 1280×720 both give 1.78, while 4:3 gives 1.33.
 */
package com.eltelor.prabhupay.offer;

import android.graphics.RectF;

public final class MathUtils {

    protected static boolean haveSameAspectRatio(RectF original, RectF target) {
        float arOriginal = roundTo(getRectRatio(original), 2);
        float arTarget = roundTo(getRectRatio(target), 2);
        float diff = Math.abs(arOriginal - arTarget);
        // The 0.01 allowance lets ratios one rounding step apart, such as 1.77 and 1.78, still
        // count as equal.
        return diff <= 0.01f;
    }

    protected static float getRectRatio(RectF rect) {
        return rect.width() / rect.height();
    }

    /**
     * Rounds to decPoint decimals: 1.777 with decPoint 2 gives round(177.7)/100 = 1.78.
     */
    protected static float roundTo(float value, int decPoint) {
        float mult = (float) Math.pow(10, decPoint);
        return Math.round(value * mult) / mult;
    }
}

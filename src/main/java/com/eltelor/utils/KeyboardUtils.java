/*
 * Pads a content view's bottom by the soft keyboard's height so it stays above the keyboard. The
 * constructor records the view's own bottom padding and hooks a global-layout listener on the
 * window's decor view. On each layout pass the listener measures the gap between the visible
 * window frame and the screen bottom, then sets the padding to that gap plus the recorded base.
 * The attach listener re-adds the hook when the view returns and removes it on detach.
 */
package com.eltelor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps a layout (e.g. a bottom sheet) above the soft keyboard: while the keyboard is open the
 * layout's bottom padding grows by the keyboard's height, so its fields and buttons stay visible.
 */
public class KeyboardUtils {

    private final View decorView;
    private final View contentView;
    private final int basePadding;

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Example: screen height 2000 and visible bottom 1200 give 800 px of keyboard; a
            // closed keyboard gives 0 or less and adds nothing.
            int keyboard = height - visible.bottom;
            int bottom = basePadding + (keyboard > 0 ? keyboard : 0);
            // Padding is only set when it changes, since setting it triggers another layout pass
            // that calls this listener again.
            if (contentView.getPaddingBottom() != bottom) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), bottom);
            }
        }
    };

    public KeyboardUtils(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        this.basePadding = contentView.getPaddingBottom();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = decorView.getViewTreeObserver();
                // Removing before adding keeps a reattached view from registering the listener
                // twice.
                observer.removeOnGlobalLayoutListener(onGlobalLayoutListener);
                observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // Without a focused view, the content root's window token is used to close the keyboard.
        if (view == null) view = activity.findViewById(android.R.id.content);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

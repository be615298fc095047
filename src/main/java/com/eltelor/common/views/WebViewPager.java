/*
 * Both touch paths depend on one flag. While pagingEnabled is false, the pager neither takes a
 * gesture from its children nor scrolls itself.
 */
package com.eltelor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off (tabs still switch pages).
 */
public class WebViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // && stops early, so while paging is off the superclass never sees the event at all.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}

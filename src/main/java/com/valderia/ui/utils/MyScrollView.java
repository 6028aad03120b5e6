/*
 * A ScrollView whose touch handling is gated by one flag and which passes each change of scroll
 * position to one optional listener.
 */
package com.valderia.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, and that tells a listener when it scrolls.
 */
public class MyScrollView extends ScrollView {
    private boolean scroll = true;
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll();
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, it neither takes touches from its children nor handles touches
        // itself. The && skips the super call entirely.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // onScrollChanged runs for any change of position, including a programmatic scrollTo, not
        // only for drags.
        if (onScrollListener != null) {
            onScrollListener.onScroll();
        }
    }
}

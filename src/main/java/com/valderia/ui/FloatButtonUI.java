/*
 * Shows a draggable floating button on the base view's root: it starts flush right and vertically
 * centred, follows drags within its parent, snaps to the nearer side edge on release and reports
 * short, still taps to a click listener. With packUp set, a runnable posted two seconds later
 * pushes the button half past its edge and dims its image; each touch cancels it and each release
 * reposts it. The runnable field is shared with onDestroyed, which cancels it.
 */
package com.valderia.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.ViewUtil;
import com.solraren.core.SolrarenSDKEvents;

public class FloatButtonUI extends BaseViewHolder {
    /**
     * Starts at -1 so MOVE events that arrive before any DOWN are ignored; it is overwritten on
     * each DOWN and never reset afterwards.
     */
    public float mBuoyOriginTouchDownX = -1L;
    public float mBuoyOriginTouchDownY = -1L;
    public int mBuoyOriginMarginLeft = -1;
    public long mBuoyTouchDownTime;
    public int mBuoyOriginMarginTop = -1;
    View mCustomView;
    ImageView imageView;
    public Runnable runnable;

    public FloatButtonUI(BaseView base) {
        super(base);
    }

    @Override
    public void onDestroyed() {
        // Cancelling the runnable below matters because a pending half-hide reads the fields
        // cleared here.
        mCustomView = null;
        imageView = null;
        ThreadUtil.removeCallbackOnMain(runnable);
    }

    public void showXFQView(View customView, int vid, final boolean packUp, final View.OnClickListener productOnClickListener) {
        //悬浮球逻辑
        if (mCustomView == null) {
            // Only the first view is kept; later calls reuse it and ignore the customView
            // argument.
            this.mCustomView = customView;
        }
        this.removeView(this.mCustomView);
        //这里自定义添加XFQ样式
        int width = ViewUtil.dp2px(getActivity(), 50);
        final FrameLayout.LayoutParams mBuoyLps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // E.g. a 1080x1920 root and a 150px width give topMargin (1920 - 150) / 2 = 885 and
        // leftMargin 1080 - 150 = 930.
        mBuoyLps.topMargin = (baseView.getRootView().getHeight() - width) / 2;
        mBuoyLps.leftMargin = (baseView.getRootView().getWidth() - width);

        //悬浮球的相关控制
        if (packUp) {
            imageView = mCustomView.findViewById(vid);
            // Cancels the previous call's task before the field is overwritten, after which the
            // old instance could no longer be removed.
            ThreadUtil.removeCallbackOnMain(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // With leftMargin 930 the threshold is (1080 - 150) / 2 = 465, so the button
                    // moves to 1080 - 75 = 1005, half past the right edge; otherwise it moves to
                    // -75.
                    if (mBuoyLps.leftMargin > (baseView.getRootView().getWidth() - width) / 2) {
                        mBuoyLps.leftMargin = baseView.getRootView().getWidth() - width / 2;
                    } else {
                        mBuoyLps.leftMargin = -width / 2;
                    }
                    imageView.setAlpha(0.5f);
                    mCustomView.setLayoutParams(mBuoyLps);
                }
            };
            ThreadUtil.removeCallbackOnMain(runnable);
            ThreadUtil.runOnMainThread(runnable, 2000);
        }

        mCustomView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //是否开启半隐藏功能
                if (packUp) {
                    ThreadUtil.removeCallbackOnMain(runnable);
                    imageView.setAlpha(1f);
                }
                if (event.getPointerCount() > 1) {
                    return true;
                }
                View parent = null;
                ViewParent parentV = v.getParent();
                if (parentV instanceof View) {
                    parent = (View) parentV;
                }
                if (parent == null) {
                    return true;
                }

                int a = parent.getWidth();
                int b = parent.getHeight();

                int myAction = event.getAction();
                float touchX = event.getRawX();
                float touchY = event.getRawY();
                if (myAction == MotionEvent.ACTION_DOWN) {
                    mBuoyOriginTouchDownX = touchX;
                    mBuoyOriginTouchDownY = touchY;
                    mBuoyOriginMarginLeft = mBuoyLps.leftMargin;
                    mBuoyOriginMarginTop = mBuoyLps.topMargin;

                    mBuoyTouchDownTime = System.currentTimeMillis();
                } else if (myAction == MotionEvent.ACTION_MOVE) {
                    if (mBuoyOriginTouchDownX < 0 || mBuoyOriginTouchDownY < 0) {
                        return true;
                    }
                    int newMarginLeftInParent = (int) (mBuoyOriginMarginLeft + (touchX - mBuoyOriginTouchDownX));
                    int newMarginTopInParent = (int) (mBuoyOriginMarginTop + (touchY - mBuoyOriginTouchDownY));

                    // Clamps left to [0, a - width] and top to [height, b - 2 * height]; the upper
                    // top bound is applied last, so it wins when the parent is shorter than three
                    // button heights.
                    if (newMarginLeftInParent < 0) {
                        newMarginLeftInParent = 0;
                    }
                    if (newMarginTopInParent < v.getHeight()) {
                        newMarginTopInParent = v.getHeight();
                    }

                    if (v.getWidth() + newMarginLeftInParent > a) {
                        newMarginLeftInParent = a - v.getWidth();
                    }

                    if (newMarginTopInParent > b - v.getHeight() * 2) {
                        newMarginTopInParent = b - v.getHeight() * 2;
                    }
                    mBuoyLps.leftMargin = newMarginLeftInParent;
                    mBuoyLps.topMargin = newMarginTopInParent;
                    v.setLayoutParams(mBuoyLps);

                } else if (myAction == MotionEvent.ACTION_UP || myAction == MotionEvent.ACTION_CANCEL) {
                    int newMarginLeftInParent = 0;

                    // E.g. a = 1080 and width 150: leftMargin 400 has its centre at 475, which is
                    // not over 540, so it snaps to 0; leftMargin 500 has its centre at 575 and
                    // snaps to 930. Only the horizontal margin changes.
                    if (mBuoyLps.leftMargin + v.getWidth() / 2 > a / 2) {
                        newMarginLeftInParent = a - v.getWidth();
                    }

                    mBuoyLps.leftMargin = newMarginLeftInParent;
                    v.setLayoutParams(mBuoyLps);
                    long touchDuration = System.currentTimeMillis() - mBuoyTouchDownTime;
                    //如果xy轴值非常小，认为是一个点击事件
                    if (touchDuration <= 500) {
                        if (Math.abs(touchX - mBuoyOriginTouchDownX) <= 1 && Math.abs(touchY - mBuoyOriginTouchDownY) <= 1) {
                            if (productOnClickListener != null) {
                                // The listener receives a null View, so it cannot use its
                                // argument.
                                productOnClickListener.onClick(null);

                            }
                        }
                    }
                    if (packUp) {
                        ThreadUtil.runOnMainThread(runnable, 2000);
                    }
                }
                return true;
            }
        });

        baseView.getRootView().addView(mCustomView, mBuoyLps);
        SolrarenSDKEvents.logCustomEvent("show_xuanfuqiu", null);
    }
}

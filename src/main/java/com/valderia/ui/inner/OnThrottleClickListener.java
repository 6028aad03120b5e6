package com.valderia.ui.inner;

import android.view.View;

import com.valderia.core.utils.LogUtil;

/**
 * 带防抖功能的点击监听: a second click within 500 ms of the last one that ran is dropped.
 */
public abstract class OnThrottleClickListener implements View.OnClickListener {

    /**
     * 2次点击 button 的时间间隔
     */
    private static final int SKIP_DURATION = 500;

    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        if ((System.currentTimeMillis() - mLastClickTime) > SKIP_DURATION) {
            onThrottleClick(v);
            mLastClickTime = System.currentTimeMillis();
        } else {
            LogUtil.e("ui", "OnThrottleClickListener: 重复点击");
        }
    }

    /**
     * 点击回调
     */
    protected abstract void onThrottleClick(View v);
}

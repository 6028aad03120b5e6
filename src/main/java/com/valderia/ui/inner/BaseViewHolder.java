package com.valderia.ui.inner;

import android.app.Activity;
import android.view.View;

import com.valderia.ui.BaseView;
import com.valderia.ui.listener.UIDismissListener;

/**
 * Base of the screens: holds the BaseView they are shown on and hands its helpers on. The show
 * methods do nothing here; each screen overrides the ones it has.
 */
public class BaseViewHolder {
    public BaseView baseView;

    public BaseViewHolder(BaseView baseView) {
        this.baseView = baseView;
    }

    public Activity getActivity() {
        return baseView.getActivity();
    }

    public void addView(View view) {
        baseView.addView(view);
    }

    public void removeView(View view) {
        baseView.removeView(view);
    }

    public void addLoadingView(Activity activity) {
        baseView.addLoadingView(activity);
    }

    public void removeLoadingView(Activity activity) {
        baseView.removeLoadingView(activity);
    }

    public void showToastViewWithView(String toast) {
        baseView.showToastViewWithView(toast);
    }

    public void showPopView(String title, String button, UIDismissListener dismissListener) {
        baseView.showPopView(title, button, dismissListener);
    }

    public void onDestroyed() {
    }

    public void showLoginView() {
    }

    public void showAccountCenter() {
    }

    public void show_link_email() {
    }

    public void showBindMobileUI() {
    }
}

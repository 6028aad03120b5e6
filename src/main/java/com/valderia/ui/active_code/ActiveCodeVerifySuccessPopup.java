/*
 * Shows a tip view with a success message on top of the activity's content frame; tapping confirm
 * detaches the view first and then calls the dismiss listener, if one was given.
 */
package com.valderia.ui.active_code;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solraren.sdk.special_popup.BasePopup;
import com.valderia.ui.R;

/**
 * Tells a new user that the activation code was accepted; closing it lets the login finish.
 */
public class ActiveCodeVerifySuccessPopup {
    private final Activity activity;
    private final BasePopup.OnDismissListener dismissListener;

    public ActiveCodeVerifySuccessPopup(Activity activity, BasePopup.OnDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    public void show() {
        // Inflated with no parent, so the root's layout params are dropped and the FrameLayout
        // gives it default full-size params when added.
        final View view = View.inflate(activity, R.layout.uicore_view_common_tip, null);
        ((TextView) view.findViewById(R.id.tv_tip_content)).setText(R.string.ui_active_code_success);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            ((ViewGroup) view.getParent()).removeView(view);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
    }
}

/*
 * Shows a full-screen, non-cancelable progress dialog over an activity and hides it again. Both
 * show and dismiss post their work through ThreadUtil.runOnMainThread. The dialog field is only
 * read and replaced inside those posted runnables.
 */
package com.solraren.sdk.purchase.func;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valderia.core.utils.app.ThreadUtil;

/**
 * The half-transparent "paying" mask shown while the catalog and the order are fetched. show and
 * dismiss may be called from any thread; the dialog is built and changed on the main thread.
 */
public class MaskedPopup {
    private final Activity activity;
    private final String message;
    private Dialog dialog;

    public MaskedPopup(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void show() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A finishing or destroyed activity gets no dialog, since showing one there would
                // fail.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // A second show while the dialog is visible does nothing, so repeated calls never
                // stack dialogs.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                // A new dialog each time: a dismissed one is not shown again.
                dialog = new Dialog(activity);
                // The dialog is not cancelable, so back cannot remove the mask; only dismiss can.
                dialog.setCancelable(false);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                layout.addView(new ProgressBar(activity));
                // A null message shows the spinner alone.
                if (message != null) {
                    TextView text = new TextView(activity);
                    text.setText(message);
                    text.setTextColor(Color.WHITE);
                    layout.addView(text);
                }
                dialog.setContentView(layout);
                // getWindow is checked for null. The window is stretched to match its parent so
                // the translucent background covers the whole screen.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                dialog.show();
            }
        });
    }

    public void dismiss() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was ever built or it is already hidden.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}

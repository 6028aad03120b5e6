/*
 * Base for modal popups. A subclass supplies the content view, and show wraps it in a
 * non-cancelable Dialog on the UI thread, while dismiss closes it there. Because the dialog field
 * is only touched on the UI thread, repeated or cross-thread calls are serialized.
 */
package com.solraren.sdk.special_popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A modal popup over the game. show and dismiss may be called from any thread; the listener hears
 * once that the popup has closed, however it was closed.
 */
public abstract class BasePopup {
    protected final Activity activity;
    private final OnDismissListener listener;
    private Dialog dialog;

    public BasePopup(Activity activity, OnDismissListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The content of the popup.
     */
    protected abstract View onCreateView(Activity activity);

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog, and then the listener is never called.
                // dialog is never reset, so one instance shows at most once.
                if (activity.isFinishing() || dialog != null) {
                    return;
                }
                dialog = new Dialog(activity);
                // Back presses and outside taps don't close it, so closing goes through dismiss,
                // which the content's buttons call.
                dialog.setCancelable(false);
                dialog.setContentView(onCreateView(activity));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling dismiss before show has run, or after the popup has closed, does
                // nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}

/*
 * Builds the two payment popups as BasePopup subclasses with layouts made in code and shows them
 * through a singleton. The age popup stores the chosen group in preferences under
 * RechargeLimitManager's key. showJPRechargeLimitPopup checks that same key first, so the popup is
 * skipped once any answer is stored. The reminder popup shows a message with an OK button and
 * notifies no listener.
 */
package com.solraren.sdk.special_popup;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.io.PreferencesUtil;
import com.solraren.sdk.R;
import com.solraren.sdk.purchase.func.RechargeLimitManager;

/**
 * The payment popups of the Japanese region: the age question that sets the recharge limit, and
 * the reminder shown when a payment is over that limit.
 */
public class PopupManager {
    private static final PopupManager instance = new PopupManager();

    private PopupManager() {
    }

    public static PopupManager getInstance() {
        return instance;
    }

    /**
     * Asks the player's age group once per account; the answer is kept under the key the payment
     * checks. When it was already answered, the listener hears at once. Closing the popup without
     * an answer leaves the key unset.
     */
    public void showJPRechargeLimitPopup(Activity activity, BasePopup.OnDismissListener listener) {
        // Only the presence of the key is checked, not which group it holds.
        if (PreferencesUtil.containsKey(ApplicationContextHolder.get(), RechargeLimitManager.getJPRechargeLimitKey())) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }
        // A new popup is built each time, and its listener runs on the UI thread when the dialog
        // closes, whether or not a group was chosen.
        new JPRechargeLimitPopup(activity, listener).show();
    }

    public void showRechargeLimitReminderPopup(Activity activity) {
        new RechargeLimitReminderPopup(activity).show();
    }

    static class JPRechargeLimitPopup extends BasePopup {
        JPRechargeLimitPopup(Activity activity, OnDismissListener listener) {
            super(activity, listener);
        }

        @Override
        protected View onCreateView(Activity activity) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(activity);
            title.setText(R.string.payment_jp_limit_question);
            layout.addView(title);
            // There are three choices in fixed order, and each stores one RechargeLimitManager age
            // constant.
            addChoice(layout, R.string.payment_jp_limit_under_16, RechargeLimitManager.AGE_UNDER_16);
            addChoice(layout, R.string.payment_jp_limit_16_to_19, RechargeLimitManager.AGE_16_TO_19);
            addChoice(layout, R.string.payment_jp_limit_adult, RechargeLimitManager.AGE_ADULT);
            Button close = new Button(activity);
            close.setText(R.string.payment_popup_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only dismisses, so nothing is stored and the popup appears again on
                    // the next call.
                    dismiss();
                }
            });
            layout.addView(close);
            return layout;
        }

        private void addChoice(LinearLayout layout, int text, final String ageGroup) {
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer is written before dismiss, so the key is already set when the
                    // listener runs and the payment check reads it.
                    PreferencesUtil.putString(ApplicationContextHolder.get(), RechargeLimitManager.getJPRechargeLimitKey(), ageGroup);
                    dismiss();
                }
            });
            layout.addView(button);
        }
    }

    static class RechargeLimitReminderPopup extends BasePopup {
        RechargeLimitReminderPopup(Activity activity) {
            // With no listener, the caller is not told when the reminder closes.
            super(activity, null);
        }

        @Override
        protected View onCreateView(Activity activity) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(activity);
            text.setText(R.string.payment_jp_limit_reminder);
            layout.addView(text);
            Button ok = new Button(activity);
            ok.setText(R.string.payment_popup_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(ok);
            return layout;
        }
    }
}

/*
 * Posts a SHOW_PAYMENT_GUID_UI event on the EventBus to show the after-payment guide. A per-day
 * boolean flag in preferences lets only the first call of each day through.
 */
package com.solraren.sdk.purchase.func;

import android.app.Activity;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.io.PreferencesUtil;
import org.greenrobot.eventbus.EventBus;
import com.solraren.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.solraren.sdk.event_bus.SubSDKEventBusMsgType;

import java.util.Calendar;

/**
 * The guide shown after a payment has finished, at most once a day.
 */
public class PaymentGuideManager {
    private static final PaymentGuideManager instance = new PaymentGuideManager();

    private PaymentGuideManager() {
    }

    public static PaymentGuideManager getInstance() {
        return instance;
    }

    /**
     * The calendar the payment popups count their day, week and month limits with; weeks start on
     * Monday.
     */
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so days are counted in local
        // time.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    public void showPaymentFinishGuidePopup(Activity activity) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The key joins the year, the zero-based Calendar.MONTH and the day of month with no
        // separators, giving one preference flag per local day.
        String key = "day_of_payment_finish_guide_" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)
                + calendar.get(Calendar.DAY_OF_MONTH);
        if (PreferencesUtil.getBoolean(ApplicationContextHolder.get(), key, false)) {
            return;
        }
        // The flag is written before the event is posted, so the guide counts as shown for the day
        // even if the UI never appears.
        PreferencesUtil.putBoolean(ApplicationContextHolder.get(), key, true);
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAYMENT_GUID_UI,
                new ShowPaymentGuidUIInfo(activity, new SDKUIDismissListener() {
                    // The dismissal result is ignored.
                    @Override
                    public void onDismiss(String result) {
                    }
                })));
    }
}

package com.solraren.sdk.purchase.func;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.io.PreferencesUtil;
import com.solraren.authcore.SolrarenSDKAccessToken;

/**
 * Recharge limits for players in Japan. The limit popup (PopupManager.showJPRechargeLimitPopup)
 * stores the age group the player chose under "&lt;uid&gt;_isShowJPRechargeLimitPopup"; the rule
 * then caps one payment by that group: under 16 at 5000 yen, 16 to 19 at 10000 yen, adults
 * without a cap.
 */
public class RechargeLimitManager {
    public static final String AGE_UNDER_16 = "under16";
    public static final String AGE_16_TO_19 = "16to19";
    public static final String AGE_ADULT = "adult";

    public static String getJPRechargeLimitKey() {
        return SolrarenSDKAccessToken.currentAccessToken().getUid() + "_isShowJPRechargeLimitPopup";
    }

    public static JPRechargeLimitRule getJPRechargeLimitRule() {
        String ageGroup = PreferencesUtil.getString(ApplicationContextHolder.get(), getJPRechargeLimitKey());
        if (AGE_UNDER_16.equals(ageGroup)) {
            return new JPRechargeLimitRule(5000);
        }
        if (AGE_16_TO_19.equals(ageGroup)) {
            return new JPRechargeLimitRule(10000);
        }
        return new JPRechargeLimitRule(-1);
    }

    public static class JPRechargeLimitRule {
        /**
         * A negative limit means no cap.
         */
        private final double limit;

        JPRechargeLimitRule(double limit) {
            this.limit = limit;
        }

        public boolean checkLimitRule(double price) {
            return limit < 0 || price <= limit;
        }
    }
}

// Stand-in for the Facebook SDK app events (com.facebook.appevents.AppEventsLogger): keeps every event
// and purchase logged, so tests and the example can read them back; sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** One event as logged; a purchase has its amount and currency. */
    public static final class Logged {
        public final String name;
        public final Bundle params;
        public final BigDecimal amount;
        public final Currency currency;

        Logged(String name, Bundle params, BigDecimal amount, Currency currency) {
            this.name = name;
            this.params = params;
            this.amount = amount;
            this.currency = currency;
        }
    }

    private static final List<Logged> logged = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static List<Logged> getLoggedEvents() {
        return logged;
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(new Logged(eventName, parameters == null ? new Bundle() : new Bundle(parameters), null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        logged.add(new Logged("fb_mobile_purchase", parameters == null ? new Bundle() : new Bundle(parameters), purchaseAmount, currency));
    }
}

// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): keeps every event
// logged with its parameters, so tests and the example can read them back; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String PURCHASE = "purchase";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CONTENT_ID = "content_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String TRANSACTION_ID = "transaction_id";

        private Param() {
        }
    }

    /** One event as logged. */
    public static final class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private final List<Logged> logged = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Only records the event in memory, copying params or using an empty Bundle for null; Firebase
     * Analytics checks names and parameters and uploads events instead.
     */
    public void logEvent(String name, Bundle params) {
        logged.add(new Logged(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public List<Logged> getLoggedEvents() {
        return logged;
    }
}

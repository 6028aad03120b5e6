// Stand-in state shared by the store SDK stand-ins (Google Play Billing, Huawei IAP, AppCoins, Poolakey, Myket, the plain store): registered products and paid purchases.
package stub.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state of the store stand-ins (Google Play Billing, Huawei IAP, AppCoins, Poolakey, the
 * Myket helper, the channel SDK's payment and the plain store): the products a test or the example
 * registered and the purchases made. A purchase is paid only when a test's own call marked the
 * next purchase of that product paid (markPaid); otherwise the store answers that the user
 * cancelled. The backend stand-in accepts a receipt only if it names a paid purchase.
 */
public final class StoreLedger {

    /** A product on sale in one store. */
    public static final class Product {
        public final String store;
        public final String productId;
        public final String type;
        public final long priceMicros;
        public final String currency;

        Product(String store, String productId, String type, long priceMicros, String currency) {
            this.store = store;
            this.productId = productId;
            this.type = type;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }
    }

    /** A paid purchase. */
    public static final class Entry {
        public final String store;
        public final String productId;
        public final String type;
        public final String token;
        public final String orderId;
        public final String payload;
        public final long time;
        public boolean consumed;
        public boolean acknowledged;

        Entry(String store, String productId, String type, String token, String orderId, String payload, long time) {
            this.store = store;
            this.productId = productId;
            this.type = type;
            this.token = token;
            this.orderId = orderId;
            this.payload = payload;
            this.time = time;
        }
    }

    private static final Map<String, Product> products = new HashMap<>();
    private static final Map<String, Integer> paidMarks = new HashMap<>();
    private static final List<Entry> entries = new ArrayList<>();
    private static int counter;

    private StoreLedger() {
    }

    public static synchronized void registerProduct(String store, String productId, String type, long priceMicros, String currency) {
        products.put(store + "/" + productId, new Product(store, productId, type, priceMicros, currency));
    }

    public static synchronized Product product(String store, String productId) {
        return products.get(store + "/" + productId);
    }

    /** The next purchase of the product in that store is paid. */
    public static synchronized void markPaid(String store, String productId) {
        String key = store + "/" + productId;
        Integer n = paidMarks.get(key);
        paidMarks.put(key, n == null ? 1 : n + 1);
    }

    /**
     * Makes a purchase. Returns the paid purchase, or null when nothing marked it paid (the user
     * cancelled).
     */
    public static synchronized Entry buy(String store, String productId, String type, String orderId, String payload) {
        String key = store + "/" + productId;
        Integer n = paidMarks.get(key);
        if (n == null || n <= 0) {
            return null;
        }
        paidMarks.put(key, n - 1);
        counter++;
        Entry entry = new Entry(store, productId, type, store.toLowerCase() + "-token-" + counter,
                orderId != null ? orderId : store.toLowerCase() + "-order-" + counter, payload, System.currentTimeMillis());
        entries.add(entry);
        return entry;
    }

    /** The paid purchases of a store not consumed yet; a null type matches every type. */
    public static synchronized List<Entry> owned(String store, String type) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) {
            if (e.store.equals(store) && !e.consumed && (type == null || type.equals(e.type))) {
                list.add(e);
            }
        }
        return list;
    }

    public static synchronized Entry byToken(String token) {
        for (Entry e : entries) {
            if (e.token.equals(token)) {
                return e;
            }
        }
        return null;
    }

    /** The paid purchase a token, order id or payload names, or null. */
    public static synchronized Entry find(String value) {
        for (Entry e : entries) {
            if (e.token.equals(value) || e.orderId.equals(value) || (e.payload != null && e.payload.equals(value))) {
                return e;
            }
        }
        return null;
    }

    public static synchronized boolean consume(String token) {
        Entry e = byToken(token);
        if (e == null || e.consumed) {
            return false;
        }
        e.consumed = true;
        return true;
    }

    public static synchronized boolean acknowledge(String token) {
        Entry e = byToken(token);
        if (e == null) {
            return false;
        }
        e.acknowledged = true;
        return true;
    }

    public static synchronized void reset() {
        products.clear();
        paidMarks.clear();
        entries.clear();
    }
}

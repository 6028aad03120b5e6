// Stand-in for the SDK's pay server: the backend routes under /pay/.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stub.store.StoreLedger;

/**
 * Stand-in backend routes of the SDK's pay server, all under /pay/: the price catalog, the payment
 * methods of an item (this creates the order), the parameters of one store payment, the orders a
 * character has paid for (consumables and subscriptions), consume, the payment records, the
 * e-point balance and every receipt validation.
 *
 * Every reply is {"state":{"code","msg"},"data":"<JSON text>"}, computed from the request and the
 * state kept here. The account is the request's "game-account-id" header (else "device-id").
 * Nothing is for sale until a test or the example registers catalog items and payment methods. A
 * receipt is accepted only when it names a purchase a store stand-in made paid (stub.store
 * .StoreLedger, where only a test's call marks a purchase paid) or a payment or order id a test
 * marked paid here; an e-point payment is accepted when the balance a test set covers the price.
 * An accepted receipt makes its order paid, so it appears among the purchased items.
 */
public final class PayRoutes {

    static final int OK = 0;
    /** The receipt names no paid purchase. */
    static final int UNPAID = 5012;
    static final int NOT_FOUND = 5052;
    static final int BAD_REQUEST = 5040;
    static final int NOT_CONSUMABLE = 5020;

    private static final Gson GSON = new Gson();

    private static final Map<String, JsonObject> catalog = new LinkedHashMap<>();
    /** Payment method type → its JSON (displayName, storeItemIds, webViewMode...). */
    private static final Map<String, JsonObject> methods = new LinkedHashMap<>();
    /** sdkOrderId → order. */
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** paymentId → sdkOrderId. */
    private static final Map<String, String> payments = new ConcurrentHashMap<>();
    private static final Set<String> markedPaid = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> epointBalances = new ConcurrentHashMap<>();
    private static final List<String> validations = new CopyOnWriteArrayList<>();
    private static final AtomicInteger counter = new AtomicInteger();
    private static volatile CountDownLatch balanceGate;

    /** An order the pay server created for one item. */
    public static final class Order {
        public final String sdkOrderId;
        public final String account;
        public final String itemID;
        public final String characterID;
        public volatile String paymentMethod = "";
        public volatile boolean paid;
        public volatile boolean consumed;
        public volatile boolean reported;
        public volatile long paidTime;
        public volatile long consumeTime;

        Order(String sdkOrderId, String account, String itemID, String characterID) {
            this.sdkOrderId = sdkOrderId;
            this.account = account;
            this.itemID = itemID;
            this.characterID = characterID;
        }
    }

    private PayRoutes() {
    }

    public static void install(BackendServer s) {
        s.route("/pay/catalog", r -> reply(OK, "success", obj("items", catalogItems())));
        s.route("/pay/methods", PayRoutes::paymentMethods);
        s.route("/pay/params", PayRoutes::paymentParams);
        s.route("/pay/purchased", PayRoutes::purchased);
        s.route("/pay/consume", PayRoutes::consume);
        s.route("/pay/record", PayRoutes::record);
        s.route("/pay/epoint/balance", r -> {
            CountDownLatch gate = balanceGate;
            if (gate != null) {
                gate.await(10, TimeUnit.SECONDS);
            }
            return reply(OK, "success", obj("balance", epointBalances.getOrDefault(account(r), 0)));
        });
        s.route("/pay/validate/epoint", PayRoutes::validateEpoint);
        s.route("/pay/validate/", PayRoutes::validate);
        s.route("/pay/cashier/", r -> BackendServer.Response.html("<html><body>cashier of payment "
                + r.path.substring("/pay/cashier/".length()) + "</body></html>"));
    }

    // ---- test and example controls ----

    /** Puts an item on sale; type "1" is a consumable, any other a subscription. */
    public static synchronized void registerItem(String itemID, String displayName, double price, String currency, String type, double usd) {
        JsonObject item = obj("itemID", itemID, "displayName", displayName, "price", price, "currency", currency,
                "formattedPrice", currency + " " + price, "type", type, "usd", usd);
        catalog.put(itemID, item);
    }

    /**
     * Offers a payment method for every order; storeItemId, when not blank, is the item's id in
     * that store; webViewMode "1" opens web pages inside the app.
     */
    public static synchronized void registerPaymentMethod(String type, String storeItemId, String webViewMode) {
        methods.put(type, obj("type", type, "displayName", type, "description", "", "icon", "",
                "storeItemId", storeItemId == null ? "" : storeItemId, "webViewMode", webViewMode == null ? "" : webViewMode));
    }

    /**
     * Only a test's call marks a payment id or order id paid: its receipts are then accepted, and
     * an order it names is paid at once (as a web or channel payment the server hears of itself).
     */
    public static void markPaid(String paymentOrOrderId) {
        markedPaid.add(paymentOrOrderId);
        Order order = orderOf(paymentOrOrderId);
        if (order != null) {
            pay(order, "MARKED");
        }
    }

    public static void setEpointBalance(String account, int balance) {
        epointBalances.put(account, balance);
    }

    /** Holds each e-point balance reply until the gate opens (null: answers at once); only a test sets it. */
    public static void holdBalanceReplies(CountDownLatch gate) {
        balanceGate = gate;
    }

    public static Order order(String sdkOrderId) {
        return orders.get(sdkOrderId);
    }

    /** The orders created so far. */
    public static List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The receipt validations received, as "path accepted|rejected". */
    public static List<String> validations() {
        return validations;
    }

    public static synchronized void reset() {
        catalog.clear();
        methods.clear();
        orders.clear();
        payments.clear();
        markedPaid.clear();
        epointBalances.clear();
        validations.clear();
        balanceGate = null;
    }

    // ---- routes ----

    private static synchronized JsonArray catalogItems() {
        JsonArray array = new JsonArray();
        for (JsonObject item : catalog.values()) {
            array.add(item);
        }
        return array;
    }

    private static BackendServer.Response paymentMethods(BackendServer.Request r) {
        JsonObject body = body(r);
        String itemID = str(body, "itemID");
        JsonObject item;
        JsonArray list = new JsonArray();
        synchronized (PayRoutes.class) {
            item = catalog.get(itemID);
            if (item == null) {
                return reply(NOT_FOUND, "item not for sale", null);
            }
            for (JsonObject method : methods.values()) {
                list.add(method.deepCopy());
            }
        }
        String sdkOrderId = "SO" + counter.incrementAndGet();
        orders.put(sdkOrderId, new Order(sdkOrderId, account(r), itemID, str(body, "characterID")));
        for (JsonElement e : list) {
            JsonObject method = e.getAsJsonObject();
            method.addProperty("payload", sdkOrderId);
            method.add("price", item.get("price"));
            method.add("currency", item.get("currency"));
            method.addProperty("epointPrice", epointPrice(item));
            method.addProperty("epointBalance", epointBalances.getOrDefault(account(r), 0));
        }
        return reply(OK, "success", obj("sdkOrderId", sdkOrderId, "methods", list));
    }

    private static BackendServer.Response paymentParams(BackendServer.Request r) {
        JsonObject body = body(r);
        Order order = orders.get(str(body, "sdkOrderId"));
        if (order == null) {
            return reply(NOT_FOUND, "order not found", null);
        }
        JsonObject item;
        synchronized (PayRoutes.class) {
            item = catalog.get(order.itemID);
        }
        String paymentId = "PAY" + counter.incrementAndGet();
        payments.put(paymentId, order.sdkOrderId);
        String sku = order.itemID;
        String host = r.header("Host");
        JsonObject params = obj("sku", sku, "developer_payload", paymentId,
                "pay_url", "http://" + host + "/pay/cashier/" + paymentId,
                "appid", "wx-" + order.account, "partnerid", "partner-" + order.account, "prepayid", "prepay-" + paymentId,
                "package", "Sign=WXPay", "noncestr", Integer.toHexString(paymentId.hashCode()),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString((paymentId + sku).hashCode()));
        boolean consumable = item == null || "1".equals(str(item, "type"));
        return reply(OK, "success", obj("payment_id", paymentId, "type", consumable ? "0" : "2",
                "store_item_id", sku, "params", params));
    }

    private static BackendServer.Response purchased(BackendServer.Request r) {
        JsonObject body = body(r);
        String account = account(r);
        String characterID = str(body, "characterID");
        // The characterID narrows the list only when it names a character the account bought
        // for; any other value (the SDK sends the account id for a blank one) lists every order.
        boolean byCharacter = false;
        for (Order order : orders.values()) {
            byCharacter |= order.account.equals(account) && !characterID.isEmpty() && characterID.equals(order.characterID);
        }
        JsonArray consumable = new JsonArray();
        JsonArray subscription = new JsonArray();
        for (Order order : orders.values()) {
            if (!order.paid || !order.account.equals(account) || (byCharacter && !characterID.equals(order.characterID))) {
                continue;
            }
            JsonObject item;
            synchronized (PayRoutes.class) {
                item = catalog.get(order.itemID);
            }
            if (item != null && !"1".equals(str(item, "type"))) {
                subscription.add(obj("itemID", order.itemID, "sdkOrderID", order.sdkOrderId, "validTimeMS", order.paidTime,
                        "invalidTimeMS", order.paidTime + 30L * 24 * 3600 * 1000, "state", 1));
            } else {
                consumable.add(obj("itemID", order.itemID, "sdkOrderID", order.sdkOrderId, "purchaseTimeMS", order.paidTime,
                        "consumeTimeMS", order.consumeTime, "consumeState", order.consumed ? 1 : 0));
            }
        }
        return reply(OK, "success", obj("consumable", consumable, "subscription", subscription));
    }

    private static BackendServer.Response consume(BackendServer.Request r) {
        Order order = orders.get(str(body(r), "sdkOrderID"));
        if (order == null || !order.account.equals(account(r))) {
            return reply(NOT_FOUND, "order not found", null);
        }
        if (!order.paid || order.consumed) {
            return reply(NOT_CONSUMABLE, "order not paid or already consumed", null);
        }
        order.consumed = true;
        order.consumeTime = System.currentTimeMillis();
        return reply(OK, "success", obj("sdkOrderID", order.sdkOrderId));
    }

    private static BackendServer.Response record(BackendServer.Request r) {
        String account = account(r);
        JsonArray records = new JsonArray();
        for (Order order : orders.values()) {
            if (!order.paid || order.reported || !order.account.equals(account)) {
                continue;
            }
            order.reported = true;
            JsonObject item;
            synchronized (PayRoutes.class) {
                item = catalog.get(order.itemID);
            }
            JsonObject record = item == null ? obj("itemID", order.itemID, "type", "1") : item.deepCopy();
            record.addProperty("orderId", order.sdkOrderId);
            record.addProperty("quantity", 1);
            record.addProperty("paymentMethod", order.paymentMethod);
            records.add(record);
        }
        return reply(OK, "success", obj("records", records));
    }

    private static BackendServer.Response validateEpoint(BackendServer.Request r) {
        String paymentId = str(body(r), "paymentId");
        Order order = orderOf(paymentId);
        if (order == null) {
            validations.add(r.path + " rejected");
            return reply(NOT_FOUND, "payment not found", null);
        }
        JsonObject item;
        synchronized (PayRoutes.class) {
            item = catalog.get(order.itemID);
        }
        int price = item == null ? 0 : epointPrice(item);
        String account = account(r);
        synchronized (epointBalances) {
            int balance = epointBalances.getOrDefault(account, 0);
            if (balance < price) {
                validations.add(r.path + " rejected");
                return reply(UNPAID, "e-point balance too small", null);
            }
            epointBalances.put(account, balance - price);
        }
        pay(order, "EPOINT_PAY");
        validations.add(r.path + " accepted");
        return reply(OK, "success", obj("paymentId", paymentId));
    }

    /**
     * Every other receipt: accepted when any value in the body (nested JSON text included) names a
     * paid store purchase or a marked payment or order id.
     */
    private static BackendServer.Response validate(BackendServer.Request r) {
        List<String> values = new ArrayList<>();
        collect(JsonParser.parseString(r.bodyText().isEmpty() ? "{}" : r.bodyText()), values);
        Order order = null;
        boolean paid = false;
        for (String value : values) {
            StoreLedger.Entry entry = StoreLedger.find(value);
            if (entry != null) {
                paid = true;
                if (order == null) {
                    order = orderOf(entry.payload);
                }
            }
            if (markedPaid.contains(value)) {
                paid = true;
            }
            if (order == null) {
                order = orderOf(value);
            }
        }
        if (!paid) {
            validations.add(r.path + " rejected");
            return reply(UNPAID, "receipt not paid", null);
        }
        if (order != null) {
            pay(order, r.path.substring(r.path.lastIndexOf('/') + 1).toUpperCase());
        }
        validations.add(r.path + " accepted");
        return reply(OK, "success", obj("sdkOrderID", order == null ? "" : order.sdkOrderId));
    }

    // ---- helpers ----

    private static Order orderOf(String paymentOrOrderId) {
        if (paymentOrOrderId == null) {
            return null;
        }
        String sdkOrderId = payments.getOrDefault(paymentOrOrderId, paymentOrOrderId);
        return orders.get(sdkOrderId);
    }

    /** An item's price in e-points: its price rounded up. */
    private static int epointPrice(JsonObject item) {
        return (int) Math.ceil(item.get("price").getAsDouble());
    }

    private static void pay(Order order, String method) {
        if (!order.paid) {
            order.paid = true;
            order.paidTime = System.currentTimeMillis();
            order.paymentMethod = method;
        }
    }

    private static void collect(JsonElement e, List<String> out) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collect(entry.getValue(), out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                collect(child, out);
            }
        } else if (e.isJsonPrimitive()) {
            String text = e.getAsString();
            out.add(text);
            String trimmed = text.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    collect(JsonParser.parseString(trimmed), out);
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            }
        }
    }

    static String account(BackendServer.Request r) {
        String id = r.header("game-account-id");
        if (id == null || id.isEmpty()) {
            id = r.header("device-id");
        }
        return id == null || id.isEmpty() ? "anonymous" : id;
    }

    static JsonObject body(BackendServer.Request r) {
        String text = r.bodyText().trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            element = JsonParser.parseString(element.getAsString());
        }
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) keyValues[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) keyValues[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) keyValues[i], (Boolean) v);
            } else {
                o.addProperty((String) keyValues[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    static BackendServer.Response reply(int code, String msg, JsonElement data) {
        Map<String, Object> state = new HashMap<>();
        state.put("code", code);
        state.put("msg", msg);
        Map<String, Object> reply = new HashMap<>();
        reply.put("state", state);
        reply.put("data", data == null ? null : GSON.toJson(data));
        return BackendServer.Response.json(GSON.toJson(reply));
    }
}

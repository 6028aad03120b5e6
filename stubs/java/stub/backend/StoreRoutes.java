/*
 * Serves the store, connection and web checkout routes under /store from in-memory accounts,
 * products and orders, with handle picking the method by HTTP method and path. A login takes two
 * steps: connectionStart issues a one-time login token for the name given to signIn (or for a
 * presented access token), and auth trades that token for access and user tokens, which later
 * calls present as X-User-Token or as a parameter. The checkout page creates an unpaid order that
 * only markPaid turns paid. The replies of purchases, consume, orderInfo and license go through
 * signed, which signs the data text with the key from setSigningKey or leaves the signature empty.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GarveVio store server (store API, connection API and web checkout), under the
 * path /store: the SDK's SdkConfig.apiBaseUrl, connectionBaseUrl and webBaseUrl are set to
 * BackendServer.baseUrl() + PATH. Accounts, tokens, products and orders live in memory and every
 * reply is computed from the request.
 * <ul>
 * <li>Login: a first login completes with the identity registered by signIn(name); with none the
 * user cancels (401). An auto-login presents the stored access token instead.</li>
 * <li>Orders are created by the checkout page and stay unpaid unless a test calls markPaid.</li>
 * <li>The licence check always refuses.</li>
 * <li>Order, purchase and licence replies are signed with the private key handed to
 * setSigningKey (none: an empty signature).</li>
 * </ul>
 */
public final class StoreRoutes {

    public static final String PATH = "/store";

    private static final class Account {
        final String name;
        final String storeUserId;
        final String userId;
        String accessToken;
        String userToken;
        long issued;
        String devUserId;
        String loginToken;

        Account(String name, int n) {
            this.name = name;
            this.storeUserId = "s" + n;
            this.userId = "u" + n;
        }
    }

    private static final class Order {
        final String id;
        final String token = UUID.randomUUID().toString();
        final Account owner;
        final JSONObject product;
        final String cpOrderId;
        final String developerPayload;
        volatile boolean paid;
        volatile boolean consumed;

        Order(String id, Account owner, JSONObject product, String cpOrderId, String developerPayload) {
            this.id = id;
            this.owner = owner;
            this.product = product;
            this.cpOrderId = cpOrderId;
            this.developerPayload = developerPayload;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject()
                    .put("purchase_id", id)
                    .put("token", token)
                    .put("product_id", product.getString("product_id"))
                    .put("user_id", owner.userId)
                    .put("cp_order_id", cpOrderId)
                    .put("developer_payload", developerPayload)
                    .put("status", consumed ? "consumed" : paid ? "paid" : "unpaid");
        }
    }

    private static final AtomicInteger counter = new AtomicInteger();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final Map<String, JSONArray> reports = new ConcurrentHashMap<>();
    private static volatile String signedIn;
    private static volatile PrivateKey signingKey;

    private StoreRoutes() {
    }

    public static void install(BackendServer s) {
        s.route(PATH + "/", StoreRoutes::handle);
    }

    /** The store identity that the next first login completes with; null: the user cancels. */
    public static void signIn(String name) {
        signedIn = name;
    }

    /** Adds (or replaces) a product of the catalogue. */
    public static synchronized void addProduct(String productId, String title, String price) {
        try {
            products.put(productId, new JSONObject().put("product_id", productId).put("title", title).put("price", price));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key the store signs its order, purchase and licence replies with. */
    public static void setSigningKey(PrivateKey key) {
        signingKey = key;
    }

    /** A test's own call: the order counts as paid from now on. */
    public static void markPaid(String purchaseId) {
        Order order = orders.get(purchaseId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + purchaseId);
        }
        order.paid = true;
    }

    /** The last play-time report uploaded for a store user id (decoded JSON array), or null. */
    public static String report(String userId) {
        JSONArray a = reports.get(userId);
        return a == null ? null : a.toString();
    }

    private static BackendServer.Response handle(BackendServer.Request r) throws Exception {
        String path = r.path.substring(PATH.length());
        Map<String, String> p = r.params();
        String post = "POST".equals(r.method) ? "POST " : "GET ";
        String route = post + path;
        if (route.equals("POST /connection/sdk/start")) return connectionStart(p);
        if (route.equals("POST /payment/auth")) return auth(r, p);
        if (route.equals("POST /sync")) return sync(r, p);
        if (route.startsWith("POST /users/")) return bind(path.substring("/users/".length()), p);
        if (route.equals("GET /connection/sdk/user-info")) return userInfo(p);
        if (route.equals("GET /payment/products")) return productList(r, 1, Integer.MAX_VALUE);
        if (route.equals("GET /api/open-v2/sdk-business/products")) {
            return productList(r, parse(p.get("page"), 1), parse(p.get("size"), 20));
        }
        if (route.startsWith("GET /api/open-v2/sdk-business/products/")) {
            return product(path.substring("/api/open-v2/sdk-business/products/".length()));
        }
        if (route.equals("GET /payment/purchases")) return purchases(r, p);
        if (route.startsWith("POST /payment/purchases/") && path.endsWith("/consume")) return consume(r, p);
        if (route.startsWith("GET /payment/purchases/")) return orderInfo(r, path.substring("/payment/purchases/".length()));
        if (route.equals("GET /api/open-v2/sdk-business/latestVersion")) return latestVersion(r);
        if (route.equals("POST /api/open-v2/sdk-business/report/waste")) return reportWaste(r, p);
        if (route.equals("GET /api/open-v2/sdk-business/license")) return license(r, p);
        if (route.equals("GET /web/check-out/pay")) return pay(p);
        if (route.equals("GET /web/check-out")) return checkout(p);
        return error(404, "no route for " + route);
    }

    private static BackendServer.Response connectionStart(Map<String, String> p) throws Exception {
        String loginToken = p.get("loginToken");
        Account account;
        if (loginToken == null || loginToken.isEmpty()) {
            String name = signedIn;
            if (name == null) {
                return error(401, "login canceled");
            }
            account = accounts.computeIfAbsent(name, n -> new Account(n, counter.incrementAndGet()));
        } else {
            account = byAccessToken(loginToken);
            if (account == null) {
                return error(401, "token expired");
            }
        }
        account.loginToken = UUID.randomUUID().toString();
        String packageId = p.get("packageId");
        return ok(new JSONObject()
                .put("loginToken", account.loginToken)
                .put("user_id", account.storeUserId)
                .put("play_id", playId(packageId))
                .put("app_id", appId(packageId)));
    }

    private static BackendServer.Response auth(BackendServer.Request r, Map<String, String> p) throws Exception {
        Account account = byStoreUserId(p.get("play_user_id"));
        if (account == null || account.loginToken == null || !account.loginToken.equals(p.get("userLoginToken"))) {
            return error(401, "login token refused");
        }
        if (!playId(r.header("X-Package-Id")).equals(p.get("play_id"))) {
            return error(403, "play id does not match the package");
        }
        account.loginToken = null;
        account.accessToken = UUID.randomUUID().toString();
        account.userToken = UUID.randomUUID().toString();
        account.issued = System.currentTimeMillis();
        keepReport(account, p.get("report"));
        return ok(new JSONObject()
                .put("user_id", account.userId)
                .put("access_token", account.accessToken)
                .put("user_token", account.userToken)
                .put("issued", account.issued)
                .put("user_name", account.name)
                .put("avatar", ""));
    }

    private static BackendServer.Response sync(BackendServer.Request r, Map<String, String> p) throws Exception {
        Account account = byUserToken(r);
        if (account == null || !String.valueOf(account.issued).equals(p.get("issued"))) {
            return error(401, "token not valid");
        }
        return ok(new JSONObject().put("user_id", account.userId).put("issued", account.issued));
    }

    private static BackendServer.Response bind(String devUserId, Map<String, String> p) throws Exception {
        Account account = byAccessToken(p.get("userLoginToken"));
        if (account == null) {
            return error(401, "token not valid");
        }
        account.devUserId = devUserId;
        return ok(new JSONObject().put("user_id", account.userId).put("dev_user_id", devUserId));
    }

    private static BackendServer.Response userInfo(Map<String, String> p) throws Exception {
        Account account = byStoreUserId(p.get("token"));
        if (account == null) {
            return ok(new JSONObject().put("type", "FAIL"));
        }
        return ok(new JSONObject().put("type", "SUCCESS").put("result", new JSONObject()
                .put("user_id", account.storeUserId)
                .put("bindedReward", account.devUserId != null ? 1 : 0)));
    }

    private static synchronized BackendServer.Response productList(BackendServer.Request r, int page, int size) throws Exception {
        if (r.path.endsWith("/payment/products") && byUserToken(r) == null) {
            return error(401, "token not valid");
        }
        List<JSONObject> all = new ArrayList<>(products.values());
        JSONArray list = new JSONArray();
        int from = (Math.max(page, 1) - 1) * Math.max(size, 1);
        for (int i = from; i < all.size() && list.length() < size; i++) {
            list.put(all.get(i));
        }
        return ok(new JSONObject().put("page", page).put("size", size).put("total", all.size()).put("list", list));
    }

    private static synchronized BackendServer.Response product(String productId) throws Exception {
        JSONObject product = products.get(productId);
        return product == null ? error(404, "no product " + productId) : ok(product);
    }

    /** The caller's paid, unconsumed orders; productIds (comma-separated) narrows them. */
    private static BackendServer.Response purchases(BackendServer.Request r, Map<String, String> p) throws Exception {
        Account account = byUserToken(r);
        if (account == null) {
            return error(401, "token not valid");
        }
        String ids = p.get("productIds");
        JSONArray list = new JSONArray();
        for (Order o : orders.values()) {
            boolean wanted = ids == null || ids.isEmpty() || List.of(ids.split(",")).contains(o.product.getString("product_id"));
            if (o.owner == account && o.paid && !o.consumed && wanted) {
                list.put(o.toJson());
            }
        }
        return signed(r, new JSONObject().put("purchases", list));
    }

    private static BackendServer.Response consume(BackendServer.Request r, Map<String, String> p) throws Exception {
        String id = r.path.substring((PATH + "/payment/purchases/").length(), r.path.length() - "/consume".length());
        Order order = orders.get(id);
        if (order == null || order.owner != byUserToken(r)) {
            return error(404, "no purchase " + id);
        }
        if (!order.token.equals(p.get("token"))) {
            return error(403, "purchase token does not match");
        }
        if (!order.paid) {
            return error(400, "purchase is not paid");
        }
        if (order.consumed) {
            return error(409, "purchase already consumed");
        }
        order.consumed = true;
        return signed(r, order.toJson());
    }

    private static BackendServer.Response orderInfo(BackendServer.Request r, String id) throws Exception {
        Order order = orders.get(id);
        if (order == null || order.owner != byUserToken(r)) {
            return error(404, "no purchase " + id);
        }
        return signed(r, order.toJson());
    }

    /** The stand-in knows no version newer than the caller's own. */
    private static BackendServer.Response latestVersion(BackendServer.Request r) throws Exception {
        String code = r.header("X-SDK-Code");
        String name = r.header("X-SDK-Version");
        return ok(new JSONObject().put("versionCode", parse(code, 0)).put("versionName", name == null ? "" : name));
    }

    private static BackendServer.Response reportWaste(BackendServer.Request r, Map<String, String> p) throws Exception {
        Account account = byUserToken(r);
        String report = p.get("report");
        if (report == null || report.isEmpty()) {
            return error(400, "no report");
        }
        JSONArray records = decodeReport(report);
        for (int i = 0; i < records.length(); i++) {
            reports.put(records.getJSONObject(i).optString("appUserId"), records);
        }
        return ok(new JSONObject().put("records", records.length()).put("user_id", account == null ? "" : account.userId));
    }

    /** Always refuses. */
    private static BackendServer.Response license(BackendServer.Request r, Map<String, String> p) throws Exception {
        return signed(r, new JSONObject()
                .put("user_id", p.get("user_id"))
                .put("package_id", p.get("packageId"))
                .put("valid", false));
    }

    /** The checkout page: makes an unpaid order for the product and offers it for payment. */
    private static BackendServer.Response checkout(Map<String, String> p) throws Exception {
        Account account = byToken(p.get("token"));
        if (account == null) {
            return new BackendServer.Response(401, "text/html; charset=utf-8",
                    "<html><body>Please log in again.</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject product;
        synchronized (StoreRoutes.class) {
            product = products.get(p.get("product_id"));
        }
        if (product == null) {
            return new BackendServer.Response(404, "text/html; charset=utf-8",
                    ("<html><body>No product " + esc(p.get("product_id")) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        Order order = new Order("GV" + counter.incrementAndGet(), account, product, p.get("cpOrderId"), p.get("developerPayload"));
        orders.put(order.id, order);
        return BackendServer.Response.html("<html><body>"
                + "<h1>" + esc(product.getString("title")) + "</h1><p>" + esc(product.getString("price")) + "</p>"
                + "<p id=\"order\">" + order.id + "</p>"
                + "<a id=\"pay\" href=\"" + PATH + "/web/check-out/pay?purchase_id=" + order.id + "\">Pay</a> "
                + "<a id=\"close\" href=\"" + PATH + "/payment/close\">Close</a>"
                + "</body></html>");
    }

    /** The end of the checkout: a paid order leads to status=success, any other to status=canceled. */
    private static BackendServer.Response pay(Map<String, String> p) throws Exception {
        Order order = orders.get(String.valueOf(p.get("purchase_id")));
        if (order == null) {
            return error(404, "no purchase");
        }
        String result = PATH + "/payment/pay/result?status=" + (order.paid ? "success" : "canceled")
                + "&amp;purchase_id=" + order.id;
        return BackendServer.Response.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + result + "\"></head>"
                + "<body><a id=\"result\" href=\"" + result + "\">Back to the game</a></body></html>");
    }

    private static BackendServer.Response ok(Object data) throws Exception {
        return BackendServer.Response.json(new JSONObject().put("code", 200).put("message", "success").put("data", data).toString());
    }

    private static BackendServer.Response error(int code, String message) throws Exception {
        return new BackendServer.Response(code, "application/json; charset=utf-8",
                new JSONObject().put("code", code).put("message", message).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * {"code":200,"data":DATA,"signature":SIG}, SIG over the data text exactly as sent; with
     * X-Enc-Version 2 the data is a base64 string and "encVersion":2 is added.
     */
    private static BackendServer.Response signed(BackendServer.Request r, JSONObject data) throws Exception {
        String text = data.toString();
        boolean v2 = "2".equals(r.header("X-Enc-Version"));
        String payload = v2 ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text;
        String algorithm = "sha1".equalsIgnoreCase(r.header("X-Sign-Method")) ? "SHA1withRSA" : "SHA256withRSA";
        String signature = "";
        if (signingKey != null) {
            Signature s = Signature.getInstance(algorithm);
            s.initSign(signingKey);
            s.update(payload.getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(s.sign());
        }
        String body = v2
                ? "{\"code\":200,\"data\":" + JSONObject.quote(payload) + ",\"encVersion\":2,\"signature\":\"" + signature + "\"}"
                : "{\"code\":200,\"data\":" + payload + ",\"signature\":\"" + signature + "\"}";
        return BackendServer.Response.json(body);
    }

    private static void keepReport(Account account, String report) {
        if (report != null && !report.isEmpty()) {
            reports.put(account.userId, decodeReport(report));
        }
    }

    private static JSONArray decodeReport(String report) {
        try {
            return new JSONArray(new String(Base64.getMimeDecoder().decode(report), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static Account byStoreUserId(String id) {
        for (Account a : accounts.values()) {
            if (a.storeUserId.equals(id)) return a;
        }
        return null;
    }

    private static Account byAccessToken(String token) {
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.accessToken)) return a;
        }
        return null;
    }

    private static Account byToken(String userToken) {
        for (Account a : accounts.values()) {
            if (userToken != null && userToken.equals(a.userToken)) return a;
        }
        return null;
    }

    private static Account byUserToken(BackendServer.Request r) {
        return byToken(r.header("X-User-Token"));
    }

    private static String playId(String packageId) {
        return "play-" + Integer.toHexString(String.valueOf(packageId).hashCode());
    }

    private static long appId(String packageId) {
        return 1000 + Math.floorMod(String.valueOf(packageId).hashCode(), 900000);
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's account server (the routes under /account/): login with each account type,
 * relogin tokens, user verify, link and unlink, the linked accounts, token check, logout, account
 * deletion, e-mail and SMS codes, password reset and change, and the change of the bound phone.
 *
 * Every reply is {"state":{"code","msg"},"data":{...}}, computed from the request and the accounts
 * kept here. An identity is an account type with an id (for WeChat, the auth code WeChat gave;
 * for e-mail and phone, the address and the number). The first login of an identity makes an
 * account when the request allows it ("create_account": 1); later logins of the same identity give
 * the same account. E-mail and phone identities are proven by the code last sent to them (readable
 * here through emailCode and smsCode, as a test or the example reads its mail), by the account's
 * password, or by the auth code of an earlier user verify. Other platforms' tokens are taken as
 * they are. The session is the "session-token" header.
 */
public final class AccountRoutes {

    static final int OK = 0;
    static final int SESSION_INVALID = 5001;
    static final int RELOGIN_TOKEN_INVALID = 5006;
    static final int CODE_ERROR = 5101;
    static final int PASSWORD_ERROR = 5102;
    static final int PROOF_MISSING = 5103;
    static final int ID_EMPTY = 5104;
    static final int ACCOUNT_NOT_FOUND = 5200;
    static final int LINKED_TO_OTHER = 5301;
    static final int TYPE_LINKED = 5302;
    static final int ONLY_LINK = 5303;
    static final int NOT_LINKED = 5304;
    static final int PHONE_MISMATCH = 5305;
    static final int EMAIL_INVALID = 5401;
    static final int PHONE_INVALID = 5402;
    static final int BAD_REQUEST = 5040;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One SDK account. */
    static final class Account {
        final String uid;
        final long registerTime;
        final Map<String, JsonObject> links = new LinkedHashMap<>();
        String password;
        String loginType;
        String loginId;
        long lastLoginTime;
        String activeCode;

        Account(String uid, long registerTime) {
            this.uid = uid;
            this.registerTime = registerTime;
        }
    }

    /** An identity proven by a request: its type, id and display fields. */
    static final class Identity {
        final String type;
        final String id;
        final JsonObject params;

        Identity(String type, String id, JsonObject params) {
            this.type = type;
            this.id = id;
            this.params = params;
        }

        String key() {
            return type + ":" + id;
        }
    }

    /** A request that cannot go on: the reply's state code and message. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** "TYPE:id" → uid. */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();
    /** session token → uid. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** relogin token → uid. */
    private static final Map<String, String> reloginTokens = new ConcurrentHashMap<>();
    /** user-verify auth code → "TYPE:id". */
    private static final Map<String, String> verifiedAuthCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static int nextUid = 100001;
    /** When set, a user verify answers success with this text as its data instead of the verify's JSON. */
    private static volatile String userVerifyDataText;

    private AccountRoutes() {
    }

    public static void install(BackendServer s) {
        s.route("/account/login", r -> handle(() -> login(body(r))));
        s.route("/account/userVerify", r -> userVerifyDataText != null
                ? reply(OK, "success", new JsonPrimitive(userVerifyDataText)) : handle(() -> userVerify(body(r))));
        s.route("/account/linkInfo", r -> handle(() -> linkInfo(session(r))));
        s.route("/account/link", r -> handle(() -> link(session(r), body(r))));
        s.route("/account/logout", r -> handle(() -> logout(r)));
        s.route("/account/validateToken", r -> handle(() -> validateToken(body(r))));
        s.route("/account/logUnlink", r -> handle(() -> logUnlink(session(r), body(r))));
        s.route("/account/emailCode", r -> handle(() -> emailCode(body(r))));
        s.route("/account/smsCode", r -> handle(() -> smsCode(body(r))));
        s.route("/account/resetPassword", r -> handle(() -> resetPassword(body(r))));
        s.route("/account/changePassword", r -> handle(() -> changePassword(session(r), body(r))));
        s.route("/account/changeBindPhone", r -> handle(() -> changeBindPhone(session(r), body(r))));
    }

    /** The code last sent to this e-mail address and not used yet, or null. */
    public static String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** The code last sent to this phone number and not used yet, or null. */
    public static String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The number of accounts kept. */
    public static int accountCount() {
        return accounts.size();
    }

    /** Later user verifies answer success with this text as their data (not JSON); null answers as usual again. */
    public static void setUserVerifyDataText(String text) {
        userVerifyDataText = text;
    }

    /** Forgets every account, session and code. */
    public static synchronized void reset() {
        userVerifyDataText = null;
        accounts.clear();
        identities.clear();
        sessions.clear();
        reloginTokens.clear();
        verifiedAuthCodes.clear();
        emailCodes.clear();
        smsCodes.clear();
    }

    // ---- routes ----

    private static synchronized JsonObject login(JsonObject body) throws Refused {
        JsonObject link = obj(body, "link_account");
        JsonObject auth = obj(link, "auth");
        Account account;
        if ("RELOGIN_AUTH".equals(str(auth, "method"))) {
            String uid = reloginTokens.remove(str(obj(auth, "params"), "relogin_token"));
            account = uid == null ? null : accounts.get(uid);
            if (account == null) {
                throw new Refused(RELOGIN_TOKEN_INVALID, "relogin token invalid");
            }
            return session(account, false);
        }
        Identity identity = prove(str(link, "type"), str(link, "id"), auth, true);
        String uid = identities.get(identity.key());
        boolean created = false;
        if (uid == null) {
            if (num(body, "create_account") != 1) {
                throw new Refused(ACCOUNT_NOT_FOUND, "account not found");
            }
            account = new Account(String.valueOf(nextUid++), now());
            accounts.put(account.uid, account);
            addLink(account, identity);
            created = true;
        } else {
            account = accounts.get(uid);
        }
        String password = str(obj(auth, "params"), "password");
        if (created && !password.isEmpty()) {
            account.password = password;
        }
        if (!str(link, "active_code").isEmpty()) {
            account.activeCode = str(link, "active_code");
        }
        account.loginType = identity.type;
        account.loginId = identity.id;
        return session(account, created);
    }

    private static synchronized JsonObject userVerify(JsonObject body) throws Refused {
        JsonObject link = obj(body, "link_account");
        Identity identity = prove(str(link, "type"), str(link, "id"), obj(link, "auth"), false);
        String authCode = UUID.randomUUID().toString();
        verifiedAuthCodes.put(authCode, identity.key());
        String uid = identities.get(identity.key());
        JsonObject data = new JsonObject();
        data.addProperty("authCode", authCode);
        data.addProperty("uid", uid == null ? "" : uid);
        data.addProperty("puid", "");
        data.addProperty("openId", identity.id);
        data.addProperty("unionId", "");
        data.addProperty("phoneNum", "MOBILE".equals(identity.type) ? identity.id : "");
        return data;
    }

    private static synchronized JsonObject link(Account account, JsonObject body) throws Refused {
        JsonObject link = obj(body, "linked_account");
        JsonObject auth = obj(link, "auth");
        Identity identity = prove(str(link, "type"), str(link, "id"), auth, true);
        String owner = identities.get(identity.key());
        JsonObject data = new JsonObject();
        if (account.uid.equals(owner)) {
            data.add("linkAccounts", links(account));
            throw new LinkedBefore(data);
        }
        if (owner != null) {
            if (num(obj(auth, "params"), "force") != 1) {
                throw new Refused(LINKED_TO_OTHER, "identity linked to another account");
            }
            Account other = accounts.get(owner);
            if (other != null) {
                other.links.remove(identity.type);
            }
        }
        if (account.links.containsKey(identity.type)) {
            throw new Refused(TYPE_LINKED, "type already linked");
        }
        addLink(account, identity);
        String password = str(obj(auth, "params"), "password");
        if (!password.isEmpty()) {
            account.password = password;
        }
        data.add("linkAccounts", links(account));
        return data;
    }

    /** A link of an identity the account has already: success with the message "linked before". */
    static final class LinkedBefore extends Refused {
        final JsonObject data;

        LinkedBefore(JsonObject data) {
            super(OK, "linked before");
            this.data = data;
        }
    }

    private static synchronized JsonObject linkInfo(Account account) {
        JsonObject data = new JsonObject();
        data.add("link_accounts", links(account));
        data.addProperty("has_password", account.password != null);
        return data;
    }

    private static synchronized JsonObject logout(BackendServer.Request r) throws Refused {
        session(r);
        sessions.remove(r.header("session-token"));
        return new JsonObject();
    }

    private static synchronized JsonObject validateToken(JsonObject body) throws Refused {
        String uid = sessions.get(str(body, "session_token"));
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            throw new Refused(SESSION_INVALID, "session invalid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("game_account_id", account.uid);
        data.add("extValues", extValues(account));
        return data;
    }

    private static synchronized JsonObject logUnlink(Account account, JsonObject body) throws Refused {
        if (num(body, "unlink") == 1) {
            delete(account);
            return new JsonObject();
        }
        String type = str(body, "type");
        JsonObject link = account.links.get(type);
        if (link == null) {
            throw new Refused(NOT_LINKED, "type not linked");
        }
        if (account.links.size() == 1) {
            throw new Refused(ONLY_LINK, "cannot unlink the only linked account");
        }
        account.links.remove(type);
        identities.remove(type + ":" + str(link, "id"));
        JsonObject data = new JsonObject();
        data.add("link_accounts", links(account));
        return data;
    }

    /** Deletes the account (customer service deletes one by its uid): its identities, sessions and relogin tokens go too. */
    static synchronized void delete(String uid) {
        Account account = accounts.get(uid);
        if (account != null) {
            delete(account);
        }
    }

    private static synchronized void delete(Account account) {
        for (JsonObject link : account.links.values()) {
            identities.remove(str(link, "type") + ":" + str(link, "id"));
        }
        sessions.values().removeIf(account.uid::equals);
        reloginTokens.values().removeIf(account.uid::equals);
        accounts.remove(account.uid);
    }

    private static JsonObject emailCode(JsonObject body) throws Refused {
        String email = str(body, "email");
        if (!email.contains("@")) {
            throw new Refused(EMAIL_INVALID, "email invalid");
        }
        emailCodes.put(email, newCode());
        return new JsonObject();
    }

    private static JsonObject smsCode(JsonObject body) throws Refused {
        String phone = str(body, "phone");
        if (phone.isEmpty() || !phone.replace("+", "").replace("-", "").chars().allMatch(Character::isDigit)) {
            throw new Refused(PHONE_INVALID, "phone invalid");
        }
        // SMS codes have four digits, as the CN code page has four boxes.
        smsCodes.put(phone, newCode().substring(2));
        return new JsonObject();
    }

    private static synchronized JsonObject resetPassword(JsonObject body) throws Refused {
        String type = str(body, "type");
        String id = "EMAIL".equals(type) ? str(body, "email") : str(body, "phone");
        Map<String, String> codes = "EMAIL".equals(type) ? emailCodes : smsCodes;
        if (!"EMAIL".equals(type) && !"MOBILE".equals(type)) {
            throw new Refused(BAD_REQUEST, "type must be EMAIL or MOBILE");
        }
        String uid = identities.get(type + ":" + id);
        if (uid == null) {
            throw new Refused(ACCOUNT_NOT_FOUND, "account not found");
        }
        useCode(codes, id, str(body, "code"));
        String password = str(body, "password");
        if (password.isEmpty()) {
            throw new Refused(PASSWORD_ERROR, "password empty");
        }
        accounts.get(uid).password = password;
        return new JsonObject();
    }

    private static synchronized JsonObject changePassword(Account account, JsonObject body) throws Refused {
        if (account.password == null || !account.password.equals(str(body, "old_password"))) {
            throw new Refused(PASSWORD_ERROR, "old password error");
        }
        String password = str(body, "new_password");
        if (password.isEmpty()) {
            throw new Refused(PASSWORD_ERROR, "password empty");
        }
        account.password = password;
        return new JsonObject();
    }

    private static synchronized JsonObject changeBindPhone(Account account, JsonObject body) throws Refused {
        String oldPhone = str(body, "old_phone");
        String newPhone = str(body, "new_phone");
        JsonObject link = account.links.get("MOBILE");
        if (link == null || !oldPhone.equals(str(link, "id"))) {
            throw new Refused(PHONE_MISMATCH, "old phone is not the bound phone");
        }
        if (identities.containsKey("MOBILE:" + newPhone)) {
            throw new Refused(LINKED_TO_OTHER, "new phone already bound");
        }
        if (!str(body, "old_code").equals(smsCodes.get(oldPhone)) || !str(body, "new_code").equals(smsCodes.get(newPhone))) {
            throw new Refused(CODE_ERROR, "code error");
        }
        smsCodes.remove(oldPhone);
        smsCodes.remove(newPhone);
        identities.remove("MOBILE:" + oldPhone);
        JsonObject params = new JsonObject();
        params.addProperty("nickname", newPhone);
        addLink(account, new Identity("MOBILE", newPhone, params));
        return new JsonObject();
    }

    // ---- identities ----

    /**
     * Checks the proof the auth params carry and gives the identity. A code sent to an address is
     * used up by the request it proves; a user verify's auth code is used up by the login or link
     * it proves (useAuthCode).
     */
    private static Identity prove(String type, String id, JsonObject auth, boolean useAuthCode) throws Refused {
        JsonObject params = obj(auth, "params");
        String authCode = str(params, "authCode");
        switch (type) {
            case "EMAIL":
            case "MOBILE": {
                String address = "EMAIL".equals(type) ? str(params, "email") : str(params, "phone");
                if (address.isEmpty()) {
                    throw new Refused(ID_EMPTY, "id empty");
                }
                String key = type + ":" + address;
                if (!authCode.isEmpty() && key.equals(verifiedAuthCodes.get(authCode))) {
                    if (useAuthCode) {
                        verifiedAuthCodes.remove(authCode);
                    }
                } else if (!str(params, "code").isEmpty()) {
                    useCode("EMAIL".equals(type) ? emailCodes : smsCodes, address, str(params, "code"));
                } else if (!str(params, "one_click_token").isEmpty()) {
                    // the carrier vouched for the number
                } else if (!str(params, "password").isEmpty()) {
                    checkPassword(key, str(params, "password"));
                } else {
                    throw new Refused(PROOF_MISSING, "code or password required");
                }
                return new Identity(type, address, display(params, address));
            }
            case "ACCOUNT": {
                String name = str(params, "account");
                if (name.isEmpty() || str(params, "password").isEmpty()) {
                    throw new Refused(PROOF_MISSING, "account and password required");
                }
                if (identities.containsKey("ACCOUNT:" + name)) {
                    checkPassword("ACCOUNT:" + name, str(params, "password"));
                }
                return new Identity(type, name, display(params, name));
            }
            case "WECHAT": {
                String code = str(params, "code");
                if (code.isEmpty()) {
                    throw new Refused(ID_EMPTY, "code empty");
                }
                return new Identity(type, code, display(params, ""));
            }
            case "":
            case "UNKNOW":
                throw new Refused(BAD_REQUEST, "account type required");
            default:
                if (id.isEmpty()) {
                    throw new Refused(ID_EMPTY, "id empty");
                }
                return new Identity(type, id, display(params, ""));
        }
    }

    private static void checkPassword(String identityKey, String password) throws Refused {
        String uid = identities.get(identityKey);
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            throw new Refused(ACCOUNT_NOT_FOUND, "account not found");
        }
        if (account.password == null || !account.password.equals(password)) {
            throw new Refused(PASSWORD_ERROR, "password error");
        }
    }

    private static void useCode(Map<String, String> codes, String address, String code) throws Refused {
        if (code.isEmpty() || !code.equals(codes.get(address))) {
            throw new Refused(CODE_ERROR, "code error");
        }
        codes.remove(address);
    }

    private static JsonObject display(JsonObject params, String fallbackName) {
        JsonObject display = new JsonObject();
        String nickname = str(params, "nickname");
        display.addProperty("nickname", nickname.isEmpty() ? fallbackName : nickname);
        display.addProperty("avatar", str(params, "avatar"));
        display.addProperty("email", str(params, "email"));
        return display;
    }

    private static void addLink(Account account, Identity identity) {
        JsonObject link = new JsonObject();
        link.addProperty("type", identity.type);
        link.addProperty("id", identity.id);
        link.add("params", identity.params);
        account.links.put(identity.type, link);
        identities.put(identity.key(), account.uid);
    }

    private static JsonArray links(Account account) {
        JsonArray array = new JsonArray();
        for (JsonObject link : account.links.values()) {
            array.add(link.deepCopy());
        }
        return array;
    }

    /** A new session (and relogin token) for the account, in the login reply's shape. */
    private static JsonObject session(Account account, boolean created) {
        sessions.values().removeIf(account.uid::equals);
        reloginTokens.values().removeIf(account.uid::equals);
        String sessionToken = UUID.randomUUID().toString();
        String reloginToken = UUID.randomUUID().toString();
        sessions.put(sessionToken, account.uid);
        reloginTokens.put(reloginToken, account.uid);
        account.lastLoginTime = now();
        JsonObject data = new JsonObject();
        data.addProperty("game_account_id", account.uid);
        data.addProperty("session_token", sessionToken);
        data.addProperty("account_type", account.loginType);
        data.addProperty("new_account", created);
        data.addProperty("register_time", account.registerTime);
        data.addProperty("last_login_time", account.lastLoginTime);
        data.addProperty("has_password", account.password != null);
        data.addProperty("show_active_ok", account.activeCode == null ? 0 : 1);
        data.add("link_accounts", links(account));
        JsonObject relogin = new JsonObject();
        relogin.addProperty("account_type", account.loginType);
        relogin.addProperty("account_id", account.loginId);
        relogin.addProperty("token", reloginToken);
        data.add("relogin_info", relogin);
        data.add("ext_values", extValues(account));
        return data;
    }

    private static JsonObject extValues(Account account) {
        JsonObject ext = new JsonObject();
        ext.addProperty("regtime", account.registerTime);
        ext.addProperty("first_seen", account.registerTime);
        ext.addProperty("is_gray", false);
        ext.addProperty("suspended_time", 0);
        return ext;
    }

    // ---- plumbing ----

    interface Handler {
        JsonObject handle() throws Exception;
    }

    private static BackendServer.Response handle(Handler handler) throws Exception {
        try {
            return reply(OK, "success", handler.handle());
        } catch (LinkedBefore e) {
            return reply(OK, e.getMessage(), e.data);
        } catch (Refused e) {
            return reply(e.code, e.getMessage(), null);
        }
    }

    private static synchronized Account session(BackendServer.Request r) throws Refused {
        String token = r.header("session-token");
        String uid = token == null ? null : sessions.get(token);
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            throw new Refused(SESSION_INVALID, "session invalid");
        }
        return account;
    }

    static BackendServer.Response reply(int code, String msg, JsonElement data) {
        Map<String, Object> state = new HashMap<>();
        state.put("code", code);
        state.put("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("state", GSON.toJsonTree(state));
        if (data != null) {
            reply.add("data", data);
        }
        return BackendServer.Response.json(GSON.toJson(reply));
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

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return e.getAsBoolean() ? 1 : 0;
        }
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}

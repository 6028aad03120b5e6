package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend routes of the SDK's other services: real name (query, authentication,
 * heartbeat, paid amount, ID card and VIHub identity checks), invite bonuses, ranking, redeem
 * codes, cloud saves, surveys, server state, unread customer service messages and the TapTap
 * bind-phone prompt.
 *
 * Every reply is {"state":{"code","msg"},"data":"<JSON text>"}, computed from the request and
 * the state kept here. The account is the request's "game-account-id" header (else its
 * "device-id"). An ID card counts when it has 18 characters with a valid check digit and a real
 * date of birth; the birthday comes from it. A minor may play 3600 s in all; the paid amount
 * follows the limits by age (under 8: nothing; under 16: 50 a payment, 200 in all; under 18:
 * 100 a payment, 400 in all).
 */
public final class ServiceRoutes {

    static final int OK = 0;
    static final int NOT_AUTHENTICATION = 5024;
    static final int VERIFY_FAILED = 5023;
    static final int OVER_TIMES = 5027;
    static final int ID_ILLEGAL = 5034;
    static final int ID_EXIST = 5031;
    static final int NOT_FOUND = 5052;
    static final int BAD_REQUEST = 5040;
    static final int MINOR_PLAY_SECONDS = 3600;
    static final int MAX_FAILED_AUTHENTICATIONS = 5;

    private static final Gson GSON = new Gson();

    /** Account → birthday of its verified ID card. */
    private static final Map<String, String> birthdays = new ConcurrentHashMap<>();
    /** ID card → the account it was verified for. */
    private static final Map<String, String> idCardOwners = new ConcurrentHashMap<>();
    private static final Map<String, Integer> failedAuthentications = new ConcurrentHashMap<>();
    private static final Map<String, Long> onlineSeconds = new ConcurrentHashMap<>();
    private static final Map<String, Integer> paidAmounts = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> identities = new ConcurrentHashMap<>();
    /** Inviter account → bonuses earned. */
    private static final Map<String, List<JsonObject>> inviteBonuses = new ConcurrentHashMap<>();
    /** Invitee account → the invite code it accepted. */
    private static final Map<String, String> acceptedInvites = new ConcurrentHashMap<>();
    /** Ranking → name → score. */
    private static final Map<String, Map<String, Long>> rankings = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> redeemCodes = new ConcurrentHashMap<>();
    /** Account → file id → content. */
    private static final Map<String, Map<String, String>> cloudFiles = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> completedSurveys = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Integer>> unreadMessages = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> deletedByCustomer = new ConcurrentHashMap<>();
    private static volatile String[] openSurvey;
    private static volatile String stopNotice;
    private static volatile String tapTapBindShowPath = "";

    private ServiceRoutes() {
    }

    public static void install(BackendServer s) {
        s.route("/addictionPrevent/query", r -> realNameQuery(account(r)));
        s.route("/addictionPrevent/authentication", r -> authenticate(account(r), body(r)));
        s.route("/addictionPrevent/heartbeat", r -> heartBeat(account(r), body(r)));
        s.route("/pay/paidAmount", r -> paidAmount(account(r), body(r)));
        s.route("/addictionPrevent/verifyIdCard", r -> verifyIdCard(body(r)));
        s.route("/vihub/identify", r -> identify(account(r), body(r)));
        s.route("/vihub/identifyQuery", r -> identifyQuery(account(r)));
        s.route("/invite/bonusList", r -> bonusList(account(r)));
        s.route("/invite/accept", r -> acceptInvite(account(r), body(r)));
        s.route("/rank/query", r -> rankQuery(body(r)));
        s.route("/redeem/query", r -> redeemQuery(body(r)));
        s.route("/cloud/get", r -> cloudGet(account(r), body(r)));
        s.route("/cloud/save", r -> cloudSave(account(r), body(r)));
        s.route("/survey/list", r -> surveyList(account(r)));
        s.route("/serveState/query", r -> serveState());
        s.route("/customer/unread", r -> customerUnread(account(r)));
        s.route("/taptap/bindPhoneConfig", r -> reply(OK, "success", obj("puid", str(body(r), "puid"), "showPath", tapTapBindShowPath)));
    }

    // ---- what a test or the example may set on the server side ----

    /** Puts a score into a ranking. */
    public static void putRankScore(String idKey, String name, long score) {
        rankings.computeIfAbsent(idKey, k -> new ConcurrentHashMap<>()).put(name, score);
    }

    /** Gives a role a redeem code. */
    public static void giveRedeemCode(String roleId, String code) {
        redeemCodes.computeIfAbsent(roleId, k -> Collections.synchronizedList(new ArrayList<>())).add(code);
    }

    /** Opens a survey (null closes it). */
    public static void openSurvey(String surveyId, String url) {
        openSurvey = surveyId == null ? null : new String[]{surveyId, url};
    }

    /** Marks a survey as completed by an account. */
    public static void completeSurvey(String account, String surveyId) {
        completedSurveys.computeIfAbsent(account, k -> Collections.synchronizedList(new ArrayList<>())).add(surveyId);
    }

    /** Stops the game servers with a notice (null starts them again). */
    public static void stopServers(String notice) {
        stopNotice = notice;
    }

    /** Customer service writes to an account in a conversation. */
    public static void addUnreadMessage(String account, String conversation) {
        unreadMessages.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).merge(conversation, 1, Integer::sum);
    }

    /** The player read a conversation. */
    public static void readMessages(String account, String conversation) {
        Map<String, Integer> unread = unreadMessages.get(account);
        if (unread != null) {
            unread.remove(conversation);
        }
    }

    /** Customer service deleted an account on the player's request, on the account server too. */
    public static void deleteAccountByCustomer(String account) {
        deletedByCustomer.put(account, true);
        AccountRoutes.delete(account);
    }

    /** Where TapTap players are asked to bind a phone ("" for nowhere). */
    public static void setTapTapBindShowPath(String showPath) {
        tapTapBindShowPath = showPath == null ? "" : showPath;
    }

    /** Adds to what an account has paid. */
    public static void addPaid(String account, int amount) {
        paidAmounts.merge(account, amount, Integer::sum);
    }

    // ---- real name ----

    static BackendServer.Response realNameQuery(String account) {
        String birthday = birthdays.get(account);
        if (birthday == null) {
            return reply(NOT_AUTHENTICATION, "not authenticated", obj("waitSec", 0));
        }
        return reply(OK, "success", obj("birthday", birthday));
    }

    static BackendServer.Response authenticate(String account, JsonObject body) {
        if (failedAuthentications.getOrDefault(account, 0) >= MAX_FAILED_AUTHENTICATIONS) {
            return reply(OVER_TIMES, "too many attempts today", obj("waitSec", 86400));
        }
        String idCard = str(body, "id_card_num");
        String name = str(body, "real_name");
        String birthday = birthdayOf(idCard);
        if (birthday == null) {
            failedAuthentications.merge(account, 1, Integer::sum);
            return reply(ID_ILLEGAL, "illegal id card", obj("waitSec", 0));
        }
        if (name.trim().isEmpty()) {
            failedAuthentications.merge(account, 1, Integer::sum);
            return reply(VERIFY_FAILED, "name does not match the id card", obj("waitSec", 0));
        }
        String owner = idCardOwners.putIfAbsent(idCard, account);
        if (owner != null && !owner.equals(account)) {
            birthdays.put(account, birthday);
            return reply(ID_EXIST, "id card already verified", obj("birthday", birthday));
        }
        birthdays.put(account, birthday);
        return reply(OK, "success", obj("birthday", birthday, "waitSec", 0, "status", "VERIFIED"));
    }

    static BackendServer.Response heartBeat(String account, JsonObject body) {
        String birthday = birthdays.get(account);
        if (birthday == null) {
            return reply(NOT_AUTHENTICATION, "not authenticated", obj("waitSec", 0));
        }
        long total = onlineSeconds.merge(account, Math.max(0L, lng(body, "online_time")), Long::sum);
        boolean minor = age(birthday) < 18;
        String status = !minor || total < MINOR_PLAY_SECONDS ? "NORMAL" : "FORBIDDEN";
        return reply(OK, "success", obj("status", status, "onlineTime", total));
    }

    static BackendServer.Response paidAmount(String account, JsonObject body) {
        int amount = (int) lng(body, "amount");
        int paid = paidAmounts.getOrDefault(account, 0);
        String birthday = birthdays.get(account);
        String status = "NORMAL";
        if (birthday != null) {
            int age = age(birthday);
            if (age < 8) {
                status = "FORBIDDEN_USER_UNDER_EIGHT";
            } else if (age < 18) {
                int once = age < 16 ? 50 : 100;
                int month = age < 16 ? 200 : 400;
                if (amount > once) {
                    status = "FORBIDDEN_ONCE_EXCEED_LIMIT";
                } else if (paid + amount > month) {
                    status = "FORBIDDEN_AMOUNT_EXCEED_LIMIT";
                }
            }
        }
        return reply(OK, "success", obj("amount", paid, "status", status));
    }

    static BackendServer.Response verifyIdCard(JsonObject body) {
        String birthday = birthdayOf(str(body, "id_card_num"));
        if (birthday == null || str(body, "real_name").trim().isEmpty()) {
            return reply(ID_ILLEGAL, "illegal id card", null);
        }
        return reply(OK, "verified", null);
    }

    static BackendServer.Response identify(String account, JsonObject body) {
        identities.put(account, body);
        return reply(OK, "success", obj("identified", true));
    }

    static BackendServer.Response identifyQuery(String account) {
        if (!identities.containsKey(account)) {
            return reply(NOT_AUTHENTICATION, "not identified", null);
        }
        return reply(OK, "success", obj("identified", true));
    }

    // ---- invites ----

    static BackendServer.Response bonusList(String account) {
        JsonArray array = new JsonArray();
        for (JsonObject bonus : inviteBonuses.getOrDefault(account, Collections.emptyList())) {
            array.add(bonus);
        }
        return reply(OK, "success", array);
    }

    /** The invite code is the inviter's account; each account accepts one code, never its own. */
    static BackendServer.Response acceptInvite(String account, JsonObject body) {
        String inviteCode = str(body, "inviteCode");
        if (inviteCode.isEmpty() || inviteCode.equals(account)) {
            return reply(BAD_REQUEST, "invalid invite code", null);
        }
        if (acceptedInvites.putIfAbsent(account, inviteCode) != null) {
            return reply(BAD_REQUEST, "an invite was already accepted", null);
        }
        JsonObject bonus = obj("accountId", account, "type", str(body, "type"), "time", System.currentTimeMillis() / 1000);
        inviteBonuses.computeIfAbsent(inviteCode, k -> Collections.synchronizedList(new ArrayList<>())).add(bonus);
        return reply(OK, "success", obj("inviteCode", inviteCode, "type", str(body, "type")));
    }

    // ---- rank, redeem, cloud, survey, server state, customer ----

    static BackendServer.Response rankQuery(JsonObject body) {
        String idKey = str(body, "idKey");
        int pageNum = Math.max(1, (int) lng(body, "pageNum"));
        int pageSize = Math.max(1, (int) lng(body, "pageSize"));
        List<Map.Entry<String, Long>> entries = new ArrayList<>(rankings.getOrDefault(idKey, Collections.emptyMap()).entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(entries.size(), pageNum * pageSize); i++) {
            list.add(obj("rank", i + 1, "name", entries.get(i).getKey(), "score", entries.get(i).getValue()));
        }
        return reply(OK, "success", obj("idKey", idKey, "pageNum", pageNum, "pageSize", pageSize, "total", entries.size(), "list", list));
    }

    static BackendServer.Response redeemQuery(JsonObject body) {
        String roleId = str(body, "roleId");
        JsonArray codes = new JsonArray();
        for (String code : redeemCodes.getOrDefault(roleId, Collections.emptyList())) {
            codes.add(code);
        }
        return reply(OK, "success", obj("roleId", roleId, "codes", codes));
    }

    static BackendServer.Response cloudGet(String account, JsonObject body) {
        String content = cloudFiles.getOrDefault(account, Collections.emptyMap()).get(str(body, "fileId"));
        if (content == null) {
            return reply(NOT_FOUND, "no such file", null);
        }
        return new BackendServer.Response(200, "application/json; charset=utf-8",
                GSON.toJson(stateWithData(OK, "success", content)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A file longer than the size the game reserved for it is refused. */
    static BackendServer.Response cloudSave(String account, JsonObject body) {
        String fileId = str(body, "fileId");
        String content = str(body, "fileContent");
        if (fileId.isEmpty() || content.length() > lng(body, "fileOccupy")) {
            return reply(BAD_REQUEST, "file id missing or file too large", null);
        }
        cloudFiles.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(fileId, content);
        return reply(OK, "success", obj("fileId", fileId, "size", content.length()));
    }

    static BackendServer.Response surveyList(String account) {
        JsonArray completed = new JsonArray();
        for (String id : completedSurveys.getOrDefault(account, Collections.emptyList())) {
            completed.add(obj("surveyId", id, "time", System.currentTimeMillis() / 1000));
        }
        String[] survey = openSurvey;
        JsonObject data = obj("completed", completed);
        if (survey != null && !completedSurveys.getOrDefault(account, Collections.emptyList()).contains(survey[0])) {
            data.addProperty("surveyId", survey[0]);
            data.addProperty("url", survey[1]);
        }
        return reply(OK, "success", data);
    }

    static BackendServer.Response serveState() {
        String notice = stopNotice;
        return reply(OK, "success", notice == null ? obj("state", "normal") : obj("state", "stop", "notice", notice));
    }

    static BackendServer.Response customerUnread(String account) {
        if (deletedByCustomer.containsKey(account)) {
            return reply(OK, "success", obj("accountDeleted", true));
        }
        JsonObject unread = new JsonObject();
        for (Map.Entry<String, Integer> e : unreadMessages.getOrDefault(account, Collections.emptyMap()).entrySet()) {
            unread.addProperty(e.getKey(), e.getValue());
        }
        return reply(OK, "success", obj("unread", unread, "accountDeleted", false));
    }

    // ---- helpers ----

    /**
     * The birthday (yyyy-MM-dd) of an 18-character ID card with a valid check digit and a real
     * date of birth, else null.
     */
    static String birthdayOf(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if (Character.toUpperCase(idCard.charAt(17)) != checks.charAt(sum % 11)) {
            return null;
        }
        try {
            LocalDate date = LocalDate.of(Integer.parseInt(idCard.substring(6, 10)),
                    Integer.parseInt(idCard.substring(10, 12)), Integer.parseInt(idCard.substring(12, 14)));
            return date.isAfter(LocalDate.now()) ? null : date.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int age(String birthday) {
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    static String account(BackendServer.Request r) {
        String id = r.header("game-account-id");
        if (id == null || id.isEmpty()) {
            id = r.header("device-id");
        }
        return id == null || id.isEmpty() ? "anonymous" : id;
    }

    /** The JSON body; a body sent as a JSON string holding JSON is read through. */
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

    static long lng(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0L : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0L;
        }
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

    /** data goes out as the text of its JSON, as the SDK's response model reads it. */
    static BackendServer.Response reply(int code, String msg, JsonElement data) {
        return BackendServer.Response.json(GSON.toJson(stateWithData(code, msg, data == null ? null : GSON.toJson(data))));
    }

    private static Map<String, Object> stateWithData(int code, String msg, String data) {
        Map<String, Object> state = new HashMap<>();
        state.put("code", code);
        state.put("msg", msg);
        Map<String, Object> reply = new HashMap<>();
        reply.put("state", state);
        reply.put("data", data);
        return reply;
    }
}

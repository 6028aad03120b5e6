package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend routes of the SDK framework: the online config, the store game id (cgi), the
 * player's IPv4 info, the logged config (official top-up page), the web login link, banners and ads,
 * role reports, character uploads, exit game and the HM analytics events.
 *
 * Every reply is {"state":{"code","msg"},"data":"<JSON text>"}, computed from the request and the
 * state kept here. The account is the request's "game-account-id" header; the game its "game-id"
 * header (else the body's game_id). A game's online config is the one a test set, else an empty one
 * with the region of the request's "game-locale" header and the caller's address.
 */
public final class FrameworkRoutes {

    static final int OK = 0;
    static final int BAD_REQUEST = 5040;
    static final int NOT_LOGGED_IN = 5041;
    static final int NOT_OFFERED = 5052;

    private static final Gson GSON = new Gson();

    private static final Map<String, JsonObject> onlineConfigs = new ConcurrentHashMap<>();
    /** Store currency → game id of the package sold in it. */
    private static final Map<String, String> cgiByCurrency = new ConcurrentHashMap<>();
    /** Game → {"link","webview"} of its top-up page. */
    private static final Map<String, JsonObject> topUpPages = new ConcurrentHashMap<>();
    /** Banner or ad scenes and characters open to banners. */
    private static final Set<String> bannerKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Puid → {"w2a","adv_data"} of its install. */
    private static final Map<String, JsonObject> installData = new ConcurrentHashMap<>();
    private static final List<JsonObject> roles = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<JsonObject> characters = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<JsonObject> hmEvents = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final List<String> exits = Collections.synchronizedList(new ArrayList<String>());

    private FrameworkRoutes() {
    }

    public static void install(BackendServer s) {
        s.route("/config/online", r -> onlineConfig(r));
        s.route("/config/cgi", r -> cgi(r));
        s.route("/config/logged", r -> loggedConfig(r));
        s.route("/ipv4", r -> ipv4(r));
        s.route("/web/login_link", r -> webLoginLink(r));
        s.route("/ads/banner", r -> banner(body(r)));
        s.route("/role/report", r -> roleReport(r));
        s.route("/role/character", r -> characterUpload(r));
        s.route("/game/exit", r -> exitGame(body(r)));
        s.route("/hm/event", r -> hmEvent(body(r)));
    }

    // ---- what a test or the example may set on the server side ----

    /** The online config a game gets (open_params, sdk_params, login_configs, ...). */
    public static void setOnlineConfig(String gameId, String json) {
        onlineConfigs.put(gameId, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The game id of the package sold in a store currency. */
    public static void setCgi(String currency, String gameId) {
        cgiByCurrency.put(currency, gameId);
    }

    /** Offers a game's official top-up page. */
    public static void offerTopUp(String gameId, String link, boolean webview) {
        JsonObject page = new JsonObject();
        page.addProperty("link", link);
        page.addProperty("webview", webview);
        topUpPages.put(gameId, page);
    }

    /** Opens banners to a scene or a character id. */
    public static void openBanner(String sceneOrCharacterId) {
        bannerKeys.add(sceneOrCharacterId);
    }

    /** The web page and ad data a device's install came with. */
    public static void setInstallData(String puid, String w2a, String advDataJson) {
        JsonObject data = new JsonObject();
        data.addProperty("w2a", w2a);
        if (advDataJson != null) {
            data.add("adv_data", JsonParser.parseString(advDataJson));
        }
        installData.put(puid, data);
    }

    // ---- what the SDK sent, to read back ----

    public static List<JsonObject> reportedRoles() {
        return roles;
    }

    public static List<JsonObject> uploadedCharacters() {
        return characters;
    }

    public static List<JsonObject> hmEvents() {
        return hmEvents;
    }

    /** The devices (puid) that left the game. */
    public static List<String> exits() {
        return exits;
    }

    // ---- routes ----

    static BackendServer.Response onlineConfig(BackendServer.Request r) {
        String gameId = game(r, body(r));
        if (gameId.isEmpty()) {
            return reply(BAD_REQUEST, "game_id missing", null);
        }
        JsonObject config = onlineConfigs.get(gameId);
        config = config == null ? new JsonObject() : config.deepCopy();
        if (!config.has("region")) {
            config.addProperty("region", region(r));
        }
        if (!config.has("ip")) {
            config.addProperty("ip", "127.0.0.1");
        }
        return reply(OK, "success", config);
    }

    static BackendServer.Response cgi(BackendServer.Request r) {
        String currency = str(body(r), "currency");
        String cgi = cgiByCurrency.get(currency);
        if (cgi == null) {
            cgi = header(r, "game-id");
        }
        if (cgi.isEmpty()) {
            return reply(NOT_OFFERED, "no package for currency " + currency, null);
        }
        return reply(OK, "success", obj("cgi", cgi));
    }

    static BackendServer.Response loggedConfig(BackendServer.Request r) {
        if (header(r, "game-account-id").isEmpty()) {
            return reply(NOT_LOGGED_IN, "not logged in", null);
        }
        JsonObject page = topUpPages.get(header(r, "game-id"));
        if (page == null) {
            return reply(NOT_OFFERED, "no top-up page", null);
        }
        return reply(OK, "success", page);
    }

    static BackendServer.Response ipv4(BackendServer.Request r) {
        JsonObject info = new JsonObject();
        info.addProperty("ip", "127.0.0.1");
        info.addProperty("country_code", region(r));
        info.addProperty("region", region(r));
        return reply(OK, "success", info);
    }

    static BackendServer.Response webLoginLink(BackendServer.Request r) {
        String account = header(r, "game-account-id");
        String token = header(r, "session-token");
        if (account.isEmpty() || token.isEmpty()) {
            return reply(NOT_LOGGED_IN, "not logged in", null);
        }
        String host = header(r, "Host");
        JsonObject link = new JsonObject();
        link.addProperty("link", "http://" + host + "/web/login?account=" + account + "&token=" + token);
        link.addProperty("webview", true);
        return reply(OK, "success", link);
    }

    static BackendServer.Response banner(JsonObject body) {
        String scene = str(body, "cp_scene");
        String character = str(body, "character_id");
        boolean show = (!scene.isEmpty() && bannerKeys.contains(scene))
                || (!character.isEmpty() && bannerKeys.contains(character));
        JsonObject data = new JsonObject();
        data.addProperty("show", show);
        return reply(OK, "success", data);
    }

    static BackendServer.Response roleReport(BackendServer.Request r) {
        JsonObject body = body(r);
        if (str(body, "role_id").isEmpty()) {
            return reply(BAD_REQUEST, "role_id missing", null);
        }
        body.addProperty("account", header(r, "game-account-id"));
        roles.add(body);
        return reply(OK, "role " + str(body, "role_id") + " reported", null);
    }

    static BackendServer.Response characterUpload(BackendServer.Request r) {
        JsonObject body = body(r);
        if (str(body, "character_id").isEmpty()) {
            return reply(BAD_REQUEST, "character_id missing", null);
        }
        body.addProperty("account", header(r, "game-account-id"));
        characters.add(body);
        return reply(OK, "success", obj("character_id", str(body, "character_id")));
    }

    static BackendServer.Response exitGame(JsonObject body) {
        String puid = str(body, "puid");
        if (puid.isEmpty()) {
            return reply(BAD_REQUEST, "puid missing", null);
        }
        exits.add(puid);
        return reply(OK, "bye", null);
    }

    static BackendServer.Response hmEvent(JsonObject body) {
        if (str(body, "event").isEmpty()) {
            return reply(BAD_REQUEST, "event missing", null);
        }
        hmEvents.add(body);
        JsonObject data = installData.get(str(body, "puid"));
        return reply(OK, "success", data == null ? new JsonObject() : data);
    }

    // ---- helpers ----

    static JsonObject body(BackendServer.Request r) {
        try {
            JsonElement e = JsonParser.parseString(r.bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String game(BackendServer.Request r, JsonObject body) {
        String gameId = header(r, "game-id");
        return gameId.isEmpty() ? str(body, "game_id") : gameId;
    }

    /** The country of the request's "game-locale" header ("en-US" → "US"), else "". */
    static String region(BackendServer.Request r) {
        String locale = header(r, "game-locale");
        int dash = locale.indexOf('-');
        return dash < 0 ? "" : locale.substring(dash + 1);
    }

    static String header(BackendServer.Request r, String name) {
        String value = r.header(name);
        return value == null ? "" : value;
    }

    static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    static BackendServer.Response reply(int code, String msg, JsonObject data) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("state", state);
        reply.addProperty("data", data == null ? "" : GSON.toJson(data));
        return BackendServer.Response.json(GSON.toJson(reply));
    }
}

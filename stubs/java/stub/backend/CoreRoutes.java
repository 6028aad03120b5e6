// Stand-in for the core layer's servers (analytics upload and clock, attribution launch, pay events, images): routes on BackendServer.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in routes of the core layer's servers (analytics, attribution, images), on BackendServer:
 * <ul>
 * <li>GET /time: the server's clock, {"timestamp": seconds} (shifted by setClockOffsetSeconds).</li>
 * <li>POST /clientlog/&lt;flow&gt;: an analytics upload (a JSON array of events, gzip or plain, with the
 * cgi, timestamp and key query params); the events are kept for reading back.</li>
 * <li>POST /attribution/launch: a launch report; answers the launch data (first launch of this puid or not).</li>
 * <li>POST /pay_event/system_logs: {"method":"dryRunPayEvent","params":{"paymentId"}}; answers the pay event
 * recorded for that payment (recordPayEvent), or "" when there is none.</li>
 * <li>GET /images/&lt;w&gt;x&lt;h&gt;.png: a PNG of that size, in a color computed from the path.</li>
 * </ul>
 * failNext makes the next n requests under a path answer 503, for retry paths.
 */
public final class CoreRoutes {
    private static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();
    private static final Set<String> LAUNCHED = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> PAY_EVENTS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> FAILURES = new ConcurrentHashMap<>();
    private static volatile long clockOffsetSeconds;

    private CoreRoutes() {
    }

    public static void install(BackendServer s) {
        s.route("/time", r -> failing(r, () -> BackendServer.Response.json(
                "{\"timestamp\":" + (System.currentTimeMillis() / 1000 + clockOffsetSeconds) + "}")));
        s.route("/clientlog/", r -> failing(r, () -> upload(r)));
        s.route("/attribution/launch", r -> failing(r, () -> launch(r)));
        s.route("/pay_event/system_logs", r -> failing(r, () -> payEvent(r)));
        s.route("/images/", r -> failing(r, () -> image(r)));
    }

    /** Every analytics event uploaded so far, oldest first. */
    public static List<JsonObject> uploadedEvents() {
        return EVENTS;
    }

    /** Shifts the server's clock against this machine's. */
    public static void setClockOffsetSeconds(long offset) {
        clockOffsetSeconds = offset;
    }

    /** Records the server's pay event for a payment, as the pay server would after a paid order. */
    public static void recordPayEvent(String paymentId, String eventJson) {
        PAY_EVENTS.put(paymentId, eventJson);
    }

    /** The next n requests whose path starts with prefix answer 503. */
    public static void failNext(String prefix, int n) {
        FAILURES.put(prefix, new AtomicInteger(n));
    }

    private interface Reply {
        BackendServer.Response get() throws Exception;
    }

    private static BackendServer.Response failing(BackendServer.Request r, Reply reply) throws Exception {
        for (Map.Entry<String, AtomicInteger> e : FAILURES.entrySet()) {
            if (r.path.startsWith(e.getKey()) && e.getValue().getAndDecrement() > 0) {
                return BackendServer.Response.status(503, "unavailable");
            }
        }
        return reply.get();
    }

    private static BackendServer.Response ok(String dataJson) {
        return BackendServer.Response.json("{\"state\":{\"code\":0,\"msg\":\"ok\"},\"data\":" + dataJson + "}");
    }

    private static BackendServer.Response error(int code, String msg) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("state", state);
        return BackendServer.Response.json(o.toString());
    }

    private static BackendServer.Response upload(BackendServer.Request r) throws IOException {
        if (!r.query.containsKey("cgi") || !r.query.containsKey("timestamp") || !r.query.containsKey("key")) {
            return error(1001, "missing cgi, timestamp or key");
        }
        byte[] body = r.body;
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            body = gunzip(body);
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return BackendServer.Response.status(400, "body is not JSON");
        }
        if (!parsed.isJsonArray()) {
            return BackendServer.Response.status(400, "body is not a JSON array");
        }
        JsonArray array = parsed.getAsJsonArray();
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                EVENTS.add(e.getAsJsonObject());
            }
        }
        return ok("{\"received\":" + array.size() + "}");
    }

    private static BackendServer.Response launch(BackendServer.Request r) {
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        String puid = body.has("puid") ? body.get("puid").getAsString() : "";
        boolean first = LAUNCHED.add(puid);
        JsonObject data = new JsonObject();
        data.addProperty("puid", puid);
        data.addProperty("is_first_launch", first);
        data.addProperty("media_source", "organic");
        data.addProperty("baidu_dry_run", 0);
        return ok(data.toString());
    }

    private static BackendServer.Response payEvent(BackendServer.Request r) {
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        if (!"dryRunPayEvent".equals(body.has("method") ? body.get("method").getAsString() : null)) {
            return error(1002, "unknown method");
        }
        JsonObject params = body.getAsJsonObject("params");
        String paymentId = params != null && params.has("paymentId") ? params.get("paymentId").getAsString() : "";
        String event = PAY_EVENTS.get(paymentId);
        return ok(new com.google.gson.JsonPrimitive(event == null ? "" : event).toString());
    }

    private static BackendServer.Response image(BackendServer.Request r) throws IOException {
        String name = r.path.substring("/images/".length());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,4})x(\\d{1,4})\\.png").matcher(name);
        if (!m.matches()) {
            return BackendServer.Response.status(404, "no image " + name);
        }
        int w = Integer.parseInt(m.group(1));
        int h = Integer.parseInt(m.group(2));
        if (w == 0 || h == 0 || w > 2048 || h > 2048) {
            return BackendServer.Response.status(400, "bad size");
        }
        int rgb = r.path.hashCode() & 0xffffff;
        return new BackendServer.Response(200, "image/png", png(w, h, rgb));
    }

    /** A w x h PNG of one RGB color. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}

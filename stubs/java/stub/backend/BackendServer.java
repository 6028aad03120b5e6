package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's backend servers (account, config, pay, real-name, analytics, and the GarveVio store).
 * One small HTTP server on 127.0.0.1 with an ephemeral port. Each area installs its routes (a path prefix and a
 * handler) from its own routes class; every reply is computed from the request and the state kept in memory.
 */
public final class BackendServer {

    /** A request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The query parameters and, for a form body, its fields. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) {
                all.putAll(parseQuery(bodyText()));
            }
            return all;
        }
    }

    /** A reply. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A handler for the requests under one path prefix. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final class Entry {
        final String prefix;
        final Route route;

        Entry(String prefix, Route route) {
            this.prefix = prefix;
            this.route = route;
        }
    }

    private static BackendServer running;

    private final HttpServer server;
    private final List<Entry> routes = new CopyOnWriteArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts the server once per process with every area's routes; later calls return the same one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // each area installs its routes here
            ServiceRoutes.install(running);
            FrameworkRoutes.install(running);
            AccountRoutes.install(running);
            PayRoutes.install(running);
            StoreRoutes.install(running);
            CoreRoutes.install(running);
        }
        return running;
    }

    /** http://127.0.0.1:PORT, with no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a route; the longest matching prefix answers. */
    public void route(String prefix, Route route) {
        routes.add(new Entry(prefix, route));
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        return received;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                readAll(exchange.getRequestBody()));
        received.add(request);
        Entry best = null;
        for (Entry e : routes) {
            if (path.startsWith(e.prefix) && (best == null || e.prefix.length() > best.prefix.length())) {
                best = e;
            }
        }
        Response response;
        try {
            response = best == null ? Response.status(404, "no route for " + path) : best.route.handle(request);
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

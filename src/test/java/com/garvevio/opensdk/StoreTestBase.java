/*
 * Shared setup for the Robolectric store tests. Before each test it starts BackendServer, points
 * all three SdkConfig base URLs at its store path, gives the SDK the public half of KEYS and
 * StoreRoutes the private half, resets the static SdkContext state and builds a fresh activity.
 * Result and Pay record callback outcomes, and await and waitFor poll them while running
 * main-looper tasks, so work posted to the main thread gets done. last and count read the requests
 * the server recorded, and SideServer sends calls to a second HTTP server that can hold its
 * replies.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.StoreRoutes;

/** Starts the store stand-in, points SdkConfig at it and gives each test a fresh activity. */
public abstract class StoreTestBase {

    /** The store's key pair, made by the tests; the SDK gets the public half as its default key. */
    static final KeyPair KEYS = newKeyPair();

    BackendServer server;
    Activity activity;

    /**
     * Keeps the last success and error JSON; okJson and errCode assert which one arrived before
     * parsing it.
     */
    static class Result implements GarveVioCallback {
        String ok;
        String err;

        @Override
        public void onSuccess(String json) {
            ok = json;
        }

        @Override
        public void onError(String json) {
            err = json;
        }

        JSONObject okJson() throws Exception {
            assertTrue("expected success, got " + err, ok != null);
            return new JSONObject(ok);
        }

        int errCode() throws Exception {
            assertTrue("expected an error, got " + ok, err != null);
            // Error replies carry a numeric code, e.g. 401 when nobody is signed in.
            return new JSONObject(err).getInt("code");
        }
    }

    /**
     * Records whichever of the three purchase outcomes arrived; await treats any of them as done.
     */
    static class Pay implements PaymentCallback {
        String complete;
        String error;
        boolean canceled;

        @Override
        public void onComplete(String result) {
            complete = result;
        }

        @Override
        public void onError(String e) {
            error = e;
        }

        @Override
        public void onCancel() {
            canceled = true;
        }
    }

    /**
     * A second address for the store API, for requests a test wants to look at or hold back: it
     * keeps the raw query of each request and answers {"code":200} once released.
     */
    static final class SideServer implements AutoCloseable {
        /**
         * Each request waits here until countDown or for 10 seconds, and then gets the 200 reply
         * either way.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Written by the server thread and read by the test thread, hence a concurrent list.
         */
        final List<String> queries = new CopyOnWriteArrayList<>();
        private final HttpServer http;

        SideServer() throws IOException {
            // Port 0 takes any free port, and backlog 0 uses the system default; with no executor
            // set, requests are handled one at a time, so a held request delays later ones.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                // getRawQuery is null when there is no query; String.valueOf records that as
                // "null".
                queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        /** Runs call with the store API at this address, so the requests it builds come here. */
        void via(Runnable call) {
            String api = SdkConfig.apiBaseUrl;
            // Only the API address moves; connection and web requests still go to the main server.
            SdkConfig.apiBaseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
            try {
                call.run();
            } finally {
                // The address is restored even if call throws; requests already built keep the
                // side address.
                SdkConfig.apiBaseUrl = api;
            }
        }

        @Override
        public void close() {
            // Counting down first frees any held handler, so stop(0) does not leave it blocked.
            release.countDown();
            http.stop(0);
        }
    }

    @Before
    public void startStore() {
        server = BackendServer.start();
        // One chained assignment gives all three base URLs the same value.
        SdkConfig.apiBaseUrl = SdkConfig.connectionBaseUrl = SdkConfig.webBaseUrl = server.baseUrl() + StoreRoutes.PATH;
        // The default key is the X.509 encoding of the public key, Base64-encoded.
        SdkConfig.defaultPublicKey = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
        StoreRoutes.setSigningKey(KEYS.getPrivate());
        // Process-wide SDK state that earlier tests leave behind.
        SdkContext.setAppId(null);
        SdkContext.setLocale(null);
        SdkContext.rewardStatus = 0;
        SdkContext.hadCheckToken = false;
        SdkContext.licenseValid = false;
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** initialize with the store signed in as name (null: nobody). */
    Result init(String name) {
        // The store user has to be set before initialize so that its login flow finds that player.
        StoreRoutes.signIn(name);
        Result r = new Result();
        GarveVioOpenSDK.initialize(r, activity);
        return await(r);
    }

    /**
     * Works for a Result or a Pay only; it returns its argument so calls can chain, as in
     * await(r).okJson().
     */
    static <T> T await(T r) {
        waitFor(() -> r instanceof Result ? ((Result) r).ok != null || ((Result) r).err != null
                : ((Pay) r).complete != null || ((Pay) r).error != null || ((Pay) r).canceled);
        return r;
    }

    static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 10 s; each round runs pending main-looper tasks, then sleeps 5 ms
        // so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
        // A last idle runs tasks posted just as the condition became true.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest request the store received on a path ending in pathEnd, or null. */
    BackendServer.Request last(String pathEnd) {
        List<BackendServer.Request> all = server.received();
        // Walks backwards so the newest matching request is found first, e.g. last("/sync")
        // returns the most recent sync.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.startsWith(StoreRoutes.PATH) && all.get(i).path.endsWith(pathEnd)) {
                return all.get(i);
            }
        }
        return null;
    }

    long count(String pathEnd) {
        return server.received().stream().filter(r -> r.path.startsWith(StoreRoutes.PATH) && r.path.endsWith(pathEnd)).count();
    }

    /** GETs a page as the WebView would. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For statuses of 400 and up the body comes from the error stream, so error pages are
        // returned too.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String sign(String text) throws Exception {
        // The same scheme that the SDK's checks verify: SHA256withRSA over the UTF-8 bytes,
        // Base64-encoded.
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(KEYS.getPrivate());
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    static String publicKey(KeyPair keys) {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            // 2048-bit RSA; checked exceptions are wrapped because KEYS is built in a static
            // initializer.
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

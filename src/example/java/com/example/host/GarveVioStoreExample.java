package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.view.WebDialogLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendServer;
import stub.backend.StoreRoutes;

/**
 * A game using the GarveVio store SDK: it initializes the SDK (which logs the player in) and buys
 * one item through the checkout. The store is the local stand-in; the player signs in to it as
 * "player" and, since nothing marks the order paid, the checkout ends unpaid.
 * Run: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GarveVioStoreExample {

    @Test
    public void run() throws Exception {
        // The store stand-in, with its signing key made here, one product and the player's sign-in.
        BackendServer server = BackendServer.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        StoreRoutes.setSigningKey(keys.getPrivate());
        StoreRoutes.addProduct("gem_100", "100 Gems", "0.99");
        StoreRoutes.signIn("player");

        // The game's configuration: where the store is, and the store's public key.
        SdkConfig.apiBaseUrl = SdkConfig.connectionBaseUrl = SdkConfig.webBaseUrl = server.baseUrl() + StoreRoutes.PATH;
        SdkConfig.defaultPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean loggedIn = new AtomicBoolean();
        GarveVioOpenSDK.initialize(new GarveVioCallback() {
            @Override
            public void onSuccess(String json) {
                System.out.println("[game] login: " + json);
                loggedIn.set(true);
            }

            @Override
            public void onError(String json) {
                System.out.println("[game] login failed: " + json);
                loggedIn.set(true);
            }
        }, activity);
        waitUntil(loggedIn);

        AtomicBoolean done = new AtomicBoolean();
        GarveVioOpenSDK.getInstance().purchase(new PaymentCallback() {
            @Override
            public void onComplete(String result) {
                System.out.println("[game] purchase complete: " + result);
                done.set(true);
            }

            @Override
            public void onError(String error) {
                System.out.println("[game] purchase failed: " + error);
                done.set(true);
            }

            @Override
            public void onCancel() {
                System.out.println("[game] purchase canceled");
                done.set(true);
            }
        }, activity, "gem_100", "game-order-1", "level=3");
        ShadowLooper.idleMainLooper();

        // The player's part on the checkout page, which the WebView shows: open it and press Pay.
        WebView webView = ((WebDialogLayout) activity.getFragmentManager().findFragmentByTag("PaymentDialog").getView()).getWebView();
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        System.out.println("[checkout] page: " + pageUrl);
        String payUrl = new URL(new URL(pageUrl), link(get(pageUrl), "pay")).toString();
        String resultUrl = new URL(new URL(payUrl), link(get(payUrl), "result")).toString();
        System.out.println("[checkout] result: " + resultUrl);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, resultUrl);
        waitUntil(done);
    }

    private static void waitUntil(AtomicBoolean flag) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!flag.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String link(String html, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        if (!m.find()) {
            throw new IllegalStateException("no link " + id + " in " + html);
        }
        return m.group(1).replace("&amp;", "&");
    }
}

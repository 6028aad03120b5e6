/*
 * Drives the SDK through the AndroidToUnity statics as Unity scripts would. It points the SDK core
 * at a local BackendServer, registers one item, starts ZdActivity, then calls initSdk, sdkLogin
 * and sdkPay in that order, waiting after each for its reply in UnityPlayer.SENT. Robolectric does
 * not launch activities itself, so the activities the SDK starts are read from its
 * started-activity records and built by hand.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norneto.zd.ZdActivity;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.sdk.R;
import com.solraren.sdk.purchase.googlepay.GooglePayActivity;
import com.unity3d.player.AndroidToUnity;
import com.unity3d.player.UnityPlayer;
import com.valderia.ui.oversea.PayMethodListUIV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

import stub.backend.BackendServer;
import stub.backend.PayRoutes;
import stub.store.StoreLedger;

/**
 * Plays Unity's part in the game: Android launches the game's activity (ZdActivity, the manifest's
 * launcher, under ZdApplication), then the game calls the AndroidToUnity statics as its C# scripts do
 * (initSdk, sdkLogin, one sdkPay), and this prints what came back to Unity. The SDK talks to the
 * backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    /**
     * Separator placed between sdkPay and its arguments, and expected right after the message name
     * in what Unity receives.
     */
    private static final String T = "{#t#}";
    /**
     * Index of the first SENT entry not yet printed. It persists across waitFor calls, so each
     * message prints once and an old one cannot end a later wait.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        // All four hosts go to the one local server, and they are set before the activity starts.
        SolrarenSDKCore core = SolrarenSDKCore.getInstance();
        core.setSdkUrl(server.baseUrl());
        core.setAnalyzeHost(server.baseUrl());
        core.setAttHost(server.baseUrl());
        core.setCustomerUrl(server.baseUrl());
        // What the pay server and Google Play sell.
        PayRoutes.registerItem("gem1", "100 Gems", 1.99, "USD", "1", 1.99);
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "gem1", "");
        StoreLedger.registerProduct("GOOGLE_PLAY", "gem1", "inapp", 1990000, "USD");

        ZdActivity activity = Robolectric.buildActivity(ZdActivity.class).setup().get();
        System.out.println("== game started: " + activity.getClass().getName() + " under "
                + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("GetAppVersion  = " + AndroidToUnity.GetAppVersion());
        System.out.println("getModel       = " + AndroidToUnity.GetNativeData("getModel"));
        System.out.println("getSdkPlatform = " + AndroidToUnity.GetNativeData("getSdkPlatform"));

        System.out.println("== Unity: initSdk");
        AndroidToUnity.CallMethod("initSdk");
        waitFor("OnInitResult");

        System.out.println("== Unity: sdkLogin (a first start logs the device in as a guest)");
        AndroidToUnity.CallMethod("sdkLogin");
        waitFor("OnLoginResult");
        System.out.println("getIdInfo      = " + AndroidToUnity.GetNativeData("getIdInfo"));

        System.out.println("== Unity: sdkPay gem1; the player picks Google Play (no purchase is paid here)");
        // The call is one string: sdkPay and eleven arguments joined with T.
        AndroidToUnity.CallMethod(String.join(T, "sdkPay", "gem1", "cp-order-1", "info", "100 Gems", "A pack of gems",
                "1", "USD", "{null}", "199", "zone-1", "role-1"));
        // The pay call's started activity is taken from the game activity's record.
        Intent list = until(() -> shadowOf(activity).getNextStartedActivity());
        Activity listScreen = Robolectric.buildActivity(PayMethodListUIV3.class, list).setup().get();
        // Clicking paymentinfo_ll0 acts as the player's pick; Google Play is the only method
        // registered above.
        listScreen.findViewById(R.id.paymentinfo_ll0).performClick();
        Intent store = until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(GooglePayActivity.class, store).setup();
        waitFor("OnPayResult");
    }

    /** Idles the main looper until something reaches Unity with this message name; prints what arrived. */
    private void waitFor(String name) throws InterruptedException {
        boolean found = false;
        for (int i = 0; i < 500 && !found; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            // Only entries added since the last pass are printed and checked.
            for (; shown < UnityPlayer.SENT.size(); shown++) {
                String[] m = UnityPlayer.SENT.get(shown);
                System.out.println("Unity received " + m[0] + "." + m[1] + ": " + m[2]);
                // The name must be followed by T, so waiting for OnPay would not match
                // OnPayResult.
                found |= m[2].startsWith(name + T);
            }
        }
    }

    private static <V> V until(Supplier<V> get) throws InterruptedException {
        V v = null;
        // Runs at most 500 rounds of idling plus a 10 ms sleep; null comes back if the supplier
        // never returned a value.
        for (int i = 0; i < 500 && v == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            v = get.get();
        }
        return v;
    }
}

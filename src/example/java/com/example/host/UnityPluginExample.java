/*
 * Drives SolrarenUnityPlugin from a UnityPlayerActivity subclass that hands each lifecycle step to
 * LifeCycleBridge. The test clears UnityPlayer.SENT, points SolrarenSDKCore at a local
 * BackendServer, registers one item and starts GameActivity. It then calls init, login,
 * fetchPaymentItemDetails and startPayment in order, each followed by await for its success or
 * failure method. await advances the main looper and builds by hand whichever activity the SDK has
 * just started, so the payment list and the SDK's own screens get created.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solraren.SolrarenUnityPlugin;
import com.solraren.core.SolrarenSDKCore;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.ui.R;
import com.valderia.ui.SolrarenSDKUIManager;
import com.valderia.ui.oversea.PayMethodListUIV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendServer;
import stub.backend.PayRoutes;
import stub.store.StoreLedger;

/**
 * Plays Unity's part in a game with the plugin: the game's activity hands its lifecycle to
 * LifeCycleBridge, Unity calls the SolrarenUnityPlugin statics for init, login and one purchase,
 * and this prints what reached Unity's "MopubManager".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    /** The game's activity: each lifecycle step goes to LifeCycleBridge; it opens the SDK's UI. */
    public static class GameActivity extends UnityPlayerActivity {
        @Override
        protected void attachBaseContext(Context base) {
            // The base context passes through LifeCycleBridge first, so the activity runs on
            // whatever context the bridge returns.
            super.attachBaseContext(LifeCycleBridge.onActivityAttachBaseContext(base));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called after super.onCreate, so the bridge gets an activity whose own creation is
            // done.
            LifeCycleBridge.onActivityCreate(this, savedInstanceState);
            SolrarenSDKUIManager.getInstance().getBaseView(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            LifeCycleBridge.onActivityResume(this);
        }

        @Override
        protected void onPause() {
            // Pause and destroy reach the bridge before super, the reverse of create and resume.
            LifeCycleBridge.onActivityPause(this);
            super.onPause();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LifeCycleBridge.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        protected void onDestroy() {
            LifeCycleBridge.onActivityDestroy(this);
            super.onDestroy();
        }
    }

    /**
     * Kept so await can read what this activity started.
     */
    private GameActivity activity;

    @Test
    public void run() throws Exception {
        // await scans the whole SENT list, so entries left from an earlier run would end every
        // wait at once.
        UnityPlayer.SENT.clear();
        // The SDK's hosts point at the backend stand-in on this machine.
        String backend = BackendServer.start().baseUrl();
        SolrarenSDKCore core = SolrarenSDKCore.getInstance();
        core.setDebug(false);
        core.setSdkUrl(backend);
        core.setAnalyzeHost(backend);
        core.setAttHost(backend);
        core.setCustomerUrl(backend);
        System.out.println("== backend stand-in at " + backend);

        // One item on sale in Google Play and on the pay server.
        PayRoutes.registerItem("gem100", "100 gems", 0.99, "USD", "1", 0.99);
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        StoreLedger.registerProduct("GOOGLE_PLAY", "gem100", "inapp", 990000, "USD");

        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("== game activity started: LifeCycleBridge.mActivity = " + LifeCycleBridge.mActivity);

        System.out.println("== Unity: SolrarenUnityPlugin.init(\"1.0\")");
        SolrarenUnityPlugin.init("1.0");
        // Success and failure names are both awaited, so the run continues whichever one arrives.
        await("sdkInitSuccess", "sdkInitFailed");

        System.out.println("== Unity: SolrarenUnityPlugin.login()");
        SolrarenUnityPlugin.login();
        await("sdkLoginSuccess", "sdkLoginFailed");

        System.out.println("== Unity: SolrarenUnityPlugin.fetchPaymentItemDetails()");
        SolrarenUnityPlugin.fetchPaymentItemDetails();
        await("fetchPaymentItemDetailsSuccess", "fetchPaymentItemDetailsFailed");

        System.out.println("== Unity: SolrarenUnityPlugin.startPayment(\"gem100\", ...); the player picks Google Play;"
                + " the store stand-in answers unpaid, so Unity hears paymentFailed");
        SolrarenUnityPlugin.startPayment("gem100", "cp-order-1", "Hero", "role-1", "s1", "Server 1");
        // Either name ends the wait.
        await("paymentProcessing", "paymentFailed");

        System.out.println("== what reached Unity's MopubManager");
        for (String[] m : UnityPlayer.SENT) {
            System.out.println(m[0] + "." + m[1] + " <- " + m[2]);
        }
    }

    /** Runs the screens the SDK opens until Unity hears one of these methods. */
    private void await(String... methods) throws Exception {
        // Runs at most 400 rounds with a 25 ms sleep each, roughly ten seconds plus looper time.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            // Each getNextStartedActivity call consumes one intent. The activity's record is
            // checked first, then the application's, so at most one screen is built per round.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component give an empty name and are skipped.
            String screen = next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (screen.equals(PayMethodListUIV3.class.getName())) {
                System.out.println("   (payment list shown; the player taps pay)");
                // The list screen is built and its paymentinfo_ll0 view is clicked, as the
                // player's tap.
                Robolectric.buildActivity(PayMethodListUIV3.class, next).setup().get().findViewById(R.id.paymentinfo_ll0).performClick();
            } else if (screen.startsWith("com.solraren.")) {
                System.out.println("   (the SDK opens " + screen + ")");
                // Any other com.solraren. screen is built by reflection. A class that is not an
                // Activity makes asSubclass throw, and the exception leaves await.
                Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), next).setup();
            }
            for (String[] m : UnityPlayer.SENT) {
                for (String method : methods) {
                    // Only the method field, m[1], is compared.
                    if (m[1].equals(method)) return;
                }
            }
            Thread.sleep(25);
        }
        // A timeout only prints, and run then goes on to its next call.
        System.out.println("   (nothing of " + String.join("/", methods) + " reached Unity)");
    }
}

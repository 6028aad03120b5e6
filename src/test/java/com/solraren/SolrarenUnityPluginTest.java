/*
 * Exercises the SDK through the static SolrarenUnityPlugin entry points inside a
 * UnityHostActivity, checking each result by the method name and payload recorded for the
 * MopubManager object in UnityPlayer.SENT. start seeds the manifest config, a server catalog with
 * an inapp item and a subs item, the store products, clears the one-time init flags and the saved
 * login, and then builds the host activity. toUnity is the central wait: it idles the looper, runs
 * any screen the SDK started through play, and returns the first matching message. Later tests
 * cover the lifecycle hooks, LifeCycleBridge's routing of callbacks to Unity, Cocos or no engine,
 * and the online config switches for rating and chat group.
 */
package com.solraren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.mopub.MopubSDKCore;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.valderia.ui.R;
import com.valderia.ui.oversea.PayMethodListUIV3;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;
import stub.backend.CoreRoutes;
import stub.backend.FrameworkRoutes;
import stub.backend.PayRoutes;
import stub.signin.PlainSignIn;
import stub.store.StoreLedger;

/**
 * A Unity game with the plugin: the host activity hands its lifecycle to LifeCycleBridge, Unity
 * calls the SolrarenUnityPlugin statics, and the results are read from what reached Unity's
 * "MopubManager". The SDK's hosts point at the backend stand-in through its own setters.
 */
@RunWith(RobolectricTestRunner.class)
public class SolrarenUnityPluginTest {
    private Application app;
    private ActivityController<UnityHostActivity> controller;
    private UnityHostActivity activity;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Game id 10001 and distributor GOOGLE_PLAY; theDistributorIsTheConfiguredChannel reads
        // the distributor back.
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", "GOOGLE_PLAY");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        String backend = BackendServer.start().baseUrl();
        FrameworkRoutes.setOnlineConfig("10001", "{}");
        PayRoutes.reset();
        // gem100 is sold as inapp and vip as subs in StoreLedger, with the store's own prices
        // registered next to the server catalog.
        PayRoutes.registerItem("gem100", "100 gems", 0.99, "USD", "1", 0.99);
        PayRoutes.registerItem("vip", "VIP", 4.99, "USD", "2", 4.99);
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "", "");
        StoreLedger.registerProduct("GOOGLE_PLAY", "gem100", "inapp", 990000, "USD");
        StoreLedger.registerProduct("GOOGLE_PLAY", "vip", "subs", 4990000, "USD");
        PlainSignIn.reset();
        // Each test is a new start of the game: SDK init runs in full again.
        for (String once : new String[]{"hadSdkinit", "hadinitSucceed"}) {
            Field f = CmdSdkinit.class.getDeclaredField(once);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        Field payInit = SDKPurchaseDelegate.class.getDeclaredField("hasInit");
        payInit.setAccessible(true);
        payInit.setBoolean(SDKPurchaseDelegate.getInstance(), false);
        // The purchase delegate holds a login-finished listener on CommonLoginManager; removing it
        // keeps a listener from an earlier test from reacting to this test's logins.
        Field waiting = SDKPurchaseDelegate.class.getDeclaredField("loginFinishedListener");
        waiting.setAccessible(true);
        CommonLoginManager.getInstance().removeLoginFinishListener((CommonLoginManager.OnLoginFinishedListener) waiting.get(SDKPurchaseDelegate.getInstance()));
        SolrarenSDKCore core = SolrarenSDKCore.getInstance();
        core.setDebug(false);
        core.setSdkUrl(backend);
        core.setAnalyzeHost(backend);
        core.setAttHost(backend);
        core.setCustomerUrl(backend);
        // A device where nobody logged in yet.
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(app);
        // SENT is cleared before the activity is built, so messages sent while it is created stay
        // visible to toUnity.
        UnityPlayer.SENT.clear();
        controller = Robolectric.buildActivity(UnityHostActivity.class).setup();
        activity = controller.get();
    }

    /** Waits until one of these methods reached Unity's MopubManager; gives {method, payload}. */
    private String[] toUnity(String... methods) throws Exception {
        // Up to 400 rounds, each idling the main looper over 25 ms and sleeping 25 ms, so about
        // ten seconds of real time at most.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            // A started screen is looked for on the activity first, then on the application, and
            // is run so flows that pass through payment or sign-in screens carry on.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null) play(next);
            // SENT is scanned from the start each round and nothing is consumed, so callers clear
            // it whenever the same method name may already be present from an earlier step.
            for (String[] m : UnityPlayer.SENT) {
                for (String method : methods) {
                    // Returns the method and payload without the object name, e.g.
                    // {"sdkInitSuccess", "success"}.
                    if (m[0].equals("MopubManager") && m[1].equals(method)) return new String[]{m[1], m[2]};
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing of " + String.join("/", methods) + " reached Unity: " + sent());
    }

    /** A screen the SDK started: on the payment list the player picks the store; others run as they are. */
    private static void play(Intent screen) throws Exception {
        // An Intent without a component gets an empty name and is not run.
        String name = screen.getComponent() == null ? "" : screen.getComponent().getClassName();
        if (name.equals(PayMethodListUIV3.class.getName())) {
            Robolectric.buildActivity(PayMethodListUIV3.class, screen).setup().get().findViewById(R.id.paymentinfo_ll0).performClick();
        } else if (name.startsWith("com.solraren.")) {
            Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), screen).setup();
        }
    }

    /**
     * Lists all recorded messages as object.method(payload); it is empty when nothing was sent,
     * which several tests assert.
     */
    private static String sent() {
        StringBuilder b = new StringBuilder();
        for (String[] m : UnityPlayer.SENT) b.append(m[0]).append('.').append(m[1]).append('(').append(m[2]).append(") ");
        return b.toString();
    }

    /** SDK init and auto login, as the game starts. */
    private void initAndLogin() throws Exception {
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        SolrarenUnityPlugin.login();
        toUnity("sdkLoginSuccess");
        // Clearing after login keeps the init and login messages from satisfying a later toUnity.
        UnityPlayer.SENT.clear();
    }

    /** Buys an item the test marked paid in the store; gives Unity's paymentProcessing payload. */
    private String[] buy(String item) throws Exception {
        // Marking the item paid first makes the store purchase succeed; without it the payment
        // ends as paymentFailed.
        StoreLedger.markPaid("GOOGLE_PLAY", item);
        SolrarenUnityPlugin.startPayment(item, "cp-" + item, "Hero", "c1", "s1", "Server 1");
        return toUnity("paymentProcessing", "paymentFailed");
    }

    @Test
    public void initTellsUnityTheSdkIsReady() throws Exception {
        SolrarenUnityPlugin.init("1.0");
        assertEquals("success", toUnity("sdkInitSuccess", "sdkInitFailed")[1]);
        // init also sets LifeCycleBridge's plugin type to UNITY, which routes callbacks into
        // UnityPlayer.
        assertEquals(LifeCycleBridge.PluginType.UNITY, LifeCycleBridge.pluginType);
    }

    @Test
    public void initWithIsMoSendsUnityNothing() throws Exception {
        // With the second argument true, nothing reaches Unity during the 300 ms wait plus one
        // idle.
        SolrarenUnityPlugin.init("1.0", true);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("", sent());
    }

    @Test
    public void autoLoginGivesUnityTheDeviceAccount() throws Exception {
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        SolrarenUnityPlugin.login();
        JSONObject token = new JSONObject(toUnity("sdkLoginSuccess", "sdkLoginFailed")[1]);
        assertFalse(token.getString("accountID").isEmpty());
        assertFalse(token.getString("sessionToken").isEmpty());
        // The device login leaves exactly one linked-account entry, and the token carries a
        // non-empty account id and session token.
        assertEquals("[1]", token.getJSONArray("SolrarenSdkLinkedAccount").toString());
    }

    @Test
    public void linkGoogleLogsInWithTheGoogleIdentity() throws Exception {
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        // linkGoogle signs in with the identity registered here; the linked-account list in the
        // result contains 3.
        PlainSignIn.register("GOOGLE", "g-42", "g-token", "Player");
        SolrarenUnityPlugin.linkGoogle();
        String[] r = toUnity("sdkLinkGameCenterSuccess", "sdkLinkGameCenterSuccessFailed");
        assertEquals(r[1], "sdkLinkGameCenterSuccess", r[0]);
        assertTrue(r[1], new JSONObject(r[1]).getJSONArray("SolrarenSdkLinkedAccount").toString().contains("3"));
    }

    @Test
    public void aPaidPurchaseIsProcessingAndAnUnpaidOneFails() throws Exception {
        initAndLogin();

        // Nothing is marked paid yet, so the store purchase fails; the failure payload nests the
        // payment info as a JSON string, from which cpOrderID is read.
        SolrarenUnityPlugin.startPayment("gem100", "cp-1", "Hero", "c1", "s1", "Server 1");
        String[] failed = toUnity("paymentProcessing", "paymentFailed");
        assertEquals(failed[1], "paymentFailed", failed[0]);
        assertEquals("cp-1", new JSONObject(new JSONObject(failed[1]).getString("paymentInfo")).getString("cpOrderID"));

        UnityPlayer.SENT.clear();
        String[] paid = buy("gem100");
        assertEquals(paid[1], "paymentProcessing", paid[0]);
        assertEquals("cp-gem100", new JSONObject(paid[1]).getString("cpOrderID"));
        // The sdkOrderID of the processing payload names a server order that is marked paid.
        assertTrue(paid[1], PayRoutes.order(new JSONObject(paid[1]).getString("sdkOrderID")).paid);
    }

    @Test
    public void paymentBeforeLoginFails() throws Exception {
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        SolrarenUnityPlugin.startPayment("gem100", "cp-1", "Hero", "c1", "s1", "Server 1");
        String[] r = toUnity("paymentProcessing", "paymentFailed");
        // Without a login the failure payload mentions SDKIsNotLoggedIn.
        assertTrue(r[1], r[1].contains("SDKIsNotLoggedIn"));
    }

    @Test
    public void itemDetailsComeFromTheServerCatalog() throws Exception {
        initAndLogin();
        SolrarenUnityPlugin.fetchPaymentItemDetails();
        // Each array entry is itself a JSON string, so it is parsed a second time; gem100 comes
        // first, priced USD 0.99.
        JSONArray items = new JSONArray(toUnity("fetchPaymentItemDetailsSuccess", "fetchPaymentItemDetailsFailed")[1]);
        JSONObject item = new JSONObject(items.getString(0));
        assertEquals("gem100", item.getString("itemID"));
        assertEquals("USD 0.99", item.getString("formattedPrice"));
    }

    @Test
    public void aBoughtItemIsUnconsumedUntilTheGameConsumesIt() throws Exception {
        initAndLogin();
        // The listener is set before buying so the purchase is reported as unconsumedItemUpdated.
        SolrarenUnityPlugin.setUnconsumedItemUpdatedListener();
        buy("gem100");
        JSONObject updated = new JSONObject(new JSONArray(toUnity("unconsumedItemUpdated")[1]).getString(0));
        assertEquals("gem100", updated.getString("itemID"));
        String order = updated.getString("sdkOrderID");

        SolrarenUnityPlugin.fetchUnconsumedPurchasedItems();
        String unconsumed = toUnity("fetchUnconsumedPurchasedItems", "fetchUnconsumedPurchasedItemFailedDelegate")[1];
        assertTrue(unconsumed, unconsumed.contains(order));

        // consumePurchase sends no message awaited here, so the loop polls the server order's
        // consumed flag up to 200 times at 25 ms.
        SolrarenUnityPlugin.consumePurchase(order);
        for (int i = 0; i < 200 && !PayRoutes.order(order).consumed; i++) Thread.sleep(25);
        assertTrue(PayRoutes.order(order).consumed);

        // Cleared so the earlier fetch results cannot match the next wait.
        UnityPlayer.SENT.clear();
        SolrarenUnityPlugin.fetchAllPurchasedItems();
        JSONObject all = new JSONObject(new JSONArray(toUnity("fetchAllPurchasedItems", "fetchAllPurchasedItemFailedDelegate")[1]).getString(0));
        assertEquals(order, all.getString("sdkOrderID"));
    }

    @Test
    public void aBoughtSubscriptionIsListed() throws Exception {
        initAndLogin();
        SolrarenUnityPlugin.setSubscriptionIntemUpdatedlistener();
        buy("vip");
        JSONObject updated = new JSONObject(new JSONArray(toUnity("subscriptionItemUpdated")[1]).getString(0));
        assertEquals("vip", updated.getString("itemID"));

        SolrarenUnityPlugin.fetchAllPurchasedSubscriptionItems();
        JSONObject sub = new JSONObject(new JSONArray(toUnity("fetchAllPurchasedSubscriptionItems", "fetchAllPurchasedSubscriptionItemsFailedDelegate")[1]).getString(0));
        assertEquals(updated.getString("sdkOrderID"), sub.getString("sdkOrderID"));
        // For the active subscription, invalidTimeMS lies after validTimeMS.
        assertTrue(sub.getLong("invalidTimeMS") > sub.getLong("validTimeMS"));
    }

    @Test
    public void aSubscriptionPaidInTheStoreButNeverSettledIsRestored() throws Exception {
        initAndLogin();
        StoreLedger.markPaid("GOOGLE_PLAY", "vip");
        // The store holds a paid vip subscription the SDK never processed; restoreSubscription
        // settles it, which acknowledges the store entry.
        StoreLedger.Entry bought = StoreLedger.buy("GOOGLE_PLAY", "vip", "subs", null, null);
        SolrarenUnityPlugin.restoreSubscription();
        assertEquals("success", toUnity("restoreSubscriptionSuccess", "restoreSubscriptionFailed")[1]);
        assertTrue(bought.acknowledged);
    }

    @Test
    public void exitGameClosesTheActivityOnceTheServerKnows() throws Exception {
        SolrarenUnityPlugin.exitGame();
        // exitGame finishes the activity only once the server has the exit, so the loop idles and
        // waits; the server's exit list then holds the device's puid.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(activity.isFinishing());
        assertTrue(FrameworkRoutes.exits().contains(SolrarenSDKCore.getPuid(activity)));
    }

    @Test
    public void appsFlyerInstallDataReachesUnity() throws Exception {
        Bundle config = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The AppsFlyer key is added to the existing meta-data Bundle and appInit runs before the
        // plugin call, so the install data is ready for it.
        config.putString("appsflyer_dev_key", "af-key");
        Map<String, Object> install = new HashMap<>();
        install.put("af_status", "Non-organic");
        install.put("media_source", "ads");
        AppsFlyerLib.getInstance().setInstallConversionData(install);
        SolrarenSDKCore.getInstance().appInit(app);
        SolrarenUnityPlugin.getAFInstallConversionData();
        SolrarenUnityPlugin.init("1.0");
        JSONObject data = new JSONObject(toUnity("aFInstallConversionData")[1]);
        assertEquals("Non-organic", data.getString("af_status"));
        assertEquals("ads", data.getString("media_source"));
        // toUnity finds a method regardless of the order in which it arrived, so sdkInitSuccess
        // can be checked last.
        toUnity("sdkInitSuccess");
    }

    @Test
    public void aLoadedRoleIsReportedToTheServer() throws Exception {
        initAndLogin();
        // Counts the reported roles first, then polls until one more appears; that entry must
        // contain the role id, ch3 and 500.
        int before = FrameworkRoutes.reportedRoles().size();
        SolrarenUnityPlugin.onRoleLoaded("s1", "Server 1", "r9", "Hero", "12", "ch3", 500, 7);
        for (int i = 0; i < 200 && FrameworkRoutes.reportedRoles().size() == before; i++) Thread.sleep(25);
        String role = FrameworkRoutes.reportedRoles().get(before).toString();
        assertTrue(role, role.contains("r9") && role.contains("ch3") && role.contains("500"));
    }

    @Test
    public void ratingOpensTheStorePageAndChatGroupTheOnlineConfigLink() throws Exception {
        FrameworkRoutes.setOnlineConfig("10001", "{\"open_params\":{\"askRating\":{\"isEnableRating\":\"true\"},"
                + "\"social\":{\"addChatGroupUrl\":\"https://chat.example/join\"}}}");
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        assertTrue(SolrarenUnityPlugin.openRatingView());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(SolrarenUnityPlugin.openJoinChatGroup());
        assertEquals("https://chat.example/join", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOnlineConfigCanTurnRatingOffAndAGameWithoutAGroupOpensNone() throws Exception {
        // Rating switched off and a social block without a group url make both calls return false
        // and start nothing.
        FrameworkRoutes.setOnlineConfig("10001", "{\"open_params\":{\"askRating\":{\"isEnableRating\":\"false\"},\"social\":{}}}");
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        assertFalse(SolrarenUnityPlugin.openRatingView());
        assertFalse(SolrarenUnityPlugin.openJoinChatGroup());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void analyticsCallsReachTheAnalyticsServer() throws Exception {
        SolrarenUnityPlugin.init("1.0");
        toUnity("sdkInitSuccess");
        SolrarenUnityPlugin.logStartLevel("L1");
        SolrarenUnityPlugin.logFinishLevel("L1");
        SolrarenUnityPlugin.logSkipLevel("L2");
        SolrarenUnityPlugin.logUnlockLevel("L3");
        SolrarenUnityPlugin.logSkinUsed("red");
        SolrarenUnityPlugin.logAdEntrancePresent("shop_ad");
        SolrarenUnityPlugin.logPlayerInfo("s1", "Server 1", 12, "r9", "Hero");
        Map<String, String> custom = new HashMap<>();
        custom.put("boss", "dragon");
        SolrarenUnityPlugin.logCustomEvent("boss_killed", custom);
        // Event names plus parameter values; the quoted r9 shows the role id is uploaded as a
        // string.
        String[] expected = {"start_level", "finish_level", "skip_level", "unlock_level", "skin_used",
                "ad_entrance_present", "player_info", "boss_killed", "dragon", "shop_ad", "\"r9\""};
        String uploaded = "";
        // Polls the uploaded events up to 400 times at 25 ms until every expected string appears,
        // and fails with the last upload list otherwise.
        for (int i = 0; i < 400; i++) {
            uploaded = CoreRoutes.uploadedEvents().toString();
            boolean all = true;
            for (String e : expected) all &= uploaded.contains(e);
            if (all) return;
            Thread.sleep(25);
        }
        throw new AssertionError(uploaded);
    }

    @Test
    public void theDistributorIsTheConfiguredChannel() {
        assertEquals("GOOGLE_PLAY", SolrarenUnityPlugin.getAppDistributor());
    }

    @Test
    public void theHostActivityHooksReachTheSdk() {
        // The language set on the SDK before a second host activity is built shows up in that
        // activity's resources as ja.
        SolrarenSDKCore.getInstance().setLanguage(activity, "ja");
        ShadowLooper.idleMainLooper();
        // Info-level logging and a cleared log buffer leave the hook entries to be checked below.
        LogUtil.setLevel(LogUtil.Log_Level_Info);
        ShadowLog.clear();
        ActivityController<UnityHostActivity> second = Robolectric.buildActivity(UnityHostActivity.class).setup();
        assertEquals("ja", second.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(second.get(), LifeCycleBridge.mActivity);
        // onActivityResult is called directly with request 7 and result 0.
        second.get().onActivityResult(7, 0, null);
        // The activity is paused and destroyed without a stop step; destroy also clears
        // LifeCycleBridge.mActivity.
        second.pause().destroy();
        ShadowLooper.idleMainLooper();
        String log = ShadowLog.getLogs().toString();
        assertTrue(log.contains("CmdActivityOnResume:" + second.get()));
        assertTrue(log.contains("CmdActivityOnPause:" + second.get()));
        assertTrue(log.contains("onActivityResult:" + second.get()));
        assertTrue(log.contains("onActivityDestroy:" + second.get()));
        assertNull(LifeCycleBridge.mActivity);
    }

    @Test
    public void mopubSdkCoreForwardsEachHookToTheSdk() {
        SolrarenSDKCore.getInstance().setLanguage(activity, "ko");
        ShadowLooper.idleMainLooper();
        LogUtil.setLevel(LogUtil.Log_Level_Info);
        ShadowLog.clear();
        MopubSDKCore mopub = MopubSDKCore.getInstance();
        // onActivityAttachBaseContext returns a context whose resources use the language set on
        // the SDK, here ko.
        assertEquals("ko", mopub.onActivityAttachBaseContext(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
        mopub.onActivityCreate(activity, null);
        mopub.onActivityResume(activity);
        mopub.onActivityPause(activity);
        mopub.onActivityResult(activity, 7, 0, null);
        mopub.onActivityDestroy(activity);
        ShadowLooper.idleMainLooper();
        String log = ShadowLog.getLogs().toString();
        // Each hook must log its name followed by the activity it was given.
        for (String hook : new String[]{"onActivityCreate:", "CmdActivityOnResume:", "CmdActivityOnPause:", "onActivityResult:", "onActivityDestroy:"}) {
            assertTrue(hook, log.contains(hook + activity));
        }
    }

    @Test
    public void aCocosGameGetsTheCallbackAsScriptOnItsGlThread() throws Exception {
        Cocos2dxActivity cocos = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Creating through LifeCycleBridge registers the Cocos activity before the plugin type is
        // switched to COCOS.
        LifeCycleBridge.onActivityCreate(cocos, null);
        LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.COCOS;
        LifeCycleBridge.callBackToPlugin("sdkInitSuccess", "success");
        // The callback becomes a script calling window.get_mopub_callback() with the method and
        // its argument; it runs asynchronously, so the test polls the evaluated scripts, and
        // nothing reaches Unity.
        String script = "window.get_mopub_callback().sdkInitSuccess('success')";
        for (int i = 0; i < 200 && !Cocos2dxJavascriptJavaBridge.evaluated().contains(script); i++) Thread.sleep(25);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated().contains(script));
        assertEquals("", sent());
    }

    @Test
    public void aNativeGameGetsNoEngineCallback() {
        // With the NATIVE type, a callback neither reaches Unity nor adds a script.
        LifeCycleBridge.pluginType = LifeCycleBridge.PluginType.NATIVE;
        int scripts = Cocos2dxJavascriptJavaBridge.evaluated().size();
        LifeCycleBridge.callBackToPlugin("sdkInitSuccess", "success");
        assertEquals("", sent());
        assertEquals(scripts, Cocos2dxJavascriptJavaBridge.evaluated().size());
    }
}

/*
 * Drives SolrarenSDKCore end to end under Robolectric against a local BackendServer, whose URL
 * setUp installs as the SDK, analytics and attribution host before app init runs. Each test builds
 * activities and calls an SDK method with a callback that stores its result or error in an
 * AtomicReference. It then polls with await, which pumps the main looper so callbacks posted there
 * can run. CmdSdkinit.hadinitSucceed is static state shared across tests, so tests that need a
 * real SDK init reset it to false first. The manifest meta-data written by config decides the game
 * id and which channels switch on.
 */
package com.solraren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.content.Intent;
import android.content.res.Configuration;

import cn.thinkingdata.analytics.TDAnalytics;
import com.appsflyer.AppsFlyerLib;
import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.authcore.info.SolrarenSDKRoleInfo;
import com.solraren.sdk.commond.Info.GetWebLoginLinkFinishMessage;
import com.solraren.sdk.commond.task.CmdLoggedConfig;
import com.solraren.sdk.gameterm.TermManager;
import com.solraren.sdk.purchase.web.WebViewActivity;
import com.valderia.core.plugin.LifeCycleBridge;
import java.util.Locale;
import stub.backend.CoreRoutes;

import com.solraren.addition_event.HMHelper;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKIPv4Info;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.device.Puid;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;

/**
 * The framework's jobs as a game reaches them through SolrarenSDKCore (app init as the Application
 * runs it, SDK init from an activity), against the backend stand-in: the online config and its
 * parameters, app init, IPv4 info, exit game, language and lifecycle, role and character reports,
 * logged config, web login link, ads, analytics channels and CN attribution; and the rules they
 * rest on (game id needed, cached config, SDK-init tasks fail before SDK init, HM gating).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

    /**
     * The Robolectric application; config rewrites the meta-data of its package info.
     */
    private Application app;
    /**
     * Started anew in each setUp; its baseUrl serves every SDK, analytics and attribution request
     * the tests make.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before appInit so code reaching the context through ApplicationContextHolder
        // gets this application.
        ApplicationContextHolder.init(app);
        // Default meta-data is in place before appInit reads it;
        // appInitSetsTheRequestHeadersOfTheConfiguredGame checks that its game id came through.
        config();
        server = BackendServer.start();
        // All three hosts are set before appInit so requests it starts already go to the local
        // server.
        SolrarenSDKCore.getInstance().setSdkUrl(server.baseUrl());
        SolrarenSDKCore.getInstance().setAnalyzeHost(server.baseUrl());
        SolrarenSDKCore.getInstance().setAttHost(server.baseUrl());
        // App init runs for every test; SDK init is left to the tests that need it.
        SolrarenSDKCore.getInstance().appInit(app);
        // Called after appInit so any EventBus post it queued is delivered before the test body
        // runs.
        wakeEventBusMainPoster();
    }

    /**
     * Robolectric drops the main looper's messages when a test ends: a main-thread EventBus post
     * queued then leaves EventBus's poster waiting for a message that never comes, and later posts
     * (CHECK_UPDATE of SDK init) wait behind it. One message lets it deliver what waits and rest.
     */
    private static void wakeEventBusMainPoster() {
        try {
            // Reflection reaches EventBus's private mainThreadPoster field; the code relies on it
            // holding a Handler.
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Handler handler = (Handler) poster.get(EventBus.getDefault());
            // idleMainLooper runs the message synchronously, so the poster has drained before
            // setUp returns.
            handler.sendMessage(handler.obtainMessage());
            ShadowLooper.idleMainLooper();
        } catch (ReflectiveOperationException e) {
            // A renamed or inaccessible field fails the test in setUp instead of leaving later
            // posts hanging.
            throw new AssertionError(e);
        }
    }

    /** The game's SDK config (manifest meta-data): game 10001 on Google Play, plus the pairs given. */
    private void config(String... pairs) {
        // A new Bundle each call replaces all meta-data, so keys from an earlier config call do
        // not carry over.
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", "GOOGLE_PLAY");
        // Pairs are read as key then value: config("a", "1", "b", "2") puts a=1 and b=2. An odd
        // count throws at pairs[i + 1]. A later pair can override a default, as distributor=baidu
        // does in the CN test.
        for (int i = 0; i < pairs.length; i += 2) {
            config.putString(pairs[i], pairs[i + 1]);
        }
        // Written into the package info Robolectric keeps for this app, so later reads of its
        // application meta-data see the new Bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
    }

    /** SDK init as the game starts it; a process where it has succeeded already finishes at once. */
    private Activity initSdk() throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a running game's
        // activity would be.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds "success" or the SolrarenSDKError; null means no answer yet.
        final AtomicReference<Object> done = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.2"), new SolrarenSDKCallback<SolrarenSDKInitResult>() {
            public void success(SolrarenSDKInitResult result) {
                done.set("success");
            }

            public void failure(SolrarenSDKError error) {
                done.set(error);
            }
        });
        // On failure the assertion shows the error object; if await times out, it compares against
        // null and fails.
        assertEquals("success", await(done));
        return activity;
    }

    /** A device login, which gives the requests the account's id and session token. */
    private String loginDevice(Activity activity) throws InterruptedException {
        final AtomicReference<Object> done = new AtomicReference<>();
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithDevice(activity, request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            public void success(SolrarenSDKLoginResult result) {
                done.set(result.getAccessToken().getUid());
            }

            public void failure(SolrarenSDKError error) {
                done.set(error);
            }
        });
        Object uid = await(done);
        // When login fails, the message is the error's text, so the cause shows in the report.
        assertTrue(String.valueOf(uid), uid instanceof String);
        return (String) uid;
    }

    /**
     * Polls at most 400 times, 25 ms apart (about 10 s). Each round idles the main looper so
     * callbacks posted there run. Returns null if nothing arrived, and callers' casts or
     * assertions then fail.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 400 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return ref.get();
    }

    /** The update module (started by app init) answers CHECK_UPDATE: no update_notice, so init goes on. */
    @Test
    public void sdkInitNeedsAGameIdAndAppliesTheOnlineConfig() throws Exception {
        // Reset so SDKInit really runs instead of finishing at once on an earlier test's success.
        CmdSdkinit.hadinitSucceed = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty meta-data has no game_id, so this SDKInit must fail with SdkConfigFileError.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        final AtomicReference<Object> failed = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.2"), new SolrarenSDKCallback<SolrarenSDKInitResult>() {
            public void success(SolrarenSDKInitResult result) {
                failed.set("success");
            }

            public void failure(SolrarenSDKError error) {
                failed.set(error);
            }
        });
        assertEquals("SdkConfigFileError", ((SolrarenSDKError) await(failed)).getClientMessage());

        // The default config is restored before the init that should succeed.
        config();
        FrameworkRoutes.setOnlineConfig("10001", "{\"region\":\"JP\",\"open_params\":{\"activate_code\":\"AC1\","
                + "\"terms_service\":\"https://t/open\",\"privacy_policy\":\"https://p/open\"},\"sdk_params\":{\"AccountContracts\":"
                + "[{\"termService\":\"https://t/sdk\",\"privacyContract\":\"\",\"deleteContract\":\"https://d/sdk\"}]}}");
        initSdk();
        assertEquals("https://t/sdk", TermManager.getInstance().getUserPolicyURL());
        assertEquals("https://p/open", TermManager.getInstance().getPrivacyPolicyURL());
        assertEquals("https://d/sdk", TermManager.getInstance().getDeleteContractURL());
        assertTrue(SolrarenSDKCore.getInstance().isHasInit());
        assertEquals("JP", SolrarenSDKCore.getInstance().getRegion());
        assertEquals("AC1", SolrarenSDKCore.getInstance().getmActivateCode());
        // The "1.2" given to SolrarenSDKConfiguration reaches every request as the
        // cp_content_version header.
        assertEquals("1.2", HeaderManager.getInstance().getHeadersMap().get("cp_content_version"));
    }

    @Test
    public void sdkInitFallsBackToTheLastOnlineConfigWhenTheServerCannotBeReached() throws Exception {
        CmdSdkinit.hadinitSucceed = false;
        // The first init succeeds with region KR, which the next init must fall back to.
        FrameworkRoutes.setOnlineConfig("10001", "{\"region\":\"KR\"}");
        initSdk();
        CmdSdkinit.hadinitSucceed = false;
        // Region cleared, so the assertion can pass only if the stored config is applied again.
        SolrarenSDKCore.getInstance().setRegion(null);
        // The server now answers BR, so getting KR proves it was not read.
        FrameworkRoutes.setOnlineConfig("10001", "{\"region\":\"BR\"}");
        int port;
        // Binding port 0 then closing the socket leaves a free local port with no listener, so
        // connections to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Only the SDK URL moves; setUp sets it again for the next test.
        SolrarenSDKCore.getInstance().setSdkUrl("http://127.0.0.1:" + port);
        initSdk();
        assertEquals("KR", SolrarenSDKCore.getInstance().getRegion());
    }

    @Test
    public void appInitSetsTheRequestHeadersOfTheConfiguredGame() {
        // These headers come from appInit in setUp alone; no SDK init is needed.
        Map<String, String> headers = HeaderManager.getInstance().getHeadersMap();
        assertEquals("10001", headers.get("game-id"));
        assertEquals(app.getPackageName(), headers.get("package-name"));
    }

    @Test
    public void ipv4InfoComesFromTheServer() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().fetchIPv4Info(new SolrarenSDKCallback<SolrarenSDKIPv4Info>() {
            public void success(SolrarenSDKIPv4Info info) {
                result.set(info);
            }

            public void failure(SolrarenSDKError error) {
                result.set(error);
            }
        });
        SolrarenSDKIPv4Info info = (SolrarenSDKIPv4Info) await(result);
        // The local server sees the client on loopback, so that is the address it reports.
        assertEquals("127.0.0.1", info.getIp());
    }

    @Test
    public void exitGameTellsTheServerWhichDeviceLeaves() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object> result = new AtomicReference<>();
        SolrarenSDKCore.getInstance().exitGame(activity, new SolrarenSDKCallback<String>() {
            public void success(String s) {
                result.set(s);
            }

            public void failure(SolrarenSDKError error) {
                result.set(error);
            }
        });
        assertEquals("success", await(result));
        // The exit is recorded under the activity's Puid, the device id the request carries.
        assertTrue(FrameworkRoutes.exits().contains(Puid.getPuid(activity)));
    }

    @Test
    public void theLanguageChosenHoldsForTheNextStartAndTheHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tag form "zh-TW" is kept in the game-locale header, while the Locale prints as
        // zh_TW.
        SolrarenSDKCore.getInstance().setLanguage(activity, "zh-TW");
        // With true, attachBaseContext returns a context carrying the saved language, as a fresh
        // start of the app would get.
        Context fixed = SolrarenSDKCore.getInstance().attachBaseContext(app, true);
        assertEquals("zh_TW", fixed.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals("zh-TW", HeaderManager.getInstance().getHeadersMap().get("game-locale"));
    }

    @Test
    public void customEventsReachTheHmBackendOnceTheOnlineConfigTurnsItOn() throws Exception {
        // With hm_enable false, the first event must not be sent.
        HMHelper.getInstance().parseJsonInfo(app, new JSONObject("{\"hm_enable\":false}"));
        SolrarenSDKEvents.logCustomEvent("event_before_hm", null);
        HMHelper.getInstance().parseJsonInfo(app, new JSONObject("{\"hm_enable\":true}"));
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        SolrarenSDKEvents.logCustomEvent("joinTheAlliance", params);
        final AtomicReference<String> sent = new AtomicReference<>();
        // Polls up to 200 × 25 ms for the upload without idling the looper, since delivery is
        // checked at the server and not through a callback.
        for (int i = 0; i < 200 && sent.get() == null; i++) {
            for (Object e : FrameworkRoutes.hmEvents().toArray()) {
                if (e.toString().contains("joinTheAlliance")) {
                    sent.set(e.toString());
                }
            }
            Thread.sleep(25);
        }
        assertTrue(sent.get(), sent.get().contains("\"level\":3"));
        // The event logged while disabled stays unsent even after enabling, so events are not held
        // back and replayed.
        assertFalse(FrameworkRoutes.hmEvents().toString().contains("event_before_hm"));
    }

    @Test
    public void aRequestThatNeedsSdkInitFailsBeforeIt() throws Exception {
        // Saved and restored in finally so the shared static flag is unchanged for later tests.
        boolean initBefore = CmdSdkinit.hadinitSucceed;
        CmdSdkinit.hadinitSucceed = false;
        final AtomicReference<SolrarenCoreError> error = new AtomicReference<>();
        try {
            // The error is read right after this call with no await, so the not-init failure must
            // arrive synchronously.
            SolrarenSDKCore.getInstance().isShowAd(app, "shop", new SolrarenCoreCallback<Boolean>() {
                public void success(Boolean show) {
                }

                public void failure(SolrarenCoreError e) {
                    error.set(e);
                }
            });
        } finally {
            CmdSdkinit.hadinitSucceed = initBefore;
        }
        // Failure code 10022 with message "SDK not init" is the error for any SDK-init task called
        // too early.
        assertEquals(10022, error.get().getDomainCode());
        assertEquals("SDK not init", error.get().getDomainMessage());
    }

    @Test
    public void aConfigurationChangeThroughTheBridgePutsBackTheGamesLanguage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolrarenSDKCore.getInstance().setLanguage(activity, "ja");
        // A copy of the current configuration, switched to French and applied, imitates a system
        // locale change.
        Configuration system = new Configuration(activity.getResources().getConfiguration());
        system.setLocale(Locale.FRANCE);
        activity.getResources().updateConfiguration(system, activity.getResources().getDisplayMetrics());
        // The bridge must put the game's "ja" back over the system's French.
        LifeCycleBridge.onConfigurationChanged(activity, system);
        assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void rolesAndCharactersReachTheServerAfterSdkInit() throws Exception {
        Activity activity = initSdk();
        // Role "r-77" at level "12" on server s1; the report goes out without a callback.
        SolrarenSDKCore.getInstance().onRoleLoaded(new SolrarenSDKRoleInfo(activity, "s1", "Server 1", "r-77", "Hero", "12"));
        final AtomicReference<Object> uploaded = new AtomicReference<>();
        SolrarenSDKCore.getInstance().uploadCharacterInfo(activity, "c-9", "Mage", "s2", "Server 2", new SolrarenSDKCallback<String>() {
            public void success(String data) {
                uploaded.set(data);
            }

            public void failure(SolrarenSDKError error) {
                uploaded.set(error);
            }
        });
        // The upload's success data echoes the character id c-9.
        assertTrue(String.valueOf(await(uploaded)), String.valueOf(uploaded.get()).contains("c-9"));
        // The role report has no callback, so the test polls the server's records for it, up to 5
        // s.
        for (int i = 0; i < 200 && !FrameworkRoutes.reportedRoles().toString().contains("r-77"); i++) {
            Thread.sleep(25);
        }
        // The level passed as "12" reaches the server as a JSON string, not a number.
        assertTrue(FrameworkRoutes.reportedRoles().toString().contains("\"role_level\":\"12\""));
        assertTrue(FrameworkRoutes.uploadedCharacters().toString().contains("\"server_name\":\"Server 2\""));
    }

    @Test
    public void theLoggedAccountGetsItsTopUpPageAndWebLoginLink() throws Exception {
        Activity activity = initSdk();
        // The uid from the device login is what the web login link must carry.
        String uid = loginDevice(activity);
        // The top-up page is offered for game 10001, which the logged config must return as its
        // link.
        FrameworkRoutes.offerTopUp("10001", "https://pay.example/top-up", true);
        final AtomicReference<Object> config = new AtomicReference<>();
        SolrarenSDKCore.getInstance().getLoggedConfig(activity, new SolrarenCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
            public void success(CmdLoggedConfig.LoggedConfigBean bean) {
                config.set(bean);
            }

            public void failure(SolrarenCoreError error) {
                config.set(error);
            }
        });
        assertEquals("https://pay.example/top-up", ((CmdLoggedConfig.LoggedConfigBean) await(config)).getLink());

        final AtomicReference<Object> link = new AtomicReference<>();
        SolrarenSDKCore.getInstance().showLoginWeb(activity, "shop", new SolrarenCoreCallback<GetWebLoginLinkFinishMessage>() {
            public void success(GetWebLoginLinkFinishMessage message) {
                link.set(message);
            }

            public void failure(SolrarenCoreError error) {
                link.set(error);
            }
        });
        // showLoginWeb both reports the link and opens it.
        String url = ((GetWebLoginLinkFinishMessage) await(link)).getLink();
        assertTrue(url, url.contains("account=" + uid));
        // The link opens in WebViewActivity, with the same URL in its "url" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
    }

    @Test
    public void anAdShowsOnlyInTheScenesTheServerOpened() throws Exception {
        Activity activity = initSdk();
        // Only the shop scene is opened on the server.
        FrameworkRoutes.openBanner("shop");
        assertEquals(Boolean.TRUE, showAd(activity, "shop"));
        // An unopened scene is a success with FALSE, not an error.
        assertEquals(Boolean.FALSE, showAd(activity, "arena"));
    }

    /**
     * Returns the Boolean on success, the SolrarenCoreError on failure, or null after await times
     * out.
     */
    private Object showAd(Activity activity, String scene) throws InterruptedException {
        final AtomicReference<Object> show = new AtomicReference<>();
        SolrarenSDKCore.getInstance().isShowAd(activity, scene, new SolrarenCoreCallback<Boolean>() {
            public void success(Boolean result) {
                show.set(result);
            }

            public void failure(SolrarenCoreError e) {
                show.set(e);
            }
        });
        return await(show);
    }

    @Test
    public void gameEventsReachEveryAnalyticsChannelTheConfigTurnsOn() throws Exception {
        // Each key switches on one channel; ThinkingData's server URL is pointed at the local
        // server.
        config("appsflyer_dev_key", "af-key", "facebook_appid", "fb-1", "enable_firebase", "true",
                "thinking_appid", "td-1", "thinking_serverUrl", server.baseUrl());
        // Reset so this init reads the new meta-data rather than finishing at once.
        CmdSdkinit.hadinitSucceed = false;
        initSdk();
        Map<String, Object> params = new HashMap<>();
        params.put("level", 7);
        // One custom event is renamed per channel: AppsFlyer gets af_tutorial_completion
        // {level=7}, Firebase gets tutorial_complete, and Facebook gets
        // fb_mobile_tutorial_completion. The SDK's own upload keeps tutorialComplete.
        SolrarenSDKEvents.logCustomEvent("tutorialComplete", params);
        // This event goes to ThinkingData only, through logThinkingEvent.
        SolrarenSDKCore.getInstance().logThinkingEvent("open_shop", params);

        assertTrue(AppsFlyerLib.getInstance().getLoggedEvents().toString().contains("af_tutorial_completion {level=7}"));
        assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().anyMatch(e -> e.name.equals("tutorial_complete")));
        assertTrue(AppEventsLogger.getLoggedEvents().stream().anyMatch(e -> e.name.equals("fb_mobile_tutorial_completion")));
        assertTrue(TDAnalytics.records().toString().contains("open_shop"));
        // The upload to CoreRoutes happens off the test thread; polled up to 10 s.
        for (int i = 0; i < 400 && !CoreRoutes.uploadedEvents().toString().contains("tutorialComplete"); i++) {
            Thread.sleep(25);
        }
        assertTrue(CoreRoutes.uploadedEvents().toString().contains("tutorialComplete"));
    }

    @Test
    public void aCnGameStartsOceanAttributionFromSdkInitAndBaiduOnItsChannel() throws Exception {
        // CN game with domestic attribution through the ocean market SDK under app id oc-5.
        config("cn_game", "true", "attribute_domestic", "true", "market_sdk", "ocean", "ocean_app_id", "oc-5");
        CmdSdkinit.hadinitSucceed = false;
        Activity activity = initSdk();
        // AppLog's init config appears some time after SDK init, so the test polls while idling
        // the main looper.
        for (int i = 0; i < 200 && AppLog.getInitConfig() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("oc-5", AppLog.getInitConfig().getAid());

        // The config changes to the baidu distributor without another SDK init;
        // startAttributeWithNew reads it when called.
        config("cn_game", "true", "distributor", "baidu", "baidu_user_action_set_id", "4242", "baidu_app_secret_key", "k");
        final AtomicReference<Object> launch = new AtomicReference<>();
        SolrarenSDKCore.getInstance().startAttributeWithNew(app, false, new SolrarenSDKCallback<String>() {
            public void success(String data) {
                launch.set(data);
            }

            public void failure(SolrarenSDKError error) {
                launch.set(error);
            }
        });
        assertTrue(await(launch) instanceof String);
        // The user action set id "4242" from the meta-data becomes the long 4242.
        assertEquals(4242L, BaiduAction.getUserActionSetId());
        // Reset before the login whose REGISTER action is checked next.
        AccountRoutes.reset();
        loginDevice(activity);
        assertTrue(BaiduAction.getLoggedActions().stream().anyMatch(a -> a.type.equals("REGISTER")));
    }
}

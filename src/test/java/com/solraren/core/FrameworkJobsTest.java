package com.solraren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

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
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.device.Puid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;

/**
 * The framework's jobs as a game reaches them through SolrarenSDKCore, against the backend
 * stand-in: SDK init with the online config, app init, IPv4 info, exit game, language, analytics to
 * the HM backend, and the rule that SDK-init tasks fail before SDK init.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkJobsTest {

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", "GOOGLE_PLAY");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        server = BackendServer.start();
        SolrarenSDKCore.getInstance().setSdkUrl(server.baseUrl());
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return ref.get();
    }

    /**
     * Runs only while no update module answers CHECK_UPDATE (AppUtils.isSupportUpdateModule false):
     * with one, init waits for its answer.
     */
    @Test
    public void sdkInitNeedsAGameIdAndAppliesTheOnlineConfig() throws Exception {
        assumeFalse(AppUtils.isSupportUpdateModule() || CmdSdkinit.hadinitSucceed);
        SolrarenSDKCore.getInstance().appInit(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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

        setUp();
        FrameworkRoutes.setOnlineConfig("10001", "{\"region\":\"JP\",\"open_params\":{\"activate_code\":\"AC1\"}}");
        final AtomicReference<Object> done = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.2"), new SolrarenSDKCallback<SolrarenSDKInitResult>() {
            public void success(SolrarenSDKInitResult result) {
                done.set("success");
            }

            public void failure(SolrarenSDKError error) {
                done.set(error);
            }
        });
        assertEquals("success", await(done));
        assertTrue(SolrarenSDKCore.getInstance().isHasInit());
        assertEquals("JP", SolrarenSDKCore.getInstance().getRegion());
        assertEquals("AC1", SolrarenSDKCore.getInstance().getmActivateCode());
        assertEquals("1.2", HeaderManager.getInstance().getHeadersMap().get("cp_content_version"));
    }

    @Test
    public void appInitSetsTheRequestHeadersOfTheConfiguredGame() {
        SolrarenSDKCore.getInstance().appInit(app);
        Map<String, String> headers = HeaderManager.getInstance().getHeadersMap();
        assertEquals("10001", headers.get("game-id"));
        assertEquals(app.getPackageName(), headers.get("package-name"));
    }

    @Test
    public void ipv4InfoComesFromTheServer() throws Exception {
        SolrarenSDKCore.getInstance().appInit(app);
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
        assertTrue(FrameworkRoutes.exits().contains(Puid.getPuid(activity)));
    }

    @Test
    public void theLanguageChosenHoldsForTheNextStartAndTheHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SolrarenSDKCore.getInstance().setLanguage(activity, "zh-TW");
        Context fixed = SolrarenSDKCore.getInstance().attachBaseContext(app, true);
        assertEquals("zh_TW", fixed.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals("zh-TW", HeaderManager.getInstance().getHeadersMap().get("game-locale"));
    }

    @Test
    public void customEventsReachTheHmBackendOnceTheOnlineConfigTurnsItOn() throws Exception {
        SolrarenSDKCore.getInstance().appInit(app);
        HMHelper.getInstance().parseJsonInfo(app, new JSONObject("{\"hm_enable\":false}"));
        SolrarenSDKEvents.logCustomEvent("event_before_hm", null);
        HMHelper.getInstance().parseJsonInfo(app, new JSONObject("{\"hm_enable\":true}"));
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        SolrarenSDKEvents.logCustomEvent("tutorialComplete", params);
        final AtomicReference<String> sent = new AtomicReference<>();
        for (int i = 0; i < 200 && sent.get() == null; i++) {
            for (Object e : FrameworkRoutes.hmEvents().toArray()) {
                if (e.toString().contains("tutorialComplete")) {
                    sent.set(e.toString());
                }
            }
            Thread.sleep(25);
        }
        assertTrue(sent.get(), sent.get().contains("\"level\":3"));
        assertFalse(FrameworkRoutes.hmEvents().toString().contains("event_before_hm"));
    }

    @Test
    public void aRequestThatNeedsSdkInitFailsBeforeIt() throws Exception {
        // An SDK init earlier in the process (another test's) is not this game's.
        CmdSdkinit.hadinitSucceed = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<SolrarenCoreError> error = new AtomicReference<>();
        SolrarenSDKCore.getInstance().isShowAd(activity, "shop", new SolrarenCoreCallback<Boolean>() {
            public void success(Boolean show) {
            }

            public void failure(SolrarenCoreError e) {
                error.set(e);
            }
        });
        assertEquals(10022, error.get().getDomainCode());
        assertEquals("SDK not init", error.get().getDomainMessage());
    }
}

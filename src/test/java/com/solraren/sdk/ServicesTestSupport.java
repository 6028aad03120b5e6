package com.solraren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithAccountRequest;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.customer.CSerLoopManager;
import com.solraren.sdk.serveState.ServeStateManager;
import com.solraren.sdk.task.SingleTask;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.UploadManager;
import com.valderia.core.func.open_params.OverseaSDKParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;

/**
 * Starts the SDK as a game does for the services' tests: the game's config in the manifest
 * meta-data, app init, SDK init against the backend stand-in with the given online config (run
 * again on every start, so no test depends on another's), and a device login.
 */
public final class ServicesTestSupport {

    public static final String GAME_ID = "20008";

    private ServicesTestSupport() {
    }

    /** App init and SDK init with this online config; returns the game's activity. */
    public static Activity start(String onlineConfig) throws Exception {
        Activity activity = prepare(onlineConfig);
        AtomicReference<Object> done = new AtomicReference<>();
        SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), callback(done));
        Object result = await(done);
        if (!(result instanceof SolrarenSDKInitResult)) {
            throw new AssertionError("SDK init: " + result);
        }
        return activity;
    }

    /**
     * Everything before SDK init: the game's config, the backend with this online config, app
     * init, and the pollers as a new process has them (Robolectric drops the main looper's
     * messages between tests, so a loop started by an earlier test no longer runs).
     */
    public static Activity prepare(String onlineConfig) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        Bundle config = new Bundle();
        config.putString("game_id", GAME_ID);
        config.putString("distributor", "GOOGLE_PLAY");
        config.putString("wechat_appid", "wx-test");
        config.putString("qq_appid", "qq-test");
        config.putString("facebook_appid", "fb-test");
        config.putString("wb_appkey", "wb-test");
        config.putString("xhs_appkey", "xhs-test");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        BackendServer server = BackendServer.start();
        SolrarenSDKCore.getInstance().setSdkUrl(server.baseUrl());
        SolrarenSDKCore.getInstance().setAnalyzeHost(server.baseUrl());
        SolrarenSDKCore.getInstance().setAttHost(server.baseUrl());
        finish();
        FrameworkRoutes.setOnlineConfig(GAME_ID, onlineConfig);
        CmdSdkinit.hadinitSucceed = false;
        forgetWaitingInit();
        Field serveState = ServeStateManager.class.getDeclaredField("instance");
        serveState.setAccessible(true);
        serveState.set(null, null);
        Field listening = CSerLoopManager.class.getDeclaredField("listening");
        listening.setAccessible(true);
        listening.set(CSerLoopManager.getInstance(), false);
        SolrarenSDKCore.getInstance().appInit(app);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Leaves the process-wide state that SDK init made once per process as a new process has it
     * (no oversea params parsed, analytics not started and without the server's time), for the next start and for other tests.
     */
    public static void finish() throws Exception {
        Field oversea = OverseaSDKParams.class.getDeclaredField("overseaSDKParams");
        oversea.setAccessible(true);
        oversea.set(null, null);
        Field analytics = JMData.class.getDeclaredField("inited");
        analytics.setAccessible(true);
        analytics.set(null, false);
        Field serverTime = UploadManager.class.getDeclaredField("serverTime");
        serverTime.setAccessible(true);
        serverTime.setLong(UploadManager.getInstance(), 0L);
    }

    /**
     * Forgets an SDK init that never ended (one held by a forced update), so that later inits
     * run: a SingleTask waits for the running one of its class.
     */
    @SuppressWarnings("unchecked")
    public static void forgetWaitingInit() throws Exception {
        Field waiting = SingleTask.class.getDeclaredField("waiting");
        waiting.setAccessible(true);
        Map<Class<?>, ?> tasks = (Map<Class<?>, ?>) waiting.get(null);
        synchronized (tasks) {
            tasks.remove(CmdSdkinit.class);
        }
    }

    /** A device login to a new account (the backend forgets the earlier ones); returns its id. */
    public static String login(Activity activity) throws Exception {
        AccountRoutes.reset();
        AtomicReference<Object> done = new AtomicReference<>();
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithDevice(activity, request, callback(done));
        Object result = await(done);
        if (!(result instanceof SolrarenSDKLoginResult)) {
            throw new AssertionError("login: " + result);
        }
        return ((SolrarenSDKLoginResult) result).getAccessToken().getUid();
    }

    /** Logs in to the named account, made at its first login; returns its id. */
    public static String loginAs(Activity activity, String name) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        LoginWithAccountRequest request = new LoginWithAccountRequest(name, "secret123", true);
        request.setCreateAccount(true);
        SolrarenSDKLoginManager.getInstance().loginWithAccount(activity, request, callback(done));
        Object result = await(done);
        if (!(result instanceof SolrarenSDKLoginResult)) {
            throw new AssertionError("login: " + result);
        }
        return ((SolrarenSDKLoginResult) result).getAccessToken().getUid();
    }

    /** A callback that keeps its result or its error. */
    public static <T> SolrarenSDKCallback<T> callback(final AtomicReference<Object> into) {
        return new SolrarenSDKCallback<T>() {
            @Override
            public void success(T result) {
                into.set(result == null ? "null" : result);
            }

            @Override
            public void failure(SolrarenSDKError error) {
                into.set(error);
            }
        };
    }

    /** Waits up to 10 s for a result, running the main looper meanwhile. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 400 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        return ref.get();
    }
}

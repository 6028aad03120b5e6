package com.valderia.ui.chn;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneto.zd.ZdActivity;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.LoginWithMobileRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.customer.CSerLoopManager;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.login.taptap.TapTapNetLoginManager;
import com.solraren.sdk.task.SingleTask;
import com.solraren.core.SolrarenSDKCore;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.UploadManager;
import com.valderia.ui.BaseView;
import com.valderia.ui.SolrarenSDKUIManager;
import com.valderia.ui.listener.UIListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;
import stub.signin.PlainSignIn;

/**
 * A CN game from its start: the SDK config meta-data of a CN game on the TapTap channel, app init
 * and the game's activity, SDK init against the backend stand-in, and the screens' results on a
 * UIListener.
 */
abstract class CnGameTestBase {
    static final String GAME = "10001";

    BackendServer server;
    ZdActivity activity;
    BaseView baseView;
    final List<String> results = new ArrayList<>();

    @Before
    public void startCnGame() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Bundle config = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        server = BackendServer.start();
        config.putString("cn_game", "true");
        config.putString("distributor", "taptap");
        config.putString("cn_sdk_host", server.baseUrl());
        config.putString("cn_sdk_backup_host", server.baseUrl());
        AccountRoutes.reset();
        PlainSignIn.reset();
        TapTapLogin.standInReset();
        WXAPIFactory.standInReset();
        UnityPlayer.SENT.clear();
        CommonAccountManager.getInstance(app).clear();
        CmdSdkinit.hadinitSucceed = false;
        forget(TapTapNetLoginManager.getInstance(), "isInitTapTapSDK", "isSupportTapTapLogin");
        forget(CSerLoopManager.getInstance(), "listening");
        forgetWaitingTasks();
        SolrarenSDKCore.getInstance().setSdkUrl(server.baseUrl());
        SolrarenSDKCore.getInstance().setCustomerUrl(server.baseUrl());
        SolrarenSDKCore.getInstance().setAnalyzeHost(server.baseUrl());
        SolrarenSDKCore.getInstance().setAttHost(server.baseUrl());
        app.onCreate();
    }

    /** An online config: the login screen's config and the CN SDK params (each a JSON object's members). */
    static String config(String loginUi, String cnParams) {
        return config(loginUi, cnParams, "");
    }

    /** The same, with more members of sdk_params (each followed by a comma). */
    static String config(String loginUi, String cnParams, String sdkParams) {
        return "{\"sdk_params\":{" + sdkParams + "\"loginui_config\":{" + loginUi + "},\"cn_sdk_params\":[{" + cnParams + "}]}}";
    }

    /** Logs in through the SDK as the game would, with an SMS code (phone) or as a guest (null). */
    void loggedIn(String phone) {
        final String[] done = {null};
        SolrarenSDKCallback<SolrarenSDKLoginResult> callback = new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            public void success(SolrarenSDKLoginResult result) {
                done[0] = result.getAccessToken().getUid();
            }

            public void failure(SolrarenSDKError error) {
                done[0] = "failed";
            }
        };
        if (phone == null) {
            LoginWithDeviceRequest request = new LoginWithDeviceRequest();
            request.setCreateAccount(true);
            SolrarenSDKLoginManager.getInstance().loginWithDevice(activity, request, callback);
        } else {
            SolrarenSDKLoginManager.getInstance().fetchMobileAuthCode(activity, phone, null);
            await(() -> AccountRoutes.smsCode(phone) != null);
            LoginWithMobileRequest request = new LoginWithMobileRequest(phone, AccountRoutes.smsCode(phone), true, false);
            request.setCreateAccount(true);
            SolrarenSDKLoginManager.getInstance().loginWithMobile(activity, request, callback);
        }
        await(() -> done[0] != null);
        assertNotEquals("failed", done[0]);
    }

    /** Clears what a singleton cached from an earlier test's online config. */
    static void forget(Object singleton, String... fields) {
        try {
            for (String name : fields) {
                java.lang.reflect.Field field = singleton.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(singleton, field.getType() == boolean.class ? (Object) false : field.getType() == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets an SDK config meta-data entry. */
    void activityConfig(String key, String value) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /** Starts the game's activity with this online config, inits the SDK as Unity does, and listens to the UI. */
    void startGame(String onlineConfig) {
        launch(onlineConfig);
        await(() -> !UnityPlayer.SENT.isEmpty() && CmdSdkinit.hadinitSucceed);
    }

    /** A task whose answer an earlier test's looper dropped would hold the later tasks of its kind. */
    static void forgetWaitingTasks() {
        try {
            java.lang.reflect.Field waiting = SingleTask.class.getDeclaredField("waiting");
            waiting.setAccessible(true);
            ((java.util.Map<?, ?>) waiting.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** SDK init started analytics (JMData), which starts once a process and keeps the server's time: let the next test start it again. */
    @After
    public void forgetAnalytics() throws ReflectiveOperationException {
        java.lang.reflect.Field inited = JMData.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        forget(UploadManager.getInstance(), "serverTime");
    }

    /** Starts the game's activity with this online config and has Unity ask for SDK init. */
    void launch(String onlineConfig) {
        FrameworkRoutes.setOnlineConfig(GAME, onlineConfig);
        activity = Robolectric.buildActivity(ZdActivity.class).setup().get();
        activity.OnGarreRoCallMethod(new String[]{"initSdk"});
        baseView = SolrarenSDKUIManager.getInstance().getBaseView(activity);
        baseView.setUIListener(new UIListener() {
            @Override
            public void onCallBack(CallBackType type, String data) {
                results.add(type + ":" + data);
            }
        });
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    static void await(Condition condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.met() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets an answer already on its way arrive. */
    static void settle() {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(500);
        await(() -> System.nanoTime() > end);
    }

    /** The shown view with this id: on the activity's screens, else in the latest dialog. */
    View view(int id) {
        View found = find(activity.getWindow().getDecorView(), id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (found == null && dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), id);
        }
        return found;
    }

    private static View find(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View v = find(group.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    View awaitView(int id) {
        await(() -> view(id) != null);
        View v = view(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id) + " shown", v);
        return v;
    }

    void click(int id) {
        awaitView(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void type(int id, String text) {
        ((TextView) awaitView(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the SDK's last toast. */
    static String lastToast() {
        ShadowLooper.idleMainLooper();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(com.valderia.ui.R.id.text)).getText().toString();
    }

    String awaitResult() {
        await(() -> !results.isEmpty());
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}

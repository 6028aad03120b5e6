package com.norneto.zd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.solraren.authcore.SolrarenSDKLoginManager;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.solraren.sdk.R;
import com.unity3d.player.AndroidToUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;
import stub.backend.PayRoutes;
import stub.signin.PlainSignIn;

/**
 * The Unity game's start: Android launches ZdActivity under ZdApplication, Unity sends its commands
 * through AndroidToUnity.CallMethod and GetNativeData, and reads what ZdFunSdk sends to RehtGame,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdActivityTest {
    private static final String T = "{#t#}";

    private Application app;
    private ActivityController<ZdActivity> controller;
    private ZdActivity activity;
    private int read;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ZdFunSdk is one per process: each test starts from a fresh one's state.
        ZdFunSdk fresh = new ZdFunSdk();
        for (Field f : ZdFunSdk.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            f.set(ZdFunSdk.getInstance(), f.get(fresh));
        }
        ZdFunSdk.getInstance().initApplication(app);
        UnityPlayer.SENT.clear();
        AccountRoutes.reset();
        PayRoutes.reset();
        PlainSignIn.reset();
        LoginManager.standInReset();
        BackendServer server = BackendServer.start();
        FrameworkRoutes.setOnlineConfig("10001", "{}");
        SolrarenSDKCore core = SolrarenSDKCore.getInstance();
        core.setSdkUrl(server.baseUrl());
        core.setAnalyzeHost(server.baseUrl());
        core.setAttHost(server.baseUrl());
        core.setCustomerUrl(server.baseUrl());
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(app);
    }

    /** Android launches the game, which starts the SDK init: its outcome as sent to Unity. */
    private String[] launch() throws InterruptedException {
        controller = Robolectric.buildActivity(ZdActivity.class).setup();
        activity = controller.get();
        return await("OnInitResult");
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Unity calls a native method. */
    private static void unity(String... parts) {
        AndroidToUnity.CallMethod(String.join(T, parts));
        ShadowLooper.idleMainLooper();
    }

    /** Unity asks for native data. */
    private static String get(String... parts) {
        return AndroidToUnity.GetNativeData(String.join(T, parts));
    }

    /** The next message of this name that reached RehtGame.OnNativeMessage, decoded. */
    private String[] await(String name) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (int j = read; j < UnityPlayer.SENT.size(); j++) {
                String[] m = UnityPlayer.SENT.get(j);
                String[] fields = AndroidToUnity.MessageDecode(m[2]);
                if (m[0].equals("RehtGame") && m[1].equals("OnNativeMessage") && fields[0].equals(name)) {
                    read = j + 1;
                    return fields;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " reached Unity");
    }

    private String[] login() throws InterruptedException {
        launch();
        unity("initSdk");
        assertEquals("true", await("OnInitResult")[1]);
        unity("sdkLogin");
        return await("OnLoginResult");
    }

    private View shown(int id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            View v = activity.findViewById(id);
            if (v != null && v.isShown()) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
    }

    @Test
    public void theGameStartsSdkInitAndUnityChecksIt() throws Exception {
        assertArrayEquals(new String[]{"OnInitResult", "true", "0"}, launch());
        unity("checkSdkInit");
        assertArrayEquals(new String[]{"OnInitResult", "true", "0"}, await("OnInitResult"));
        unity("initSdk");
        assertArrayEquals(new String[]{"OnInitResult", "true", "0"}, await("OnInitResult"));
    }

    @Test
    public void aFailedInitIsWhatCheckSdkInitReports() throws Exception {
        // The first init that succeeds counts for the whole process: this one is the first.
        CmdSdkinit.hadinitSucceed = false;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        assertArrayEquals(new String[]{"OnInitResult", "false", "-1"}, launch());
        unity("checkSdkInit");
        assertArrayEquals(new String[]{"OnInitResult", "false", "-1"}, await("OnInitResult"));
    }

    @Test
    public void sdkLoginLogsTheDeviceInAtFirst() throws Exception {
        String[] r = login();
        assertEquals("true", r[1]);
        assertEquals(r[2], get("getIdInfo"));
        assertEquals(1, AccountRoutes.accountCount());
    }

    @Test
    public void sdkLogoutTellsUnity() throws Exception {
        login();
        unity("sdkLogout");
        assertEquals("true", await("OnLogoutResult")[1]);
        assertEquals("", get("getIdInfo"));
    }

    @Test
    public void switchingAccountInTheUserCenterLeadsToTheLoginScreen() throws Exception {
        String uid = login()[2];
        unity("showUserCenter");
        shown(R.id.button3).performClick();
        shown(R.id.button2).performClick();
        assertArrayEquals(new String[]{"OnLogoutResult", "true", uid}, await("OnLogoutResult"));

        unity("sdkLogin");
        shown(R.id.olb_rl2).performClick();
        String[] again = await("OnLoginResult");
        assertEquals("true", again[1]);
        assertEquals(uid, again[2]);
    }

    @Test
    public void infoGetters() throws Exception {
        launch();
        assertEquals(Build.MODEL, get("getModel"));
        assertEquals(Build.BRAND, get("getBrand"));
        assertFalse(get("getDeviceID").isEmpty());
        assertEquals(get("getDeviceID"), get("getDeviceID"));
        assertEquals("GOOGLE_PLAY", get("getSdkPlatform"));
        assertEquals("1.0", get("GetAppVersion"));
        assertEquals("", get("getIdInfo"));
    }

    @Test
    public void getBindStateFollowsTheLoggedInAccount() throws Exception {
        launch();
        assertEquals("false", get("getBindState", "bindDevice"));
        login();
        assertEquals("true", get("getBindState", "bindDevice"));
        assertEquals("false", get("getBindState", "bindGoogle"));
        assertEquals("false", get("getBindState", "bindSomething"));
    }

    @Test
    public void verifySessionTokenNeedsALogin() throws Exception {
        launch();
        unity("verifySessionToken");
        assertEquals("false", await("OnVerifySessionTokenResult")[1]);
        login();
        unity("verifySessionToken");
        assertEquals("true", await("OnVerifySessionTokenResult")[1]);
    }

    @Test
    public void bindFacebookWithTheUserWhoSignsIn() throws Exception {
        login();
        LoginManager.standInRegisterUser("fb-7", "Ann", "ann@example.com");
        unity("bindFacebook");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
        assertEquals("true", await("OnBindFacebookResult")[1]);
        assertEquals("true", get("getBindState", "bindFacebook"));
    }

    @Test
    public void bindGooglePlayIsCancelledUntilSomeoneSignsIn() throws Exception {
        login();
        unity("bindGooglePlay");
        assertEquals("false", await("OnBindGooglePlayResult")[1]);
        PlainSignIn.register("GOOGLE", "g-7", "g-token", "Gee");
        unity("bindGooglePlay");
        assertEquals("true", await("OnBindGooglePlayResult")[1]);
        assertEquals("true", get("getBindState", "bindGoogle"));
    }

    @Test
    public void showBindEmailUILinksTheAddressTheCodeProves() throws Exception {
        login();
        unity("showBindEmailUI");
        View form = shown(R.id.root_link_email);
        ((EditText) form.findViewById(R.id.login_index_et_account)).setText("ann@example.com");
        form.findViewById(R.id.forget_password_next_send).performClick();
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            code = AccountRoutes.emailCode("ann@example.com");
        }
        ((EditText) form.findViewById(R.id.editTextNumber)).setText(code);
        ((EditText) form.findViewById(R.id.edit_first_password)).setText("Secret12");
        ((EditText) form.findViewById(R.id.edit_confirm_password)).setText("Secret12");
        form.findViewById(R.id.tipes_bt_screen_shot).performClick();
        assertArrayEquals(new String[]{"OnBindAccountResult", "true", "EMAIL"}, await("OnBindAccountResult"));
        assertEquals("true", get("getBindState", "bindEmail"));
    }

    @Test
    public void deleteAccountLogsTheAccountOut() throws Exception {
        login();
        unity("deleteAccount");
        assertEquals("true", await("OnDeleteAccountResult")[1]);
        assertEquals("", get("getIdInfo"));
        unity("deleteAccount");
        assertEquals("false", await("OnDeleteAccountResult")[1]);
    }

    @Test
    public void unityStartsOnceAfterTheGuide() throws Exception {
        launch();
        Field started = com.unity3d.player.UnityPlayerActivity.class.getDeclaredField("mUnityStarted");
        started.setAccessible(true);
        assertTrue(started.getBoolean(activity));
        // Once per process: a later activity waits for nothing and starts no second engine.
        controller.pause().stop().destroy();
        launch();
        unity("startUnityAfterGuide");
        assertFalse(started.getBoolean(activity));
    }

    @Test
    public void requestPermissionByXAsksAndroid() throws Exception {
        launch();
        unity("RequestPermissionByX", "Why", "OK", "No", "Settings", "{null}", "android.permission.CAMERA");
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }
}

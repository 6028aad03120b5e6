/*
 * Drives the game's launch activity end to end under Robolectric. Each test builds ZdActivity,
 * sends commands the way Unity would through AndroidToUnity.CallMethod, reads direct answers
 * through GetNativeData, and checks the decoded messages recorded in UnityPlayer.SENT. start
 * resets the process-wide singletons, the saved login and the per-test route and ledger state, so
 * each test behaves like the game's first start; stop drains the main looper before tearing the
 * activity down. The helpers build on each other: login calls launch, await hands out each
 * matching message only once through the read set, and pay walks the payment list and store
 * screens the SDK starts.
 */
package com.norneto.zd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.solraren.sdk.R;
import com.valderia.ui.oversea.PayMethodListUIV3;
import com.solraren.sdk.purchase.googlepay.GooglePayActivity;
import com.unity3d.player.AndroidToUnity;
import com.unity3d.player.UnityPlayer;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.valderia.core.utils.activity.MyWebViewActivity;
import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.CoreRoutes;
import stub.backend.FrameworkRoutes;
import stub.backend.PayRoutes;
import stub.backend.ServiceRoutes;
import stub.signin.PlainSignIn;
import stub.store.StoreLedger;

/**
 * The Unity game's start: Android launches ZdActivity under ZdApplication, Unity sends its commands
 * through AndroidToUnity.CallMethod and GetNativeData, and reads what ZdFunSdk sends to RehtGame,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdActivityTest {
    /**
     * Separator between a command's parts: unity and get join their arguments with it, so
     * get("getBindState", "bindDevice") sends the two words as one string with this between them.
     */
    private static final String T = "{#t#}";

    private Application app;
    /**
     * Stays null until launch runs, which is why stop checks it before tearing down.
     */
    private ActivityController<ZdActivity> controller;
    private ZdActivity activity;
    /**
     * Indexes into UnityPlayer.SENT already returned by await, so waiting twice for the same name
     * yields two different messages; JUnit makes a new test instance per test, so the set starts
     * empty each time.
     */
    private final Set<Integer> read = new HashSet<>();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ZdFunSdk is one per process: each test starts from a fresh one's state.
        ZdFunSdk fresh = new ZdFunSdk();
        // Copies each non-static field of the new object onto the object getInstance returns, so
        // values left by an earlier test are replaced with a new object's defaults; static fields
        // are left untouched.
        for (Field f : ZdFunSdk.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            f.set(ZdFunSdk.getInstance(), f.get(fresh));
        }
        // Runs after the field copy, since the copy would otherwise overwrite whatever
        // initApplication stores in instance fields.
        ZdFunSdk.getInstance().initApplication(app);
        // Clears recorded Unity messages and the per-route state, so counts such as
        // AccountRoutes.accountCount start from zero in every test.
        UnityPlayer.SENT.clear();
        AccountRoutes.reset();
        PayRoutes.reset();
        StoreLedger.reset();
        PlainSignIn.reset();
        LoginManager.standInReset();
        // All four SDK hosts below point at the base URL of this server.
        BackendServer server = BackendServer.start();
        // Game 10001 gets an empty online config by default; tests needing customer, rating or
        // pre-register settings overwrite it before they launch.
        FrameworkRoutes.setOnlineConfig("10001", "{}");
        SolrarenSDKCore core = SolrarenSDKCore.getInstance();
        core.setSdkUrl(server.baseUrl());
        core.setAnalyzeHost(server.baseUrl());
        core.setAttHost(server.baseUrl());
        core.setCustomerUrl(server.baseUrl());
        // Drops any saved login, so the first sdkLogin creates a new device account;
        // sdkLoginLogsTheDeviceInAtFirst relies on that by expecting an account count of 1.
        SolrarenSDKLoginManager.getInstance().clearLoginInfo(app);
        // The SDK's first init does its work once per process: each test is the game's first start.
        CmdSdkinit.hadinitSucceed = false;
        setStatic(CmdSdkinit.class, "hadSdkinit", false);
        // The purchase delegate's hasInit is cleared too, so payment setup runs again during this
        // test's SDK init.
        setField(SDKPurchaseDelegate.getInstance(), "hasInit", false);
    }

    /**
     * Passing null as the target is how reflection sets a static field; the name must be declared
     * by c itself, or NoSuchFieldException is thrown.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * getDeclaredField searches only the runtime class of o, not its superclasses, so the field
     * has to be declared there.
     */
    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Android launches the game, which starts the SDK init: its outcome as sent to Unity. */
    private String[] launch() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, so ZdActivity's
        // launch work, including the SDK init it starts, is under way before await begins polling.
        controller = Robolectric.buildActivity(ZdActivity.class).setup();
        activity = controller.get();
        // On success this is {"OnInitResult", "true", "0"}, as
        // theGameStartsSdkInitAndUnityChecksIt expects.
        return await("OnInitResult");
    }

    @After
    public void stop() throws InterruptedException {
        // Work the test set going (requests, their answers on the main thread) ends before the next test.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Unity calls a native method. */
    private static void unity(String... parts) {
        // Idling right after the call runs anything the command posted to the main thread before
        // the test goes on.
        AndroidToUnity.CallMethod(String.join(T, parts));
        ShadowLooper.idleMainLooper();
    }

    /** Unity asks for native data. */
    private static String get(String... parts) {
        // No idling: GetNativeData returns its answer directly, so the value reflects the state at
        // the moment of the call.
        return AndroidToUnity.GetNativeData(String.join(T, parts));
    }

    /** The first message of this name not read yet that reached RehtGame.OnNativeMessage, decoded. */
    private String[] await(String name) throws InterruptedException {
        // Up to 400 rounds of 10 ms, about four seconds; each round rescans SENT from the start,
        // so a message recorded earlier but not yet read is still found.
        for (int i = 0; i < 400; i++) {
            for (int j = 0; j < UnityPlayer.SENT.size(); j++) {
                String[] m = UnityPlayer.SENT.get(j);
                // m holds the object name, the method name and the payload; the payload decodes
                // into fields whose first entry is the message name.
                String[] fields = AndroidToUnity.MessageDecode(m[2]);
                // read.add comes last, so an index is marked read only when everything else
                // matches, and it returns false for an index already taken, which skips that
                // message.
                if (m[0].equals("RehtGame") && m[1].equals("OnNativeMessage") && fields[0].equals(name) && read.add(j)) {
                    return fields;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Reached after about four seconds without a match.
        throw new AssertionError("no " + name + " reached Unity");
    }

    /**
     * launch consumes its own OnInitResult, so the await below takes the one answering initSdk;
     * the third field of the login result is the account id that getIdInfo also returns.
     */
    private String[] login() throws InterruptedException {
        launch();
        unity("initSdk");
        assertEquals("true", await("OnInitResult")[1]);
        unity("sdkLogin");
        return await("OnLoginResult");
    }

    private View shown(int id) throws InterruptedException {
        // Idles before each check so pending view work runs, then waits until the view exists in
        // the hierarchy and is shown; the failure message gives the resource entry name instead of
        // the numeric id.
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
        // The launch reports success with code 0, and checkSdkInit and a later initSdk each send
        // the same outcome again as a new message.
        assertArrayEquals(new String[]{"OnInitResult", "true", "0"}, launch());
        unity("checkSdkInit");
        assertArrayEquals(new String[]{"OnInitResult", "true", "0"}, await("OnInitResult"));
        unity("initSdk");
        assertArrayEquals(new String[]{"OnInitResult", "true", "0"}, await("OnInitResult"));
    }

    @Test
    public void aFailedInitIsWhatCheckSdkInitReports() throws Exception {
        // An empty meta-data Bundle takes away the game config, so the init that launch starts
        // fails with code -1, and checkSdkInit repeats that failure.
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
        // The first login creates exactly one account on the server.
        assertEquals(1, AccountRoutes.accountCount());
    }

    @Test
    public void sdkLogoutTellsUnity() throws Exception {
        login();
        unity("sdkLogout");
        assertEquals("true", await("OnLogoutResult")[1]);
        // After logout getIdInfo is empty again.
        assertEquals("", get("getIdInfo"));
    }

    @Test
    public void switchingAccountInTheUserCenterLeadsToTheLoginScreen() throws Exception {
        // The uid is kept to show that logging in again from the login screen returns to the same
        // account.
        String uid = login()[2];
        unity("showUserCenter");
        // In the user center, button3 and then button2 log the player out, reported to Unity with
        // the old uid.
        shown(R.id.button3).performClick();
        shown(R.id.button2).performClick();
        assertArrayEquals(new String[]{"OnLogoutResult", "true", uid}, await("OnLogoutResult"));

        unity("sdkLogin");
        // On the login screen that sdkLogin shows, olb_rl2 logs back in, and the result carries
        // the same uid.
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
        // The device id is non-empty and the same on every call.
        assertFalse(get("getDeviceID").isEmpty());
        assertEquals(get("getDeviceID"), get("getDeviceID"));
        assertEquals("GOOGLE_PLAY", get("getSdkPlatform"));
        assertEquals("1.0", get("GetAppVersion"));
        // Before any login there is no id to report.
        assertEquals("", get("getIdInfo"));
    }

    @Test
    public void getBindStateFollowsTheLoggedInAccount() throws Exception {
        launch();
        // Before login bindDevice reads false; after the device login it reads true, while an
        // unlinked type and an unknown name both read false.
        assertEquals("false", get("getBindState", "bindDevice"));
        login();
        assertEquals("true", get("getBindState", "bindDevice"));
        assertEquals("false", get("getBindState", "bindGoogle"));
        assertEquals("false", get("getBindState", "bindSomething"));
    }

    @Test
    public void verifySessionTokenNeedsALogin() throws Exception {
        launch();
        // Without a login the token check reports false, and after login it reports true.
        unity("verifySessionToken");
        assertEquals("false", await("OnVerifySessionTokenResult")[1]);
        login();
        unity("verifySessionToken");
        assertEquals("true", await("OnVerifySessionTokenResult")[1]);
    }

    @Test
    public void verifySessionTokenIsFalseAfterTheUserCenterSwitch() throws Exception {
        login();
        unity("showUserCenter");
        shown(R.id.button3).performClick();
        shown(R.id.button2).performClick();
        await("OnLogoutResult");
        unity("verifySessionToken");
        // After the user-center switch there is no valid session, so the check reports false.
        assertEquals("false", await("OnVerifySessionTokenResult")[1]);
    }

    @Test
    public void bindFacebookWithTheUserWhoSignsIn() throws Exception {
        login();
        // Registers the user LoginManager returns at sign-in; the bind starts a screen for a
        // result, which is answered here with RESULT_OK and an empty Intent.
        LoginManager.standInRegisterUser("fb-7", "Ann", "ann@example.com");
        unity("bindFacebook");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
        String[] bound = await("OnBindFacebookResult");
        assertEquals("true", bound[1]);
        // The payload is the toString of the link result, so only its prefix is checked; the uid
        // inside differs per test.
        assertTrue(bound[2], bound[2].startsWith("LinkResult{accessToken=SolrarenSDKAccessToken{uid='"));
        assertEquals("true", get("getBindState", "bindFacebook"));
    }

    @Test
    public void bindGooglePlayIsCancelledUntilSomeoneSignsIn() throws Exception {
        login();
        // With no Google identity registered in PlainSignIn, the first bind reports false; after
        // register the same call succeeds and bindGoogle reads true.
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
        // Sending the code is asynchronous, so the loop idles and sleeps up to 200 times until the
        // server has issued a code for this address.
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
        // Submitting the form with the proven code and two matching passwords reports EMAIL as the
        // bound type.
        form.findViewById(R.id.tipes_bt_screen_shot).performClick();
        assertArrayEquals(new String[]{"OnBindAccountResult", "true", "EMAIL"}, await("OnBindAccountResult"));
        assertEquals("true", get("getBindState", "bindEmail"));
    }

    @Test
    public void deleteAccountLogsTheAccountOut() throws Exception {
        login();
        // Deleting also logs out, so getIdInfo is empty afterwards, and a second delete, with
        // nobody logged in, reports false.
        unity("deleteAccount");
        String[] deleted = await("OnDeleteAccountResult");
        assertEquals("true", deleted[1]);
        assertTrue(deleted[2], deleted[2].startsWith("LogUnlinkInfo{unLink=true, type='"));
        assertEquals("", get("getIdInfo"));
        unity("deleteAccount");
        assertEquals("false", await("OnDeleteAccountResult")[1]);
    }

    @Test
    public void unityStartsOnceAfterTheGuide() throws Exception {
        launch();
        // mUnityStarted is declared on UnityPlayerActivity, so it is read reflectively from that
        // class on the ZdActivity instance.
        Field started = com.unity3d.player.UnityPlayerActivity.class.getDeclaredField("mUnityStarted");
        started.setAccessible(true);
        assertTrue(started.getBoolean(activity));
        // Once per process: a later activity waits for nothing and starts no second engine.
        controller.pause().stop().destroy();
        launch();
        unity("startUnityAfterGuide");
        // A second launch in the same process leaves the flag false even after
        // startUnityAfterGuide.
        assertFalse(started.getBoolean(activity));
    }

    @Test
    public void requestPermissionByXAsksAndroid() throws Exception {
        launch();
        // The permission is the last part; the request shows up as a started activity whose extra
        // lists the permission names asked for.
        unity("RequestPermissionByX", "Why", "OK", "No", "Settings", "{null}", "android.permission.CAMERA");
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    /** Unity buys one gem pack; the player confirms Google Play on the payment list. */
    private String[] pay() throws Exception {
        // gem1 is the item id the paid result is later checked for.
        unity("sdkPay", "gem1", "cp-1", "info", "Gems", "100 gems", "1", "USD", "{null}", "199", "z1", "r1");
        Intent list = null;
        for (int i = 0; i < 300 && list == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            list = shadowOf(activity).getNextStartedActivity();
        }
        // Robolectric records started activities without creating them, so the payment list is
        // built from the started Intent; clicking paymentinfo_ll0 picks Google Play.
        Activity ui = Robolectric.buildActivity(PayMethodListUIV3.class, list).setup().get();
        ui.findViewById(R.id.paymentinfo_ll0).performClick();
        Intent store = null;
        for (int i = 0; i < 300 && store == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            // The store screen is started from the application context, so it is read from the
            // app's shadow instead of the activity's.
            store = shadowOf(app).getNextStartedActivity();
        }
        // Building GooglePayActivity runs the purchase against StoreLedger; its outcome reaches
        // Unity as OnPayResult.
        Robolectric.buildActivity(GooglePayActivity.class, store).setup();
        return await("OnPayResult");
    }

    @Test
    public void sdkPayIsUnpaidUntilTheStoreMarksItPaid() throws Exception {
        // Registers gem1 in the server catalog, the Google Play payment method for it and the
        // store product; nothing is marked paid yet, so the first pay reports false.
        PayRoutes.registerItem("gem1", "Gems", 1.99, "USD", "1", 1.99);
        PayRoutes.registerPaymentMethod("GOOGLE_PLAY_STORE", "gem1", "");
        StoreLedger.registerProduct("GOOGLE_PLAY", "gem1", "inapp", 1990000, "USD");
        login();
        assertEquals("false", pay()[1]);
        StoreLedger.markPaid("GOOGLE_PLAY", "gem1");
        String[] paid = pay();
        assertEquals("true", paid[1]);
        assertTrue(paid[2].contains("itemID='gem1'"));
        // Any order the server marked paid must be the one the result names; unpaid orders from
        // the first attempt are skipped by the check.
        for (PayRoutes.Order order : PayRoutes.orders()) {
            assertTrue(paid[2], !order.paid || paid[2].contains("sdkOrderID='" + order.sdkOrderId + "'"));
        }
        // Only the paid purchase reaches server validation, so exactly one validation is recorded.
        assertEquals(1, PayRoutes.validations().size());
    }

    @Test
    public void fetchPaymentItemDetailsListsTheCatalog() throws Exception {
        PayRoutes.registerItem("gem1", "Gems", 1.99, "USD", "1", 1.99);
        login();
        unity("fetchPaymentItemDetails");
        // The third field is JSON whose products array holds the catalog; the price is formatted
        // as currency, then amount, e.g. USD 1.99.
        JSONObject item = new JSONObject(await("OnProductDetailsResult")[2]).getJSONArray("products").getJSONObject(0);
        assertEquals("gem1", item.getString("id"));
        assertEquals("USD 1.99", item.getString("formattedPrice"));
    }

    /** The game's SDK config (manifest meta-data) with these keys added. */
    private void config(String... keyValues) {
        // Starts from game_id 10001 and distributor GOOGLE_PLAY, then adds keyValues two at a time
        // as key and value, so it must hold whole pairs.
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", "GOOGLE_PLAY");
        for (int i = 0; i < keyValues.length; i += 2) config.putString(keyValues[i], keyValues[i + 1]);
        // Replaces the manifest meta-data the SDK reads, so the call has to come before launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
    }

    @Test
    public void theOfficialPaymentPopupIsOfferedByTheServer() throws Exception {
        login();
        // Until FrameworkRoutes offers a top-up for the game, the check reports false; afterwards
        // it reports true.
        unity("checkPopupOfficialPaymentSupported");
        assertArrayEquals(new String[]{"OnPopupOfficialPaymentSupportedResult", "false"}, await("OnPopupOfficialPaymentSupportedResult"));
        FrameworkRoutes.offerTopUp("10001", "https://pay.example/top-up", true);
        unity("checkPopupOfficialPaymentSupported");
        assertArrayEquals(new String[]{"OnPopupOfficialPaymentSupportedResult", "true"}, await("OnPopupOfficialPaymentSupportedResult"));
        // Clearing first makes the next started activity the web page opened by the popup.
        shadowOf(activity).clearNextStartedActivities();
        unity("openPopupOfficialPayment");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains("https://pay.example/top-up"));
    }

    @Test
    public void roleEventsAndThinkingEventsReachTheirBackends() throws Exception {
        // Thinking analytics get an app id and the base URL that BackendServer.start returns.
        config("thinking_appid", "td-1", "thinking_serverUrl", BackendServer.start().baseUrl());
        login();
        unity("uploadRole", "r1", "Hero", "5", "s1", "Server1");
        unity("trackEvent", "level_up", "lv", "6", "ignored");
        unity("shushuLoganUpload", "gacha", "pool", "A", "ignored");
        JsonObject role = null, levelUp = null;
        // Polls until both a player_info and a level_up event for the logged-in account have been
        // uploaded.
        for (int i = 0; i < 400 && (role == null || levelUp == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            for (JsonObject e : CoreRoutes.uploadedEvents()) {
                String saveId = e.has("saveId") ? e.get("saveId").getAsString() : "";
                // Events whose saveId is not the current account id are skipped; events without
                // saveId compare as an empty string.
                if (!saveId.equals(get("getIdInfo"))) continue;
                if (e.get("event").getAsString().equals("player_info")) role = e.getAsJsonObject("params");
                if (e.get("event").getAsString().equals("level_up")) levelUp = e.getAsJsonObject("params");
            }
        }
        assertEquals("Hero", role.get("role_name").getAsString());
        assertEquals(5, role.get("level").getAsInt());
        // Only the lv and 6 pair reaches the params; the trailing argument does not appear.
        assertEquals("{\"lv\":\"6\"}", levelUp.toString());
        TDAnalytics.Record gacha = null;
        // If several records are named gacha, the last one is kept.
        for (TDAnalytics.Record r : TDAnalytics.records()) if (r.name.equals("gacha")) gacha = r;
        assertEquals("A", gacha.properties.getString("pool"));
    }

    @Test
    public void customerServiceOpensAndUnreadMessagesReachUnity() throws Exception {
        // The online config holds one enabled customer url; OpenCustomerService opens it with
        // game_id=10001 added as a query parameter.
        FrameworkRoutes.setOnlineConfig("10001", "{\"sdk_params\":{\"customer_urls\":[{\"customer_url\":\"https://help.example/chat\",\"enable\":true}]}}");
        String uid = login()[2];
        unity("OpenCustomerService");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://help.example/chat?game_id=10001"));
        unity("sdkLogout");
        await("OnLogoutResult");
        // The unread message is added while logged out; initMessage, then a login to the same uid,
        // yields an unread count of 1.
        ServiceRoutes.addUnreadMessage(uid, "c1");
        unity("initMessage");
        unity("sdkLogin");
        assertEquals(uid, await("OnLoginResult")[2]);
        assertArrayEquals(new String[]{"onUnreadMessageResult", "1"}, await("onUnreadMessageResult"));
    }

    @Test
    public void rateUsOpensTheStorePageOfTheGame() throws Exception {
        // The rating config lists a store url per distributor; RateUs opens that url from the
        // application context.
        FrameworkRoutes.setOnlineConfig("10001", "{\"open_params\":{\"askRating\":{\"isEnableRating\":\"true\",\"shop_info\":[{\"distributor\":\"GOOGLEPLAY\",\"url\":\"market://details?id=com.solraren.sdk\"}]}}}");
        launch();
        unity("RateUs");
        assertEquals("market://details?id=com.solraren.sdk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void appsFlyerStatusAndPreRegistrationReachUnity() throws Exception {
        // af-key turns AppsFlyer on and Organic is the install data it returns; pre1 is set up as
        // already bought in the store and named by the online config as the pre-register item.
        config("appsflyer_dev_key", "af-key");
        AppsFlyerLib.getInstance().setInstallConversionData(Collections.singletonMap("af_status", "Organic"));
        FrameworkRoutes.setOnlineConfig("10001", "{\"sdk_params\":{\"store_pre_register\":[{\"store\":\"GOOGLE_PLAY\",\"item_id\":\"pre1\"}]}}");
        StoreLedger.registerProduct("GOOGLE_PLAY", "pre1", "inapp", 0, "USD");
        StoreLedger.markPaid("GOOGLE_PLAY", "pre1");
        StoreLedger.buy("GOOGLE_PLAY", "pre1", "inapp", null, null);
        // The game's first start: its app init, then the first SDK init of the process.
        SolrarenSDKCore.getInstance().appInit(app);
        launch();
        // The status arrives as a message and can also be read through getAfStatus and
        // isAfStatusInit; the pre-register result follows the same way.
        assertArrayEquals(new String[]{"OnAfStatusResult", "true", "Organic"}, await("OnAfStatusResult"));
        assertEquals("Organic", get("getAfStatus"));
        assertEquals("true", get("isAfStatusInit"));
        assertArrayEquals(new String[]{"OnPreRegisterResult", "true", "true"}, await("OnPreRegisterResult"));
        assertEquals("true", get("isPreRegister"));
    }
}

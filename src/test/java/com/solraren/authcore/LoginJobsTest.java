/*
 * Drives SolrarenSDKLoginManager end to end under Robolectric against a local backend server,
 * judging each login, link, unlink, delete, token and password flow by what its callback receives.
 * Every test starts from reset server routes and sign-in registries, then an app init and an SDK
 * init on a fresh activity with the GOOGLE_PLAY distributor, then cleared login info; tests
 * needing another distributor call start again. Calls are asynchronous: begin captures what a
 * job's callback gets in an AtomicReference, await pumps the main looper until it fills, and call
 * asserts that something arrived. Flows that open a sign-in screen find it with screen and feed a
 * result back, either through SolrarenSDKCore.onActivityResult or straight to the shadow activity.
 */
package com.solraren.authcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.huawei.hms.support.account.AccountAuthManager;
import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.util.SdkConfig;
import com.garvevio.opensdk.util.SdkContext;
import com.solraren.authcore.info.ChangePasswordRequest;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.FetchLinkedAccountResult;
import com.solraren.authcore.info.LinkWithAccountRequest;
import com.solraren.authcore.info.LinkWithMobileRequest;
import com.solraren.authcore.info.LoginWithAccountRequest;
import com.solraren.authcore.info.LoginWithGooglePlayGameRequest;
import com.solraren.authcore.info.LoginWithOppoNetRequest;
import com.solraren.authcore.info.LoginWithTapTapRequest;
import com.solraren.authcore.info.LoginWithTwitterRequest;
import com.solraren.authcore.info.LoginWithVisitorRequest;
import com.solraren.authcore.info.SolrarenSDKLoginRequest;
import com.solraren.market_group_sdk.SolrarenGroupSDK;
import com.solraren.sdk.commond.task.CmdSdkinit;
import com.taptap.sdk.login.TapTapLogin;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.solraren.authcore.info.LinkWithEmailRequest;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.LoginWithEmailRequest;
import com.solraren.authcore.info.LoginWithFacebookRequest;
import com.solraren.authcore.info.LoginWithHmsRequest;
import com.solraren.authcore.info.LoginWithMobileRequest;
import com.solraren.authcore.info.LoginWithWeChatRequest;
import com.solraren.authcore.info.SolrarenSDKInitResult;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKConfiguration;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.ChangeBindPhoneInfo;
import com.solraren.sdk.commond.Info.LogUnlinkInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.backend.FrameworkRoutes;
import stub.backend.StoreRoutes;
import stub.signin.PlainSignIn;

/**
 * The login jobs as a game reaches them through SolrarenSDKLoginManager after its app init and SDK
 * init, against the account server stand-in: login by each type, automatic login with its
 * priorities, relogin, link, linked accounts, unlink, delete, token check, codes and passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Set by every start call, so a test that calls start a second time runs its later jobs and
     * screen polls on the new activity.
     */
    private Activity activity;
    /**
     * A singleton shared by all tests; its saved login state survives between them, which is why
     * start ends by clearing the login info.
     */
    private final SolrarenSDKLoginManager lm = SolrarenSDKLoginManager.getInstance();

    /**
     * The resets run before start so that init and the test see no accounts, codes or users left
     * by earlier tests.
     */
    @Before
    public void setUp() throws Exception {
        AccountRoutes.reset();
        PlainSignIn.reset();
        // The Facebook, Huawei, WeChat, TapTap and Twitter sign-in classes keep their registered
        // users in static state; clearing it means a test that registers no user gets the cancel
        // path.
        LoginManager.standInReset();
        AccountAuthManager.standInReset();
        WXAPIFactory.standInReset();
        TapTapLogin.standInReset();
        TwitterAuthClient.standInReset();
        // The market group SDK's registered user is static too and is cleared for the same reason.
        SolrarenGroupSDK.reset();
        // GOOGLE_PLAY is the default distributor; the TapTap, market group and GarveVio tests call
        // start again with their own config.
        start(config("GOOGLE_PLAY"));
    }

    /** SDK init is process-wide: leave it undone for the tests that run after these. */
    @After
    public void tearDown() {
        // The flag is static, so without this reset a later test class would see init as already
        // done.
        CmdSdkinit.hadinitSucceed = false;
    }

    /**
     * Builds a new Bundle each call, so a test can add or overwrite keys (the TapTap test sets
     * game_id to 10002 and adds cn_game) without touching the default config.
     */
    private static Bundle config(String distributor) {
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", distributor);
        config.putString("wechat_appid", "wx-app-1");
        return config;
    }

    /** Starts the SDK as a game does: app init, then SDK init on an activity (again for each test). */
    private void start(Bundle config) throws Exception {
        // Runs each time start is called, so the second start in a test redoes the whole sequence
        // on a new activity.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        // Writes the bundle as the app's manifest meta-data through the shadow package manager,
        // before either init, so the inits below run with this config.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        // Points the SDK at the local backend server before any init, so every request the inits
        // and the jobs send goes there.
        SolrarenSDKCore.getInstance().setSdkUrl(BackendServer.start().baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared again here because a test that calls start a second time has already had one
        // successful init from setUp.
        CmdSdkinit.hadinitSucceed = false;
        SolrarenSDKCore.getInstance().appInit(app);
        // SDK init goes through the same callback capture as every job; an error result fails the
        // assertion below with the error's text.
        Object init = call(cb -> SolrarenSDKCore.getInstance().SDKInit(activity, new SolrarenSDKConfiguration("1.0"), cb));
        assertTrue(String.valueOf(init), init instanceof SolrarenSDKInitResult);
        // Starts each test with no saved account, so auto login and relogin flows only restore
        // what the test itself logged in.
        lm.clearLoginInfo(activity);
    }

    /**
     * Polls up to 400 rounds of about 10 ms, roughly four seconds, idling the main looper each
     * round so callbacks posted to it run; returns null if nothing arrived in time.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 400 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** A job given the callback that gets its result or error. */
    @SuppressWarnings("rawtypes")
    private interface Job {
        /**
         * Lets each test pass an SDK call as a lambda that receives the callback begin builds.
         */
        void run(SolrarenSDKCallback callback);
    }

    /** Starts a job; what its callback gets, the result or the error, lands in the reference. */
    @SuppressWarnings("unchecked")
    private static AtomicReference<Object> begin(Job job) {
        // Filled by the callback; await stops polling as soon as it is non-null.
        final AtomicReference<Object> out = new AtomicReference<>();
        job.run(new SolrarenSDKCallback<Object>() {
            public void success(Object result) {
                // A null success is stored as the string "null" so that await, which waits for a
                // non-null value, can tell it apart from no callback yet.
                out.set(result == null ? "null" : result);
            }

            public void failure(SolrarenSDKError error) {
                // Errors are stored as they are; error then checks the type and tests read domain
                // or client codes from it.
                out.set(error);
            }
        });
        return out;
    }

    /** Runs a job and waits for what its callback got: the result or the error. */
    private static Object call(Job job) throws InterruptedException {
        // Turns a timeout into a "no callback" failure instead of letting a null reach the test's
        // own asserts.
        Object out = await(begin(job));
        assertNotNull("no callback", out);
        return out;
    }

    /** Waits for the sign-in screen that the SDK starts for a result. */
    private ShadowActivity.IntentForResult screen() throws InterruptedException {
        // Polls up to 200 rounds of about 10 ms, idling the looper before each look so that a
        // screen the SDK posts gets started.
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            // Takes the next activity started for a result on the shadow; null until the SDK has
            // started one.
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertNotNull("no sign-in screen", started);
        return started;
    }

    /** A login or link that ends on a screen whose result the game hands to the SDK. */
    private Object callThroughActivityResult(Job job) throws InterruptedException {
        // The job is begun first so the SDK has opened its screen before the result is handed
        // back.
        AtomicReference<Object> out = begin(job);
        // Hands the result back with the request code the SDK used, as a game's activity does; the
        // result is RESULT_OK with an empty Intent.
        SolrarenSDKCore.getInstance().onActivityResult(activity, screen().requestCode, Activity.RESULT_OK, new Intent());
        return await(out);
    }

    /**
     * Gives null when the token has no account of that type, which the unlink test relies on.
     */
    private static SolrarenSDKThirdPartyAccount linked(SolrarenSDKAccessToken token, SolrarenSDKAccountType type) {
        return token.getLinkedAccount().getAccountWithType(type);
    }

    /**
     * Fails with the error's text when the job ends in an error instead of a login result.
     */
    private SolrarenSDKAccessToken login(Job job) throws InterruptedException {
        Object result = call(job);
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKLoginResult);
        return ((SolrarenSDKLoginResult) result).getAccessToken();
    }

    /**
     * Sets createAccount because the server refuses a new identity without it (5200, as
     * aNewIdentityWithoutCreateIsRefusedByTheServer shows).
     */
    private SolrarenSDKAccessToken loginDevice() throws InterruptedException {
        final LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        return login(cb -> lm.loginWithDevice(activity, request, cb));
    }

    /**
     * Generic so a lambda keeps the concrete request type while createAccount is set inline.
     */
    private static <R extends SolrarenSDKLoginRequest> R create(R request) {
        request.setCreateAccount(true);
        return request;
    }

    private static LinkResult link(Job job) throws InterruptedException {
        Object result = call(job);
        assertTrue(String.valueOf(result), result instanceof LinkResult);
        return (LinkResult) result;
    }

    /** The body of the last login request the account server got. */
    private static String lastLoginBody() {
        // Walks every request the server received, in order, and keeps the body of the last one to
        // /account/login; null if there was none.
        String last = null;
        for (BackendServer.Request r : BackendServer.start().received()) {
            if (r.path.equals("/account/login")) {
                last = r.bodyText();
            }
        }
        return last;
    }

    /**
     * Fails with the result's text when a success came instead of the expected error.
     */
    private static SolrarenSDKError error(Object result) {
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKError);
        return (SolrarenSDKError) result;
    }

    @Test
    public void deviceLoginMakesTheAccountOnceAndGivesTheSameOneAfter() throws Exception {
        // The first login creates the account and is marked new; the second finds the same device
        // identity and gets the same uid.
        SolrarenSDKAccessToken first = loginDevice();
        SolrarenSDKAccessToken second = loginDevice();
        assertTrue(first.isNew_account());
        assertEquals(first.getUid(), second.getUid());
        assertEquals(false, second.isNew_account());
        // The second login's token becomes the current one and the device type is saved as the
        // last login type.
        assertEquals(second.getUid(), SolrarenSDKAccessToken.currentAccessToken().getUid());
        assertNotNull(second.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Device));
        assertEquals(SolrarenSDKAccountType.Device, lm.lastLoginType(activity));
    }

    @Test
    public void aNewIdentityWithoutCreateIsRefusedByTheServer() throws Exception {
        // Without setCreateAccount the server answers 5200 and no current token is set.
        Object result = call(cb -> lm.loginWithDevice(activity, new LoginWithDeviceRequest(), cb));
        assertEquals(5200, error(result).getDomainCode());
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
    }

    @Test
    public void autoLoginRestoresTheLastAccountWithItsReloginToken() throws Exception {
        String uid = loginDevice().getUid();
        // Logout succeeds with "success" and clears the current token, but the saved login info
        // survives for the auto login below.
        assertEquals("success", call(cb -> lm.logout(activity, cb)));
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        Object result = call(cb -> lm.autoLoginAndLink(activity, cb));
        assertEquals(uid, ((SolrarenSDKLoginResult) result).getAccessToken().getUid());
        // The login request body carries RELOGIN_AUTH, so the account came back by its relogin
        // token and not by a new device login.
        assertTrue(lastLoginBody().contains("RELOGIN_AUTH"));
    }

    @Test
    public void googlePriorityLogsInWithGoogleAndFallsBackToTheDeviceWhenCancelled() throws Exception {
        // With no Google identity registered the Google sign-in does not complete and the flow
        // falls back to a device login.
        SolrarenSDKAccessToken device = login(cb -> lm.autoLoginAndLinkWithGooglePlayPriority(activity, cb));
        assertNotNull(device.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Device));
        // Clears the saved device account so the second auto login cannot just restore it.
        lm.clearLoginInfo(activity);
        PlainSignIn.register("GOOGLE", "g-1", "g-token", "Gina");
        // Now Google answers with g-1, which no account links yet, so the flow logs in to a
        // different account than the device one.
        SolrarenSDKAccessToken google = login(cb -> lm.autoLoginAndLinkWithGooglePlayPriority(activity, cb));
        assertNotEquals(device.getUid(), google.getUid());
        assertEquals("g-1", google.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Google).getId());
    }

    @Test
    public void emailLinkedWithItsCodeLogsInWithThePasswordAndOnlyWithIt() throws Exception {
        String uid = loginDevice().getUid();
        // Asks the server for a code; the code it made for this address is then read straight from
        // the account routes.
        assertEquals("success", call(cb -> lm.fetchEmailAuthCode(activity, "a@b.example", cb)));
        final String code = AccountRoutes.emailCode("a@b.example");
        // Links the email and password to the device account with that code; the last argument is
        // passed as null.
        Object linked = call(cb -> lm.linkEmail(activity, new LinkWithEmailRequest("a@b.example", "pw1", code, null), cb));
        assertEquals("a@b.example", ((LinkResult) linked).getAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Email).getId());
        call(cb -> lm.logout(activity, cb));
        Object wrong = call(cb -> lm.loginWithEmail(activity, new LoginWithEmailRequest("a@b.example", "bad"), cb));
        // A wrong password is refused with domain code 5102.
        assertEquals(5102, error(wrong).getDomainCode());
        assertEquals(uid, login(cb -> lm.loginWithEmail(activity, new LoginWithEmailRequest("a@b.example", "pw1"), cb)).getUid());
        // A fresh code is fetched before the reset and read right after, so the reset carries the
        // code made for this step.
        call(cb -> lm.fetchEmailAuthCode(activity, "a@b.example", cb));
        assertEquals("success", call(cb -> lm.resetPasswordWithEmail(activity, "a@b.example", "pw9", AccountRoutes.emailCode("a@b.example"), cb)));
        // After the reset only the new password pw9 logs in, still to the same uid.
        assertEquals(uid, login(cb -> lm.loginWithEmail(activity, new LoginWithEmailRequest("a@b.example", "pw9"), cb)).getUid());
    }

    @Test
    public void linkedAccountsAreListedAndOneCanBeUnlinkedButNotTheLast() throws Exception {
        loginDevice();
        PlainSignIn.register("GOOGLE", "g-2", "t", "Gus");
        call(cb -> lm.linkGooglePlayGame(activity, cb));
        // The list holds the device and the Google account, two entries.
        List<?> both = (List<?>) call(cb -> lm.linkAccountInfo(activity, cb));
        assertEquals(2, both.size());
        // Unlinking Google, with the flag false, removes it from the current token's linked
        // accounts.
        call(cb -> lm.logUnlink(activity, SolrarenSDKAccountType.Google, false, cb));
        assertNull(SolrarenSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Google));
        // Unlinking the only remaining account is refused with 5303.
        Object last = call(cb -> lm.logUnlink(activity, SolrarenSDKAccountType.Device, false, cb));
        assertEquals(5303, error(last).getDomainCode());
    }

    @Test
    public void aDeletedAccountIsGoneHereAndOnTheServer() throws Exception {
        loginDevice();
        // Delete answers with a LogUnlinkInfo, clears the current token and leaves the server with
        // no accounts.
        assertTrue(call(cb -> lm.deleteAccount(activity, cb)) instanceof LogUnlinkInfo);
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        assertEquals(0, AccountRoutes.accountCount());
        // A second delete, with no one logged in, fails on the client side with 100004.
        assertEquals(100004, error(call(cb -> lm.deleteAccount(activity, cb))).getClientCode());
    }

    @Test
    public void aSessionTokenChecksUntilLogout() throws Exception {
        final String token = loginDevice().getSessionToken();
        // A valid session token checks with an empty string as the result.
        assertEquals("", call(cb -> lm.verifySessionToken(activity, token, cb)));
        call(cb -> lm.logout(activity, cb));
        // After logout the same token is refused with domain code 5001.
        assertEquals(5001, error(call(cb -> lm.verifySessionToken(activity, token, cb))).getDomainCode());
    }

    @Test
    public void mobilePasswordIsSetByResetAndChangedWithTheOldOne() throws Exception {
        final String phone = "13800000001";
        assertEquals("success", call(cb -> lm.fetchMobileAuthCode(activity, phone, cb)));
        // Logs in by SMS code with the account created; the server makes the account for the new
        // number.
        final LoginWithMobileRequest byCode = new LoginWithMobileRequest(phone, AccountRoutes.smsCode(phone), true, false);
        String uid = login(cb -> lm.loginWithMobile(activity, byCode, cb)).getUid();
        call(cb -> lm.fetchMobileAuthCode(activity, phone, cb));
        assertEquals("success", call(cb -> lm.resetPasswordWithMobile(activity, phone, AccountRoutes.smsCode(phone), "pw1", cb)));
        // Password login passes an empty code and the password set by the reset.
        assertEquals(uid, login(cb -> lm.loginWithMobile(activity, new LoginWithMobileRequest(phone, "", "pw1", false), cb)).getUid());
        // Changing the password needs the current one: bad is refused with 5102, pw1 succeeds.
        assertEquals(5102, error(call(cb -> lm.changePassword(activity, new ChangePasswordRequest("bad", "pw2"), cb))).getDomainCode());
        assertEquals("success", call(cb -> lm.changePassword(activity, new ChangePasswordRequest("pw1", "pw2"), cb)));
        assertEquals(uid, login(cb -> lm.loginWithMobile(activity, new LoginWithMobileRequest(phone, "", "pw2", false), cb)).getUid());
    }

    @Test
    public void theBoundPhoneMovesToTheNewNumberProvenByBothCodes() throws Exception {
        final String oldPhone = "13800000002";
        final String newPhone = "13800000003";
        // One code for the old number is used by the login; a fresh one for each number is fetched
        // after it for the rebinding.
        call(cb -> lm.fetchMobileAuthCode(activity, oldPhone, cb));
        login(cb -> lm.loginWithMobile(activity, new LoginWithMobileRequest(oldPhone, AccountRoutes.smsCode(oldPhone), true, false), cb));
        call(cb -> lm.fetchMobileAuthCode(activity, oldPhone, cb));
        call(cb -> lm.fetchMobileAuthCode(activity, newPhone, cb));
        // changeBindPhone takes a SolrarenCoreCallback instead of an SDK callback, so begin cannot
        // be used and the outcome is captured here by hand.
        final AtomicReference<Object> out = new AtomicReference<>();
        lm.changeBindPhone(new ChangeBindPhoneInfo(activity, AccountRoutes.smsCode(oldPhone), AccountRoutes.smsCode(newPhone), oldPhone, newPhone, ""),
                new SolrarenCoreCallback<String>() {
                    public void success(String s) {
                        out.set(s);
                    }

                    public void failure(SolrarenCoreError e) {
                        out.set(e);
                    }
                });
        // Success answers with an empty string; the current token then shows the new number as its
        // linked mobile account.
        assertEquals("", await(out));
        assertEquals(newPhone, SolrarenSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Mobile).getId());
    }

    @Test
    public void facebookLoginCompletesWithTheActivityResultAndTheGraphProfile() throws Exception {
        // Registers the Facebook user the login will get, with id fb-1 and name Fay.
        LoginManager.standInRegisterUser("fb-1", "Fay", "fay@b.example");
        final LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        // Facebook login finishes only once the activity result is handed to the SDK, which
        // callThroughActivityResult does.
        Object result = callThroughActivityResult(cb -> lm.loginWithFacebook(activity, request, cb));
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKLoginResult);
        SolrarenSDKThirdPartyAccount facebook = linked(((SolrarenSDKLoginResult) result).getAccessToken(), SolrarenSDKAccountType.Facebook);
        assertEquals("fb-1", facebook.getId());
        // The linked Facebook account carries the name from the registered profile.
        assertEquals("Fay", facebook.getNickname());
    }

    @Test
    public void huaweiSignInScreenOpensWhenTheSilentSignInIsRefused() throws Exception {
        AccountAuthManager.standInRegisterUser("hw-open-1", "hw-union-1", "Hua", "hua@b.example");
        final LoginWithHmsRequest request = new LoginWithHmsRequest();
        request.setCreateAccount(true);
        // Begins the login without waiting, since it cannot finish until the sign-in screen below
        // returns.
        AtomicReference<Object> out = begin(cb -> lm.loginWithHms(activity, request, cb));
        ShadowActivity.IntentForResult started = screen();
        // The screen started for a result has the Huawei sign-in action.
        assertEquals(AccountAuthManager.SIGN_IN_ACTION, started.intent.getAction());
        // Unlike the Facebook case, the result goes straight to the activity's shadow rather than
        // through SolrarenSDKCore.onActivityResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Object result = await(out);
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKLoginResult);
        assertEquals("hw-open-1", linked(((SolrarenSDKLoginResult) result).getAccessToken(), SolrarenSDKAccountType.HUAWEI).getId());
    }

    @Test
    public void aUserVerifyOnlyAnswersAnAuthCodeThatTheLoginAfterCarries() throws Exception {
        call(cb -> lm.fetchEmailAuthCode(activity, "v@b.example", cb));
        final String code = AccountRoutes.emailCode("v@b.example");
        final LoginWithEmailRequest verify = new LoginWithEmailRequest("v@b.example", "pw");
        verify.setCode(code);
        verify.setUserVerify(true);
        // A user verify login returns a result with an auth code but an empty uid, and sets no
        // current token.
        SolrarenSDKAccessToken.UserVerifyResult verified = login(cb -> lm.loginWithEmail(activity, verify, cb)).getUserVerifyResult();
        assertEquals("", verified.getUid());
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        final LoginWithEmailRequest request = new LoginWithEmailRequest("v@b.example", "pw");
        request.setCode(code);
        request.setCreateAccount(true);
        // The auth code from the verify step goes in the real login, which then creates the
        // account.
        request.setAuthCode(verified.getAuthCode());
        assertTrue(login(cb -> lm.loginWithEmail(activity, request, cb)).isNew_account());
        // Sending the same request again is refused with domain code 5101.
        assertEquals(5101, error(call(cb -> lm.loginWithEmail(activity, request, cb))).getDomainCode());
    }

    @Test
    public void aUserVerifyWhoseDataIsNotJsonFails() throws Exception {
        // Makes the server answer user verify with data that is not JSON; the SDK then fails with
        // client code 100011.
        AccountRoutes.setUserVerifyDataText("not json");
        final LoginWithEmailRequest verify = new LoginWithEmailRequest("w@b.example", "pw");
        verify.setUserVerify(true);
        assertEquals(100011, error(call(cb -> lm.loginWithEmail(activity, verify, cb))).getClientCode());
    }

    @Test
    public void weChatLoginSendsTheCodeWeChatAnswersAndCancelsWithoutOne() throws Exception {
        // Marks WeChat as installed; with no auth code registered the login still cancels, with
        // client code 100001.
        WXAPIFactory.standInSetInstalled(true);
        final LoginWithWeChatRequest request = new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        assertEquals(100001, error(call(cb -> lm.loginWithWeChat(activity, request, cb))).getClientCode());
        // Once WeChat answers with wx-user-1, the login creates an account linked to it, and a
        // second login finds the same uid.
        WXAPIFactory.standInRegisterAuthCode("wx-user-1");
        SolrarenSDKAccessToken token = login(cb -> lm.loginWithWeChat(activity, request, cb));
        assertEquals("wx-user-1", token.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.WeChat).getId());
        assertEquals(token.getUid(), login(cb -> lm.loginWithWeChat(activity, request, cb)).getUid());
    }

    @Test
    public void plainSignInTypesLogInWithTheRegisteredIdentityAndCancelWithoutOne() throws Exception {
        // Each row is the sign-in name, the account type it links and the job; NUTAKU and QIANGUO
        // are called with a null request.
        Object[][] types = {
                {"GOOGLE", SolrarenSDKAccountType.Google, (Job) cb -> lm.loginWithGooglePlayGame(activity, create(new LoginWithGooglePlayGameRequest()), cb)},
                {"OPPO", SolrarenSDKAccountType.OPPO_NET, (Job) cb -> lm.loginWithOppoNet(activity, create(new LoginWithOppoNetRequest()), cb)},
                {"NUTAKU", SolrarenSDKAccountType.NUTAKU, (Job) cb -> lm.loginWithNutaku(activity, null, cb)},
                {"QIANGUO", SolrarenSDKAccountType.QIANGUO, (Job) cb -> lm.loginWithQianGuo(activity, null, cb)},
        };
        for (Object[] type : types) {
            // Before anything is registered each type cancels with client code 100001.
            assertEquals(type[0] + " cancel", 100001, error(call((Job) type[2])).getClientCode());
            // Registers the identity "<name>-id", for example GOOGLE-id, which the next login must
            // link.
            PlainSignIn.register((String) type[0], type[0] + "-id", "t", "Pat");
            // All types run in one test, so their accounts pile up on the server; each has its own
            // id, so each login finds or makes its own account.
            assertEquals(type[0] + "-id", linked(login((Job) type[2]), (SolrarenSDKAccountType) type[1]).getId());
        }
    }

    @Test
    public void aVisitorKeepsItsAccountUntilItLinksAnother() throws Exception {
        // One request object, created with createAccount, serves all three visitor logins.
        final LoginWithVisitorRequest request = create(new LoginWithVisitorRequest());
        SolrarenSDKAccessToken first = login(cb -> lm.loginWithVisitor(activity, request, cb));
        assertNotNull(linked(first, SolrarenSDKAccountType.Visitor));
        // A second visitor login returns the same account.
        assertEquals(first.getUid(), login(cb -> lm.loginWithVisitor(activity, request, cb)).getUid());
        PlainSignIn.register("GOOGLE", "g-3", "t", "Gil");
        link(cb -> lm.linkGooglePlayGame(activity, cb));
        // After Google is linked to the visitor's account, a visitor login no longer returns it
        // and gives a different uid.
        assertNotEquals(first.getUid(), login(cb -> lm.loginWithVisitor(activity, request, cb)).getUid());
    }

    @Test
    public void anAccountIsMadeWithItsPasswordAndRefusesAnother() throws Exception {
        // The first login with createAccount makes the account ann with pw1; the same credentials
        // then log in to it.
        final LoginWithAccountRequest request = create(new LoginWithAccountRequest("ann", "pw1", false));
        String uid = login(cb -> lm.loginWithAccount(activity, request, cb)).getUid();
        assertEquals(uid, login(cb -> lm.loginWithAccount(activity, new LoginWithAccountRequest("ann", "pw1", false), cb)).getUid());
        // A wrong password for an existing account is refused with 5102.
        assertEquals(5102, error(call(cb -> lm.loginWithAccount(activity, new LoginWithAccountRequest("ann", "bad", false), cb))).getDomainCode());
    }

    @Test
    public void aCustomServiceLoginLeavesTheGamesAccountAlone() throws Exception {
        String uid = loginDevice().getUid();
        // The custom service login returns a token with another uid but leaves the current token
        // on the game's account.
        assertNotEquals(uid, login(cb -> lm.loginWithCustomSVC(activity, cb)).getUid());
        assertEquals(uid, SolrarenSDKAccessToken.currentAccessToken().getUid());
    }

    /** The server config gives the key encrypted for the app; a test has none, so the login stops. */
    @Test
    public void twitterLoginStopsWithoutTheKeyFromTheServerConfig() throws Exception {
        // A Twitter user is registered, yet the login stops before using it, with the client
        // message "twitter key is null" and no current token.
        TwitterAuthClient.standInRegisterUser(7L, "tom", "tom@b.example");
        SolrarenSDKError error = error(call(cb -> lm.loginWithTwitter(activity, create(new LoginWithTwitterRequest()), cb)));
        assertEquals("twitter key is null", error.getClientMessage());
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
    }

    @Test
    public void tapTapLoginRunsInACnGameWithTheClientOfTheOnlineConfig() throws Exception {
        // A CN config with its own game id, so the online config set below is the one the SDK gets
        // for it.
        Bundle cn = config("taptap");
        cn.putString("game_id", "10002");
        cn.putString("cn_game", "true");
        // The online config gives the TapTap client id and token inside cn_sdk_params.
        FrameworkRoutes.setOnlineConfig("10002", "{\"sdk_params\":{\"cn_sdk_params\":[{\"taptap_clientID\":\"c1\",\"taptap_clientToken\":\"t1\"}]}}");
        // Start runs again so init runs with the CN config.
        start(cn);
        TapTapLogin.standInRegisterUser("tap-1", "Tao", "");
        SolrarenSDKAccessToken token = login(cb -> lm.loginWithTaptap(activity, create(new LoginWithTapTapRequest()), cb));
        assertEquals("tap-1", linked(token, SolrarenSDKAccountType.TapTap).getId());
    }

    @Test
    public void marketGroupLoginTakesTheChannelsUser() throws Exception {
        // The HUAWEI_CN distributor routes the login through the market group platform.
        start(config("HUAWEI_CN"));
        SolrarenGroupSDK.registerUser("mg-1", "mg-token", "Meg");
        assertNotNull(login(cb -> lm.loginWithMarketGroupPlatform(activity, null, cb)).getUid());
        // The last login body names the MARKET_GROUP type and the channel's user id mg-1.
        assertTrue(lastLoginBody(), lastLoginBody().contains("\"MARKET_GROUP\"") && lastLoginBody().contains("mg-1"));
    }

    @Test
    public void autoLoginWithAPriorityLogsInWithThatTypeOrLinksItToTheRestoredAccount() throws Exception {
        LoginManager.standInRegisterUser("fb-2", "Fin", "fin@b.example");
        // The Facebook priority flow logs in with Facebook through the activity result and links
        // fb-2.
        Object byFacebook = callThroughActivityResult(cb -> lm.autoLoginAndLinkWithFacebookPriority(activity, cb));
        SolrarenSDKAccessToken token = ((SolrarenSDKLoginResult) byFacebook).getAccessToken();
        assertEquals("fb-2", linked(token, SolrarenSDKAccountType.Facebook).getId());
        call(cb -> lm.logout(activity, cb));
        WXAPIFactory.standInSetInstalled(true);
        WXAPIFactory.standInRegisterAuthCode("wx-2");
        // After logout the WeChat priority flow restores the saved Facebook account and links
        // WeChat wx-2 to it instead of making a new one.
        SolrarenSDKAccessToken restored = login(cb -> lm.autoLoginAndLinkWithWeChatPriority(activity, cb));
        assertEquals(token.getUid(), restored.getUid());
        assertEquals("wx-2", linked(restored, SolrarenSDKAccountType.WeChat).getId());
    }

    @Test
    public void eachTypeLinksToTheLoggedInAccount() throws Exception {
        // Each link below adds to the device account, one after the other.
        loginDevice();
        WXAPIFactory.standInSetInstalled(true);
        WXAPIFactory.standInRegisterAuthCode("wx-3");
        link(cb -> lm.linkWeChat(activity, cb));
        call(cb -> lm.fetchMobileAuthCode(activity, "13800000009", cb));
        // Links the mobile number with the code the server made for it just before.
        link(cb -> lm.linkMobile(activity, new LinkWithMobileRequest("13800000009", AccountRoutes.smsCode("13800000009")), cb));
        link(cb -> lm.linkWithAccount(activity, new LinkWithAccountRequest("acc-1", "pw", false), cb));
        LoginManager.standInRegisterUser("fb-3", "Flo", "flo@b.example");
        assertTrue(callThroughActivityResult(cb -> lm.linkFacebook(activity, cb)) instanceof LinkResult);
        AccountAuthManager.standInRegisterUser("hw-3", "hw-union-3", "Hal", "hal@b.example");
        // Begins the Huawei link and answers its screen straight to the activity's shadow, as in
        // the Huawei login test.
        AtomicReference<Object> huawei = begin(cb -> lm.linkHuaWei(activity, cb));
        shadowOf(activity).receiveResult(screen().intent, Activity.RESULT_OK, new Intent());
        assertTrue(String.valueOf(await(huawei)), huawei.get() instanceof LinkResult);
        FetchLinkedAccountResult all = (FetchLinkedAccountResult) call(cb -> lm.fetchCurrentLinkedAccount(activity, cb));
        // Device, WeChat, mobile, account, Facebook and Huawei make six linked accounts.
        assertEquals(6, all.getLinkedAccount().getAccounts().size());
        assertEquals("acc-1", all.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Account).getId());
    }

    @Test
    public void reLoginFlowRestoresTheLastAccountUntilTheLoginInfoIsCleared() throws Exception {
        String uid = loginDevice().getUid();
        call(cb -> lm.logout(activity, cb));
        // After logout the relogin flow restores the account saved by the device login.
        assertEquals(uid, login(cb -> lm.reLoginFlow(activity, cb)).getUid());
        lm.clearLoginInfo(activity);
        // The looper is idled before the check so that any work posted by clearLoginInfo has run.
        ShadowLooper.idleMainLooper();
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        // With the login info cleared nothing is left to restore, and the flow fails with client
        // code 100004.
        assertEquals(100004, error(call(cb -> lm.reLoginFlow(activity, cb))).getClientCode());
    }

    @Test
    public void garveVioLoginTakesTheStoreUserThatTheSdkInitSignedIn() throws Exception {
        Bundle store = config("GARVEVIO");
        // The GarveVio store reads its app id from this meta-data key.
        store.putString("com.garvevio.APP_ID", "app-1");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh RSA key pair: the SDK gets the public key and the store routes sign with the
        // private one.
        KeyPair keys = generator.generateKeyPair();
        // Sends all three store URLs to the store routes on the local backend server.
        SdkConfig.apiBaseUrl = SdkConfig.connectionBaseUrl = SdkConfig.webBaseUrl = BackendServer.start().baseUrl() + StoreRoutes.PATH;
        SdkConfig.defaultPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        StoreRoutes.setSigningKey(keys.getPrivate());
        // Clears an app id a previous test may have left, so the store takes it from this config.
        SdkContext.setAppId(null);
        // Signs the store user in before start, so SDK init finds it signed in.
        StoreRoutes.signIn("gil");
        start(store);
        SolrarenSDKAccessToken token = login(cb -> lm.loginWithGarveVio(activity, null, cb));
        // The linked GarveVio id must equal the user id the store saved in its prefs.
        assertEquals(PrefsStore.getUserId(), linked(token, SolrarenSDKAccountType.GARVEVIO).getId());
    }
}

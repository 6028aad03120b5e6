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
import com.solraren.authcore.info.ChangePasswordRequest;
import com.solraren.authcore.info.LinkResult;
import com.solraren.authcore.info.LinkWithEmailRequest;
import com.solraren.authcore.info.LoginWithDeviceRequest;
import com.solraren.authcore.info.LoginWithEmailRequest;
import com.solraren.authcore.info.LoginWithFacebookRequest;
import com.solraren.authcore.info.LoginWithHmsRequest;
import com.solraren.authcore.info.LoginWithMobileRequest;
import com.solraren.authcore.info.LoginWithWeChatRequest;
import com.solraren.authcore.info.SolrarenSDKLoginResult;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.ChangeBindPhoneInfo;
import com.solraren.sdk.commond.Info.LogUnlinkInfo;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.AccountRoutes;
import stub.backend.BackendServer;
import stub.signin.PlainSignIn;

/**
 * The login jobs as a game reaches them through SolrarenSDKLoginManager, against the account server
 * stand-in: login by type, relogin, link, unlink, delete, token check, codes and passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Activity activity;
    private final SolrarenSDKLoginManager lm = SolrarenSDKLoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        Bundle config = new Bundle();
        config.putString("game_id", "10001");
        config.putString("distributor", "GOOGLE_PLAY");
        config.putString("wechat_appid", "wx-app-1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = config;
        BackendServer server = BackendServer.start();
        SolrarenSDKCore.getInstance().setSdkUrl(server.baseUrl());
        AccountRoutes.reset();
        PlainSignIn.reset();
        LoginManager.standInReset();
        AccountAuthManager.standInReset();
        WXAPIFactory.standInReset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lm.clearLoginInfo(activity);
        // Logins wait for the SDK init, whose own job is tested with the framework: only its
        // outcome is set here, with the payment delegate it makes on the main thread.
        SDKPurchaseDelegate.getInstance();
        Field hasInit = SolrarenSDKCore.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.setBoolean(SolrarenSDKCore.getInstance(), true);
    }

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
        void run(SolrarenSDKCallback callback);
    }

    /** Runs a job and waits for what its callback got: the result or the error. */
    private static Object call(Job job) throws InterruptedException {
        final AtomicReference<Object> out = new AtomicReference<>();
        job.run(new SolrarenSDKCallback<Object>() {
            public void success(Object result) {
                out.set(result == null ? "null" : result);
            }

            public void failure(SolrarenSDKError error) {
                out.set(error);
            }
        });
        assertNotNull("no callback", await(out));
        return out.get();
    }

    private SolrarenSDKAccessToken login(Job job) throws InterruptedException {
        Object result = call(job);
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKLoginResult);
        return ((SolrarenSDKLoginResult) result).getAccessToken();
    }

    private SolrarenSDKAccessToken loginDevice() throws InterruptedException {
        final LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        return login(cb -> lm.loginWithDevice(activity, request, cb));
    }

    private static SolrarenSDKError error(Object result) {
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKError);
        return (SolrarenSDKError) result;
    }

    @Test
    public void deviceLoginMakesTheAccountOnceAndGivesTheSameOneAfter() throws Exception {
        SolrarenSDKAccessToken first = loginDevice();
        SolrarenSDKAccessToken second = loginDevice();
        assertTrue(first.isNew_account());
        assertEquals(first.getUid(), second.getUid());
        assertEquals(false, second.isNew_account());
        assertEquals(second.getUid(), SolrarenSDKAccessToken.currentAccessToken().getUid());
        assertNotNull(second.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Device));
        assertEquals(SolrarenSDKAccountType.Device, lm.lastLoginType(activity));
    }

    @Test
    public void aNewIdentityWithoutCreateIsRefusedByTheServer() throws Exception {
        Object result = call(cb -> lm.loginWithDevice(activity, new LoginWithDeviceRequest(), cb));
        assertEquals(5200, error(result).getDomainCode());
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
    }

    @Test
    public void autoLoginRestoresTheLastAccountWithItsReloginToken() throws Exception {
        String uid = loginDevice().getUid();
        assertEquals("success", call(cb -> lm.logout(activity, cb)));
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        Object result = call(cb -> lm.autoLoginAndLink(activity, cb));
        assertEquals(uid, ((SolrarenSDKLoginResult) result).getAccessToken().getUid());
        BackendServer.Request last = null;
        for (BackendServer.Request r : BackendServer.start().received()) {
            if (r.path.equals("/account/login")) {
                last = r;
            }
        }
        assertTrue(last.bodyText().contains("RELOGIN_AUTH"));
    }

    @Test
    public void googlePriorityLogsInWithGoogleAndFallsBackToTheDeviceWhenCancelled() throws Exception {
        SolrarenSDKAccessToken device = login(cb -> lm.autoLoginAndLinkWithGooglePlayPriority(activity, cb));
        assertNotNull(device.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Device));
        lm.clearLoginInfo(activity);
        PlainSignIn.register("GOOGLE", "g-1", "g-token", "Gina");
        SolrarenSDKAccessToken google = login(cb -> lm.autoLoginAndLinkWithGooglePlayPriority(activity, cb));
        assertNotEquals(device.getUid(), google.getUid());
        assertEquals("g-1", google.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Google).getId());
    }

    @Test
    public void emailLinkedWithItsCodeLogsInWithThePasswordAndOnlyWithIt() throws Exception {
        String uid = loginDevice().getUid();
        assertEquals("success", call(cb -> lm.fetchEmailAuthCode(activity, "a@b.example", cb)));
        final String code = AccountRoutes.emailCode("a@b.example");
        Object linked = call(cb -> lm.linkEmail(activity, new LinkWithEmailRequest("a@b.example", "pw1", code, null), cb));
        assertEquals("a@b.example", ((LinkResult) linked).getAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Email).getId());
        call(cb -> lm.logout(activity, cb));
        Object wrong = call(cb -> lm.loginWithEmail(activity, new LoginWithEmailRequest("a@b.example", "bad"), cb));
        assertEquals(5102, error(wrong).getDomainCode());
        assertEquals(uid, login(cb -> lm.loginWithEmail(activity, new LoginWithEmailRequest("a@b.example", "pw1"), cb)).getUid());
    }

    @Test
    public void linkedAccountsAreListedAndOneCanBeUnlinkedButNotTheLast() throws Exception {
        loginDevice();
        PlainSignIn.register("GOOGLE", "g-2", "t", "Gus");
        call(cb -> lm.linkGooglePlayGame(activity, cb));
        List<?> both = (List<?>) call(cb -> lm.linkAccountInfo(activity, cb));
        assertEquals(2, both.size());
        call(cb -> lm.logUnlink(activity, SolrarenSDKAccountType.Google, false, cb));
        assertNull(SolrarenSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Google));
        Object last = call(cb -> lm.logUnlink(activity, SolrarenSDKAccountType.Device, false, cb));
        assertEquals(5303, error(last).getDomainCode());
    }

    @Test
    public void aDeletedAccountIsGoneHereAndOnTheServer() throws Exception {
        loginDevice();
        assertTrue(call(cb -> lm.deleteAccount(activity, cb)) instanceof LogUnlinkInfo);
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        assertEquals(0, AccountRoutes.accountCount());
        assertEquals(100004, error(call(cb -> lm.deleteAccount(activity, cb))).getClientCode());
    }

    @Test
    public void aSessionTokenChecksUntilLogout() throws Exception {
        final String token = loginDevice().getSessionToken();
        assertEquals("", call(cb -> lm.verifySessionToken(activity, token, cb)));
        call(cb -> lm.logout(activity, cb));
        assertEquals(5001, error(call(cb -> lm.verifySessionToken(activity, token, cb))).getDomainCode());
    }

    @Test
    public void mobilePasswordIsSetByResetAndChangedWithTheOldOne() throws Exception {
        final String phone = "13800000001";
        assertEquals("success", call(cb -> lm.fetchMobileAuthCode(activity, phone, cb)));
        final LoginWithMobileRequest byCode = new LoginWithMobileRequest(phone, AccountRoutes.smsCode(phone), true, false);
        String uid = login(cb -> lm.loginWithMobile(activity, byCode, cb)).getUid();
        call(cb -> lm.fetchMobileAuthCode(activity, phone, cb));
        assertEquals("success", call(cb -> lm.resetPasswordWithMobile(activity, phone, AccountRoutes.smsCode(phone), "pw1", cb)));
        assertEquals(uid, login(cb -> lm.loginWithMobile(activity, new LoginWithMobileRequest(phone, "", "pw1", false), cb)).getUid());
        assertEquals(5102, error(call(cb -> lm.changePassword(activity, new ChangePasswordRequest("bad", "pw2"), cb))).getDomainCode());
        assertEquals("success", call(cb -> lm.changePassword(activity, new ChangePasswordRequest("pw1", "pw2"), cb)));
        assertEquals(uid, login(cb -> lm.loginWithMobile(activity, new LoginWithMobileRequest(phone, "", "pw2", false), cb)).getUid());
    }

    @Test
    public void theBoundPhoneMovesToTheNewNumberProvenByBothCodes() throws Exception {
        final String oldPhone = "13800000002";
        final String newPhone = "13800000003";
        call(cb -> lm.fetchMobileAuthCode(activity, oldPhone, cb));
        login(cb -> lm.loginWithMobile(activity, new LoginWithMobileRequest(oldPhone, AccountRoutes.smsCode(oldPhone), true, false), cb));
        call(cb -> lm.fetchMobileAuthCode(activity, oldPhone, cb));
        call(cb -> lm.fetchMobileAuthCode(activity, newPhone, cb));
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
        assertEquals("", await(out));
        assertEquals(newPhone, SolrarenSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Mobile).getId());
    }

    @Test
    public void facebookLoginCompletesWithTheActivityResultAndTheGraphProfile() throws Exception {
        LoginManager.standInRegisterUser("fb-1", "Fay", "fay@b.example");
        final LoginWithFacebookRequest request = new LoginWithFacebookRequest();
        request.setCreateAccount(true);
        final AtomicReference<Object> out = new AtomicReference<>();
        lm.loginWithFacebook(activity, request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            public void success(SolrarenSDKLoginResult result) {
                out.set(result);
            }

            public void failure(SolrarenSDKError error) {
                out.set(error);
            }
        });
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        SolrarenSDKCore.getInstance().onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent());
        Object result = await(out);
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKLoginResult);
        SolrarenSDKThirdPartyAccount facebook = ((SolrarenSDKLoginResult) result).getAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.Facebook);
        assertEquals("fb-1", facebook.getId());
        assertEquals("Fay", facebook.getNickname());
    }

    @Test
    public void huaweiSignInScreenOpensWhenTheSilentSignInIsRefused() throws Exception {
        AccountAuthManager.standInRegisterUser("hw-open-1", "hw-union-1", "Hua", "hua@b.example");
        final AtomicReference<Object> out = new AtomicReference<>();
        final LoginWithHmsRequest request = new LoginWithHmsRequest();
        request.setCreateAccount(true);
        lm.loginWithHms(activity, request, new SolrarenSDKCallback<SolrarenSDKLoginResult>() {
            public void success(SolrarenSDKLoginResult result) {
                out.set(result);
            }

            public void failure(SolrarenSDKError error) {
                out.set(error);
            }
        });
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertEquals(AccountAuthManager.SIGN_IN_ACTION, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Object result = await(out);
        assertTrue(String.valueOf(result), result instanceof SolrarenSDKLoginResult);
        assertEquals("hw-open-1", ((SolrarenSDKLoginResult) result).getAccessToken().getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.HUAWEI).getId());
    }

    @Test
    public void aUserVerifyOnlyAnswersAnAuthCodeThatTheLoginAfterCarries() throws Exception {
        call(cb -> lm.fetchEmailAuthCode(activity, "v@b.example", cb));
        final String code = AccountRoutes.emailCode("v@b.example");
        final LoginWithEmailRequest verify = new LoginWithEmailRequest("v@b.example", "pw");
        verify.setCode(code);
        verify.setUserVerify(true);
        SolrarenSDKAccessToken.UserVerifyResult verified = login(cb -> lm.loginWithEmail(activity, verify, cb)).getUserVerifyResult();
        assertEquals("", verified.getUid());
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        final LoginWithEmailRequest request = new LoginWithEmailRequest("v@b.example", "pw");
        request.setCode(code);
        request.setCreateAccount(true);
        request.setAuthCode(verified.getAuthCode());
        assertTrue(login(cb -> lm.loginWithEmail(activity, request, cb)).isNew_account());
        assertEquals(5101, error(call(cb -> lm.loginWithEmail(activity, request, cb))).getDomainCode());
    }

    @Test
    public void weChatLoginSendsTheCodeWeChatAnswersAndCancelsWithoutOne() throws Exception {
        WXAPIFactory.standInSetInstalled(true);
        final LoginWithWeChatRequest request = new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        assertEquals(100001, error(call(cb -> lm.loginWithWeChat(activity, request, cb))).getClientCode());
        WXAPIFactory.standInRegisterAuthCode("wx-user-1");
        SolrarenSDKAccessToken token = login(cb -> lm.loginWithWeChat(activity, request, cb));
        assertEquals("wx-user-1", token.getLinkedAccount().getAccountWithType(SolrarenSDKAccountType.WeChat).getId());
        assertEquals(token.getUid(), login(cb -> lm.loginWithWeChat(activity, request, cb)).getUid());
    }
}

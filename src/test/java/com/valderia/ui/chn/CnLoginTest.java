/*
 * Drives the CN login screens that the game's sdkLogin opens, and checks for a LoginSuccess result
 * on the UIListener or, in the failing cases, for none. Each test starts the game with an online
 * config whose otherLogin list decides the alternative methods offered. It registers the identity
 * a sign-in should return (carrier number, WeChat code, TapTap user or channel user) and then
 * clicks through. With no carrier identity registered, login lands on the SMS page, which
 * openSmsPage waits for; most tests begin there. Server traffic is checked through
 * BackendServer.received and AccountRoutes.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solraren.market_group_sdk.SolrarenGroupSDK;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.AccountRoutes;
import stub.signin.PlainSignIn;

/** The CN login screens, opened by the game's sdkLogin. */
@RunWith(RobolectricTestRunner.class)
public class CnLoginTest extends CnGameTestBase {
    static final String PHONE = "13800138000";
    /**
     * OTHERS offers WeChat and device login; the guest test reaches the latter through linear1.
     * TAPTAP offers only TapTap and supplies its client id and token.
     */
    static final String OTHERS = config("\"otherLogin\":[{\"method\":\"WECHAT\"},{\"method\":\"DEVICE\"}]", "");
    static final String TAPTAP = config("\"otherLogin\":[{\"method\":\"TAPTAP\"}]", "\"taptap_clientID\":\"cid\",\"taptap_clientToken\":\"ctk\"");

    /**
     * Counts requests whose path ends in /account/login, so a test can see that a login was
     * attempted even when it produces no result.
     */
    long logins() {
        return server.received().stream().filter(r -> r.path.endsWith("/account/login")).count();
    }

    void login() {
        activity.OnGarreRoCallMethod(new String[]{"sdkLogin"});
    }

    /** One-key login fails over to the SMS page when the carrier's sign-in is cancelled. */
    void openSmsPage() {
        login();
        awaitView(R.id.chn_login_phone_authcode_tv_kefu);
    }

    @Test
    public void oneKeyLoginLogsInWithTheCarriersNumber() {
        startGame(config("", ""));
        // With a carrier identity registered, one-key login succeeds without the SMS page
        // appearing.
        PlainSignIn.register("MOBILE_ONE_CLICK", PHONE, "carrier-token", null);
        login();
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
    }

    @Test
    public void smsCodeLoginSubmitsTheFourDigitsTyped() {
        startGame(config("", ""));
        openSmsPage();
        type(R.id.edittext0, PHONE);
        click(R.id.xieyi_imageview1);
        // button0 sends the code. Typing it into et0 is enough to log in, with no separate submit
        // click.
        click(R.id.button0);
        await(() -> AccountRoutes.smsCode(PHONE) != null);
        type(R.id.et0, AccountRoutes.smsCode(PHONE));
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
    }

    /** With the active code switched on, the SMS login first verifies the user, then logs in with the auth code. */
    @Test
    public void activeCodeLoginVerifiesTheUserFirst() {
        startGame(config("", "\"enable_active_code\":1"));
        // Counted before logging in, so the assertion isolates the single userVerify request this
        // login adds.
        long verified = server.received().stream().filter(r -> r.path.endsWith("/account/userVerify")).count();
        openSmsPage();
        type(R.id.edittext0, PHONE);
        click(R.id.xieyi_imageview1);
        click(R.id.button0);
        await(() -> AccountRoutes.smsCode(PHONE) != null);
        type(R.id.et0, AccountRoutes.smsCode(PHONE));
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
        assertEquals(verified + 1, server.received().stream().filter(r -> r.path.endsWith("/account/userVerify")).count());
    }

    @Test
    public void registerLogsInTheNewAccount() {
        startGame(config("", ""));
        openSmsPage();
        // Two clicks on textView3 reach the register form, with et0 for the phone and et1 to et3
        // for the code and the password twice.
        click(R.id.textView3);
        click(R.id.textView3);
        type(R.id.et0, PHONE);
        click(R.id.btn1);
        await(() -> AccountRoutes.smsCode(PHONE) != null);
        type(R.id.et1, AccountRoutes.smsCode(PHONE));
        type(R.id.et2, "abc123");
        type(R.id.et3, "abc123");
        click(R.id.xieyi_imageview1);
        click(R.id.btn0);
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
        // Registering created exactly one account on the server.
        assertEquals(1, AccountRoutes.accountCount());
    }

    @Test
    public void weChatLoginCompletesWithTheRegisteredCode() {
        // The app id is written to meta-data before startGame, so it is in place when the SDK
        // initialises.
        activityConfig("wechat_appid", "wx-app");
        startGame(OTHERS);
        WXAPIFactory.standInSetInstalled(true);
        WXAPIFactory.standInRegisterAuthCode("wx-code");
        openSmsPage();
        // textView4 shows the other-methods row, where linear0 is WeChat and linear1 is guest
        // login.
        click(R.id.textView4);
        click(R.id.xieyi_imageview1);
        click(R.id.linear0);
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
    }

    @Test
    public void guestLogin() {
        startGame(OTHERS);
        openSmsPage();
        click(R.id.textView4);
        click(R.id.xieyi_imageview1);
        click(R.id.linear1);
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
    }

    /** HUAWEI_CN is the market-group channel: the login screen logs in through the channel SDK. */
    @Test
    public void huaweiChannelLogsInThroughTheChannelSdk() {
        activityConfig("distributor", "HUAWEI_CN");
        // The channel user is registered before start; the assertion below requires its id hw-1 in
        // a login request body.
        SolrarenGroupSDK.registerUser("hw-1", "hw-token", "Hal");
        startGame(config("", ""));
        login();
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/account/login") && r.bodyText().contains("hw-1")));
    }

    @Test
    public void tapTapLoginOnTheTapTapChannel() {
        startGame(TAPTAP);
        TapTapLogin.standInRegisterUser("tap-open-id", "Tapper", "");
        login();
        click(R.id.xieyi_imageview1);
        click(R.id.linear3);
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
    }

    /** The SMS page sends a code only to a valid number, and only once the terms are agreed (on the page or in the popup). */
    @Test
    public void smsPageChecksTheNumberAndTheAgreementBeforeSending() {
        startGame(config("", ""));
        openSmsPage();
        // Ten digits, one short of PHONE's eleven, is rejected with a toast before any code is
        // sent.
        type(R.id.edittext0, "1380013800");
        click(R.id.button0);
        assertEquals("请输入正确的手机号", lastToast());
        type(R.id.edittext0, PHONE);
        // With the agreement unticked, each button0 opens a popup. The first is closed with btn0
        // and the second answered with btn1, after which still no code has gone out; only the next
        // button0 sends one.
        click(R.id.button0);
        click(R.id.btn0);
        click(R.id.button0);
        click(R.id.btn1);
        assertEquals(null, AccountRoutes.smsCode(PHONE));
        click(R.id.button0);
        await(() -> AccountRoutes.smsCode(PHONE) != null);
        long logins = logins();
        // Types a code certain to be wrong: 1111 if the issued code happens to be 0000, else 0000.
        // The test then waits for the login request and settles, expecting no result.
        type(R.id.et0, "0000".equals(AccountRoutes.smsCode(PHONE)) ? "1111" : "0000");
        await(() -> logins() > logins);
        settle();
        assertTrue(results.isEmpty());
    }

    /** A cancelled sign-in (no identity registered, or WeChat not installed) logs nobody in. */
    @Test
    public void cancelledSignInsLogNobodyIn() {
        activityConfig("wechat_appid", "wx-app");
        startGame(OTHERS);
        // The first WeChat click comes before the app is marked installed. The second comes with
        // installed set and a null code, so the request is sent but the sign-in is cancelled.
        WXAPIFactory.standInRegisterAuthCode("wx-code");
        openSmsPage();
        click(R.id.textView4);
        click(R.id.xieyi_imageview1);
        click(R.id.linear0);
        WXAPIFactory.standInSetInstalled(true);
        WXAPIFactory.standInRegisterAuthCode(null);
        click(R.id.linear0);
        await(() -> !WXAPIFactory.standInSent().isEmpty());
        settle();
        assertEquals("Operate Canceled(100001)", lastToast());
        assertTrue(results.isEmpty());
        assertEquals(0, AccountRoutes.accountCount());
    }
}

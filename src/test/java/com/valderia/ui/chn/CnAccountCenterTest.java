/*
 * Drives the CN account center of a logged-in player and checks the result each action reports to
 * the UIListener collected in CnGameTestBase. Each test starts the game with CENTER, logs in as a
 * guest or by SMS, and asks the game for showUserCenter. CENTER offers WeChat, mobile and TapTap
 * binding, turns on account deletion and changing the bound phone, and supplies the
 * customer-service and contract URLs. SMS codes are read back from AccountRoutes once the server
 * has issued them.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.backend.AccountRoutes;
import stub.backend.ServiceRoutes;

/** The CN account center, opened by the game's showUserCenter for a logged-in player. */
@RunWith(RobolectricTestRunner.class)
public class CnAccountCenterTest extends CnGameTestBase {
    static final String PHONE = "13900139000";
    /**
     * The third argument goes before loginui_config inside sdk_params, so it ends with a comma.
     * The deleteContract and customer_url values are the prefixes that the deletion and
     * customer-service tests expect the opened pages to start with.
     */
    static final String CENTER = config("\"otherLogin\":[{\"method\":\"WECHAT\"},{\"method\":\"MOBILE\"},{\"method\":\"TAPTAP\"}]",
            "\"taptap_clientID\":\"cid\",\"taptap_clientToken\":\"ctk\",\"enable_delete_account\":1,\"enable_change_bind_mobile\":1",
            "\"customer_urls\":[{\"customer_url\":\"https://help.example/chat\",\"enable\":true}],"
                    + "\"AccountContracts\":[{\"termService\":\"https://docs.example/terms\",\"privacyContract\":\"https://docs.example/privacy\",\"deleteContract\":\"https://help.example/delete\"}],");

    /**
     * Returns only once the delete-account text is shown, so callers can click the center's rows
     * straight away.
     */
    void openCenter(String phone) {
        startGame(CENTER);
        loggedIn(phone);
        activity.OnGarreRoCallMethod(new String[]{"showUserCenter"});
        awaitView(R.id.tv_delete_account);
    }

    /**
     * Row rl0 opens the bindings page, and clo_tv0 marks it as shown; the WeChat test later checks
     * that label's text.
     */
    void openBindings(String phone) {
        openCenter(phone);
        click(R.id.rl0);
        awaitView(R.id.clo_tv0);
    }

    /**
     * Gives the URL when the next started intent carries data, else its component class name, or
     * null when nothing started. Each call takes one intent off the shadow's queue.
     */
    String nextPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void bindWeChat() {
        activityConfig("wechat_appid", "wx-app");
        openBindings(null);
        // WeChat is marked installed and an auth code is registered before the click, so the bind
        // completes with that code.
        WXAPIFactory.standInSetInstalled(true);
        WXAPIFactory.standInRegisterAuthCode("wx-bind-code");
        click(R.id.linear0);
        assertEquals("LinkSuccessful:WECHAT", awaitResult());
        assertEquals("已绑定微信", ((TextView) view(R.id.clo_tv0)).getText().toString());
    }

    @Test
    public void bindTapTap() {
        openBindings(null);
        TapTapLogin.standInRegisterUser("tap-bind", "Tapper", "");
        click(R.id.linear3);
        assertEquals("LinkSuccessful:TAPTAP", awaitResult());
    }

    @Test
    public void bindPhoneWithTheCodeSentToIt() {
        openBindings(null);
        click(R.id.linear1);
        type(R.id.et0, PHONE);
        click(R.id.btn1);
        // The server sends the code on another thread, so the test waits until AccountRoutes holds
        // one for this phone before typing it.
        await(() -> AccountRoutes.smsCode(PHONE) != null);
        type(R.id.et1, AccountRoutes.smsCode(PHONE));
        click(R.id.btn0);
        assertEquals("LinkSuccessful:MOBILE", awaitResult());
    }

    @Test
    public void switchAccountLogsOut() {
        openCenter(null);
        click(R.id.rl2);
        assertEquals("Logout:", awaitResult());
    }

    @Test
    public void setPasswordThenLogInWithIt() {
        openCenter(PHONE);
        click(R.id.rl1);
        click(R.id.btn1);
        await(() -> AccountRoutes.smsCode(PHONE) != null);
        type(R.id.et1, AccountRoutes.smsCode(PHONE));
        type(R.id.et2, "pass99");
        type(R.id.et3, "pass99");
        click(R.id.btn0);
        awaitView(R.id.tv_delete_account);
        click(R.id.rl2);
        // Drops the Logout result from switching account. Otherwise awaitResult would return at
        // once with that older entry instead of waiting for the login.
        results.clear();
        baseView.showLoginView();
        // These clicks reach the phone-and-password form. xieyi_imageview1 ticks the agreement
        // before button0 logs in with the new password.
        click(R.id.chn_login_taptap_iv0);
        click(R.id.textView3);
        type(R.id.edittext0, PHONE);
        type(R.id.edittext1, "pass99");
        click(R.id.xieyi_imageview1);
        click(R.id.button0);
        assertTrue(awaitResult().startsWith("LoginSuccess:"));
    }

    @Test
    public void changeTheBoundPhoneLogsOut() {
        openBindings(PHONE);
        click(R.id.layout_change_bind_phone);
        String newPhone = "13700137000";
        click(R.id.btn_send_old_code);
        type(R.id.edit_new_phone, newPhone);
        click(R.id.btn_send_new_code);
        // The old and the new phone each get their own code, and both must be recorded before
        // either is typed.
        await(() -> AccountRoutes.smsCode(PHONE) != null && AccountRoutes.smsCode(newPhone) != null);
        type(R.id.edit_old_verify_code, AccountRoutes.smsCode(PHONE));
        type(R.id.edit_new_verify_code, AccountRoutes.smsCode(newPhone));
        type(R.id.edit_id_card, "11010519491231002X");
        click(R.id.btn_change_bind_now);
        assertEquals("Logout:", awaitResult());
    }

    @Test
    public void deleteAccountOpensThePageAndADeletionThereLogsOut() {
        openCenter(null);
        click(R.id.tv_delete_account);
        assertTrue(nextPage().startsWith("https://help.example/delete?"));
        // Deletes the account on the server as customer service would. The main looper is then
        // advanced 60 seconds so delayed work can run before the Logout result is expected.
        ServiceRoutes.deleteAccountByCustomer(SolrarenSDKAccessToken.currentAccessToken().getUid());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Logout:", awaitResult());
    }

    @Test
    public void termsAndCustomerService() {
        openCenter(null);
        TextView terms = (TextView) view(R.id.tv0);
        ((Spannable) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertTrue(nextPage().endsWith("MyWebViewActivity"));
        click(R.id.chn_banner_textView0);
        assertTrue(nextPage().startsWith("https://help.example/chat?"));
    }
}

/*
 * Feeds SolrarenSDKError values to BaseView.SDKErrorToast on a GOOGLE_PLAY game and reads back
 * what the player sees. server() builds an error in the SDKErrorDomainSDKServer domain with a
 * domain code and message. toast() drains the main looper before reading the latest toast's text
 * view. The cases show how the text follows the error: by code, and for code 1019 by message too.
 * An unknown code falls back to the server's message. Code 5006 shows a confirm popup that logs
 * out only after the tap.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.core.info.SolrarenSDKError;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * BaseView.SDKErrorToast on the overseas game's view: the player reads an SDK error in the
 * game's language, and an expired login asks the player to log in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKErrorToastTest {

    private OverseaGame game;

    @Before
    public void setUp() {
        game = new OverseaGame("GOOGLE_PLAY");
    }

    private static SolrarenSDKError server(int code, String message) {
        // The builder's code is 0; what picks the text is the domain code and the domain message.
        return SolrarenSDKError.newBuilder(0).setErrorDomain("SDKErrorDomainSDKServer").setDomainCode(code).setDomainMessage(message).build();
    }

    private String toast() {
        // Without draining the main looper, the toast posted there would not exist yet, and
        // getLatestToast could return an earlier one.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void errorsShowTheTextOfTheirCodeElseTheServersMessage() {
        game.baseView.SDKErrorToast(server(5003, "NOT_REGISTERED"));
        assertEquals(game.activity.getString(R.string.uicore_no_register), toast());
        game.baseView.SDKErrorToast(server(1019, "DUP_LOGIN_NAME"));
        assertEquals(game.activity.getString(R.string.uicore_account_already_exists), toast());
        // The same code 1019 with another message gives a different text: DUP_LOGIN_NAME maps to
        // account-exists, CODE_EXPIRED to the verification-code error.
        game.baseView.SDKErrorToast(server(1019, "CODE_EXPIRED"));
        assertEquals(game.activity.getString(R.string.uicore_yan_zheng_ma_cuo_wu), toast());
        // A client-domain error, code 100010, maps to the network-error text rather than showing
        // its client message.
        game.baseView.SDKErrorToast(SolrarenSDKError.newBuilder(100010).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage("offline").build());
        assertEquals(game.activity.getString(R.string.uicore_net_error), toast());
        // 4242 has no text of its own, so the server message is shown as it stands.
        game.baseView.SDKErrorToast(server(4242, "Server is busy"));
        assertEquals("Server is busy", toast());
    }

    @Test
    public void aVerificationErrorWithoutAServerMessageShowsTheCodeText() {
        // With a null message, code 1019 still maps to the verification-code text.
        game.baseView.SDKErrorToast(server(1019, null));
        assertEquals(game.activity.getString(R.string.uicore_yan_zheng_ma_cuo_wu), toast());
    }

    /** The popup holds the logout back until the player confirms; then the login is gone. */
    @Test
    public void anExpiredLoginAsksToLogInAgainAndLogsOut() {
        game.logIn();
        game.baseView.SDKErrorToast(server(5006, "relogin token invalid"));
        assertEquals(game.activity.getString(R.string.uicore_Current_login_invalid_Please_relogin), game.text(R.id.tv_tip_content));
        // Nothing is heard before the tap: the logout waits for confirmation.
        assertTrue(game.heard.isEmpty());

        game.tap(R.id.btn_confirm);
        assertEquals("Logout ", game.awaitHeard("Logout"));
        assertNull(SolrarenSDKAccessToken.currentAccessToken());
        // After the logout, the main_login_ui_status preference is expected to be true, and the
        // popup is expected to be closed.
        assertTrue(PreferencesUtil.getBoolean(game.activity, "main_login_ui_status"));
        assertNull(game.find(R.id.tv_tip_content));
    }
}

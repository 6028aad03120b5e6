/*
 * Tests each overseas login path through the screens BaseView opens, ending when the game's
 * UIListener hears LoginSuccess. Accounts needed beforehand are created through the SDK and then
 * logged out. Third-party users are registered with LoginManager or PlainSignIn. Codes are read
 * back from AccountRoutes. Each result string is checked for the login type, the third-party id or
 * the new-account flag it carries.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.login.LoginManager;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.R;
import com.valderia.ui.utils.InMemoryAndroidKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.AccountRoutes;
import stub.signin.PlainSignIn;

/**
 * The overseas login screens as a player uses them: the game asks BaseView for the login, the
 * player taps and types, and the result reaches the game's UIListener.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountUITest {

    private OverseaGame game;

    @Before
    public void setUp() {
        // Each test gets a fresh game, whose constructor clears the login info, so every test
        // starts with nobody logged in.
        game = new OverseaGame("GOOGLE_PLAY");
    }

    @Test
    public void aFirstStartLogsInWithTheDevice() {
        game.baseView.showLoginView();
        String login = game.awaitHeard("LoginSuccess");
        // On a first start, showLoginView needs no input: it logs in with the device and marks the
        // account as new.
        assertTrue(login, login.contains("\"loginType\":\"DEVICE\"") && login.contains("\"newAccount\":true"));
    }

    @Test
    public void facebookLogsInAsTheRegisteredUserAndACancelKeepsTheLoginScreen() {
        game.baseView.loginPopView();
        game.tap(R.id.olb_iv0);
        game.returnFromFacebook();
        // settle idles the looper for a fixed number of passes instead of waiting for a result.
        // That lets the assertions below confirm that nothing arrived.
        game.settle();
        // With no Facebook user registered, the returned result gives no login, and the login
        // screen stays up.
        assertNull(game.heardOf("LoginSuccess"));
        assertNotNull(game.find(R.id.login_index_bt_login));

        LoginManager.standInRegisterUser("fb-7", "Ann", "ann@example.com");
        game.tap(R.id.olb_iv0);
        game.returnFromFacebook();
        // The same tap succeeds once a user is registered, and the login carries that user's id as
        // thirdAccountId.
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"thirdAccountId\":\"fb-7\""));
    }

    @Test
    public void googleLogsInAsTheRegisteredPlayer() {
        PlainSignIn.register("GOOGLE", "g-42", "g-token", "Bo");
        game.baseView.loginPopView();
        game.tap(R.id.olb_rl1);
        // Google needs no activity result. The registered player's id comes back as
        // thirdAccountId.
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"thirdAccountId\":\"g-42\""));
    }

    @Test
    public void anAccountNameAndPasswordLogIn() {
        // namedAccount logs out after creating the account, so the login screen has to take the
        // name and password that are typed below.
        game.namedAccount("player01", "secret12");
        game.baseView.loginPopView();
        game.type(R.id.login_index_et_account, "player01");
        game.type(R.id.login_index_et_pwd, "secret12");
        game.tap(R.id.login_index_bt_login);
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"loginType\":\"ACCOUNT\""));
    }

    @Test
    public void anEmailAndItsPasswordLogIn() {
        game.emailAccount("cat@example.com", "secret12");
        game.baseView.loginPopView();
        game.type(R.id.login_index_et_account, "cat@example.com");
        game.type(R.id.login_index_et_pwd, "secret12");
        game.tap(R.id.login_index_bt_login);
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"thirdAccountId\":\"cat@example.com\""));
    }

    /** The password kept for the next login is stored encrypted and filled in again when the login screen opens. */
    @Test
    public void theRememberedPasswordIsKeptEncryptedAndFilledInAgain() {
        // Installs an in-memory Android key store before anything stores the password.
        InMemoryAndroidKeyStore.install();
        game.emailAccount("ant@example.com", "secret12");
        game.baseView.loginPopView();
        game.type(R.id.login_index_et_account, "ant@example.com");
        game.type(R.id.login_index_et_pwd, "secret12");
        game.tap(R.id.login_index_bt_login);
        game.awaitHeard("LoginSuccess");
        String stored = PreferencesUtil.getString(game.activity, "history_account");
        // The saved history holds the account name but not the password in plain text.
        assertTrue(stored, stored.contains("ant@example.com") && !stored.contains("secret12"));

        game.baseView.loginPopView();
        // Reopening the login screen fills the password field with the original text, read back
        // from the stored history.
        assertEquals("secret12", game.text(R.id.login_index_et_pwd));
    }

    @Test
    public void aMobileNumberLogsInWithTheCodeSentToIt() {
        game.baseView.loginPopView();
        game.tap(R.id.olb_rl3);
        game.type(R.id.obm_et0, "123456789");
        game.tap(R.id.obm_btn0);
        // As with binding, the typed number 123456789 is filed with +60 in front.
        OverseaGame.idleUntil(() -> AccountRoutes.smsCode("+60123456789") != null);
        game.type(R.id.obm_et1, AccountRoutes.smsCode("+60123456789"));
        // The mobile screen reuses the login button id for its confirm button.
        game.tap(R.id.login_index_bt_login);
        assertTrue(game.awaitHeard("LoginSuccess").contains("\"loginType\":\"MOBILE\""));
    }

    @Test
    public void registeringAnEmailLogsTheNewAccountIn() {
        game.baseView.loginPopView();
        game.tap(R.id.login_index_bt_register);
        game.type(R.id.login_index_et_account, "dog@example.com");
        game.tap(R.id.forget_password_next_send);
        OverseaGame.idleUntil(() -> AccountRoutes.emailCode("dog@example.com") != null);
        game.type(R.id.editTextNumber, AccountRoutes.emailCode("dog@example.com"));
        game.type(R.id.login_index_et_pwd, "secret12");
        // The register screen's confirm button has the id tipes_bt_screen_shot. The new account is
        // logged in and marked as new.
        game.tap(R.id.tipes_bt_screen_shot);
        String login = game.awaitHeard("LoginSuccess");
        assertTrue(login, login.contains("\"thirdAccountId\":\"dog@example.com\"") && login.contains("\"newAccount\":true"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() {
        game.emailAccount("eel@example.com", "secret12");
        game.baseView.loginPopView();
        game.type(R.id.login_index_et_account, "eel@example.com");
        game.tap(R.id.login_index_tv_pwd);
        // The account typed on the login screen is carried over to the forgotten-password screen.
        assertEquals("eel@example.com", game.text(R.id.forget_password_next_tv_email));
        game.tap(R.id.forget_password_next_send);
        OverseaGame.idleUntil(() -> AccountRoutes.emailCode("eel@example.com") != null);
        game.type(R.id.forget_password_next_et_code, AccountRoutes.emailCode("eel@example.com"));
        game.type(R.id.forget_password_next_et0, "newpass34");
        game.type(R.id.forget_password_next_et1, "newpass34");
        game.tap(R.id.forget_password_next_bt_recover);

        // After the recovery, the login screen's fields are found and filled again to log in with
        // the new password.
        game.type(R.id.login_index_et_account, "eel@example.com");
        game.type(R.id.login_index_et_pwd, "newpass34");
        game.tap(R.id.login_index_bt_login);
        assertTrue(game.awaitHeard("LoginSuccess").contains("eel@example.com"));
    }
}

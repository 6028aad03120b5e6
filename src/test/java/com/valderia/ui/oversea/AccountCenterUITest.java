/*
 * Tests the overseas account center by driving an OverseaGame the way a player would. Each test
 * logs in, either as the device's own account or through an e-mail account made beforehand. It
 * opens the center, then taps and types on views by id. Outcomes are read from the UIListener
 * strings that awaitHeard returns and from labels on screen. Mailed and texted codes are read back
 * from AccountRoutes once the send has gone through.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.facebook.login.LoginManager;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.valderia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.backend.AccountRoutes;
import stub.signin.PlainSignIn;

/**
 * The overseas account center of a logged-in player: the UID to copy, the accounts to bind, the
 * password reset and the switch of account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterUITest {

    /**
     * A new game is built before each test. Its constructor resets the account routes, sign-in
     * registrations and login info, so nothing carries over between tests.
     */
    private OverseaGame game;

    @Before
    public void setUp() {
        game = new OverseaGame("GOOGLE_PLAY");
    }

    /**
     * Waits for button3, the view that switchingAccountLogsOutAfterTheGuestWarning taps to switch
     * account, as proof the center is on screen.
     */
    private void openAccountCenter() {
        game.baseView.showAccountCenter();
        game.await(R.id.button3);
    }

    @Test
    public void theUidIsShownAndCopied() {
        game.logIn();
        // The UID is read from the current token before the center opens, so the label and the
        // clipboard are checked against the account actually logged in.
        String uid = SolrarenSDKAccessToken.currentAccessToken().getUid();
        openAccountCenter();
        // endsWith allows the label to carry text before the UID.
        assertTrue(game.text(R.id.textView23).endsWith(uid));
        game.tap(R.id.imageView19);
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the icon copies the UID as the first item of the primary clip.
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bindingFacebookMarksItBound() {
        game.logIn();
        // The user is registered before the tap so that the Facebook result handed back below
        // binds a known account.
        LoginManager.standInRegisterUser("fb-9", "Cy", "cy@example.com");
        openAccountCenter();
        game.tap(R.id.constraintLayout7);
        game.returnFromFacebook();
        // awaitHeard returns the listener's type and payload joined by a space, so this binding
        // reports "LinkSuccessful FACEBOOK".
        assertEquals("LinkSuccessful FACEBOOK", game.awaitHeard("LinkSuccessful"));
        assertEquals(game.activity.getString(R.string.uicore_Bound), game.text(R.id.textView25));
    }

    @Test
    public void bindingGoogleMarksItBound() {
        game.logIn();
        // The Google account is registered beforehand. Unlike Facebook, no activity result has to
        // be handed back.
        PlainSignIn.register("GOOGLE", "g-9", "g-token", "Cy");
        openAccountCenter();
        game.tap(R.id.constraintLayout8);
        assertEquals("LinkSuccessful GOOGLE", game.awaitHeard("LinkSuccessful"));
        assertEquals(game.activity.getString(R.string.uicore_Bound), game.text(R.id.textView27));
    }

    @Test
    public void bindingAnEmailTakesTheMailedCodeAndAPassword() {
        game.logIn();
        openAccountCenter();
        game.tap(R.id.constraintLayout9);
        game.type(R.id.login_index_et_account, "fox@example.com");
        game.tap(R.id.forget_password_next_send);
        // The send runs off the main thread, so the looper is idled until a code for this address
        // has been recorded.
        OverseaGame.idleUntil(() -> AccountRoutes.emailCode("fox@example.com") != null);
        game.type(R.id.editTextNumber, AccountRoutes.emailCode("fox@example.com"));
        game.type(R.id.edit_first_password, "secret12");
        game.type(R.id.edit_confirm_password, "secret12");
        game.tap(R.id.tipes_bt_screen_shot);
        assertEquals("LinkSuccessful EMAIL", game.awaitHeard("LinkSuccessful"));
    }

    @Test
    public void bindingAMobileTakesTheTextedCode() {
        game.logIn();
        openAccountCenter();
        game.tap(R.id.constraintLayout_phone);
        game.type(R.id.obm_et0, "987654321");
        game.tap(R.id.obm_btn0);
        // The typed number 987654321 is filed as +60987654321, so the code is looked up under that
        // number with +60 in front.
        OverseaGame.idleUntil(() -> AccountRoutes.smsCode("+60987654321") != null);
        game.type(R.id.obm_et1, AccountRoutes.smsCode("+60987654321"));
        game.tap(R.id.obm_btn1);
        assertEquals("LinkSuccessful MOBILE", game.awaitHeard("LinkSuccessful"));
    }

    /**
     * emailAccount creates the account and then logs out. The login screen then logs in by e-mail,
     * so the player is an e-mail account, which the password-reset tests need.
     */
    private void logInWithEmail(String email) {
        game.emailAccount(email, "secret12");
        game.baseView.loginPopView();
        game.type(R.id.login_index_et_account, email);
        game.type(R.id.login_index_et_pwd, "secret12");
        game.tap(R.id.login_index_bt_login);
        game.awaitHeard("LoginSuccess");
    }

    @Test
    public void theBoundEmailsPasswordIsResetWithTheMailedCode() {
        logInWithEmail("gnu@example.com");
        openAccountCenter();
        game.tap(R.id.textView31);
        // Tapping textView31 alone sends the mail, since a code for the address is awaited before
        // anything else is typed.
        OverseaGame.idleUntil(() -> AccountRoutes.emailCode("gnu@example.com") != null);
        assertTrue(game.text(R.id.textView37).endsWith("g**@example.com"));
        game.type(R.id.editTextNumber2, AccountRoutes.emailCode("gnu@example.com"));
        game.type(R.id.forget_password_next_et0, "newpass56");
        game.tap(R.id.tipes_bt_screen_shot);
        // Seeing button3 again means the reset returned to the account center.
        assertNotNull(game.await(R.id.button3));

        // Clears the LoginSuccess heard during logInWithEmail, so the wait below only passes for
        // the login with the new password.
        game.heard.clear();
        game.baseView.loginPopView();
        game.type(R.id.login_index_et_account, "gnu@example.com");
        game.type(R.id.login_index_et_pwd, "newpass56");
        game.tap(R.id.login_index_bt_login);
        assertNotNull(game.awaitHeard("LoginSuccess"));
    }

    /** A guest must wait out the warning before the switch, which logs out and opens the login. */
    @Test
    public void theResetPasswordScreenOpensForAOneLetterEmail() {
        logInWithEmail("e@example.com");
        openAccountCenter();
        game.tap(R.id.textView31);
        assertTrue(game.text(R.id.textView37), game.text(R.id.textView37).endsWith(" **@example.com"));
    }

    @Test
    public void switchingAccountLogsOutAfterTheGuestWarning() {
        game.logIn();
        openAccountCenter();
        game.tap(R.id.button3);
        // logIn signs in the device's own account. Tapping switch therefore first shows the
        // warning to bind the account.
        assertEquals(game.activity.getString(R.string.uicore_Please_bind_the_account_first), game.text(R.id.textView17));
        // Advancing the looper by 10 seconds lets the warning's wait run out, after which button2
        // becomes clickable.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(game.find(R.id.button2).isClickable());
        game.tap(R.id.button2);
        // A logout reaches the listener as "Logout" with an empty payload, hence the trailing
        // space.
        assertEquals("Logout ", game.awaitHeard("Logout"));
        // The logout also drops the current access token.
        assertEquals(null, SolrarenSDKAccessToken.currentAccessToken());

        game.baseView.showLoginView();
        assertNotNull(game.await(R.id.login_index_bt_login));
    }
}

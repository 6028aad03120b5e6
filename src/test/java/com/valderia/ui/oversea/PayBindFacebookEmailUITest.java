/*
 * Drives the prompt through BaseView.showPayBindFacebookEmailUI on an OverseaGame built with an
 * online config allowing one showing per P1D period, logged in by setUp before each test. Each
 * test passes dismissed::add as the callback, so the strings the prompt reports collect in order
 * in one list that the assertions read whole. One test reads back the code AccountRoutes kept for
 * the typed address and confirms it; the other cancels and then asks for the prompt again.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valderia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.AccountRoutes;

/**
 * The prompt after a payment to bind an e-mail (or a Facebook account with one), as the online
 * config's pay_link_config allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayBindFacebookEmailUITest {

    /**
     * The frequency entry allows one showing per P1D period, which is one day in ISO-8601
     * notation; the second test depends on this limit.
     */
    private static final String ONCE_A_DAY = "{\"sdk_params\":{\"pay_link_config\":{\"enable\":\"1\","
            + "\"title\":\"Keep your purchases\",\"content\":\"Bind an e-mail\",\"frequencies\":[{\"period\":\"P1D\",\"count\":1}]}}}";

    private OverseaGame game;
    private final List<String> dismissed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        game = new OverseaGame("GOOGLE_PLAY", ONCE_A_DAY);
        game.logIn();
    }

    @Test
    public void anEmailBoundWithTheMailedCodeEndsThePrompt() {
        game.baseView.showPayBindFacebookEmailUI(false, dismissed::add);
        assertEquals("Keep your purchases", game.text(R.id.tv_title));
        game.type(R.id.edit_email, "hen@example.com");
        game.tap(R.id.btn_get_verify_code);
        // The code is read from AccountRoutes rather than typed as a constant, so the test has to
        // wait until the request for this address has reached it.
        OverseaGame.idleUntil(() -> AccountRoutes.emailCode("hen@example.com") != null);
        game.type(R.id.edit_verify_code, AccountRoutes.emailCode("hen@example.com"));
        game.tap(R.id.btn_confirm);
        OverseaGame.idleUntil(() -> !dismissed.isEmpty());
        assertEquals("[success]", dismissed.toString());
        game.settle();
        assertNull(game.find(R.id.btn_confirm));
    }

    @Test
    public void aCancelledPromptDoesNotShowAgainTheSameDay() {
        game.baseView.showPayBindFacebookEmailUI(false, dismissed::add);
        game.tap(R.id.btn_cancel);
        // The second call is expected to report cancel without a second tap, because the daily
        // count is already used; hence "[cancel, cancel]" and no cancel button after settling.
        game.baseView.showPayBindFacebookEmailUI(false, dismissed::add);
        game.settle();
        assertEquals("[cancel, cancel]", dismissed.toString());
        assertNull(game.find(R.id.btn_cancel));
    }
}

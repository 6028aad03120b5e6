package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of the online config shown after a login, before the game hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginNoticeTest {

    private static final String ONE_A_DAY = "{\"login_notices\":[{\"uniqueId\":\"fest\","
            + "\"displayRules\":{\"day_count\":1,\"week_count\":3,\"month_count\":9},"
            + "\"langInfo\":{\"en\":{\"title\":\"Summer festival\",\"imageUrl\":\"\",\"jumpUrl\":\"\",\"buttonTitle\":\"Got it\"}}}]}";

    /** The login reaches the game once the notice is closed; the same day it does not show again. */
    @Test
    public void theNoticeShowsBeforeTheLoginAndOnlyAsOftenAsItsRulesAllow() {
        OverseaGame game = new OverseaGame("GOOGLE_PLAY", ONE_A_DAY);
        game.baseView.showLoginView();
        OverseaGame.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Summer festival", ((TextView) notice.findViewById(R.id.textView)).getText().toString());
        assertNull(game.heardOf("LoginSuccess"));
        notice.findViewById(R.id.button).performClick();
        assertTrue(game.awaitHeard("LoginSuccess").startsWith("LoginSuccess {"));

        List<String> dismissed = new ArrayList<>();
        game.baseView.showLoginNotice(dismissed::add);
        assertEquals(1, dismissed.size());
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    /** A notice without an id is skipped; one without texts still closes with its button. */
    @Test
    public void aNoticeWithoutIdIsSkippedAndOneWithoutTextsClosesWithItsButton() {
        OverseaGame game = new OverseaGame("GOOGLE_PLAY", "{\"login_notices\":[{\"uniqueId\":\"\"},"
                + "{\"uniqueId\":\"bare\",\"displayRules\":{\"day_count\":1,\"week_count\":1,\"month_count\":1}}]}");
        game.baseView.showLoginView();
        assertTrue(OverseaGame.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertNotNull(game.awaitHeard("LoginSuccess"));
    }
}

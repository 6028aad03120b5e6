/*
 * Tests the real-name check of a CN game by driving RealNameUIManager against the backend that
 * `server` records. Each test starts the game, logs in and queries the player's real-name state
 * before authenticating. The listener puts what it hears into `seen` in order of arrival.
 * Assertions then read results by position, count recorded requests by path, or inspect the
 * uploaded analytics events and the views on screen.
 */
package com.valderia.ui.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.valderia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.CoreRoutes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The anti-addiction check of a CN game (RealNameUIManager) against the real-name stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CnRealNameTest extends CnGameTestBase {
    /**
     * Holds the "success" marks and the ResultRealName values in the order they arrive, so the
     * tests can assert on the first and second answers by index.
     */
    final List<Object> seen = new ArrayList<>();
    final RealNameUIManager.RealNameListener listener = new RealNameUIManager.RealNameListener() {
        @Override
        public void success() {
            seen.add("success");
        }

        @Override
        public void result(RealNameUIManager.ResultRealName result) {
            seen.add(result);
        }
    };

    /**
     * Counts every recorded request whose path ends in the heartbeat route; the tests compare two
     * counts to see whether a new heartbeat went out.
     */
    long heartbeats() {
        return server.received().stream().filter(r -> r.path.endsWith("/addictionPrevent/heartbeat")).count();
    }

    @Test
    public void aMinorAuthenticatedPlaysOnTheHeartbeat() {
        startGame(config("", ""));
        loggedIn(null);
        RealNameUIManager.getInstance().queryRealnameInfo(baseView, true, listener);
        await(() -> !seen.isEmpty());
        // An unverified player's first query answers NOT_REALNAME, and that answer is the first
        // entry in `seen`.
        assertEquals(RealNameUIManager.ResultRealName.NOT_REALNAME, seen.get(0));

        RealNameUIManager.getInstance().realnameAuthentication(baseView, "小 明", "110105201501010017", sec -> seen.add(sec));
        await(() -> seen.size() > 1);
        assertEquals(RealNameUIManager.ResultRealName.REALNAME_SUCC, seen.get(1));

        RealNameUIManager.getInstance().queryRealnameInfo(baseView, true, listener);
        // After a successful authentication, a second query calls success() rather than result().
        // The heartbeats are counted only once that has arrived.
        await(() -> seen.contains("success"));
        // The count is taken before the clock moves, so the check below looks only for growth and
        // ignores heartbeats sent earlier.
        long before = heartbeats();
        // Advances the main looper's clock by 61 seconds, which runs any work posted with a delay
        // inside that window.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        await(() -> heartbeats() > before);
        assertTrue(heartbeats() > before);
    }

    long authentications() {
        return server.received().stream().filter(r -> r.path.endsWith("/addictionPrevent/authentication")).count();
    }

    /** A malformed ID is refused without asking the server; an ID the server refused is not sent again. */
    @Test
    public void refusedIdsAreNotSentAgain() {
        startGame(config("", ""));
        loggedIn(null);
        RealNameUIManager.getInstance().queryRealnameInfo(baseView, true, listener);
        await(() -> !seen.isEmpty());
        long sent = authentications();
        RealNameUIManager.getInstance().realnameAuthentication(baseView, "小明", "11010520150101001", sec -> { });
        // The toast is read straight after the call with no wait, so the malformed ID is refused
        // at once. The request count below shows it never reached the server.
        assertEquals("填写信息有误", lastToast());
        RealNameUIManager.getInstance().realnameAuthentication(baseView, "小明", "110105201501010018", sec -> { });
        // The callbacks passed at 77 and 79 do nothing. The second entry in `seen` must therefore
        // come from the listener given to queryRealnameInfo at 74, which keeps hearing later
        // authentication results.
        await(() -> seen.size() > 1);
        assertEquals(RealNameUIManager.ResultRealName.REALNAME_NAMENOT_MATCH_ID, seen.get(1));
        RealNameUIManager.getInstance().realnameAuthentication(baseView, "小明", "110105201501010018", sec -> { });
        // Only the request made at 79 is counted. The repeat at 82 sends the same ID the server
        // refused and adds no request.
        assertEquals(sent + 1, authentications());
    }

    /** The analytics events of an authentication carry neither the name, the ID card nor the phone number. */
    @Test
    public void theAuthenticationEventsCarryNoPersonalData() {
        startGame(config("", ""));
        loggedIn("13800001111");
        RealNameUIManager.getInstance().queryRealnameInfo(baseView, true, listener);
        await(() -> !seen.isEmpty());
        RealNameUIManager.getInstance().realnameAuthentication(baseView, "小明", "110105199001010037", sec -> { });
        // Waits for both event names, because they are uploaded separately and the scan below must
        // see the complete set.
        await(() -> CoreRoutes.uploadedEvents().toString().contains("realname_auth_succ")
                && CoreRoutes.uploadedEvents().toString().contains("realname_click_auth_ui"));
        List<JsonObject> realNameEvents = new ArrayList<>();
        for (JsonObject event : CoreRoutes.uploadedEvents()) {
            if (event.get("event").getAsString().startsWith("realname_")) {
                realNameEvents.add(event);
            }
        }
        // Exactly two uploaded events start with "realname_": the success event and the click
        // event awaited above.
        assertEquals(2, realNameEvents.size());
        String sent = realNameEvents.toString();
        for (String personal : new String[]{"小明", "110105199001010037", "13800001111"}) {
            // Each personal value must appear neither as plain text nor as its Base64 form of
            // UTF-8 bytes. The failure message is the whole serialized event list.
            assertFalse(sent, sent.contains(personal)
                    || sent.contains(Base64.getEncoder().encodeToString(personal.getBytes(StandardCharsets.UTF_8))));
        }
    }

    /** A player not yet verified gets the real-name screen; a verified adult may play on. */
    @Test
    public void theRealNameScreenVerifiesThePlayer() {
        startGame(config("", ""));
        loggedIn(null);
        baseView.showRealNameView();
        type(R.id.chn_realname_et0, "小明");
        type(R.id.chn_realname_et1, "11010519900101003");
        click(R.id.chn_realname_btn0);
        // The 17-digit ID on the screen is refused with the same toast that the direct call at 78
        // gives.
        assertEquals("填写信息有误", lastToast());
        type(R.id.chn_realname_et1, "110105199001010037");
        click(R.id.chn_realname_btn0);
        // Verification succeeded once the game's results hold "AddictionNormal:".
        await(() -> results.contains("AddictionNormal:"));
        assertTrue(results.contains("AddictionNormal:"));
        // A null name field shows that the real-name screen has closed.
        assertNull(view(R.id.chn_realname_et0));
    }
}

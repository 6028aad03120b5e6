/*
 * Drives the analytics path end to end against the local backend from BackendServer and
 * CoreRoutes. The test points the analyze host and flow at that server and sets its clock a day
 * behind. It then clears JMData's one-shot "inited" flag by reflection and initialises JMData,
 * waiting until UploadManager has a server time. Finally it records one event and checks three
 * things: the uploaded copy carries the shifted time, the game id and its params; the POST to the
 * flow path has a key query and a compressed body; the stored copy is later deleted from the
 * EventDAO database.
 */
package com.valderia.core.func.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.func.analysis.comman.UploadManager;
import com.valderia.core.func.analysis.db.EventDAO;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class JMDataTest {

    /**
     * Polls about every 25 ms for up to 200 rounds, roughly 5 seconds. The condition is checked
     * once more in the assertion, so one that turns true during the last sleep still passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the first event recorded by the backend whose "event" field equals name, or null
     * when none matches, which await treats as not uploaded yet.
     */
    static JsonObject uploaded(String name) {
        for (JsonObject e : CoreRoutes.uploadedEvents()) {
            if (name.equals(e.get("event").getAsString())) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void eventIsStoredAndUploadedWithTheServersTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        BackendServer server = BackendServer.start();
        // Minus 86,400 seconds is one day, so the backend reports times a day behind the local
        // clock.
        long offset = -86_400;
        CoreRoutes.setClockOffsetSeconds(offset);
        CoreUrlManager.setAnalyzeHost(server.baseUrl());
        CoreUrlManager.setAnalyzeFlow("test_flow");
        HeaderManager.getInstance().updateGameId("g-42");

        // Analytics starts once per process; an SDK init earlier in the process started it with its own game.
        java.lang.reflect.Field inited = JMData.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        JMData.init(app, JMConfiguration.init(null, "g-42").setPostMaskKey("mask"));
        // The event is only recorded after a server time is known, so its timestamp can be checked
        // against the shifted clock.
        await(() -> UploadManager.getInstance().getServerTime() != 0);

        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        JMData.onEvent("level_up", params);
        await(() -> uploaded("level_up") != null);

        JsonObject event = uploaded("level_up");
        // With a local time of 1,700,000,000 seconds this is 1,699,913,600; the 5-second tolerance
        // covers the polling delays.
        long expected = System.currentTimeMillis() / 1000 + offset;
        assertTrue(Math.abs(event.get("time").getAsLong() - expected) <= 5);
        assertEquals("g-42", event.get("cgi").getAsString());
        assertEquals(3, event.getAsJsonObject("params").get("level").getAsInt());

        BackendServer.Request post = null;
        // There is no break, so if several uploads hit the flow path, post ends up as the last of
        // them.
        for (BackendServer.Request r : server.received()) {
            if (r.path.equals("/clientlog/test_flow")) {
                post = r;
            }
        }
        assertNotNull(post);
        assertNotNull(post.query.get("key"));
        assertTrue(!post.query.containsKey("body"));
        // gzip unless the device is in debug mode
        assertEquals((byte) 0x1f, post.body[0]);

        // once the upload succeeded the event leaves storage
        await(() -> {
            // Reads the local event database on each poll; the wait ends only when no stored event
            // is named "level_up".
            for (Event e : new EventDAO(app).getAllEvent()) {
                if ("level_up".equals(e.getData().optString("event"))) {
                    return false;
                }
            }
            return true;
        });
    }
}

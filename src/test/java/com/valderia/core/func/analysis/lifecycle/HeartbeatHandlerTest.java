/*
 * Checks that HeartbeatHandler, running on the main looper under Robolectric's paused clock, adds
 * elapsed seconds to the "native_online_duration" preference. It stops adding once the heartbeat
 * is stopped. It also checks that onlineLimit posts exactly one ONLINE_TIME message on the default
 * EventBus when the configured number of minutes has passed after it was called. setUp registers
 * the Collector and tearDown unregisters it, so each test only sees the messages posted while it
 * runs.
 */
package com.valderia.core.func.analysis.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.io.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatHandlerTest {

    public static class Collector {
        final List<SDKEventBusMsgInfo> messages = new ArrayList<>();

        @Subscribe
        public void onMessage(SDKEventBusMsgInfo info) {
            messages.add(info);
        }
    }

    private Application app;
    private final Collector collector = new Collector();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        EventBus.getDefault().register(collector);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(collector);
    }

    /**
     * The total is persisted across calls, so the tests compare it as a difference from a starting
     * value rather than as an absolute number.
     */
    private long total() {
        return PreferencesUtil.getLong(app, "native_online_duration");
    }

    @Test
    public void heartbeatAddsTheOnlineTimeWhileRunning() {
        HeartbeatHandler h = new HeartbeatHandler(Looper.getMainLooper());
        long before = total();
        h.onReStartHeartBeat();
        // Idling runs every delayed tick due in the simulated window: 10 seconds add exactly 10 to
        // the total, and 20 more bring it to before + 30.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(before + 10, total());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(before + 30, total());

        h.onStopHeartBeat();
        // A further 120 simulated seconds leave the total unchanged, so stopping leaves no tick
        // that still adds time.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(before + 30, total());
    }

    @Test
    public void onlineLimitIsPostedOnEventBusOnceReached() throws Exception {
        // Enables addiction control with a one-minute limit and the rule "return"; the test
        // expects these to come back as the message data "return-1".
        OnlineParams.getInstance().parseJsonInfo(new JSONObject("{\"sdk_params\":{\"switching\":{\"addiction\":[{"
                + "\"enable\":\"1\",\"onlineTimeLimit\":[{\"time_minute\":1,\"rule\":\"return\"}]}]}}}"));
        HeaderManager.getInstance().putHeader(HeaderManager.HEADER_KEY_UID, "acc-7");
        HeartbeatHandler h = new HeartbeatHandler(Looper.getMainLooper());
        h.onReStartHeartBeat();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // ticks before onlineLimit do not count towards the limit
        h.onlineLimit();
        assertTrue(collector.messages.isEmpty());

        // Counting from onlineLimit, nothing is posted after 30 seconds. After 90 seconds exactly
        // one message has arrived, even though the one-minute limit was passed well before.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(collector.messages.isEmpty());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        h.onStopHeartBeat();

        assertEquals(1, collector.messages.size());
        assertEquals(SDKEventBusMsgType.ONLINE_TIME, collector.messages.get(0).getMsgType());
        assertEquals("return-1", collector.messages.get(0).getData());
    }
}

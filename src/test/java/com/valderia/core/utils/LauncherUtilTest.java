/*
 * Checks LauncherUtil's launch counters kept in preferences: total launches, distinct launch days,
 * the current streak of consecutive days and the days since the last launch. Days passing are
 * simulated by moving the stored last-launch time back by whole days before the next onLauncher
 * call.
 */
package com.valderia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valderia.core.utils.io.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherUtilTest {

    /**
     * Sets the stored last-launch time to now minus days whole days, so the next call sees that
     * many days since the last launch.
     */
    private static void lastLaunchDaysAgo(Application app, int days) {
        PreferencesUtil.putLong(app, LauncherUtil.PRE_NAME, LauncherUtil.KEY_LAST_LAUNCH_TIME,
                System.currentTimeMillis() - days * LauncherUtil.TIME_ONEDAY);
    }

    @Test
    public void launchesAreCountedByLaunchDayAndStreak() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so this is the first launch.
        assertTrue(LauncherUtil.isFirstLaunchApp(app));

        LauncherUtil.onLauncher(app);
        assertFalse(LauncherUtil.isFirstLaunchApp(app));
        assertFalse(LauncherUtil.isFirstLaunchCurVersion(app));
        assertEquals(1, LauncherUtil.getLauncherCount(app));
        assertEquals(1, LauncherUtil.getLauncherDayCount(app));

        // the same day: only the launch count grows
        LauncherUtil.onLauncher(app);
        assertEquals(2, LauncherUtil.getLauncherCount(app));
        assertEquals(1, LauncherUtil.getLauncherDayCount(app));
        assertEquals(1, LauncherUtil.getContinuLauncherDayCount(app));

        // the day after the last launch continues the streak
        lastLaunchDaysAgo(app, 1);
        assertEquals(1, LauncherUtil.getNotLaunchDayCount(app));
        LauncherUtil.onLauncher(app);
        assertEquals(2, LauncherUtil.getLauncherDayCount(app));
        assertEquals(2, LauncherUtil.getContinuLauncherDayCount(app));

        // a gap of days restarts it
        lastLaunchDaysAgo(app, 3);
        LauncherUtil.onLauncher(app);
        assertEquals(3, LauncherUtil.getLauncherDayCount(app));
        assertEquals(1, LauncherUtil.getContinuLauncherDayCount(app));
        assertEquals(4, LauncherUtil.getLauncherCount(app));
    }
}

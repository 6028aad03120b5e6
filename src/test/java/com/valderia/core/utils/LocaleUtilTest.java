/*
 * Checks that LocaleUtil.getLocale returns the JVM default locale until init is given the app's
 * resources, and from then on returns the locale of their configuration.
 */
package com.valderia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilTest {

    @Test
    @SuppressWarnings("deprecation")
    public void localeComesFromTheAppsConfigurationOnceInitialised() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // The configuration is copied before it is changed, and the change is applied through
        // updateConfiguration, so the app's resources now report Germany.
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(Locale.GERMANY);
        res.updateConfiguration(configuration, res.getDisplayMetrics());

        // before init the JVM default is used
        assertNotEquals(Locale.GERMANY, Locale.getDefault());
        assertEquals(Locale.getDefault(), LocaleUtil.getLocale());

        LocaleUtil.init(app, res);
        assertEquals(Locale.GERMANY, LocaleUtil.getLocale());
    }
}

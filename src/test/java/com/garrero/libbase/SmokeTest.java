package com.garrero.libbase;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appLabel() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Solraren Game", app.getString(com.solraren.sdk.R.string.app_name));
    }
}

/*
 * Checks what FingerInfo records about the device: model, brand, package name and uid. complete
 * fills in the advertising ids asynchronously and calls back with the same instance; here both ids
 * read "NULL" when no provider supplies them, and the OAID is taken from MdidSdkHelper when
 * MsaHelper_v2.cert is set. The tests also check that toJson and fromJson round-trip the
 * fingerprint and that the JSON carries the screen size and density.
 */
package com.valderia.core.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.valderia.core.config.ApplicationContextHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FingerInfoTest {

    @Test
    public void fingerprintDescribesTheDeviceAndCompletesWithoutAdIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        FingerInfo finger = FingerInfo.getFinger(app);

        assertEquals(Build.MODEL, finger.getModel());
        assertEquals(Build.BRAND, finger.getBrand());
        assertEquals(app.getPackageName(), finger.getSelfpn());
        assertEquals(Puid.getPuid(app), finger.getUid(app));

        // The callback may run on another thread, so the result goes through an AtomicReference.
        // The loop runs the main looper and sleeps for up to 200 rounds of 25 ms.
        AtomicReference<FingerInfo> done = new AtomicReference<>();
        finger.complete(app, done::set);
        for (int i = 0; i < 200 && done.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertSame(finger, done.get());
        // no Google Play services and no OAID support on this device: both ids read "NULL"
        assertEquals("NULL", finger.getIdfa());
        assertEquals("NULL", finger.getOAId());

        JSONObject json = new JSONObject(finger.toJson());
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals(finger.getUid(app), json.getString("uid"));
        // Rebuilding from the JSON gives the same fingerprint, and the version field is restored
        // non-empty.
        FingerInfo copy = FingerInfo.fromJson(finger.toJson());
        assertEquals(finger.getFingerprint(), copy.getFingerprint());
        assertTrue(copy.getSelfvc().length() > 0);
    }

    @Test
    public void fingerprintCarriesTheScreenSizeAndDensityOfTheDisplay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();

        JSONObject json = new JSONObject(FingerInfo.getFinger(app).toJson());
        // The screen size is width and height joined by '*', so a 320 by 470 display gives
        // "320*470". The density is written with String.valueOf.
        assertEquals(dm.widthPixels + "*" + dm.heightPixels, json.getString("screensize"));
        assertEquals(String.valueOf(dm.density), json.getString("screendensity"));
    }

    @Test
    public void fingerprintCarriesTheDevicesOaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        MsaHelper_v2.cert = "msa-cert"; // as the online param "msa_cert" sets it at SDK init
        // The device OAID is set only for this test and cleared in finally, so the other tests
        // still see none.
        MdidSdkHelper.setDeviceOaid("oaid-7f3a");
        try {
            // a fingerprint of its own: getFinger's shared one may have completed in the other test
            FingerInfo finger = new FingerInfo();
            AtomicReference<FingerInfo> done = new AtomicReference<>();
            finger.complete(app, done::set);
            for (int i = 0; i < 200 && done.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            assertEquals("oaid-7f3a", done.get().getOAId());
            assertEquals("oaid-7f3a", new JSONObject(finger.toJson()).getString("oaid"));
        } finally {
            MdidSdkHelper.setDeviceOaid(null);
        }
    }
}

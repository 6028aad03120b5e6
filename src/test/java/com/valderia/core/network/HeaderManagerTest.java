/*
 * Checks the common request headers HeaderManager builds: the game id from init, the package name,
 * the system, headers put directly, and the locale read from the "refresh_language" preference. It
 * also checks getHeaderSign's sign, which is the MD5 of the key=value pairs in alphabetical key
 * order, joined by '&' and followed by the secret. The body is included as the "_body" pair, but
 * only when it is non-empty.
 */
package com.valderia.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.io.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HeaderManagerTest {

    @Test
    public void commonHeadersAndTheirSign() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.init(app);
        HeaderManager headers = HeaderManager.getInstance();
        headers.init(app, "g-7");
        headers.putHeader("device-id", "dev-1");
        headers.putHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN, "tok");
        // Written after init, yet it appears in the map below, so the locale is read when the map
        // is built.
        PreferencesUtil.putString(app, "refresh_language", "fr-FR");

        Map<String, String> map = headers.getHeadersMap();
        assertEquals("g-7", map.get("game-id"));
        assertEquals(app.getPackageName(), map.get("package-name"));
        assertEquals("android", map.get("system"));
        assertEquals("fr-FR", map.get("game-locale"));

        Map<String, String> signed = headers.getHeaderSign("{\"a\":1}");
        // The pairs are in key order: _body, device-id, game-id, package-name, session-token,
        // system. game-locale is in the header map but not in the signed text.
        assertEquals(MD5Util.getMD5String("_body={\"a\":1}&device-id=dev-1&game-id=g-7&package-name="
                + app.getPackageName() + "&session-token=tok&system=android&secret=YOUR_SIGN_SECRET"), signed.get("sign"));
        assertEquals("dev-1", signed.get("device-id"));
        // The sign is only added to the map getHeaderSign returns; the map from getHeadersMap does
        // not gain it.
        assertFalse(map.containsKey("sign"));

        // an empty body and no token are left out of the signed text
        headers.removeHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN);
        assertEquals(MD5Util.getMD5String("device-id=dev-1&game-id=g-7&package-name=" + app.getPackageName()
                + "&system=android&secret=YOUR_SIGN_SECRET"), headers.getHeaderSign("").get("sign"));
    }
}

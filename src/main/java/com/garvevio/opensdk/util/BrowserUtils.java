/*
 * Helpers the SDK calls with an Android context: opening links, showing toasts, building a stable
 * device id and hashing request parameters into the X-Sign value.
 */
package com.garvevio.opensdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvevio.opensdk.PrefsStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BrowserUtils {

    private BrowserUtils() {
    }

    /**
     * Opens the url outside the SDK, in the browser.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to handle the intent, the call only logs, and the user sees nothing.
            SdkLogger.error("no browser for " + url);
        }
    }

    /**
     * Shows a page's alert text.
     */
    public static void showMessage(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static String getAndroidId(Context context) {
        // The id is read from Settings once and then served from PrefsStore; a null from Settings
        // reaches the caller as "".
        String androidId = PrefsStore.getAndroidId();
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PrefsStore.saveAndroidId(androidId);
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * A device id derived from the Android id, so it stays the same across reinstalls.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same Android id and model always
        // produce the same id.
        return UUID.nameUUIDFromBytes((androidId + android.os.Build.MODEL).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * X-Sign: SHA-256 (hex) of the parameters sorted by name as k=v joined with '&', followed by
     * &timestamp=ts.
     */
    public static String sign(Map<String, Object> params, long timestamp) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys in String order, and valueOf turns null values into empty text.
        // For example, {b=2, a=null} with timestamp 100 hashes "a=&b=2&timestamp=100".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(StringUtils.valueOf(entry.getValue())).append('&');
        }
        sb.append("timestamp=").append(timestamp);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte, negative ones included, as two lower-case hex digits, so
                // the result is 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // On failure the signature is "" rather than a thrown exception.
            SdkLogger.error(e);
            return "";
        }
    }
}

/*
 * Null-tolerant checks and conversions for strings, JSON objects, URIs, maps and boxed values.
 */
package com.garvevio.opensdk.util;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * Not null and not blank.
     */
    public static boolean isValid(String str) {
        // Unlike isEmpty, whitespace-only text such as "  " counts as invalid here.
        return str != null && str.trim().length() > 0;
    }

    /**
     * Not null and holding at least one key.
     */
    public static boolean isValid(JSONObject json) {
        return json != null && json.length() > 0;
    }

    public static boolean isEmpty(String str) {
        // Only null or zero length counts as empty, so "  " is not empty.
        return TextUtils.isEmpty(str);
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || TextUtils.isEmpty(uri.toString());
    }

    public static boolean isNotEmpty(Integer value) {
        // Only null fails; zero still counts as present.
        return value != null;
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Null gives "", anything else its toString().
     */
    public static String valueOf(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}

/*
 * Reads and writes SharedPreferences values by key, either in one fixed private file or in a file
 * the caller names. Each default-file method forwards to its named-file counterpart or opens the
 * default file itself; getters without a default give null, 0 or false for an absent key. Writes
 * go through apply, so they reach memory at once and disk in the background, and the batch methods
 * collect all changes in one editor so they land together.
 */
package com.valderia.core.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

/**
 * SharedPreferences helpers: the SDK's default file, or a named one.
 */
public class PreferencesUtil {
    private static final String DEFAULT_FILE = "solraren_sdk_preferences";

    private static SharedPreferences sp(Context context, String file) {
        // Opened per call; the framework returns the same instance for a given name within a
        // process, so repeated lookups do not reload the file.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    // ---------------- default file ----------------

    /** null when the key is absent. */
    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_FILE, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, DEFAULT_FILE, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and an absent key look alike; containsKey tells
     * them apart.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, DEFAULT_FILE, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, DEFAULT_FILE, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, DEFAULT_FILE, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, DEFAULT_FILE, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_FILE, key, value);
    }

    /** Writes every entry in one edit. */
    public static void putInts(Context context, Map<String, Integer> values) {
        SharedPreferences.Editor editor = sp(context, DEFAULT_FILE).edit();
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            // getValue is unboxed, so a null value in the map throws NullPointerException before
            // apply and none of the entries are written.
            editor.putInt(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, DEFAULT_FILE, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, DEFAULT_FILE, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_FILE, key, value);
    }

    public static boolean containsKey(Context context, String key) {
        return sp(context, DEFAULT_FILE).contains(key);
    }

    public static void removeKey(Context context, String key) {
        // apply returns before the disk write finishes; readers in this process see the change at
        // once.
        sp(context, DEFAULT_FILE).edit().remove(key).apply();
    }

    /** Removes every key in one edit. */
    public static void removeKeys(Context context, List<String> keys) {
        SharedPreferences.Editor editor = sp(context, DEFAULT_FILE).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // ---------------- named file ----------------

    public static String getString(Context context, String file, String key, String defValue) {
        // Throws ClassCastException when the key holds a value of another type; the default covers
        // only a missing key.
        return sp(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // A null value removes the key, as SharedPreferences.Editor treats putString with null
        // like remove.
        sp(context, file).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return sp(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return sp(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return sp(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }
}

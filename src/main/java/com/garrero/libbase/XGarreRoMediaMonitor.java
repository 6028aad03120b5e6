/*
 * Detects new screenshots by observing MediaStore's external images and notifying Unity through
 * AndroidToUnity.SendMessageToUnity. One shared instance holds the context, the observer and two
 * flags: _isAdded records that the watch is wanted, and _isRegistered that the observer is
 * registered now. SetContext must run first, since register does nothing without a context. start
 * only re-registers after add, while remove and stop unregister. Each change queries the newest
 * image and reports it when it is recent, new and named like a screenshot.
 */
package com.garrero.libbase;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.AndroidToUnity;

import java.util.Locale;

/**
 * Screenshot watch. Observes the MediaStore images table; when a new image looks like a system
 * screenshot (path or name says so, added in the last few seconds) Unity gets
 * OnSysShotWatch{#t#}path. add/remove switch the watch on and off, start/stop follow the
 * activity's resume and pause while it is on.
 */
public class XGarreRoMediaMonitor {
    private static final String TAG = "yygx";
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "screen_capture", "截屏"};
    /**
     * DATE_ADDED is in seconds: an image added at 1000 is still reported at 1010 but not at 1011.
     */
    private static final long MAX_AGE_SECONDS = 10;
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    static XGarreRoMediaMonitor _instance = null;

    Context _context = null;
    Activity _activity = null;
    boolean _isAdded = false;
    boolean _isRegistered = false;
    /**
     * Starts at -1 so the first image seen is not taken as already reported.
     */
    long _lastId = -1;
    ContentObserver _observer = null;

    public static synchronized XGarreRoMediaMonitor instance() {
        if (_instance == null) {
            _instance = new XGarreRoMediaMonitor();
        }
        return _instance;
    }

    public boolean IsInitialized() { return _context != null; }

    /**
     * The content resolver comes from the application context, or from the activity when the
     * application context is not set.
     */
    public void SetContext(Context app, Activity act) {
        _activity = act;
        _context = app != null ? app : act;
    }

    public void addGarreRoMediaMonitor() {
        _isAdded = true;
        register();
    }

    public void removeGarreRoMediaMonitor() {
        _isAdded = false;
        unregister();
    }

    public void startGarreRoMediaMonitor() {
        // Without add, start does nothing, so a resume cannot turn on a watch that was removed.
        if (_isAdded) register();
    }

    public void stopGarreRoMediaMonitor() {
        unregister();
    }

    private void register() {
        // Repeat calls do nothing, and the observer is made once and reused.
        if (_isRegistered || _context == null) return;
        if (_observer == null) {
            // The main-looper handler delivers onChange, and with it the query, on the main
            // thread.
            _observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    OnMediaChange();
                }
            };
        }
        // true also delivers changes to each image's own URI under the table.
        _context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, _observer);
        _isRegistered = true;
    }

    private void unregister() {
        if (!_isRegistered) return;
        _context.getContentResolver().unregisterContentObserver(_observer);
        _isRegistered = false;
    }

    /**
     * Looks at the newest image only. Each image is reported once, however many change
     * notifications it causes.
     */
    void OnMediaChange() {
        Cursor cursor = null;
        try {
            // Sorted newest first, so the first row is the latest image.
            cursor = _context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) return;
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            long added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            // An image already reported is skipped even when it changes again.
            if (id == _lastId) return;
            if (System.currentTimeMillis() / 1000 - added > MAX_AGE_SECONDS) return;
            if (!IsScreenShot(path) && !IsScreenShot(name)) return;
            _lastId = id;
            Log.i(TAG, "---->screen shot = " + path);
            AndroidToUnity.SendMessageToUnity("OnSysShotWatch", path == null ? name : path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    static boolean IsScreenShot(String s) {
        if (s == null) return false;
        // Locale.ROOT keeps the lower-casing the same whatever the device locale.
        String lower = s.toLowerCase(Locale.ROOT);
        for (String k : KEYWORDS) {
            if (lower.contains(k)) return true;
        }
        return false;
    }
}

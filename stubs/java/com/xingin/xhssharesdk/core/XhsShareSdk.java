/*
 * Stand-in for the XHS share SDK (com.xingin.xhssharesdk.core.XhsShareSdk). There is no XHS app
 * here: a test registers the support code (0 supported, -1 not installed, -2 too old; by
 * default -1) and how the next notes end ("success" or "error"). Registration succeeds with a
 * non-blank key. Every note shared is kept so a test or the example can read what was sent.
 */
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class XhsShareSdk {

    private static int supportCode = -1;
    private static String outcome = "success";
    private static boolean registered;
    private static XhsShareCallback shareCallback;
    private static final List<XhsNote> shared = new CopyOnWriteArrayList<>();

    private XhsShareSdk() {
    }

    /** Registers the support code and how the next notes end: "success" or "error". */
    public static void standInRegister(int shareSupportCode, String shareOutcome) {
        supportCode = shareSupportCode;
        outcome = shareOutcome;
    }

    /** The notes shared so far, oldest first. */
    public static List<XhsNote> standInShared() {
        return shared;
    }

    /** Back to the default: XHS not installed, not registered, nothing shared. */
    public static void standInReset() {
        supportCode = -1;
        outcome = "success";
        registered = false;
        shareCallback = null;
        shared.clear();
    }

    /** The support code XhsShareSdkTools answers with. */
    public static int standInSupportCode() {
        return supportCode;
    }

    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config, final XhsShareRegisterCallback callback) {
        final boolean ok = appKey != null && !appKey.trim().isEmpty() && config != null;
        registered = ok;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(-100, "bad app key or config", null);
                }
            }
        });
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        final String sessionId = UUID.randomUUID().toString();
        shared.add(note);
        final XhsShareCallback callback = shareCallback;
        final boolean ok = registered && supportCode == 0 && "success".equals(outcome);
        final String message = !registered ? "app not registered" : supportCode != 0 ? "XHS cannot take notes" : "share failed";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess(sessionId);
                } else {
                    callback.onError2(sessionId, -1, -1, message, null);
                }
            }
        });
        return sessionId;
    }
}

/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent): QQ and QZone shares. There is no QQ
 * app here: a test registers whether QQ counts as installed and how the next shares end
 * (complete, cancel or error); by default QQ is not installed. Every share bundle is kept so a
 * test or the example can read what was sent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    private static boolean installed;
    private static String outcome = "complete";
    private static boolean permissionGranted;
    private static final List<Bundle> shared = new CopyOnWriteArrayList<>();

    private final String appId;
    private final String authority;

    private Tencent(String appId, String authority) {
        this.appId = appId;
        this.authority = authority;
    }

    /** Registers whether QQ is installed and how the next shares end: "complete", "cancel" or "error". */
    public static void standInRegister(boolean qqInstalled, String shareOutcome) {
        installed = qqInstalled;
        outcome = shareOutcome;
    }

    /** The share bundles sent so far, oldest first; each carries "share_to" ("qq" or "qzone"). */
    public static List<Bundle> standInShared() {
        return shared;
    }

    /** Back to the default: QQ not installed, nothing shared. */
    public static void standInReset() {
        installed = false;
        outcome = "complete";
        permissionGranted = false;
        shared.clear();
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, authority);
    }

    public boolean isQQInstalled(Context context) {
        return installed;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        Bundle sent = new Bundle(params);
        sent.putString("share_to", target);
        sent.putString("app_id", appId);
        sent.putString("authority", authority);
        sent.putBoolean("permission_granted", permissionGranted);
        shared.add(sent);
        if (listener == null) {
            return;
        }
        final boolean wasInstalled = installed;
        final String result = outcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!wasInstalled) {
                    listener.onError(new UiError(-1, "QQ is not installed", null));
                } else if ("cancel".equals(result)) {
                    listener.onCancel();
                } else if ("error".equals(result)) {
                    listener.onError(new UiError(-6, "share failed", null));
                } else {
                    listener.onComplete(null);
                }
            }
        });
    }
}

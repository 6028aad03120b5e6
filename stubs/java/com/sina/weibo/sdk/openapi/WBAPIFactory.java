/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.openapi.WBAPIFactory). There is no Weibo app
 * here: a test registers whether Weibo counts as installed and how the next shares end
 * (complete, cancel or error); by default Weibo is not installed. A share's result reaches the
 * callback given to doResultIntent, as it does when the Weibo app returns to the activity. Every
 * share message is kept so a test or the example can read what was sent.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WBAPIFactory {

    private static boolean installed;
    private static String outcome = "complete";
    private static final List<WeiboMultiMessage> shared = new CopyOnWriteArrayList<>();

    private WBAPIFactory() {
    }

    /** Registers whether Weibo is installed and how the next shares end: "complete", "cancel" or "error". */
    public static void standInRegister(boolean weiboInstalled, String shareOutcome) {
        installed = weiboInstalled;
        outcome = shareOutcome;
    }

    /** The messages shared so far, oldest first. */
    public static List<WeiboMultiMessage> standInShared() {
        return shared;
    }

    /** Back to the default: Weibo not installed, nothing shared. */
    public static void standInReset() {
        installed = false;
        outcome = "complete";
        shared.clear();
    }

    public static IWBAPI createWBAPI(Activity activity) {
        return new StandInWBAPI();
    }

    private static final class StandInWBAPI implements IWBAPI {
        private AuthInfo authInfo;
        /** The outcome of the share sent and not yet returned, or null. */
        private String pending;

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            return installed;
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            if (authInfo == null) {
                throw new IllegalStateException("registerApp was not called");
            }
            shared.add(message);
            pending = installed ? outcome : "error";
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            String result = pending;
            pending = null;
            if (result == null || callback == null) {
                return;
            }
            if ("cancel".equals(result)) {
                callback.onCancel();
            } else if ("error".equals(result)) {
                callback.onError(new UiError(-1, installed ? "share failed" : "Weibo is not installed", null));
            } else {
                callback.onComplete();
            }
        }
    }
}

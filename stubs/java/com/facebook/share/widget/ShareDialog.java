/*
 * Stand-in for the Facebook share SDK (com.facebook.share.widget.ShareDialog). There is no
 * Facebook app here: a test registers how the next shares end ("success", "cancel" or
 * "error"); with nothing registered the Facebook app counts as not installed and the share ends
 * in an error. The result reaches the registered callback on the main thread. Every content
 * shown is kept so a test or the example can read what was sent.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {

    private static String outcome;
    private static final List<SharePhotoContent> shown = new CopyOnWriteArrayList<>();

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Registers how the next shares end: "success", "cancel" or "error"; null means the app is not installed. */
    public static void standInRegister(String shareOutcome) {
        outcome = shareOutcome;
    }

    /** The contents shown so far, oldest first. */
    public static List<SharePhotoContent> standInShown() {
        return shown;
    }

    /** Back to the default: the Facebook app not installed, nothing shown. */
    public static void standInReset() {
        outcome = null;
        shown.clear();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        shown.add(content);
        final FacebookCallback<Sharer.Result> target = callback;
        final String result = outcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if ("success".equals(result)) {
                    target.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
                } else if ("cancel".equals(result)) {
                    target.onCancel();
                } else if ("error".equals(result)) {
                    target.onError(new FacebookException("share failed"));
                } else {
                    target.onError(new FacebookException("Facebook app is not installed"));
                }
            }
        });
    }
}

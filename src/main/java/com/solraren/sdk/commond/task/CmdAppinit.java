/*
 * Runs app init once a context is present and records how it ended in static state shared by every
 * instance. waitForAppinit either queues a listener or answers it at once from that state.
 * onAppinitEnd stores the outcome, then drains the queue, so a dependent task gets the same result
 * whether it started before or after init.
 */
package com.solraren.sdk.commond.task;

import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.base.InternalInitUtil;
import com.solraren.sdk.commond.Info.AppinitFinishMessage;
import com.solraren.sdk.commond.Info.AppinitInfo;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.task.SingleTask;
import com.valderia.core.network.HeaderManager;
import com.valderia.announcement.AnnouncementManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App init, run from the Application (SolrarenSDKCore.appInit): sets up the request headers with the
 * game id and asks for the install attribution (InternalInitUtil). Tasks that depend on it
 * (AppinitDependentSingleTask) wait here until it has ended.
 */
public class CmdAppinit extends SingleTask<AppinitInfo, AppinitFinishMessage> {

    interface AppinitListener {
        void onAppinitFinish();

        void onAppinitError(SolrarenSDKError error);
    }

    /**
     * This list also guards the two fields below. Listeners are only ever called outside this
     * lock, so a listener that starts more work cannot block other threads on it.
     */
    private static final List<AppinitListener> waiting = new ArrayList<>();
    private static boolean appinitFinished;
    private static SolrarenSDKError appinitError;

    /**
     * Calls the listener at once when app init has ended, else when it ends.
     */
    static void waitForAppinit(AppinitListener listener) {
        boolean finished;
        SolrarenSDKError error;
        synchronized (waiting) {
            finished = appinitFinished;
            error = appinitError;
            // A listener is queued only while init has neither finished nor failed; once an error
            // is recorded, later callers get that error at once.
            if (!finished && error == null) {
                waiting.add(listener);
                return;
            }
        }
        if (finished) {
            listener.onAppinitFinish();
        } else {
            listener.onAppinitError(error);
        }
    }

    private static void onAppinitEnd(SolrarenSDKError error) {
        List<AppinitListener> listeners;
        synchronized (waiting) {
            // Each end overwrites both fields, so a later successful run clears an earlier error.
            appinitFinished = error == null;
            appinitError = error;
            // The state is set first, and the list is copied and cleared under the lock. As a
            // result, waitForAppinit calls made while these listeners run are answered at once
            // instead of being queued.
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (AppinitListener listener : listeners) {
            if (error == null) {
                listener.onAppinitFinish();
            } else {
                listener.onAppinitError(error);
            }
        }
    }

    @Override
    public String getTaskName() {
        return "CmdAppinit";
    }

    @Override
    protected void onStart(AppinitInfo info, CallbackHelper callbackHelper) {
        Context context = info.getContext();
        if (context == null) {
            SolrarenSDKError error = SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("Context is null")
                    .setErrorDomain("SDKErrorDomainSDKClient").build();
            // Recording the error lets waiting dependent tasks end with the same 10022 error.
            onAppinitEnd(error);
            callbackHelper.onError(error);
            return;
        }
        LogUtil.d("CmdAppinit:" + info.getTag());
        // A missing game_id gives an empty string, which is still passed to the headers.
        String gameId = SubSDKConfigManager.getInstance().getStringConfig("game_id", context, "");
        HeaderManager.getInstance().init(context, gameId);
        InternalInitUtil.initAttribution(context);
        if (AppUtils.isSupportUpdateModule()) {
            AnnouncementManager.getInstance().start();
        }
        // Waiting tasks are released before this task reports its own finish.
        onAppinitEnd(null);
        callbackHelper.onFinish(new AppinitFinishMessage("CmdAppinitFinish"));
    }
}

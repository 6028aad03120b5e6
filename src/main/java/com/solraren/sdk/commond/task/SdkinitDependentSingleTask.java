package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;

/**
 * A task that runs only once SDK init (CmdSdkinit) has succeeded. Before that it ends with error
 * 10022, unless the subclass takes care of the error itself (returns true).
 */
public abstract class SdkinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

    /**
     * @return true when the subclass has ended the task itself
     */
    protected abstract boolean onSdkinitError(StartInfo startInfo, SolrarenSDKError error);

    protected abstract void onSdkinitFinish(StartInfo startInfo, CallbackHelper callbackHelper);

    @Override
    protected void onStart(StartInfo startInfo, CallbackHelper callbackHelper) {
        if (CmdSdkinit.hadinitSucceed) {
            onSdkinitFinish(startInfo, callbackHelper);
            return;
        }
        SolrarenSDKError error = SolrarenSDKError.newBuilder(10022)
                .setClientMessage("SDK not init")
                .setErrorDomain("SDKErrorDomainSDKClient")
                .build();
        if (!onSdkinitError(startInfo, error)) {
            callbackHelper.onError(error);
        }
    }
}

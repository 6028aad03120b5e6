package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;

/**
 * A task that runs once app init (CmdAppinit) has finished: at once if it has, else as soon as it
 * does. If app init failed, the subclass sees the error first; unless it takes care of it (returns
 * true), the task ends with that error.
 */
public abstract class AppinitDependentSingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

    /**
     * @return true when the subclass has ended the task itself
     */
    protected abstract boolean onAppinitError(StartInfo startInfo, SolrarenSDKError error);

    protected abstract void onAppinitFinish(StartInfo startInfo, CallbackHelper callbackHelper);

    @Override
    protected void onStart(final StartInfo startInfo, final CallbackHelper callbackHelper) {
        CmdAppinit.waitForAppinit(new CmdAppinit.AppinitListener() {
            @Override
            public void onAppinitFinish() {
                AppinitDependentSingleTask.this.onAppinitFinish(startInfo, callbackHelper);
            }

            @Override
            public void onAppinitError(SolrarenSDKError error) {
                if (!AppinitDependentSingleTask.this.onAppinitError(startInfo, error)) {
                    callbackHelper.onError(error);
                }
            }
        });
    }
}

package com.solraren.sdk.task;

import com.solraren.core.info.SolrarenSDKError;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.lang.reflect.Constructor;

/**
 * Every job of the SDK runs as a task: runTask makes one of the given class, starts it with the start
 * info, and hands its result to the listener once. The task ends through its CallbackHelper, with
 * onFinish or onError, whichever comes first.
 */
public abstract class BaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> {

    public interface FinishListner<T> {
        void onFinish(TaskResult<T> taskResult);
    }

    /**
     * Ends the task that made it. Only the first call counts; later ones are dropped.
     */
    public class CallbackHelper {
        private final FinishListner<FinishMessage> listener;
        private boolean ended;

        CallbackHelper(FinishListner<FinishMessage> listener) {
            this.listener = listener;
        }

        public void onFinish(FinishMessage finishMessage) {
            end(new TaskResult<FinishMessage>(finishMessage));
        }

        public void onError(SolrarenSDKError error) {
            end(TaskResult.<FinishMessage>error(error));
        }

        public void onError(SolrarenCoreError error) {
            end(TaskResult.<FinishMessage>error(error));
        }

        private void end(TaskResult<FinishMessage> result) {
            synchronized (this) {
                if (ended) {
                    LogUtil.e("task " + getTaskName() + " already ended");
                    return;
                }
                ended = true;
            }
            // Results reach their listeners on the main thread, where the screens that show them run.
            ThreadUtil.runOnMainThread(() -> {
                try {
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                } finally {
                    onTaskEnd();
                }
            });
        }
    }

    public abstract String getTaskName();

    protected abstract void onStart(StartInfo startInfo, CallbackHelper callbackHelper);

    /**
     * Called once when the task has ended, after its listener.
     */
    protected void onTaskEnd() {
    }

    /**
     * Starts the task; a SingleTask overrides it to run one task of a tag at a time.
     */
    void execute(StartInfo startInfo, CallbackHelper callbackHelper) {
        try {
            onStart(startInfo, callbackHelper);
        } catch (RuntimeException e) {
            LogUtil.e("task " + getTaskName() + " failed:" + e);
            callbackHelper.onError(SolrarenSDKError.newBuilder(-1)
                    .setClientMessage("task error:" + getTaskName())
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void runTask(Class<? extends BaseTask> taskClass, BaseTaskStartInfo startInfo, FinishListner<T> finishListner) {
        BaseTask task;
        try {
            Constructor<? extends BaseTask> constructor = taskClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            task = constructor.newInstance();
        } catch (Exception e) {
            LogUtil.e("create task " + taskClass + " failed:" + e);
            if (finishListner != null) {
                finishListner.onFinish(TaskResult.<T>error(SolrarenSDKError.newBuilder(-1)
                        .setClientMessage("task create error:" + taskClass.getName())
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build()));
            }
            return;
        }
        LogUtil.d("runTask:" + task.getTaskName());
        task.execute(startInfo, task.new CallbackHelper(finishListner));
    }
}

package com.solraren.sdk.task;

import com.solraren.core.info.SolrarenSDKError;
import com.valderia.core.config.info.SolrarenCoreError;

/**
 * The end of a task: either its finish message or its error.
 */
public class TaskResult<T> {
    private final T finishResult;
    private final SolrarenSDKError errorResult;
    private final SolrarenCoreError coreError;

    public TaskResult(T finishResult) {
        this(finishResult, null, null);
    }

    private TaskResult(T finishResult, SolrarenSDKError errorResult, SolrarenCoreError coreError) {
        this.finishResult = finishResult;
        this.errorResult = errorResult;
        this.coreError = coreError;
    }

    static <T> TaskResult<T> error(SolrarenSDKError error) {
        return new TaskResult<T>(null, error, null);
    }

    /**
     * A task that failed with a core error keeps it as it came, and the SDK form of it.
     */
    static <T> TaskResult<T> error(SolrarenCoreError error) {
        return new TaskResult<T>(null, SolrarenSDKError.parseSolrarenCoreError(error), error);
    }

    public boolean isError() {
        return errorResult != null;
    }

    public boolean isFinish() {
        return errorResult == null;
    }

    public T getFinishResult() {
        return finishResult;
    }

    public SolrarenSDKError getErrorResult() {
        return errorResult;
    }

    /**
     * The error in the core form: the one the task failed with, else one made from the SDK error. A
     * client-domain error carries its client code and message as the domain code and message, any
     * other its domain code and message.
     */
    public SolrarenCoreError getSolrarenCoreError() {
        if (coreError != null) {
            return coreError;
        }
        if (errorResult == null) {
            return null;
        }
        boolean client = "SDKErrorDomainSDKClient".equals(errorResult.getErrorDomain());
        return SolrarenCoreError.newBuilder(errorResult.getErrorDomain())
                .setDomainCode(client ? errorResult.getClientCode() : errorResult.getDomainCode())
                .setDomainMessage(client ? errorResult.getClientMessage() : errorResult.getDomainMessage())
                .build();
    }
}

/*
 * Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks.Task): the result of an asynchronous HMS
 * call. It is completed through TaskCompletionSource; listeners run on the main thread once it is
 * complete, also when added afterwards.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        successListeners.add(listener);
        if (complete) {
            dispatch();
        }
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            dispatch();
        }
        return this;
    }

    synchronized void complete(TResult value, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = error;
        dispatch();
    }

    private void dispatch() {
        final List<OnSuccessListener<? super TResult>> successes = new ArrayList<>(successListeners);
        final List<OnFailureListener> failures = new ArrayList<>(failureListeners);
        successListeners.clear();
        failureListeners.clear();
        final TResult value = result;
        final Exception error = exception;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    for (OnSuccessListener<? super TResult> listener : successes) {
                        listener.onSuccess(value);
                    }
                } else {
                    for (OnFailureListener listener : failures) {
                        listener.onFailure(error);
                    }
                }
            }
        });
    }
}

/*
 * Checks BaseTask.runTask with two SingleTask subclasses whose results are collected through into.
 * HeldTask only stores its CallbackHelper in the static list started, so the test decides when and
 * how each run ends. AfterAppinitTask ends with "ran" when app init has finished and, per the
 * second test, with the app-init error otherwise. Because started is static, the test that uses it
 * clears it first.
 */
package com.solraren.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solraren.core.SolrarenSDKCore;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.AppinitDependentSingleTask;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.info.SolrarenCoreError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules every job's task rests on: one task of a tag at a time, a task ends once, a core error
 * keeps its code, and app-init tasks run only after app init (or end with its error).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFrameworkTest {

    /**
     * Helpers in the order their tasks started; static so HeldTask instances created by runTask
     * can reach it.
     */
    static final List<BaseTask<BaseTaskStartInfo, String>.CallbackHelper> started = new ArrayList<>();

    /** Ends only when the test says so. */
    public static class HeldTask extends SingleTask<BaseTaskStartInfo, String> {
        @Override
        public String getTaskName() {
            return "HeldTask";
        }

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
            // The task does not end itself; the test calls onFinish or onError on the stored
            // helper.
            started.add(callbackHelper);
        }
    }

    /** Runs once app init has finished and ends with "ran". */
    public static class AfterAppinitTask extends AppinitDependentSingleTask<BaseTaskStartInfo, String> {
        @Override
        public String getTaskName() {
            return "AfterAppinitTask";
        }

        @Override
        protected boolean onAppinitError(BaseTaskStartInfo startInfo, SolrarenSDKError error) {
            // With false returned here, the test sees the task end with the app-init error, client
            // code 10022.
            return false;
        }

        @Override
        protected void onAppinitFinish(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
            callbackHelper.onFinish("ran");
        }
    }

    /**
     * Appends every TaskResult in arrival order, so the list size counts how many times tasks
     * ended.
     */
    private static <T> BaseTask.FinishListner<T> into(final List<TaskResult<T>> results) {
        return new BaseTask.FinishListner<T>() {
            @Override
            public void onFinish(TaskResult<T> taskResult) {
                results.add(taskResult);
            }
        };
    }

    @Test
    public void tasksOfOneTagRunOneAfterAnotherAndEndOnce() {
        started.clear();
        List<TaskResult<String>> results = new ArrayList<>();
        BaseTask.runTask(HeldTask.class, new BaseTaskStartInfo(null), into(results));
        // A second run of the same class while the first is open is held back, so only one has
        // started.
        BaseTask.runTask(HeldTask.class, new BaseTaskStartInfo(null), into(results));
        assertEquals(1, started.size());

        // Ending the first task twice: the later onError adds no result, and the finish lets the
        // queued task start, so started grows to 2 while results stays at 1.
        started.get(0).onFinish("first");
        started.get(0).onError(SolrarenSDKError.newBuilder(1).build());
        assertEquals(2, started.size());
        assertEquals(1, results.size());
        assertEquals("first", results.get(0).getFinishResult());

        // A SolrarenCoreError passed to onError keeps domain code 100007 whether read through
        // getSolrarenCoreError or getErrorResult.
        started.get(1).onError(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient").setDomainCode(100007).setDomainMessage("token is empty").build());
        assertEquals(2, results.size());
        assertTrue(results.get(1).isError());
        assertEquals(100007, results.get(1).getSolrarenCoreError().getDomainCode());
        assertEquals(100007, results.get(1).getErrorResult().getDomainCode());
    }

    @Test
    public void appinitTasksEndWithTheAppinitErrorAndRunOnceAppinitHasFinished() {
        List<TaskResult<String>> results = new ArrayList<>();
        // appInit with a null application fails, and the task's error result is available as soon
        // as runTask returns.
        SolrarenSDKCore.getInstance().appInit(null);
        BaseTask.runTask(AfterAppinitTask.class, new BaseTaskStartInfo(null), into(results));
        assertEquals(10022, results.get(0).getErrorResult().getClientCode());

        // The context holder is initialised before appInit so that the second init succeeds and
        // the task runs to "ran".
        ApplicationContextHolder.init(RuntimeEnvironment.getApplication());
        SolrarenSDKCore.getInstance().appInit(RuntimeEnvironment.getApplication());
        BaseTask.runTask(AfterAppinitTask.class, new BaseTaskStartInfo(null), into(results));
        assertEquals("ran", results.get(1).getFinishResult());
        assertNull(results.get(1).getErrorResult());
    }
}

package com.solraren.sdk.task;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * A task of which one runs at a time per tag: tasks sharing a tag wait for the running one to end and
 * then run in the order they were started.
 */
public abstract class SingleTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {

    private static final Map<Class<?>, ArrayDeque<Runnable>> waiting = new HashMap<>();

    /**
     * By default each task class is its own tag.
     */
    protected Class<? extends SingleTask> getSingleTag() {
        return getClass();
    }

    @Override
    void execute(final StartInfo startInfo, final CallbackHelper callbackHelper) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                SingleTask.super.execute(startInfo, callbackHelper);
            }
        };
        Class<?> tag = getSingleTag();
        synchronized (waiting) {
            ArrayDeque<Runnable> queue = waiting.get(tag);
            if (queue != null) {
                queue.add(start);
                return;
            }
            waiting.put(tag, new ArrayDeque<Runnable>());
        }
        start.run();
    }

    @Override
    protected void onTaskEnd() {
        Runnable next;
        Class<?> tag = getSingleTag();
        synchronized (waiting) {
            ArrayDeque<Runnable> queue = waiting.get(tag);
            next = queue == null ? null : queue.poll();
            if (next == null) {
                waiting.remove(tag);
            }
        }
        if (next != null) {
            next.run();
        }
    }
}

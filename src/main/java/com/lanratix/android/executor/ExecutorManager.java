/*
 * Lazily created, process-wide holder of one TaskExecutor, sized from the processor count when
 * first requested.
 */
package com.lanratix.android.executor;

public class ExecutorManager {
    private app.concurrent.TaskExecutor executor;

    private ExecutorManager() {
        int processors = Runtime.getRuntime().availableProcessors();

        // Twice the processor count plus one, for example 9 on a 4-processor device.
        executor = new app.concurrent.TaskExecutor(processors * 2 + 1);
    }

    public static ExecutorManager getInstance() {
        return InstanceHolder.instance;
    }

    public app.concurrent.TaskExecutor getExecutor() {
        return executor;
    }

    private static class InstanceHolder {
        /**
         * Class initialization runs once, on the first getInstance call, and the JVM serializes
         * it, so no explicit lock is needed.
         */
        private static ExecutorManager instance = new ExecutorManager();
    }
}

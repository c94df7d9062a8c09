package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's pool for work off the main thread (ExecutorManager holds the one instance).
 */
public class TaskExecutor {
    private final ExecutorService background;

    public TaskExecutor(int threads) {
        // A fixed number of threads, where extra tasks wait in an unbounded queue. threads must be
        // at least 1, or this throws.
        background = Executors.newFixedThreadPool(threads);
    }

    public Executor background() {
        return background;
    }
}

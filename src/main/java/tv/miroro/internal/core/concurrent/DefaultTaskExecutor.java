/*
 * Process-wide singleton with two entry points. execute hands a task to a cached thread pool,
 * which reuses idle threads or starts new ones. postToMainThread queues the task on the Android
 * main looper. Tasks on the pool may run concurrently and in any order.
 */
package tv.miroro.internal.core.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared background pool, and posts to the main thread.
 */
public final class DefaultTaskExecutor {

    private static final DefaultTaskExecutor INSTANCE = new DefaultTaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the class loads, so posting works from any calling thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DefaultTaskExecutor() {
    }

    public static DefaultTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void postToMainThread(Runnable task) {
        mainHandler.post(task);
    }
}

/*
 * Schedules Runnables directly on RxJava schedulers chosen by EventThread. The resulting
 * Disposable can optionally be registered with a CompositeDisposable that the caller owns. The
 * class holds no state of its own; all tracking lives in the caller's composite.
 */
package tv.miroro.basis.rxjava;

import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Runs a task on the main thread or on an IO thread. The returned Disposable cancels it before it
 * runs; when a CompositeDisposable is given, the task is also added to it, so disposing that one
 * cancels all its tasks.
 */
public final class RxExecutor {

    private RxExecutor() {
    }

    public static Disposable post(@Nullable CompositeDisposable disposables, EventThread thread, Runnable task) {
        // scheduleDirect runs the task once, with no Observable chain. The Disposable it returns
        // is what the caller and the composite can cancel.
        return add(disposables, scheduler(thread).scheduleDirect(task));
    }

    public static Disposable postDelayed(@Nullable CompositeDisposable disposables, EventThread thread,
                                         long delay, TimeUnit unit, Runnable task) {
        // Same path as post, but the scheduler waits delay in unit before running the task, e.g.
        // 500 with MILLISECONDS.
        return add(disposables, scheduler(thread).scheduleDirect(task, delay, unit));
    }

    private static Scheduler scheduler(EventThread thread) {
        // Only IO maps to Schedulers.io(). Every other value, including null, falls to the Android
        // main thread.
        return thread == EventThread.IO ? Schedulers.io() : AndroidSchedulers.mainThread();
    }

    private static Disposable add(@Nullable CompositeDisposable disposables, Disposable disposable) {
        // A null composite is allowed; the task can then be cancelled only through the returned
        // Disposable.
        if (disposables != null) {
            disposables.add(disposable);
        }
        return disposable;
    }
}

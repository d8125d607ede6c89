/*
 * Picks main thread or IO pool for RxExecutor tasks and Subscribe handlers.
 */
package tv.miroro.basis.rxjava.thread;

/**
 * The thread work or an event is delivered on.
 */
public enum EventThread {
    MAIN_THREAD,
    IO
}

/*
 * Generic async result listener, typed by the success value. A failure carries a code, a message
 * and a cause.
 */
package tv.miroro.basis.router.facade.listener;

/**
 * Result of an asynchronous call: onStart first, then onSuccess or onFailure.
 */
public interface Callback<T> {
    void onStart();

    void onSuccess(T t);

    void onFailure(int code, String msg, Throwable t);
}

/*
 * Valueless counterpart of Callback with the same order. A failure carries a code, a message and a
 * cause.
 */
package tv.miroro.basis.router.facade.listener;

/**
 * Like {@link Callback}, for calls whose success carries no value.
 */
public interface SimpleCallback {
    void onStart();

    void onSuccess();

    void onFailure(int code, String msg, Throwable t);
}

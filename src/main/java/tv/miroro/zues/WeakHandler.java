/*
 * Forwards every send, post and remove call to an inner Handler bound to the given looper, to the
 * calling thread's looper, or to the main looper when the calling thread has none. Messages reach
 * the callback only through the inner handler's weak reference, so once that callback is
 * collected, messages are dropped.
 */
package tv.miroro.zues;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its Handler.Callback only weakly, so a pending message does not keep the
 * callback's owner alive. Runnables are posted as on a plain Handler.
 */
public class WeakHandler {

    private final Handler handler;
    /**
     * Held strongly here, weakly by the queued handler.
     */
    private final Handler.Callback callback;

    public WeakHandler() {
        // The main-looper fallback means construction on a thread without a looper does not throw,
        // as a plain Handler would.
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), null);
    }

    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        handler = new ExecHandler(looper, callback);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    /**
     * A null token removes every pending message and runnable.
     */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        ExecHandler(Looper looper, Handler.Callback callback) {
            super(looper);
            this.callback = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected or null callback makes the message a no-op; posted runnables still run,
            // since Handler runs them without calling handleMessage.
            Handler.Callback cb = callback.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}

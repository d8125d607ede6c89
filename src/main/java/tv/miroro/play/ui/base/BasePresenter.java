/*
 * Holds the presenter's view behind a WeakReference that attachView replaces and detachView
 * clears, and getView reads it. getView returns null before attach, after detach, and once the
 * view has been collected. The other methods are aliases of these, so every attach or detach path
 * behaves the same.
 */
package tv.miroro.play.ui.base;

import java.lang.ref.WeakReference;

/**
 * Presenter of a fragment, activity or dialog. The view is held weakly, so a presenter whose
 * request outlives its screen never keeps the screen alive; getView() is null once detached.
 */
public class BasePresenter<V> {

    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void attach(V view) {
        attachView(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public V getAttachedView() {
        return getView();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public void destroy() {
        detachView();
    }

    public void release() {
        detachView();
    }
}

/*
 * Keeps the presenter's view of type T: attachView stores a non-null view, detachView clears it,
 * and isViewAttached reports whether one is held.
 */
package tv.miroro.athena.ui.base;

import android.support.annotation.NonNull;

import tv.miroro.internal.core.base.Preconditions;

/**
 * IMBase业务逻辑抽象类
 *
 */

public abstract class IMBasePresenter<T> {
    protected T view;

    public void attachView(@NonNull T iView) {
        this.view = Preconditions.checkNotNull(iView);
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return this.view != null;
    }
}

/*
 * Stand-in for cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable from RxGalleryFinal (not
 * served on Maven Central). Only the members the tree calls: an RxJava observer whose results
 * (onNext) reach onEvent.
 */
package cn.finalteam.rxgalleryfinal.rxbus;

import io.reactivex.observers.DisposableObserver;

public abstract class RxBusResultDisposable<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onEvent(T t) throws Exception;
}

/*
 * One process-wide PublishSubject sits behind post(). toSerialized lets several threads post, and
 * the subject emits their events one at a time. A PublishSubject keeps no events, so anything
 * posted while nobody observes is dropped.
 */
package com.caldavik.android.phone.bridge;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The bridge's event bus: what is posted reaches every current observer.
 */
final class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private BusProvider() {
    }

    static BusProvider getInstance() {
        return INSTANCE;
    }

    void post(Object event) {
        bus.onNext(event);
    }
}

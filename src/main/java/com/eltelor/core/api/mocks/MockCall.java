/*
 * Observable that delivers one fixed value and then completes, built directly on RxJava's
 * subscribeActual hook.
 */
package com.eltelor.core.api.mocks;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class MockCall<T> extends Observable<T> {

    private T t;

    public MockCall(T t) {
        this.t = t;
    }

    /**
     * Each subscriber gets the constructor's value once, followed by onComplete, and never an
     * error.
     */
    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        observer.onNext(t);
        observer.onComplete();
    }

    /**
     * The parameter shadows the field, so the new Observable emits the argument rather than the
     * stored value, once per subscriber.
     */
    public Observable<T> get(T t) {
        return Observable.create(observableEmitter -> {
            observableEmitter.onNext(t);
            observableEmitter.onComplete();
        });
    }
}

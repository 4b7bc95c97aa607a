package com.syteza.ngaridoctor.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer that only needs onNext; errors are ignored unless onError is overridden.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}

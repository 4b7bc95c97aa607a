package com.syteza.ngaridoctor.rx;

import com.android.sys.component.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server call: the caller handles onNext; an error the server or the network
 * explains is shown to the user unless the caller handles onError itself.
 */
public abstract class ResponseObserver<T> implements Observer<T> {
    /** The subscription, so that a caller can end the call (e.g. a search superseded by another). */
    public Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onError(Throwable e) {
        ToastUtil.show(ExceptionHandle.handleException(e).getMessage());
    }

    @Override
    public void onComplete() {
    }
}

package com.syteza.ngaridoctor.rx;

import com.syteza.ngaridoctor.http.response.ResponseWraper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a call whose answer comes wrapped with its code: a code 200 answer hands its body
 * to onSuccess; any other code goes to onError as a ResponeThrowable with that code and message.
 */
public class ResponseCallback<T> implements Observer<ResponseWraper<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseWraper<T> response) {
        if (response.getCode() == 200) {
            onSuccess(response.getBody());
        } else {
            onError(new ExceptionHandle.ResponeThrowable(null, response.getCode(), response.getMsg()));
        }
    }

    public void onSuccess(T body) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}

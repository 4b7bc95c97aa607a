package com.syteza.ngaridoctor.rx;

import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * What every server call is composed with: it runs on the io thread, answers on the main thread,
 * and fails with an {@link ExceptionHandle.ResponeThrowable}.
 */
public class RxTransformers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(Throwable e) {
                                return Observable.error(ExceptionHandle.handleException(e));
                            }
                        });
            }
        };
    }

    /** As applySchedulers, and the call ends with the screen's lifecycle (e.g. on DESTROY). */
    public static <T> ObservableTransformer<T, T> bindLifecycle(final LifecycleTransformer<T> lifecycle) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.compose(RxTransformers.<T>applySchedulers()).compose(lifecycle);
            }
        };
    }
}

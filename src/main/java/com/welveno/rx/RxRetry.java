/*
 * Retries a failing RxJava stream at most once and then converts the final error. retryHandler
 * builds a retryWhen notifier whose anonymous Function keeps a failure count. Its flatMap maps
 * each upstream error either to a five-second timer, which makes retryWhen resubscribe, or to an
 * error Observable, which ends the stream with HttpExceptionHandle.handleException's result.
 * ioMainTransformer combines this with subscribing on the io scheduler and observing on the
 * Android main thread.
 */
package com.welveno.rx;

import com.welveno.http.exception.AuthException;
import com.welveno.http.exception.TokenInvalidException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public class RxRetry {

    /**
     * Each call returns a new Function with its own counter, so streams given separate handlers do
     * not share their retry allowance.
     */
    public static Function<Observable<? extends Throwable>, Observable<?>> retryHandler() {

        return new Function<Observable<? extends Throwable>, Observable<?>>() {

            private int delaySeconds = 5;

            // Counts every error this handler sees, whether or not it is retried; it is never
            // reset, so a successful retry does not restore the allowance.
            private int retryCount = 0;

            private final int maxRetries = 1;

            @Override
            public Observable<?> apply(Observable<? extends Throwable> observable) throws Exception {
                return createRetryNotifier(observable);
            }

            public Observable<?> createRetryNotifier(Observable<? extends Throwable> observable) {
                return observable.flatMap(new Function<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> apply(Throwable throwable) throws Exception {
                        return mapError(throwable);
                    }
                    public Observable<?> mapError(Throwable e) {
                        return handleError(e);
                    }
                });
            }

            private Observable<?> handleError(Throwable e) {
                // The count is raised before the check. With maxRetries 1, the first error makes
                // it 1 and may be retried; the second makes it 2 and always ends the stream.
                retryCount++;
                if (retryCount > maxRetries) {
                    // Once retries are spent, an HTTP 401, 403 or 409 also runs onAuthFailure
                    // before the error is emitted; any other error goes straight to the
                    // conversion.
                    if (e instanceof HttpException){
                        HttpException httpException = (HttpException) e;
                        switch (httpException.code()){
                            case 401:
                            case 403:
                            case 409:
                                onAuthFailure();
                        }

                    }
                    return Observable.error(HttpExceptionHandle.handleException(e));
                } else {
                    // On the first error, connection, socket-timeout, timeout, unknown-host and
                    // end-of-stream failures are retried after the delay.
                    if (e instanceof ConnectException || e instanceof SocketTimeoutException
                            || e instanceof TimeoutException || e instanceof UnknownHostException
                            || e instanceof EOFException) {
                        return delayRetry(e);
                    } else if (e instanceof AuthException) {
                        onAuthFailure();
                        return Observable.error(HttpExceptionHandle.handleException(e));
                    } else if (e instanceof TokenInvalidException) {
                        onAuthFailure();
                        return Observable.error(HttpExceptionHandle.handleException(e));
                    } else if (e instanceof HttpException) {
                        HttpException httpException = (HttpException) e;
                        // On the first error, HTTP 401, 403 and 409 are retried once; any other
                        // status is converted and emitted without a retry.
                        switch (httpException.code()) {
                            case 401:
                            case 403:
                            case 409:
                                return delayRetry(e);
                            default:
                                return Observable.error(HttpExceptionHandle.handleException(e));
                        }
                    } else {
                        return Observable.error(HttpExceptionHandle.handleException(e));
                    }
                }
            }

            private Observable<?> delayRetry(Throwable e) {
                if (retryCount <= maxRetries) {
                    // The timer's single emission tells retryWhen to resubscribe upstream after
                    // delaySeconds (5 s), and that emission is observed on the io scheduler.
                    return Observable.timer(delaySeconds, TimeUnit.SECONDS).observeOn(Schedulers.io());
                } else { // max retries hit. Just pass the error along.
                    return Observable.error(e);
                }
            }

            private void onAuthFailure() {
            }
        };
    }

    /**
     * io主线程转换器
     */
    public static <T> ObservableTransformer<T, T> ioMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {

                // retryWhen sits below observeOn, so items and the final error reach the
                // subscriber on the main thread. Each resubscription runs the source again on io
                // through subscribeOn.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(retryHandler())
                        ;
            }
        };
    }
}

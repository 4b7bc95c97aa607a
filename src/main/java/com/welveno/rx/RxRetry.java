package com.welveno.rx;

import com.welveno.http.exception.AuthException;
import com.welveno.http.exception.TokenInvalidException;

import io.reactivex.c.g;
import io.reactivex.i;
import io.reactivex.l;
import io.reactivex.m;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

/**
 * Helpers for reactive chains: a retry notifier and a transformer that applies it.
 */
public class RxRetry {

    /**
     * Each call builds a handler with its own counter. The first error gives count 1, which is not
     * above maxRetries (1), so it may retry. The second error gives count 2, so the handler always
     * gives up.
     */
    public static g<i<? extends Throwable>, i<?>> retryHandler() {

        return new g<i<? extends Throwable>, i<?>>() {

            private int delaySeconds = 5;

            // This counter only ever grows and never resets, so one handler allows a single retry
            // across every error it sees.
            private int retryCount = 0;

            private final int maxRetries = 1;

            @Override
            public i<?> apply(i<? extends Throwable> observable) throws Exception {
                return createRetryNotifier(observable);
            }

            public i<?> createRetryNotifier(i<? extends Throwable> observable) {
                return observable.a(new g<Throwable, i<?>>() {
                    @Override
                    public i<?> apply(Throwable throwable) throws Exception {
                        return mapError(throwable);
                    }
                    public i<?> mapError(Throwable e) {
                        return handleError(e);
                    }
                });
            }

            private i<?> handleError(Throwable e) {
                // The increment comes before the comparison so that maxRetries = 1 means exactly
                // one retry. Incrementing after the check would allow two.
                retryCount++;
                if (retryCount > maxRetries) {
                    // Once retries are used up, HTTP 401, 403 and 409 still call onAuthFailure
                    // before the error is passed through HttpExceptionHandle.a. The cases fall out
                    // of the switch, so no default is needed.
                    if (e instanceof HttpException){
                        HttpException httpException = (HttpException) e;
                        switch (httpException.code()){
                            case 401:
                            case 403:
                            case 409:
                                onAuthFailure();
                        }

                    }
                    return i.a(HttpExceptionHandle.a(e));
                } else {
                    // Connection, timeout, unknown-host and end-of-stream errors go through
                    // delayRetry, which uses delaySeconds (5).
                    if (e instanceof ConnectException || e instanceof SocketTimeoutException
                            || e instanceof TimeoutException || e instanceof UnknownHostException
                            || e instanceof EOFException) {
                        return delayRetry(e);
                    } else if (e instanceof AuthException) {
                        onAuthFailure();
                        return i.a(HttpExceptionHandle.a(e));
                    } else if (e instanceof TokenInvalidException) {
                        onAuthFailure();
                        return i.a(HttpExceptionHandle.a(e));
                    } else if (e instanceof HttpException) {
                        HttpException httpException = (HttpException) e;
                        // On the first failure, 401, 403 and 409 go through delayRetry instead of
                        // failing at once. Any other status code fails immediately.
                        switch (httpException.code()) {
                            case 401:
                            case 403:
                            case 409:
                                return delayRetry(e);
                            default:
                                return i.a(HttpExceptionHandle.a( e));
                        }
                    } else {
                        return i.a(HttpExceptionHandle.a( e));
                    }
                }
            }

            private i<?> delayRetry(Throwable e) {
                if (retryCount <= maxRetries) {
                    return i.b(delaySeconds, TimeUnit.SECONDS).a(io.reactivex.f.a_2.b());
                } else { // max retries hit. Just pass the error along.
                    return i.a(e);
                }
            }

            private void onAuthFailure() {
            }
        };
    }

    /**
     * io主线程转换器
     */
    public static <T> m<T, T> ioMainTransformer() {
        return new m<T, T>() {
            @Override
            public l<T> b(i<T> upstream) {

                // retryHandler() is called here, so each use of this transformer gets a fresh
                // counter instead of sharing one.
                return upstream
                        .b(io.reactivex.f.a_2.b())
                        .a(io.reactivex.a.b.a_2.a())
                        .d(retryHandler())
                        ;
            }
        };
    }
}

/*
 * Turns the error stream that RxJava's retryWhen supplies into retry signals. Each error starts a
 * timer of delayMillis, and its tick triggers a resubscription. Once more than maxRetries errors
 * have arrived, the latest error is passed on and the chain fails.
 */
package com.welveno.http.retry;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Retries a failed chain up to maxRetries times, each after delayMillis.
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final long delayMillis;

    public RetryWithDelay(int maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Function<Throwable, Observable<?>>() {
            // Counts errors within this one error stream. With maxRetries 2, the first and second
            // errors wait and retry, and the third fails the chain.
            private int retryCount;

            @Override
            public Observable<?> apply(Throwable error) {
                if (++retryCount <= maxRetries) {
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(error);
            }
        });
    }
}

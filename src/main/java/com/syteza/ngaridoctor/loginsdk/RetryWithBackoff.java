/*
 * For each error from a failing stream, decides whether to resubscribe after a delay or give up,
 * in the shape of an RxJava retryWhen handler. Errors are paired with the attempt numbers 1 to
 * maxRetries + 1 and wrapped as RetryAttempt. Network-type errors before the last number map to a
 * timer whose tick asks for another try; anything else maps to the error itself. A server 500
 * while no client id is stored also triggers a client id fetch before failing.
 */
package com.syteza.ngaridoctor.loginsdk;

import com.android.sys.utils.StringUtils;
import com.welveno.http.exception.APIException;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RetryWithBackoff implements Function<Observable<? extends Throwable>, Observable<?>> {
    /**
     * With 2, the range below yields 1, 2 and 3, so at most two retries happen.
     */
    private int maxRetries = 2;
    /**
     * The delay for attempt n is initialDelay + (n - 1) * delayIncrement, which gives 3000 ms and
     * then 6000 ms.
     */
    private long initialDelay = 3000;
    private long delayIncrement = 3000;



    @Override
    public Observable<?> apply(Observable<? extends Throwable> inputObservable) throws Exception {
        return createRetryObservable(inputObservable);
    }

    public Observable<?> createRetryObservable(Observable<? extends Throwable> inputObservable) {
        return inputObservable
                .zipWith(Observable.range(1, maxRetries + 1), new BiFunction<Throwable, Integer, RetryAttempt>() {
                    @Override
                    public RetryAttempt apply(Throwable throwable, Integer integer) throws Exception {
                        return createAttempt(throwable, integer);
                    }

                    public RetryAttempt createAttempt(Throwable throwable, Integer integer) {
                        return new RetryAttempt(throwable, integer);
                    }


                }).flatMap(new Function<RetryAttempt, Observable<?>>() {
                    @Override
                    public Observable<?> apply(RetryAttempt retryAttempt) throws Exception {
                        return retryOrFail(retryAttempt);
                    }

                    public Observable<?> retryOrFail(RetryAttempt attempt) throws Exception {
                        // network errors are retried with a growing delay until the attempts run out
                        if ((attempt.error instanceof ConnectException || attempt.error instanceof SocketTimeoutException
                                || attempt.error instanceof TimeoutException
                                || attempt.error instanceof UnknownHostException || attempt.error instanceof EOFException)
                                && attempt.retryCount < maxRetries + 1) {
                            return Observable
                                    .timer(
                                            initialDelay
                                                    + (attempt.retryCount - 1) * delayIncrement,
                                            TimeUnit.MILLISECONDS).observeOn(Schedulers.io());
                        }
                        // This branch only runs for code 500 with an empty client id. The fetch is
                        // called, and then the same error is still returned, so this attempt does
                        // not retry.
                        if (attempt.error instanceof APIException && ((APIException) attempt.error).code==500
                                && StringUtils.isEmpty(LoginManager.getInstance().getClientId())) {
                            LoginManager.getInstance().fetchClientId();
                        }
                        return Observable.error(attempt.error);
                    }
                });

    }

    private class RetryAttempt {
        private int retryCount;
        private Throwable error;

        public RetryAttempt(Throwable error, int retryCount) {
            this.retryCount = retryCount;
            this.error = error;
        }
    }
}

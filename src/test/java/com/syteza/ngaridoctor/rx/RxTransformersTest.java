/*
 * Checks how RxTransformers.applySchedulers together with a ResponseObserver turns a failed
 * Observable into an ExceptionHandle.ResponeThrowable. Both the io and the main-thread schedulers
 * are swapped for trampoline once per class, so the whole chain runs on the test thread and
 * errorOf can read the result as soon as subscribe returns.
 */
package com.syteza.ngaridoctor.rx;

import com.welveno.http.exception.APIException;

import org.junit.BeforeClass;
import org.junit.Test;

import java.net.ConnectException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

/**
 * A server call composed with RxTransformers fails with a ResponeThrowable: the server's own code
 * and message (the screens check code 609), or a network error code.
 */
public class RxTransformersTest {

    @BeforeClass
    public static void runOnThisThread() {
        Function<Scheduler, Scheduler> trampoline = new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        };
        RxJavaPlugins.setIoSchedulerHandler(trampoline);
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(new Function<Callable<Scheduler>, Scheduler>() {
            @Override
            public Scheduler apply(Callable<Scheduler> scheduler) {
                return Schedulers.trampoline();
            }
        });
    }

    private static ExceptionHandle.ResponeThrowable errorOf(Throwable cause) {
        // A one-element array lets the anonymous observer hand its error out, since it can capture
        // only effectively final locals; it stays null if onError never runs.
        final ExceptionHandle.ResponeThrowable[] received = new ExceptionHandle.ResponeThrowable[1];
        Observable.<String>error(cause)
                .compose(RxTransformers.<String>applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast fails the test if anything other than a ResponeThrowable
                        // arrives.
                        received[0] = (ExceptionHandle.ResponeThrowable) e;
                    }
                });
        return received[0];
    }

    @Test
    public void serverRefusalKeepsItsCodeAndMessage() {
        // A server refusal keeps its own code, 609, and its message.
        ExceptionHandle.ResponeThrowable error = errorOf(new APIException(609, "该患者已有进行中的咨询"));

        assertEquals(609, error.code);
        assertEquals("该患者已有进行中的咨询", error.getMessage());
    }

    @Test
    public void unreachableServerIsANetworkError() {
        // A refused connection maps to the NETWORK_ERROR code.
        assertEquals(ExceptionHandle.NETWORK_ERROR, errorOf(new ConnectException("refused")).code);
    }
}

/*
 * Runs a repeating tick on the main thread: start replaces any running interval with a new one,
 * and cancel disposes it, with the single Disposable field as the only state they share.
 */
package com.syteza.ngaridoctor.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Calls its listener on the main thread every period until cancelled.
 */
public class CountdownTimer {
    private Disposable disposable;

    public interface TickListener {
        void onTick(long tick);
    }

    /**
     * Calling cancel first means two starts never leave two intervals running; the first tick
     * comes after one full period, not at once, with tick values 0, 1, 2 and so on.
     */
    public void start(long periodMillis, final TickListener listener) {
        cancel();
        disposable = Observable.interval(periodMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        listener.onTick(tick);
                    }
                });
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}

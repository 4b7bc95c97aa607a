/*
 * Checks AppEventBus's per-interface registry against RxLifecycle bindings, with BehaviorSubjects
 * standing in for screen lifecycles. A listener subscribed with bindUntilEvent stays reachable
 * through get until its subject emits DESTROY. While several are live, get returns the latest one,
 * and once that one is gone the earlier one is returned again.
 */
package com.syteza.ngaridoctor.eventbus;

import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.trello.rxlifecycle2.RxLifecycle;

import org.junit.Test;

import eh.entity.base.Doctor;
import io.reactivex.subjects.BehaviorSubject;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The screen that asks for a doctor gets the one picked on the search screen, and only while it
 * lives: its listener leaves the bus when its lifecycle ends, and the screen below it answers again.
 */
public class AppEventBusTest {

    @Test
    public void pickedDoctorReachesTheAskingScreenUntilItIsDestroyed() {
        BehaviorSubject<String> lifecycle = BehaviorSubject.create();
        // A one-element array lets the anonymous listener write back, since a captured local must
        // be effectively final.
        final Doctor[] received = new Doctor[1];
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                received[0] = doctor;
            }
        }, RxLifecycle.bindUntilEvent(lifecycle, "DESTROY"));

        Doctor picked = new Doctor();
        // get returns the registered listener object itself, as the second test's assertSame
        // shows, so this call reaches onDoctorSelected directly.
        AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(picked);
        assertSame(picked, received[0]);

        lifecycle.onNext("DESTROY");
        // Both tests end with get returning null. The bus is a shared singleton, so a listener
        // left registered here would break the other test's final null check.
        assertNull(AppEventBus.getInstance().get(DoctorSelectListener.class));
    }

    @Test
    public void theScreenBelowAnswersAgainWhenTheOneAboveIsDestroyed() {
        BehaviorSubject<String> below = BehaviorSubject.create();
        BehaviorSubject<String> above = BehaviorSubject.create();
        DoctorSelectListener desk = doctor -> { };
        DoctorSelectListener form = doctor -> { };
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, desk, RxLifecycle.bindUntilEvent(below, "DESTROY"));
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, form, RxLifecycle.bindUntilEvent(above, "DESTROY"));
        // While both are live, the later subscription is the one returned.
        assertSame(form, AppEventBus.getInstance().get(DoctorSelectListener.class));

        above.onNext("DESTROY");
        assertSame(desk, AppEventBus.getInstance().get(DoctorSelectListener.class));
        below.onNext("DESTROY");
        assertNull(AppEventBus.getInstance().get(DoctorSelectListener.class));
    }
}

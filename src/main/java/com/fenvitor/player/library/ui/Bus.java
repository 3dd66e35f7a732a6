package com.fenvitor.player.library.ui;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * An event bus: what is posted goes to those observing now.
 */
public class Bus<T> {
    /**
     * Nothing is replayed: a value posted while no one observes is lost.
     */
    private final PublishSubject<T> subject = PublishSubject.create();

    public void post(T value) {
        subject.onNext(value);
    }

    public Observable<T> observe() {
        return subject;
    }
}

package com.fenvitor.player.library.ui;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells the video players whether the screen is in full screen now.
 */
public class FullScreenStatusBus {
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();

    private final PublishSubject<Boolean> subject = PublishSubject.create();

    public static FullScreenStatusBus getInstance() {
        return instance;
    }

    public void post(Boolean value) {
        subject.onNext(value);
    }

    public Observable<Boolean> observe() {
        return subject;
    }
}

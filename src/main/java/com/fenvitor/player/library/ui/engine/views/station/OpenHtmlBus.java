package com.fenvitor.player.library.ui.engine.views.station;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Carries the URL of an HTML stream to the screen that opens it.
 */
public class OpenHtmlBus {
    private static final OpenHtmlBus instance = new OpenHtmlBus();

    private final PublishSubject<String> subject = PublishSubject.create();

    public static OpenHtmlBus getInstance() {
        return instance;
    }

    public void post(String value) {
        subject.onNext(value);
    }

    public Observable<String> observe() {
        return subject;
    }
}

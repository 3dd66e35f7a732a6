/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman;

import android.content.Context;

import com.fenvitor.stubs.AdScreen;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.module.IAdmanModule;

public class Adman {
    private final Context context;
    private final AdmanRequest request;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private boolean ready;
    private boolean playing;

    public Adman(Context context, AdmanRequest request) {
        this.context = context;
        this.request = request;
    }

    public AdmanRequest getRequest() {
        return request;
    }

    public void bindModule(IAdmanModule module) {
        module.bind(this);
    }

    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    public void preload() {
        AdScreen.later(() -> {
            ready = true;
            send(AdmanEvent.Type.READY);
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void sendCanShow() {
    }

    public void play() {
        if (ready && !playing) {
            ready = false;
            playing = true;
            send(AdmanEvent.Type.STARTED);
        }
    }

    /** Ends the playing ad as closed before its end. */
    public void skip() {
        if (playing) {
            playing = false;
            send(AdmanEvent.Type.SKIPPED);
        }
    }

    private void send(AdmanEvent.Type type) {
        AdmanEvent event = new AdmanEvent(type);
        dispatcher.dispatch(AdmanEvent.TYPE, (listener, unused) -> listener.onAdmanEvent(event));
    }
}

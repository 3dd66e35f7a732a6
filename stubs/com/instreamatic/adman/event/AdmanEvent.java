/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman.event;

public class AdmanEvent {
    public enum Type { PREPARE, READY, NONE, FAILED, STARTED, SKIPPED, COMPLETED }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    public static final EventType<Listener> TYPE = new EventType<>("adman");

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}

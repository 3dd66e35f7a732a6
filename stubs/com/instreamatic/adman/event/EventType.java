/*
 * Stand-in for the Instreamatic Adman SDK with its voice module (not served), an ad service: an ad
 * that preloads, plays as a plain full-screen screen (AdScreen) over a bound view, and ends when closed.
 */
package com.instreamatic.adman.event;

/** A kind of event, and the listener type that hears it. */
public final class EventType<L> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

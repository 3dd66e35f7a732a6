/*
 * An immutable report of a stream's player state, with the time played and an optional text value.
 * The three-argument constructor leaves value null, and AnalyticsManager reads the entry and
 * duration when it reports a negative duration.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A change of the player's state for an entry; duration is the time played, in ms.
 */
public class EntryEvent {
    public enum State { NONE, PREPARING, STARTED, PAUSED, STOPPED, END, ERROR, SEEK }

    private final Stream entry;
    private final State state;
    private final long duration;
    private final String value;

    public EntryEvent(Stream entry, State state, long duration) {
        // No value is given here.
        this(entry, state, duration, null);
    }

    public EntryEvent(Stream entry, State state, long duration, String value) {
        this.entry = entry;
        this.state = state;
        this.duration = duration;
        this.value = value;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The value part appears only when it is set: "EntryEvent{entry=42, state=PAUSED,
        // duration=1500}".
        return "EntryEvent{entry=" + (entry != null ? entry.getId() : null) + ", state=" + state
                + ", duration=" + duration + (value != null ? ", value=" + value : "") + "}";
    }
}

/*
 * An immutable command: an action, the stream it targets and an int value, all set once in the
 * constructor.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A command from PlayerManager to ExoPlayerService; value is in seconds.
 */
public class EntryAction {
    public enum Action { PLAY, PAUSE, STOP, STOP_STREAM_STATION, SEEK, FORWARD, BACKWARD, START_RECORDING, STOP_RECORDING }

    private final Action action;
    private final Stream entry;
    private final int value;

    public EntryAction(Action action, Stream entry, int value) {
        this.action = action;
        this.entry = entry;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public Stream getEntry() {
        return entry;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Only the entry's id is printed, and a null entry prints as "null", which keeps log lines
        // short.
        return "EntryAction{action=" + action + ", entry=" + (entry != null ? entry.getId() : null) + ", value=" + value + "}";
    }
}

/*
 * An immutable pair of a stream and its play position, set in the constructor and read through
 * getters.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * How far an entry has played, in seconds.
 */
public class ProgressEvent {
    private final Stream entry;
    private final int progress;

    public ProgressEvent(Stream entry, int progress) {
        this.entry = entry;
        this.progress = progress;
    }

    public Stream getEntry() {
        return entry;
    }

    public int getProgress() {
        return progress;
    }
}

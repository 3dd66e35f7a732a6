/*
 * An immutable pair of a TrackData and the stream it belongs to, both set in the constructor.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * The track now playing on a stream.
 */
public class TrackDataEvent {
    private final Stream stream;
    private final TrackData trackData;

    public TrackDataEvent(Stream stream, TrackData trackData) {
        this.stream = stream;
        this.trackData = trackData;
    }

    public Stream getStream() {
        return stream;
    }

    public TrackData getTrackData() {
        return trackData;
    }
}

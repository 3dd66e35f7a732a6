package com.fenvitor.player.library.managers.media;

/**
 * The track now playing: its title, from the stream's metadata, or an ad's label.
 */
public class TrackData {
    private final String title;

    public TrackData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // The title alone, so string concatenation shows just the title.
        return title;
    }
}

package com.fenvitor.player.library.managers.news;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A news source of a station: an RSS feed (its id is the feed's url), or a Twitter or Facebook
 * account whose posts come through the API.
 */
public class Source implements Serializable {
    /**
     * Read from the JSON by constant name. SourceReader upper-cases the type of a listed source
     * before looking it up.
     */
    public enum SourceType { RSS, TWITTER, FACEBOOK }

    @JsonProperty("type")
    private SourceType type;
    @JsonProperty("id")
    private String id;
    @JsonProperty("displayName")
    private String displayName;

    public Source() {
    }

    /**
     * An RSS source's id is its feed url. Any other source's id is passed to the API.
     */
    public Source(SourceType type, String id, String displayName) {
        this.type = type;
        this.id = id;
        this.displayName = displayName;
    }

    public SourceType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // Type and id, as in "TWITTER:<id>". This is what the news log lines print.
        return type + ":" + id;
    }
}

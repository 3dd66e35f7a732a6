/*
 * A listener's like or dislike of a track, tied to a station and stream, with the time and the
 * track's metadata. StatisticsApi posts it. Jackson writes the value as the lowercase string that
 * ValueEnum holds.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;

/**
 * ContentRatingEvent: a listener's like or dislike of what plays on a stream.
 */
public class ContentRatingEvent {
  public enum ValueEnum {
    LIKE("like"),
    DISLIKE("dislike");

    private final String value;

    ValueEnum(String value) {
      this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
      return value;
    }
  }

  /**
   * Null until set, like every field here.
   */
  private ValueEnum value = null;
  private String stationId = null;
  private String streamId = null;
  private Date timestamp = null;
  /**
   * The metadata string of the rated track, of the same kind TracksApi sends.
   */
  private String trackMetadata = null;

  public ValueEnum getValue() { return value; }
  public void setValue(ValueEnum value) { this.value = value; }

  public String getStationId() { return stationId; }
  public void setStationId(String stationId) { this.stationId = stationId; }

  public String getStreamId() { return streamId; }
  public void setStreamId(String streamId) { this.streamId = streamId; }

  public Date getTimestamp() { return timestamp; }
  public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

  public String getTrackMetadata() { return trackMetadata; }
  public void setTrackMetadata(String trackMetadata) { this.trackMetadata = trackMetadata; }
}

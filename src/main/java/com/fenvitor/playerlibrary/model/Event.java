/*
 * A statistics event that StatisticsApi.createEvent posts. It carries a name and an optional
 * value, the station and stream, a timestamp, whether the app was in the foreground or background,
 * and which screen was showing. Both enums are written by Jackson as their lowercase strings
 * through @JsonValue.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;

/**
 * Event: a statistics event sent to the API.
 */
public class Event {
  /**
   * Whether the app was in the foreground when the event happened.
   */
  public enum ApplicationStateEnum {
    FOREGROUND("foreground"),
    BACKGROUND("background");

    private final String value;

    ApplicationStateEnum(String value) {
      this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
      return value;
    }
  }

  /**
   * The screen the event happened on.
   */
  public enum ScreenEnum {
    PLAYER("player"),
    MICRO_PLAYER("micro_player");

    private final String value;

    ScreenEnum(String value) {
      this.value = value;
    }

    /**
     * MICRO_PLAYER is written as "micro_player".
     */
    @JsonValue
    @Override
    public String toString() {
      return value;
    }
  }

  private String name = null;
  private String stationId = null;
  private String streamId = null;
  /**
   * A plain string, so a numeric value travels as text.
   */
  private String value = null;
  /**
   * The time the event happened, set by whoever builds the event, not by the API call.
   */
  private Date timestamp = null;
  /**
   * Null until set, as with every field here.
   */
  private ApplicationStateEnum applicationState = null;
  private ScreenEnum screen = null;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getStationId() { return stationId; }
  public void setStationId(String stationId) { this.stationId = stationId; }

  public String getStreamId() { return streamId; }
  public void setStreamId(String streamId) { this.streamId = streamId; }

  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }

  public Date getTimestamp() { return timestamp; }
  public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

  public ApplicationStateEnum getApplicationState() { return applicationState; }
  public void setApplicationState(ApplicationStateEnum applicationState) { this.applicationState = applicationState; }

  public ScreenEnum getScreen() { return screen; }
  public void setScreen(ScreenEnum screen) { this.screen = screen; }
}

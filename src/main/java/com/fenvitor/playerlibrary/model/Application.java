package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Application: the app's configuration and its stations.
 */
public class Application {
  /**
   * How the app lets the user pick a station.
   */
  public enum StationSelectorEnum {
    /**
     * Each value must match the string the API sends and expects.
     */
    NONE("none"),
    LIST("list"),
    TOPMENU("topmenu");

    private final String value;

    StationSelectorEnum(String value) {
      this.value = value;
    }

    /**
     * Written to JSON as the lower-case value, not the constant's name.
     */
    @JsonValue
    @Override
    public String toString() {
      return value;
    }

    @JsonCreator
    public static StationSelectorEnum fromValue(String text) {
      // A null text matches nothing, since equals is called on the constant's value.
      for (StationSelectorEnum b : StationSelectorEnum.values()) {
        if (b.value.equals(text)) {
          return b;
        }
      }
      // An unknown value gives null instead of failing, so stationSelector can be null even when
      // the JSON has the field.
      return null;
    }
  }

  private String id = null;
  private String name = null;
  /**
   * Starts as an empty list, but a JSON null or the setter can still leave it null.
   */
  private List<Station> stations = new ArrayList<>();
  private StationSelectorEnum stationSelector = null;
  private Map<String, String> streamQueryParams = null;
  private String mediaChannelId = null;
  /**
   * Boxed, so an absent flag stays null instead of false.
   */
  private Boolean directory = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public List<Station> getStations() { return stations; }
  public void setStations(List<Station> stations) { this.stations = stations; }

  public StationSelectorEnum getStationSelector() { return stationSelector; }
  public void setStationSelector(StationSelectorEnum stationSelector) { this.stationSelector = stationSelector; }

  /**
   * Query parameters added to every stream url; may be null.
   */
  public Map<String, String> getStreamQueryParams() { return streamQueryParams; }
  public void setStreamQueryParams(Map<String, String> streamQueryParams) { this.streamQueryParams = streamQueryParams; }

  /**
   * The notification channel of the player's notification.
   */
  public String getMediaChannelId() { return mediaChannelId; }
  public void setMediaChannelId(String mediaChannelId) { this.mediaChannelId = mediaChannelId; }

  /**
   * Whether the app is a directory of stations, where the listener keeps favourites.
   */
  public Boolean getDirectory() { return directory; }
  public void setDirectory(Boolean directory) { this.directory = directory; }
}

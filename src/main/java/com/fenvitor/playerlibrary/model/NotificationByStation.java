/*
 * Pairs a station id with whether its notifications are on. Both are set only in the constructor,
 * with no setters, so an instance never changes.
 */
package com.fenvitor.playerlibrary.model;

/**
 * NotificationByStation: whether a station's notifications are on.
 */
public class NotificationByStation {
  private String stationId = null;
  private Boolean enabled = null;

  public NotificationByStation(String stationId, Boolean enabled) {
    this.stationId = stationId;
    this.enabled = enabled;
  }

  public String getStationId() { return stationId; }

  public Boolean getEnabled() { return enabled; }
}

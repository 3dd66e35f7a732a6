package com.fenvitor.playerlibrary.model;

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

    @Override
    public String toString() {
      return value;
    }
  }
}

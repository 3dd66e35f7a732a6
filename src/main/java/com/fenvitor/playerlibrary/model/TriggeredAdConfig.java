package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * TriggeredAdConfig: an ad shown when the player does something.
 */
public class TriggeredAdConfig {
  /**
   * What shows the ad: the play of a stream (before it plays) or its pause.
   */
  public enum TriggersEnum {
    PREROLL("preroll"),
    PAUSE("pause");

    private final String value;

    TriggersEnum(String value) {
      this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
      return value;
    }

    @JsonCreator
    public static TriggersEnum fromValue(String text) {
      for (TriggersEnum b : TriggersEnum.values()) {
        if (b.value.equals(text)) {
          return b;
        }
      }
      // Unknown or null text gives null, so a trigger this enum lacks reads as a null trigger
      // instead of failing the whole config.
      return null;
    }
  }

  /**
   * Null when the JSON names an unknown trigger.
   */
  private TriggersEnum trigger = null;
  private AdvertisingConfig ad = null;

  public TriggersEnum getTrigger() { return trigger; }
  public void setTrigger(TriggersEnum trigger) { this.trigger = trigger; }

  public AdvertisingConfig getAd() { return ad; }
  public void setAd(AdvertisingConfig ad) { this.ad = ad; }
}

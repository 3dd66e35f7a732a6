package com.fenvitor.playerlibrary.model;

/**
 * FacebookBannerConfig: an Audience Network banner and its size.
 */
public class FacebookBannerConfig extends AdvertisingConfig {
  public enum SizeEnum { SMALL, MEDIUM, LARGE }

  /**
   * Null when the config gives no size, so callers must handle a missing size.
   */
  private SizeEnum size = null;

  public SizeEnum getSize() { return size; }
  public void setSize(SizeEnum size) { this.size = size; }
}

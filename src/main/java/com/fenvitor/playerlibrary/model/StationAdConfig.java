package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * StationAdConfig: a station's ads and the targeting sent with them.
 */
public class StationAdConfig {
  /**
   * The key-value targeting sent with the ads; null when the station gives none.
   */
  private Map<String, String> dfpKeyTags = null;
  private Boolean askAudioPermission = null;
  /**
   * Unlike the other fields this starts as an empty list, so it is null only after
   * setTriggeredAds(null).
   */
  private List<TriggeredAdConfig> triggeredAds = new ArrayList<>();
  private AdvertisingConfig bottomBanner = null;
  /**
   * Keyed by the player's ad view id; null when not set, so a look-up must check the map first.
   */
  private Map<String, AdvertisingConfig> playerAds = null;

  public Map<String, String> getDfpKeyTags() { return dfpKeyTags; }
  public void setDfpKeyTags(Map<String, String> dfpKeyTags) { this.dfpKeyTags = dfpKeyTags; }

  /**
   * Whether the listener is asked for the microphone, which voice ads answer through.
   */
  public Boolean getAskAudioPermission() { return askAudioPermission; }
  public void setAskAudioPermission(Boolean askAudioPermission) { this.askAudioPermission = askAudioPermission; }

  public List<TriggeredAdConfig> getTriggeredAds() { return triggeredAds; }
  public void setTriggeredAds(List<TriggeredAdConfig> triggeredAds) { this.triggeredAds = triggeredAds; }

  /**
   * The banner under the player.
   */
  public AdvertisingConfig getBottomBanner() { return bottomBanner; }
  public void setBottomBanner(AdvertisingConfig bottomBanner) { this.bottomBanner = bottomBanner; }

  /**
   * The ads shown in the player itself, by the player's ad view id.
   */
  public Map<String, AdvertisingConfig> getPlayerAds() { return playerAds; }
  public void setPlayerAds(Map<String, AdvertisingConfig> playerAds) { this.playerAds = playerAds; }
}

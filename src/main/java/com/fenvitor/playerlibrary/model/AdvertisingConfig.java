/*
 * Base of the ad configs. Jackson reads the "type" property, picks the subclass registered under
 * that name and fills the shared id, ad unit and keywords. When writing, the same name is emitted
 * as "type".
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * AdvertisingConfig: one ad unit of an ad network; "type" names the config class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    // Each name must match a "type" value exactly. The subclasses add no fields, so the type name
    // alone tells them apart.
    @JsonSubTypes.Type(value = AdmobInterstitialConfig.class, name = "AdmobInterstitialConfig"),
    @JsonSubTypes.Type(value = FacebookInterstitialConfig.class, name = "FacebookInterstitialConfig"),
    @JsonSubTypes.Type(value = DFPInterstitialConfig.class, name = "DFPInterstitialConfig"),
    @JsonSubTypes.Type(value = AdmobRewardedConfig.class, name = "AdmobRewardedConfig"),
    @JsonSubTypes.Type(value = FacebookRewardedConfig.class, name = "FacebookRewardedConfig"),
    @JsonSubTypes.Type(value = InstreamaticInterstitialConfig.class, name = "InstreamaticInterstitialConfig"),
    @JsonSubTypes.Type(value = FacebookBannerConfig.class, name = "FacebookBannerConfig"),
    @JsonSubTypes.Type(value = AerServBannerConfig.class, name = "AerServBannerConfig")
})
public class AdvertisingConfig {
  // All three fields start null and stay null when the input omits them.
  private String id = null;
  private String adUnit = null;
  // May be null rather than empty.
  private List<String> keywords = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getAdUnit() { return adUnit; }
  public void setAdUnit(String adUnit) { this.adUnit = adUnit; }

  public List<String> getKeywords() { return keywords; }
  public void setKeywords(List<String> keywords) { this.keywords = keywords; }
}

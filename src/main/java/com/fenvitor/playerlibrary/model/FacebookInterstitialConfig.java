package com.fenvitor.playerlibrary.model;

/**
 * FacebookInterstitialConfig: the ad unit of a full-screen ad of its network.
 */
public class FacebookInterstitialConfig extends AdvertisingConfig {
}

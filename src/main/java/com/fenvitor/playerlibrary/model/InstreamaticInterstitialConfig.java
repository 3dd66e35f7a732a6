package com.fenvitor.playerlibrary.model;

/**
 * InstreamaticInterstitialConfig: the ad unit of a full-screen ad of its network.
 */
public class InstreamaticInterstitialConfig extends AdvertisingConfig {
}

package com.fenvitor.playerlibrary.model;

/**
 * DFPInterstitialConfig: the ad unit of a full-screen ad of its network.
 */
public class DFPInterstitialConfig extends AdvertisingConfig {
}

package com.fenvitor.playerlibrary.model;

/**
 * AdmobInterstitialConfig: the ad unit of a full-screen ad of its network.
 */
public class AdmobInterstitialConfig extends AdvertisingConfig {
}

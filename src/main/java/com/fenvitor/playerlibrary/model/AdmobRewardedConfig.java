package com.fenvitor.playerlibrary.model;

/**
 * AdmobRewardedConfig: the ad unit of a full-screen ad of its network.
 */
public class AdmobRewardedConfig extends AdvertisingConfig {
}

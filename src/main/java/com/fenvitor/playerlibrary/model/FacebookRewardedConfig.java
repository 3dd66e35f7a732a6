package com.fenvitor.playerlibrary.model;

/**
 * FacebookRewardedConfig: the ad unit of a full-screen ad of its network.
 */
public class FacebookRewardedConfig extends AdvertisingConfig {
}

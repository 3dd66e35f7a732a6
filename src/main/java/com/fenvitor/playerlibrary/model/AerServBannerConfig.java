package com.fenvitor.playerlibrary.model;

/**
 * AerServBannerConfig: an AerServ banner, loaded a while after the player opens.
 */
public class AerServBannerConfig extends AdvertisingConfig {
}

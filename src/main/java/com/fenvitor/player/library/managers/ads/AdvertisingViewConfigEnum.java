package com.fenvitor.player.library.managers.ads;

/**
 * The ad configs that have a full-screen AdvertisingView, by their class's simple name.
 */
public enum AdvertisingViewConfigEnum {
    /**
     * Each constant must keep the exact simple name of its ad config class.
     */
    AdmobInterstitialConfig,
    FacebookInterstitialConfig,
    DFPInterstitialConfig,
    AdmobRewardedConfig,
    FacebookRewardedConfig,
    InstreamaticInterstitialConfig
}

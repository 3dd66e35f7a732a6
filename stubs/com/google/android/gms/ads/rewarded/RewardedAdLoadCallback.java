/*
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that needs Play services and an
 * ad server: every request loads an ad that shows as a plain full-screen screen (AdScreen).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

/*
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that needs Play services and an
 * ad server: every request loads an ad that shows as a plain full-screen screen (AdScreen).
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.fenvitor.stubs.AdScreen;
import com.google.android.gms.ads.FullScreenAd;

public class AdManagerInterstitialAd extends FullScreenAd {
    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        // Never fails, unlike the real load.
        AdScreen.later(() -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId)));
    }

    public void show(Activity activity) {
        showScreen(activity, () -> { });
    }
}

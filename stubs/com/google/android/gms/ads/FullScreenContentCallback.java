/*
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that needs Play services and an
 * ad server: every request loads an ad that shows as a plain full-screen screen (AdScreen).
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}

/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.x, not served),
 * an ad service: every ad loads and shows as a plain full-screen screen (AdScreen).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAdBase<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void onShown() {
        listener.onInterstitialDisplayed(this);
    }

    @Override
    void onClosed() {
        listener.onInterstitialDismissed(this);
    }
}

/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.x, not served),
 * an ad service: every ad loads and shows as a plain full-screen screen (AdScreen).
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

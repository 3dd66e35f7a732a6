/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.x, not served),
 * an ad service: every ad loads and shows as a plain full-screen screen (AdScreen).
 */
package com.facebook.ads;

import android.content.Context;

/** The video counts as watched to its end when it is closed. */
public class RewardedVideoAd extends FullScreenAdBase<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void onShown() {
    }

    @Override
    void onClosed() {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}

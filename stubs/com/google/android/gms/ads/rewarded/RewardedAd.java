/*
 * Stand-in for Google Mobile Ads (play-services-ads), an ad service that needs Play services and an
 * ad server: every request loads an ad that shows as a plain full-screen screen (AdScreen).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.fenvitor.stubs.AdScreen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** The reward is earned when the ad is watched to its close. */
public class RewardedAd extends FullScreenAd {
    /**
     * Unlike the real listener, this gets no RewardItem.
     */
    public interface OnUserEarnedRewardListener {
        void onUserEarnedReward();
    }

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdScreen.later(() -> callback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showScreen(activity, listener::onUserEarnedReward);
    }
}

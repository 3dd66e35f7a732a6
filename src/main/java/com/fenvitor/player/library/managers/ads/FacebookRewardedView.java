/*
 * Wraps a Facebook rewarded video ad behind the AdvertisingView contract. setupAd creates the SDK
 * ad object for the configured ad unit, load requests it with adListener attached, and show plays
 * it. SDK callbacks in adListener are forwarded to the inherited listener when one is set.
 * Completion also records an ad view in analytics for the last station before the reward is
 * reported. The view reports itself as non-interstitial and triggered by a prompt.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.facebook.ads.RewardedVideoAdListener;

class FacebookRewardedView extends AdvertisingView {

    private RewardedVideoAd rewardedVideoAd;

    FacebookRewardedView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext, AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext,  activityContext);
    }


    /**
     * Uses the extended listener type, which adds the activity-destroyed callback; each forwarding
     * callback checks listener for null because none may be attached.
     */
    private RewardedVideoAdListener adListener = new RewardedVideoAdExtendedListener() {
        @Override
        public void onRewardedVideoCompleted() {
            Log.d(TAG, "facebook reward completed: " + adConfig.getId());
            // Analytics is recorded whether or not a listener is attached, and before
            // onAdRewarded, so a finished video is counted once per completion callback.
            AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
            if(listener != null)
                listener.onAdRewarded();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if(listener != null)
                listener.onAdImpression();
        }

        @Override
        public void onRewardedVideoClosed() {
            Log.d(TAG, "facebook reward closed " + adConfig.getId());
            if(listener != null)
                listener.onAdClosed();
        }

        @Override
        public void onRewardedVideoActivityDestroyed() {

        }

        @Override
        public void onError(Ad ad, AdError e) {
            Log.d(TAG, "facebook reward error " + e.getErrorCode() + ":" + e.getErrorMessage());
            // Any SDK error is reported as a load failure carrying only the message; the error
            // code only reaches the log.
            if(listener != null)
                listener.onAdFailedToLoad(e.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "facebook reward loaded");
            if(listener != null)
                listener.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            if(listener != null)
                listener.onAdClicked();
        }
    };

    @Override
    public String adHashCode() {
        // Gives an empty string until setupAd has run; after another setupAd the new SDK object
        // usually yields a different value.
        return this.rewardedVideoAd != null ? String.valueOf(this.rewardedVideoAd.hashCode()) : "";
    }

    @Override
    public void setupAd() {

        Log.d(TAG, "setupFacebookRewardedAd: " + adConfig.getAdUnit());

        // Each call replaces the previous ad object; until this runs, load and show do nothing and
        // isLoaded is false.
        this.rewardedVideoAd = new RewardedVideoAd(appContext, adConfig.getAdUnit());
    }

    @Override
    public boolean isLoaded() {
        return this.rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void load() {
        if(this.rewardedVideoAd != null)
            this.rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    @Override
    public void show() {
        if(this.rewardedVideoAd != null)
            this.rewardedVideoAd.show();
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return true;
    }
}

/*
 * Loads one AdMob rewarded ad for an ad config and shows it over the activity, telling the
 * listener when it opens, when it closes and when the reward is earned. It follows the same load,
 * show and dismiss cycle as the interstitial. The ad is dropped after dismissal, so it must load
 * again before it can be shown again. isTriggeredByPrompt answers true for this kind.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * An AdMob rewarded ad, which the listener chooses to watch.
 */
class AdmobRewardedView extends AdvertisingView {
    /**
     * Null until a load succeeds and again after dismissal. isLoaded, show and adHashCode all read
     * this.
     */
    private RewardedAd rewardedAd;

    AdmobRewardedView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext,
            AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public void setupAd() {
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    @Override
    public void load() {
        // Requested with the application context. The activity only matters at show time.
        RewardedAd.load(appContext, adConfig.getAdUnit(), getAdmobBuilder(adConfig).build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (listener != null) {
                    // Only the numeric AdMob error code reaches the listener, as a string.
                    listener.onAdFailedToLoad(String.valueOf(error.getCode()));
                }
            }
        });
    }

    @Override
    public void show() {
        // With no ad loaded, nothing happens and no listener method is called.
        if (rewardedAd == null) {
            return;
        }
        // Only the opened and dismissed events are forwarded here, and no impression callback is
        // set.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Dropped on dismissal, because a rewarded ad cannot be shown twice.
                rewardedAd = null;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        // The second argument runs when AdMob reports that the reward was earned, and forwards
        // that to onAdRewarded.
        rewardedAd.show(activityContext, () -> {
            if (listener != null) {
                listener.onAdRewarded();
            }
        });
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return true;
    }

    @Override
    public String adHashCode() {
        // Empty when no ad is held, otherwise the ad object's hash code as a string.
        return rewardedAd != null ? String.valueOf(rewardedAd.hashCode()) : "";
    }
}

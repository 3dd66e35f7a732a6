/*
 * Loads one AdMob interstitial for an ad config and keeps it until it is shown and dismissed. load
 * stores the ad and reports the loaded or failed state to the listener. show attaches the
 * full-screen callbacks and displays the ad over the activity. After dismissal the ad is dropped,
 * so isLoaded turns false and another load is needed before the next show.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * An AdMob full-screen interstitial.
 */
class AdmobInterstitialView extends AdvertisingView {
    /**
     * Null before a load succeeds and again after the ad is dismissed. Both isLoaded and show
     * depend on this.
     */
    private InterstitialAd interstitialAd;

    AdmobInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext,
            AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    /**
     * Nothing to prepare, because the ad is requested entirely in load.
     */
    @Override
    public void setupAd() {
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    public void load() {
        // Loads with the application context. The activity is needed only when the ad is shown.
        InterstitialAd.load(appContext, adConfig.getAdUnit(), getAdmobBuilder(adConfig).build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (listener != null) {
                    // The listener receives only the AdMob error code, as a string.
                    listener.onAdFailedToLoad(String.valueOf(error.getCode()));
                }
            }
        });
    }

    @Override
    public void show() {
        // When there is no loaded ad, this returns without telling the listener, so a caller
        // waiting for onAdClosed hears nothing.
        if (interstitialAd == null) {
            return;
        }
        // The callback is set before show so that the open, impression and dismiss events of this
        // showing reach the listener.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The loaded ad is used up once dismissed, so it is dropped before the listener is
                // told.
                interstitialAd = null;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        interstitialAd.show(activityContext);
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }

    @Override
    public String adHashCode() {
        // The string is taken from the ad object's hash code, and is empty when no ad is held.
        return interstitialAd != null ? String.valueOf(interstitialAd.hashCode()) : "";
    }
}

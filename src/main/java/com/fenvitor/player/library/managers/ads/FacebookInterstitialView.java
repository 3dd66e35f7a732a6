/*
 * Wraps an Audience Network interstitial whose SDK object exists only after setupAd. Before that,
 * load and show do nothing and isLoaded returns false. load attaches adListener through the SDK
 * load config, readiness comes from the SDK's isAdLoaded, and show displays the ad. adListener
 * forwards each SDK event to the AdsListener when one is set.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialView extends AdvertisingView {

    /**
     * Created by setupAd; calling setupAd again replaces it with a new, unloaded ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Every callback logs and forwards its event without changing state in this class; the SDK
     * object itself tracks whether an ad is loaded.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Log.d(TAG, "facebook interstitialAd displayed id: " + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
            // Interstitial displayed callback
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Log.d(TAG, "facebook interstitialAd dismissed id: " + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
            // Interstitial dismissed callback
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "facebook interstitialAd failed to setupLoad " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code" + adError.getErrorCode() + " "
                    + adError.getErrorMessage());
            // Ad error callback
            if (listener != null) {
                // Only the message text reaches the listener; the numeric error code appears only
                // in the log.
                listener.onAdFailedToLoad(adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d(TAG, "facebook interstitialAd loaded" + " id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
            // Interstitial ad is loaded and ready to be displayed
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "facebook interstitialAd clicked" + " id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
            // Ad clicked callback
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(TAG, "facebook interstitialAd logging impression" + " id:" + adConfig.getId() + " adUnitId:" + adConfig.getAdUnit());
            // Ad impression logged callback
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    };

    FacebookInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext,
            AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public String adHashCode() {
        // Returns an empty string before setupAd has run, because no SDK object exists yet.
        if (interstitialAd != null)
            return String.valueOf(interstitialAd.hashCode());
        else
            return "";
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setup facebook interstitialAd");
        // Uses the activity context rather than appContext, with the config's ad unit as the
        // placement id.
        interstitialAd = new InterstitialAd(activityContext, adConfig.getAdUnit());
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK rather than from a field kept in this class.
        if (interstitialAd != null)
            return interstitialAd.isAdLoaded();
        else
            return false;
    }

    @Override
    public void load() {
        if (interstitialAd != null) {
            // There is no in-flight flag here, so each call issues a new load request with the
            // listener attached.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }

    @Override
    public void show() {
        if (interstitialAd != null) {
            // Shows without checking isLoaded, so callers check it first.
            interstitialAd.show();
        }
    }

    @Override
    public boolean isInterstitial() {
        return true;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }
}

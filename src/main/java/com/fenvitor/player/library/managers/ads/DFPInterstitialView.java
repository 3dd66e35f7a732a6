/*
 * Wraps a Google Ad Manager interstitial. load sends one request at a time through the shared Ad
 * Manager request builder, and the load callback stores the returned ad. show attaches the
 * full-screen callback before displaying the ad in the activity. Both callbacks forward events to
 * the listener and clear the stored ad after dismissal or failure, so isLoaded turns false and the
 * next load can fetch a fresh ad.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

class DFPInterstitialView extends AdvertisingView {

    /**
     * Non-null only between a successful load and the ad's dismissal or a failure; isLoaded, show
     * and adHashCode all depend on this field.
     */
    private AdManagerInterstitialAd interstitialAd;

    // While a load request is pending don't start another ad load request
    private boolean isLoading = false;

    /**
     * On success the ad is stored and isLoading cleared before the listener is notified. A
     * listener that calls isLoaded or show from onAdLoaded therefore finds the ad ready.
     */
    private final AdManagerInterstitialAdLoadCallback interstitialAdLoadCallback = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad " + adError + "->" + adConfig.getId());
            if (listener != null) {
                // The error code is passed as its decimal string, for example code 3 becomes "3".
                listener.onAdFailedToLoad(String.valueOf(adError.getCode()));
            }
            // Clearing the flag on failure lets the next load call retry; if it stayed true, load
            // would return early on every later call.
            isLoading = false;
            interstitialAd = null;
        }

        @Override
        public void onAdLoaded(AdManagerInterstitialAd ad) {
            Log.d(TAG, "Admob On ad loaded->" + adConfig.getId());
            interstitialAd = ad;
            isLoading = false;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };

    private final FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            Log.d(TAG, "Admob On ad clicked->" + adConfig.getId());
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "Admob On ad closed->" + adConfig.getId());
            // Called when ad is dismissed.
            if (listener != null) {
                listener.onAdClosed();
            }
            // Dropping the shown ad makes isLoaded false, so the next load call requests a new ad
            // instead of returning early.
            interstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d(TAG, "Adbmob onAdFailedToLoad " + adError + "->" + adConfig.getId());
            if (listener != null) {
                // A show failure is reported through the same onAdFailedToLoad listener path as a
                // load failure.
                listener.onAdFailedToLoad(String.valueOf(adError.getCode()));
            }
            isLoading = false;
            interstitialAd = null;
        }

        @Override
        public void  onAdImpression() {
            Log.d(TAG, "Admob On ad impression->" + adConfig.getId());
            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d(TAG, "Admob On ad opened->" + adConfig.getId());
            // Reports the opened ad to AdsManager with the last station id, the config id and the
            // ad's hashCode as a string, the same value adHashCode returns.
            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, String.valueOf(interstitialAd.hashCode()));

            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };

    DFPInterstitialView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext,
            AppCompatActivity activityContext) {
        super(adConfig, stationAdConfig, appContext, activityContext);
    }

    @Override
    public String adHashCode() {
        if (interstitialAd != null)
            return String.valueOf(interstitialAd.hashCode());
        else
            return "";
    }

    @Override
    public void setupAd() {
        // Only logs, because the Ad Manager SDK creates the ad object inside load.
        Log.d(TAG, "setupDpfInterstitialView:" + adConfig.getAdUnit());
    }

    @Override
    public boolean isLoaded() {
        Log.d(TAG, "DFPInterstitialView: isLoaded: " + (interstitialAd != null));
        return interstitialAd != null;
    }

    @Override
    public void load() {
        Log.d(TAG, "DFPInterstitialView: load:" + (interstitialAd != null) + ", " + !isLoading);

        // only load when not loaded already or not loading already
        if(interstitialAd != null || isLoading)
            return;

        // Set before the asynchronous call, so repeated load calls made before a callback arrives
        // return early.
        isLoading = true;
        // The request carries the config keywords and the station custom targeting from
        // getDFPBuilder; the result arrives in interstitialAdLoadCallback.
        AdManagerInterstitialAd.load(appContext, adConfig.getAdUnit(), getDFPBuilder(adConfig).build(), interstitialAdLoadCallback);
    }

    @Override
    public void show() {
        Log.d(TAG, "DFPInterstitialView: load:" + (interstitialAd != null));
        // Does nothing when no ad is held, so callers check isLoaded first.
        if (interstitialAd != null) {
            // The callback is set on each ad object returned by a load, so every newly loaded ad
            // gets it when shown.
            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            interstitialAd.show(activityContext);
        }
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isTriggeredByPrompt() {
        return false;
    }
}

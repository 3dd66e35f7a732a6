/*
 * Shows an Audience Network banner inside the parent container held by the inherited base class.
 * displayBanner picks the SDK size and a width dimension from the config, creates the AdView, adds
 * it to the container and requests an ad with adListener attached. The listener reports errors and
 * loads to the AdsListener. It also records loads, clicks, impressions and failures through
 * inherited tracking methods.
 */
package com.fenvitor.player.library.managers.ads;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

class FacebookBannerView extends AdvertisingBannerView {

    /**
     * Clicks and impressions go only to the inherited tracking hooks and AdsManager here; only
     * errors and loads are forwarded to the AdsListener.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "failed to setupLoad " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code " + adError.getErrorCode() + " "
                    + adError.getErrorMessage());
            // Ad error callback

            if (listener != null)
                listener.onAdFailedToLoad(adError.getErrorMessage());

            // Tracks the failure after notifying the listener, using the same SDK error message.
            trackBannerFailed(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ad loaded callback
            markBannerVisible();

            if (listener != null) {
                listener.onAdLoaded();
            }

            // We have loaded the banner, track the load
            trackBannerLoad();
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            trackBannerClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            trackBannerImpression();

            // adBanner is assigned in displayBanner before loadAd, so it is normally set here; -1
            // is sent if it is null.
            int hashCode = adBanner  != null ? adBanner.hashCode() :  -1;
            // Reports the impression to AdsManager with the last station id, the config id and the
            // banner's hashCode as a string.
            AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(),
                    adConfig.getId(), false, String.valueOf(hashCode));
        }
    };

    FacebookBannerView(AppCompatActivity activityContext, AdvertisingConfig config, ViewGroup parentContainer, TextView labelTextView, ImageView sponsorLogoView,
            AdsManager.AdsListener listener, List<WeakReference<Object>> forwardRefs) {
        super(activityContext, config, parentContainer, labelTextView, sponsorLogoView, listener, forwardRefs);
    }

    @Override
    public void displayBanner() {

        // This is the default when the config has no size. In that case bannerWidthDimension keeps
        // whatever value the base class already holds.
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // The cast throws ClassCastException if the config is not a FacebookBannerConfig.
        FacebookBannerConfig fbConfig = (FacebookBannerConfig) adConfig;

        if (fbConfig.getSize() != null) {
            switch (fbConfig.getSize()) {
                // Each size maps to an SDK size and a matching width dimension resource: SMALL to
                // a 50-high banner, MEDIUM to 90, and LARGE to a 250-high rectangle.
                case SMALL:
                    adSize = AdSize.BANNER_HEIGHT_50;
                    this.bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    adSize = AdSize.BANNER_HEIGHT_90;
                    this.bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
                case LARGE:
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                    this.bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
            }
        }

        // This local variable shadows the field; the next step copies it to the field so the
        // impression callback can read it.
        AdView adBanner = new AdView(parentContainer.getContext(), adConfig.getAdUnit(), adSize);

        // hold a reference to adBanner
        this.adBanner = adBanner;

        // Add the ad view to the parent container
        this.parentContainer.addView(adBanner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Request an ad
        adBanner.loadAd(adBanner.buildLoadAdConfig().withAdListener(adListener).build());
    }
}

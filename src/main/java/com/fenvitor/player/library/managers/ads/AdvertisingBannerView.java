/*
 * Base for the banner ads of the ads package: a subclass builds adBanner in displayBanner, then
 * shows the container and its label with markBannerVisible and reports load, impression, click and
 * failure as it goes. Each tracked event goes to AnalyticsManager with the last station's id and
 * the config's ad unit. The constructor adds a weak reference to the new banner to the caller's
 * list, so the list never keeps a banner or its activity alive.
 */
package com.fenvitor.player.library.managers.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A banner ad put in a container, with its "Advertisement" label: it tracks its load, impression,
 * click and failure, and joins the banners the manager pauses and resumes.
 */
abstract class AdvertisingBannerView {
    static String TAG = "AdvertisingBannerView";

    final AppCompatActivity activityContext;
    AdvertisingConfig adConfig;
    AdsManager.AdsListener listener;
    View adBanner;
    ViewGroup parentContainer;
    final TextView labelTextView;
    final ImageView sponsorLogoView;
    /**
     * A dimen resource id, not a pixel size; it defaults to the small banner width.
     */
    int bannerWidthDimension = R.dimen.an_banner_small_width;

    AdvertisingBannerView(AppCompatActivity activityContext, AdvertisingConfig config, ViewGroup parentContainer,
                          TextView labelTextView, ImageView sponsorLogoView, AdsManager.AdsListener listener,
                          List<WeakReference<Object>> forwardRefs) {
        this.activityContext = activityContext;
        this.adConfig = config;
        this.parentContainer = parentContainer;
        this.labelTextView = labelTextView;
        this.sponsorLogoView = sponsorLogoView;
        this.listener = listener;
        // The reference is weak, so the list holder can reach the banner without keeping it alive
        // once nothing else holds it.
        forwardRefs.add(new WeakReference<>(this));
    }

    public abstract void displayBanner();

    void markBannerVisible() {
        parentContainer.setVisibility(View.VISIBLE);
        // The label is optional; with a null label only the container is shown.
        if (labelTextView != null) {
            labelTextView.setVisibility(View.VISIBLE);
        }
    }

    void trackBannerLoad() {
        track("banner_load");
    }

    void trackBannerFailed(String message) {
        track("banner_failed");
    }

    void trackBannerClick() {
        track("banner_click");
    }

    void trackBannerImpression() {
        // Impressions go through trackAdView as an "ad_view" event, while load, click and failure
        // go through track with their own event names. Both need AnalyticsManager initialized,
        // since getInstance returns null before that.
        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
    }

    private void track(String event) {
        // The station id is null when no application is loaded or it has no stations.
        AnalyticsManager.getInstance().trackAdEvent(ApplicationManager.getLastStationId(), adConfig.getAdUnit(), event);
    }
}

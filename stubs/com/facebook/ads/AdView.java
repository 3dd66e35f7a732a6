/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.x, not served),
 * an ad service: every ad loads and shows as a plain full-screen screen (AdScreen), a banner as a
 * plain block naming its placement.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvitor.stubs.AdScreen;

/** A banner: a block of its height that names its placement; a load always fills it. */
public class AdView extends TextView implements Ad {
    /** The load configuration that buildLoadAdConfig builds. */
    public final class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    /** Builds the load configuration. */
    public final class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xf0));
        setTextColor(Color.DKGRAY);
        setMinHeight(Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdScreen.later(() -> {
            setText("Ad " + placementId);
            config.listener.onAdLoaded(this);
            // The impression is logged as soon as the load ends; Audience Network logs it when the
            // banner appears on screen.
            config.listener.onLoggingImpression(this);
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        setText(null);
    }
}

/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.x, not served),
 * an ad service: every ad loads and shows as a plain full-screen screen (AdScreen).
 */
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import com.fenvitor.stubs.AdScreen;

/** What the stand-in's interstitial and rewarded ads share: loading, and showing once. */
abstract class FullScreenAdBase<L extends AdListener> implements Ad {
    /** The load configuration that buildLoadAdConfig builds. */
    public final class LoadConfig {
        final L listener;

        LoadConfig(L listener) {
            this.listener = listener;
        }
    }

    /** Builds the load configuration. */
    public final class LoadConfigBuilder {
        private L listener;

        public LoadConfigBuilder withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    protected final Context context;
    private final String placementId;
    protected L listener;
    private boolean loaded;

    FullScreenAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        AdScreen.later(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shown over the ad's activity; an ad made on another context plays through at once. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Runnable shown = () -> {
            onShown();
            listener.onLoggingImpression(this);
        };
        if (context instanceof Activity) {
            AdScreen.show((Activity) context, placementId, shown, this::onClosed);
        } else {
            // A context that is not an activity gets no screen, only shown and closed at once;
            // Audience Network opens its own activity.
            AdScreen.later(() -> {
                shown.run();
                onClosed();
            });
        }
        return true;
    }

    abstract void onShown();

    abstract void onClosed();

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}

/*
 * Defines the shared base for full-screen ad wrappers. The nested Builder maps the runtime class
 * name of an AdvertisingConfig onto an enum constant and creates the matching subclass, or returns
 * null. Callers drive each view through setupAd, load, isLoaded and show, and receive events
 * through the AdsListener set on the view. Subclasses build their ad requests with the shared
 * helpers here, which add config keywords, a consent extra for AdMob, and station key tags for Ad
 * Manager.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Iterator;

public abstract class AdvertisingView {

    protected static final String TAG = "AdvertisingView";
    /**
     * Receives load, open, click, impression and close events from subclasses; it may be null, so
     * the shown subclasses check it before each call.
     */
    protected AdsManager.AdsListener listener;
    protected AdvertisingConfig adConfig;
    protected Context appContext;
    protected AppCompatActivity activityContext;
    private boolean showTestAd;
    private String deviceId;
    private StationAdConfig stationAdConfig;

    /**
     * appContext must be non-null because the constructor reads a resource and the secure settings
     * through it.
     */
    AdvertisingView(AdvertisingConfig adConfig, StationAdConfig stationAdConfig, Context appContext,
            AppCompatActivity activityContext) {
        this.adConfig = adConfig;
        this.appContext = appContext;
        this.activityContext = activityContext;
        this.stationAdConfig = stationAdConfig;
        // test ads only for builds that are not on the store
        showTestAd = appContext.getResources().getBoolean(R.bool.cfg_is_on_store) == false;
        // Hashes the device's ANDROID_ID with Util.md5 and upper-cases the result, giving a
        // per-device identifier string.
        deviceId = Util.md5(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    public AdsManager.AdsListener getListener() {
        return listener;
    }

    public void setListener(AdsManager.AdsListener listener) {
        this.listener = listener;
    }

    /**
     * Call order used by the subclasses: setupAd prepares the SDK object, load requests an ad,
     * isLoaded reports readiness and show displays it.
     */
    public abstract void setupAd();

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void show();

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void postSetupAd() {

    }

    public abstract boolean isInterstitial();

    public abstract boolean isTriggeredByPrompt();

    /**
     * The shown subclasses return the held SDK ad object's hashCode as a string, or an empty
     * string when no ad is held.
     */
    public abstract String adHashCode();

    public static Builder builder(AdvertisingConfig config, StationAdConfig stationAdConfig) {
        return new Builder(config, stationAdConfig);
    }

    // Common methods
    protected AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig) {
        // Keywords are added only for a non-null, non-empty list; otherwise the request has no
        // keywords.
        AdRequest.Builder builder = new AdRequest.Builder();

        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String keyword : adConfig.getKeywords())
                builder.addKeyword(keyword);
        }

        // pass the GDPR consent to Admob ads if it has been set
        if (ApplicationManager.getInstance().isGdprUserConsent() != null) {
            Bundle extras = new Bundle();
            // isGdprUserConsent yields a Boolean that may be null. Null skips the extra, true
            // sends npa "0" and false sends npa "1", which AdMob reads as a request for
            // non-personalized ads.
            extras.putString("npa", ApplicationManager.getInstance().isGdprUserConsent() ? "0" : "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder;
    }

    /**
     * Same keyword handling as getAdmobBuilder, plus station targeting: each key in the station's
     * DFP key-tag map becomes one custom targeting pair with its mapped value.
     */
    protected AdManagerAdRequest.Builder getDFPBuilder(AdvertisingConfig adConfig) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String keyword : adConfig.getKeywords())
                builder.addKeyword(keyword);
        }

        // Skipped when the view was built without a station config or when the station has no
        // key-tag map.
        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            Iterator<String> keyTags = stationAdConfig.getDfpKeyTags().keySet().iterator();
            while (keyTags.hasNext()) {
                String keyTag = keyTags.next();
                builder.addCustomTargeting(keyTag, stationAdConfig.getDfpKeyTags().get(keyTag));
            }
        }

        return builder;
    }

    /**
     * Collects construction inputs fluently. withAppContext must be called before build, because
     * each view constructor reads from the app context.
     */
    static final class Builder {

        private Context appContext;
        private AppCompatActivity activityContext;
        private AdvertisingConfig adConfig;
        private TriggeredAdConfig.TriggersEnum trigger;
        private StationAdConfig stationAdConfig;

        Builder(AdvertisingConfig config, StationAdConfig stationAdConfig) {
            this.adConfig = config;
            this.stationAdConfig = stationAdConfig;
        }

        Builder withAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        Builder withActivityContext(AppCompatActivity activityContext) {
            this.activityContext = activityContext;
            return this;
        }

        Builder withTrigger(TriggeredAdConfig.TriggersEnum trigger) {
            this.trigger = trigger;
            return this;
        }

        public AdvertisingView build() {

            // A null config yields null without logging.
            if (adConfig == null)
                return null;

            try {
                // The config's simple class name must equal an enum constant name exactly. For
                // example, a config of class AdmobInterstitialConfig maps to
                // AdvertisingViewConfigEnum.AdmobInterstitialConfig. Any other name makes valueOf
                // throw IllegalArgumentException, which the catch below turns into a null result.
                AdvertisingViewConfigEnum config = AdvertisingViewConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (config) {

                    case AdmobInterstitialConfig:
                        return new AdmobInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case FacebookInterstitialConfig:
                        return new FacebookInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case DFPInterstitialConfig:
                        return new DFPInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    case AdmobRewardedConfig:
                        return new AdmobRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case FacebookRewardedConfig:
                        return new FacebookRewardedView(adConfig, stationAdConfig, appContext, activityContext);
                    case InstreamaticInterstitialConfig:
                        return new InstreamaticInterstitialView(adConfig, stationAdConfig, appContext, activityContext);
                    default:
                        break;
                }

            } catch (Exception e) {
                // Any exception from the lookup or from a view constructor is logged with the ad
                // unit and swallowed, so build returns null. A null app context is one cause,
                // since the constructor fails on it.
                Log.w(AdvertisingView.TAG, "Could not create rewarded ad view for:" + adConfig.getAdUnit() + " " + e.getMessage());
            }

            return null;
        }
    }
}

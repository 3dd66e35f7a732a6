package com.fenvitor.player.library.managers.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/**
 * The stations' ads: loads each station's ad configs from the API and shows the full-screen ad a
 * play (preroll) or a pause triggers.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";
    private static AdsManager instance;

    /**
     * What an ad tells; every method does nothing unless overridden.
     */
    public static class AdsListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(String message) {
        }

        public void onAdClicked() {
        }

        public void onAdClosed() {
        }

        public void onAdImpression() {
        }

        public void onAdOpened() {
        }

        public void onAdRewarded() {
        }
    }

    private final Context context;
    private final StationsApi stationsApi;
    private final Map<String, StationAdConfig> stationAdConfigs = new ConcurrentHashMap<>();

    private AdsManager(Context context) {
        this.context = context;
        stationsApi = RetrofitUtils.getInstance().createService(StationsApi.class);
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new AdsManager(context.getApplicationContext());
        }
    }

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Loads the ad configs of the stations; a station without them shows no ads.
     */
    public Observable<List<StationAdConfig>> loadStationAdConfigs(List<Station> stations) {
        return Observable.from(stations)
                .concatMap(station -> stationsApi.getStationAds(station.getId())
                        .doOnNext(config -> stationAdConfigs.put(station.getId(), config))
                        .onErrorResumeNext(error -> {
                            Log.w(TAG, "no ads for station " + station.getId(), error);
                            return Observable.empty();
                        }))
                .toList();
    }

    /**
     * The tag an ad shown on a station is known by.
     */
    public String getAdvertisingTag(String stationId, String adId, boolean banner, String adHash) {
        return stationId + "/" + adId + "/" + (banner ? "banner" : "fullscreen") + "/" + adHash;
    }

    public boolean shouldShowAudioPermissionDialog() {
        StationAdConfig config = stationAdConfigs.get(String.valueOf(ApplicationManager.getLastStationId()));
        return config != null && Boolean.TRUE.equals(config.getAskAudioPermission());
    }

    /**
     * Shows the preroll ad of the stream's station, then plays the stream once the ad closes (or
     * fails). False when there is no preroll ad to show: the caller plays the stream itself.
     */
    public boolean showPrerollAds(Stream stream) {
        Station station = stream != null && stream.getChannel() != null
                ? StationManager.getInstance().getStationForChannel(stream.getChannel().getId()) : null;
        return station != null && showTriggeredAd(station.getId(), TriggeredAdConfig.TriggersEnum.PREROLL, new AdsListener() {
            @Override
            public void onAdFailedToLoad(String message) {
                PlayerManager.getInstance().play(stream);
            }

            @Override
            public void onAdClosed() {
                PlayerManager.getInstance().play(stream);
            }
        });
    }

    /**
     * Shows the current station's pause ad, if it has one.
     */
    public void playPauseAd() {
        showTriggeredAd(ApplicationManager.getLastStationId(), TriggeredAdConfig.TriggersEnum.PAUSE, new AdsListener());
    }

    private boolean showTriggeredAd(String stationId, TriggeredAdConfig.TriggersEnum trigger, AdsListener listener) {
        StationAdConfig stationAdConfig = stationId != null ? stationAdConfigs.get(stationId) : null;
        Activity activity = AppStateManager.getInstance().getCurrentActivity();
        if (stationAdConfig == null || !(activity instanceof AppCompatActivity)) {
            return false;
        }
        for (TriggeredAdConfig triggeredAd : stationAdConfig.getTriggeredAds()) {
            if (triggeredAd.getTrigger() != trigger) {
                continue;
            }
            AdvertisingView adView = AdvertisingView.builder(triggeredAd.getAd(), stationAdConfig)
                    .withAppContext(context)
                    .withActivityContext((AppCompatActivity) activity)
                    .withTrigger(trigger)
                    .build();
            if (adView == null) {
                continue;
            }
            adView.setListener(new AdsListener() {
                @Override
                public void onAdLoaded() {
                    adView.show();
                    listener.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(String message) {
                    listener.onAdFailedToLoad(message);
                }

                @Override
                public void onAdClosed() {
                    listener.onAdClosed();
                }
            });
            adView.setupAd();
            adView.postSetupAd();
            adView.load();
            return true;
        }
        return false;
    }
}

package com.fenvitor.player.library.managers.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * The stations' ads: loads each station's ad configs from the API and shows the full-screen ad a
 * play (preroll) or a pause triggers.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";
    private static AdsManager instance;
    /**
     * Polls every 250 ms up to 10 000 ms, which is about 40 checks before the action after the ad
     * runs anyway.
     */
    private static final long AD_LOAD_CHECK_MS = 250;
    private static final long AD_LOAD_TIMEOUT_MS = 10000;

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

    /**
     * What the ads in the player do, for the player to follow.
     */
    public static class AdsEvent {
        public enum Type { SHOW_INLINE_VIDEO, SHOW_INLINE_AUDIO, SHOW_COMPANION_AD, HIDE_INLINE_VIDEO, CHANGE_STREAM, HIDE_PLAYER_ADS }

        private final Type type;

        public AdsEvent(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    private final Context context;
    private final StationsApi stationsApi;
    private final Map<String, StationAdConfig> stationAdConfigs = new ConcurrentHashMap<>();
    private final PublishSubject<AdsEvent> adsEventSubject = PublishSubject.create();
    private final List<WeakReference<Object>> banners = new ArrayList<>();
    private WeakReference<RelativeLayout> adsContainer = new WeakReference<>(null);
    private String playingStreamId;
    /**
     * The main looper, so the load polls and the show they trigger run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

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
        // concatMap loads one station at a time, in order. A failing station is logged and
        // skipped, so the list holds only the configs that loaded, and no stations gives an empty
        // list.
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
     * The player's ad events; a new stream playing is a CHANGE_STREAM.
     */
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> action) {
        // A PublishSubject: subscribers get only the events emitted after they subscribe.
        return adsEventSubject.subscribe(action, error -> Log.e(TAG, "ads events", error));
    }

    /**
     * A player entry event: a stream other than the last that starts changes the player's ads.
     */
    public void onEntryEvent(EntryEvent event) {
        // Only a started entry counts. The same id starting again emits nothing, so resuming one
        // stream does not change the ads.
        if (event.getState() == EntryEvent.State.STARTED && event.getEntry() != null
                && !event.getEntry().getId().equals(playingStreamId)) {
            playingStreamId = event.getEntry().getId();
            adsEventSubject.onNext(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
        }
    }

    /**
     * The player's video frame, where inline video ads play.
     */
    public void setAdsContainer(RelativeLayout container) {
        adsContainer = new WeakReference<>(container);
    }

    /**
     * The listener reported the ad shown in the player.
     */
    public void triggerAdReport(String playerAdViewId, Event.ScreenEnum screen) {
        AnalyticsManager.getInstance().trackAdReport(playerAdViewId, screen);
    }

    public boolean hasPlayerAds(String playerAdViewId) {
        StationAdConfig config = currentStationAdConfig();
        return config != null && config.getPlayerAds() != null && config.getPlayerAds().containsKey(playerAdViewId);
    }

    /**
     * Shows the player ad in the container, under its label and close icon, in place of the one
     * shown before.
     */
    public void renderAdsInPlayer(RelativeLayout container, TextView label, ImageView close, String playerAdViewId, AdsListener listener) {
        // The loop walks backwards so that removing a child does not shift the ones not yet
        // visited. The label and the close icon are kept.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) != label && container.getChildAt(i) != close) {
                container.removeViewAt(i);
            }
        }
        StationAdConfig config = currentStationAdConfig();
        AdvertisingBannerView banner = displayBanner(config != null && config.getPlayerAds() != null ? config.getPlayerAds().get(playerAdViewId) : null,
                container, label, listener);
        if (banner != null) {
            ((RelativeLayout.LayoutParams) banner.adBanner.getLayoutParams()).addRule(RelativeLayout.BELOW, close.getId());
        }
    }

    /**
     * The current station's banner under the player; null for none.
     */
    public AdvertisingConfig getBannerAdConfig() {
        StationAdConfig config = currentStationAdConfig();
        return config != null ? config.getBottomBanner() : null;
    }

    public void loadBottomBanner(RelativeLayout container, TextView label, AdsListener listener) {
        displayBanner(getBannerAdConfig(), container, label, listener);
    }

    /**
     * A banner of the ad unit in the container, as pages between articles show it.
     */
    public void loadBanner(String adUnit, ViewGroup container) {
        FacebookBannerConfig config = new FacebookBannerConfig();
        config.setAdUnit(adUnit);
        config.setSize(FacebookBannerConfig.SizeEnum.LARGE);
        // Not tied to any station, and its events go to a listener that does nothing.
        displayBanner(config, container, null, new AdsListener());
    }

    /**
     * The banners here have nothing to pause or resume: an Audience Network banner keeps its ad
     * as it is until it is removed.
     */
    public void pauseBannersForParent(ViewGroup parent) {
    }

    public void resumeBannersForParent(ViewGroup parent) {
    }

    /**
     * Shows the banner of the config in the container; an Audience Network banner is the one kind
     * this build shows. Null when there is none.
     */
    private AdvertisingBannerView displayBanner(AdvertisingConfig config, ViewGroup container, TextView label, AdsListener listener) {
        Activity activity = AppStateManager.getInstance().getCurrentActivity();
        // A banner needs an AppCompatActivity in front. Otherwise the listener is told "no
        // banner", so listener must not be null.
        if (config instanceof FacebookBannerConfig && activity instanceof AppCompatActivity) {
            AdvertisingBannerView banner = new FacebookBannerView((AppCompatActivity) activity, config, container, label, null, listener, banners);
            banner.displayBanner();
            return banner;
        }
        listener.onAdFailedToLoad("no banner");
        return null;
    }

    private StationAdConfig currentStationAdConfig() {
        String stationId = ApplicationManager.getLastStationId();
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return stationId != null ? stationAdConfigs.get(stationId) : null;
    }

    /**
     * The tag an ad shown on a station is known by.
     */
    public String getAdvertisingTag(String stationId, String adId, boolean banner, String adHash) {
        // For example, station "s1", ad "a2", banner, hash "12345" gives "s1/a2/banner/12345".
        return stationId + "/" + adId + "/" + (banner ? "banner" : "fullscreen") + "/" + adHash;
    }

    public boolean shouldShowAudioPermissionDialog() {
        // String.valueOf turns a null id into "null", so the lookup cannot throw on a null key.
        StationAdConfig config = stationAdConfigs.get(String.valueOf(ApplicationManager.getLastStationId()));
        return config != null && Boolean.TRUE.equals(config.getAskAudioPermission());
    }

    /**
     * Shows the preroll ad of the stream's station, then plays the stream once the ad is over.
     * False when there is no preroll ad to show: the caller plays the stream itself.
     */
    public boolean showPrerollAds(Stream stream) {
        Station station = stream != null && stream.getChannel() != null
                ? StationManager.getInstance().getStationForChannel(stream.getChannel().getId()) : null;
        // The stream plays through afterAd: after the ad closes, fails to load, or times out.
        return station != null && showTriggeredAd(station.getId(), TriggeredAdConfig.TriggersEnum.PREROLL,
                () -> PlayerManager.getInstance().play(stream));
    }

    /**
     * Shows the current station's pause ad, if it has one.
     */
    public void playPauseAd() {
        showTriggeredAd(ApplicationManager.getLastStationId(), TriggeredAdConfig.TriggersEnum.PAUSE, () -> {
        });
    }

    /**
     * Sets up and loads the ad, and shows it once it is loaded: when its view tells, or when its
     * isLoaded says so. The action after the ad runs once: when the ad closes or fails to load,
     * or when it has not loaded in time.
     */
    private boolean showTriggeredAd(String stationId, TriggeredAdConfig.TriggersEnum trigger, Runnable afterAd) {
        // A null station id is never looked up, since ConcurrentHashMap.get throws on null.
        StationAdConfig stationAdConfig = stationId != null ? stationAdConfigs.get(stationId) : null;
        Activity activity = AppStateManager.getInstance().getCurrentActivity();
        if (stationAdConfig == null || !(activity instanceof AppCompatActivity)) {
            return false;
        }
        // Only the first ad matching the trigger whose view can be built is used. Once it starts
        // loading the method returns true, even if the ad later fails, because afterAd still runs
        // then.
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
            // shown, or over: nothing more to show, and no more checks of isLoaded
            boolean[] settled = {false};
            // done makes afterAd run once, even when a failure, a close and a timeout all call
            // this.
            Runnable after = new Runnable() {
                private boolean done;

                @Override
                public void run() {
                    // Also stops any pending isLoaded poll.
                    settled[0] = true;
                    if (!done) {
                        done = true;
                        afterAd.run();
                    }
                }
            };
            adView.setListener(new AdsListener() {
                @Override
                public void onAdLoaded() {
                    // Both this callback and the poll can see the ad loaded; settled lets only the
                    // first one show it.
                    if (!settled[0]) {
                        settled[0] = true;
                        adView.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(String message) {
                    after.run();
                }

                @Override
                public void onAdClosed() {
                    after.run();
                }
            });
            // The listener is set before load, so a quick load callback is not missed. Setup, then
            // postSetup, then load is the order the view expects.
            adView.setupAd();
            adView.postSetupAd();
            adView.load();
            // uptimeMillis leaves out deep sleep and ignores changes to the wall clock.
            showWhenLoaded(adView, settled, after, SystemClock.uptimeMillis() + AD_LOAD_TIMEOUT_MS);
            return true;
        }
        return false;
    }

    private void showWhenLoaded(AdvertisingView adView, boolean[] settled, Runnable after, long deadline) {
        handler.postDelayed(() -> {
            // Once the ad has been shown or is over, the poll chain ends here.
            if (settled[0]) {
                return;
            }
            if (adView.isLoaded()) {
                settled[0] = true;
                adView.show();
            } else if (SystemClock.uptimeMillis() < deadline) {
                showWhenLoaded(adView, settled, after, deadline);
            } else {
                // Timed out: the ad is not shown. If it loads later, onAdLoaded finds settled set
                // and does not show it.
                after.run();
            }
        }, AD_LOAD_CHECK_MS);
    }
}

/*
 * Sets up every manager in a fixed order, then loads the application, its stations and their ad
 * configs from the API on an io thread. It publishes the outcome on the main thread: true when the
 * chain completes, false when it errors. isInitialized reads the last outcome. subscribe delivers
 * the outcome to a late caller at once, or to an early caller when it arrives.
 */
package com.fenvitor.player.library.managers;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.utils.Profiler;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The app's bootstrap: sets up the managers, then loads the application and its stations from
 * the API, and emits true, or false when that fails.
 */
public class Initializer {
    private static final String TAG = "Initializer";
    private static Initializer instance;

    /**
     * Created with no initial value. A subscriber therefore waits for the real outcome, and
     * getValue returns null until then.
     */
    private final BehaviorSubject<Boolean> initializedSubject = BehaviorSubject.create();

    private Initializer(Application application) {
        Profiler.getInstance().start("application:load");
        // The order matters. RetrofitUtils and ANRetrofit are set up before any manager that calls
        // createService in its constructor, such as AdsManager, ArtWorkManager and PressManager.
        StringsManager.initialize(application);
        RetrofitUtils.initialize(application);
        ProfileManager.initialize(application);
        LocalizationManager.initialize(application);
        AppStateManager.initialize(application);
        GlideManager.initialize(application);
        FacebookSdk.sdkInitialize(application);
        ANRetrofit.init(application);
        ANRetrofit.initObjectMapper();
        ApplicationManager.initialize(application);
        StationManager.initialize();
        ChannelsManager.initialize();
        StationScheduleManager.initialize();
        AnalyticsManager.initialize();
        RecordingsManager.initialize(application);
        PlayBillingManager.initialize(application);
        RestrictionsManager.initialize(application);
        AdsManager.initialize(application);
        ArtWorkManager.initialize();
        NewsManager.initialize();
        SmartNewsManager.initialize();
        PressManager.initialize();
        TopicsManager.initialize(application);
        NotificationManager.initialize(application);
        ShareManager.initialize(application);
        PlayerManager.initialize(application);
        // Runs after AdsManager.initialize, so getInstance is not null here. Every player entry
        // event reaches AdsManager.onEntryEvent, which tracks stream changes.
        PlayerManager.getInstance().subscribeToEntryEvents(AdsManager.getInstance()::onEntryEvent);

        // Because of subscribeOn(io), headInit and the whole load chain run off the main thread.
        // Each step starts only after the previous one emits.
        Observable.fromCallable(() -> {
                    ANRetrofit.headInit(application);
                    return application;
                })
                .flatMap(app -> ApplicationManager.getInstance().loadApplication())
                .flatMap(app -> StationManager.getInstance().loadStations(app))
                .doOnNext(NotificationManager.getInstance()::setStations)
                .flatMap(stations -> AdsManager.getInstance().loadStationAdConfigs(stations))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stations -> {
                    Profiler.getInstance().end("application:load");
                    initializedSubject.onNext(true);
                }, error -> {
                    Log.e(TAG, "initialization failed", error);
                    // Failures of loading the application or the stations end up here. A station
                    // whose ad configs fail to load is skipped inside loadStationAdConfigs and
                    // does not fail the chain.
                    initializedSubject.onNext(false);
                });
    }

    public static void initialize(Application application) {
        // Unlike the managers' initialize methods, there is no null check. A second call builds a
        // new instance and runs the whole load again, with a new subject.
        instance = new Initializer(application);
    }

    public static Initializer getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        // Null, meaning no outcome yet, and false both read as not initialized.
        return Boolean.TRUE.equals(initializedSubject.getValue());
    }

    /**
     * The action gets the outcome: at once when it is known, else when it comes.
     */
    public Subscription subscribe(Action1<Boolean> action) {
        // Since the subject is a BehaviorSubject, a caller that subscribes after the outcome still
        // gets it.
        return initializedSubject.subscribe(action);
    }
}

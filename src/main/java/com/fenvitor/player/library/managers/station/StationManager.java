/*
 * Loads the application's stations from the API into a map by id and answers lookups from it,
 * combining that map with ChannelsManager's loaded channels to find a channel's station and to
 * check a stream against the live schedule. It also forwards layout, topic-of-day and
 * topic-message requests. initialize() must run before getInstance().
 */
package com.fenvitor.player.library.managers.station;

import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.UIObjectReader;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatMessage;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds the application's stations, loaded from the API.
 */
public class StationManager {
    private static StationManager instance;

    private final StationsApi stationsApi;
    /**
     * Filled only by loadStations; lookups before it runs find nothing.
     */
    private final Map<String, Station> stations = new ConcurrentHashMap<>();

    private StationManager() {
        stationsApi = RetrofitUtils.getInstance().createService(StationsApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new StationManager();
        }
    }

    public static StationManager getInstance() {
        return instance;
    }

    /**
     * Loads each station the application lists, in order.
     */
    public Observable<List<Station>> loadStations(Application application) {
        return Observable.from(application.getStations())
                .concatMap(station -> stationsApi.getStation(station.getId()))
                .doOnNext(station -> stations.put(station.getId(), station))
                .toList();
    }

    /**
     * The station's screens: the layout tree the API serves.
     */
    public Observable<UIObject> getStationLayout(String stationId) {
        // No scheduler is set here; the caller chooses one.
        return stationsApi.getStationLayout(stationId).map(UIObjectReader::read);
    }

    public Station getStation(String id) {
        // A null id returns null rather than reaching ConcurrentHashMap.get, which rejects null
        // keys.
        return id != null ? stations.get(id) : null;
    }

    /**
     * The station whose loaded channels hold the channel; null when none does.
     */
    public Station getStationForChannel(String channelId) {
        for (Station station : stations.values()) {
            // Uses only channels already loaded for each station; a station whose channels have
            // not arrived cannot match.
            for (Channel channel : ChannelsManager.getInstance().getChannels(station.getId())) {
                if (channel.getId().equals(channelId)) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * True when the stream is its station's live stream, the one the live schedule describes.
     */
    public boolean isStreamEqualToScheduleLiveStream(Stream stream) {
        // Relies on the channel back-link that ChannelsManager sets when channels load.
        Station station = getStationForChannel(stream.getChannel().getId());
        return station != null && ChannelsManager.getInstance().isFirstLiveStream(station.getId(), stream);
    }

    /**
     * The station's topic of the day, on the main thread; null when it has none.
     */
    public Subscription subscribeToTopicOfDay(String stationId, Action1<ChatTopic> action) {
        return stationsApi.getTopicOfDay(stationId)
                .onErrorReturn(error -> null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.e("StationManager", "topic of " + stationId, error));
    }

    public Observable<List<ChatMessage>> getTopicMessages(String topicId) {
        return stationsApi.getTopicMessages(topicId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

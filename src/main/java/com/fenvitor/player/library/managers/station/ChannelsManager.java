/*
 * Caches each station's channel list in a BehaviorSubject created on first request, which starts a
 * single API load and then replays the loaded list to every subscriber. On arrival each stream is
 * linked back to its channel, which the image fallback and StationManager's channel lookups rely
 * on. The synchronous getters read only what has already arrived, returning empty or null before
 * that.
 */
package com.fenvitor.player.library.managers.station;

import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Loads each station's channels, with their streams, from the API once, and hands them on.
 */
public class ChannelsManager {
    private static final String TAG = "ChannelsManager";
    private static ChannelsManager instance;

    private final StationsApi stationsApi;
    private final Map<String, BehaviorSubject<List<Channel>>> channelsByStation = new ConcurrentHashMap<>();

    private ChannelsManager() {
        stationsApi = RetrofitUtils.getInstance().createService(StationsApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new ChannelsManager();
        }
    }

    public static ChannelsManager getInstance() {
        return instance;
    }

    public Subscription subscribeToChannels(String stationId, Action1<List<Channel>> action) {
        return getChannelsSubject(stationId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.e(TAG, "channels of " + stationId, error));
    }

    private BehaviorSubject<List<Channel>> getChannelsSubject(String stationId) {
        // computeIfAbsent on a ConcurrentHashMap runs the loader at most once per station id, so
        // later subscribers reuse the subject instead of requesting again.
        return channelsByStation.computeIfAbsent(stationId, id -> {
            BehaviorSubject<List<Channel>> subject = BehaviorSubject.create();
            stationsApi.getStationChannels(id)
                    .subscribeOn(Schedulers.io())
                    .subscribe(channels -> {
                        for (Channel channel : channels) {
                            for (Stream stream : channel.getStreams()) {
                                // The back-link is set before publishing, so every stream a
                                // subscriber sees already knows its channel.
                                stream.setChannel(channel);
                            }
                        }
                        subject.onNext(channels);
                    }, error -> Log.e(TAG, "load channels of " + id, error));
            return subject;
        });
    }

    /**
     * The station's channels loaded so far; empty before they arrive.
     */
    public List<Channel> getChannels(String stationId) {
        BehaviorSubject<List<Channel>> subject = channelsByStation.get(stationId);
        List<Channel> channels = subject != null ? subject.getValue() : null;
        // A station never requested and one still loading both give an empty list.
        return channels != null ? channels : new ArrayList<>();
    }

    /**
     * The loaded stream with that id, or null.
     */
    public Stream getStream(String id) {
        for (BehaviorSubject<List<Channel>> subject : channelsByStation.values()) {
            List<Channel> channels = subject.getValue();
            // A station still loading is skipped; the first match found across all stations is
            // returned.
            for (Channel channel : channels != null ? channels : new ArrayList<Channel>()) {
                for (Stream stream : channel.getStreams()) {
                    if (stream.getId().equals(id)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when the stream is the station's live stream: the first live one among the first
     * streams of its channels.
     */
    public boolean isFirstLiveStream(String stationId, Stream stream) {
        for (Channel channel : getChannels(stationId)) {
            // Only each channel's first stream is checked, in channel order, and the first live
            // one decides. E.g. channels A (first stream not live) and B (first stream live, id
            // "b1") give true only for a stream whose id is "b1".
            Stream first = channel.getStreams().get(0);
            if (Boolean.TRUE.equals(first.getLive())) {
                return first.getId().equals(stream.getId());
            }
        }
        return false;
    }

    /**
     * The stream's image, or its channel's; null for no stream.
     */
    public String getImageForStream(Stream stream) {
        if (stream == null) {
            return null;
        }
        // A stream without its own image falls back to its channel's; with neither, the result is
        // null.
        if (stream.getImage() == null && stream.getChannel() != null) {
            return stream.getChannel().getImage();
        }
        return stream.getImage();
    }
}

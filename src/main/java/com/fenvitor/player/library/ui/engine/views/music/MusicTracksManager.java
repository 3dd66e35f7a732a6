/*
 * A lazily created singleton around the StationsApi that gives a stream's track list once and
 * polls its live track every 5 seconds. Results are delivered on the main thread. Both methods
 * return the Subscription, and the caller must unsubscribe to stop the work. getGradientDrawable
 * builds the top-to-bottom placeholder gradients that MusicTracksAdapter shows.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A stream's songs from the API: its history, newest first, and its live track, asked for again
 * every few seconds; each new live track reaches the subscribers, on the main thread.
 */
public class MusicTracksManager {
    private static final String TAG = "MusicTracksManager";
    private static final long LIVE_TRACK_PERIOD_SECONDS = 5;
    private static MusicTracksManager instance;

    private final StationsApi stationsApi = RetrofitUtils.getInstance().createService(StationsApi.class);

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized MusicTracksManager getInstance() {
        if (instance == null) {
            instance = new MusicTracksManager();
        }
        return instance;
    }

    /**
     * A top-to-bottom gradient of the colours ("#RRGGBB").
     */
    public GradientDrawable getGradientDrawable(List<String> colors) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // entry must be a valid colour.
        int[] parsed = new int[colors.size()];
        for (int i = 0; i < parsed.length; i++) {
            parsed[i] = Color.parseColor(colors.get(i));
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, parsed);
    }

    public Subscription subscribeToLiveMusicTrack(String streamId, Action1<MusicTrack> action) {
        // The first request is made at once, then every 5 seconds on the io scheduler. concatMap
        // runs the requests one after another. A failed request becomes empty, so polling goes on.
        // distinctUntilChanged by id passes a track only when it differs from the last one
        // delivered.
        return Observable.interval(0, LIVE_TRACK_PERIOD_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .concatMap(tick -> stationsApi.getStreamLiveTrack(streamId).onErrorResumeNext(Observable.empty()))
                .distinctUntilChanged(MusicTrack::getId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.e(TAG, "live track of " + streamId, error));
    }

    public Subscription subscribeToMusicTracks(String streamId, Action1<List<MusicTrack>> action) {
        // The result is copied into a new ArrayList before it reaches the action.
        return stationsApi.getStreamTracks(streamId)
                .map(ArrayList::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.e(TAG, "tracks of " + streamId, error));
    }
}

/*
 * Builds the TracksApi service once, through RetrofitUtils, and returns the cover art lookup for a
 * track's metadata as an Observable on the io scheduler. RetrofitUtils must be initialized before
 * initialize is called.
 */
package com.fenvitor.player.library.managers;

import com.fenvitor.playerlibrary.api.TracksApi;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Cover art for the track playing, from the API by its "artist - title" metadata.
 */
public class ArtWorkManager {
    private static ArtWorkManager instance;

    private final TracksApi tracksApi;

    private ArtWorkManager() {
        tracksApi = RetrofitUtils.getInstance().createService(TracksApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new ArtWorkManager();
        }
    }

    public static ArtWorkManager getInstance() {
        return instance;
    }

    public Observable<ArtWorkInfo> getArtWorkInfo(String trackMetadata) {
        // There is no observeOn here, so a caller that updates views must switch to the main
        // thread itself.
        return tracksApi.getArtWork(trackMetadata).subscribeOn(Schedulers.io());
    }
}

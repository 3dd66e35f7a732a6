/*
 * Holds an ExoPlayer built as soon as the object is created, with a default track selector and
 * load control, and registers itself as that player's listener; stop halts playback, and the
 * metadata and player-event callbacks it implements take no action.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;

public class MediaAdsPlayer implements AdsLoader.EventListener,
        PlayerCallback,
        Player.Listener {
    private final static String TAG = "MediaAdsPlayer";

    private ExoPlayer player;

    // reference on context
    private Context context;

    /**
     * Constructor
     *
     * @param context
     */
    public MediaAdsPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    /**
     * Initializes the ExoPlayer with a default track selector and load control and listens to it
     */
    private void initPlayer() {
        // The track selector needs the context, so initPlayer must run after the constructor
        // stores it.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = new ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .build();
        // Registering this object is what routes the player's events to onEvents.
        player.addListener(this);
    }


    /**
     * Stop playback
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void playerMetadata(String key, String value) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

}

/*
 * Adapts the shared YouTube player to EntryPlayer's play, pause, stop and seek calls. Construction
 * reports preparing and waits for VideoUtils to hand over the player; if the entry was not stopped
 * in the meantime, it attaches its listener and starts. The listener turns YouTube states into
 * EntryPlayer's start, pause, end and prepare callbacks and stores the current second for
 * getProgress. stop and errors call letGo, which sets stopped, pauses the player and removes the
 * listener, so this entry gets no further callbacks.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;

import com.fenvitor.playerlibrary.model.Stream;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

/**
 * Plays a YouTube video in the YouTube player that VideoUtils keeps (the player view's).
 */
class YoutubePlayer extends EntryPlayer {
    /**
     * Only four states are mapped; others, such as unstarted or cued, are ignored.
     */
    private final AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
        @Override
        public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
            switch (state) {
                case PLAYING:
                    onPlayStart();
                    break;
                case PAUSED:
                    onPlayPause();
                    break;
                case ENDED:
                    onPlayEnd();
                    break;
                case BUFFERING:
                    onPlayPrepare();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
            // Kept in seconds as a float; getProgress turns it into ms.
            currentSecond = second;
        }

        @Override
        public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
            // letGo comes first so the failed entry gets no more callbacks, then the error is
            // reported.
            letGo();
            onPlayError();
        }
    };
    private YouTubePlayer youTubePlayer;
    private float currentSecond;
    private boolean loaded;
    private boolean stopped;

    /**
     * Starts the video as the other players do, once the YouTube view's player is ready.
     */
    YoutubePlayer(Context context, Stream entry) {
        super(context, entry);
        onPlayPrepare();
        VideoUtils.getInstance().getYouTubePlayerWhenReady(player -> {
            // An entry stopped before the player was ready does not take it over.
            if (!stopped) {
                youTubePlayer = player;
                youTubePlayer.addListener(listener);
                play();
            }
        });
    }

    /**
     * The video id: the url's "v" parameter, or its last path segment, or the url itself.
     */
    private String getVideoId() {
        Uri uri = Uri.parse(entry.getUrl());
        if (uri.isHierarchical() && uri.getQueryParameter("v") != null) {
            return uri.getQueryParameter("v");
        }
        return uri.getLastPathSegment() != null ? uri.getLastPathSegment() : entry.getUrl();
    }

    @Override
    public void play() {
        if (youTubePlayer == null) {
            // A play before the player is handed over reports an error instead of waiting.
            onPlayError();
        } else if (loaded) {
            youTubePlayer.play();
        } else {
            loaded = true;
            // The first play loads the video at the last position, turned from ms to seconds:
            // 90500 gives 90.5. Later plays only resume.
            youTubePlayer.loadVideo(getVideoId(), getLastPosition() / 1000f);
        }
    }

    @Override
    public void pause() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void stop() {
        letGo();
        onPlayStop();
    }

    /**
     * A stopped or failed entry lets go of the shared YouTube player.
     */
    private void letGo() {
        // stopped is set even before the player arrives, so the ready callback will not attach
        // later.
        stopped = true;
        if (youTubePlayer != null) {
            youTubePlayer.pause();
            youTubePlayer.removeListener(listener);
        }
    }

    @Override
    protected long getProgress() {
        // 12.5 seconds gives 12500 ms.
        return (long) (currentSecond * 1000);
    }

    @Override
    protected void seekToPosition(int progress) {
        if (youTubePlayer != null) {
            // Before the player is handed over, a seek does nothing.
            youTubePlayer.seekTo(progress);
        }
    }
}

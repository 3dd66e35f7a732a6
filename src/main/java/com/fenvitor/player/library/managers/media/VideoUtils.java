/*
 * Process-wide holder for the views and players that show video: YouTube, an ExoPlayer with its
 * PlayerView, a Dailymotion player and container, and a VideoView. Most accessors just store and
 * return references, but the ExoPlayer and its view are kept bound: whichever of the two is set
 * second is attached to the other, and a replaced player or view is detached first. A caller
 * asking for the YouTube player before it exists has its callback held and invoked when
 * setYouTubePlayer supplies one.
 */
package com.fenvitor.player.library.managers.media;

import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.media3.exoplayer.ExoPlayer;

import com.dailymotion.player.android.sdk.PlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Utility class to keep references to currently running videos
 */
public class VideoUtils {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final VideoUtils instance = new VideoUtils();
    private YouTubePlayerView youtubeFragment;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerCallback youTubePlayerCallback;

    private androidx.media3.ui.PlayerView exoPlayerView;

    private FrameLayout dmContainer;

    private PlayerView dmPlayer;

    private ExoPlayer videoExoPlayer;

    private VideoView videoView;

    /**
     * Singleton
     */
    public static VideoUtils getInstance() {
        return instance;
    }

    /**
     * Hide
     */
    private VideoUtils() {

    }

    /**
     * View holding youtube video
     */
    public YouTubePlayerView getYoutubeFragment() {
        return youtubeFragment;
    }

    public void setYoutubeFragment(YouTubePlayerView view) {
        youtubeFragment = view;
    }

    /**
     * Youtube player reference
     */
    public YouTubePlayer getYouTubePlayer() {
        return youTubePlayer;
    }

    public void setYouTubePlayer(YouTubePlayer player) {
        youTubePlayer = player;
        // Fires the pending request once and clears it, so later setYouTubePlayer calls do not
        // invoke it again.
        if (youTubePlayerCallback != null) {
            youTubePlayerCallback.onYouTubePlayer(player);
            youTubePlayerCallback = null;
        }
    }

    /**
     * Hands on the YouTube player now, or when the YouTube view's player becomes ready.
     */
    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (youTubePlayer != null) {
            callback.onYouTubePlayer(youTubePlayer);
        } else {
            // Only one pending callback is held; a second request before the player is set
            // replaces the first.
            youTubePlayerCallback = callback;
        }
    }

    public void setExoPlayerView(androidx.media3.ui.PlayerView playerView) {
        // Detaches the outgoing view so it stops rendering the shared player.
        if (exoPlayerView != null && exoPlayerView != playerView) {
            exoPlayerView.setPlayer(null);
        }
        exoPlayerView = playerView;
        // Covers the case where the player was set before the view.
        if (playerView != null && videoExoPlayer != null) {
            playerView.setPlayer(videoExoPlayer);
        }
    }

    public androidx.media3.ui.PlayerView getExoPlayerView() {
        return exoPlayerView;
    }

    /**
     * Dailymotion player reference
     *
     * @param player
     */
    public void setDMPlayer(PlayerView player) {
        this.dmPlayer = player;
    }

    public PlayerView getDMPlayer() {
        return this.dmPlayer;
    }

    /**
     * Dailymotion player container
     *
     * @param container
     */
    public void setDMContainer(FrameLayout container) {
        this.dmContainer = container;
    }

    public FrameLayout getDMContainer() {
        return dmContainer;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * Exoplayer reference
     */
    public void setVideoExoPlayer(ExoPlayer player) {
        // When the player changes, the view is detached first, so with a null new player it is
        // left with no player.
        if (videoExoPlayer != null && videoExoPlayer != player) {
            if (exoPlayerView != null) {
                exoPlayerView.setPlayer(null);
            }
        }
        videoExoPlayer = player;
        if (exoPlayerView != null && player != null) {
            exoPlayerView.setPlayer(player);
        }
    }

    public ExoPlayer getVideoExoPlayer() {
        return videoExoPlayer;
    }
}

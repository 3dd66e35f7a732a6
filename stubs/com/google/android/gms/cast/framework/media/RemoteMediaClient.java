/*
 * Stand-in for Google Cast (play-services-cast-framework), which needs the Play services host
 * program and a cast device: a plain stand-in device that a test or the start can begin a session on.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in device's player: it takes load, seek and stop, counts the play position while it
 * plays and reports its state to the listeners, as a device does, a moment later; a load buffers
 * for half a second. Once its session has ended it reports nothing more.
 */
public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long playingSince;
    private boolean detached;

    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.add(listener);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!detached && progressListeners.contains(listener)) {
                    if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                        listener.onProgressUpdated(getApproximateStreamPosition(), mediaInfo.getStreamDuration());
                    }
                    handler.postDelayed(this, periodMs);
                }
            }
        }, periodMs);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getApproximateStreamPosition() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    /**
     * Returns nothing, where the real load and seek return a PendingResult.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        position = options.getPlayPosition();
        setState(MediaStatus.PLAYER_STATE_BUFFERING);
        handler.postDelayed(() -> setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED), 500);
    }

    public void seek(long positionMs) {
        position = positionMs;
        playingSince = SystemClock.elapsedRealtime();
        setState(playerState);
    }

    public void stop() {
        position = 0;
        setState(MediaStatus.PLAYER_STATE_IDLE);
    }

    private void setState(int state) {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position = getApproximateStreamPosition();
        }
        playerState = state;
        playingSince = SystemClock.elapsedRealtime();
        handler.post(() -> {
            for (Listener listener : detached ? new ArrayList<Listener>() : new ArrayList<>(listeners)) {
                listener.onStatusUpdated();
            }
        });
    }

    /** The session ended. */
    public void detach() {
        detached = true;
        handler.removeCallbacksAndMessages(null);
    }
}

package com.fenvitor.player.library;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output plays in real time (the device's clock), not as fast as it is written,
 * so a live stream keeps its buffer as on a device.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack realTrack;
    private long playedFrames;
    /**
     * -1 means not counting, because the track was not playing at the last call.
     */
    private long countedSince = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.elapsedRealtime();
        if (countedSince >= 0) {
            // Frames are elapsed milliseconds times the sample rate: 250 ms at 44100 Hz adds 11025
            // frames.
            playedFrames += (now - countedSince) * realTrack.getSampleRate() / 1000;
        }
        // Counting continues only while playing, so paused or stopped time adds nothing on the
        // next call.
        countedSince = realTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? now : -1;
        // The head never passes what the shadow reports as played, so it cannot run ahead of the
        // written data.
        playedFrames = Math.min(playedFrames, super.getPlaybackHeadPosition());
        return (int) playedFrames;
    }
}

/*
 * Plays one Stream through a Media3 ExoPlayer and turns the player's callbacks into the
 * EntryPlayer hooks onPlayPrepare, onPlayStart, onPlayPause, onPlayStop, onPlayEnd and
 * onPlayError. Construction builds the player with its own buffer policy, registers this object as
 * listener, publishes the player through VideoUtils and prepares the stream URL at once. play,
 * pause, stop and seekToPosition drive the player, while onPlaybackStateChanged caches the state
 * that play and onIsPlayingChanged read. isStopped tells a deliberate stop from a pause or
 * failure, and isFirstTry allows one silent retry for non-live errors.
 */
package com.fenvitor.player.library.managers.media

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer

import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.ui.engine.isHttpUrl
import com.fenvitor.player.library.ui.engine.Utils
import com.fenvitor.playerlibrary.model.Stream

class VideoPlayer(context: Context, stream: Stream) :
    EntryPlayer(context, stream), Player.Listener {

    var isStopped = false
    var isFirstTry = true

    var exoPlayer: ExoPlayer? = null
    private var playbackState = Player.STATE_IDLE

    init {
        initPlayer(context)
    }

    private fun initPlayer(context: Context) {
        Log.d("VideoPlayer", "initPlayer")
        if (exoPlayer != null) {
            onDestroy()
        }
        // Keeps between 50 s and 100 s of media buffered, starts playback once 1.5 s is buffered
        // and resumes after a rebuffer at 2 s; time thresholds take priority over byte-size
        // thresholds.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(50000, 100000, 1500, 2000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        exoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(ExoUtil.createDataSourceFactory(entry.isHttpUrl()))
            .setLoadControl(loadControl)
            .build()

        exoPlayer?.addListener(this)

        VideoUtils.getInstance().videoExoPlayer = exoPlayer

        onPlayPrepare()
    }

    @Synchronized
    override fun play() {
        Log.d(TAG, "play $isStopped $isFirstTry")
        isStopped = false
        // Once playback has ended, setting playWhenReady alone does not replay, so it rewinds to
        // the start first; a stopped player is idle and is prepared again.
        if (playbackState == Player.STATE_ENDED) {
            exoPlayer?.seekTo(0)
        } else if (exoPlayer?.playbackState == Player.STATE_IDLE) {
            exoPlayer?.prepare()
        }
        exoPlayer?.playWhenReady = true
    }

    @Synchronized
    override fun pause() {
        Log.d(TAG, "pause $isStopped $isFirstTry")
        exoPlayer?.playWhenReady = false
    }

    override fun stop() {
        Log.d(TAG, "stop $isStopped $isFirstTry")
        isStopped = true
        exoPlayer?.playWhenReady = false
        exoPlayer?.stop()
        onPlayStop()
    }

    @Synchronized
    override fun seekToPosition(position: Int) {
        Log.d(TAG, "seekToPosition $position")
        // Positions arrive in seconds and become milliseconds; the Long literal keeps the product
        // out of Int range, so 90 becomes 90000.
        exoPlayer?.seekTo(position * 1000L)
    }

    override fun onDestroy() {
        isStopped = true
        Log.d(TAG, "onDestroy $isStopped $isFirstTry")
        // The shared VideoUtils reference is cleared before release, so that holder no longer
        // points at a released player.
        exoPlayer?.let { player ->
            player.playWhenReady = false
            player.stop()
            VideoUtils.getInstance().videoExoPlayer = null
            player.release()
        }
        exoPlayer = null
        VideoUtils.getInstance().exoPlayerView?.player = null
        onPlayStop()
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.d(TAG, "onPlayerError $error $isStopped $isFirstTry")
        error.printStackTrace()
        if (entry.live) {
            isStopped = true
            onPlayError()
        } else {
            // Non-live streams get one retry before the error is reported
            if (isFirstTry) {
                // Only this branch clears the flag in this class, so a second error on the same
                // instance goes to onPlayError.
                isFirstTry = false
                onPlayPrepare()
            } else {
                isStopped = true
                onPlayError()
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        Log.d(TAG, "onPlayerStateChanged $playbackState")
        super.onPlaybackStateChanged(playbackState)
        // Cached because play and onIsPlayingChanged read it to tell an ended stream from a paused
        // one.
        this.playbackState = playbackState
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Log.d(TAG, "onIsPlayingChanged $isPlaying $playbackState")
        super.onIsPlayingChanged(isPlaying)
        if (isPlaying) {
            onPlayStart()
        } else {
            // Checked first, so a deliberate stop, which also clears playWhenReady, is never
            // reported as a pause or an end.
            if (isStopped) {
                onPlayStop()
            } else if (playbackState == Player.STATE_ENDED) {
                if (entry.live) {
                    onPlayError()
                } else {
                    // Ending more than 10 units before the duration counts as a failure: with
                    // duration 600, lastPosition 580 gives 590 < 600 and onPlayError, while 595
                    // gives 605 and onPlayEnd.
                    if (lastPosition + 10 < entry.duration) {
                        onPlayError()
                    } else {
                        onPlayEnd()
                    }
                }
            } else {
                onPlayPause()
            }
        }
    }


    override fun getProgress(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }

    override fun onPlayPrepare() {
        super.onPlayPrepare()
        restartPlayer()
    }
    private fun restartPlayer() {
        try {
            val uri: Uri = Uri.parse(url)
            // Only http(s) URLs get the application's query parameters appended; if that rebuild
            // yields null, the unmodified URL is used.
            val finalUrl = if (entry.isHttpUrl()) {
                Utils.buildHttpUrlWithParams(
                    uri.toString(),
                    ApplicationManager.getInstance().application.streamQueryParams
                )?.toString() ?: uri.toString()
            } else {
                uri.toString()
            }
            val mediaItem = MediaItem.Builder()
                .setUri(finalUrl)
                .build()
            Log.d(TAG, "Preparing player with URL: ${finalUrl}")
            exoPlayer?.setMediaItem(mediaItem)
            exoPlayer?.prepare()
            exoPlayer?.playWhenReady = true
        } catch (e: Throwable) {
            Log.e(TAG, "Could not prepare player", e)
            onPlayError()
        }
    }
}

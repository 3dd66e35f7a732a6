/*
 * Stand-in for the Dailymotion player SDK (com.dailymotion.player.android:sdk), which is not served:
 * the members that Dailymotion.kt and DailyMotionPlayer call.
 */
package com.dailymotion.player.android.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.dailymotion.player.android.sdk.listeners.AdListener
import com.dailymotion.player.android.sdk.listeners.PlayerListener
import com.dailymotion.player.android.sdk.listeners.VideoListener
import com.dailymotion.player.android.sdk.timeout.a

enum class Orientation { Portrait, Landscape }

enum class LogLevel { Debug, Info, Error }

class PlayerParameters

/** Logging of the SDK: the enabled levels, and a line logged at Error. */
object h {
    @JvmField
    val a: MutableSet<LogLevel> = mutableSetOf(LogLevel.Error)

    @JvmStatic
    fun c(message: String) {
        if (LogLevel.Error in a) android.util.Log.e("Dailymotion", message)
    }
}

/**
 * A player view with no web player behind it: it plays, pauses and seeks a video clock, and tells
 * its listeners, once a second while playing.
 */
class PlayerView internal constructor(
    context: Context,
    val videoId: String?,
    private val playerListener: PlayerListener?,
    private val videoListener: VideoListener?
) : FrameLayout(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var time = 0L
    var isPlaying = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            time++
            videoListener?.onVideoTimeChange(this@PlayerView, time)
            handler.postDelayed(this, 1000)
        }
    }

    fun play() {
        if (isPlaying) return
        isPlaying = true
        videoListener?.onVideoPlay(this)
        handler.postDelayed(tick, 1000)
    }

    fun pause() {
        if (!isPlaying) return
        isPlaying = false
        handler.removeCallbacks(tick)
        videoListener?.onVideoPause(this)
    }

    fun seekTo(position: Long) {
        time = position
        videoListener?.onVideoTimeChange(this, time)
    }

    fun setFullscreen(fullscreen: Boolean, orientation: Orientation) {
        if (!fullscreen) playerListener?.onFullscreenExit(this)
    }
}

/** Makes the player views: set up on the main thread, each starts its video once ready. */
class g0(private val timeout: a) {
    fun a(
        context: Context,
        playerId: String,
        videoId: String?,
        playlistId: String?,
        playerParameters: PlayerParameters,
        playerListener: PlayerListener?,
        videoListener: VideoListener?,
        adListener: AdListener?,
        playerSetupListener: Dailymotion.PlayerSetupListener
    ) {
        Handler(Looper.getMainLooper()).post {
            val view = PlayerView(context, videoId, playerListener, videoListener)
            playerSetupListener.onPlayerSetupSuccess(view)
            view.play()
        }
    }
}

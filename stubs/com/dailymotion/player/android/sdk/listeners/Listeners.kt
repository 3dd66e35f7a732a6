/*
 * Stand-in for the Dailymotion player SDK (com.dailymotion.player.android:sdk), which is not served:
 * the members that Dailymotion.kt and DailyMotionPlayer call.
 */
package com.dailymotion.player.android.sdk.listeners

import androidx.fragment.app.DialogFragment
import com.dailymotion.player.android.sdk.PlayerView
import com.dailymotion.player.android.sdk.webview.error.PlayerError

interface PlayerListener {
    fun onPlayerError(playerView: PlayerView, playerError: PlayerError) {}
    fun onFullscreenRequested(playerDialogFragment: DialogFragment) {}
    fun onFullscreenExit(playerView: PlayerView) {}
}

interface VideoListener {
    fun onVideoTimeChange(playerView: PlayerView, time: Long) {}
    fun onVideoProgress(playerView: PlayerView, time: Long) {}
    fun onVideoPlay(playerView: PlayerView) {}
    fun onVideoPause(playerView: PlayerView) {}
    fun onVideoEnd(playerView: PlayerView) {}
}

interface AdListener

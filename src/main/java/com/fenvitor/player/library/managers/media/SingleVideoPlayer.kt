package com.fenvitor.player.library.managers.media

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.ui.engine.Utils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SingleVideoPlayer(
    private val context: Context,
    private val exoPlayerView: PlayerView
) {

    // instance of the exoplayer
    private var player: ExoPlayer? = null


    fun playStream(uri: Uri?) {
        // False when the string is not a parseable HTTP(S) URL. The flag selects the data source
        // factory and whether the stream query params are added.
        val isHttp = uri.toString().toHttpUrlOrNull() != null
        // Each call builds a new ExoPlayer and attaches it to the view, releasing the previous one.
        player?.release()
        player = ExoPlayer.Builder(context).setMediaSourceFactory(
            ExoUtil.createDataSourceFactory(isHttp)
        ).build()
        exoPlayerView.player = player
        player!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // At the end of playback, the player pauses and rewinds to the start, so pressing
                // play replays the stream from the beginning.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    player!!.playWhenReady = false
                    player!!.seekTo(0)
                }
            }


            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }
        })
        // An http url is built with the stream query params
        val mediaItemBuilder = MediaItem.Builder()
        if(isHttp) {
            val uri = Utils.buildHttpUrlWithParams(uri.toString(), ApplicationManager.getInstance().application.streamQueryParams)
            mediaItemBuilder.setUri(uri?.toString())
        } else mediaItemBuilder.setUri(uri)
        player?.setMediaItem(mediaItemBuilder.build())
        player?.prepare()
        player!!.playWhenReady = true
    }

    fun stop() {
        // Pausing keeps the player and its position, so playback can resume on the same instance.
        player?.playWhenReady = false
    }

}

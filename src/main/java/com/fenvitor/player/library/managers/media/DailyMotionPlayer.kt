/*
 * Plays one stream's video through the Dailymotion SDK, reporting its events through the
 * EntryPlayer hooks. The constructor subscribes to full screen status and starts creating the
 * player. On a successful setup the SDK view goes into the container held by VideoUtils and is
 * stored as dmPlayer. Play, pause, stop and seek all go through dmPlayer with safe calls, so they
 * do nothing until setup has succeeded. Full screen requests from the SDK go out on
 * FullScreenRequestBus, and the resulting status comes back in through the subscription.
 */
package com.fenvitor.player.library.managers.media

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.fenvitor.player.library.R
import com.fenvitor.player.library.managers.StringsManager
import com.fenvitor.player.library.ui.FullScreenRequestBus
import com.fenvitor.player.library.ui.FullScreenStatusBus
import com.fenvitor.playerlibrary.model.Stream
import com.dailymotion.player.android.sdk.Dailymotion
import com.dailymotion.player.android.sdk.Orientation
import com.dailymotion.player.android.sdk.PlayerView
import com.dailymotion.player.android.sdk.listeners.PlayerListener
import com.dailymotion.player.android.sdk.listeners.VideoListener
import com.dailymotion.player.android.sdk.webview.error.PlayerError
import rx.Subscription

/*
 * DailyMotionPlayer is an EntryPlayer that plays Daily Motion videos
 * through the Dailymotion native SDK.
 */
class DailyMotionPlayer(context: Context?, stream: Stream?) : EntryPlayer(context, stream),
    PlayerListener, VideoListener {

    // full screen status subscription
    private var subscription: Subscription?
    private var progress : Long = 0
    private var stopped : Boolean = false
    private var fullScreenStatus : Boolean = false;

    init {
        // Only a true status is passed to the player; a false status is recorded in
        // fullScreenStatus but the player is not told to leave full screen.
        subscription = FullScreenStatusBus.getInstance().observe().subscribe({fullScreen ->
            fullScreenStatus = fullScreen
            if(fullScreenStatus) {
                // dmPlayer is null until setup succeeds, so a full screen status that comes first
                // is only recorded.
                VideoUtils.getInstance().dmPlayer?.setFullscreen(fullScreen, Orientation.Portrait)
            }
        })
        val dmPlayerId =
            StringsManager.getInstance().getString(R.string.an_cfg_dailymotion_player_id)
        // context!! throws if the constructor was given a null context.
        Dailymotion.createPlayer(
            context!!,
            dmPlayerId,
            entry.url,
            playerListener = this,
            videoListener = this,
            playerSetupListener = object : Dailymotion.PlayerSetupListener {
                override fun onPlayerSetupSuccess(playerView: PlayerView) {
                    Log.d(TAG, "Successfully created dailymotion player " + entry.url)
                    val viewParams: ViewGroup.LayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Clearing the shared container first leaves only this player's view in it, so
                    // a view from an earlier player is not kept underneath.
                    VideoUtils.getInstance().dmContainer?.removeAllViews()
                    VideoUtils.getInstance().dmContainer?.addView(playerView, viewParams)
                    // Once this is set, the control methods below can reach the player, including
                    // from code that holds VideoUtils rather than this object.
                    VideoUtils.getInstance().dmPlayer=playerView
                }

                override fun onPlayerSetupFailed(playerError: PlayerError) {
                    Log.e(
                        TAG,
                        "onPlayerSetupFailed" + playerError.code + "," + playerError.title + "," + playerError.message
                    )
                }
            })
        // onPlayPrepare is signalled here whatever the setup outcome, so setup failure only shows
        // in the log.
        preparePlayer()
    }
    private fun preparePlayer() {
        onPlayPrepare()
    }

    /* ------------------------------------------------------------------------------------------ *
   * video player control
   * ------------------------------------------------------------------------------------------ */
    /**
     * {@inheritDoc}
     */
    override fun play() {
        VideoUtils.getInstance().dmPlayer?.play()
    }
    /**
     * {@inheritDoc}
     */
    override fun pause() {
        VideoUtils.getInstance().dmPlayer?.pause()
    }

    override fun stop() {
        stopped = true
        VideoUtils.getInstance().dmPlayer?.pause()
        // Because the subscription is cleared to null, a second stop skips unsubscribing but still
        // pauses and calls onPlayStop.
        if (subscription != null) {
            subscription!!.unsubscribe()
            subscription = null
        }
        onPlayStop()
    }

    /**
     * {@inheritDoc}
     */
    override fun getProgress(): Long {
        // The stored time is scaled by 1000, so a last reported time of 12 returns 12000; before
        // any time callback it returns 0.
        return progress*1000
    }

    override fun onVideoTimeChange(playerView: PlayerView, time: Long) {
        super<VideoListener>.onVideoTimeChange(playerView, time)
        // Both time callbacks write the same field, so whichever fired last sets the progress.
        progress = time
    }

    override fun onVideoProgress(playerView: PlayerView, time: Long) {
        super<VideoListener>.onVideoProgress(playerView, time)
        progress = time
    }

    override fun onVideoPlay(playerView: PlayerView) {
        super<VideoListener>.onVideoPlay(playerView)
        onPlayStart()
    }
    override fun onVideoPause(playerView: PlayerView) {
        super<VideoListener>.onVideoPause(playerView)
        onPlayPause()
    }

    override fun onVideoEnd(playerView: PlayerView) {
        super<VideoListener>.onVideoEnd(playerView)
        onPlayEnd()
    }
    override fun onPlayerError(playerView: PlayerView, playerError: PlayerError) {
        super<PlayerListener>.onPlayerError(playerView, playerError)
        onPlayError()
    }
    override fun onFullscreenRequested(playerDialogFragment: DialogFragment) {
        super<PlayerListener>.onFullscreenRequested(playerDialogFragment)
        // Only a request is posted here; the actual switch arrives later as a status through the
        // subscription set up in init.
        FullScreenRequestBus.getInstance().post(true)
    }
    override fun onFullscreenExit(playerView: PlayerView) {
        super<PlayerListener>.onFullscreenExit(playerView)
        FullScreenRequestBus.getInstance().post(false)
    }
    override fun seekToPosition(pos: Int) {
        // The Int position is widened to Long for the SDK call, with no change of unit.
        VideoUtils.getInstance().dmPlayer?.seekTo(pos.toLong())
    }
}

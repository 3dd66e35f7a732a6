package com.dailymotion.player.android.sdk

import android.content.Context
import android.webkit.WebView

import com.dailymotion.player.android.sdk.ads.DailymotionAds
import com.dailymotion.player.android.sdk.cast.DailymotionCast
import com.dailymotion.player.android.sdk.listeners.AdListener
import com.dailymotion.player.android.sdk.listeners.PlayerListener
import com.dailymotion.player.android.sdk.listeners.VideoListener
import com.dailymotion.player.android.sdk.timeout.a
import com.dailymotion.player.android.sdk.utils.e
import com.dailymotion.player.android.sdk.webview.error.PlayerError

@e
object Dailymotion {

    @e
    interface PlayerSetupListener {
        /**
         * Called when the player is ready to be used.
         *
         * @param player The player view that can be attached to a view hierarchy.
         */
        fun onPlayerSetupSuccess(player: PlayerView)

        /**
         * Called when the player could not be set up.
         *
         * @param error The error that occurred during the setup.
         */
        fun onPlayerSetupFailed(error: PlayerError)
    }

    /**
     * The same timeout policy and factory serve every player created by this object.
     */
    private val timeOutPolicy = a(2)

    private val playerViewFactory = g0(timeOutPolicy)

    /**
     * Create a new player.
     * @param context The Android context.
     * @param playerId The player id.
     * @param videoId The video id to play.
     * @param playlistId The playlist id.
     * @param playerParameters Custom player parameters.
     * @param playerListener The player listener.
     * @param videoListener The video listener.
     * @param adListener The ad listener, optional, can be null.
     * @param playerSetupListener The player setup listener.
     */
    fun createPlayer(
        context: Context,
        playerId: String,
        videoId: String? = null,
        playlistId: String? = null,
        playerParameters: PlayerParameters = PlayerParameters(),
        playerListener: PlayerListener? = null,
        videoListener: VideoListener? = null,
        adListener: AdListener? = null,
        playerSetupListener: (PlayerSetupListener)
    ) {
        // Setup finishes asynchronously, and the outcome arrives only through playerSetupListener.
        playerViewFactory.a(
            context,
            playerId,
            videoId,
            playlistId,
            playerParameters,
            playerListener,
            videoListener,
            adListener,
            playerSetupListener
        )
    }


    /**
     * @return true if the dailymotion ad sdk is available in the classpath.
     */
    val isAdsSdkAvailable: Boolean
        get() = try {
            // Referencing the optional module throws NoClassDefFoundError when it is absent from
            // the classpath; that is caught and reported as unavailable.
            DailymotionAds.isAvailable
        } catch (e: NoClassDefFoundError) {
            h.c("Missing Dailymotion Ads sdk dependency! Please be sure to include it before invoking any method related to ads.")
            false
        }

    /**
     * @return true if the dailymotion cast sdk is available in the classpath.
     */
    val isCastSdkAvailable: Boolean
        get() = try {
            DailymotionCast.isAvailable
        } catch (e: NoClassDefFoundError) {
            h.c("Missing Dailymotion Cast sdk dependency! Please be sure to include it before invoking any method related to cast.")
            false
        }

    /**
     * Replaces, not adds to, the enabled levels; duplicate arguments collapse, and calling with
     * none clears them all.
     */
    fun setLogLevel(vararg levelArgs: LogLevel) {
        h.a.run {
            clear()
            addAll(levelArgs.toSet())
        }
    }

    /**
     * @return library version string
     */
    fun version(): String = "1.2.4 (37)"

    /**
     * Runs once, on the first use of this object, and turns off WebView remote debugging for the
     * whole process, not only for player views.
     */
    init {
        WebView.setWebContentsDebuggingEnabled(false)
    }
}

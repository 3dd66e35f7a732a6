/*
 * Shows and hides the media playback notification of an ExoPlayerService in response to entry
 * events from PlayerManager. The constructor creates the notification channel on API 26+ and
 * subscribes to those events. Each event leads to one of two paths. showNotification builds a
 * media3 PlayerNotificationManager on first use, attaches the session token, loads the stream
 * artwork through Glide, then binds the player and invalidates. dismissNotification deactivates
 * the session, leaves the foreground and detaches the player. The stream and bitmap fields are
 * shared by these paths, so artwork is reused while the stream id stays the same.
 */
package com.fenvitor.player.library.managers.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.session.PlaybackState
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerNotificationManager
import com.fenvitor.player.library.R
import com.fenvitor.player.library.managers.GlideManager
import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.managers.station.ChannelsManager
import com.fenvitor.playerlibrary.model.Stream
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import rx.Subscription

/**
 * The constructor is private, so instances come only from the companion init, which keeps a single
 * current instance.
 */
@UnstableApi class MediaPlayerNotificationManager private constructor(private val service: ExoPlayerService) {
    private var notificationManager: NotificationManager
    private var subscriptionEvent: Subscription?
    private var playerNotificationManager: PlayerNotificationManager? = null

    /**
     * Set to true by the custom stop action and reset by STARTED or PREPARING. While it is true, a
     * PAUSED event dismisses the notification instead of showing it.
     */
    var stoppedByUser = false

    /**
     * Artwork for the current stream. It stays null until the Glide load finishes.
     */
    var bitmap: Bitmap ?= null

    /**
     * The stream shown last. Only its id is compared, to decide whether the cached bitmap still
     * applies.
     */
    private var stream: Stream?=null




    /**
     * Handle player events and notification state
     */
    init {

        notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before PlayerNotificationManager posts under mediaChannelId on
        // Android 8.0 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // handle audio player events. Show/hide notification
        subscriptionEvent = PlayerManager.getInstance().subscribeToEntryEvents { playerEvent ->
            Log.d(TAG,"Received player event:"+playerEvent.state)

            // notify event or dismiss notification
            if(playerEvent.entry==null) {
                // Clearing the stream means the next shown stream is treated as new. Its id
                // differs from null, so its artwork is fetched.
                stream=null
                dismissNotification()
                return@subscribeToEntryEvents
            }

            when (playerEvent.state) {

                // A fresh start clears any earlier user stop, so a later pause keeps the
                // notification visible.
                EntryEvent.State.STARTED, EntryEvent.State.PREPARING -> {
                    stoppedByUser=false
                    showNotification(playerEvent.entry)
                }
                // For example, the user taps stop, which sets stoppedByUser to true. A PAUSED
                // event that arrives after that dismisses the notification instead of posting it
                // again.
                EntryEvent.State.PAUSED ->
                    if(stoppedByUser) dismissNotification()
                    else showNotification(playerEvent.entry)
                // Any other state leaves the notification as it is.
                EntryEvent.State.ERROR,  EntryEvent.State.END,  EntryEvent.State.STOPPED -> dismissNotification()
                else -> {}
            }
        }
    }

    /**
     * Channel notification for android >= 26
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        Log.d(TAG, "createNotificationChannel")
        // The same channel id is passed to the PlayerNotificationManager builder in
        // initNotification, so notifications land in this channel.
        val channelId = ApplicationManager.getInstance().mediaChannelId
        val channel = NotificationChannel(
                channelId, service.getString(R.string.cfg_application_name),
                NotificationManager.IMPORTANCE_LOW
        )

        channel.description = ""
        channel.enableLights(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds and shows the notification at first.
     * Then updates the Dynamic information using builder in updateNotification()
     */
    @Synchronized
    fun showNotification(stream: Stream?) {
        Log.d(TAG, "showNotification")
        if (service == null) {
            Log.e(TAG, "Service or stream is null...Abort show notification")
            return
        }
        try {
            // Another stream's artwork is fetched anew.
            if (this.stream?.id != stream?.id) bitmap = null
            this.stream=stream

            // build the notification layout the first time
            if (playerNotificationManager==null)  initNotification()

            //set session token
            service.getSession()?.sessionToken?.let {
                // The compat session token wraps a platform token, which is cast here to the type
                // PlayerNotificationManager accepts.
                playerNotificationManager?.setMediaSessionToken(it.token as android.media.session.MediaSession.Token)
                service.getSession()?.isActive = true;
            }

            // get bitmap from url
            stream?.let {
                val imageUrl = ChannelsManager.getInstance().getImageForStream(stream)
                // The artwork is fetched only while no bitmap is cached. Once one is held, later
                // updates of the same stream reuse it and go straight to updateNotification.
                if (bitmap == null && !TextUtils.isEmpty(imageUrl)) {
                    // The load is asynchronous, so updateNotification runs from the Glide callback
                    // rather than before showNotification returns.
                    GlideManager.getGlideAsBitmap(service, imageUrl)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                if (stream != null) {
                                    bitmap = resource
                                    updateNotification()
                                }
                            }
                        })
                } else {
                    // This branch is reached when there is no image URL or a bitmap is already
                    // cached.
                    updateNotification()
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, so the caller and the event subscription carry on.
            Log.e(TAG, "Could not show notification", e)
        }
    }





    // Init notification
    private fun initNotification() {
        // The service supplies the title and artwork through the description adapter and receives
        // post and cancel callbacks as the listener. NOTIFICATION_ID and the channel id tie the
        // notification to the service.
        playerNotificationManager = PlayerNotificationManager.Builder(
            service,
            NOTIFICATION_ID,
            ApplicationManager.getInstance().mediaChannelId)
            .setChannelImportance(NotificationManager.IMPORTANCE_LOW)
            .setMediaDescriptionAdapter(service)
            .setNotificationListener(service)
            .setCustomActionReceiver(object: PlayerNotificationManager.CustomActionReceiver{
                override fun createCustomActions(context: Context, instanceId: Int): MutableMap<String, NotificationCompat.Action> {
                    // The stop button fires a media button intent carrying ACTION_STOP, while the
                    // key "stop" routes it to onCustomAction.
                    val intent = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackState.ACTION_STOP)
                    return mapOf("stop" to NotificationCompat.Action(R.drawable.uamp_ic_stop_white_24dp, context.getString(R.string.an_cancel), intent)).toMutableMap()
                }

                override fun getCustomActions(player: Player): MutableList<String> {
                    return listOf("stop").toMutableList()
                }

                override fun onCustomAction(player: Player, action: String, intent: Intent) {
                    if(action=="stop") {
                        Log.d(TAG,"onCustomAction Stop")
                        // The flag is set before transport stop is called, so events produced by
                        // the stop already see it.
                        stoppedByUser=true
                        service.getSession()?.controller?.transportControls?.stop()
                    }
                }

            })
            .build()
        // Only play/pause and the custom stop appear. The built-in stop action is turned off,
        // leaving the custom one as the only stop button.
        playerNotificationManager?.setPriority(NotificationCompat.PRIORITY_MIN)
        playerNotificationManager?.setUseRewindAction(false)
        playerNotificationManager?.setUseFastForwardAction(false)
        playerNotificationManager?.setUsePreviousAction(false)
        playerNotificationManager?.setUsePlayPauseActions(true)
        playerNotificationManager?.setUseNextAction(false)
        playerNotificationManager?.setColorized(true)
        playerNotificationManager?.setColor(service.resources.getColor(R.color.an_player_color))
        playerNotificationManager?.setUseStopAction(false)
        playerNotificationManager?.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    /**
     * Builds and updates notification
     */
    internal fun updateNotification() {

        // The player is set on every update because dismissNotification sets it to null. This call
        // reattaches the player after a dismiss.
        playerNotificationManager?.setPlayer(service.getExoPlayer())

        // update new data with latest stream metadata
        playerNotificationManager?.invalidate()
    }

    /**
     * Dismiss the notification (which also takes the service out of the foreground)
     */
    @Synchronized
    fun dismissNotification() {
        try {
            Log.d(LOG_TAG, "dismissNotification")
            // Deactivating the session and calling stopForeground(true) removes the foreground
            // notification. Setting the player to null then stops PlayerNotificationManager from
            // posting again.
            service.getSession()?.isActive = false
            service.stopForeground(true)
            playerNotificationManager?.setPlayer(null)

        } catch (e: Throwable) {
            Log.e(TAG, "dismissNotification", e)
        }

    }


    /**
     * clean is called only from init, on the instance being replaced.
     */
    private fun clean() {
        if (subscriptionEvent != null) {
            subscriptionEvent!!.unsubscribe()
            subscriptionEvent = null
        }
    }


    companion object {
        private const val TAG = "MediaPlayerNotificationManager"
        private val LOG_TAG = MediaPlayerNotificationManager::class.java.getSimpleName()
        const val NOTIFICATION_ID = 1

        /**
         * The JvmField annotation exposes instance to Java callers as a plain static field.
         */
        @JvmField
        var instance: MediaPlayerNotificationManager?=null


        @JvmStatic
        fun init(context: ExoPlayerService) {
            // Unsubscribing the old instance first stops two managers from reacting to the same
            // player events.
            instance?.clean()
            instance = MediaPlayerNotificationManager(context)
        }
    }
}

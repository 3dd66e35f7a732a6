/*
 * Runs media playback in a foreground service and exposes it through a media session and a player
 * notification. In onCreate the service goes to the foreground with a placeholder notification,
 * builds the session, and waits for app initialization. Once the app is ready, it subscribes to
 * PlayerManager's action and event streams and sets up the notification manager. Actions arrive in
 * handleAction, which creates, reuses or destroys the single current EntryPlayer and requests or
 * releases audio focus. Events arrive in handleEvent, which mirrors them into the session's
 * playback state. The notification manager reads title, text and artwork back through the
 * MediaDescriptionAdapter methods, and its listener callbacks move the service in and out of the
 * foreground.
 */
package com.fenvitor.player.library.managers.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.Player
import androidx.media3.ui.PlayerNotificationManager

import com.fenvitor.player.library.R
import com.fenvitor.player.library.managers.GlideManager
import com.fenvitor.player.library.managers.Initializer
import com.fenvitor.player.library.managers.analytics.AnalyticsManager
import com.fenvitor.player.library.managers.application.ApplicationManager
import com.fenvitor.player.library.managers.station.ChannelsManager
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity
import com.fenvitor.playerlibrary.model.Stream
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.util.concurrent.ExecutionException

import rx.Subscription

class ExoPlayerService : Service(), PlayerNotificationManager.MediaDescriptionAdapter,
    PlayerNotificationManager.NotificationListener {

    companion object {
        private val TAG = "ExoPlayerService"
    }

    private enum class State {
        PLAY,
        PREPARE,
        WAIT,
        PAUSE,
        ERRROR
    }

    private var isServiceStarted = false

    /**
     * The one player currently driven by this service. It is null before the first PLAY, after a
     * failed creation, after an ERROR event for its own entry, and after onDestroy.
     */
    private var player: EntryPlayer? = null
    /**
     * Set when a transient focus loss pauses playback, so that the next focus gain resumes it. The
     * next gain clears it again.
     */
    private var autoResume = false

    private var session: MediaSessionCompat? = null
    private var entryEventsSubscription: Subscription? = null
    private var entryActionSubscription: Subscription? = null
    private var initializerSubscription: Subscription? = null
    private var audioManager: AudioManager? = null

    private var isForegroundService = false

    /**
     * Hands bound clients this service object directly, so they can call getExoPlayer and
     * getSession on it.
     */
    inner class LocalBinder : Binder() {
        fun getService(): ExoPlayerService {
            return this@ExoPlayerService
        }
    }


    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    /**
     * Media button intents are passed to the session, which turns them into calls on the callback
     * set in onCreate. START_NOT_STICKY means the system does not recreate the service after
     * killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: ${intent?.action}")
        if (intent != null) {
            MediaButtonReceiver.handleIntent(session, intent)
        }
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")


        // Going to the foreground comes first, before session setup or app initialization, so the
        // service is already foreground while initialization is still pending.
        startEmptyNotificationForeground()
        session = MediaSessionCompat(this, "MusicService")
        // With these flags, hardware media buttons and transport controls reach the callback
        // below.
        session!!.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(getAvailableActions())
        // Starts as paused at position 0 with speed 1.0 until the first entry event replaces the
        // state in updatePlaybackState.
        stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f)
        session?.setPlaybackState(stateBuilder.build())
        session!!.isActive = true
        session?.setCallback(object : MediaSessionCompat.Callback() {
            // A stop request ends the live playback through PlayerManager and then shuts the
            // service down, which runs onDestroy.
            override fun onStop() {
                super.onStop()

                PlayerManager.getInstance().stopLive()
                stopSelf()
            }

            // Play and pause go back through PlayerManager for the entry of the last event, so
            // they come back to this service as entry actions. Any exception while reading the
            // event or triggering is printed and swallowed.
            override fun onPlay() {
                try {
                    super.onPlay()
                    var last = PlayerManager.getInstance().lastEvent
                    PlayerManager.getInstance().triggerPlay(last.entry)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            override fun onPause() {
                try {
                    super.onPause()

                    val last = PlayerManager.getInstance().lastEvent
                    PlayerManager.getInstance().triggerPause(last.entry)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            override fun onSkipToNext() {
                super.onSkipToNext()
            }

            override fun onSkipToPrevious() {
                super.onSkipToPrevious()
            }

            // The session gives positions in milliseconds and PlayerManager.seek takes seconds.
            // For example, 90500 becomes 90.
            override fun onSeekTo(pos: Long) {
                PlayerManager.getInstance().seek((pos.toInt()) / 1000)
            }
        })


        // If the app is already set up, the player side starts at once. Otherwise the Initializer
        // is created when missing, and the service waits for its result. A failed initialization
        // stops the service.
        if (isAppInitialized()) {
            initExoPlayer()

        } else {
            if (Initializer.getInstance() == null) {
                Initializer.initialize(application)
            }
            initializerSubscription = Initializer.getInstance().subscribe { initialized ->
                if (initialized) {
                    Log.d(TAG, "initialized of app was successful")
                    initExoPlayer()
                } else {
                    Log.d(TAG, "initialized of app failed")
                    stopSelf()
                }
            }
        }
    }

    private fun startEmptyNotificationForeground() {
        try {
            startForeground(MediaPlayerNotificationManager.NOTIFICATION_ID, createEmptyNotification())
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * True only when the Initializer exists and reports itself initialized, and the
     * ApplicationManager exists with an application set.
     */
    private fun isAppInitialized(): Boolean {
        return Initializer.getInstance() != null &&
                        Initializer.getInstance().isInitialized &&
                        ApplicationManager.getInstance() != null &&
                        ApplicationManager.getInstance().application != null
    }

    /**
     * audioManager must be assigned before the subscriptions start, because handleAction and
     * getPlayer dereference it with !!.
     */
    private fun initExoPlayer() {
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        entryActionSubscription =
            PlayerManager.getInstance().subscribeToEntryAction { entryAction -> handleAction(entryAction) }
        entryEventsSubscription =
            PlayerManager.getInstance().subscribeToEntryEvents { entryEvent -> handleEvent(entryEvent) }

        // The notification manager is set up here and told to show a notification with no content
        // yet. From then on it queries this service as its description adapter.
        MediaPlayerNotificationManager.init(this)
        MediaPlayerNotificationManager.instance?.showNotification(null)

    }

    /**
     * Synchronized on the service, like handleAction, so an incoming event cannot change player
     * while an action is being handled. An ERROR for the current player's entry id drops the
     * reference, which makes the next PLAY go through start and build a fresh player.
     */
    @Synchronized
    private fun handleEvent(event: EntryEvent) {
        if (this.player != null && event.state == EntryEvent.State.ERROR && event.entry.id != null && event.entry.id == this.player!!.entry.id) {
            this.player = null
        }
        updatePlaybackState(event)
    }

    /**
     * Maps each EntryEvent state onto the matching session state. Both STOPPED and END are
     * reported as STATE_STOPPED, and any other state leaves STATE_NONE. lastProgress is scaled by
     * 1000, so 42 becomes a position of 42000. The elapsedRealtime timestamp lets the session
     * extrapolate the position while playing.
     */
    private fun updatePlaybackState(event: EntryEvent) {
        val progress = PlayerManager.getInstance().lastProgress * 1000
        val speed = 1.0f

        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(getAvailableActions())
        var state: Int = PlaybackStateCompat.STATE_NONE
        when (event.state) {
            EntryEvent.State.NONE -> state = PlaybackStateCompat.STATE_NONE
            EntryEvent.State.PREPARING -> state = PlaybackStateCompat.STATE_BUFFERING
            EntryEvent.State.STARTED -> state = PlaybackStateCompat.STATE_PLAYING
            EntryEvent.State.PAUSED -> state = PlaybackStateCompat.STATE_PAUSED
            EntryEvent.State.STOPPED -> state = PlaybackStateCompat.STATE_STOPPED
            EntryEvent.State.ERROR -> state = PlaybackStateCompat.STATE_ERROR
            EntryEvent.State.END -> state = PlaybackStateCompat.STATE_STOPPED
            else -> {
            }
        }

        if (state == PlaybackStateCompat.STATE_ERROR) {
            stateBuilder.setErrorMessage("Failed to play stream")
        }
        stateBuilder.setState(
            state,
            progress.toLong(),
            speed,
            SystemClock.elapsedRealtime()
        )
        session?.setPlaybackState(stateBuilder.build())

    }

    /**
     * A PREPARING event is published before the player exists. The new player is handed to
     * PlayerManager even when it is null. A null player, meaning a missing url or denied audio
     * focus, is followed by a NONE event with no entry.
     */
    private fun start(entry: Stream) {
        this.player = null
        PlayerManager.getInstance().updateEntry(EntryEvent(entry, EntryEvent.State.PREPARING, 0))
        this.player = getPlayer(entry)
        PlayerManager.getInstance().setEntryPlayer(this.player)
        if (this.player == null) {
            PlayerManager.getInstance().updateEntry(EntryEvent(null, EntryEvent.State.NONE, 0))
        }

        // Album art is loaded only when the stream has a non-empty image. The Glide request is
        // posted to the main looper, and when the bitmap arrives the session metadata is replaced
        // with just that artwork.
        val s = ChannelsManager.getInstance().getImageForStream(entry)
        if (!TextUtils.isEmpty(s)) {
            val mainHandler = Handler(Looper.getMainLooper())

            mainHandler.post {
                Log.d(TAG, "Set session metadata....")
                try {
                    GlideManager.getGlideAsBitmap(this, s)
                        .into(object : SimpleTarget<Bitmap?>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                try {

                                    getSession()!!.setMetadata(
                                        MediaMetadataCompat.Builder()
                                            .putBitmap(
                                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                                resource
                                            )
                                            .build()
                                    )
                                } catch (t: Throwable) {
                                    Log.e(TAG, "Could not handle session metadata for image:$s", t)
                                }
                            }
                        })
                } catch (e: Throwable) {
                    Log.e(TAG, "Could not get glide bitmap metadata for image:$s", e)
                }


            }


        }

    }

    /**
     * Dispatches one action to the current player. Every exception is printed and swallowed, so
     * one bad action does not end the subscription.
     */
    @Synchronized
    private fun handleAction(action: EntryAction) {
        Log.d(TAG, "handleAction " + action.action)
        try {
            if (action.action == EntryAction.Action.PLAY) {
                // There are three PLAY cases. With no player, one is created. With a player for
                // the same entry id, it is either rebuilt or resumed. For any other entry,
                // including a null one, the old player is destroyed and a new one is started.
                if (this.player == null) {
                    Log.d(TAG, "createPlayer")

                    start(action.entry)

                } else if (action.entry != null && this.player!!.entry.id == action.entry.id) {

                    val lastEvent = PlayerManager.getInstance().lastEvent
                    // If the last event is NONE or STOPPED for this same entry, the existing
                    // player was stopped and cannot just resume. It is destroyed with
                    // noStopOnDestroy set and then rebuilt.
                    if (lastEvent != null &&
                        (lastEvent.state == EntryEvent.State.NONE || lastEvent.state == EntryEvent.State.STOPPED) && lastEvent.entry != null &&
                        lastEvent.entry.id == action.entry.id
                    ) {
                        Log.d(TAG, "reinitialize player after force stop during PREPARING")
                        this.player!!.noStopOnDestroy = true
                        this.player!!.onDestroy()
                        // YoutubePlayer instances never had focus requested in getPlayer, so focus
                        // is released only for other player types.
                        if (this.player !is YoutubePlayer) {
                            audioManager!!.abandonAudioFocus(afChangeListener)
                        }
                        start(action.entry)
                    } else {
                        Log.d(TAG, "resume")
                        play()
                    }
                } else {
                    Log.d(TAG, "stop and create")
                    this.player!!.onDestroy()
                    if (this.player !is YoutubePlayer) {
                        audioManager!!.abandonAudioFocus(afChangeListener)
                    }
                    start(action.entry)
                }
            } else if (action.action == EntryAction.Action.PAUSE) {
                // Pauses when the action names no entry or names one matching the player's stream
                // under streamWithSameIdIgnoreAdfull. Audio focus is released after the pause.
                if (this.player != null && (action.entry == null || PlayerManager.getInstance()
                        .streamWithSameIdIgnoreAdfull(action.entry.id, this.player!!.entry.id))
                ) {
                    Log.d(TAG, "pause")
                    this.player!!.pause()
                    if (this.player !is YoutubePlayer) {
                        audioManager!!.abandonAudioFocus(afChangeListener)
                    }
                }
            } else if (action.action == EntryAction.Action.SEEK) {
                if (this.player != null) {
                    Log.d(TAG, "seek")
                    // action.value is in seconds and is passed straight to seekToPosition. It is
                    // scaled to milliseconds only for analytics, and the seek is tracked only
                    // while PlayerManager reports playing.
                    val last = this.player!!.progress
                    val newPosition = (action.value * 1000).toLong()
                    this.player!!.seekToPosition(action.value)
                    if (PlayerManager.getInstance().isPlaying)
                        AnalyticsManager.getInstance()
                            .trackSeekEvent(this.player!!.entry, last, newPosition)
                }
            } else if (action.action == EntryAction.Action.FORWARD) {
                if (this.player != null) {
                    // progress is in milliseconds, while action.value is a relative step in
                    // seconds. For example, with progress 65000 and value 10, this seeks to 75 and
                    // tracks 65000 as the old position and 75000 as the new one.
                    val last = this.player!!.progress
                    val lastPosition = last / 1000
                    val newPosition = lastPosition + action.value
                    Log.d(TAG, "start forward")
                    Log.d(TAG, "Last position:$last")
                    Log.d(TAG, "Value received:" + action.value)
                    this.player!!.seekToPosition(newPosition.toInt())
                    if (PlayerManager.getInstance().isPlaying)
                        AnalyticsManager.getInstance().trackSeekEvent(
                            this.player!!.entry,
                            last,
                            newPosition * 1000
                        )
                }
            } else if (action.action == EntryAction.Action.BACKWARD) {
                if (this.player != null) {
                    Log.d(TAG, "start backward")
                    // This mirrors FORWARD with subtraction. Progress 65000 and value 10 seek to
                    // 55 and report 55000 to analytics.
                    val last = this.player!!.progress
                    val lastPosition = last / 1000
                    val newPosition = lastPosition - action.value
                    Log.d(TAG, "Last position:$last")
                    Log.d(TAG, "Value received:" + action.value)
                    this.player!!.seekToPosition(newPosition.toInt())
                    if (PlayerManager.getInstance().isPlaying)
                        AnalyticsManager.getInstance().trackSeekEvent(
                            this.player!!.entry,
                            last,
                            newPosition * 1000
                        )
                }
            } else if (action.action == EntryAction.Action.START_RECORDING) {
                if (this.player != null) {
                    Log.d(TAG, "start recording")
                    this.player!!.startRecording()
                }
            } else if (action.action == EntryAction.Action.STOP_RECORDING) {
                if (this.player != null) {
                    Log.d(TAG, "stop recording")
                    this.player!!.stopRecording()
                }
            } else if (action.action == EntryAction.Action.STOP) {
                // STOP and STOP_STREAM_STATION both stop the player and release focus, but they
                // keep the player object so a later PLAY for the same entry can rebuild it.
                if (this.player != null) {
                    Log.d(TAG, "stop playing")
                    this.player!!.stop()
                    if (this.player !is YoutubePlayer) {
                        audioManager!!.abandonAudioFocus(afChangeListener)
                    }
                }
            } else if (action.action == EntryAction.Action.STOP_STREAM_STATION) {
                if (this.player != null) {
                    Log.d(TAG, "stop playing")
                    this.player!!.stop()
                    if (this.player !is YoutubePlayer) {
                        audioManager!!.abandonAudioFocus(afChangeListener)
                    }
                }
            }

        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * Resumes the existing player. YoutubePlayer and DailyMotionPlayer skip the focus request and
     * count as granted. Other players play only if AUDIOFOCUS_GAIN is granted, and a refusal is
     * just logged.
     */
    private fun play() {
        val result =
            if (this.player is YoutubePlayer || player is DailyMotionPlayer)
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            else
                audioManager!!.requestAudioFocus(
                    afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus")
            this.player!!.play()
        } else {
            Log.d(TAG, "play: result=$result")
        }
    }

    /**
     * Returns the media3 Player only for AudioPlayer and VideoPlayer. Every other player type, and
     * no player, gives null.
     */
    fun getExoPlayer(): Player? {
        if (this.player is AudioPlayer) {
            return (this.player as AudioPlayer).exoPlayer
        } else if (this.player is VideoPlayer) {
            return (this.player as VideoPlayer).exoPlayer
        }
        return null
    }

    fun getSession(): MediaSessionCompat? {
        return session
    }

    /**
     * Creating a player needs a non-null entry and url, plus audio focus for anything that is not
     * YOUTUBE.
     */
    private fun getPlayer(entry: Stream?): EntryPlayer? {
        if (entry == null || entry.url == null) {
            Log.e(TAG, "Cannot get player, entry or url are null")
            return null
        }

        val result =
            if (entry.type != Stream.TypeEnum.YOUTUBE)
                audioManager!!.requestAudioFocus(
                    afChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            else
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED

        return if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "getPlayer: result=$result")
            null
        } else if (entry.type == Stream.TypeEnum.MP4 || entry.type == Stream.TypeEnum.MPG) {
            VideoPlayer(this.applicationContext, entry)
        } else if (entry.type == Stream.TypeEnum.OPUS || entry.type == Stream.TypeEnum.VORBIS) {
            AudioPlayer(this.applicationContext, entry)
        } else if (entry.type == Stream.TypeEnum.YOUTUBE) {
            YoutubePlayer(this.applicationContext, entry)
        } else if (entry.type == Stream.TypeEnum.DAILYMOTION) {
            DailyMotionPlayer(this.applicationContext, entry)
        } else {
            AudioPlayer(this.applicationContext, entry)
        }

    }

    /**
     * Unsubscribing first stops new actions or events from reaching the player while it is torn
     * down. Focus is released before audioManager is nulled, because afterwards the safe call
     * would skip it.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")

        isServiceStarted = false

        this.entryEventsSubscription?.unsubscribe()
        this.entryActionSubscription?.unsubscribe()
        this.initializerSubscription?.unsubscribe()
        if (this.player != null && this.player !is YoutubePlayer)
            audioManager?.abandonAudioFocus(afChangeListener)
        this.audioManager = null
        if (this.player != null) {
            this.player!!.onDestroy()
            this.player = null
        }
        session?.release()
        session = null
        this.audioManager = null
        super.onDestroy()
    }

    /**
     * Reacts to focus changes only for players other than YouTube and DailyMotion. Other change
     * values, such as a duck request, fall through without action.
     */
    var afChangeListener: AudioManager.OnAudioFocusChangeListener =
        object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                Log.d(TAG, "onAudioFocusChange $focusChange")
                if (this@ExoPlayerService.player != null && this@ExoPlayerService.player !is YoutubePlayer && player !is DailyMotionPlayer) {
                    when (focusChange) {
                        // A permanent loss pauses only if the last event is STARTED. It also gives
                        // up the focus request, so a later play goes through requestAudioFocus
                        // again.
                        AudioManager.AUDIOFOCUS_LOSS -> {
                            if (PlayerManager.getInstance().lastEvent.state == EntryEvent.State.STARTED) {
                                Log.d(TAG, "pause because of audio focus loss")
                                this@ExoPlayerService.player!!.pause()
                            }
                            this@ExoPlayerService.audioManager!!.abandonAudioFocus(this)
                        }
                        // A transient loss pauses only while STARTED, and it marks autoResume so
                        // the matching AUDIOFOCUS_GAIN restarts playback.
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (PlayerManager.getInstance().lastEvent.state == EntryEvent.State.STARTED) {
                            Log.d(TAG, "pause because of audio focus loss transient")
                            this@ExoPlayerService.autoResume = true
                            this@ExoPlayerService.player!!.pause()
                        }
                        AudioManager.AUDIOFOCUS_GAIN -> if (this@ExoPlayerService.autoResume) {
                            this@ExoPlayerService.autoResume = false
                            this@ExoPlayerService.player!!.play()
                        }
                    }
                }
            }
        }


    private fun getAvailableActions(): Long {
        // specifies which buttons are available to the user
        return (PlaybackStateCompat.ACTION_PLAY_PAUSE
                or PlaybackStateCompat.ACTION_SEEK_TO
                or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY
                or PlaybackStateCompat.ACTION_STOP)
    }


    /**
     * Track data comes only from an AudioPlayer. Any other player type, or no player, yields null.
     */
    private fun getLastTrackData(): TrackData? {

        var track: TrackData? = null
        if (player != null && player is AudioPlayer) {
            track = (this.player as AudioPlayer).lastTrackData
        }

        return track
    }


    /*****************************************************************************
     *              PlayerNotificationManager.MediaDescriptionAdapter
     ******************************************************************************/

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        // Tapping the notification opens SingleScreenActivity, reusing an existing instance on top
        // of the stack. Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh
        // the same PendingIntent. FLAG_IMMUTABLE is added from API 23.
        val packageContext: Context = applicationContext
        val intent = Intent(packageContext, SingleScreenActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                packageContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                packageContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }


    /**
     * The Player argument is ignored. player here is the service's own EntryPlayer, with
     * PlayerManager's last stream as fallback. Live streams show the last station's name or else
     * the stream name. Other streams show the track title, or else the last stream's name.
     */
    override fun getCurrentContentTitle(p: Player): CharSequence {

        var streamData = player?.entry
        if (streamData == null)
            streamData = PlayerManager.getInstance().lastStream

        if (streamData?.live == true) {
            //LIVE STATION
            val s = ApplicationManager.getInstance().lastStation
            return if (s != null && s.getName() != null) {
                s.getName()
            } else {
                streamData?.name ?: ""
            }

        } else {

            //MUSIC
            if (getLastTrackData() != null && getLastTrackData()!!.title != null) {
                return getLastTrackData()!!.title
            } else {
                val lastStream = PlayerManager.getInstance().lastStream
                return lastStream?.name ?: ""
            }
        }

    }

    /**
     * The fallback order differs by kind. Live streams prefer the track title, then the channel
     * name, then the stream name. Other streams prefer the title, then the stream name, then the
     * channel name. Any exception yields an empty string.
     */
    override fun getCurrentContentText(p: Player): CharSequence {
        return try {

            var streamData = player?.entry
            if (streamData == null)
                streamData = PlayerManager.getInstance()?.lastStream

            if (streamData?.live == true) {
                //LIVE STATION
                getLastTrackData()?.title ?: streamData?.channel?.name ?: streamData?.name ?: ""
            } else {
                //MUSIC
                getLastTrackData()?.title ?: streamData?.name ?: streamData?.channel?.name ?: ""
            }
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * Here the parameter named player shadows the field. The subtext is the last station's name
     * when one exists, and otherwise the adapter's default.
     */
    override fun getCurrentSubText(player: Player): CharSequence? {
        val s = ApplicationManager.getInstance()?.lastStation
        return if (s != null && s.getName() != null) {
            s.getName()
        } else {
            super.getCurrentSubText(player)
        }
    }

    /**
     * Returns whatever bitmap the notification manager already holds. When the stream has an
     * image, the Glide load later delivers the fresh bitmap through callback.onBitmap, which
     * updates the notification asynchronously.
     */
    override fun getCurrentLargeIcon(
        p: Player,
        callback: PlayerNotificationManager.BitmapCallback,
    ): Bitmap? {

        var streamData = player?.entry
        if (streamData == null)
            streamData = PlayerManager.getInstance().lastStream


        if (streamData != null) {
            val channelsManager = ChannelsManager.getInstance()
            val image = channelsManager?.getImageForStream(streamData)

            if (!TextUtils.isEmpty(image)) {
                GlideManager.getGlideAsBitmap(this, image)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?,
                        ) {
                            try {
                                callback.onBitmap(resource)
                                return
                            } catch (e: ExecutionException) {
                                e.printStackTrace()
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    })
            }
        }

        return MediaPlayerNotificationManager.instance?.bitmap
    }

    /*****************************************************************************
     *              PlayerNotificationManager.NotificationListener
     ******************************************************************************/


    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        // stopForeground(true) also removes the notification, and the flag records that the
        // service is no longer in the foreground.
        super.onNotificationCancelled(notificationId, dismissedByUser)

        stopForeground(true)
        isForegroundService = false
    }

    override fun onNotificationPosted(
        notificationId: Int,
        notification: Notification,
        ongoing: Boolean,
    ) {
            // Only ongoing notifications, meaning active playback, promote the service to the
            // foreground. Failures of startForeground are printed rather than thrown.
            if (ongoing) {
                // The notification is ongoing, so we should start a foreground service.
                try {
                    startForeground(notificationId, notification)
                    isForegroundService = true
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

            }
    }

    /**
     * Builds the placeholder notification used in onCreate. The channel id comes from resources,
     * or from ApplicationManager once the app is initialized.
     */
    private fun createEmptyNotification(): Notification {
        var channelId = getString(R.string.cfg_push_channel_media)
        val appName = getString(R.string.cfg_application_name)
        try {
            if(isAppInitialized()) {
                channelId = ApplicationManager.getInstance().mediaChannelId
            }
        }catch(t: Throwable) {
            t.printStackTrace()
        }

        val channelDescription = ""

        // From API 26 a notification needs an existing channel. It is created here with low
        // importance, no badge and public lockscreen visibility. Creating an existing channel
        // again does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(channelId, appName, importance)
            notificationChannel.description = channelDescription
            notificationChannel.setShowBadge(false)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // A minimal ongoing notification with the app name as title and low priority, shown until
        // the player notification replaces it.
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle(appName)
            .setSmallIcon(R.drawable.an_player_notification_icon)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .build()
    }
}
